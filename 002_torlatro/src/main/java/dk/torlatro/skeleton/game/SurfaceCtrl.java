/*
 * Base controller holding the PlatformData it acts on; update does nothing.
 */
package dk.torlatro.skeleton.game;

public class SurfaceCtrl
{
    protected PlatformData mData;
    
    public void update()
    {
    
    }
}
