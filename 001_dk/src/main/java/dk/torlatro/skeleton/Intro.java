/*
 * Runs the front end of the game: the timed intro, the loading screen, the main menu, the shared
 * options, help and language overlays, the sim creation pages (appearance, persona, traits, name)
 * and the save-slot screen. All state is kept in public static fields. StateMenu_update is the
 * per-frame entry point: it clears the per-frame layout values, measures a clamped frame time,
 * then handles keys, updates and renders, in that order. Screens change through
 * StateMenu_stateTransition, which sets soft keys and prepares each screen.
 * StateMenu_fadeStateTransition delays a change until a fade-out ends, and StateMenu_processKeys
 * completes it on the next frame.
 */
package dk.torlatro.skeleton;

import com.ea.game.GameImpl;
import com.ea.sdk.SDKString;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.skeleton.state.StateInGame;

public class Intro {

    /**
     * Current intro stage, used as an index into m_stateLength. The title and menu drawing code
     * tests ranges such as ">= 8" or ">= 11", so each later stage keeps drawing the layers of the
     * earlier ones and adds its own.
     */
    public static int m_introState;
    /**
     * Length in milliseconds of each intro stage, indexed by m_introState. The table has 19
     * entries, so introStateTransition ends the intro when asked for stage 19 or higher. Stage 18
     * lasts 0 ms, so the first update in that stage moves straight on to 19.
     */
    public static final int[] m_stateLength = {500, 1000, 3000, 600, 500, 600, 300, 750, 700, 600, 600, 300, 750, 750, 500, 750, 1000, 500, 0,};
    /**
     * Time spent in the current stage. introStateTransition resets it to 0, and updateIntro adds
     * each frame's dt to it.
     */
    public static int m_introTimer;
    /**
     * Length of the current stage, copied from m_stateLength. It stays unchanged when a transition
     * runs past the end of the table.
     */
    public static int m_introMaxTimer;
    /**
     * Prompt text shown blinking in stage 13, together with its wrap data. initIntro builds both
     * and unloadIntro clears both.
     */
    public static SDKString strBody;
    public static short[] wrap;
    /**
     * Pool of 32 string ids for loading screen hints. LoadingScreen_init draws one at random and
     * never repeats the previous pick, since every entry is distinct.
     */
    public static final short[] LoadingScreen_LOADING_MESSAGES = {424, 425, 426, 427, 428, 429, 430, 431, 432, 433, 434,
            435, 436, 437, 438, 439, 440, 441, 442, 443, 444, 445, 446, 447, 448, 449, 450, 451, 452, 453, 454, 455};
    /**
     * Starts at -1, which matches no entry, so the very first random pick is always accepted.
     */
    public static int LoadingScreen_stringID = -1;
    public static int LoadingScreen_stringIDPrev = -1;
    public static SDKString LoadingScreen_string;
    public static int LoadingScreen_stringHeight;
    public static short[] LoadingScreen_stringWrap;
    public static int LoadingScreen_stringPosY;
    public static int LoadingScreen_loaderPosY;
    public static int LoadingScreen_loaderFrame;
    /**
     * Progress bar width per completed step, in pixels. LoadingScreen_initProgressBar sets it to
     * 120 divided by the step count.
     */
    public static int LoadingScreen_stepWidth = 0;
    public static int LoadingScreen_steps = 0;
    public static int LoadingScreen_currentStep = 0;
    /**
     * Progress within the current step, counted in 32nds of a step by
     * LoadingScreen_drawProgressBar.
     */
    public static int LoadingScreen_currentSubStep = 0;
    public static int StateMenu_prevSelectedSaveScreenButton;
    /**
     * Reset to -1 at the start of every frame. StateMenu_render sets it to 0 to 3 for the persona,
     * traits, name and goals pages, so the rest of that frame can tell which page is being drawn.
     */
    public static int StateMenu_page = -1;
    public static int StateMenu_lastPageElementY;
    public static int StateMenu_lastPageElementH;
    public static int StateMenu_messageBoxX;
    public static int StateMenu_messageBoxY;
    public static int StateMenu_messageBoxTitlebarH;
    public static int StateMenu_messageBoxWidth;
    public static int StateMenu_messageBoxHeight;
    public static int StateMenu_firstPageElementY;
    public static int StateMenu_pageItemVertSpacing;
    public static int StateMenu_availableVerticalPageSpace;
    public static boolean StateMenu_skillsPageDrawn;
    public static int StateMenu_listItemHeight;
    public static int StateMenu_listFontHeight;
    public static boolean StateMenu_enableTextAdjustments;
    /**
     * Open shared overlay: -1 means none, 0 options, 1 in-game options, 2 reset confirmation, 3
     * help list, 4 help text, 5 text screen, 6 language. While it is not -1, keys and rendering go
     * to the overlay instead of m_state.
     */
    public static int StateMenu_m_sharedMenuState;
    /**
     * Menu arrays share one layout: [0] holds the item count, [2] the cursor index, and item
     * string ids start at index 5.
     */
    public static short[] StateMenu_m_optionsMenu;
    public static short[] StateMenu_m_inGameOptionsMenu;
    public static short[] StateMenu_m_helpMenu;
    public static short[] StateMenu_m_sharedMenu;
    /**
     * Overlay state that the back key returns to; -1 closes the overlay.
     */
    public static int StateMenu_m_sharedMenuBackState;
    /**
     * Current menu screen, used by the switches in StateMenu_processKeys, StateMenu_updateStep and
     * StateMenu_render.
     */
    public static int StateMenu_m_state = 0;
    /**
     * Screen to enter once the current fade ends. 0 means nothing is pending, so state 0 itself
     * can never be a delayed target.
     */
    public static int StateMenu_m_afterFadeState = 0;
    public static int StateMenu_m_nextSceneState = -1;
    /**
     * Screen entered when loading state 2 is reached. StateMenu_start sets it to 6 when it starts
     * on screen 4 or 5 itself.
     */
    public static int StateMenu_m_initialState;
    public static short[] StateMenu_m_mainMenu;
    public static int StateMenu_m_mainMenuLast = -1;
    /**
     * App time of the previous frame, used by StateMenu_update to compute the frame interval.
     */
    public static long StateMenu_timeStamp;
    public static int StateMenu_timeInterval;
    /**
     * Scratch buffer shared by fire point and collision box queries. Every query overwrites it, so
     * each caller reads it straight after the call that filled it.
     */
    public static int[] StateMenu_m_tempInt4 = new int[4];
    public static boolean StateMenu_bb_menuRequested;
    /**
     * Parallel to StateMenu_helpMenuText: entry i is the title id and the matching text id of the
     * same help page. The order matches the items appended to the help menu in
     * StateMenu_initSharedMenus.
     */
    public static int[] StateMenu_helpMenuTitle = {922, 1022, 1024, 1026, 1030, 1028, 1033, 897, 913, 927, 934, 902,
            900, 915, 930};
    public static int[] StateMenu_helpMenuText = {923, 1021, 1023, 1025, 1029, 1027, 1031, 898, 914, 928, 935, 903, 901,
            916, 931};
    /**
     * Step of the loading sequence run by StateMenu_updateLoadingState: 0 builds the main menu, 1
     * loads images, 2 enters the target screen.
     */
    public static int StateMenu_m_loadingState;
    public static short[] StateMenu_m_languageMenu;
    public static SDKString[] StateMenu_m_languageMenuStrings;
    public static AnimPlayer StateMenu_m_casAnimPlayer;
    public static int StateMenu_m_casHairAnim;
    /**
     * Appearance buttons in display order. A button index is an index into this array, and the
     * attribute each button edits is chosen by its string id in
     * StateMenu_setAppearanceButtonIndex.
     */
    public static final short[] StateMenu_BUTTON_STRINGS = {211, 204, 214, 207, 205, 206, 212, 216, 215, 209, 210, 208,
            213};
    /**
     * Palette source and patch tables for sim 0, filled by getSimPatches and passed to loadImage
     * so that the body images are recoloured.
     */
    public static int[] StateMenu_m_palSources = new int[32];
    public static int[] StateMenu_m_palPatches = new int[32];
    /**
     * Half the height and double the width of frame 0 of anim 669, computed once in StateMenu_init
     * and used to place the extra frames beside the first button's arrows.
     */
    public static int StateMenu_arrowHeightHalf;
    public static int StateMenu_arrowWidthDouble;
    public static AnimPlayer StateMenu_m_casUpArrow;
    public static AnimPlayer StateMenu_m_casDownArrow;
    public static int StateMenu_m_casButtonIndex;
    /**
     * Current and target scroll offsets of the button list, in 16.16 fixed point: targets are
     * pixel values shifted left by 16, and drawing shifts right by 16.
     */
    public static int StateMenu_m_casButtonsOffsetF;
    public static int StateMenu_m_casButtonsOffsetTargetF;
    /**
     * Attribute slot written by StateMenu_setAppearanceAttributeIndex; -1 for the buttons that
     * only switch an option on or off.
     */
    public static int StateMenu_m_casAttribute;
    /**
     * Palette index for the current button, or -1 when its options come from anim frames instead
     * of a palette.
     */
    public static int StateMenu_m_casAttributePatch;
    /**
     * Scroll offset of the option strip and its target, in the same 16.16 form as the button
     * offsets.
     */
    public static int StateMenu_m_casColorsOffsetF;
    public static int StateMenu_m_casColorsOffsetTargetF;
    public static int StateMenu_m_casAttributesButtonsAnim;
    public static int StateMenu_m_casAttributesAnimHi;
    public static int StateMenu_m_casAttributesAnimLo;
    /**
     * Selected option and its allowed range. The arrow keys step the index only inside [Min, Max].
     */
    public static int StateMenu_m_casAttributeIndex;
    public static int StateMenu_m_casAttributeIndexMin;
    public static int StateMenu_m_casAttributeIndexMax;
    /**
     * These three flags enable or disable the buttons with string ids 215, 208 and 206. A disabled
     * button is skipped when moving and is drawn with a plain frame.
     */
    public static boolean StateMenu_m_casArms;
    public static boolean StateMenu_m_casLegs;
    public static boolean StateMenu_m_casHairAcc;
    /**
     * Letters for name entry. StateMenu_initCharEntry turns the last character into an index from
     * 'A' in this order.
     */
    public static final char[] StateMenu_SELECT_LETTERS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
            'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
    public static boolean StateMenu_m_isCharSelected;
    /**
     * Position in the name being edited. StateMenu_finishCharEntry moves it up to at most 8.
     */
    public static int StateMenu_m_cursorPosition;
    /**
     * Time since name entry began, in ms. It drives the cursor blink and the 1250 ms automatic
     * commit.
     */
    public static int StateMenu_m_charSelectedTime;
    public static int StateMenu_m_lastKeyPressed;
    public static int StateMenu_m_charIndex;
    /**
     * Name of the sim being created. StateMenu_casStart creates it with capacity 8, holding the
     * single letter 'A'.
     */
    public static SDKString StateMenu_casNameString;
    /**
     * When true, the delete button counts as slot index 3 in StateMenu_processKeysSelectSim.
     */
    public static boolean StateMenu_m_deleteButtonSelected;
    public static final String[] ResourceConstants_RESOURCE_FILENAMES_LIST = {"district_art.png", "district_common.png",
            "district_fashion.png", "district_festival.png", "district_sport.png", "effects_ui.png",
            "event_death.png", "event_endofgame.png", "event_grand.png", "event_handshake.png",
            "event_handshake_employer.png", "event_icons.png", "event_kiss.png", "event_marriage.png",
            "event_personagoals.png", "event_picture_frame.png", "event_screen_bg.png", "event_skill.png",
            "event_whoopee.png", "furniture_art_nouveau.png", "furniture_lounge.png", "furniture_makeshift.png",
            "furniture_novelty.png", "furniture_simsville.png", "hud_icons_action_queue.png", "hud_icons_small.png",
            "inventory_hobby_art_icons.png", "inventory_hobby_fashion_icons.png", "inventory_hobby_music_icons.png",
            "inventory_hobby_sport_icons.png", "inventory_icons.png", "macromap_cars.png", "macromap_houses.png",
            "macromap_player_house.png", "macromap_sims.png", "minigame_art.png", "minigame_fashion.png",
            "minigame_music.png", "minigame_sport.png", "objects_bathtub.png", "objects_bookshelf.png",
            "objects_coffeemachine.png", "objects_doors.png", "objects_fence.png", "objects_gardening.png",
            "objects_hobbyroom.png", "objects_mop.png", "objects_stereo.png", "objects_trash_can.png",
            "sims_effects_ui.png", "sims_f_1_1_cas.png", "sims_f_1_1_nw.png", "sims_f_1_1_portrait.png",
            "sims_f_1_1_sw.png", "sims_f_hair01.png", "sims_f_hair02.png", "sims_f_hair03.png", "sims_f_hair04.png",
            "sims_m_1_1_cas.png", "sims_m_1_1_nw.png", "sims_m_1_1_portrait.png", "sims_m_1_1_sw.png",
            "sims_m_hair01.png", "sims_m_hair02.png", "sims_m_hair03.png", "sims_m_hair04.png", "splash_bg.png",
            "splash_ea.png", "splash_sims3.png", "tileset_macromap.png", "tileset_streetside.png",
            "tileset_wall_styles.png", "title_sims3.png", "ui_cas.png", "ui_cas_background.png", "ui_elements.png",
            "animdata.bin", "color.bin", "image.bin", "map_district_art.bin", "map_district_fashion.bin",
            "map_district_festival.bin", "map_district_sports.bin", "map_macromap.bin", "map_streetside.bin",
            "simscolors.bin", "simsdata.bin", "simshouses.bin", "simsui.bin", "simsworld.bin"};

    /**
     * Starts the intro from stage 0: it stops any running fade, sets font 0, and wraps the prompt
     * string at width 224 so that wrap[0] holds the line count later used for drawing.
     */
    public static void initIntro() {
        Event.PostEffects_stopFade();
        introStateTransition(0);
        Event.Ea_setSDKFont(AnimationManager.TextHandler_fonts[0]);
        strBody = Event.Ea_getString(644);
        wrap = Event.Ea_wrapSDKString(strBody, null, 224, (short) 124);
    }

    /**
     * Drops the prompt text and its wrap data. After this call the blinking prompt of stage 13
     * must not be drawn again until initIntro runs.
     */
    public static void unloadIntro() {
        strBody = null;
        wrap = null;
    }

    /**
     * Moves to an intro stage and restarts its timer. A stage at or past the end of m_stateLength
     * hands control to main menu screen 7, then still records the stage number. Example: leaving
     * stage 18 asks for 19, which is past the 19-entry table.
     */
    public static void introStateTransition(int newState) {
        if (newState >= m_stateLength.length) {
            StateMenu_stateTransition(7);
        } else {
            m_introMaxTimer = m_stateLength[newState];
        }
        m_introState = newState;
        m_introTimer = 0;
    }

    /**
     * Advances the timer and moves to the next stage once the stage length is reached. Stage 13
     * never ends by time: its timer wraps modulo 750 instead, for example 760 becomes 10, which
     * keeps the prompt blinking until a key ends it.
     */
    public static void updateIntro(int dt) {
        m_introTimer += dt;
        if (m_introTimer >= m_introMaxTimer) {
            if (m_introState == 13) {
                m_introTimer %= 750;
            } else {
                introStateTransition(m_introState + 1);
            }
        }
    }

    /**
     * Only stage 13 takes input: key code 1, pressed without code 2048, moves on to stage 14.
     */
    public static void processKeysIntro() {
        if (m_introState == 13) {
            if (ArrayHandler.PMInput_isPressed(1) && !ArrayHandler.PMInput_isPressed(2048)) {
                introStateTransition(m_introState + 1);
            }
        }
    }

