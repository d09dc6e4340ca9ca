/*
 * Mutable integer coordinate pair. The Point constructor and Value(Point) copy the fields, so
 * later changes to the source don't carry over.
 */
package dk.torlatro.skeleton.point;

public class Point
{
    public int X;
    public int Y;
    public Point()
    {
        X = 0;
        Y = 0;
    }
    public Point( int x, int y )
    {
        X = x;
        Y = y;
    }
    public Point( Point p )
    {
        X = p.X;
        Y = p.Y;
    }

    public void Value( int x, int y )
    {
        X = x;
        Y = y;
    }
    public void Value( Point p )
    {
        X = p.X;
        Y = p.Y;
    }


}
