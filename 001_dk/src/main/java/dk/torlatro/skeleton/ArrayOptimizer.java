/*
 * Gathers static helpers in one class: Optimize overloads that return their argument, touch fields
 * with empty handlers, thin PMGraphics wrappers that send every draw call to one shared
 * SDKGraphics target, and a complete ball-shooting minigame. The minigame keeps all its state in
 * static fields. MinigameSport_init sizes the court from GameConstants.Minigame_height and the
 * player's skill rank. Each frame, MinigameSport_processKeys sets GameConstants.Minigame_key,
 * MinigameSport_update advances timers, aim, opponents and ball and decides a win or loss, and
 * MinigameSport_render draws through the PMGraphics helpers. Ball and opponents live in a 16.16
 * world space where 0..65536 spans the court on each axis, with y growing toward the hoop, and are
 * scaled to pixels only when drawn.
 */
package dk.torlatro.skeleton;

import com.ea.sdk.SDKGraphics;
import com.ea.sdk.SDKImage;
import com.ea.sdk.SDKString;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.skeleton.state.StateInGame;

public class ArrayOptimizer {




    /**
     * Hands back the same array reference it was given; the short, int and three-dimensional byte
     * overloads below do the same, so callers get their table back with no change in content.
     */
    public static byte[][] Optimize( byte[][] a )
    {
        return a;
    }
    public static short[][] Optimize( short[][] a )
    {
        return a;
    }
    public static int[][] Optimize( int[][] a )
    {
        return a;
    }
    public static byte[][][] Optimize( byte[][][] a )
    {
        return a;
    }

    /**
     * Touch state: nothing in this class writes these fields after their initialisers, which set
     * pointer coordinates to -1, counts and widths to 0 and flags to false. Touch_init and
     * Touch_clear have empty bodies.
     */
    public static boolean Touch_isKeyboardEnabled = true;
    public static void Touch_init()
    {
    };
    public static void Touch_clear()
    {
    };
    public static int Touch_touchCount = 0;

    public static boolean Touch_keyCodeUsed = false;
    public static int Touch_pointerPosX = -1;
    public static int Touch_pointerPosY = -1;

    public static int Touch_pointerDraggedPosX = -1;
    public static int Touch_pointerDraggedPosY = -1;

    public static int Touch_pointerPosPressedX = -1;
    public static int Touch_pointerPosPressedY = -1;

    public static int Touch_pointerReleasedPosX = -1;
    public static int Touch_pointerReleasedPosY = -1;

    public static int Touch_touchedCode = -1;
    public static boolean Touch_isUseClickConfirmed = false;
    public static boolean Touch_ifTouched = false;
    public static boolean Touch_inName = false;
    public static int Touch_lskWidth = 0;
    public static int Touch_rskWidth = 0;
    private static boolean Touch_isSomethingPressed = false;
    private static boolean Touch_isTouchedNotPressed = false;




    /**
     * Has an empty body, so touch events passed in are dropped and none of the Touch_ fields
     * change.
     */
    public static void Touch_addTouchData(int event, int startX, int startY, int x, int y){}
    // PMGraphics

    public static void PMGraphics_setTarget( SDKImage i)
    {
        // A null image selects the shared screen graphics with a fixed 240x260 size. Otherwise
        // drawing goes to the image's own graphics and the size follows the image. fillTriangle's
        // culling reads this size, so it must match the target in use.
        if ( i == null )
        {
            PMGraphics_g = PMGraphics_screen;
            PMGraphics_width = 240;
            PMGraphics_height = 260;
        }
        else
        {
           PMGraphics_g = i.getGraphics();
           PMGraphics_width = i.getWidth();
           PMGraphics_height = i.getHeight();
        }
   }
    public static void PMGraphics_setColor( int c )
    {
        PMGraphics_g.setColor( c );
    }
    public static void PMGraphics_setColor( int r, int g, int b )
    {
        // Packs the channels into one 0xRRGGBB int, masking each to its low 8 bits first. For
        // example, (255, 180, 0) gives 0xFFB400, and a value of 256 wraps to 0 instead of spilling
        // into the next channel.
        PMGraphics_g.setColor( (b & 255) | ((g & 255) << 8) | ((r & 255) << 16) );
    }

    public static void PMGraphics_fillRect( int x, int y, int w, int h )
    {
        PMGraphics_g.fillRect( x, y, w, h );
    }

    public static void PMGraphics_drawRect( int x, int y, int w, int h )
    {
        PMGraphics_g.drawRect( x, y, w, h );
    }

    public static void PMGraphics_drawImage( SDKImage i, int x, int y, int a )
    {
        PMGraphics_g.drawImage( i, x, y, a );
    }

    /**
     * PMGraphics_g is the target every PMGraphics_ wrapper draws on, and PMGraphics_screen is what
     * setTarget(null) falls back to. A wrapper called while PMGraphics_g is null throws
     * NullPointerException.
     */
    public static SDKGraphics PMGraphics_screen;
    public static SDKGraphics PMGraphics_g;
    /**
     * Target size, changed only by setTarget; fillTriangle compares vertices against it.
     */
    public static int PMGraphics_width;
    public static int PMGraphics_height;
    public static void PMGraphics_flush(){}
    public static String PMGraphics_cachedString = null;
    /**
     * The line, arc and region wrappers forward their arguments unchanged to the current target.
     */
    public static void PMGraphics_drawLine( int x1, int y1, int x2, int y2 )			{ PMGraphics_g.drawLine  ( x1, y1, x2, y2 );	}

    public static void PMGraphics_fillArc( int x1, int y1, int x2, int y2, int a1, int a2 ){                              PMGraphics_g.fillArc  ( x1, y1, x2, y2, a1, a2 );	}
    public static void PMGraphics_drawArc( int x1, int y1, int x2, int y2, int a1, int a2 )					            {                              PMGraphics_g.drawArc  ( x1, y1, x2, y2, a1, a2 );	}
    /**
     * Skips drawing only when all three vertices lie beyond the same edge. A triangle that crosses
     * the target is passed on whole and left to the graphics clip. The right and bottom tests use
     * > rather than >=, so a triangle whose x values all equal the width still reaches
     * fillTriangle.
     */
    public static void PMGraphics_fillTriangle( int x1, int y1, int x2, int y2, int x3, int y3 )
    {
        // skip triangles that lie completely outside the target
        if ( ( x1 < 0 && x2 < 0 && x3 < 0 ) ||
             ( y1 < 0 && y2 < 0 && y3 < 0 )  ||
             ( x1 > PMGraphics_width && x2 > PMGraphics_width && x3 > PMGraphics_width ) ||
             ( y1 > PMGraphics_height && y2 > PMGraphics_height && y3 > PMGraphics_height ) )
        {
            return;
        }

        PMGraphics_g.fillTriangle  ( x1, y1, x2, y2, x3, y3 );
    }

    /**
     * render reads the clip through these getters before drawCourt narrows it, and later puts it
     * back with setClip.
     */
    public static void PMGraphics_setClip(int x, int y, int w, int h){PMGraphics_g.setClip( x, y, w, h );}

    public static int PMGraphics_getClipX(){return PMGraphics_g.getClipX();}
    public static int PMGraphics_getClipY(){return PMGraphics_g.getClipY();}
    public static int PMGraphics_getClipWidth(){return PMGraphics_g.getClipWidth();}
    public static int PMGraphics_getClipHeight(){return PMGraphics_g.getClipHeight();}

