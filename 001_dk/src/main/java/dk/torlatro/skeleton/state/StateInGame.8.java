package dk.torlatro.skeleton.state;

import com.ea.sdk.SDKString;
import dk.torlatro.skeleton.AnimPlayer;
import dk.torlatro.skeleton.AnimationManager;
import dk.torlatro.skeleton.ArrayHandler;
import dk.torlatro.skeleton.ArrayOptimizer;
import dk.torlatro.skeleton.Camera;
import dk.torlatro.skeleton.Cursor;
import dk.torlatro.skeleton.Debug;
import dk.torlatro.skeleton.Event;
import dk.torlatro.skeleton.Intro;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.MapObjectSim;

public class StateInGame
{
  public static boolean m_pauseMenuActive;
  public static int m_jobOfferCareer;
  public static int m_jobOfferLevel;
  public static int m_simInactivityTimer;

  //<editor-fold defaultstate="collapsed" desc="render">
  public static void renderInfoScreenNPCRelationship() {
    int npcIndex = getInfoSim();

    // back ground
    AnimationManager.setColor(0x000030);
    ArrayOptimizer.PMGraphics_fillRect(0, 0, 240, 260);

    // draw title
    int uiIndex = Debug.UserInterface_drawDropDownTitle(4, 232, 802);
    
    // setup placeholders for ui
    Debug.UserInterface_setUIPlaceholderString(1, Main.m_simData.getSimName(npcIndex));
    int partnerIndex = Main.m_simData.getSimPartner(npcIndex);
    if(partnerIndex == -1) {
      Debug.UserInterface_setUIPlaceholderString(2, 557);
      Debug.UserInterface_setUIPlaceholderString(3, 557);
    }
    else {
      Debug.UserInterface_setUIPlaceholderString(2, 622);
      Debug.UserInterface_setUIPlaceholderString(3, Main.m_simData.getSimName(partnerIndex));
    }
    // override when the sim's relationship state is 12
    if(Main.m_simData.m_currentRelStates[npcIndex] == 12) {
      Debug.UserInterface_setUIPlaceholderString(2, 622);
      Debug.UserInterface_setUIPlaceholderString(3, -1987);
    }
    // clear the partner entries when the partner's relationship state is 12
    if(partnerIndex >= 0 && partnerIndex < Main.m_simData.m_currentRelStates.length &&
       Main.m_simData.m_currentRelStates[partnerIndex] == 12) {
      Debug.UserInterface_setUIPlaceholderString(2, 557);
      Debug.UserInterface_setUIPlaceholderString(3, 557);
    }
    int cID = Main.m_simData.getSimCareer(npcIndex);
    Debug.UserInterface_setUIPlaceholderString(4, Main.m_simData.getCareerDescString(cID));
    // keep the last page element position across the full screen draw
    int oldY = Intro.StateMenu_lastPageElementY;
    int oldH = Intro.StateMenu_lastPageElementH;
    // draw ui
    Debug.UserInterface_drawUIFullScreen(15, uiIndex);
    
    // draw title
    Debug.UserInterface_drawDropDownTitle(4, 232, 802);
    Intro.StateMenu_lastPageElementY = oldY;
    Intro.StateMenu_lastPageElementH = oldH;
  }

  public static int[] m_tempInt10 = new int[10];

  public static int drawUIRelationship(boolean teardown, int x, int y, int w, int h)
  {
    int h1 = AnimationManager.getAnimFrameHeight(734, 0);
    AnimationManager.TextHandler_getLineHeight(1);

    if (!teardown)
    {
      int simIndex = getInfoSim();

      int currentY = y;

      int relState = Main.m_simData.getRelState(simIndex);
      // 256*256 is 65536, the fixed-point 1.0 that drawAnimBar takes as its percent, so the main
      // bar is always drawn full width.
      final int relLevelMax = 256*256;
      
      currentY += 2;
      drawRelBar(0, x, currentY, w, relState, relLevelMax, true);
      currentY += h1;

      Main.m_simData.getRelationshipLevels(simIndex, m_tempInt10);
      // The buffer holds pairs of values, a relation index and its max level, and at most two
      // pairs are read; a -1 index ends the list early.
      for (int i = 0; i < 4; i += 2)
      {
        int index = m_tempInt10[i];
        if (index == -1)
          break;
        int maxRel = m_tempInt10[i + 1];

        currentY += 2;
        drawRelBar(1 + i, x, currentY, w, index, maxRel, false);
        currentY += h1;
      }

      // clear the last page element height
      Intro.StateMenu_lastPageElementH = 0;

    }
    // The height is fixed whatever the loop draws: two bars' worth of spacing plus three rows of
    // h1. With h1 = 10 that gives 4 + 10 + 20 = 34. Teardown calls get the same value without
    // drawing anything.
    return 2 + 2 + h1 + (h1 + 0) * 2;
  }

