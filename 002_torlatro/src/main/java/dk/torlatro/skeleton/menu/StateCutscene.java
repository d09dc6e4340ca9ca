/*
 * Runs a cutscene as a sequence of scripts over full-screen images, then hands off to the level
 * selection. init picks the cutscene from GameState.mPlayCutscene, records it in mCutsceneState,
 * sets the first image and script, and starts a transition in. update is called once per frame:
 * after the transition it alternates between running the current script and sliding in the next
 * image. Once the last script finishes, it transitions out and sets the level selection state with
 * a matching enter parameter. mCurrentCutscene and mCurrentProgress index the three layout tables
 * and are shared by every step.
 */
package dk.torlatro.skeleton.menu;

import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.io.PMFile;
import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.rflib.system.PMStateManager;
import dk.torlatro.rflib.system.PMSystem;
import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.Defines;
import dk.torlatro.skeleton.Dialog;
import dk.torlatro.skeleton.GameState;
import dk.torlatro.skeleton.MusicBuffer;
import dk.torlatro.skeleton.SoundBuffer;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.Touch;
import dk.torlatro.skeleton.TransitionEffect;
import dk.torlatro.skeleton.script.Script;

public class StateCutscene
{		
    //**** STATE DEFINES
    private static final int STATE_TRANSITION_IN        = 0;
    private static final int STATE_IMAGE_CROSS_FADING   = 1;
    private static final int STATE_SCRIPT               = 2;
    private static final int STATE_TRANSITION_OUT       = 3;
        
    //***** DATA MEMBERS	
    //**** STATE
	private static int                              mState;
    
    //**** GENERAL 
    private static int                              mCurrentCutscene;
    private static int                              mCurrentProgress;
    
    private static int                              mCurrentImage;
    private static int                              mNextImage;
    private static int                              mAlpha;
    
    //**** SCRIPT
    private static Script                           mCurrentScript;
    
    //**** CUT SCENE LAYOUT
    private static int[][]							mCutsceneImages = 
    {
        { 297, 298 },
        { 299, 300 },
    };
    
    /**
     * Script resource IDs per cutscene. The length of a row is the number of steps, which decides
     * when the cutscene ends.
     */
    private static short[][]							mCutsceneScripts = 
    {        
        { 12448, 195, 4322 },
        { -17533, -29728 },
        { 25345, 21346 },
        { -9376, -5373 },
        { -15836, -3513 },
        { 31301, 18982, 23047 },
    };
    
    /**
     * For each step, which column of the cutscene's image row to show.
     */
    private static int[][]                              mScriptImageIndex =
    {
        { 0, 1, 0 },
        { 0, 1 },
        { 0, 1, 0 },
        { 0, 1 },
        { 0, 1 },
        { 0, 1, 0 },
    };
        
	public static void init (int cutscene)
	{        
        //**** SET GLOBAL VARS		
		PMFile.loadScreen = true;
        
        // The cutscene index comes from GameState.mPlayCutscene. An unmatched value keeps
        // mCurrentCutscene from the previous run, which is 0 on first use.
        switch (GameState.mPlayCutscene)
		{
            case GameState.CUTSCENE_INTRO_OFFSET:
			    {
                    mCurrentCutscene = 0;
                    break;
                }
			case GameState.CUTSCENE_WORLD1_OFFSET:
			    {		
                    mCurrentCutscene = 1;
                    break;
                }
            case GameState.CUTSCENE_WORLD2_OFFSET:
			    {
                    mCurrentCutscene = 2;        
                    break;
                }
			case GameState.CUTSCENE_WORLD3_OFFSET:            
			    {		
                    mCurrentCutscene = 3;
                    break;
                }
            case GameState.CUTSCENE_WORLD4_OFFSET:                        
			    {						
                    mCurrentCutscene = 4;
                    break;
                }
            case GameState.CUTSCENE_WORLD5_OFFSET:                       
			    {	
                    mCurrentCutscene = 5;
                    break;
                }		    
            default:
                break;
		}
		
		//**** TAKE NOTE OF ACTIVE CUTSCENE
		GameState.mCutsceneState = (byte)(GameState.mCutsceneState | GameState.mPlayCutscene);
		
		//**** RESET REQUEST TO CUTSCENE
		GameState.mPlayCutscene = 0;
        
        //**** INIT ANIMATION
        mCurrentProgress = 0;
        mCurrentImage = mCutsceneImages[mCurrentCutscene][mCurrentProgress];
        mCurrentScript = Script.load(mCutsceneScripts[mCurrentCutscene][mCurrentProgress]);
        
        // 65536 is full alpha in 16.16. It matters only during the cross-fade, where it counts
        // down and drives the slide in draw.
        mAlpha = 65536;
        mState = STATE_TRANSITION_IN;
		
		// init(false) here pairs with STATE_TRANSITION_IN. The same effect is initialised again
		// with true when leaving.
		TransitionEffect.init(false);
		SoundBuffer.init();
		
		MusicBuffer.play(20);
		
		Touch.init();
		Timer.initTimer();
		Dialog.init(1, 1);
		
		PMFile.loadScreen = false;
	}
    
	public static void deinit ()
	{        
        // Leaving switches the music from track 20, started in init, to track 19.
        MusicBuffer.play(19);		
		
        Dialog.deinit();
        
        PMImageManager.unloadAll();
	}
	