    /**
     * Registers one full-screen touch area with id 9, then draws the current stage. Stages 1 and 3
     * fade the logo in and out, stage 5 brightens a grey fill, stages 7 to 13 build the title, and
     * stages 14 to 17 bring in the main menu. Stage 18 draws nothing.
     */
    public static void renderIntro() {
        ArrayOptimizer.Touch_addTouchData(9, 0, 0, 240, 260);
        switch (m_introState) {
            case 0: {
                drawClear(0);
                break;
            }
            case 1: {
                drawEALogo();
                // The remaining time is passed in, so the fade runs backwards compared with stage
                // 3.
                drawBlackFade(m_introMaxTimer - m_introTimer, m_introMaxTimer);
                break;
            }
            case 2: {
                drawEALogo();
                break;
            }
            case 3: {
                drawEALogo();
                drawBlackFade(m_introTimer, m_introMaxTimer);
                break;
            }
            case 4: {
                drawClear(0);
                break;
            }
            case 5: {
                drawGreyClear(m_introTimer, m_introMaxTimer);
                break;
            }
            case 6: {
                drawClear(1);
                break;
            }
            case 7: {
                drawClear(1);
                drawTheSims3();
                drawWhiteFade(m_introMaxTimer - m_introTimer, m_introMaxTimer);
                break;
            }
            case 8:
            case 9:
            case 10:
            case 11: {
                drawClear(1);
                drawTheSims3();
                break;
            }
            case 12: {
                drawTheSims3();
                break;
            }
            case 13: {
                drawBG();
                drawTheSims3();
                break;
            }
            case 14: {
                drawBG();
                drawTheSims3();
                drawMainMenu();
                break;
            }
            case 15:
            case 16:
            case 17: {
                drawBG();
                drawMainMenu();
                break;
            }
            case 18: {
                break;
            }
        }
    }

    /**
     * Computes a grey level that falls from 255 to 0 as time goes from 0 to maxTime, with the same
     * level in all three colour bytes and 0xFF in the top byte. Example: time 250 of 500 gives 255
     * - 127 = 128. Every caller uses a stage whose length in m_stateLength is not 0.
     */
    public static void drawBlackFade(int time, int maxTime) {
        int c = 255 - Math.min(time * 255 / maxTime, 255);
        Event.PostEffects_renderFade(0xFF000000 | (c << 16) | (c << 8) | (c << 0));
    }

    /**
     * Mirror of drawBlackFade: the level rises from 0 to 255 and is capped at 255 once time
     * reaches maxTime. Callers pass the remaining time, which makes the level fall instead.
     */
    public static void drawWhiteFade(int time, int maxTime) {
        int c = Math.min(time * 255 / maxTime, 255);
        Event.PostEffects_renderFade(0xFF000000 | (c << 16) | (c << 8) | (c << 0));
    }

    /**
     * Fills the whole 240 by 260 screen with a grey that gets brighter as time passes. Example:
     * time 300 of 600 gives level 127.
     */
    public static void drawGreyClear(int time, int maxTime) {
        int c = Math.min(time * 255 / maxTime, 255);
        ArrayOptimizer.PMGraphics_setColor(0xFF000000 | (c << 16) | (c << 8) | (c << 0));
        ArrayOptimizer.PMGraphics_fillRect(0, 0, 240, 260);
    }

    /**
     * Fills the whole screen with a palette colour. The clip is set to the full screen for the
     * fill, then restored, so a narrower clip set by the caller does not limit the fill and is
     * still in place afterwards.
     */
    public static void drawClear(int color) {
        int[] prevClip = {ArrayOptimizer.PMGraphics_getClipX(), ArrayOptimizer.PMGraphics_getClipY(), ArrayOptimizer.PMGraphics_getClipWidth(), ArrayOptimizer.PMGraphics_getClipHeight()};
        AnimationManager.setColor(color);
        ArrayOptimizer.PMGraphics_setClip(0, 0, 240, 260);
        ArrayOptimizer.PMGraphics_fillRect(0, 0, 240, 260);
        ArrayOptimizer.PMGraphics_setClip(prevClip[0], prevClip[1], prevClip[2], prevClip[3]);
    }

    /**
     * Clears with colour 31, then draws the logo frame at the screen centre (120, 130).
     */
    public static void drawEALogo() {
        drawClear(31);
        AnimationManager.drawAnimFrame(360, 0, 120, 130);
    }

    /**
     * Draws the title, layer by layer, for stages 7 to 14. t is the progress through the current
     * stage, handed to Path_calc to move the parts that come in during stage 8 (the frame dropping
     * from above its own height), stage 9 (text sliding in from x = 0) and stage 10 (a part
     * sliding in from x = 240). Layers from earlier stages are drawn in their final place. Stages
     * 11 and 12 add a reversed white fade. Stage 13 adds the blinking prompt.
     */
    public static void drawTheSims3() {
        int t;
        t = 0;
        // Stage 18 has length 0, so t stays 0 there instead of dividing by zero.
        if (m_introMaxTimer != 0) {
            t = Camera.MathExt_Fdiv(m_introTimer, m_introMaxTimer);
        }
        if (m_introState >= 12) {
            drawBG();
            if (m_introState == 12) {
                drawWhiteFade(m_introMaxTimer - m_introTimer, m_introMaxTimer);
            }
        }
        if (m_introState >= 11) {
            AnimationManager.drawAnimFrame(361, 6, 120, 130);
            if (m_introState == 11) {
                drawWhiteFade(m_introMaxTimer - m_introTimer, m_introMaxTimer);
            }
        }
        AnimationManager.drawAnimFrame(361, 0, 120, 130);
        int xMid = 120;
        if (m_introState == 10) {
            xMid = GameConstants.Path_calc(240, 120, t, 3);
        }
        // Stays 0 while xMid is 120 or more, and turns negative only if xMid drops below 120. It
        // then pulls the other layers left by the same amount.
        int xOffset = Math.min(0, xMid - 120);
        if (m_introState >= 8) {
            int topStart = -AnimationManager.getAnimFrameHeight(361, 1);
            int topEnd = 130;
            if (m_introState == 8) {
                topEnd = GameConstants.Path_calc(topStart, topEnd, t, 4);
            }
            // The frame-2 layer is drawn only once the sliding part has reached its final y of
            // 130.
            if (topEnd >= 130) {
                AnimationManager.drawAnimFrame(361, 2, 120, 130);
            }
            AnimationManager.drawAnimFrame(361, 1, 120 + xOffset, topEnd);
            // Text anchors come from the fire points of frame 9 and frame 3 of anim 361, added to
            // the sliding part's position, so the text moves with it.
            AnimationManager.getAnimFrameFirePoint(StateMenu_m_tempInt4, 361, 9, 0x01);
            drawAmbitions(120 + xOffset + StateMenu_m_tempInt4[0], topEnd + StateMenu_m_tempInt4[1], 5, 0x24);
        }
        if (m_introState >= 9) {
            int titleEnd = 120;
            if (m_introState == 9) {
                titleEnd = GameConstants.Path_calc(0, titleEnd, t, 3);
            }
            AnimationManager.getAnimFrameFirePoint(StateMenu_m_tempInt4, 361, 3, 0);
            drawThe(titleEnd + xOffset + StateMenu_m_tempInt4[0], 130 + StateMenu_m_tempInt4[1], 3, 0x03);
        }
        if (m_introState >= 10) {
            AnimationManager.drawAnimFrame(361, 4, xMid, 130);
            if (xMid <= 120) {
                AnimationManager.drawAnimFrame(361, 5, xMid, 130);
            }
        }
        if (m_introState == 13) {
            // The prompt shows during the first half of each 750 ms cycle, that is when the timer
            // modulo 750 is below 375.
            if ((m_introTimer % 750) < (750 / 2)) {
                AnimationManager.getAnimFrameFirePoint(StateMenu_m_tempInt4, 361, 7, 0);
                Event.Ea_setSDKFont(AnimationManager.TextHandler_fonts[0]);
                AnimationManager.TextHandler_drawWrappedSDKString(strBody, wrap, 1, wrap[0], 120 + StateMenu_m_tempInt4[0], 130 + StateMenu_m_tempInt4[1], 0x11);
            }
        }
        ArrayOptimizer.Touch_addTouchData(9, 0, 0, 240, 260);
    }

    /**
     * Draws string 851 with the given font and flags.
     */
    public static void drawThe(int x, int y, int font, int flags) {
        AnimationManager.TextHandler_drawString(AnimationManager.TextHandler_getString(851), font, x, y, flags);
    }

    /**
     * Draws string 938 with the given font and flags.
     */
    public static void drawAmbitions(int x, int y, int font, int flags) {
        AnimationManager.TextHandler_drawString(AnimationManager.TextHandler_getString(938), font, x, y, flags);
    }

    /**
     * Draws frame 8 of anim 361 at the screen centre.
     */
    public static void drawBG() {
        AnimationManager.drawAnimFrame(361, 8, 120, 130);
    }

    /**
     * Draws the main menu panel, with intro animations applied in stages 14 to 17. The panel
     * height is 22 per item plus 29; with the six main menu items that is 161, giving yStart =
     * ((253 - 161) >> 1) + 2 = 48. Stage 14 grows the height from 25 to the full value, recentred
     * in 260. Stage 15 drops the header in, stage 16 reveals the buttons, and stage 17 slides the
     * soft key bar up.
     */
    public static void drawMainMenu() {
        short i;
        int yStart;
        int dh;
        // Relies on the menu layout: [0] item count, [2] cursor, ids from index 5.
        short itemCount = StateMenu_m_mainMenu[0];
        short selIdx = StateMenu_m_mainMenu[2];
        int h = 22 * itemCount - 0x02 + 0x08 + 19 + 4;
        yStart = (253 - h) >> 1;
        int t;
        t = 0;
        if (m_introMaxTimer != 0) {
            t = Camera.MathExt_Fdiv(m_introTimer, m_introMaxTimer);
        }
        yStart += 2;
        dh = h;
        if (m_introState == 14) {
            dh = GameConstants.Path_calc(25, dh, t, 0);
            // While growing, the box is centred in 260 instead of 253. Example: dh = 25 gives
            // ((260 - 25) >> 1) + 2 = 119.
            yStart = (260 - dh) >> 1;
            yStart += 2;
        }
        Debug.UserInterface_drawTitleBox(25, yStart, 0xbe, dh, -1, 0x04);
        if (m_introState >= 15) {
            // 0x78 is 120, so this centres frame 9 horizontally.
            int x = 0x78 - (AnimationManager.getAnimFrameWidth(361, 9) >> 1);
            int yP = yStart + 9;
            int y = yP;
            if (m_introState == 15) {
                y = GameConstants.Path_calc(-AnimationManager.getAnimFrameHeight(361, 9), y, t, 3);
            }
            AnimationManager.drawAnimFrame(361, 9, x, y);
            AnimationManager.getAnimFrameFirePoint(StateMenu_m_tempInt4, 361, 9, 0);
            drawThe(x + StateMenu_m_tempInt4[0], y + StateMenu_m_tempInt4[1], 4, 0x03);
            AnimationManager.getAnimFrameFirePoint(StateMenu_m_tempInt4, 361, 9, 2);
            drawAmbitions(x + StateMenu_m_tempInt4[0], y + StateMenu_m_tempInt4[1], 5, 0x06);
        }
        if (m_introState >= 16) {
            short buttonId;
            int menuCount = itemCount;
            // buttons appear one by one, 200 ms each
            if (m_introState == 16) {
                // menuCount is the number of fully shown buttons, and t is reused as the progress
                // of the button now appearing. Example: timer 450 gives menuCount 2, and button 2
                // is 50 of its 200 ms in.
                menuCount = m_introTimer / (1200 / 6);
                t = Camera.MathExt_Fdiv(m_introTimer % (1200 / 6), (1200 / 6));
            }
            int y = yStart + 0x15 + 0x04;
            // The touch area is added before the cut-off test, so every button up to the first one
            // past menuCount gets its own id, 12 + i.
            for (i = 0; i < itemCount; i++) {
                buttonId = StateMenu_m_mainMenu[0x05 + i];
                int ya = y;
                ArrayOptimizer.Touch_addTouchData(12 + i, 0x1d, ya, 0xb6, 20);
                if (i == menuCount) {
                    // The appearing button is offset by a Path_calc value between -3 and 0, driven
                    // by t.
                    ya += GameConstants.Path_calc(-3, 0, t, 5);
                } else if (i > menuCount) {
                    // Buttons after the appearing one are not drawn yet.
                    break;
                }
                Debug.UserInterface_drawButtonBox(0x1d, ya, 0xb6, 20, i == selIdx, buttonId);
                y += 0x16;
            }
        }
        if (m_introState >= 17) {
            int softKeyOffsetY = 0;
            if (m_introState == 17) {
                // Offset goes from 15 down to 0 as the stage progresses, so the bar slides up into
                // place.
                softKeyOffsetY = 15 - GameConstants.Path_calc(0, 15, t, 0);
            }
            Main.renderSoftkeyBar(softKeyOffsetY);
        }
    }

    /**
     * Prepares a loading screen hint. It keeps drawing until the pick differs from the previous
     * one, then wraps the hint at width 228 (240 minus 6 px margins on each side) using font 1.
     * The text is placed with its bottom 5 px above the screen bottom, and the spinner is placed
     * two text lines above the text.
     */
    public static void LoadingScreen_init() {
        if (LoadingScreen_stringWrap == null) {
            // The 25-entry wrap buffer is allocated once and then passed back to Ea_wrapSDKString
            // on each call.
            LoadingScreen_stringWrap = new short[25];
        }
        do {
            LoadingScreen_stringID = LoadingScreen_LOADING_MESSAGES[Main.rand(0, LoadingScreen_LOADING_MESSAGES.length - 1)];
        } while (LoadingScreen_stringID == LoadingScreen_stringIDPrev);
        LoadingScreen_stringIDPrev = LoadingScreen_stringID;
        if (LoadingScreen_string == null) {
            LoadingScreen_string = new SDKString();
        }
        Event.Ea_setSDKFont(AnimationManager.TextHandler_fonts[1]);
        LoadingScreen_string = Event.Ea_getString(LoadingScreen_stringID);
        LoadingScreen_stringWrap = Event.Ea_wrapSDKString(LoadingScreen_string, LoadingScreen_stringWrap, 240 - (6 + 6), (short) 124);
        // Text height is the line height times wrap[0], the wrapped line count.
        LoadingScreen_stringHeight = AnimationManager.TextHandler_getLineHeight(1) * LoadingScreen_stringWrap[0];
        LoadingScreen_stringPosY = 260 - 5 - LoadingScreen_stringHeight;
        AnimationManager.getAnimFrameHeight(709, 0);
        LoadingScreen_loaderPosY = LoadingScreen_stringPosY - 2 * AnimationManager.TextHandler_getLineHeight(1);
        LoadingScreen_loaderFrame = 0;
    }

    public static void LoadingScreen_update(int step) {
    }

    /**
     * Draws the loading screen: background fill, UI frame above the 25 px soft key area, hint
     * text, then the spinner. The spinner moves one frame per draw call and wraps to 0 at the
     * frame count of anim 709, so its speed follows the draw rate rather than time.
     */
    public static void LoadingScreen_draw() {
        AnimationManager.setColor(48);
        ArrayOptimizer.PMGraphics_fillRect(0, 0, 240, 260);
        Debug.UserInterface_drawUI(0, 0, 0, 240, 260 - 25);
        if (LoadingScreen_string != null) {
            Event.Ea_drawWrappedSDKString(LoadingScreen_string, LoadingScreen_stringWrap, 1, LoadingScreen_stringWrap[0], 120, LoadingScreen_stringPosY, 0x11);
        }
        AnimationManager.drawAnimFrame(709, LoadingScreen_loaderFrame, 120, LoadingScreen_loaderPosY);
        LoadingScreen_loaderFrame++;
        if (LoadingScreen_loaderFrame >= AnimationManager.getAnimFrameCount(709)) {
            LoadingScreen_loaderFrame = 0;
        }
    }

    /**
     * Sets up the menu: creates the sim preview and arrow players with the preview paused, takes
     * the first timestamp so the first frame interval is small, and runs StateMenu_start. It then
     * clears the in-game time anim player and caches the arrow sizes used when drawing the
     * appearance screen.
     */
    public static void StateMenu_init(int initialState) {
        StateMenu_m_casUpArrow = new AnimPlayer();
        StateMenu_m_casDownArrow = new AnimPlayer();
        StateMenu_m_casAnimPlayer = new AnimPlayer();
        StateMenu_m_casAnimPlayer.setAnimating(false);
        StateMenu_timeStamp = PMTimer_tick();
        StateMenu_start(initialState);
        Event.PMSystem_gc();
        StateInGame.m_timeAnimPlayer = null;
        StateMenu_arrowHeightHalf = AnimationManager.getAnimFrameHeight(669, 0) >> 1;
        StateMenu_arrowWidthDouble = AnimationManager.getAnimFrameWidth(669, 0) << 1;
    }