  public static void drawUINPCPortrait(int x, int y, int w, int h)
  {
    Debug.UserInterface_drawHUDSim(x + w - 20, y + h - 1, getInfoSim(), true, 1, false);
  }

  public static void drawUIPlayerPortrait(int x, int y, int w, int h)
  {
    Debug.UserInterface_drawHUDSim(x + w - 20, y + h - 1, 0, true, 0, false);
  }

  public static void drawAnimBar(int x, int y, int width, int percent, int leftFrame, int rightFrame, int middleFrame, int playerIndex)
  {

    // The caller's clip is saved here and put back at the end, because the two setClip calls below
    // narrow it to the filled part of the bar.
    int oldClipX = ArrayOptimizer.PMGraphics_getClipX();
    int oldClipY = ArrayOptimizer.PMGraphics_getClipY();
    int oldClipW = ArrayOptimizer.PMGraphics_getClipWidth();
    int oldClipH = ArrayOptimizer.PMGraphics_getClipHeight();

    // clip portion of bar
    int barSizeW = Camera.MathExt_Fmul(width, percent);

    int leftW = AnimationManager.getAnimFrameWidth(leftFrame, playerIndex);
    int rightW = AnimationManager.getAnimFrameWidth(rightFrame, playerIndex);
    // The middle piece is capped both by the gap between the two end caps and by the filled width
    // minus the left cap. For width 100, end caps of 4, and a fill of 50, this gives min(92, 46) =
    // 46.
    int middleW = Math.min(width - rightW - leftW, barSizeW - leftW);

    // This clip limits both end caps to the filled width, so the right cap only shows once the
    // fill reaches the right edge.
    ArrayOptimizer.PMGraphics_setClip(x, oldClipY, barSizeW, oldClipH);

    AnimationManager.drawAnimFrame(leftFrame, playerIndex, x, y);
    AnimationManager.drawAnimFrame(rightFrame, playerIndex, x + width - rightW, y);

    ArrayOptimizer.PMGraphics_setClip(x + leftW, oldClipY, middleW, oldClipH);

    AnimationManager.drawAnimFrame(middleFrame, playerIndex, x + leftW, y);

    ArrayOptimizer.PMGraphics_setClip(oldClipX, oldClipY, oldClipW, oldClipH);
  }

  public static void drawStatusBar(int x, int y, int w, int value)
  {
    // A full-width bar is drawn as the background first, and then the filled part is drawn over it
    // with a frame set picked from the value.
    drawAnimBar(x, y, w, 65536, 744, 745, 743, 0);
    // 2293760 is 35 in 16.16 fixed point, so values below 35 use frame set 2 and the rest use set
    // 1.
    int playerIndex = value < 2293760 ? 2 : 1;
    // The value is divided by 6553600, which is 100 in fixed point. A value of 50.0 therefore
    // gives a percent of 32768, which is half the bar.
    int percent = Camera.MathExt_Fdiv(value, 6553600);
    drawAnimBar(x, y, w, percent, 744, 745, 743, playerIndex);
  }

  public static void drawRelBar(int index, int x, int y, int w, int relState, int relLevelMax, boolean anim)
  {
    final int PADDING = 1;
    // The width is widened by one pixel before both bars and the scroller use it.
    w += PADDING;

    int relStateFlags = Main.m_simData.getRelStateFlags(relState);
    int playerIndex = 2;
    // Flag bit 2 is tested before bit 1, so when both are set bit 2 wins. When neither is set the
    // frame set stays at 2.
    if ((relStateFlags & 2) != 0)
      playerIndex = 1;
    else if ((relStateFlags & 1) != 0)
      playerIndex = 3;

    // In the animated case this single bar is drawn full width in the state colour. In the static
    // case it is a neutral background, and the filled level bar goes on top with the frame set
    // shifted by 3.
    drawAnimBar(x, y, w, 65536, 735, 736, 734, anim ? playerIndex : 0);

    if (!anim)
      drawAnimBar(x, y, w, relLevelMax, 735, 736, 734, playerIndex + 3);

    int scrollerIndex = anim ? 0 : 1;
    
    AnimationManager.TextHandler_renderScroller(index, Main.m_simData.getRelStateDescString(relState), scrollerIndex, x + 2, y + 8, w - 4, 3);
  }

  
  //</editor-fold>
  // <editor-fold defaultstate="collapsed" desc="state: STATE_JOB_OFFER">
  
