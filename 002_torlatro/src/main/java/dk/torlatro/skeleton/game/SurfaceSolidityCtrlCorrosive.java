/*
 * Fades a surface's alpha while the player touches it and makes it non-solid when the alpha
 * reaches 0. After a 2000-unit respawn countdown of Timer.mDt, it restores full alpha and
 * solidity.
 */
package dk.torlatro.skeleton.game;

import dk.torlatro.skeleton.Timer;

public class SurfaceSolidityCtrlCorrosive extends SurfaceCtrl
{
  private int mFadeSpeed;
  private int mRespawnTimer;
    
  public SurfaceSolidityCtrlCorrosive( PlatformData data, int fadeSpeed )
  {
      mData = data;
      mFadeSpeed = fadeSpeed;
      mRespawnTimer = 0;
  }
    
  public void update()
  {
      Surface surface = mData.getSurface();
      int alphaValue = mData.getAlphaValue();

      if( alphaValue > 0 )
      {
          if( surface.getPlayerTouching() )
          {
              // Fades mFadeSpeed per 33 units of Timer.mDt, and the alpha stops falling whenever
              // the player steps off.
              alphaValue -= ( ( mFadeSpeed << 6 ) / 33 * Timer.mDt ) >> 6;

              if( alphaValue <= 0 )
              {
                  alphaValue = 0;
                  surface.setSolidity( false );
                  mRespawnTimer = 2000;
              }
          }
      }
      else
      {
          mRespawnTimer -= Timer.mDt;

          if( mRespawnTimer <= 0 )
          {
              alphaValue = 65536;
              surface.setSolidity( true );
          }
      }
        
      mData.setAlphaValue( alphaValue );
  }
}