    /**
     * One menu frame. Per-frame layout values and touch areas are cleared first, because rendering
     * refills them. The interval since the last frame is capped at 150 ms, so a long stall counts
     * as 150. Keys are handled before the update and the render, so a transition made by input is
     * already drawn in the same frame.
     */
    public static void StateMenu_update() {
        StateMenu_page = -1;
        StateMenu_firstPageElementY = 0;
        StateMenu_pageItemVertSpacing = 0;
        StateMenu_lastPageElementY = 0;
        StateMenu_lastPageElementH = 0;
        StateMenu_availableVerticalPageSpace = 0;
        StateMenu_skillsPageDrawn = false;
        StateMenu_enableTextAdjustments = false;
        StateInGame.relationshipBarY = 0;
        ArrayOptimizer.Touch_clear();
        long t = PMTimer_tick();
        StateMenu_timeInterval = (int) (t - StateMenu_timeStamp);
        StateMenu_timeStamp = t;
        if (StateMenu_timeInterval > 150) {
            StateMenu_timeInterval = 150;
        }
        Event.PostEffects_update(StateMenu_timeInterval);
        StateMenu_processKeys();
        Main.updateSoftKeys(StateMenu_timeInterval);
        StateMenu_updateStep(StateMenu_timeInterval);
        StateMenu_render();
        Event.PMSystem_nextFrame();
    }

    /**
     * Draws an open shared overlay instead of the screen, returning early, so neither the fade nor
     * the debug output is drawn then. The language overlay draws on a plain colour 48 fill when
     * the screen underneath is 4, and on the title background otherwise. For the screens, the
     * confirmation states 16 to 19 draw their page, dim it, and put a message box on top. The fade
     * is drawn last, over everything.
     */
    public static void StateMenu_render() {
        if (StateMenu_m_sharedMenuState != -1) {
            if (StateMenu_m_sharedMenuState == 6) {
                if (StateMenu_m_state == 4) {
                    drawClear(48);
                } else {
                    drawBG();
                }
                StateMenu_renderLanguageMenu();
            } else {
                drawBG();
                StateMenu_renderSharedMenu();
                Main.renderSoftkeyBar();
            }
            return;
        }
        switch (StateMenu_m_state) {
            case 1: {
                LoadingScreen_draw();
                break;
            }
            case 4: {
                drawClear(48);
                StateMenu_renderLanguageMenu();
                break;
            }
            case 16: {
                StateMenu_renderSelectSim();
                Event.PostEffects_renderBackgroundDim();
                // The box is prepared on every frame of screen 16, as well as once in
                // StateMenu_stateTransition.
                Debug.UserInterface_prepareGenericMessageBox(264, 263);
                Debug.UserInterface_drawGenericMessageBox();
                Main.renderSoftkeyBar();
                break;
            }
            case 17: {
                StateMenu_renderCASAppearance();
                Event.PostEffects_renderBackgroundDim();
                Debug.UserInterface_drawGenericMessageBox();
                Main.renderSoftkeyBar();
                break;
            }
            case 10: {
                StateMenu_renderCASAppearance();
                break;
            }
            case 11: {
                StateMenu_page = 0;
                StateMenu_renderCASPersona();
                break;
            }
            case 12: {
                StateMenu_page = 1;
                StateMenu_renderCASTraits();
                break;
            }
            case 13: {
                StateMenu_page = 2;
                StateMenu_renderCASName();
                break;
            }
            case 18: {
                StateMenu_renderCASName();
                Event.PostEffects_renderBackgroundDim();
                Debug.UserInterface_drawGenericMessageBox();
                Main.renderSoftkeyBar();
                break;
            }
            case 14:
            case 15: {
                StateMenu_renderSelectSim();
                break;
            }
            case 6: {
                renderIntro();
                break;
            }
            case 7: {
                drawBG();
                drawMainMenu();
                break;
            }
            case 19: {
                drawBG();
                drawMainMenu();
                Event.PostEffects_renderBackgroundDim();
                Debug.UserInterface_drawGenericMessageBox();
                Main.renderSoftkeyBar();
                break;
            }
            case 8: {
                StateMenu_page = 3;
                Debug.UserInterface_renderGoalsScreen(3);
                Main.renderSoftkeyBar();
                break;
            }
            case 5: {
                drawClear(48);
                Debug.UserInterface_drawGenericMessageBox();
                Main.renderSoftkeyBar();
            }
        }
        Event.PostEffects_renderFade(-1);
        Debug.renderDebug();
        Debug.renderPerf();
    }

    /**
     * Builds the options, in-game options and help menus. The in-game options menu is a copy taken
     * after five items, sized menu[0] + 5 so that it holds exactly the header and those five
     * items. Two more items are then appended to the same array, which becomes the full options
     * menu. The help menu items repeat the order of StateMenu_helpMenuTitle. It finishes with no
     * overlay open.
     */
    public static void StateMenu_initSharedMenus() {
        short[] menu = new short[4 + 8];
        Main.menuClear(menu, 621, 0x11);
        Main.menuAppendItem(menu, 846);
        Main.menuAppendItem(menu, 937);
        Main.menuAppendItem(menu, 936);
        Main.menuAppendItem(menu, 141);
        Main.menuAppendItem(menu, 779);
        StateMenu_m_inGameOptionsMenu = new short[menu[0] + 5];
        Main.menuCopy(StateMenu_m_inGameOptionsMenu, menu);
        Main.menuAppendItem(menu, 3);
        Main.menuAppendItem(menu, 776);
        StateMenu_m_optionsMenu = menu;
        menu = new short[4 + 21];
        Main.menuClear(menu, 361, 0x11);
        Main.menuAppendItem(menu, 922);
        Main.menuAppendItem(menu, 1022);
        Main.menuAppendItem(menu, 1024);
        Main.menuAppendItem(menu, 1026);
        Main.menuAppendItem(menu, 1030);
        Main.menuAppendItem(menu, 1028);
        Main.menuAppendItem(menu, 1033);
        Main.menuAppendItem(menu, 897);
        Main.menuAppendItem(menu, 913);
        Main.menuAppendItem(menu, 927);
        Main.menuAppendItem(menu, 934);
        Main.menuAppendItem(menu, 902);
        Main.menuAppendItem(menu, 900);
        Main.menuAppendItem(menu, 915);
        Main.menuAppendItem(menu, 930);
        StateMenu_m_helpMenu = menu;
        StateMenu_m_sharedMenuState = -1;
    }

    /**
     * Opens the shared overlay given by state, or closes it with -1, which matches no case and so
     * leaves menu null. It chooses the menu array, the soft keys (4 and 16 unless the case changes
     * them) and the back target. The list scroll resets on every call. The menu cursor goes back
     * to 0 only when an overlay opens from none, so going back inside the overlays keeps the
     * previous position.
     */
    public static void StateMenu_stateTransitionSharedMenu(int state) {
        int softKeyRightCommandID = 16;
        int softKeyLeftCommandID = 4;
        short[] menu = null;
        int backState = -1;
        Debug.UserInterface_topItem = 0;
        switch (state) {
            case 0: {
                menu = StateMenu_m_optionsMenu;
                break;
            }
            case 6: {
                softKeyLeftCommandID = 32768;
                softKeyRightCommandID = 16384;
                // The language menu cursor starts on the language now in use.
                StateMenu_m_languageMenu[2] = (short) Event.Ea_getCurrentLanguage();
                break;
            }
            case 3: {
                menu = StateMenu_m_helpMenu;
                break;
            }
            case 4: {
                softKeyLeftCommandID = 4;
                softKeyRightCommandID = 0;
                backState = 3;
                break;
            }
            case 1: {
                menu = StateMenu_m_inGameOptionsMenu;
                break;
            }
            case 5: {
                softKeyLeftCommandID = 4;
                softKeyRightCommandID = 0;
                backState = -1;
                break;
            }
            case 2: {
                softKeyLeftCommandID = 512;
                softKeyRightCommandID = 256;
                backState = 0;
                Debug.UserInterface_prepareGenericMessageBox(777, 776);
                break;
            }
        }
        if ((StateMenu_m_sharedMenuState == -1) && (menu != null)) {
            menu[2] = 0;
        }
        StateMenu_m_sharedMenu = menu;
        StateMenu_m_sharedMenuBackState = backState;
        Main.setSoftKeys(softKeyLeftCommandID, softKeyRightCommandID);
        StateMenu_m_sharedMenuState = state;
    }

    public static void StateMenu_renderSharedMenu() {
        switch (StateMenu_m_sharedMenuState) {
            case -1: {
                Debug.ASSERT(false, "no shared menu");
                break;
            }
            case 0: {
                Debug.UserInterface_drawGenericMenu(StateMenu_m_optionsMenu, 1);
                break;
            }
            case 1: {
                Debug.UserInterface_drawGenericMenu(StateMenu_m_inGameOptionsMenu, 1);
                break;
            }
            case 6: {
                break;
            }
            case 3: {
                Debug.UserInterface_drawGenericMenu(StateMenu_m_helpMenu, 1);
                break;
            }
            case 4:
            case 5: {
                Debug.UserInterface_drawTextScreen();
                return;
            }
            case 2: {
                Debug.UserInterface_drawGenericMessageBox();
                break;
            }
        }
    }

    /**
     * Handles keys for the open overlay. Text screens scroll. On the reset prompt, a positive
     * press clears the sim saves, global goals and game data, saves them, rebuilds the main menu
     * with the cursor on item 621, and closes the overlay. In a list, select runs the item under
     * the cursor; otherwise the cursor moves. Back, code 4 or the negative soft key, goes to the
     * stored back state. A pending menu request closes everything.
     */
    public static void StateMenu_processKeysSharedMenu() {
        if ((StateMenu_m_sharedMenuState == 4) || (StateMenu_m_sharedMenuState == 5)) {
            Debug.UserInterface_processKeysTextScreen();
        } else if (StateMenu_m_sharedMenuState == 2) {
            if (Main.softPressPos()) {
                ArrayHandler.Rms_resetSimSaveData();
                ArrayHandler.Rms_resetGlobalGoals();
                ArrayHandler.Rms_saveRMSAppSettings();
                ArrayHandler.Rms_resetRMSGameData();
                ArrayHandler.Rms_saveRMSGameData();
                StateMenu_initMainMenu(621);
                StateMenu_stateTransitionSharedMenu(-1);
            }
        }
        if (StateMenu_m_sharedMenu != null) {
            if (ArrayHandler.PMInput_isPressed(1) || Main.softPressPos()) {
                // Item ids start at index 5, so the cursor index [2] is offset by 5.
                int idx = 0x05 + StateMenu_m_sharedMenu[0x02];
                StateMenu_processSharedMenuItem(StateMenu_m_sharedMenu[idx]);
                // Input is cleared and read again after the item runs, before the back and menu
                // request checks below.
                ArrayHandler.PMInput_reset();
                ArrayHandler.PMInput_readKeys();
            } else {
                Main.menuCursorUpDown(StateMenu_m_sharedMenu);
            }
        }
        if (ArrayHandler.PMInput_isPressed(4) || Main.softPressNeg()) {
            StateMenu_stateTransitionSharedMenu(StateMenu_m_sharedMenuBackState);
        } else if (StateMenu_BB_IsMenuRequested()) {
            StateMenu_stateTransitionSharedMenu(-1);
        }
    }

    /**
     * Records a menu request. Clearing is always accepted. Setting it is ignored when no overlay
     * is open and the menu manager is not on menu screen 8.
     */
    public static void StateMenu_BB_MenuRequestedSet(boolean bb_menuRequested) {
        if (bb_menuRequested == false) {
            StateMenu_bb_menuRequested = false;
        } else if ((StateMenu_m_sharedMenuState < 0) && (!((GlobalConstants.PMStateManager_currentState == GlobalConstants.PMStateManager_STATE_MENU) && (StateMenu_m_state == 8)))) {
        } else {
            StateMenu_bb_menuRequested = bb_menuRequested;
        }
    }

    /**
     * Reads and clears the request in one call, so each request is acted on once.
     */
    public static boolean StateMenu_BB_IsMenuRequested() {
        boolean result = StateMenu_bb_menuRequested;
        StateMenu_bb_menuRequested = false;
        return result;
    }

    /**
     * Runs a shared menu item by its string id. A help title first opens the matching text screen,
     * using the same index in both parallel arrays. Otherwise each toggle flips a saved setting
     * and writes the settings at once, id 776 opens the reset prompt, and id 3 opens the language
     * overlay.
     */
    public static void StateMenu_processSharedMenuItem(int wordIndex) {
        int i;
        for (i = 0; i < StateMenu_helpMenuTitle.length; i++) {
            if (wordIndex == StateMenu_helpMenuTitle[i]) {
                Debug.UserInterface_prepareTextScreen(StateMenu_helpMenuText[i], StateMenu_helpMenuTitle[i], true);
                StateMenu_stateTransitionSharedMenu(4);
                return;
            }
        }
        switch (wordIndex) {
            case 779: {
                ArrayHandler.Rms_GSSavePrompts = !ArrayHandler.Rms_GSSavePrompts;
                ArrayHandler.Rms_saveRMSAppSettings();
                break;
            }
            case 776: {
                StateMenu_stateTransitionSharedMenu(2);
                break;
            }
            case 141: {
                ArrayHandler.Rms_GSAutonomityEnabled = !ArrayHandler.Rms_GSAutonomityEnabled;
                ArrayHandler.Rms_saveRMSAppSettings();
                break;
            }
            case 937: {
                Camera.PMVibrate_on = !Camera.PMVibrate_on;
                // Vibrates for 240 when toggled, whether the new state is on or off.
                Camera.PMVibrate_vibrate(240);
                ArrayHandler.Rms_saveRMSAppSettings();
                break;
            }
            case 3: {
                StateMenu_stateTransitionSharedMenu(6);
                break;
            }
            case 846: {
                // Turning sound on restarts music 2 while in the menu state, and plays sound 0
                // elsewhere. Turning it off stops the music before clearing the flag.
                if (PMAudio.isEnabled == false) {
                    PMAudio.isEnabled = true;
                    PMAudio.update();
                    if (GlobalConstants.PMStateManager_currentState == GlobalConstants.PMStateManager_STATE_MENU) {
                        Main.startMusic(2);
                    } else {
                        PMAudio.play(0, 1);
                    }
                } else {
                    Main.startMusic(-1);
                    PMAudio.isEnabled = false;
                }
                break;
            }
            case 936: {
                ArrayHandler.Rms_GSTutorialsEnabled = !ArrayHandler.Rms_GSTutorialsEnabled;
                ArrayHandler.Rms_saveRMSAppSettings();
                break;
            }
        }
    }

    /**
     * Starts the menu at initialState, with -1 meaning main menu 7. Screens 4 and 5 are entered at
     * once, with the loading target forced to intro 6, so the path runs 4, 5, loading, intro. Any
     * other start goes through loading screen 1 first and reaches initialState when loading ends.
     */
    public static void StateMenu_start(int initialState) {
        Debug.UserInterface_initUI();
        ArrayHandler.Rms_resetGDGoals();
        StateMenu_initLanguageMenu();
        if (initialState == -1) {
            initialState = 7;
        }
        StateMenu_m_initialState = initialState;
        if ((initialState == 4) || (initialState == 5)) {
            StateMenu_m_initialState = 6;
            StateMenu_stateTransition(initialState);
        } else {
            StateMenu_stateTransition(1);
        }
        StateMenu_m_loadingState = 0;
    }

    /**
     * Sets up a bar of the given step count. Example: 7 steps give 120 / 7 = 17 px per step.
     */
    public static void LoadingScreen_initProgressBar(int steps) {
        LoadingScreen_steps = steps;
        LoadingScreen_stepWidth = 120 / steps;
        LoadingScreen_currentStep = 0;
        LoadingScreen_currentSubStep = 0;
    }

    /**
     * Draws the bar and moves one step forward while currentStep is at most steps, so it draws
     * steps + 1 times (from 0 to steps) and then stops.
     */
    public static void LoadingScreen_updateAndDrawProgressBar(boolean clear) {
        if (LoadingScreen_currentStep <= LoadingScreen_steps) {
            LoadingScreen_drawProgressBar(clear);
            LoadingScreen_currentStep++;
        }
    }

