/*
 * Animates a two-dimensional value by pairing two independent one-axis Transition objects, one for
 * X and one for Y, built with the same velocity. Every setter, getter and update call is forwarded
 * to both axes, and the getters combine the two axis results into a new Point.
 */
package dk.torlatro.skeleton.transition;

import dk.torlatro.skeleton.Transition;
import dk.torlatro.skeleton.point.Point;

public class Transition2d {
    
    Transition transitionX;
    Transition transitionY;
    
    
    public Transition2d(int actual_x, int actual_y, int vel)
    {
        transitionX = new Transition(actual_x, vel);
        transitionY = new Transition(actual_y, vel);
    }
    
    public Transition2d(Point point, int vel)
    {
        transitionX = new Transition(point.X, vel);
        transitionY = new Transition(point.Y, vel);
    }
    
    /**
     * The third argument is passed unchanged to both axes.
     */
    public Transition2d(Point point, int vel, int mayInAround)
    {
        transitionX = new Transition(point.X, vel, mayInAround);
        transitionY = new Transition(point.Y, vel, mayInAround);
    }
    
    
    public void actualValue(int x, int y)
    {
        transitionX.actualValue(x);
        transitionY.actualValue(y);
    }
    public void actualValue(Point point)
    {
        transitionX.actualValue(point.X);
        transitionY.actualValue(point.Y);
    }
    /**
     * Builds a fresh Point from the two axis ints on each call, so editing the result does not
     * change either axis.
     */
    public Point actualValue()
    {
        return new Point(transitionX.actualValue(), transitionY.actualValue());
    }
    
    
    public void Value(int x, int y)
    {
        transitionX.Value(x);
        transitionY.Value(y);
    }
    public void Value(Point point)
    {
        transitionX.Value(point.X);
        transitionY.Value(point.Y);
    }
    public Point Value()
    {
        return new Point(transitionX.Value(), transitionY.Value());
    }
    
    /**
     * Advances both axes; they share no state, so each progresses on its own.
     */
    public void update()
    {
        transitionX.update();
        transitionY.update();
    }
    
    /**
     * True while either axis still reports motion, so the pair counts as stopped only once both
     * axes have stopped.
     */
    public boolean isMoving()
    {
        return transitionX.isMoving() || transitionY.isMoving();
    }
    
}