  public static void showJobOffer(int career, int level) {
    hideQuickLinks();

    m_jobOfferCareer = career;
    m_jobOfferLevel = level;
    // A career of -1 means no offer is available. Only the generic message box is prepared, and
    // the requirements check is skipped.
    if(m_jobOfferCareer == -1) {
      Debug.UserInterface_prepareGenericMessageBox(533, 532);
    }
    else {
      // If the requirements are not met, the flow switches to the raise-failure state and returns
      // before the transition to state 10 below.
      if(!Main.m_simData.careerRequirementsMet(career, level)) {
        showJobRaiseFail(career, level);
        return;
      }
      int sim0JobId = Main.m_simData.getSimCareer(0);
      int formatId = 10;
      // The text format depends on the current job: 9 when sim 0 has none, 11 when the offer is in
      // the same career, and 10 otherwise.
      if(sim0JobId == -1) {
        formatId = 9;
      }
      else if(sim0JobId == m_jobOfferCareer){
        formatId = 11;
      }
      AnimationManager.TextHandler_wrapString(formatId, 1, Debug.UserInterface_m_uiMessageBoxWrapWidth);
    }

    stateTransition(10);
  }
  
  public static void processKeysJobOffer() {
    // With no offer, any of these three keys only closes the screen.
    if(m_jobOfferCareer == -1) {
      if(ArrayHandler.PMInput_isPressed(1) || Main.softPressPos() || Main.softPressNeg()) {
        stateTransition(5);  
      }
      return;
    }
    // On accept there is no transition here, so the state change has to come from code outside
    // this method.
    if(ArrayHandler.PMInput_isPressed(1) || Main.softPressPos()){
      
      // do career-specific stuff here
      Main.m_simData.careerAcceptJob(m_jobOfferCareer, m_jobOfferLevel);
      // dreams apply only above the first career level
      if(m_jobOfferLevel > 0) {
        Main.m_simData.dreamCompleteEvent(18);
        Main.m_simData.m_numTimesPromoted++;

        // check for fulfilling the final promotion
        if(m_jobOfferLevel == Main.m_simData.getCareerLevelCount(m_jobOfferCareer) - 1) {
          // the player has got the final job for his persona
          if(Main.m_simData.m_persona == 0 && m_jobOfferCareer == 0) {
            Main.m_simData.dreamCompleteEvent(19);
          }
          if(Main.m_simData.m_persona == 1 && m_jobOfferCareer == 1) {
            Main.m_simData.dreamCompleteEvent(25);
          }
          if(Main.m_simData.m_persona == 2 && m_jobOfferCareer == 2) {
            Main.m_simData.dreamCompleteEvent(36);
          }
          if(Main.m_simData.m_persona == 3 && m_jobOfferCareer == 3) {
            Main.m_simData.dreamCompleteEvent(48);
          }
        }
      }
    }
    else if(Main.softPressNeg()){
      stateTransition(5);  
    }
  }

  public static void renderJobOffer() {
    // career info screen for a job offer
    if(m_jobOfferCareer != -1) {
      renderInfoScreenCareer(true);
    }
    else {
      // no job available: show the message box
      renderMain();
      if(!m_pauseMenuActive) {
        Event.PostEffects_renderBackgroundDim();
        Debug.UserInterface_drawGenericMessageBox();
      }
    }

    renderSoftkeyBar();
  }

  //</editor-fold>
  // <editor-fold defaultstate="collapsed" desc="state: STATE_PAY">

  public static int m_payIncome;

  public static void finishWork()
  {
    if (Cursor.hide)
      Cursor.hide = false;

      // small chance of a career death after two days worked
      if(Main.randPercent() < 1 && Main.m_simData.m_careerDaysWorked >= 2) {
        killPlayer(Main.m_simData.getCareerDeathString());
      }
      else {
        stateTransition(11);
      }
  }

  public static void processKeysPay()
  {
    if (ArrayHandler.PMInput_isPressed(1) || Main.softPressPos() || Main.softPressNeg())
    {
      // sometimes the player gets a chance card once getting their pay
      int rand = Main.randPercent();
      // About 15% of the time the pay screen leads to a chance card, and otherwise to
      // chooseProducible. Neither path changes state here.
      if(rand < 15) {
        int cardID = Main.m_simData.getChanceCardForWork();
        triggerChanceCard(cardID);
      }
      else {
        Main.m_simData.chooseProducible();
      }
    }
  }