    /**
     * Draws a 126 by 26 frame at (57, 117) and a fill at (60, 120). The fill width is currentStep
     * * stepWidth plus the substep share, in 32nds. Example: step 3, substep 16, width 17 gives 51
     * + 8 = 59.
     */
    public static void LoadingScreen_drawProgressBar(boolean clear) {
        if (clear) {
            LoadingScreen_drawBasicBackground();
        }
        ArrayOptimizer.PMGraphics_setColor(0xCCCCCC);
        ArrayOptimizer.PMGraphics_fillRect(57, 117, 2 * 60 + 6, 26);
        ArrayOptimizer.PMGraphics_setColor(0);
        ArrayOptimizer.PMGraphics_fillRect(60, 120, LoadingScreen_currentStep * LoadingScreen_stepWidth + LoadingScreen_stepWidth * LoadingScreen_currentSubStep / 32, 20);
    }

    public static void LoadingScreen_drawBasicBackground() {
        ArrayOptimizer.PMGraphics_setColor(0x7874A7);
        ArrayOptimizer.PMGraphics_fillRect(0, 0, 240, 260);
    }

    /**
     * Loading frame: the empty loading update, then the state step.
     */
    public static void StateMenu_updateLoading(int dt) {
        LoadingScreen_update(dt);
        StateMenu_updateLoadingState();
    }

    /**
     * Does nothing while a fade runs, so each loading step starts only after the fade has
     * finished.
     */
    public static void StateMenu_updateLoadingState() {
        if (Event.PostEffects_isFading()) {
            return;
        }
        switch (StateMenu_m_loadingState) {
            case 0: {
                // 15 shorts hold the 5-entry header and up to 10 item ids; the main menu uses 6.
                StateMenu_m_mainMenu = new short[2 + 13];
                StateMenu_initMainMenu(-1);
                StateMenu_m_loadingState++;
                Main.loadImagesBegin();
                break;
            }
            case 2: {
                StateMenu_stateTransition(StateMenu_m_initialState);
                break;
            }
            case 1: {
                // Requested on every frame of this step, together with the next group-4 image,
                // until loadImagesNext reports that the batch is done.
                AnimationManager.loadImage(66);
                if (Main.loadImagesNext(4)) {
                    StateMenu_m_loadingState++;
                }
                break;
            }
        }
    }

    /**
     * Leaves the menu: picks a new loading hint for the next screen, releases the menu and sim
     * preview images, and stops the music.
     */
    public static void StateMenu_deinit() {
        LoadingScreen_init();
        AnimationManager.unloadImage(66, 0);
        Main.unloadAllImages(4, -1);
        AnimationManager.unloadImage(58, -1);
        AnimationManager.unloadImage(50, -1);
        AnimationManager.unloadImage(60, -1);
        AnimationManager.unloadImage(52, -1);
        AnimationManager.unloadImage(73, -1);
        Main.startMusic(-1);
    }

    /**
     * Routes input for the current frame. The loading screen discards all keys. A pending fade
     * target is entered once the fade is over, and a fade-in starts. No keys are taken while
     * fading. Open overlays get the keys first. If an overlay closes during this frame, the
     * current screen is entered again so that its soft keys and setup come back.
     */
    public static void StateMenu_processKeys() {
        if (StateMenu_m_state == 1) {
            ArrayHandler.PMInput_reset();
            return;
        }
        if ((!Event.PostEffects_m_fading) && (StateMenu_m_afterFadeState != 0)) {
            StateMenu_stateTransition(StateMenu_m_afterFadeState);
            Event.PostEffects_startFadeIn();
            StateMenu_m_afterFadeState = 0;
            return;
        }
        if (Event.PostEffects_isFading()) {
            return;
        }
        if (StateMenu_m_sharedMenuState != -1) {
            if (StateMenu_m_sharedMenuState == 6) {
                StateMenu_processKeysLanguageMenu();
            } else {
                StateMenu_processKeysSharedMenu();
            }
            if (StateMenu_m_sharedMenuState == -1) {
                StateMenu_stateTransition(StateMenu_m_state);
            }
            return;
        }
        switch (StateMenu_m_state) {
            case 4: {
                StateMenu_processKeysLanguageMenu();
                break;
            }
            case 5: {
                // Both choices set the audio flag and fade into loading screen 1. Code 4096 counts
                // only while a right soft key is shown.
                if (ArrayHandler.PMInput_isPressed(1) || Main.softPressPos()) {
                    PMAudio.isEnabled = true;
                    StateMenu_fadeStateTransition(1);
                } else if (ArrayHandler.PMInput_isPressed(4096) && Main.m_rightCommandID != 0) {
                    PMAudio.isEnabled = false;
                    StateMenu_fadeStateTransition(1);
                }
                break;
            }
            case 16: {
                if (ArrayHandler.PMInput_isPressed(1) || Main.softPressPos()) {
                    // Clears the chosen slot's save, stores the settings, then goes back to the
                    // slot list.
                    ArrayHandler.Rms_resetSimSaveData(ArrayHandler.Rms_gameSlotIndex);
                    ArrayHandler.Rms_saveRMSAppSettings();
                    StateMenu_stateTransition(14);
                } else if (Main.softPressNeg()) {
                    StateMenu_stateTransition(15);
                }
                break;
            }
            case 17: {
                if (ArrayHandler.PMInput_isPressed(1) || Main.softPressPos()) {
                    StateMenu_stateTransition(14);
                } else if (Main.softPressNeg()) {
                    StateMenu_stateTransition(10);
                }
                break;
            }
            case 18: {
                if (ArrayHandler.PMInput_isPressed(1) || Main.softPressPos()) {
                    // Confirming the name copies the name string into the slot, starts a new game,
                    // and switches the state manager to in-game.
                    ArrayHandler.Rms_simNameStrings[ArrayHandler.Rms_gameSlotIndex] = StateMenu_casNameString;
                    ArrayHandler.Rms_newGame();
                    ArrayHandler.Rms_beginGame();
                    LoadingScreen_init();
                    GlobalConstants.PMStateManager_set(GlobalConstants.PMStateManager_STATE_INGAME, -1);
                } else if (Main.softPressNeg()) {
                    StateMenu_stateTransition(13);
                }
                break;
            }
            case 14:
            case 15: {
                StateMenu_processKeysSelectSim();
                break;
            }
            case 10: {
                StateMenu_processKeysCASAppearance();
                break;
            }
            case 11: {
                StateMenu_processKeysCASPersona();
                break;
            }
            case 12: {
                StateMenu_processKeysCASTraits();
                break;
            }
            case 13: {
                StateMenu_processKeysCASName();
                break;
            }
            case 6: {
                processKeysIntro();
                break;
            }
            case 7: {
                if (ArrayHandler.PMInput_isPressed(1) || Main.softPressPos()) {
                    // Runs the item under the cursor, at index 5 plus the cursor.
                    StateMenu_processAction(StateMenu_m_mainMenu[0x05 + StateMenu_m_mainMenu[2]]);
                } else if (Main.softPressNeg()) {
                    // Back on the main menu asks for confirmation in screen 19, whose positive
                    // choice leads to exit state 3.
                    StateMenu_stateTransition(19);
                } else {
                    Main.menuCursorUpDown(StateMenu_m_mainMenu);
                }
                break;
            }
            case 19: {
                if (ArrayHandler.PMInput_isPressed(1) || Main.softPressPos()) {
                    StateMenu_stateTransition(3);
                } else if (Main.softPressNeg()) {
                    StateMenu_stateTransition(7);
                }
                break;
            }
            case 8: {
                Debug.UserInterface_processKeysList();
                if ((Main.softPressNeg()) || (StateMenu_BB_IsMenuRequested())) {
                    StateMenu_stateTransition(7);
                }
                break;
            }
        }
    }

    /**
     * Per-frame updates. The text scroll timer is not advanced on the frame its reset flag is set,
     * and that flag is cleared there. The loading screen runs only its own step. Every other
     * screen except 4 and 5, which come before the sound choice, starts music 2 if sound is on and
     * it is not already playing.
     */
    public static void StateMenu_updateStep(int dt) {
        if (!Debug.UserInterface_resetTextScrollTimer) {
            Debug.UserInterface_textOffsetTimer += dt;
        } else {
            Debug.UserInterface_resetTextScrollTimer = false;
        }
        if (StateMenu_m_state == 1) {
            StateMenu_updateLoading(dt);
            return;
        }
        AnimationManager.TextHandler_updateScrollers(dt);
        if ((StateMenu_m_state != 5) && (StateMenu_m_state != 4) && (PMAudio.isEnabled == true) && (Main.m_musicID != 2)) {
            Main.startMusic(2);
        }
        switch (StateMenu_m_state) {
            case 6: {
                updateIntro(dt);
                break;
            }
            case 14: {
                StateMenu_updateCASSim(dt, false);
                break;
            }
            case 10: {
                StateMenu_updateCASSim(dt, false);
                StateMenu_updateCASAppearance(dt);
                break;
            }
            case 13: {
                StateMenu_updateCASName(dt);
                break;
            }
            case 11: {
                StateMenu_updateCASSim(dt, true);
                break;
            }
            case 12: {
                StateMenu_updateCASSim(dt, true);
                StateMenu_updateCASTraits(dt);
                break;
            }
        }
    }

    /**
     * Enters a menu screen: records the old state, then runs the new screen's setup and soft keys.
     * Screens with no case here, such as 2 or 9, only change m_state.
     */
    public static void StateMenu_stateTransition(int state) {
        ArrayOptimizer.Touch_clear();
        GlobalConstants.PMDebug_println(2, "SceneMenu.stateTransition({0})", state);
        int prevState = StateMenu_m_state;
        StateMenu_m_state = state;
        switch (state) {
            case 7: {
                // When the intro stage is not 18, it is set to 18 and the intro text and image
                // group 2 are released. While it stays 18, that release is skipped.
                if (m_introState != 18) {
                    m_introState = 18;
                    unloadIntro();
                    Main.unloadAllImages(2, -1);
                }
                Main.setSoftKeys(0, 16);
                break;
            }
            case 17: {
                Debug.UserInterface_prepareGenericMessageBox(6, 5);
                Main.setSoftKeys(512, 256);
                break;
            }
            case 18: {
                Debug.UserInterface_prepareGenericMessageBox(526, 525);
                Main.setSoftKeys(512, 256);
                break;
            }
            case 19: {
                Debug.UserInterface_prepareGenericMessageBox(342, 341);
                Main.setSoftKeys(512, 256);
                break;
            }
            case 4: {
                Main.setSoftKeys(0, 16384);
                break;
            }
            case 3: {
                // Screen 3 hands control to the exit state at once.
                GlobalConstants.PMStateManager_set(GlobalConstants.PMStateManager_STATE_EXIT, 0);
                break;
            }
            case 5: {
                Main.setSoftKeys(512, 256);
                Debug.UserInterface_prepareGenericMessageBox(847, 846);
                break;
            }
            case 13: {
                // Coming back from confirmation 18 keeps the cursor and the letter being edited.
                // From anywhere else, entry restarts at the last letter.
                if (prevState != 18) {
                    StateMenu_initCharEntry();
                }
                // Right soft key 2 is shown only when the stored name is not empty.
                Main.setSoftKeys(4, ArrayHandler.Rms_getSimNameLength() != 0 ? 2 : 0);
                break;
            }
            case 8: {
                Debug.UserInterface_initListGoals();
                Main.setSoftKeys(4, 0);
                break;
            }
            case 10: {
                StateMenu_m_casUpArrow.startAnim(760, 20);
                StateMenu_m_casDownArrow.startAnim(758, 20);
                AnimationManager.loadImage(74);
                // Returning from persona page 11 or confirmation 17 keeps the edits; only 11
                // restarts the preview animation. Any other entry resets the appearance to the
                // defaults and jumps to button 0 with dir 0, so the list offset snaps instead of
                // easing.
                if ((prevState == 11) || (prevState == 17)) {
                    if (prevState == 11) {
                        StateMenu_restartCASSim(false);
                    }
                } else {
                    StateMenu_setAppearanceFirst();
                    StateMenu_setAppearanceButtonIndex(0, 0);
                }
                Main.setSoftKeys(4, 2);
                break;
            }
            case 11: {
                // Releases image 74, loaded on entering screen 10.
                AnimationManager.unloadImage(74, 0);
                StateMenu_initListPersonas();
                StateMenu_restartCASSim(true);
                AnimationManager.TextHandler_wrapString(218, 1, Debug.UserInterface_m_uiInfoBoxWrapWidth);
                // The next soft key appears only after a persona is chosen (not -1).
                Main.setSoftKeys(4, Main.m_simData.m_persona != -1 ? 2 : 0);
                break;
            }
            case 12: {
                StateMenu_initListTraits();
                StateMenu_restartCASSim(true);
                AnimationManager.TextHandler_wrapString(222, 1, Debug.UserInterface_m_uiInfoBoxWrapWidth);
                // The next soft key appears only with exactly 5 traits.
                Main.setSoftKeys(4, (Main.m_simData.getNumPlayerTraits() == 5) ? 2 : 0);
                break;
            }
            case 15: {
                StateMenu_m_deleteButtonSelected = false;
                // Delete mode starts on slot 0 and reloads the preview only when the slot actually
                // changes.
                if (ArrayHandler.Rms_gameSlotIndex != 0) {
                    ArrayHandler.Rms_setRMSGameSlotIndex(0);
                    StateMenu_reloadCASSim(false);
                }
                Main.setSoftKeys(64, ArrayHandler.Rms_getRMSActiveGame() ? 32 : 0);
                break;
            }
            case 1: {
                Main.setSoftKeys(0, 0);
                break;
            }
            case 16: {
                Main.setSoftKeys(512, 256);
                Debug.UserInterface_prepareGenericMessageBox(264, 263);
                break;
            }
            case 14: {
                StateMenu_m_deleteButtonSelected = false;
                StateMenu_reloadCASSim(false);
                Main.setSoftKeys(4, 16);
                break;
            }
            case 6: {
                Main.startMusic(2);
                // Loads image group 2 before initIntro. stateTransition(7) releases it again.
                Main.loadAllImages(2);
                Main.setSoftKeys(0, 0);
                initIntro();
                break;
            }
        }
    }

    /**
     * Records the target and starts a fade-out unless one is already running.
     * StateMenu_processKeys enters the target once the fade ends.
     */
    public static void StateMenu_fadeStateTransition(int state) {
        StateMenu_m_afterFadeState = state;
        if (!Event.PostEffects_isFadingOut()) {
            Event.PostEffects_startFadeOut();
        }
    }

    /**
     * Rebuilds the six main menu items and puts the cursor on the item with the given id.
     * StateMenu_updateLoadingState passes -1 and the reset handler passes 621.
     */
    public static void StateMenu_initMainMenu(int selectedItem) {
        Main.menuClear(StateMenu_m_mainMenu, 456, 0x11);
        Main.menuAppendItem(StateMenu_m_mainMenu, 848);
        Main.menuAppendItem(StateMenu_m_mainMenu, 348);
        Main.menuAppendItem(StateMenu_m_mainMenu, 621);
        Main.menuAppendItem(StateMenu_m_mainMenu, 361);
        Main.menuAppendItem(StateMenu_m_mainMenu, 7);
        Main.menuAppendItem(StateMenu_m_mainMenu, 341);
        Main.menuSelectById(StateMenu_m_mainMenu, selectedItem);
    }

    /**
     * Runs a main menu item by its string id. New game, 848, starts slot selection on slot 0. Ids
     * 621 and 361 open the options and help overlays, and 7 opens a text screen overlay. An id
     * with no case trips the assertion.
     */
    public static void StateMenu_processAction(int id) {
        switch (id) {
            case 848: {
                StateMenu_prevSelectedSaveScreenButton = 0;
                ArrayHandler.Rms_setRMSGameSlotIndex(0);
                StateMenu_stateTransition(14);
                break;
            }
            case 7: {
                Debug.UserInterface_prepareTextScreen(8, 7, true);
                StateMenu_stateTransitionSharedMenu(5);
                break;
            }
            case 348: {
                StateMenu_stateTransition(8);
                break;
            }
            case 621: {
                StateMenu_stateTransitionSharedMenu(0);
                break;
            }
            case 361: {
                StateMenu_stateTransitionSharedMenu(3);
                break;
            }
            case 341: {
                StateMenu_stateTransition(19);
                break;
            }
            case 488: {
                GlobalConstants.PMStateManager_set(GlobalConstants.PMStateManager_STATE_MOREGAMES, 0);
                break;
            }
            default: {
                Debug.ASSERT(false, "not implemented case in processAction");
                break;
            }
        }
    }