    public static  void PMGraphics_drawRegion(SDKImage src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor)
    {
        PMGraphics_g.drawRegion(src, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
    }

    // MinigameSport
    private static final int MinigameSport_GAME_TIME[] = { 25 * 1000, 26 * 1000, 27 * 1000, 30 * 1000, 35 * 1000, 38 * 1000 };
    /**
     * This table, MinigameSport_GAME_TIME above and MinigameSport_LEVEL_OPPONENTS below each have
     * six entries indexed by skill rank, so getSkillRank must return 0..5 or an
     * ArrayIndexOutOfBoundsException follows. update tests goalsScored against this entry for both
     * endings: equal means a win, below it when time runs out means a loss.
     */
    private static final byte MinigameSport_GOALS_REQUIRED[] = { 2, 3, 3, 3, 4, 5 }; // goals needed to win the game
    /**
     * Each entry is a bitmask over MinigameSport_OPPONENT_IDS. Opponent i takes part when the mask
     * ANDed with OPPONENT_IDS[i] is non-zero, and setup, movement, collision and drawing all
     * repeat that test.
     */
    private static final byte MinigameSport_LEVEL_OPPONENTS[] = { 0x2, 0x3, 0xD, 0x15, 0x17, 0x1F };

    /**
     * One bit per opponent slot, five slots in all; each opponent loop runs i from 0 to 4 and uses
     * this array to skip disabled slots.
     */
    private static final byte MinigameSport_OPPONENT_IDS[] = { 0x01, 0x02, 0x04, 0x08, 0x10 };
    /**
     * Each table holds an x,y pair per opponent at indices 2*i and 2*i+1, in the same 16.16 world
     * units as the ball. An opponent eases back and forth between its point in table 1 and its
     * point in table 2.
     */
    private static int MinigameSport_OPPONENT_WAYPOINT_1[] = { 0xB666, 0x4403, 0x6555, 0x9DC2, 0x499A, 0x4403, 0x9AAB, 0x9DC2, 0x8000, 0x57DA };
    private static int MinigameSport_OPPONENT_WAYPOINT_2[] = { 0xDDDE, 0x2B74, 0x2AAB, 0xD2F0, 0x2222, 0x2B74, 0xD555, 0xD2F0, 0x8000, 0x834E };

    private static int[] MinigameSport_opponentsX; // in fp WS coords
    private static int[] MinigameSport_opponentsY; // " "
    /**
     * Parallel five-slot arrays, allocated by setupOpponents and set to null by deinit.
     * opponentDelays counts a wait down in milliseconds, opponentMoveTimer counts a walk up from 0
     * to 1500, and isDirW1ToW2 picks which waypoint is the start of the walk.
     */
    private static short[] MinigameSport_opponentDelays; // time to wait before opponent starts moving
    private static short[] MinigameSport_opponentMoveTimer; // used to move an opponent from one point to another
    private static boolean[] MinigameSport_isDirW1ToW2; // W1->W2 : true, W2->W1 : false

    /**
     * Pixel sizes of animation frames, read once in init. The center circle, hoop and scoreboard
     * widths are doubled there because each is drawn as two frames side by side.
     */
    private static int MinigameSport_courtTileWidth;
    private static int MinigameSport_courtTileHeight;

    private static int MinigameSport_ballWidth;
    private static int MinigameSport_ballHeight;

    private static int MinigameSport_opponentWidth;
    private static int MinigameSport_opponentHeight;

    private static int MinigameSport_centerCircleWidth;
    private static int MinigameSport_centerCircleHeight;

    private static int MinigameSport_hoopWidth;
    private static int MinigameSport_hoopHeight;

    private static int MinigameSport_scoreboardWidth;
    private static int MinigameSport_scoreboardHeight;

    private static int MinigameSport_bigCircleSegment2W;
    private static int MinigameSport_bigCircleSegment2H;
    private static int MinigameSport_bigCircleSegment3W;
    private static int MinigameSport_bigCircleSegment3H;
    private static int MinigameSport_bigCircleSegment4W;
    private static int MinigameSport_bigCircleSegment4H;

    /**
     * Court rectangle in screen pixels, chosen in init. Every world-to-screen conversion scales by
     * courtWidth or courtHeight and then offsets by courtX or courtY.
     */
    private static int MinigameSport_courtX;
    private static int MinigameSport_courtY;
    private static int MinigameSport_courtWidth;
    private static int MinigameSport_courtHeight;

    /**
     * Ball state in 16.16 world units. 0..65536 spans the court width for x and the court height
     * for y. ballSpeed is world units per second. The move vector is renormalised and clamped to
     * ±65536 by normalizeBallVector after each change.
     */
    private static int MinigameSport_ballSpeed;    // 16.16
    private static int MinigameSport_ballX;        // 16.16
    private static int MinigameSport_ballY;        // 16.16
    /**
     * Ball and center-circle sizes in world units. Widths are divided by courtWidth and heights by
     * courtHeight; for example, a 12-pixel ball on a 240-pixel court gives 65536*12/240 = 3276.
     */
    private static int MinigameSport_fpWsBallW;    // 16.16
    private static int MinigameSport_fpWsBallH;    // 16.16
    private static int MinigameSport_ballMoveVectorX;// 16.16
    private static int MinigameSport_ballMoveVectorY;// 16.16
    private static int MinigameSport_fpWsCenterCircleW;
    private static int MinigameSport_fpWsCenterCircleH;

    /**
     * hoopCenterWsY is the world y that a shot must pass by 500 to count as a goal.
     */
    private static int MinigameSport_hoopCenterWsY;
    private static int MinigameSport_ballTargetCenterWsY; // target for hitting the center of the hoop
    private static int MinigameSport_ballTargetNearWsY;  // target for hitting the side of the hoop

    private static int MinigameSport_skillLevel;
    /**
     * These flags drive the shot cycle. While ballReady is set, the aim swings and fire launches
     * the ball. A goal or a miss sets performReset, and update later calls resetBall and makes the
     * ball ready again. missedShot freezes the ball until that reset.
     */
    private static boolean MinigameSport_missedShot;    // is true once the current shot has missed
    private static boolean MinigameSport_ballReady;        // player will press fire to launch it
    private static boolean MinigameSport_performReset;    // reset the ball once the reset timer has run out
    private static int MinigameSport_goalsScored;
    /**
     * ballResetTimer drops by frameLength on every update while the game is not done. A pending
     * reset fires once it is at or below zero.
     */
    private static int MinigameSport_ballResetTimer;
    /**
     * shootingDir is derived from shootingDirTimer, which sweeps 0..4000 ms and back while the
     * ball is ready.
     */
    private static int MinigameSport_shootingDir;        // 0->far left, 1->mid left, 2->center left, 3->center mid, 4->center right, 5-> mid right, 6->far right
    private static boolean MinigameSport_isShootingDirMovingRight;
    private static int MinigameSport_shootingDirTimer;

    /**
     * Slice widths in milliseconds, measured from the ends of the 0..4000 aim sweep; init sets
     * them to 620, 600, 540 and 240.
     */
    private static int MinigameSport_timeSlice0Outer;
    private static int MinigameSport_timeSlice1;
    private static int MinigameSport_timeSlice2;
    private static int MinigameSport_timeSlice3Center;

    /**
     * Bitmask copied from LEVEL_OPPONENTS for the current skill rank.
     */
    private static int MinigameSport_enabledOpponents;

    /**
     * Must run before update and render, since it sets every field they read, including the
     * opponent arrays. It resets the ball, score, aim sweep, opponents and game timer. It does not
     * touch Minigame_endTimer.
     */
    public static void MinigameSport_init()
    {
        // cache image frames
        MinigameSport_courtTileWidth    = AnimationManager.getAnimFrameWidth  ( 351, 0 );
        MinigameSport_courtTileHeight    = AnimationManager.getAnimFrameHeight( 351, 0 );

        MinigameSport_ballWidth = AnimationManager.getAnimFrameWidth( 344, 0 );
        MinigameSport_ballHeight= AnimationManager.getAnimFrameHeight  ( 344, 0 );

        MinigameSport_opponentWidth= AnimationManager.getAnimFrameWidth( 358, 0 );
        MinigameSport_opponentHeight = AnimationManager.getAnimFrameHeight  ( 358, 0 );

        MinigameSport_centerCircleWidth = 2 * AnimationManager.getAnimFrameWidth( 352, 0 );
        MinigameSport_centerCircleHeight = AnimationManager.getAnimFrameHeight( 352, 0 );

        MinigameSport_hoopWidth = 2 * AnimationManager.getAnimFrameWidth( 354, 0 );
        MinigameSport_hoopHeight= AnimationManager.getAnimFrameHeight  ( 354, 0 );

        MinigameSport_scoreboardWidth = 2 * AnimationManager.getAnimFrameWidth( 356, 0 );
        MinigameSport_scoreboardHeight = AnimationManager.getAnimFrameHeight  ( 356, 0 );

        MinigameSport_bigCircleSegment2W = AnimationManager.getAnimFrameWidth( 345, 0 );
        MinigameSport_bigCircleSegment2H = AnimationManager.getAnimFrameHeight  ( 345, 0 );

        MinigameSport_bigCircleSegment3W = AnimationManager.getAnimFrameWidth( 347, 0 );
        MinigameSport_bigCircleSegment3H = AnimationManager.getAnimFrameHeight  ( 347, 0 );

        MinigameSport_bigCircleSegment4W = AnimationManager.getAnimFrameWidth( 349, 0 );
        MinigameSport_bigCircleSegment4H = AnimationManager.getAnimFrameHeight  ( 349, 0 );

        // calculate court dimensions/offset from the width/height ratio of the minigame area
        int court_size_factor = Camera.MathExt_Fdiv(240 << 16, GameConstants.Minigame_height << 16);


        // court_size_factor is 240 divided by the minigame height in 16.16, so 65536 means a
        // square area. Height 200 gives 1.2, above 1, so the court is a 200x200 square at x
        // (240-200)/2 = 20. Height 400 gives 0.6, below 49152 (0.75), so the court is 240 wide and
        // 240*1.25 = 300 high, centered in the 400-pixel area. Height 300 gives 0.8, so the court
        // fills the whole 240x300 area.
        if (court_size_factor > 1 << 16)
        {
            // width > height: square court
            MinigameSport_courtWidth = GameConstants.Minigame_height;
            MinigameSport_courtHeight = GameConstants.Minigame_height;
            MinigameSport_courtX = (240 - MinigameSport_courtWidth) / 2;
            MinigameSport_courtY = GameConstants.Minigame_top;
        }
        else if (court_size_factor < 49152)
        {
            // height much larger than width: fixed court height, centered vertically
            MinigameSport_courtWidth = 240;
            MinigameSport_courtHeight = Camera.MathExt_Fmul(240 << 16, 81920) >> 16;
            MinigameSport_courtX = 0;
            MinigameSport_courtY = GameConstants.Minigame_top + (GameConstants.Minigame_height - MinigameSport_courtHeight) / 2;
        }
        else
        {
            // fill the whole minigame area
            MinigameSport_courtWidth = 240;
            MinigameSport_courtHeight = GameConstants.Minigame_height;
            MinigameSport_courtX = 0;
            MinigameSport_courtY = GameConstants.Minigame_top;
        }

        // calculate rank dependent data
        MinigameSport_skillLevel = Main.m_simData.getSkillRank( GameConstants.Minigame_gameSkill );
        // Both lookups use the skill rank as index; see the bounds rule on GOALS_REQUIRED.
        MinigameSport_enabledOpponents = MinigameSport_LEVEL_OPPONENTS[ MinigameSport_skillLevel ];

        // init timer
        GameConstants.Minigame_gameTimer = GameConstants.Minigame_gameTimerMax = MinigameSport_GAME_TIME[ MinigameSport_skillLevel ];

        // setup opponents
        MinigameSport_setupOpponents();

        // cache/calc variables
        MinigameSport_fpWsBallW =  ( 1 << 16 ) * MinigameSport_ballWidth / MinigameSport_courtWidth;
        // On a non-square court a round ball gets different x and y extents in world units,
        // because x is divided by the width and y by the height. checkCollisionAgainstOpponents
        // rescales x to make up for this.
        MinigameSport_fpWsBallH = ( 1 << 16 ) * MinigameSport_ballHeight / MinigameSport_courtHeight;
        MinigameSport_fpWsCenterCircleW = ( 1 << 16 ) * MinigameSport_centerCircleWidth / MinigameSport_courtWidth;
        MinigameSport_fpWsCenterCircleH = ( 1 << 16 ) * MinigameSport_centerCircleHeight / MinigameSport_courtHeight;
        MinigameSport_ballMoveVectorX = 0;
        MinigameSport_ballMoveVectorY = 0;
        // The ball starts centered horizontally (1<<15 is half of 65536) and a little above the
        // court's bottom edge.
        MinigameSport_ballX = 1 << 15;
        MinigameSport_ballY = MinigameSport_fpWsCenterCircleH / 4 + 100;    // 100 so that the player has time to press a button
        MinigameSport_ballSpeed = 0;
        MinigameSport_normalizeBallVector();

        // init vars
        MinigameSport_missedShot    = false;
        MinigameSport_ballReady        = true;
        MinigameSport_performReset     = false;
        MinigameSport_goalsScored    = 0;
        MinigameSport_ballResetTimer= 0;

        // Operator precedence makes this (3*hoopHeight)>>2, three quarters of the hoop frame
        // measured down from the court top, turned into a world y. For example, courtHeight 200
        // and hoopHeight 40 give 65536*(200-30)/200 = 55705.
        MinigameSport_hoopCenterWsY = ( 1 << 16 ) * ( MinigameSport_courtHeight - ( 3 * MinigameSport_hoopHeight >> 2 ) ) / MinigameSport_courtHeight;
        MinigameSport_ballTargetCenterWsY = ( MinigameSport_hoopCenterWsY - MinigameSport_ballY ) / 2 + MinigameSport_ballY;
        MinigameSport_ballTargetNearWsY = ( MinigameSport_hoopCenterWsY - MinigameSport_ballY ) / 4 + MinigameSport_ballY;

        // With these slices the sweep maps to directions as follows: below 620 far left, below
        // 1220 mid left, below 1760 near left, below 2120 center, below 2780 near right, below
        // 3380 mid right, otherwise far right.
        MinigameSport_timeSlice0Outer= 620;
        MinigameSport_timeSlice1    = 600;
        MinigameSport_timeSlice2    = 540;
        MinigameSport_timeSlice3Center = 240;
        MinigameSport_shootingDir      = 0;
        MinigameSport_shootingDirTimer = 0;
        MinigameSport_isShootingDirMovingRight = true;
    }

    /**
     * Releases the opponent arrays. updateOpponents, drawOpponents and the collision test index
     * them, so init must run before any of those is called again.
     */
    public static void MinigameSport_deinit()
    {
        MinigameSport_opponentsX = null;
        MinigameSport_opponentsY = null;
        MinigameSport_opponentDelays = null;
        MinigameSport_opponentMoveTimer = null;
        MinigameSport_isDirW1ToW2 = null;
    }


    /**
     * Allocates fresh arrays on each call. Move timers start at 0, every opponent heads from
     * waypoint 1 toward waypoint 2, and each waits 2000 ms before its first move. Disabled slots
     * are parked at (0,0) and skipped elsewhere by the same bitmask test.
     */
    private static void MinigameSport_setupOpponents()
    {
        MinigameSport_opponentDelays = new short[ 5 ];

        MinigameSport_opponentMoveTimer = new short[] { 0, 0, 0, 0, 0 };

        MinigameSport_opponentsX = new int[ 5 ];
        MinigameSport_opponentsY = new int[ 5 ];

        MinigameSport_isDirW1ToW2 = new boolean[] {true, true, true, true, true};

        for ( int i = 0; i < 5; ++i )
        {
            MinigameSport_opponentDelays[ i ] = 2000;

            if ( ( MinigameSport_enabledOpponents & MinigameSport_OPPONENT_IDS[ i ] ) == 0 )
            {
                MinigameSport_opponentsX[ i ] = 0;
                MinigameSport_opponentsY[ i ] = 0;
            }
            else    // opponents start at waypoint 1
            {
                MinigameSport_opponentsX[ i ] = MinigameSport_OPPONENT_WAYPOINT_1[ 2 * i ];
                MinigameSport_opponentsY[ i ] = MinigameSport_OPPONENT_WAYPOINT_1[ 2 * i + 1 ];
            }
        }
    }

    //***************************************************************************
    // update
    //***************************************************************************

    public static void MinigameSport_update(int frameLength )
    {
        // update counters etc.
        if ( !GameConstants.Minigame_done )
        {
            // Timers run only while the game is not done, so gameTimer and ballResetTimer stop
            // once a win or loss is reached. runningUpdates counts frames with a positive length,
            // and render uses it to stop clearing the background.
            MinigameSport_ballResetTimer -= frameLength;
            GameConstants.Minigame_gameTimer -= frameLength;
            if ( frameLength > 0 )
                GameConstants.Minigame_runningUpdates += 1;

        }

        // user input isn't processed here -- see MinigameSport_processKeys()

        if ( GameConstants.Minigame_gameTimer > 0 )
        {
            // A pending reset waits until ballResetTimer reaches zero; a goal sets it to 1000 ms.
            // The reset then puts the ball back, restarts the aim sweep from far left, and readies
            // the next shot. After this, the aim moves only while the ball is ready, opponents
            // move on every frame, and the ball moves only when no reset is pending.
            if ( MinigameSport_performReset && MinigameSport_ballResetTimer <= 0 )
            {
                MinigameSport_resetBall();
                MinigameSport_shootingDir = 0;
                MinigameSport_shootingDirTimer = 0;
                MinigameSport_isShootingDirMovingRight = true;
                MinigameSport_performReset = false;
                MinigameSport_missedShot = false;
                MinigameSport_ballReady = true;
            }

            // shootingDir timer
            if ( MinigameSport_ballReady )
                MinigameSport_updateShootingDir( frameLength );

            // move the opponents
            MinigameSport_updateOpponents( frameLength );

            // move the ball
            if ( !MinigameSport_performReset )
                MinigameSport_updateBall( frameLength );
        }

        // update particle effects
        GlobalConstants.Particle_update(frameLength);

        // A loss needs the timer at or below zero with fewer goals than required. Reaching exactly
        // the required count takes the win branch whatever the timer shows. The first frame of
        // either ending that finds Minigame_endTimer at 4000 replaces it with a short delay, so
        // later frames only count it down.
        if ( GameConstants.Minigame_gameTimer <= 0 && ( MinigameSport_goalsScored < MinigameSport_GOALS_REQUIRED[ MinigameSport_skillLevel ] ) )
        {
            // game over

            if ( GameConstants.Minigame_endTimer == 4000 )
            {
                GameConstants.Minigame_endTimer = 500;// render for 500ms at least before moving on
            }

            GameConstants.Minigame_endTimer -= frameLength;

            // The !done test makes the loss transition fire once; after that, done also stops the
            // timers above.
            if ( GameConstants.Minigame_endTimer <= 0 && !GameConstants.Minigame_done )
            {
                GameConstants.Minigame_done = true;
                GameConstants.Minigame_clearBg = true;

                GameConstants.Minigame_stateTransitionMiniGame( 2 );
            }
        }
        else if ( MinigameSport_goalsScored == MinigameSport_GOALS_REQUIRED[ MinigameSport_skillLevel ] )
        {
            // you've won
            if ( GameConstants.Minigame_endTimer == 4000 )
            {
                // With audio enabled the win waits 3000 ms before the transition, otherwise 500
                // ms.
                if ( PMAudio.isEnabled )
                {
                    GameConstants.Minigame_endTimer = 3000;// -- Give it 3 secs before fade
                }
                else
                        GameConstants.Minigame_endTimer = 500;// render for 500ms at least before moving on
            }

            GameConstants.Minigame_endTimer -= frameLength;

            // Runs on the first winning frame only: it plays sound 11, forces one background clear
            // and sets the soft keys. The transition to state 1 follows once endTimer has run out.
            if ( !GameConstants.Minigame_done )
            {
                    PMAudio.play( 11, 1 );

                GameConstants.Minigame_clearBg = true;
                GameConstants.Minigame_done = true;

                    Main.setSoftKeys( 1, 0 );
            }
            if ( GameConstants.Minigame_endTimer <= 0)
                GameConstants.Minigame_stateTransitionMiniGame( 1 );
        }
    }

    //***************************************************************************
    // render
    //***************************************************************************

    public static void MinigameSport_render()
    {
        // Colour 0 is black. The whole minigame area is filled only while clearBg is set, but the
        // bottom row of the area is filled on every call.
        PMGraphics_setColor( 0 );
        if ( GameConstants.Minigame_clearBg )
        {
            PMGraphics_fillRect( 0, GameConstants.Minigame_top, 240, GameConstants.Minigame_height );
        }

        PMGraphics_fillRect( 0, GameConstants.Minigame_top + GameConstants.Minigame_height - 1, 240, 1 );

        // save the current clip so it can be restored at the end
        int clip_x = PMGraphics_getClipX();
        int clip_y = PMGraphics_getClipY();
        int clip_w = PMGraphics_getClipWidth();
        int clip_h = PMGraphics_getClipHeight();

        // render court + goal hoops
        MinigameSport_drawCourt();

        // drawCourt leaves the clip narrowed to the court rectangle. This widens it to the whole
        // minigame area so the marker, sprites and scoreboard are cut only at the area's edges;
        // the caller's clip comes back at the end.
        PMGraphics_setClip( 0, GameConstants.Minigame_top, 240, GameConstants.Minigame_height );

        // The aim marker, opponents and ball are drawn only while play runs; after a win or loss
        // only the court and scoreboard remain.
        if ( GameConstants.Minigame_gameTimer > 0 && !GameConstants.Minigame_done )
        {
            // render ball leader / shootingDir
            if ( MinigameSport_ballReady )
                MinigameSport_drawShootingDir();

            // render opponents
            MinigameSport_drawOpponents();

            // render ball
            if ( !MinigameSport_performReset )
                MinigameSport_drawBall();
        }

        // render scoreboard
        MinigameSport_drawScoreboard();

        // clearBg switches off once the timer has started and more than two running frames have
        // passed. update sets it again when the game ends.
        if ( GameConstants.Minigame_gameTimer < GameConstants.Minigame_gameTimerMax && !GameConstants.Minigame_done && GameConstants.Minigame_runningUpdates > 2 )
            GameConstants.Minigame_clearBg = false;// stop clearing the background after a few running frames

        PMGraphics_setClip( clip_x, clip_y, clip_w, clip_h );

        if ( GameConstants.Minigame_gameTimer > 0 && !GameConstants.Minigame_done && !StateInGame.m_pauseMenuActive )
        {
        }
    }

    public static void MinigameSport_processKeys()
    {
        // Reset on every call, so Minigame_key is 5 only on calls where input 1 reads as pressed
        // while time remains and the ball is ready. updateBall launches on that 5.
        GameConstants.Minigame_key = -1;

        if ( GameConstants.Minigame_gameTimer > 0 && MinigameSport_ballReady )
            if ( ArrayHandler.PMInput_isPressed( 1 ) )
                GameConstants.Minigame_key = 5;

    }

    //***************************************************************************
    // private
    //***************************************************************************


    private static void MinigameSport_drawCourt()
    {
        // tile the court background
        int y = MinigameSport_courtY;
        // Rows are laid down to the bottom of the whole minigame area rather than the court. The
        // clip set next keeps the tiles inside the court, and the do-while loops draw at least one
        // tile even for an empty court.
        int bottomY = GameConstants.Minigame_top + GameConstants.Minigame_height;
        PMGraphics_setClip( MinigameSport_courtX, MinigameSport_courtY, MinigameSport_courtWidth, MinigameSport_courtHeight );

        do
        {
            int x = MinigameSport_courtX;

            do
            {
                AnimationManager.drawAnimFrame( 351, 0, x, y );
                x += MinigameSport_courtTileWidth;
            } while( x < MinigameSport_courtX + MinigameSport_courtWidth );

            y += MinigameSport_courtTileHeight;
        } while( y < bottomY );

        //outline the court
        PMGraphics_setColor( 255, 255, 255 );
        // Two nested rectangles give a two-pixel white border inside the court edge.
        PMGraphics_drawRect( MinigameSport_courtX, MinigameSport_courtY, MinigameSport_courtWidth - 1, MinigameSport_courtHeight - 1 );
        PMGraphics_drawRect( MinigameSport_courtX + 1, MinigameSport_courtY + 1, MinigameSport_courtWidth - 3, MinigameSport_courtHeight - 3 );


        // large center circle
        int w2 = MinigameSport_centerCircleWidth >> 1;// half width
        int h2 = MinigameSport_centerCircleHeight >> 1;// half height

        // When the court is centered in a taller area, half the spare height lifts the bottom
        // circle onto the court's lower edge (bottomY minus yOffset equals courtY plus
        // courtHeight). When the court fills the area, this is zero.
        int yOffset = ( GameConstants.Minigame_height - MinigameSport_courtHeight ) >> 1;

        AnimationManager.drawAnimFrame( 352, 0, 120 - w2, bottomY - h2 - yOffset );
        AnimationManager.drawAnimFrame( 353, 0, 120 , bottomY - h2 - yOffset );

        // lines from the court edge down to the circle below the hoop

        yOffset = ( MinigameSport_courtHeight >> 1 ) - MinigameSport_hoopHeight - MinigameSport_centerCircleHeight;

        // circle placed 70% of the way down the free space
        int xHoopOffset = 70 * yOffset / 100;
        int yHoopOffset = yOffset;

        // xHoopOffset is used as a vertical distance here: 70% of the space left in the court's
        // upper half after the hoop and one circle height. For example, courtHeight 200,
        // hoopHeight 40 and circle height 30 leave 30, so the circle sits 21 pixels below the
        // hoop, and the lines run from the court top to its middle row.
        int y1 = MinigameSport_courtY + MinigameSport_hoopHeight + xHoopOffset;
        int y2 = y1 + h2;

        PMGraphics_drawLine( 120 - w2, MinigameSport_courtY, 120 - w2, y2 );
        PMGraphics_drawLine( 120 + w2 - 1, MinigameSport_courtY, 120 + w2 - 1, y2 );
        AnimationManager.drawAnimFrame( 352, 0, 120 - w2, y1 );
        AnimationManager.drawAnimFrame( 353, 0, 120 , y1 );

        // The big arc is built from three segment pairs, starting below the circle at the
        // remaining 30% of the free space. Each left segment sits left of and above the previous
        // one, overlapping it by 2 pixels sideways and by 3, then 1, pixels vertically. Each right
        // half is drawn at xRight, which steps right by the previous width minus 2, so the arc
        // mirrors about x 120.
        int x1 = 120 - MinigameSport_bigCircleSegment4W;
        y1 = y1 + MinigameSport_centerCircleHeight - MinigameSport_bigCircleSegment4H;
        y1 += yHoopOffset - xHoopOffset;

        y2 = y1 + 3 - MinigameSport_bigCircleSegment3H;    // segments are offset slightly so that the big circle curves
        int x2 = x1 + 2 - MinigameSport_bigCircleSegment3W;

        int x3 = x2 + 2 - MinigameSport_bigCircleSegment2W;
        int y3 = y2 + 1 - MinigameSport_bigCircleSegment2H;

        int xRight = 120;

        AnimationManager.drawAnimFrame( 349, 0, x1, y1 );
        AnimationManager.drawAnimFrame( 350, 0, xRight, y1 );
        xRight += MinigameSport_bigCircleSegment4W - 2;
        AnimationManager.drawAnimFrame( 347, 0, x2, y2 );
        AnimationManager.drawAnimFrame( 348, 0, xRight, y2 );
        xRight += MinigameSport_bigCircleSegment3W - 2;
        AnimationManager.drawAnimFrame( 345, 0, x3, y3 );
        AnimationManager.drawAnimFrame( 346, 0, xRight, y3 );

        // vertical bars, drawn as lines
        PMGraphics_drawLine( x3, MinigameSport_courtY, x3, y3 + 1 );
        // The right bar mirrors the left one across the 240-pixel width (239 - x3).
        PMGraphics_drawLine( 240 - 1 - x3, MinigameSport_courtY, 240 - 1 - x3, y3 + 1 );

        // draw hoops
        AnimationManager.drawAnimFrame( 354, 0, 120 - ( MinigameSport_hoopWidth >> 1 ), MinigameSport_courtY );
        // The hoop's left half ends and its right half starts at x 120, the court's horizontal
        // center.
        AnimationManager.drawAnimFrame( 355, 0, 120, MinigameSport_courtY );
    }

    /**
     * The board is two frame halves placed 2 pixels in from the area's top-left corner. The text,
     * for example "2 / 3", is drawn at the right half's left edge, which is the board's middle,
     * halfway down.
     */
    private static void MinigameSport_drawScoreboard()
    {
        // draw score board

        int drawX = 2;
        int drawY = GameConstants.Minigame_top + drawX;
        AnimationManager.drawAnimFrame( 356, 0, drawX, drawY );

        drawX += MinigameSport_scoreboardWidth >> 1;
        AnimationManager.drawAnimFrame( 357, 0, drawX, drawY );

        // clearStringBuffer must come first. The SDKString it returns is what drawString renders
        // once the appends have run.
        SDKString str = AnimationManager.TextHandler_clearStringBuffer();
        AnimationManager.TextHandler_appendIntToBuffer( MinigameSport_goalsScored );
        AnimationManager.TextHandler_appendStringToBuffer( " / " );
        AnimationManager.TextHandler_appendIntToBuffer( MinigameSport_GOALS_REQUIRED[ MinigameSport_skillLevel ] );
        AnimationManager.TextHandler_drawString( str, 0, drawX, drawY + ( MinigameSport_scoreboardHeight >> 1 ), 3 );// centered
    }

    /**
     * Moves shootingDirTimer back and forth across 0..4000 ms and maps it to seven directions. The
     * turn is checked after the step, so the timer can overshoot slightly below 0 or above 4000
     * before reversing; the slice tests still map those values to 0 and 6. For example, 1500 ms
     * lies past 620+600 = 1220 but below 1760, which gives direction 2.
     */
    private static void MinigameSport_updateShootingDir( int frameLength )
    {
        // shootingDir
        MinigameSport_shootingDirTimer += MinigameSport_isShootingDirMovingRight ? frameLength : -frameLength;

        if ( MinigameSport_shootingDirTimer < 0 )
            MinigameSport_isShootingDirMovingRight = true;
        else if ( MinigameSport_shootingDirTimer > 4000 )
            MinigameSport_isShootingDirMovingRight = false;

        // recalc shooting dir
        if ( MinigameSport_shootingDirTimer < MinigameSport_timeSlice0Outer )
        {
            MinigameSport_shootingDir = 0;
        }
        else if ( MinigameSport_shootingDirTimer < MinigameSport_timeSlice0Outer + MinigameSport_timeSlice1 )
        {
            MinigameSport_shootingDir = 1;
        }
        else if ( MinigameSport_shootingDirTimer < MinigameSport_timeSlice0Outer + MinigameSport_timeSlice1 + MinigameSport_timeSlice2 )
        {
            MinigameSport_shootingDir = 2;
        }
        else if ( MinigameSport_shootingDirTimer < ( 4000 + MinigameSport_timeSlice3Center ) >> 1 )
        {
            // The center band runs from 1760 up to (4000+240)>>1 = 2120. The right-hand bounds
            // count back from 4000, so direction 4 spans 2120..2780 and direction 5 spans
            // 2780..3380.
            MinigameSport_shootingDir = 3;
        }
        else if ( MinigameSport_shootingDirTimer < 4000 - MinigameSport_timeSlice1 - MinigameSport_timeSlice0Outer )
        {
            MinigameSport_shootingDir = 4;
        }
        else if ( MinigameSport_shootingDirTimer < 4000 - MinigameSport_timeSlice0Outer )
        {
            MinigameSport_shootingDir = 5;
        }
        else
        {
            MinigameSport_shootingDir = 6;
        }
    }

    /**
     * Draws the aim marker as a filled triangle with a black outline. Each case's base angle
     * (16.16 radians) is spread by ws_shootingDirWidth to either side, the same value sets the
     * side vectors' length, and the tip vector is 1400 units longer. Vectors start at the court's
     * bottom center and are then shifted per direction before drawing.
     */
    private static void MinigameSport_drawShootingDir()
    {
        int ws_shootingDirWidth = ( MinigameSport_fpWsCenterCircleH >> 1 );
        // Half the center circle's world height, scaled by 1.4: for example, 20000 becomes 10000
        // and then 14000.
        ws_shootingDirWidth = ws_shootingDirWidth * 140 / 100;

        int ws_navMID, ws_navLEFT, ws_navRIGHT;

        // direction angle (16.16 radians) and colour
        switch ( MinigameSport_shootingDir )
        {
            case 0:    // FAR LEFT
                ws_navMID= 205887;    // PI
                ws_navLEFT= ws_navMID + ws_shootingDirWidth;
                ws_navRIGHT= ws_navMID - ws_shootingDirWidth;
                PMGraphics_setColor( 255, 30, 0 );    // RED
                break;
            case 1:    // MID LEFT
                ws_navMID= 175887;
                ws_navLEFT= ws_navMID + ws_shootingDirWidth;
                ws_navRIGHT= ws_navMID - ws_shootingDirWidth;
                PMGraphics_setColor( 255, 180, 0 );// ORANGE
                break;
            case 2:    // NEAR LEFT
                ws_navMID= 145887;
                ws_navLEFT= ws_navMID + ws_shootingDirWidth;
                ws_navRIGHT= ws_navMID - ws_shootingDirWidth;
                PMGraphics_setColor( 150, 165, 40 );    // DARK YELLOW
                break;
            case 3:    // CENTER
                ws_navMID= 102944;// PI / 2, straight up
                ws_navLEFT= ws_navMID + ws_shootingDirWidth;
                ws_navRIGHT= ws_navMID - ws_shootingDirWidth;
                PMGraphics_setColor( 140, 255, 0 );    // BABY GREEN
                break;
            case 4: // NEAR RIGHT
                ws_navMID= 60000;
                ws_navLEFT= ws_navMID + ws_shootingDirWidth;
                ws_navRIGHT= ws_navMID - ws_shootingDirWidth;
                PMGraphics_setColor( 150, 165, 40 );    // DARK YELLOW
                break;
            case 5: // MID RIGHT
                ws_navMID= 30000;
                ws_navLEFT= ws_navMID + ws_shootingDirWidth;
                ws_navRIGHT= ws_navMID - ws_shootingDirWidth;
                PMGraphics_setColor( 255, 180, 0 );// ORANGE
                break;
            case 6:    // FAR RIGHT
                ws_navMID= 0;
                ws_navLEFT= ws_navMID + ws_shootingDirWidth;
                ws_navRIGHT= ws_navMID - ws_shootingDirWidth;
                PMGraphics_setColor( 255, 30, 0 );    // RED
                break;
            default:
                return;
        }

        int ws_navMidX = Camera.MathExt_Fcos( ws_navMID );
        int ws_navMidY = Camera.MathExt_Fsin( ws_navMID );

        int ws_navLeftX = Camera.MathExt_Fcos( ws_navLEFT );
        int ws_navLeftY = Camera.MathExt_Fsin( ws_navLEFT );

        int ws_navRightX = Camera.MathExt_Fcos( ws_navRIGHT );
        int ws_navRightY = Camera.MathExt_Fsin( ws_navRIGHT );

        // calc world space vectors
        ws_navMidX = Camera.MathExt_Fmul( ws_shootingDirWidth + 1400, ws_navMidX );
        ws_navMidY = Camera.MathExt_Fmul( ws_shootingDirWidth + 1400, ws_navMidY );

        ws_navLeftX = Camera.MathExt_Fmul( ws_shootingDirWidth, ws_navLeftX );
        ws_navLeftY = Camera.MathExt_Fmul( ws_shootingDirWidth, ws_navLeftY );

        ws_navRightX = Camera.MathExt_Fmul( ws_shootingDirWidth, ws_navRightX );
        ws_navRightY = Camera.MathExt_Fmul( ws_shootingDirWidth, ws_navRightY );

        // work out triangle coords
        int cx = MinigameSport_courtWidth >> 1;
        // The world vectors start at the origin, so cx adds half the court width to pivot the
        // marker about the court's horizontal center. translateWorldYToScreenY maps world y 0 to
        // the court's bottom edge.
        int shootingDirX = cx + MinigameSport_translateWorldXToScreenX( ws_navMidX );
        int shootingDirY = MinigameSport_translateWorldYToScreenY( ws_navMidY );

        int shootingDirLeftX = cx + MinigameSport_translateWorldXToScreenX( ws_navLeftX );
        int shootingDirLeftY = MinigameSport_translateWorldYToScreenY( ws_navLeftY );

        int shootingDirRightX = cx + MinigameSport_translateWorldXToScreenX( ws_navRightX );
        int shootingDirRightY = MinigameSport_translateWorldYToScreenY( ws_navRightY );

        // draw swoosh effects
        if ( MinigameSport_shootingDir == 0 || MinigameSport_shootingDir == 6 )
        {
            // Far shots: the triangle is raised by half the ball's world height scaled to the
            // minigame area in pixels, plus the tip's rise above the lower base corner. For
            // example, height 200 and ballY 6000 give (200*6000/65536)>>1 = 9 pixels before that
            // rise is added.
            int yMin = ( shootingDirLeftY < shootingDirRightY ) ? shootingDirLeftY : shootingDirRightY;
            int height = ( GameConstants.Minigame_height * MinigameSport_ballY / 65536 >> 1 ) + ( shootingDirY - yMin );

            PMGraphics_fillTriangle( shootingDirX, shootingDirY - height, shootingDirLeftX, shootingDirLeftY - height, shootingDirRightX, shootingDirRightY - height );
            PMGraphics_setColor( 0, 0, 0 );
            PMGraphics_drawLine( shootingDirX, shootingDirY - height, shootingDirLeftX, shootingDirLeftY - height );
            PMGraphics_drawLine( shootingDirLeftX, shootingDirLeftY - height, shootingDirRightX, shootingDirRightY - height );
            PMGraphics_drawLine( shootingDirX, shootingDirY - height, shootingDirRightX, shootingDirRightY - height );

        }
        else if ( MinigameSport_shootingDir == 1 || MinigameSport_shootingDir == 5 )
        {
            // Mid shots: the triangle moves by a quarter of an x span and half a y span between
            // tip and corners, mirrored between direction 1 and direction 5; dy moves the
            // outline's tip by one pixel.
            int dy = MinigameSport_shootingDir == 1 ? -1 : 1;
            int xRight = MinigameSport_shootingDir == 1 ? ( ( shootingDirRightX - shootingDirX ) >> 2 ) - 1 : -( ( shootingDirX - shootingDirLeftX ) >> 2 ) + 1;
            int yRight = MinigameSport_shootingDir == 1 ? -( ( shootingDirLeftY - shootingDirY ) >> 1 ) - 1 : -( ( shootingDirRightY - shootingDirY ) >> 1 ) - 1;

            PMGraphics_fillTriangle( shootingDirX + xRight, shootingDirY + yRight, shootingDirLeftX + xRight, shootingDirLeftY + yRight, shootingDirRightX + xRight, shootingDirRightY + yRight );
            PMGraphics_setColor( 0, 0, 0 );
            PMGraphics_drawLine( shootingDirX + xRight + dy, shootingDirY + yRight - 1, shootingDirLeftX + xRight, shootingDirLeftY + yRight );
            PMGraphics_drawLine( shootingDirLeftX + xRight, shootingDirLeftY + yRight, shootingDirRightX + xRight, shootingDirRightY + yRight );
            PMGraphics_drawLine( shootingDirX + (xRight + dy), shootingDirY + yRight - 1, shootingDirRightX + xRight, shootingDirRightY + yRight );
        }
        else if ( MinigameSport_shootingDir == 2 || MinigameSport_shootingDir == 4 )
        {
            // Near shots: the fill moves the right corner by dx on both axes, one way for 2 and
            // the other for 4. The outline raises every point one pixel with dy = -1.
            int dx = MinigameSport_shootingDir == 2 ? 1 : -1;
            int dy = -1;
            PMGraphics_fillTriangle( shootingDirX, shootingDirY, shootingDirLeftX, shootingDirLeftY, shootingDirRightX + dx, shootingDirRightY + dx );
            PMGraphics_setColor( 0, 0, 0 );
            PMGraphics_drawLine( shootingDirX, shootingDirY + dy, shootingDirLeftX, shootingDirLeftY + dy );
            PMGraphics_drawLine( shootingDirLeftX, shootingDirLeftY + dy, shootingDirRightX + dx, shootingDirRightY + dy );
            PMGraphics_drawLine( shootingDirX, shootingDirY + dy, shootingDirRightX + dx, shootingDirRightY + dy );
        }
        else if ( MinigameSport_shootingDir == 3 )
        {
            // Center: the tip lies above the left corner, so the gap is negative and dy comes out
            // positive, moving the whole triangle down by a quarter of that gap. The outline's
            // base is widened by one pixel at each end.
            int dy = -( ( shootingDirY - shootingDirLeftY ) >> 2 );
            PMGraphics_fillTriangle( shootingDirX, shootingDirY + dy, shootingDirLeftX, shootingDirLeftY + dy, shootingDirRightX, shootingDirRightY + dy );
            PMGraphics_setColor( 0, 0, 0 );
            PMGraphics_drawLine( shootingDirX, shootingDirY + dy - 1, shootingDirLeftX - 1 , shootingDirLeftY + dy );
            PMGraphics_drawLine( shootingDirLeftX - 1, shootingDirLeftY + dy, shootingDirRightX + 1, shootingDirRightY + dy );
            PMGraphics_drawLine( shootingDirX, shootingDirY + dy - 1, shootingDirRightX + 1, shootingDirRightY + dy );
        }
    }

    /**
     * Does nothing after a miss, or while the ball waits and Minigame_key is not 5. A launch sets
     * a speed of 45000 world units per second and a direction chosen by shootingDir, normalised
     * before use. Far shots get a flat vector of (-1000,0) or (1000,0), center goes straight up,
     * and the others aim at a side wall with an upward part of a quarter (mid) or half (near) the
     * distance to the hoop.
     */
    private static void MinigameSport_updateBall( int frameLength )
    {
        if ( MinigameSport_missedShot )
            return;

        int fpWsBall_halfW = MinigameSport_fpWsBallW >> 1;
        int fpWsBall_halfH = MinigameSport_fpWsBallH >> 1;

        if ( MinigameSport_ballReady )
        {
            if ( GameConstants.Minigame_key != 5 )
                return;

            // start moving ball
            MinigameSport_ballReady = false;
            MinigameSport_ballSpeed = 45000;
            switch( MinigameSport_shootingDir )
            {
                case 0: // FAR LEFT
                    MinigameSport_ballMoveVectorX = -1000;
                    MinigameSport_ballMoveVectorY = 0;
                    break;
                case 1: // MID LEFT
                    MinigameSport_ballMoveVectorX = ( -32768 + fpWsBall_halfW );
                    MinigameSport_ballMoveVectorY = ( MinigameSport_hoopCenterWsY - MinigameSport_ballY ) >> 2;
                    break;
                case 2: // NEAR LEFT
                    MinigameSport_ballMoveVectorX = ( -32768 + fpWsBall_halfW );
                    MinigameSport_ballMoveVectorY = ( MinigameSport_hoopCenterWsY - MinigameSport_ballY ) >> 1;
                    break;
                case 3: // CENTER
                    MinigameSport_ballMoveVectorX = 0;
                    MinigameSport_ballMoveVectorY = 1000;
                    break;
                case 4: // NEAR RIGHT
                    MinigameSport_ballMoveVectorX = ( 32768 - fpWsBall_halfW );
                    MinigameSport_ballMoveVectorY = ( MinigameSport_hoopCenterWsY - MinigameSport_ballY ) >> 1;
                    break;
                case 5: // MID RIGHT
                    MinigameSport_ballMoveVectorX = ( 32768 - fpWsBall_halfW );
                    MinigameSport_ballMoveVectorY = ( MinigameSport_hoopCenterWsY - MinigameSport_ballY ) >> 2;
                    break;
                case 6: // FAR RIGHT
                    MinigameSport_ballMoveVectorX = 1000;
                    MinigameSport_ballMoveVectorY = 0;
                    break;
                default:
                    break;
            }
            MinigameSport_normalizeBallVector();
        }

        // Far shots lose speed*frameLength/1000 per frame, which is 5% at 50 ms, until the move
        // shrinks below 200 on both axes and the fail test ends the shot. These shots are never
        // tested for a goal.
        if ( MinigameSport_shootingDir == 0 || MinigameSport_shootingDir == 6 )
        {
            // sideways shots slow down over time
            MinigameSport_ballSpeed -= MinigameSport_ballSpeed * frameLength / 1000;
        }

        // Distance this frame in world units: for example, 45000*50/1000 = 2250 for a 50 ms frame,
        // then split along the move vector.
        int deltaMove = MinigameSport_ballSpeed * frameLength / 1000;

        // movement this frame
        int dx = Camera.MathExt_Fmul( deltaMove, MinigameSport_ballMoveVectorX );
        int dy = Camera.MathExt_Fmul( deltaMove, MinigameSport_ballMoveVectorY );

        int bounceSpace = 274; // extra push away from the left wall after a bounce

        int x = MinigameSport_ballX + dx;
        int y = MinigameSport_ballY + dy;

        // Keeps the ball's edge inside 0..65536 on x only. Past the left wall the ball is pushed
        // back by the overshoot plus bounceSpace; past the right wall it is clamped to touch the
        // wall; both flip the x direction. For example, x 1000 with a half width of 1638
        // overshoots by 638 and becomes 1000+638+274 = 1912.
        if ( x - fpWsBall_halfW <= 0 )
        {
            x += -( x - fpWsBall_halfW ) + bounceSpace;
            MinigameSport_ballMoveVectorX *= -1;
        }
        else if ( x + fpWsBall_halfW >= 1 << 16 )
        {
            x -= ( x + fpWsBall_halfW ) - ( 1 << 16 );

            MinigameSport_ballMoveVectorX *= -1;
        }

        MinigameSport_ballX = x;
        MinigameSport_ballY = y;

        // re-normalise
        MinigameSport_normalizeBallVector();

        // if the shootingDir is horizontal, then it won't score (no point simulating it)
        boolean hitOpponent = false;
        // Only directions 1..5 can hit an opponent or score. A goal counts once ballY passes
        // hoopCenterWsY by 500: the ball stops, and update resets it after the 1000 ms timer.
        if ( MinigameSport_shootingDir > 0 && MinigameSport_shootingDir < 6 )
        {
            hitOpponent = MinigameSport_checkCollisionAgainstOpponents();// check for any collisions

            // has ball scored?
            if ( MinigameSport_ballY >= MinigameSport_hoopCenterWsY + 500 )
            {
                MinigameSport_goalsScored += 1;
                MinigameSport_performReset = true;
                MinigameSport_ballResetTimer = 1000;
                MinigameSport_ballMoveVectorX = 0;
                MinigameSport_ballMoveVectorY = 0;
                MinigameSport_ballSpeed = 0;
            }
        }

        // fail condition (ball has stopped, left the court or hit an opponent)
        if ( ( Math.abs( dx ) < 200 && Math.abs( dy ) < 200 ) || MinigameSport_ballY - fpWsBall_halfH > 65536 || hitOpponent )
        {
            // missed - the ball is reset once the reset timer has run out
            MinigameSport_missedShot = true;
            // A shot misses when it moved less than 200 units on both axes this frame, when its
            // lower edge is past the court top (ballY - halfH > 65536), or when it touched an
            // opponent. This test runs after the goal test in the same call.
            MinigameSport_performReset = true;
        }
    }

    /**
     * Maps world to pixels: x is courtWidth*ballX/65536 minus half the frame width plus courtX,
     * and y is flipped from the court's bottom edge. For example, ballX 32768 on a 240-wide court
     * at x 0 with a 12-pixel ball gives 120 - 6 = 114.
     */
    private static void MinigameSport_drawBall()
    {
        int x = ( ( Camera.MathExt_Fdiv( Camera.MathExt_Fmul( MinigameSport_courtWidth << 16, MinigameSport_ballX ), 65536 ) >> 16 ) - ( MinigameSport_ballWidth >> 1 ) + MinigameSport_courtX );
        int y = ( MinigameSport_courtHeight - ( Camera.MathExt_Fdiv( Camera.MathExt_Fmul( MinigameSport_courtHeight << 16, MinigameSport_ballY ), 65536 ) >> 16 ) - ( MinigameSport_ballHeight >> 1 ) + MinigameSport_courtY );

        AnimationManager.drawAnimFrame( 344, 0, x, y );
    }

    /**
     * normalise2 works on a two-element array, so the components are copied in and back out. Each
     * component is then clamped to ±65536 so the later Fmul with deltaMove cannot grow past the
     * frame's distance.
     */
    private static void MinigameSport_normalizeBallVector()
    {
        int[] n = { MinigameSport_ballMoveVectorX, MinigameSport_ballMoveVectorY };
        Camera.MathExt_normalise2( n );
        MinigameSport_ballMoveVectorX = n[0];
        MinigameSport_ballMoveVectorY = n[1];

        // stop overflow issues
        if ( MinigameSport_ballMoveVectorX > 65536 )
            MinigameSport_ballMoveVectorX = 65536;
        else if ( MinigameSport_ballMoveVectorX < -65536 )
            MinigameSport_ballMoveVectorX = -65536;

        if ( MinigameSport_ballMoveVectorY > 65536 )
            MinigameSport_ballMoveVectorY = 65536;
        else if ( MinigameSport_ballMoveVectorY < -65536 )
            MinigameSport_ballMoveVectorY = -65536;
    }

    /**
     * Returns the ball to its start spot near the horizontal center, just above the bottom,
     * stopped, with the reset timer reloaded to 1000 ms.
     */
    private static void MinigameSport_resetBall()
    {
        MinigameSport_ballResetTimer = 1000;
        MinigameSport_ballMoveVectorX = 0;
        MinigameSport_ballMoveVectorY = 0;
        MinigameSport_ballSpeed = 0;
        MinigameSport_ballX = 32760;
        MinigameSport_ballY = MinigameSport_fpWsCenterCircleH / 4 + 100;// 100 so that the player has time to press a button
    }

    // returns true if the ball hits any opponent
    private static boolean MinigameSport_checkCollisionAgainstOpponents()
    {
        // get ball and opponents in the same coordinate scale
        // sx = coordinates of x / width
        // sy = coordinates of y / height

        int scaleToScreenSpace = Camera.MathExt_Fdiv( MinigameSport_courtHeight, MinigameSport_courtWidth );
        int r = Camera.MathExt_Fmul( MinigameSport_fpWsBallW, scaleToScreenSpace );
        int x = Camera.MathExt_Fmul( MinigameSport_ballX, scaleToScreenSpace );

        // circle vs circle collision
        int radius = r >> 1;
        radius *= radius;

        for( int i = 0; i < 5; ++i )
        {
            if ( ( MinigameSport_enabledOpponents & MinigameSport_OPPONENT_IDS[ i ] ) != 0 )
            {
                int opponentX = Camera.MathExt_Fmul( MinigameSport_opponentsX[ i ], scaleToScreenSpace );
                int opponentY = MinigameSport_opponentsY[ i ];

                long ax = ( long )( x - opponentX );
                long ay = ( long )( MinigameSport_ballY - opponentY );

                if ( ( ax * ax + ay * ay ) <= radius * 2 )
                    return true; // ball has collided with at least one enemy
            }
        }

        return false;
    }

    //***************************************************************************
    // opponent movement
    //***************************************************************************

    private static void MinigameSport_updateOpponents( int frameLength )
    {

        // Each enabled opponent alternates a 2000 ms wait with a 1500 ms eased walk between its
        // two waypoints. A waiting frame does not move the opponent, and time past zero is not
        // carried into the walk. The short arrays take frameLength through compound assignment,
        // which narrows back to short.
        for( int i = 0; i < 5; ++i )
        {
            if ( ( MinigameSport_enabledOpponents & MinigameSport_OPPONENT_IDS[ i ] ) == 0 )
                continue;

            boolean w1_toW2 = MinigameSport_isDirW1ToW2[i];
            int cur_x = MinigameSport_opponentsX[ i ];
            int cur_y = MinigameSport_opponentsY[ i ];

            if ( MinigameSport_opponentDelays[ i ] > 0 )
            {
                MinigameSport_opponentDelays[ i ] -= frameLength;

                continue;
            }
            else
            {
                MinigameSport_opponentMoveTimer[ i ] += frameLength;

                // Clamping to exactly 1500 lets the == test at the end of the leg fire even when a
                // frame overshoots.
                if ( MinigameSport_opponentMoveTimer[ i ] > 1500 )
                    MinigameSport_opponentMoveTimer[ i ] = 1500;

                int w1_x = MinigameSport_OPPONENT_WAYPOINT_1[ 2 * i ];
                int w1_y = MinigameSport_OPPONENT_WAYPOINT_1[ 2 * i + 1 ];

                int w2_x = MinigameSport_OPPONENT_WAYPOINT_2[ 2 * i ];
                int w2_y = MinigameSport_OPPONENT_WAYPOINT_2[ 2 * i + 1 ];

                int s_x, s_y, e_x, e_y;

                if ( w1_toW2 )
                {
                    s_x = w1_x; s_y = w1_y;
                    e_x = w2_x; e_y = w2_y;
                }
                else
                {
                    s_x = w2_x; s_y = w2_y;
                    e_x = w1_x; e_y = w1_y;
                }

                // sine ease
                {
                    int t, d;
                    // t: current time, d: duration (milliseconds)

                    t = MinigameSport_opponentMoveTimer[ i ];
                    d = 1500;

                    // w sweeps 90..270 degrees as t goes 0..1500, so the sine falls from 1 to -1
                    // and 0.5 - p/2 rises from 0 to 1, slow at both ends and fastest in the
                    // middle. For example, t 750 gives w 180, p 0 and tf 750, halfway between the
                    // points.
                    int w = ( 90 << 16 ) + Camera.MathExt_Fdiv( Camera.MathExt_Fmul( 180 << 16, t ), d );// 90..270 degrees
                    int p = Camera.MathExt_Fsin( Camera.MathExt_degreesToRadiansF( w ) );

                    int tf;

                    if ( t > d )
                        tf = d;
                    else if ( t < 0 )
                        tf = 0;
                    else
                        tf = Camera.MathExt_Fmul( d, ( 1 << 15 ) - ( p >> 1 ) );

                    // Each coordinate is interpolated by tf/d from the start waypoint to the end
                    // one; at tf = d the opponent sits exactly on the end point.
                    cur_x = s_x + Camera.MathExt_Fdiv( Camera.MathExt_Fmul( e_x - s_x, tf ), d );
                    cur_y = s_y + Camera.MathExt_Fdiv( Camera.MathExt_Fmul( e_y - s_y, tf ), d );

                }

                MinigameSport_opponentsX[ i ] = cur_x;
                MinigameSport_opponentsY[ i ] = cur_y;

                // at the end reset timer and change direction
                if ( MinigameSport_opponentMoveTimer[ i ] == 1500 )
                {
                    // After a full leg the opponent waits 2000 ms again, then walks back the other
                    // way.
                    MinigameSport_opponentDelays[ i ] = 2000;
                    MinigameSport_opponentMoveTimer[ i ] = 0;
                    MinigameSport_isDirW1ToW2[i] = !w1_toW2;
                }
            }
        }
    }

    /**
     * Uses the same world-to-pixel mapping as drawBall, with courtX, courtY and the half-frame
     * offsets folded into x_off and y_off once before the loop.
     */
    private static void MinigameSport_drawOpponents()
    {
        int x_off = MinigameSport_courtX - ( MinigameSport_opponentWidth >> 1 );
        int y_off = MinigameSport_courtY - ( MinigameSport_opponentHeight >> 1 );

        for( int i = 0; i < 5; ++i )
        {
            if ( ( MinigameSport_enabledOpponents & MinigameSport_OPPONENT_IDS[ i ] ) != 0 )
            {
                int x = ( Camera.MathExt_Fdiv( Camera.MathExt_Fmul( MinigameSport_courtWidth << 16, MinigameSport_opponentsX[ i ] ), 65536 ) >> 16 ) + x_off;
                int y = ( MinigameSport_courtHeight - ( Camera.MathExt_Fdiv( Camera.MathExt_Fmul( MinigameSport_courtHeight << 16, MinigameSport_opponentsY[ i ] ), 65536 ) >> 16 ) + y_off );

                AnimationManager.drawAnimFrame( 358, 0, x, y );
            }
        }
    }

    /**
     * n is a world offset, and n*courtWidth>>16 maps 65536 to the full court width. For example,
     * 32768 on a 240-wide court gives 120 + courtX.
     */
    private static int MinigameSport_translateWorldXToScreenX( int n )
    {
        return ( ( n * MinigameSport_courtWidth ) >> 16 ) + MinigameSport_courtX;
    }

    /**
     * Flips the axis: world 0 maps to the court's bottom edge and 65536 to courtY. For example,
     * 16384 on a 200-high court gives 49152*200>>16 = 150 pixels below courtY.
     */
    private static int MinigameSport_translateWorldYToScreenY( int n )
    {
        return ( ( ( 1 << 16 ) - n ) * MinigameSport_courtHeight >> 16 ) + MinigameSport_courtY;
    }
}