  public static void renderPay()
  {
    // pass income to payslip UI
    Debug.UserInterface_setUIPlaceholderString(1, 625);
    Debug.UserInterface_setUIPlaceholderString(2, 364);
    // The money text is built into a dynamic string with id -9, and that id is then used as the
    // placeholder reference.
    SDKString str = AnimationManager.TextHandler_clearStringBuffer();
    AnimationManager.TextHandler_appendMoneyToBuffer(m_payIncome);
    AnimationManager.TextHandler_dynamicString(-9, str);
    Debug.UserInterface_setUIPlaceholderString(3, -9);
    
    renderMain();

    if(!m_pauseMenuActive) {
      Event.PostEffects_renderBackgroundDim();
      Debug.UserInterface_drawUIFullScreen(22);
    }

    renderSoftkeyBar();
  }

  public static void showJobRaiseFail(int career, int level) {
    m_jobOfferCareer = career;
    m_jobOfferLevel = level;
    AnimationManager.TextHandler_wrapString(Main.m_simData.getCareerFailString(career, level), 1, Debug.UserInterface_m_uiMessageBoxWrapWidth);

    stateTransition(12); 

  }
  // </editor-fold>
  // <editor-fold defaultstate="collapsed" desc="state: STATE_RAISE_FAILURE">

  public static void renderRaiseFailure()
  {
    renderMain();

    if(!m_pauseMenuActive) {
      Event.PostEffects_renderBackgroundDim();

      int career = m_jobOfferCareer;
      int level = m_jobOfferLevel;
      // The requirements come in three pairs of (requirement, required value). A requirement of -1
      // ends the list, so later pairs are ignored once one is -1.
      byte[] cl = Main.m_simData.getCareerLevelRequirements(career, level);
      byte r0 = cl[0];
      byte val0 = cl[1];
      byte r1 = cl[2];
      byte val1 = cl[3];
      byte r2 = cl[4];
      byte val2 = cl[5];
      int bossId = Main.m_simData.getCareerBoss(career);
      int name = Main.m_simData.getSimName(bossId);
      
      // pass the boss name to the ui
      Debug.UserInterface_setUIPlaceholderString(0, name);
      Debug.UserInterface_setUIPlaceholderString(1, name);
      // The layout grows with each requirement present: 1 for none, then 22, 23 and 24 for one,
      // two or three. Each requirement gets its own dynamic string id, -9, -8 or -7, so one does
      // not overwrite another.
      int uiIndex = 1;
      if(r0 != -1) {
        uiIndex = 22;
        
        int stringId = Main.m_simData.getRequirementName(r0, career);
        Debug.UserInterface_setUIPlaceholderString(2, stringId);
        SDKString str = AnimationManager.TextHandler_clearStringBuffer();
        AnimationManager.TextHandler_appendIntToBuffer(Main.m_simData.getRequirementValue(r0, career));
        AnimationManager.TextHandler_appendStringIdToBuffer(345);
        AnimationManager.TextHandler_appendIntToBuffer(val0);
        AnimationManager.TextHandler_dynamicString(-9, str);
        Debug.UserInterface_setUIPlaceholderString(3, -9);
        
        if(r1 != -1) {
          uiIndex = 23;
          
          stringId = Main.m_simData.getRequirementName(r1, career);
          Debug.UserInterface_setUIPlaceholderString(4, stringId);
          str = AnimationManager.TextHandler_clearStringBuffer();
          AnimationManager.TextHandler_appendIntToBuffer(Main.m_simData.getRequirementValue(r1, career));
          AnimationManager.TextHandler_appendStringIdToBuffer(345);
          AnimationManager.TextHandler_appendIntToBuffer(val1);
          AnimationManager.TextHandler_dynamicString(-8, str);
          Debug.UserInterface_setUIPlaceholderString(5, -8);
          
          if(r2 != -1) {
            uiIndex = 24;
            
            stringId = Main.m_simData.getRequirementName(r2, career);
            Debug.UserInterface_setUIPlaceholderString(6, stringId);
            str = AnimationManager.TextHandler_clearStringBuffer();
            AnimationManager.TextHandler_appendIntToBuffer(Main.m_simData.getRequirementValue(r2, career));
            AnimationManager.TextHandler_appendStringIdToBuffer(345);
            AnimationManager.TextHandler_appendIntToBuffer(val2);
            AnimationManager.TextHandler_dynamicString(-7, str);
            Debug.UserInterface_setUIPlaceholderString(7, -7);
          
          }
        }
      }

      Debug.UserInterface_drawUIFullScreen(uiIndex);
    }

    renderSoftkeyBar();
  }