    /**
     * Builds the language menu only once. Its capacity is the language count plus 5, so the
     * 5-entry header and one slot per language fit. Each label is read from the header of its own
     * language. The cursor starts on the saved language when one is stored (not -1).
     */
    public static void StateMenu_initLanguageMenu() {
        if (StateMenu_m_languageMenu == null) {
            int numLang = AnimationManager.TextHandler_getNumLanguages();
            StateMenu_m_languageMenu = new short[numLang + 4 + 1];
            Main.menuClear(StateMenu_m_languageMenu, 3, 0x11);
            StateMenu_m_languageMenuStrings = new SDKString[numLang + 1];
            for (int i = 0; i < numLang; i++) {
                Main.menuAppendItem(StateMenu_m_languageMenu, i);
                StateMenu_m_languageMenuStrings[i] = Event.Ea_getHeaderString(i, 0, StateMenu_m_languageMenuStrings[i]);
            }
            if (ArrayHandler.Rms_GSLangIndex != -1) {
                StateMenu_m_languageMenu[2] = (short) ArrayHandler.Rms_GSLangIndex;
            }
        }
    }

    public static void StateMenu_renderLanguageMenu() {
        Debug.UserInterface_drawGenericMenu(StateMenu_m_languageMenu, 1, StateMenu_m_languageMenuStrings);
        Main.renderSoftkeyBar();
    }

    /**
     * The language is applied live while the cursor moves, so each option is shown in its own
     * language. Confirming loads that language's text and saves the settings, then returns to
     * options or fades on to screen 5. Back is handled only inside the overlay, where it restores
     * the saved language.
     */
    public static void StateMenu_processKeysLanguageMenu() {
        short prevLang = StateMenu_m_languageMenu[2];
        if (ArrayHandler.PMInput_isPressed(1) || Main.softPressPos()) {
            StateMenu_setLang(prevLang);
            if (StateMenu_m_sharedMenuState == 6) {
                StateMenu_stateTransitionSharedMenu(0);
            } else {
                StateMenu_fadeStateTransition(5);
            }
        } else if (Main.softPressNeg()) {
            if (StateMenu_m_sharedMenuState == 6) {
                Event.Ea_setCurrentLanguage(ArrayHandler.Rms_GSLangIndex);
                StateMenu_stateTransitionSharedMenu(0);
            }
        } else {
            Main.menuCursorUpDown(StateMenu_m_languageMenu);
            short nextLang = StateMenu_m_languageMenu[2];
            if (nextLang != prevLang) {
                Event.Ea_setCurrentLanguage(nextLang);
            }
        }
    }

    /**
     * Loads the text chunks for the language and saves the app settings.
     */
    public static void StateMenu_setLang(int langId) {
        AnimationManager.TextHandler_loadLanguageChunks(langId);
        ArrayHandler.Rms_saveRMSAppSettings();
    }

    /**
     * Starts sim creation: clears the game data, reads the option flags from sim 0, enters
     * appearance screen 10 (which applies the defaults when coming from elsewhere), and reloads
     * the preview. The name starts as the single letter 'A'.
     */
    public static void StateMenu_casStart() {
        ArrayHandler.Rms_resetRMSGameData();
        StateMenu_m_casArms = Main.m_simData.getSimAttribute(0, 6) != 0;
        StateMenu_m_casLegs = Main.m_simData.getSimAttribute(0, 8) != 0;
        StateMenu_m_casHairAcc = StateMenu_doesHairStyleHaveAccent(Main.m_simData.getSimAttribute(0, 2));
        StateMenu_m_cursorPosition = 0;
        StateMenu_stateTransition(10);
        StateMenu_reloadCASSim(false);
        StateMenu_casNameString = new SDKString(8, 0);
        StateMenu_casNameString.setLength(1);
        StateMenu_casNameString.setCharAt(0, StateMenu_SELECT_LETTERS[0]);
    }

    /**
     * Restarts the preview animation, then rebuilds the body images with sim 0's palettes. All
     * four body images are released first, and only the pair for sim 0's attribute 0 is loaded (58
     * and 60 for 0, otherwise 50 and 52), so an earlier recoloured pair never stays loaded. Image
     * 73 is loaded every time.
     */
    public static void StateMenu_reloadCASSim(boolean fullRestart) {
        StateMenu_restartCASSim(fullRestart);
        Main.m_simWorld.getSimPatches(0, StateMenu_m_palSources, StateMenu_m_palPatches);
        AnimationManager.unloadImage(58, -1);
        AnimationManager.unloadImage(50, -1);
        AnimationManager.unloadImage(60, -1);
        AnimationManager.unloadImage(52, -1);
        if (Main.m_simData.getSimAttribute(0, 0) == 0) {
            AnimationManager.loadImage(58, StateMenu_m_palSources, StateMenu_m_palPatches, 0);
            AnimationManager.loadImage(60, StateMenu_m_palSources, StateMenu_m_palPatches, 0);
        } else {
            AnimationManager.loadImage(50, StateMenu_m_palSources, StateMenu_m_palPatches, 0);
            AnimationManager.loadImage(52, StateMenu_m_palSources, StateMenu_m_palPatches, 0);
        }
        AnimationManager.loadImage(73);
    }

    /**
     * Draws the preview sim. With centered, fire point 1 of frame 0 is subtracted, so that point
     * lands on (x, y). Hair is the frame given by attribute 2, placed at fire point 0 of the
     * current body frame. When attribute 8 is not 0, an overlay anim matching the body anim is
     * drawn on top.
     */
    public static void StateMenu_drawCASSim(int x, int y, boolean centered) {
        int anim = StateMenu_m_casAnimPlayer.getAnimID();
        if (centered) {
            AnimationManager.getAnimFrameFirePoint(StateMenu_m_tempInt4, anim, 0, 0x1);
            x -= StateMenu_m_tempInt4[0];
            y -= StateMenu_m_tempInt4[1];
        }
        StateMenu_m_casAnimPlayer.drawAnim(x, y);
        StateMenu_m_casAnimPlayer.getFirePointCurrFrame(StateMenu_m_tempInt4, 0);
        int i = Main.m_simData.getSimAttribute(0, 2);
        AnimationManager.drawAnimFrame(StateMenu_m_casHairAnim, i, x + StateMenu_m_tempInt4[0], y + StateMenu_m_tempInt4[1]);
        if (Main.m_simData.getSimAttribute(0, 8) != 0) {
            int animID = 17171;
            if (anim == 783) {
                animID = 784;
            } else if (anim == 786) {
                animID = 787;
            }
            AnimationManager.drawAnimFrame(animID, 0, x, y);
        }
    }

    /**
     * Chooses the body and hair anims. Attribute 0 equal to 0 picks between two sets depending on
     * playIdle. Any other value uses 783 and 785, whatever playIdle is.
     */
    public static void StateMenu_restartCASSim(boolean playIdle) {
        int anim;
        int hairAnim;
        if (Main.m_simData.getSimAttribute(0, 0) == 0) {
            if (playIdle) {
                anim = 786;
                hairAnim = 788;
            } else {
                anim = 17170;
                hairAnim = 17172;
            }
        } else {
            anim = 783;
            hairAnim = 785;
        }
        StateMenu_m_casAnimPlayer.startAnim(anim, 4);
        StateMenu_m_casHairAnim = hairAnim;
    }

    /**
     * Restarts the animation whenever it has finished, so the preview loops.
     */
    public static void StateMenu_updateCASSim(int dt, boolean playIdle) {
        if (!StateMenu_m_casAnimPlayer.isAnimating()) {
            StateMenu_restartCASSim(playIdle);
        }
        StateMenu_m_casAnimPlayer.updateAnim(dt);
    }

    /**
     * Keeps the arrow players looping: their press anims 759 and 757 end and give way to 760 and
     * 758 again. Both scroll offsets ease toward their targets and snap to them once less than
     * 32768 away, which is half a pixel in 16.16.
     */
    public static void StateMenu_updateCASAppearance(int dt) {
        StateMenu_m_casUpArrow.updateAnim(dt);
        if (!StateMenu_m_casUpArrow.isAnimating()) {
            StateMenu_m_casUpArrow.startAnim(760, 20);
        }
        StateMenu_m_casDownArrow.updateAnim(dt);
        if (!StateMenu_m_casDownArrow.isAnimating()) {
            StateMenu_m_casDownArrow.startAnim(758, 20);
        }
        Debug.UserInterface_updateLeftRightArrows(dt);
        StateMenu_m_casButtonsOffsetF = Debug.UserInterface_interpolateValue(StateMenu_m_casButtonsOffsetF, StateMenu_m_casButtonsOffsetTargetF, dt, 8);
        StateMenu_m_casColorsOffsetF = Debug.UserInterface_interpolateValue(StateMenu_m_casColorsOffsetF, StateMenu_m_casColorsOffsetTargetF, dt, 8);
        if (Math.abs(StateMenu_m_casButtonsOffsetF - StateMenu_m_casButtonsOffsetTargetF) < 32768) {
            StateMenu_m_casButtonsOffsetF = StateMenu_m_casButtonsOffsetTargetF;
        }
        if (Math.abs(StateMenu_m_casColorsOffsetF - StateMenu_m_casColorsOffsetTargetF) < 32768) {
            StateMenu_m_casColorsOffsetF = StateMenu_m_casColorsOffsetTargetF;
        }
    }

    /**
     * Appearance keys, checked in priority order. Negative asks for confirmation in 17. Positive
     * resets the persona text scroll and fades to 11. Codes 32 and 64 move between buttons within
     * the table. On the first button (string 211), codes 8 and 16 randomise the sim with attribute
     * 0 set to 0 or 1. On any other button they step the option within [Min, Max] and reload the
     * preview.
     */
    public static void StateMenu_processKeysCASAppearance() {
        if (Main.softPressNeg()) {
            StateMenu_stateTransition(17);
        } else if (Main.softPressPos()) {
            Debug.UserInterface_wrapStrings = true;
            Debug.UserInterface_resetTextScrollTimer = true;
            Debug.UserInterface_textOffsetTimer = 0;
            StateMenu_fadeStateTransition(11);
        } else if ((ArrayHandler.PMInput_isPressed(32)) && (StateMenu_m_casButtonIndex > 0)) {
            StateMenu_m_casUpArrow.startAnim(759, 16);
            StateMenu_setAppearanceButtonIndex(StateMenu_m_casButtonIndex - 1, -1);
        } else if ((ArrayHandler.PMInput_isPressed(64)) && (StateMenu_m_casButtonIndex < StateMenu_BUTTON_STRINGS.length - 1)) {
            StateMenu_m_casDownArrow.startAnim(757, 16);
            StateMenu_setAppearanceButtonIndex(StateMenu_m_casButtonIndex + 1, 1);
        } else if (StateMenu_BUTTON_STRINGS[StateMenu_m_casButtonIndex] == 211) {
            if (ArrayHandler.PMInput_isPressed(8)) {
                StateMenu_setAppearanceRandom(true);
                Debug.UserInterface_triggerLeftArrow();
            } else if (ArrayHandler.PMInput_isPressed(16)) {
                StateMenu_setAppearanceRandom(false);
                Debug.UserInterface_triggerRightArrow();
            }
        } else if ((ArrayHandler.PMInput_isPressed(8)) && (StateMenu_m_casAttributeIndex > StateMenu_m_casAttributeIndexMin)) {
            StateMenu_setAppearanceAttributeIndex(StateMenu_m_casAttributeIndex - 1, false);
            Debug.UserInterface_triggerLeftArrow();
            StateMenu_reloadCASSim(false);
        } else if ((ArrayHandler.PMInput_isPressed(16)) && (StateMenu_m_casAttributeIndex < StateMenu_m_casAttributeIndexMax)) {
            StateMenu_setAppearanceAttributeIndex(StateMenu_m_casAttributeIndex + 1, false);
            Debug.UserInterface_triggerRightArrow();
            StateMenu_reloadCASSim(false);
        }
    }

    /**
     * Sets fixed starting values for the ten sim attributes, and the option flags that match them:
     * legs on, arms and hair extra off.
     */
    public static void StateMenu_setAppearanceFirst() {
        Main.m_simData.setPlayerSimAttribute(6, 0);
        Main.m_simData.setPlayerSimAttribute(3, 3);
        Main.m_simData.setPlayerSimAttribute(4, 0);
        Main.m_simData.setPlayerSimAttribute(8, 2);
        Main.m_simData.setPlayerSimAttribute(7, 1);
        Main.m_simData.setPlayerSimAttribute(5, 6);
        Main.m_simData.setPlayerSimAttribute(9, 5);
        Main.m_simData.setPlayerSimAttribute(1, 2);
        Main.m_simData.setPlayerSimAttribute(0, 0);
        Main.m_simData.setPlayerSimAttribute(2, 1);
        StateMenu_m_casArms = false;
        StateMenu_m_casLegs = true;
        StateMenu_m_casHairAcc = false;
    }

    /**
     * Gives each colour attribute a random entry of its own palette. Attribute k uses palette k -
     * 2, except attribute 1, which uses palette 0; this is the same pairing as itemIndex and
     * itemPatch in StateMenu_setAppearanceButtonIndex. The hair style range is the frame count of
     * 773 when attribute 0 becomes 0, and of 771 otherwise. The flags are then recomputed and the
     * preview reloaded.
     */
    public static void StateMenu_setAppearanceRandom(boolean minus) {
        Main.m_simData.setPlayerSimAttribute(6, Main.rand(0, Main.m_simWorld.d_pals[4].length - 1));
        Main.m_simData.setPlayerSimAttribute(3, Main.rand(0, Main.m_simWorld.d_pals[1].length - 1));
        Main.m_simData.setPlayerSimAttribute(4, Main.rand(0, Main.m_simWorld.d_pals[2].length - 1));
        Main.m_simData.setPlayerSimAttribute(8, Main.rand(0, Main.m_simWorld.d_pals[6].length - 1));
        Main.m_simData.setPlayerSimAttribute(7, Main.rand(0, Main.m_simWorld.d_pals[5].length - 1));
        Main.m_simData.setPlayerSimAttribute(5, Main.rand(0, Main.m_simWorld.d_pals[3].length - 1));
        Main.m_simData.setPlayerSimAttribute(9, Main.rand(0, Main.m_simWorld.d_pals[7].length - 1));
        Main.m_simData.setPlayerSimAttribute(1, Main.rand(0, Main.m_simWorld.d_pals[0].length - 1));
        Main.m_simData.setPlayerSimAttribute(0, (minus) ? (0) : (1));
        int animID = 771;
        if (minus) {
            animID = 773;
        }
        Main.m_simData.setPlayerSimAttribute(2, Main.rand(0, AnimationManager.getAnimFrameCount(animID) - 1));
        StateMenu_m_casArms = Main.m_simData.getSimAttribute(0, 6) != 0;
        StateMenu_m_casLegs = Main.m_simData.getSimAttribute(0, 8) != 0;
        StateMenu_m_casHairAcc = StateMenu_doesHairStyleHaveAccent(Main.m_simData.getSimAttribute(0, 2));
        StateMenu_reloadCASSim(false);
    }

