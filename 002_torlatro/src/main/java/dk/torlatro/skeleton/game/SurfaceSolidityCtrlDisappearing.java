/*
 * Cycles a surface through solid, fading-out, away and fading-in phases on timers, writing the
 * matching alpha back to the PlatformData on each update. The surface is non-solid only during the
 * away phase and becomes solid again as fading in starts. For example, solid 1000, fade 500 and
 * away 2000 give a 4000-unit cycle in which collision is off for 2000.
 */
package dk.torlatro.skeleton.game;

import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.Timer;

public class SurfaceSolidityCtrlDisappearing extends SurfaceCtrl
{
    private static final int STATE_SOLID        = 0;
    private static final int STATE_FADING_OUT   = 1;
    private static final int STATE_AWAY         = 2;
    private static final int STATE_FADING_IN    = 3;
    
    private int mState;
    private int mSolidTime;
    private int mFadeTime;
    private int mAwayTime;
    private int mTimer;
    
    public SurfaceSolidityCtrlDisappearing( PlatformData data, int solidTime, int fadeTime, int awayTime )
    {
        mData = data;
        mSolidTime = solidTime;
        mFadeTime = fadeTime;
        mAwayTime = awayTime;
        
        mState = STATE_SOLID;
        mTimer = mSolidTime;
    }
    
    public void update()
    {
        Surface surface = mData.getSurface();
        int alphaValue = mData.getAlphaValue();
        
        // Each phase counts its timer down by Timer.mDt and, at 0, loads the next phase's
        // duration; time past 0 is not carried over.
        switch( mState )
        {
            case STATE_SOLID:
            {
                mTimer -= Timer.mDt;
                alphaValue = 65536;

                if( mTimer <= 0 )
                {
                    mState = STATE_FADING_OUT;
                    mTimer = mFadeTime;
                }
                break;
            }

            case STATE_FADING_OUT:
            {
                mTimer -= Timer.mDt;
                // Alpha follows the remaining share of mFadeTime, falling from nearly full to 0.
                alphaValue = PMMath.DIV( mTimer, mFadeTime );

                if( mTimer <= 0 )
                {
                    mState = STATE_AWAY;
                    mTimer = mAwayTime;
                    alphaValue = 0;
                    surface.setSolidity( false );
                }
                break;
            }

            case STATE_AWAY:
            {
                mTimer -= Timer.mDt;
                alphaValue = 0;

                if( mTimer <= 0 )
                {
                    mState = STATE_FADING_IN;
                    mTimer = mFadeTime;
                    surface.setSolidity( true );
                }
                break;
            }

            case STATE_FADING_IN:
            {
                mTimer -= Timer.mDt;
                // Mirror of fading out, so alpha climbs from 0 toward 65536.
                alphaValue = 65536 - PMMath.DIV( mTimer, mFadeTime );

                if( mTimer <= 0 )
                {
                    mState = STATE_SOLID;
                    mTimer = mSolidTime;
                    alphaValue = 65536;
                }
                break;
            }
            
            default:
                break;
        }
        
        mData.setAlphaValue( alphaValue );
    }
}