  public static void processKeysRaiseFailure() {
    if(ArrayHandler.PMInput_isPressed(1) || Main.softPressPos() ||
       ArrayHandler.PMInput_isPressed(4)) {
      stateTransition(5);  
    }
  }

  //  <editor-fold defaultstate="collapsed" desc="state: STATE_QUIT_JOB">
  public static void showQuitJob() {
    m_quitJobConfirmed = false;
    Debug.UserInterface_prepareGenericMessageBox(757, Main.m_simData.getCareerLevelDescString(Main.m_simData.getSimCareer(0), Main.m_simData.getSimCareerLevel(0)));

    stateTransition(13);
  }

  public static boolean m_quitJobConfirmed;

  public static void processKeysQuitJob() {
    // After the quit is confirmed, the same keys that confirmed it now close the screen. The
    // negative softkey always closes it.
    if(Main.softPressNeg() || (m_quitJobConfirmed && Main.softPressPos()) || (m_quitJobConfirmed && ArrayHandler.PMInput_isPressed(1))) {
      stateTransition(5);
      return;
    }
    
    if(Main.softPressPos() || ArrayHandler.PMInput_isPressed(1)) {
      // The boss has to be looked up before careerAcceptJob(-1, 0) clears sim 0's career.
      int sim0BossIndex = Main.m_simData.getCareerBoss(Main.m_simData.getSimCareer(0));
      Main.m_simData.careerAcceptJob(-1, 0);
      m_quitJobConfirmed = true;
      // reset keys
      setupSoftkeys();
      
      Main.m_simData.applyCommodity(sim0BossIndex, 2, 120, false);
      Main.m_simData.adjustRelLevels(sim0BossIndex, -2, 0);
      MapObjectSim sim0BossSim = findSim(sim0BossIndex);
      // The boss sim may not be on the map, so the feedback is skipped when findSim returns null.
      if(sim0BossSim != null) {
        sim0BossSim.simFeedback(10, 2450, 680, true, false);  
      }

      Debug.UserInterface_prepareGenericMessageBox(758, 92);
      return;
    }
  }

  public static void renderQuitJob() {
    renderMain();
    if(!m_pauseMenuActive) {
      Event.PostEffects_renderBackgroundDim();
      Debug.UserInterface_drawGenericMessageBox();
    }

    renderSoftkeyBar();
  }
  //</editor-fold>
  
  //</editor-fold>
  // <editor-fold defaultstate="collapsed" desc="state: DREAM">
  
  public static boolean m_showNewDream;
  public static AnimPlayer[] m_dreamAnimPlayers;

  public static void showNewDream() {
    m_showNewDream = true;  
  }

  public static void showExpiredDream(int dreamInfo) {
    showTickerMessage(619, Main.m_simData.getDreamDescString(dreamInfo));
  }

  public static void showNewDreamMessage() {
    hideQuickLinks();
    Camera.PMVibrate_vibrate(240);
    int text = 324;
    if(!Main.m_simData.isDreamToPromisePossible()) {
      text = 326;
    }
    AnimationManager.TextHandler_wrapString(text, 1, Debug.UserInterface_m_uiInfoBoxWrapWidth);
    stateTransition(14);
    
  }

  public static void renderNewDream() {
    renderMain();
    if(!m_pauseMenuActive) {
      Event.PostEffects_renderBackgroundDim();
      Debug.UserInterface_drawUIFullScreen(27);
    }

    renderSoftkeyBar();
  }

  public static void processKeysNewDream() {
    if(Main.softPressNeg()) {
      stateTransition(5);
      AnimationManager.TextHandler_resetScrollers();
      return;
    }
    if(ArrayHandler.PMInput_isPressed(1) || Main.softPressPos()) {
      // Accepting only converts the dream when that is possible; either way the screen closes.
      if(Main.m_simData.isDreamToPromisePossible()) {
        Main.m_simData.dreamToPromise();
      }
      stateTransition(5);
      AnimationManager.TextHandler_resetScrollers();
    }
  }