    public static void StateMenu_setAppearanceButtonIndex(int index, int dir) {
        if ((!StateMenu_m_casArms) && (StateMenu_BUTTON_STRINGS[index] == 215)) {
            index += dir;
        }
        if ((!StateMenu_m_casLegs) && (StateMenu_BUTTON_STRINGS[index] == 208)) {
            index += dir;
        }
        if ((!StateMenu_m_casHairAcc) && (StateMenu_BUTTON_STRINGS[index] == 206)) {
            index += dir;
        }
        int h = 245 - (AnimationManager.getAnimFrameHeight(776, 0) << 1);
        int listAmount = AnimationManager.getAnimFrameCount(766);
        int lineSize = AnimationManager.getAnimFrameHeight(767, 0);
        int targetOffsetY = (h >> 1) + 2 - lineSize * index - (lineSize >> 1);
        targetOffsetY = Camera.MathExt_clip(targetOffsetY, h - 2 - lineSize * listAmount, 2);
        StateMenu_m_casButtonsOffsetTargetF = targetOffsetY << 16;
        // dir 0 means a jump, so the current offset is set straight to the target and does not
        // ease.
        if (dir == 0) {
            StateMenu_m_casButtonsOffsetF = targetOffsetY << 16;
        }
        StateMenu_m_casButtonIndex = index;
        int itemButtonAnim = 768;
        int itemAnimHi = 359;
        int itemAnimLo = 359;
        int itemIndex = -1;
        int itemPatch = -1;
        StateMenu_m_casAttributeIndexMin = 0;
        switch (StateMenu_BUTTON_STRINGS[index]) {
            case 212: {
                itemIndex = 5;
                itemPatch = 3;
                break;
            }
            case 210: {
                itemIndex = -1;
                itemAnimHi = 777;
                itemAnimLo = 778;
                // The on/off buttons have no attribute (-1). Their option index comes from the
                // flag: 0 when on, 1 when off.
                StateMenu_m_casAttributeIndex = (StateMenu_m_casLegs) ? (0) : (1);
                break;
            }
            case 209: {
                itemIndex = 7;
                itemPatch = 5;
                break;
            }
            case 215: {
                itemIndex = 6;
                itemPatch = 4;
                // These buttons start at option 1.
                StateMenu_m_casAttributeIndexMin = 1;
                break;
            }
            case 216: {
                itemIndex = -1;
                itemAnimHi = 779;
                itemAnimLo = 780;
                StateMenu_m_casAttributeIndex = (StateMenu_m_casArms) ? (0) : (1);
                break;
            }
            case 208: {
                itemIndex = 8;
                itemPatch = 6;
                StateMenu_m_casAttributeIndexMin = 1;
                break;
            }
            case 204: {
                itemButtonAnim = 768;
                itemAnimHi = 769;
                itemAnimLo = 770;
                itemIndex = 0;
                itemPatch = -1;
                break;
            }
            case 213: {
                itemIndex = 9;
                itemPatch = 7;
                break;
            }
            case 214: {
                itemIndex = 1;
                itemPatch = 0;
                break;
            }
            case 206: {
                itemIndex = 4;
                itemPatch = 2;
                break;
            }
            case 205: {
                itemIndex = 3;
                itemPatch = 1;
                break;
            }
            case 207: {
                itemIndex = 2;
                itemPatch = -1;
                if (Main.m_simData.getSimAttribute(0, 0) == 1) {
                    itemAnimHi = 771;
                    itemAnimLo = 772;
                } else {
                    itemAnimHi = 773;
                    itemAnimLo = 774;
                }
                break;
            }
        }
        StateMenu_m_casAttribute = itemIndex;
        StateMenu_m_casAttributePatch = itemPatch;
        StateMenu_m_casAttributesButtonsAnim = itemButtonAnim;
        StateMenu_m_casAttributesAnimHi = itemAnimHi;
        StateMenu_m_casAttributesAnimLo = itemAnimLo;
        if (itemButtonAnim != 359) {
            // Palette buttons range over the palette's entries; the others range over the frames
            // of their high anim.
            if (itemPatch != -1) {
                Debug.ASSERT(itemButtonAnim == 768, "need the color anim");
                StateMenu_m_casAttributeIndexMax = Main.m_simWorld.getPal(itemPatch).length - 1;
            } else {
                StateMenu_m_casAttributeIndexMax = AnimationManager.getAnimFrameCount(itemAnimHi) - 1;
            }
            if (itemIndex != -1) {
                // Passing true makes the option strip snap to the current value.
                StateMenu_setAppearanceAttributeIndex(Main.m_simData.getSimAttribute(0, itemIndex), true);
            } else {
                StateMenu_setAppearanceAttributeIndex(StateMenu_m_casAttributeIndex, true);
            }
        }
    }

    /**
     * Maps a hair style to one bit, shifted up 16 places when attribute 0 is 0, and tests it
     * against mask 0xC000D. The mask covers styles 0, 2 and 3 for the unshifted case, and styles 2
     * and 3 for the shifted case. Example: style 2 with attribute 0 at 0 gives bit 18, which is in
     * the mask, so the result is true.
     */
    public static boolean StateMenu_doesHairStyleHaveAccent(int hairStyle) {
        int f = 1 << hairStyle;
        if (Main.m_simData.getSimAttribute(0, 0) == 0) {
            f <<= 16;
        }
        return (f & 0xC000D) != 0;
    }

    /**
     * Stores the chosen option in the current attribute when there is one. For button 216, option
     * 0 turns on attribute 6: a non-zero value is kept, otherwise it becomes attribute 5 + 1 (for
     * example 2 becomes 3). Option 1 sets attribute 6 to 0. Button 210 does the same with
     * attributes 8 and 7. Hair buttons recompute the hair extra flag. The option strip is then
     * scrolled.
     */
    public static void StateMenu_setAppearanceAttributeIndex(int attributeIndex, boolean initialySet) {
        StateMenu_m_casAttributeIndex = attributeIndex;
        if (StateMenu_m_casAttribute != -1) {
            Main.m_simData.setPlayerSimAttribute(StateMenu_m_casAttribute, attributeIndex);
        }
        int buttonID = StateMenu_BUTTON_STRINGS[StateMenu_m_casButtonIndex];
        if (buttonID == 216) {
            boolean arms = true;
            int armTmp = 0;
            if (attributeIndex == 0) {
                StateMenu_m_casArms = true;
                arms = Main.m_simData.getSimAttribute(0, 6) > 0 ? false : true;
                armTmp = Main.m_simData.getSimAttribute(0, 5) + 1;
            } else {
                StateMenu_m_casArms = false;
                armTmp = 0;
            }
            if (arms) {
                Main.m_simData.setPlayerSimAttribute(6, armTmp);
            }
        } else if (buttonID == 210) {
            boolean legs = true;
            int legTmp = 0;
            if (attributeIndex == 0) {
                StateMenu_m_casLegs = true;
                legs = Main.m_simData.getSimAttribute(0, 8) > 0 ? false : true;
                legTmp = Main.m_simData.getSimAttribute(0, 7) + 1;
            } else {
                StateMenu_m_casLegs = false;
                legTmp = 0;
            }
            if (legs) {
                Main.m_simData.setPlayerSimAttribute(8, legTmp);
            }
        } else if ((buttonID == 204) || (buttonID == 207)) {
            StateMenu_m_casHairAcc = StateMenu_doesHairStyleHaveAccent(Main.m_simData.getSimAttribute(0, 2));
        }
        AnimationManager.getAnimFrameCollisionBox(StateMenu_m_tempInt4, 768, 0, 0);
        int h = StateMenu_m_tempInt4[2];
        // Strip scroll: width is the smaller of item width times item count and the box width h,
        // and any spare space is added. Example: h 100, item 20, 10 items, index 3 gives 50 - 60 -
        // 10 = -20, which stays inside the clip range [-100, 0].
        int length = StateMenu_m_casAttributeIndexMax - StateMenu_m_casAttributeIndexMin + 1;
        int width = AnimationManager.getAnimFrameHeight(762, 0);
        int wp = width;
        width *= length;
        width = Math.min(width, h);
        int overSize = h - width;
        int targetY = (width >> 1) + 0 - wp * attributeIndex - (wp >> 1);
        targetY += overSize;
        if ((StateMenu_m_casAttributePatch == 4) || (StateMenu_m_casAttributePatch == 6)) {
            // Palettes 4 and 6 hide their entry 0, so one item width is added to make up for that
            // shift.
            targetY += wp;
        }
        targetY = Camera.MathExt_clip(targetY, width - 0 - wp * length + (overSize >> 1), 0);
        StateMenu_m_casColorsOffsetTargetF = targetY << 16;
        if (initialySet) {
            StateMenu_m_casColorsOffsetF = targetY << 16;
        }
    }
    public static final int CAS_APP_COLOR_SELECT_MARGIN = 3;
    public static final int CAS_APP_BUTTONS_LEFT_STRIPE_WIDTH = 4;

    /**
     * Splits h into one band per colour, computed in 16.16 with rounding, so the bands always add
     * up to exactly h. Example: h 10 with 3 colours gives bands of 3, 4 and 3. When fixed is true
     * the entries go straight to PMGraphics_setColor; when false they are indices for
     * AnimationManager.setColor. A null array draws nothing.
     */
    public static final void StateMenu_drawVerticalGradient(boolean fixed, int[] gradientColors, int x, int y, int w, int h) {
        if (gradientColors == null) {
            return;
        }
        int segments = gradientColors.length;
        int stepFixed = (h << 16) / segments;
        int lastY = 0;
        for (int i = 0; i < segments; i++) {
            if (fixed) {
                ArrayOptimizer.PMGraphics_setColor(gradientColors[i]);
            } else {
                AnimationManager.setColor(gradientColors[i]);
            }
            int currY = ((i + 1) * stepFixed + (1 << 15)) >> 16;
            ArrayOptimizer.PMGraphics_fillRect(x, y + lastY, w, currY - lastY);
            lastY = currY;
        }
    }

    /**
     * The first gradient covers the whole rectangle, and the second then paints over its bottom
     * 27%. Example: height 245 gives a 66 px lower part starting 179 px down.
     */
    public static final void StateMenu_renderCASBackground(int startX, int startY, int rectW, int rectH) {
        int rect1h = (rectH * 27) / 100;
        int rect0h = rectH - rect1h;
        StateMenu_drawVerticalGradient(true, new int[]{
                    3223605,
                    3486777,
                    3750205,
                    4013378,
                    4342343,
                    4671307,
                    5000272,
                    5197908,
                    5461080,
                    5592666,
                    5790045,
                    5855838,
                    5987424,
                    6119010,
                    6250596
                }, startX, startY, rectW, rectH);
        StateMenu_drawVerticalGradient(true, new int[]{
                    7368828,
                    7763586,
                    8092551,
                    8618639,
                    9079190,
                    9605533,
                    10066084,
                    10460586,
                    10789552
                }, startX, startY + rect0h, rectW, rect1h);
    }

    /**
     * Lays out the appearance screen. On the left is the button panel: a gradient, side stripes,
     * and up and down arrows shown only when there are more buttons in that direction. The clipped
     * button list uses the eased offset. The preview sim is on the right. Below the title comes
     * the option strip: palette swatches or anim frames, clipped and scrolled, with left and right
     * arrows shown only when a further option exists in that direction. The first button always
     * shows both arrows plus two extra frames of anim 770.
     */
    public static void StateMenu_renderCASAppearance() {
        int cas_app_buttons_panel_height = AnimationManager.getAnimFrameHeight(776, 0);
        int cas_app_buttons_panel_width = AnimationManager.getAnimFrameWidth(776, 0);
        int cas_app_simrend_panel_x = CAS_APP_BUTTONS_LEFT_STRIPE_WIDTH + cas_app_buttons_panel_width;
        int cas_app_simrend_panel_y = cas_app_buttons_panel_height;
        int cas_app_simrend_panel_width = cas_app_buttons_panel_width - CAS_APP_BUTTONS_LEFT_STRIPE_WIDTH;
        int cas_app_simrend_panel_height = 245 - (cas_app_buttons_panel_height << 1);
        int cas_app_sims_center_x = (242 + cas_app_simrend_panel_x) >> 1;
        int curx, i;
        int clipoffx, clipoffy, clipw, cliph;
        AnimationManager.drawAnimFrame(781, 0, 240, 260);
        // The caller's clip is saved here and restored after each clipped part.
        clipoffx = ArrayOptimizer.PMGraphics_getClipX();
        clipoffy = ArrayOptimizer.PMGraphics_getClipY();
        clipw = ArrayOptimizer.PMGraphics_getClipWidth();
        cliph = ArrayOptimizer.PMGraphics_getClipHeight();
        AnimationManager.setColor(31);
        ArrayOptimizer.PMGraphics_fillRect(2 + 0, 0, 1, 245);
        ArrayOptimizer.PMGraphics_fillRect(2 + 0 + cas_app_simrend_panel_x - 1, 0, 1, 245);
        AnimationManager.setColor(48);
        ArrayOptimizer.PMGraphics_fillRect(3 + 0, 0, 1, 245);
        ArrayOptimizer.PMGraphics_fillRect(2 + 0 + cas_app_simrend_panel_x - 2, 0, 1, 245);
        AnimationManager.setColor(47);
        ArrayOptimizer.PMGraphics_fillRect(4 + 0, cas_app_buttons_panel_height, 2, cas_app_simrend_panel_height);
        ArrayOptimizer.PMGraphics_fillRect(2 + 0 + cas_app_simrend_panel_x - 2 - 2, cas_app_buttons_panel_height, 2, cas_app_simrend_panel_height);
        StateMenu_drawVerticalGradient(true, new int[]{
                    135169,
                    1516069,
                    5130572,
                    7170155,
                    8420222,
                    7170155,
                    5130572,
                    1516069,
                    135169
                }, 0 + 6, cas_app_simrend_panel_y, cas_app_simrend_panel_width, cas_app_simrend_panel_height);
        AnimationManager.drawAnimFrame(776, 0, 0 + CAS_APP_BUTTONS_LEFT_STRIPE_WIDTH, 0 + 0);
        AnimationManager.drawAnimFrame(775, 0, 0 + CAS_APP_BUTTONS_LEFT_STRIPE_WIDTH, 0 + 245);
        int cas_app_buttons_panel_center_x = 6 + (cas_app_simrend_panel_width >> 1);
        int cas_app_buttons_amount = AnimationManager.getAnimFrameCount(766);
        int cas_app_buttons_height = AnimationManager.getAnimFrameHeight(767, 0);
        int cas_app_buttons_arrow_up_width = AnimationManager.getAnimFrameWidth(760, 0);
        int cas_app_buttons_arrow_up_height = AnimationManager.getAnimFrameHeight(760, 0);
        int cas_app_buttons_arrow_up_y = 0 + ((cas_app_buttons_panel_height - cas_app_buttons_arrow_up_height) >> 1);
        int cas_app_buttons_arrow_down_y = 0 + 245 - ((cas_app_buttons_panel_height - cas_app_buttons_arrow_up_height) >> 1);
        int cas_app_buttons_arrow_x = 2 + ((cas_app_simrend_panel_x - cas_app_buttons_arrow_up_width) >> 1) + (cas_app_buttons_arrow_up_width >> 1);
        if (StateMenu_m_casButtonIndex > 0) {
            StateMenu_m_casUpArrow.drawAnim(cas_app_buttons_arrow_x, cas_app_buttons_arrow_up_y);
        }
        if (StateMenu_m_casButtonIndex < cas_app_buttons_amount - 1) {
            StateMenu_m_casDownArrow.drawAnim(cas_app_buttons_arrow_x, cas_app_buttons_arrow_down_y);
        }
        ArrayOptimizer.PMGraphics_setClip(6, cas_app_simrend_panel_y, cas_app_simrend_panel_width, cas_app_simrend_panel_height);
        int cas_app_buttons_yofs = cas_app_simrend_panel_y + (StateMenu_m_casButtonsOffsetF >> 16);
        int cas_app_buttons_total_height = cas_app_buttons_height * 13 - 2;
        // center the button list when it is shorter than the panel
        if (cas_app_simrend_panel_height > cas_app_buttons_total_height) {
            cas_app_buttons_yofs -= (cas_app_simrend_panel_height - cas_app_buttons_total_height) >> 1;
        }
        for (i = 0; i < cas_app_buttons_amount; i++) {
            int iAnim = (i == StateMenu_m_casButtonIndex) ? (767) : (766);
            int iFrame = i;
            // Disabled buttons draw frame 0 of their own anim instead of their list frame.
            if ((StateMenu_BUTTON_STRINGS[i] == 215) && (!StateMenu_m_casArms)) {
                iAnim = 765;
                iFrame = 0;
            }
            if ((StateMenu_BUTTON_STRINGS[i] == 208) && (!StateMenu_m_casLegs)) {
                iAnim = 764;
                iFrame = 0;
            }
            if ((StateMenu_BUTTON_STRINGS[i] == 206) && (!StateMenu_m_casHairAcc)) {
                iAnim = 763;
                iFrame = 0;
            }
            AnimationManager.drawAnimFrame(iAnim, iFrame, cas_app_buttons_panel_center_x, cas_app_buttons_yofs);
            cas_app_buttons_yofs += cas_app_buttons_height;
        }
        ArrayOptimizer.PMGraphics_setClip(clipoffx, clipoffy, clipw, cliph);
        boolean genderSelected = StateMenu_m_casButtonIndex == 0;
        curx = cas_app_sims_center_x;
        if (Main.m_simData.getSimAttribute(0, 0) == 0) {
            // The sim is moved right by a sixteenth of frame 786's width when attribute 0 is 0,
            // and by an eighth of frame 783's width otherwise.
            curx += AnimationManager.getAnimFrameWidth(786, 0) >> 4;
        } else {
            curx += AnimationManager.getAnimFrameWidth(783, 0) >> 3;
        }
        StateMenu_drawCASSim(curx, 212 + 0, false);
        int cas_app_colors_panel_x = 2 + cas_app_simrend_panel_x + CAS_APP_BUTTONS_LEFT_STRIPE_WIDTH;
        int cas_app_colors_panel_width = 240 - cas_app_simrend_panel_x - CAS_APP_BUTTONS_LEFT_STRIPE_WIDTH - 2 * CAS_APP_COLOR_SELECT_MARGIN;
        int cas_app_colors_panel_y = 0;
        cas_app_colors_panel_y = Debug.UserInterface_drawDropDownDoubleTitle(cas_app_colors_panel_x, cas_app_colors_panel_width, 221, StateMenu_BUTTON_STRINGS[StateMenu_m_casButtonIndex]);
        int cas_app_buttons_varitem_anim = StateMenu_m_casAttributesButtonsAnim;
        if (cas_app_buttons_varitem_anim != 359) {
            int attrx = cas_app_sims_center_x;
            // The strip sits 19% of the way from the title bottom down to y = 179.
            int attry = cas_app_colors_panel_y + 19 * (179 - cas_app_colors_panel_y) / 100;
            AnimationManager.drawAnimFrame(cas_app_buttons_varitem_anim, 0, attrx, attry);
            AnimationManager.getAnimFrameCollisionBox(StateMenu_m_tempInt4, cas_app_buttons_varitem_anim, 0, 0);
            int colMinIndex = StateMenu_m_casAttributeIndexMin;
            int colMaxIndex = StateMenu_m_casAttributeIndexMax;
            boolean usesPalette = StateMenu_m_casAttributePatch != -1;
            int colX = attrx + StateMenu_m_tempInt4[0];
            int colY = attry + StateMenu_m_tempInt4[1];
            int colWidth = StateMenu_m_tempInt4[2];
            int colHeight = StateMenu_m_tempInt4[3];
            int colCenterY = colY + (colHeight >> 1);
            int colButtonWidth = AnimationManager.getAnimFrameWidth(762, 0);
            ArrayOptimizer.PMGraphics_setClip(colX, colY, colWidth, colHeight);
            // Anim-frame options are offset by half a button, since they are drawn from their
            // centre; swatches are offset from their corner.
            curx = colX + (StateMenu_m_casColorsOffsetF >> 16) + (usesPalette ? (0) : (colButtonWidth >> 1));
            int startIndex = colMinIndex;
            int endIndex = colMaxIndex;
            // patches 4 and 6 skip their first palette entry
            if ((StateMenu_m_casAttributePatch == 4) || (StateMenu_m_casAttributePatch == 6)) {
                startIndex = 0;
                endIndex = colMaxIndex - 1;
            }
            for (i = startIndex; i <= endIndex; i++) {
                if (usesPalette) {
                    if ((StateMenu_m_casAttributePatch == 4) || (StateMenu_m_casAttributePatch == 6)) {
                        byte[] pal = Main.m_simWorld.getPal(StateMenu_m_casAttributePatch);
                        // pal2 is pal without entry 0, so strip index i shows pal[i + 1], and the
                        // selected attribute index is shifted down by one to match.
                        byte[] pal2 = new byte[pal.length - 1];
                        int correctIndex = StateMenu_m_casAttributeIndex - 1;
                        for (int j = 1; j < pal.length; j++) {
                            pal2[j - 1] = pal[j];
                        }
                        StateMenu_renderCASColor(curx, colCenterY, Main.m_simWorld.getPatch(pal2[i]), i == correctIndex);
                    } else {
                        byte[] pal = Main.m_simWorld.getPal(StateMenu_m_casAttributePatch);
                        StateMenu_renderCASColor(curx, colCenterY, Main.m_simWorld.getPatch(pal[i]), i == StateMenu_m_casAttributeIndex);
                    }
                } else {
                    AnimationManager.drawAnimFrame((i == StateMenu_m_casAttributeIndex) ? StateMenu_m_casAttributesAnimHi : StateMenu_m_casAttributesAnimLo, i, curx, colCenterY);
                }
                curx += colButtonWidth;
            }
            ArrayOptimizer.PMGraphics_setClip(clipoffx, clipoffy, clipw, cliph);
            if ((StateMenu_m_casAttributeIndex > colMinIndex) || (genderSelected)) {
                AnimationManager.getAnimFrameFirePoint(StateMenu_m_tempInt4, cas_app_buttons_varitem_anim, 0, 0);
                Debug.UserInterface_m_arrowLeftAnimPlayer.drawAnim(attrx + StateMenu_m_tempInt4[0], attry + StateMenu_m_tempInt4[1]);
                if (genderSelected) {
                    AnimationManager.drawAnimFrame(770, 0, attrx + StateMenu_m_tempInt4[0] + StateMenu_arrowWidthDouble, attry + StateMenu_m_tempInt4[1] + StateMenu_arrowHeightHalf);
                }
            }
            if ((StateMenu_m_casAttributeIndex < colMaxIndex) || (genderSelected)) {
                AnimationManager.getAnimFrameFirePoint(StateMenu_m_tempInt4, cas_app_buttons_varitem_anim, 0, 1);
                Debug.UserInterface_m_arrowRightAnimPlayer.drawAnim(attrx + StateMenu_m_tempInt4[0], attry + StateMenu_m_tempInt4[1]);
                if (genderSelected) {
                    AnimationManager.drawAnimFrame(770, 1, attrx + StateMenu_m_tempInt4[0] - StateMenu_arrowWidthDouble, attry + StateMenu_m_tempInt4[1] + StateMenu_arrowHeightHalf);
                }
            }
        }
        Main.renderSoftkeyBar();
    }