	public static void update ()
	{
        Timer.updateTimer();
        Dialog.update();        
		
        switch (mState)
        {
            case STATE_TRANSITION_IN:
                {
                    // The script is not updated during the transition. It starts running once the
                    // state becomes STATE_SCRIPT.
                    if(TransitionEffect.update())
                    {
                        mState = STATE_SCRIPT;
                    }         
					
					draw();
                    TransitionEffect.draw();
                    
                    break;
                }
            
            case STATE_IMAGE_CROSS_FADING:
                {
                    // The fade rate scales with frame time. With Timer.mDt of 64 it drops 3971 per
                    // frame, so starting from 65536 the fade takes 17 frames.
                    mAlpha -= (3971 * Timer.mDt) >> 6;
                    
                    if (mAlpha <= 0)
                    {                        
                        SoundBuffer.play(33, 1000);
                        
                        // The old image is freed only after the slide completes, since draw shows
                        // it under the incoming one until then.
                        PMImageManager.unload(mCurrentImage);
                                                
                        mCurrentImage = mNextImage;
                        // mCurrentProgress was already advanced in STATE_SCRIPT, so this loads the
                        // script for the step whose image just arrived.
                        mCurrentScript = Script.load(mCutsceneScripts[mCurrentCutscene][mCurrentProgress]);
                        
                        mState = STATE_SCRIPT;
                        mAlpha = 65536;
                    }
                    
                    draw();
                    
                    break;
                }
            
            case STATE_SCRIPT:
                {
                    mCurrentScript.update(Timer.mDt);
                    
                    if (mCurrentScript.isDone())
                    {
                        // A finished script does not advance the cutscene while a dialog is still
                        // open.
                        if (!Dialog.isActive())
                        {
                            mCurrentScript.stop();
                            Script.unload();
                        
                            //**** PROCEED TO NEXT IMAGE/SCRIPT 
                            mCurrentProgress++;
                            
                            // Progress equal to the row length means every script of this cutscene
                            // has played.
                            if (mCutsceneScripts[mCurrentCutscene].length == mCurrentProgress)
                            {
                                mState = STATE_TRANSITION_OUT;
                                TransitionEffect.init(true);
                            }
                            else
                            {
                                int         index;
                                
                                mAlpha = 65536;  
                                // The next image is loaded here so draw can show it while it
                                // slides in.
                                index = mScriptImageIndex[mCurrentCutscene][mCurrentProgress];
                                mNextImage = mCutsceneImages[mCurrentCutscene][index];
                                PMImageManager.load(mNextImage);
                                
                                mState = STATE_IMAGE_CROSS_FADING;
                            }
                        }
                    }
                    
                    draw();
                    
                    break;
                }
            
            case STATE_TRANSITION_OUT:
                {
                     if (TransitionEffect.update())
                    {
						// Level selection enter parameters 7 to 12 follow cutscenes 0 to 5 in order.
						int		enterParam = -1;
						
						switch(mCurrentCutscene)
						{
							case 0:
								{
									enterParam = Defines.ENTER_CUTSCENE_INTRO;	
									break;
								}

							case 1:
								{
									enterParam = Defines.ENTER_CUTSCENE_WORLD1;	
									break;
								}

							case 2:
								{
									enterParam = Defines.ENTER_CUTSCENE_WORLD2;	
									break;
								}

							case 3:
								{	
									enterParam = Defines.ENTER_CUTSCENE_WORLD3;	
									break;
								}

							case 4:
								{	
									enterParam = Defines.ENTER_CUTSCENE_WORLD4;	
									break;	
								}
                               case 5:
                                {
                                    enterParam = Defines.ENTER_CUTSCENE_WORLD5;  
                                    break; 
                                }
								
							default:
								break;
						}
						
						// The level selection state is requested once the fade-out completes. This
						// frame is still drawn below.
						PMStateManager.set(PMStateManager.STATE_StateLevelSelection, enterParam);						                        
                    }
					
					draw();
                    TransitionEffect.draw();
                    
                    break;
                }
				
			default:
				break;
        }        
              
        // Every branch ends the frame here, so update must be called exactly once per frame.
        PMSystem.nextFrame();
	}
	
    private static void draw()
	{	
        int             cutsceneTransitionInStartX;
		int             cutsceneTransitionOutEndX;
		int             cutsceneTransitionInOuQuadMove;
		int             imageDrawScaleX;
		int             imageDrawScaleY;
		int             imageDrawHorizontalShift;
		
		// The screen is cleared to white before each frame's images.
		PMCanvas.PMGraphics_setColor(0xFFFFFF);
		PMCanvas.PMGraphics_fillRect(0, 0, 640, 360);
        
        cutsceneTransitionInStartX = 0;
		cutsceneTransitionOutEndX = 0;
		// The slide offset follows mAlpha. Taking MUL as a 16.16 product: mAlpha 65536 gives -3840
		// and an x of 2560; 16384 gives 0 and an x of 640, the right screen edge; 0 gives 1280 and
		// an x of 0. So the image enters the screen only in the last quarter of the fade.
		cutsceneTransitionInOuQuadMove = 1280 - PMMath.MUL(mAlpha, 5120);
        imageDrawScaleX = 65536;
		imageDrawScaleY = 65536;
		imageDrawHorizontalShift = 0;
        
        // The current image is drawn at the origin at full opacity and at scale 65536, which is
        // 1.0. The shift and start/end variables are fixed at zero.
        PMImageManager.draw(mCurrentImage, cutsceneTransitionInStartX, cutsceneTransitionOutEndX, false, 0, 255, imageDrawScaleX, imageDrawScaleY);
        if (STATE_IMAGE_CROSS_FADING == mState)
        {
            PMImageManager.draw(mNextImage, ((640 - (cutsceneTransitionInOuQuadMove >> 1)) - imageDrawHorizontalShift), cutsceneTransitionOutEndX,
				false, 0, 255, imageDrawScaleX, imageDrawScaleY);        
        }
        
        // Dialogs are drawn last so they sit above the images.
        Dialog.draw();
	}
}