  public static void showNewPromise(int playerIndex) {
    // m_dreamAnimPlayers must have been set up with an entry for playerIndex before this is
    // called.
    m_dreamAnimPlayers[playerIndex].startAnim(702, 16);
  }
  public static void showGoalCompleted(int dreamInfo, int playerIndex) {
    showTickerMessage(347, Main.m_simData.getDreamDescString(dreamInfo));
    getPlayerSim().queueSimAction(9, null, 0, 0);

    // add the piece of the puzzle
    if(playerIndex != -1) {
      m_dreamAnimPlayers[playerIndex].startAnim(703, 16);
    }
  }

  //</editor-fold>
  // <editor-fold defaultstate="collapsed" desc="state: DOOR_KNOCK">
  public static void showDoorKnock(int npcIndex) {
    showTickerMessage(Main.m_simData.getSimName(npcIndex), 420);
  }

  //</editor-fold>
  // <editor-fold defaultstate="collapsed" desc="state: GET_ITEM">
  
  public static int m_showGetItem;
  public static int m_showGetItemQty;
  public static int m_showGetItemTitle;
  public static int m_showGetItemMessage;

  public static void showGetItem(int itemIndex, int itemQty, int messageTitle, int message) {
    m_showGetItem = itemIndex;
    m_showGetItemQty = itemQty;
    m_showGetItemTitle = messageTitle;
    
    // case: the inventory is full for this item
    if(Main.m_simData.getInventoryCount(itemIndex) == Main.m_simWorld.d_itemMaxInventory[itemIndex]) {
      message = 371;
    }
    m_showGetItemMessage = message;
  }

  public static void renderShowGetItem() {
    renderMain();
    if(!m_pauseMenuActive) {
      Event.PostEffects_renderBackgroundDim();
      Debug.UserInterface_drawUIFullScreen(28);
    }

    renderSoftkeyBar();
  }

  public static void processKeysShowGetItem() {
    
    if(ArrayHandler.PMInput_isPressed(1) || Main.softPressPos()) {
        // -1 marks that no item is being shown.
        m_showGetItem = -1;
        stateTransition(5);
        return;
    }
    
  }

  public static int drawUIGetItem(boolean dry, int x, int y, int w, int h) {
    final int ITEM_BOX_ICON_SIZE = 16;
    final int ITEM_BOX_PADDING = 3;
    final int ITEM_BOX_LINE_SPACE = 3;
    // A dry call only measures and returns the fixed height of 18.
    if(dry) {
      return 18;
    }

    int index = m_showGetItem;

    int iconX = x + ITEM_BOX_PADDING + (ITEM_BOX_ICON_SIZE >> 1);
    int iconY = y + 9;
    int descX = x + ITEM_BOX_PADDING + ITEM_BOX_ICON_SIZE + ITEM_BOX_LINE_SPACE + ITEM_BOX_PADDING;
    int descY = y + 9;
    int qtyX = x + w - ITEM_BOX_PADDING;

    // draw icon
    AnimationManager.drawAnimFrame(Main.m_simWorld.d_itemIcons[index], 0, iconX, iconY);

    // draw description
    SDKString str = AnimationManager.TextHandler_clearStringBuffer();
    // The quantity prefix is left out when exactly one item was received.
    if(m_showGetItemQty != 1) {
      AnimationManager.TextHandler_appendIntToBuffer(m_showGetItemQty);
      AnimationManager.TextHandler_appendStringIdToBuffer(944);
    }

    AnimationManager.TextHandler_appendStringIdToBuffer(Main.m_simWorld.d_itemDescStringIds[index]);
    AnimationManager.TextHandler_drawString(str, 1, descX, descY, 6);

    // draw qty left
    str = AnimationManager.TextHandler_clearStringBuffer();
    AnimationManager.TextHandler_appendIntToBuffer(Main.m_simData.getInventoryCount(index));
    AnimationManager.TextHandler_appendStringIdToBuffer(345);
    AnimationManager.TextHandler_appendIntToBuffer(Main.m_simWorld.d_itemMaxInventory[index]);
    AnimationManager.TextHandler_drawString(str, 1, qtyX, descY, 10);

    return 18;
  }
  
  //</editor-fold>

  public static boolean isPlayerInactive() {
    // The timer counts up from 0 and is reset by resetPlayerInactivity. Only values strictly above
    // 20000 count as inactive.
    return m_simInactivityTimer > 20000;
  }
  
  public static void resetPlayerInactivity() {
    m_simInactivityTimer = 0;
    getPlayerSim().clearNeedFlags();
  }
}