    /**
     * Draws one colour swatch from palette entries 1 to 3. A selected swatch gets a frame 6 px
     * larger, in two layers. Then come a 1 px outline, a base in entry 1, an inner block in entry
     * 2 over 80% of the inner height, and a top band in entry 3 over 30%. Example: size 12 gives
     * inner 10, block 8 and band 3. An odd size such as 11 gives inner 9 and block 7 + 1 = 8.
     */
    public static void StateMenu_renderCASColor(int x, int y, int[] pal, boolean selected) {
        AnimationManager.getAnimFrameCollisionBox(StateMenu_m_tempInt4, 761, 0, 0);
        int cx = x + StateMenu_m_tempInt4[0],
                cy = y + StateMenu_m_tempInt4[1];
        int size = StateMenu_m_tempInt4[2];
        if (selected) {
            int size2 = size + 6;
            AnimationManager.setColor(47);
            ArrayOptimizer.PMGraphics_fillRect(cx - 3, cy - 3, size2, size2);
            size2 -= 2;
            AnimationManager.setColor(48);
            ArrayOptimizer.PMGraphics_fillRect(cx - 2, cy - 2, size2, size2);
        }
        boolean isEven = size % 2 == 0;
        int border = 240;
        // border is set to 240 and then compared with 300, so the else branch runs and the border
        // is 1 px.
        if (border > 300) {
            border = border / 200;
        } else {
            border = 1;
        }
        int inner = size - (border << 1);
        int size0 = (inner * 80) / 100;
        int size1 = (inner * 30) / 100;
        // The band is kept at 1 px or more whenever the inner area is larger than 2 px.
        size1 = (size1 == 0 && inner > 2) ? (1) : (size1);
        if (!isEven) {
            size0++;
        }
        ArrayOptimizer.PMGraphics_setColor(31);
        ArrayOptimizer.PMGraphics_fillRect(cx - 1, cy - 1, size + 2, size + 2);
        ArrayOptimizer.PMGraphics_setColor(pal[1]);
        ArrayOptimizer.PMGraphics_fillRect(cx, cy, size, size);
        ArrayOptimizer.PMGraphics_setColor(pal[2]);
        ArrayOptimizer.PMGraphics_fillRect(cx + border, cy + border, inner, size0);
        if (size1 > 0) {
            ArrayOptimizer.PMGraphics_setColor(pal[3]);
            ArrayOptimizer.PMGraphics_fillRect(cx + border, cy + border, inner, size1);
        }
    }

    /**
     * Persona page keys. Back returns to appearance. Positive soft key 2 moves on to traits.
     * Select (code 1 without 2048) makes the item under the cursor the persona and shows the next
     * soft key. Moving the cursor with code 32 or 64 rewraps the description and restarts its
     * scroll.
     */
    public static void StateMenu_processKeysCASPersona() {
        Debug.UserInterface_processKeysList();
        if (!Main.softPressNeg(4) && !ArrayHandler.PMInput_isPressed(4)) {
            if (Main.softPressPos(2)) {
                StateMenu_stateTransition(12);
            } else if (ArrayHandler.PMInput_isPressed(1) && !ArrayHandler.PMInput_isPressed(2048)) {
                Main.m_simData.m_persona = Debug.UserInterface_getListCursor();
                Main.setSoftKeys(4, 2);
            }
        } else {
            StateMenu_stateTransition(10);
        }
        if (ArrayHandler.PMInput_isPressed(32)) {
            Debug.UserInterface_wrapStrings = true;
            Debug.UserInterface_resetTextScrollTimer = true;
            Debug.UserInterface_textOffsetTimer = 0;
        }
        if (ArrayHandler.PMInput_isPressed(64)) {
            Debug.UserInterface_wrapStrings = true;
            Debug.UserInterface_resetTextScrollTimer = true;
            Debug.UserInterface_textOffsetTimer = 0;
        }
    }

    /**
     * Full-screen UI page 20, with the centred preview at (240, 245) and the soft key bar.
     */
    public static void StateMenu_renderCASPersona() {
        Debug.UserInterface_drawUIFullScreen(20);
        StateMenu_drawCASSim(240, 245, true);
        Main.renderSoftkeyBar();
    }

    /**
     * One list row per persona; the meaning of the other two arguments is not shown here.
     */
    public static void StateMenu_initListPersonas() {
        Debug.UserInterface_initList(Main.m_simData.m_personaAmount, 16, 0);
    }

    /**
     * Draws the list rows visible from the list offset until the area is full. The chosen persona
     * uses font 0 with highlight 46, and the row under the cursor gets highlight 53, which wins
     * over 46. Each row's touch id is 12 plus its index.
     */
    public static void StateMenu_drawListPersonas(int x, int y, int width, int height) {
        int it = StateMenu_listItemHeight,
                ix = x + (width >> 1),
                iy = y;
        int string;
        int i_start = Debug.UserInterface_getListOffset();
        int selectedItem = Debug.UserInterface_getListCursor();
        for (int i = i_start; iy < y + height && i < Debug.UserInterface_getListNum(); i++) {
            string = Main.m_simData.d_personaDescStrings[i];
            int color = -1,
                    font;
            if (i == Main.m_simData.m_persona) {
                font = 0;
                color = 46;
            } else {
                font = 1;
            }
            if (i == selectedItem) {
                color = 53;
            }
            if (color != -1) {
                Debug.UserInterface_drawListSelect(x, iy, width, it, y + height, color, i);
            }
            AnimationManager.TextHandler_drawString(string, font, ix, iy + (((it) >> 1)) + 1, 0x03);
            ArrayOptimizer.Touch_addTouchData(12 + i, x, iy, width, it);
            iy += it;
            Debug.UserInterface_drawListDivider(x, iy, width);
        }
    }

    /**
     * Draws the persona description box, from below the last page element down to 2 px above the
     * message box bottom, and returns its height. With simulate set, nothing is drawn and the wrap
     * flag is left alone. The text is rewrapped only when UserInterface_wrapStrings is set, and
     * that flag is cleared after drawing.
     */
    public static int StateMenu_drawUIPersonaDesc(boolean simulate, int cursorX, int cursorY, int lineX, int lineY) {
        int textWidth = lineX - 6 - 15;
        int x = cursorX,
                y = StateMenu_lastPageElementY
                + StateMenu_lastPageElementH + 1;
        int descH = StateMenu_messageBoxY + StateMenu_messageBoxHeight - y - 2;
        if (!simulate) {
            Debug.UserInterface_drawDescBox(x, y, lineX, descH);
            int textX = 3 + x,
                    textY = 3 + y,
                    lineHeight = AnimationManager.TextHandler_getLineHeight(1) + 1;
            int bodySmartID = 0;
            int visibleHeight = descH - 3;
            int clipX = ArrayOptimizer.PMGraphics_getClipX();
            int clipY = ArrayOptimizer.PMGraphics_getClipY();
            int clipW = ArrayOptimizer.PMGraphics_getClipWidth();
            int clipH = ArrayOptimizer.PMGraphics_getClipHeight();
            ArrayOptimizer.PMGraphics_setClip(clipX, textY - 1, clipW, visibleHeight);
            if (Debug.UserInterface_wrapStrings) {
                AnimationManager.TextHandler_wrapStringChunk(bodySmartID, Main.m_simData.d_personaLongDescStrings[Debug.UserInterface_getListCursor()], 1, textWidth - 2);
            }
            // The extra line is the heading drawn above the body.
            int numWrappedLines = AnimationManager.TextHandler_getNumWrappedLinesChunk(bodySmartID) + 1;
            int maxLines = visibleHeight / lineHeight;
            int scrollDist = numWrappedLines > maxLines ? numWrappedLines * lineHeight - visibleHeight + 1 : 0;
            int yOffset = 0;
            // wait, scroll down 700 ms per hidden line, wait again, then restart
            int waitTime = 3000;
            int scrollTime = (numWrappedLines - maxLines) * 700;
            if (Debug.UserInterface_textOffsetTimer > 2 * waitTime + scrollTime) {
                Debug.UserInterface_textOffsetTimer = 0;
            } else if (Debug.UserInterface_textOffsetTimer > waitTime + scrollTime) {
                yOffset -= scrollDist;
            } else if (Debug.UserInterface_textOffsetTimer > waitTime) {
                // Reached only when the timer is past waitTime and at most waitTime + scrollTime,
                // which needs scrollTime above 0, so this division never has 0 below it.
                yOffset -= scrollDist * (Debug.UserInterface_textOffsetTimer - waitTime) / scrollTime;
            }
            textY += yOffset;
            AnimationManager.TextHandler_drawString(217, 1, textX, textY, 0x14);
            textY += Debug.UserInterface_m_uiWrappedLineHeight;
            AnimationManager.TextHandler_drawWrappedStringChunk(bodySmartID, Main.m_simData.d_personaLongDescStrings[Debug.UserInterface_getListCursor()], 1, textWidth - 2, textX, textY, 0x14);
            ArrayOptimizer.PMGraphics_setClip(clipX, clipY, clipW, clipH);
        }
        if (!simulate) {
            Debug.UserInterface_wrapStrings = false;
        }
        return descH;
    }

    /**
     * Advances the text scrollers during the traits page.
     */
    public static void StateMenu_updateCASTraits(int dt) {
        AnimationManager.TextHandler_updateScrollers(dt);
    }

    /**
     * Traits page keys. Back resets the persona description and returns to page 11. Positive soft
     * key 2 moves on to naming. Select toggles the trait under the cursor, adding it when
     * hasSimGotTrait returns -1 and removing it otherwise. The next soft key is shown only while
     * exactly 5 traits are held.
     */
    public static void StateMenu_processKeysCASTraits() {
        Debug.UserInterface_processKeysList();
        if (!Main.softPressNeg(4) && !ArrayHandler.PMInput_isPressed(4)) {
            if (Main.softPressPos(2)) {
                StateMenu_stateTransition(13);
            } else if (ArrayHandler.PMInput_isPressed(1) && !ArrayHandler.PMInput_isPressed(2048)) {
                int index = Debug.UserInterface_getListCursor();
                if (Main.m_simData.hasSimGotTrait(0, index) == -1) {
                    Main.m_simData.traitPlayerAdd(index);
                } else {
                    Main.m_simData.traitPlayerRemove(index);
                }
                Main.setSoftKeys(4, (Main.m_simData.getNumPlayerTraits() == 5) ? 2 : 0);
            }
        } else {
            Debug.UserInterface_wrapStrings = true;
            Debug.UserInterface_resetTextScrollTimer = true;
            Debug.UserInterface_textOffsetTimer = 0;
            StateMenu_stateTransition(11);
        }
    }

    /**
     * Full-screen UI page 21, with the same centred preview as the persona page.
     */
    public static void StateMenu_renderCASTraits() {
        Debug.UserInterface_drawUIFullScreen(21);
        StateMenu_drawCASSim(240, 245, true);
        Main.renderSoftkeyBar();
    }

    public static void StateMenu_initListTraits() {
        Debug.UserInterface_initList(Main.m_simData.getTraitCount(), 16, 0);
    }

    /**
     * Same row drawing as the persona list, except that highlight 46 and font 0 mark every trait
     * the sim holds.
     */
    public static void StateMenu_drawListTraits(int x, int y, int width, int height) {
        int ix = x + (width >> 1),
                iy = y;
        int string;
        int i_start = Debug.UserInterface_getListOffset(),
                selectedItem = Debug.UserInterface_getListCursor(),
                it = StateMenu_listItemHeight;
        for (int i = i_start; iy < y + height && i < Debug.UserInterface_getListNum(); i++) {
            string = Main.m_simData.d_traitDescStrings[i];
            int color = -1,
                    font;
            if (Main.m_simData.hasSimGotTrait(0, i) != -1) {
                font = 0;
                color = 46;
            } else {
                font = 1;
            }
            if (i == selectedItem) {
                color = 53;
            }
            if (color != -1) {
                Debug.UserInterface_drawListSelect(x, iy, width, it, y + height, color, i);
            }
            AnimationManager.TextHandler_drawString(string, font, ix, iy + (((it) >> 1)) + 1, 0x03);
            ArrayOptimizer.Touch_addTouchData(12 + i, x, iy, width, it);
            iy += it;
            Debug.UserInterface_drawListDivider(x, iy, width);
        }
    }

    /**
     * Puts the cursor on the last letter of the name and turns that letter into an index from 'A'.
     * Example: "AB" gives cursor 1 and index 1. The name must hold at least one letter.
     */
    public static void StateMenu_initCharEntry() {
        StateMenu_m_isCharSelected = false;
        StateMenu_m_cursorPosition = StateMenu_casNameString.length() - 1;
        StateMenu_m_charSelectedTime = 0;
        StateMenu_m_lastKeyPressed = -1;
        int ind = StateMenu_casNameString.length();
        StateMenu_m_charIndex = StateMenu_charToAscii(StateMenu_casNameString.charAt(ind - 1)) - 'A';
    }

    /**
     * Commits a letter that is being entered and moves the cursor one step, stopping at 8. It does
     * nothing when no letter is being entered.
     */
    public static void StateMenu_finishCharEntry() {
        if (StateMenu_m_isCharSelected) {
            StateMenu_m_isCharSelected = false;
            if (StateMenu_m_cursorPosition < 7 + 1) {
                StateMenu_m_cursorPosition++;
            }
            StateMenu_m_lastKeyPressed = -1;
        }
    }

    /**
     * Commits the letter by itself once it has been selected for 1250 ms.
     */
    public static void StateMenu_updateCASName(int dt) {
        StateMenu_m_charSelectedTime += dt;
        if (StateMenu_m_isCharSelected && StateMenu_m_charSelectedTime >= 1250) {
            StateMenu_finishCharEntry();
        }
    }

    /**
     * Name entry keys. Positive confirms only a non-empty name. Code 4 erases: at position 0 with
     * letter index 0 it leaves to traits; at position 0 otherwise it resets that letter to index
     * 0; elsewhere it steps back and shortens the name. Code 8 steps back the same way. Code 17
     * moves forward, up to position 7, with a new letter at index 0. Codes 32 and 64 change the
     * current letter.
     */
    public static void StateMenu_processKeysCASName() {
        boolean quit = false;
        if (Main.softPressPos()) {
            if (ArrayHandler.Rms_getSimNameLength() != 0) {
                StateMenu_stateTransition(18);
            }
        } else if (ArrayHandler.PMInput_isPressed(4)) {
            StateMenu_finishCharEntry();
            int prev = StateMenu_m_cursorPosition;
            // Leaves only when already on the first letter with index 0.
            quit = prev == 0 && StateMenu_m_charIndex == 0;
            if (!quit) {
                if (StateMenu_m_cursorPosition != 0) {
                    StateMenu_m_cursorPosition--;
                }
                StateMenu_m_charIndex = ArrayHandler.Rms_getSimNameCharIndex(StateMenu_m_cursorPosition);
                if (StateMenu_m_cursorPosition == 0 && prev == 0) {
                    StateMenu_m_charIndex = 0;
                    ArrayHandler.Rms_setSimNameCharIndex(0, 0);
                }
                ArrayHandler.Rms_setSimNameLength(StateMenu_m_cursorPosition + 1);
            }
        } else if (Main.softPressNeg()) {
            quit = true;
        } else if (ArrayHandler.PMInput_isPressed(8)) {
            if (StateMenu_m_cursorPosition != 0) {
                StateMenu_m_cursorPosition--;
            }
            StateMenu_m_charIndex = ArrayHandler.Rms_getSimNameCharIndex(StateMenu_m_cursorPosition);
            ArrayHandler.Rms_setSimNameLength(StateMenu_m_cursorPosition + 1);
        } else if (ArrayHandler.PMInput_isPressed(17)) {
            if (StateMenu_m_cursorPosition < 7) {
                StateMenu_m_cursorPosition++;
                StateMenu_m_charIndex = 0;
            }
            ArrayHandler.Rms_setSimNameCharIndex(StateMenu_m_cursorPosition, StateMenu_m_charIndex);
        } else if (ArrayHandler.PMInput_isPressed(32)) {
            StateMenu_m_charIndex++;
            ArrayHandler.Rms_setSimNameCharIndex(StateMenu_m_cursorPosition, StateMenu_m_charIndex);
        } else if (ArrayHandler.PMInput_isPressed(64)) {
            StateMenu_m_charIndex--;
            ArrayHandler.Rms_setSimNameCharIndex(StateMenu_m_cursorPosition, StateMenu_m_charIndex);
        }
        if (quit) {
            StateMenu_stateTransition(12);
        }
    }

    public static int StateMenu_charToAscii(char c) {
        return (int) c;
    }

    /**
     * Draws the name page: the gradient background, the title, the centred name with an underline
     * cursor, the sim portrait, and a box with the persona title and the five trait names. The box
     * goes just below the portrait when the portrait does not fit above a bottom-aligned box, and
     * near the bottom otherwise.
     */
    public static void StateMenu_renderCASName() {
        int wndX = 0,
                wndY = 0,
                wndWidth = 240,
                wndHeight = 245;
        StateMenu_renderCASBackground(wndX, wndY, wndWidth, wndHeight);
        // Six text lines plus 31 px of padding and title bar; five of those lines hold the traits.
        int boxHeight = Debug.UserInterface_m_uiTextHeight * (5 + 1) + 6 + 25;
        wndX = 36;
        wndWidth = 168;
        int titleBottom = Debug.UserInterface_drawDropDownDoubleTitle(wndX, wndWidth, 0x20a, -1);
        int simHeight = AnimationManager.getAnimFrameHeight(789, 0);
        int boxY;
        if (simHeight > 245 - titleBottom - boxHeight - 2) {
            boxY = titleBottom + simHeight + 3;
        } else {
            boxY = 245 - boxHeight + 4;
        }
        SDKString s = StateMenu_casNameString;
        int x = wndX + ((wndWidth - AnimationManager.TextHandler_getStringWidth(s, 1)) >> 1);
        int y = titleBottom - 16;
        int h = AnimationManager.TextHandler_getLineHeight(1) - 2;
        AnimationManager.TextHandler_drawString(s, 1, x, y, 0x14);
        int selIndex = -1;
        // cursor blinks with a 750 ms period unless a character is being entered
        if (StateMenu_m_isCharSelected || (StateMenu_m_charSelectedTime / 750) % 2 == 1) {
            selIndex = StateMenu_m_cursorPosition;
        }
        if (selIndex != -1) {
            int smallSize = 5;
            int cursorX = x;
            if (s != null) {
                cursorX += Event.Ea_getSubStringSize(s, 0, selIndex);
                if (selIndex != ArrayHandler.Rms_getSimNameLength()) {
                    // The underline is as wide as the letter under it, or 5 px when the cursor is
                    // past the last letter.
                    smallSize = Event.Ea_getSubStringSize(s, selIndex, 1);
                }
            }
            AnimationManager.setColor(0);
            ArrayOptimizer.PMGraphics_fillRect(cursorX, y + h, smallSize, 1);
        }
        int simY = ((boxY - titleBottom) >> 1) + titleBottom;
        AnimationManager.drawAnimFrame(789, 0, 120, simY);
        AnimationManager.getAnimFrameFirePoint(StateMenu_m_tempInt4, 789, 0, 0);
        Debug.UserInterface_drawHUDSim(120 + StateMenu_m_tempInt4[0], simY + StateMenu_m_tempInt4[1], true);
        Debug.UserInterface_drawTitleBox(36, boxY, 168, boxHeight, Main.m_simData.d_personaDescStrings[Main.m_simData.m_persona], 1);
        int ty = boxY + 21;
        Debug.UserInterface_drawDescBox(39, ty, 162, Debug.UserInterface_m_uiTextHeight * 5 + 6);
        int infoy = ty + 3;
        ++infoy;
        for (int i = 0; i < 5; i++) {
            AnimationManager.TextHandler_drawString(Main.m_simData.d_traitDescStrings[Main.m_simData.getSimTrait(0, i)], 1, 120, infoy, 0x11);
            infoy += Debug.UserInterface_m_uiTextHeight;
        }
        Main.renderSoftkeyBar();
    }

    /**
     * Slot screen keys. Screen 14 cycles through 3 slots plus the delete button at index 3; screen
     * 15 only through the slots, with wrap-around, so moving up from 0 reaches 3 on screen 14.
     * Select on the delete button opens screen 15. On 15 it asks to delete an active slot. On 14
     * it resumes an active slot or starts sim creation in an empty one. Back goes from 14 to the
     * main menu and from 15 to 14.
     */
    public static void StateMenu_processKeysSelectSim() {
        boolean pressedSelect = ArrayHandler.PMInput_isReleased(1);
        int prevIdx = StateMenu_m_deleteButtonSelected ? 3 : ArrayHandler.Rms_gameSlotIndex;
        int idx = prevIdx, amount = 3 + ((StateMenu_m_state == 14) ? (1) : (0));
        if (Main.softPressNeg()) {
            StateMenu_prevSelectedSaveScreenButton = 0;
            StateMenu_stateTransition((StateMenu_m_state == 14) ? (7) : (14));
        } else if (ArrayHandler.PMInput_isPressed(1) || Main.softPressPos()) {
            if (StateMenu_m_deleteButtonSelected) {
                StateMenu_stateTransition(15);
            } else if (StateMenu_m_state == 15) {
                if (ArrayHandler.Rms_getRMSActiveGame()) {
                    StateMenu_stateTransition(16);
                }
            } else if (ArrayHandler.Rms_getRMSActiveGame()) {
                ArrayHandler.Rms_beginGame();
                GlobalConstants.PMStateManager_set(GlobalConstants.PMStateManager_STATE_INGAME, -1);
            } else {
                StateMenu_casStart();
            }
        } else if (ArrayHandler.PMInput_isPressed(32)) {
            idx = (idx + amount - 1) % amount;
        } else if (ArrayHandler.PMInput_isPressed(64)) {
            idx = (idx + 1) % amount;
        }
        if (idx != prevIdx) {
            StateMenu_m_deleteButtonSelected = idx == 3;
            // A real slot becomes the save slot, and the preview is reloaded only if that slot
            // holds a game.
            if (!StateMenu_m_deleteButtonSelected) {
                ArrayHandler.Rms_setRMSGameSlotIndex(idx);
                if (ArrayHandler.Rms_getRMSActiveGame()) {
                    StateMenu_reloadCASSim(false);
                }
            }
            if (StateMenu_m_state == 15) {
                Main.setSoftKeys(64, ArrayHandler.Rms_getRMSActiveGame() ? (32) : (0));
            }
        }
        // Uses the release of code 1 rather than the press to remember the slot last chosen.
        if (pressedSelect) {
            StateMenu_prevSelectedSaveScreenButton = ArrayHandler.Rms_gameSlotIndex;
        }
    }

    /**
     * Draws the slot screen: a portrait panel on the left, with the preview when an active slot is
     * chosen, then three slot buttons that share the space above a four-line description box. The
     * box shows persona, mood, career and money. Screen 14 adds the delete button, whose touch id
     * 15 matches slot index 3.
     */
    public static void StateMenu_renderSelectSim() {
        int slotsAmount = 3;
        AnimationManager.setColor(StateMenu_m_state == 14 ? (48) : (14));
        ArrayOptimizer.PMGraphics_fillRect(0, 0, 240, 245);
        int clipx = ArrayOptimizer.PMGraphics_getClipX(),
                clipy = ArrayOptimizer.PMGraphics_getClipY(),
                clipw = ArrayOptimizer.PMGraphics_getClipWidth(),
                cliph = ArrayOptimizer.PMGraphics_getClipHeight();
        ArrayOptimizer.PMGraphics_setClip(clipx, 3, clipw, 239);
        StateMenu_renderCASBackground(3, 3, 64, 239);
        ArrayOptimizer.PMGraphics_setClip(clipx, clipy, clipw, cliph);
        AnimationManager.setColor(0);
        ArrayOptimizer.PMGraphics_drawRect(3, 3, 63, 238);
        if ((!StateMenu_m_deleteButtonSelected) && (ArrayHandler.Rms_getRMSActiveGame())) {
            StateMenu_drawCASSim(35, 210, false);
        }
        int by = Debug.UserInterface_drawDropDownTitle(70, 167, (StateMenu_m_state == 14) ? (789) : (262)) + 3;
        int hi = Debug.UserInterface_m_uiTextHeight * 4 + 8;
        int descY = 220 - hi;
        // Splits the height left between the title and the description box equally among the
        // slots, with 3 px gaps.
        int hb = (descY - 3 - by - 6) / slotsAmount;
        for (int i = 0; i < slotsAmount; i++) {
            Debug.UserInterface_drawButtonBox(70, by, 167, hb, (!StateMenu_m_deleteButtonSelected) && (i == ArrayHandler.Rms_gameSlotIndex), ArrayHandler.Rms_getRMSActiveGame(i) ? ArrayHandler.Rms_getSimName(i) : AnimationManager.TextHandler_getString(525), false);
            ArrayOptimizer.Touch_addTouchData(12 + i, 70, by, 167, hb);
            by += hb + 3;
        }
        Debug.UserInterface_drawDescBoxDark(70, descY, 167, hi);
        if ((!StateMenu_m_deleteButtonSelected) && (ArrayHandler.Rms_getRMSActiveGame())) {
            int lineH = Debug.UserInterface_m_uiTextHeight;
            int iy = descY + 4 + 1;
            AnimationManager.TextHandler_drawString(Main.m_simData.d_personaDescStrings[Main.m_simData.m_persona], 1, 74, iy, 0x14);
            iy += lineH;
            int mood = Main.m_simData.m_moodDesc;
            AnimationManager.TextHandler_drawString(849, 1, 74, iy, 0x14);
            AnimationManager.TextHandler_drawString(mood, 1, 233, iy, 0x18);
            iy += lineH;
            int career = Main.m_simData.getSimCareer(0);
            int jobname = Main.m_simData.getCareerDescString(career);
            int size = AnimationManager.TextHandler_getStringWidth(161, 1);
            size += AnimationManager.TextHandler_getStringWidth(jobname, 1);
            AnimationManager.TextHandler_getLineHeight(1);
            // a long career name moves to the next line
            boolean wrapJob = size > 142;
            AnimationManager.TextHandler_drawString(161, 1, 74, iy, 0x14);
            AnimationManager.TextHandler_drawString(jobname, 1, 233, wrapJob ? iy + lineH : iy, 0x18);
            iy += lineH;
            if (wrapJob) {
                iy += lineH - 1;
            }
            SDKString str = AnimationManager.TextHandler_clearStringBuffer();
            AnimationManager.TextHandler_appendMoneyToBuffer(Main.m_simData.getMoney());
            AnimationManager.TextHandler_drawString(str, 1, 74, iy, 0x14);
        }
        if (StateMenu_m_state == 14) {
            Debug.UserInterface_drawButtonBox(70, 223, 167, 19, StateMenu_m_deleteButtonSelected, 263);
            ArrayOptimizer.Touch_addTouchData(15, 70, 223, 167, 19);
        }
        Main.renderSoftkeyBar();
    }

    /**
     * Returns the canvas app time. StateMenu_update takes the difference between two calls as the
     * frame interval.
     */
    public static long PMTimer_tick() {
        return GameImpl.canvas.getAppTime();
    }

}
