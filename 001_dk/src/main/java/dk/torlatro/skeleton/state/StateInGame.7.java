package dk.torlatro.skeleton.state;

import com.ea.sdk.SDKString;
import dk.torlatro.skeleton.AnimationManager;
import dk.torlatro.skeleton.ArrayHandler;
import dk.torlatro.skeleton.ArrayOptimizer;
import dk.torlatro.skeleton.Debug;
import dk.torlatro.skeleton.Intro;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.SimData;

public class StateInGame {
    public static int m_infoScreenState;

    public static int m_infoScreenSimSelectedIndex;

    public static int m_npcLongestStringLength;
    public static int m_skillLongestStringLength;
    public static int relationshipListItemSize;
    public static int relationshipListItemSizeHalf;
    public static int statusListItemHeight;
    
    public static int m_infoScreenRecipeSelected;
    public static int m_infoScreenItemSelectedIndex;
    public static int m_jobOfferCareer;
    public static int m_jobOfferLevel;
    
    /** Defines the type of object to shop for. */
    public static int m_shoppingObjectType;
    
    public static void drawListRelationships(int listX, int listY, int listW, int listH) {
        if (Debug.UserInterface_getListNum() == 0) {
            // Empty list: show a centered message instead
            AnimationManager.TextHandler_drawString(631, 1, listX + (listW >> 1), listY + 3, 17);
            return;
        }

        // Widest sim name is measured once and cached; it stays cached until the field is reset to
        // zero. The loop starts at index 1, so sim 0 is never measured.
        if (m_npcLongestStringLength == 0) {
            int longestStringLength = 0;
            int stringLength = 0;
            int simCount = Main.m_simData.getSimCount();
            for (int i = 1; i < simCount; i++) {
                stringLength = AnimationManager.TextHandler_getStringWidth(Main.m_simData.getSimName(i), 1);
                if (stringLength > longestStringLength) {
                    longestStringLength = stringLength;
                }
            }
            m_npcLongestStringLength = longestStringLength;
        }

        int uiRelationshipLeftX = listX + 3;
        // Bar fills what is left after the widest name and 9 pixels of padding, and is
        // right-aligned 3 pixels from the list edge.
        int uiRelationshipBarW = listW - m_npcLongestStringLength - 9;
        int uiRelationshipBarX = listX + listW - uiRelationshipBarW - 3;

        int s = 0;
        int ii = listY;
        int listOffset = Debug.UserInterface_getListOffset();
        int listCursor = Debug.UserInterface_getListCursor();

        // Rows are drawn until the visible height is used up or the list runs out, starting from
        // the scroll offset.
        while (ii < listY + listH && listOffset < Debug.UserInterface_getListNum()) {
            int simIndex = Main.m_simData.getRelationshipNthItem(listOffset);
            int stringId = Main.m_simData.getSimName(simIndex);

            if (listOffset == listCursor) {
                Debug.UserInterface_drawListSelect(listX, ii, listW, relationshipListItemSize, listY + listH, 53, listOffset);
            }

            AnimationManager.TextHandler_drawString(stringId, 1, uiRelationshipLeftX, ii + relationshipListItemSizeHalf, 6);
            int level = Main.m_simData.getRelState(simIndex);
            // The first argument counts rows drawn on screen, not the list position, so it starts
            // at 1 on every call.
            drawRelBar(1 + s, uiRelationshipBarX, ii + 3, uiRelationshipBarW, level, 65536, true);

            s++;
            ii += relationshipListItemSize;
            listOffset++;
            Debug.UserInterface_drawListDivider(listX, ii, listW);
        }
    }

    public static void renderInfoScreenCareer(boolean isJobOffer) {
        int uiScreenIndex = -1;
        int career = -1;
        int level = 0;
        int descStringId = 795;

        if (isJobOffer) {
            uiScreenIndex = 8;
            career = m_jobOfferCareer;
            level = m_jobOfferLevel;
        } else {
            career = Main.m_simData.getSimCareer(0);
            if (career == -1) {
                uiScreenIndex = 5;
            } else {
                uiScreenIndex = 6;
                level = Main.m_simData.getSimCareerLevel(0);
            }
        }

        if (career == -1) {
            descStringId = isJobOffer ? 532 : 795;

        } else {
            descStringId = isJobOffer
                ? (career == Main.m_simData.getSimCareer(0)
                    ? 646
                    : 418)
                : 795;

            Debug.UserInterface_setUIPlaceholderString(1, descStringId);
            Debug.UserInterface_setUIPlaceholderString(2, Main.m_simData.getCareerDescString(career));
            Debug.UserInterface_setUIPlaceholderString(3, Main.m_simData.getCareerLevelDescString(career, level));

            int money = Main.m_simData.getCareerLevelIncome(career, level);
            SDKString moneySdkString = AnimationManager.TextHandler_clearStringBuffer();
            AnimationManager.TextHandler_appendMoneyToBuffer(money);
            // Each dynamic string on this screen uses its own id so an earlier value is not
            // overwritten before the screen draws.
            AnimationManager.TextHandler_dynamicString(0xFFFFFFF7, moneySdkString);
            Debug.UserInterface_setUIPlaceholderString(4, 0xFFFFFFF7);

            int objectType = Main.m_simData.getCareerRabbitHole(career);
            int objectNameStringId = Main.m_simWorld.d_objectStringIds[objectType];
            Debug.UserInterface_setUIPlaceholderString(5, objectNameStringId);

            int npcBossIndex = Main.m_simData.getCareerBoss(career);
            Debug.UserInterface_setUIPlaceholderString(6, Main.m_simData.getSimName(npcBossIndex));

            int flags = Main.m_simData.getCareerLevelFlags(career, level);
            SDKString workDays = AnimationManager.TextHandler_clearStringBuffer();
            SDKString sep = AnimationManager.TextHandler_getString(345);
            boolean isFirst = true;

            int count = SimData.DAY_FLAGS.length;
            // Days are listed in DAY_FLAGS order, with the separator placed only between days,
            // never before the first; if no day flag is set the string stays empty.
            for (int i = 0; i < count; i++) {
                if ((flags & SimData.DAY_FLAGS[i]) != 0) {
                    if (!isFirst) {
                        AnimationManager.TextHandler_appendSDKStringToBuffer(sep);
                    }

                    isFirst = false;
                    AnimationManager.TextHandler_appendStringIdToBuffer(SimData.DAY_STRINGS[i]);
                }
            }

            AnimationManager.TextHandler_dynamicString(0xFFFFFFF8, workDays);
            Debug.UserInterface_setUIPlaceholderString(7, 0xFFFFFFF8);

            SDKString hoursSdkString = AnimationManager.TextHandler_clearStringBuffer();
            AnimationManager.TextHandler_appendTimeToBuffer24Hour(Main.m_simData.getCareerLevelHoursStart(career, level));
            AnimationManager.TextHandler_appendStringIdToBuffer(854);
            AnimationManager.TextHandler_appendTimeToBuffer24Hour(Main.m_simData.getCareerLevelHoursEnd(career, level));
            AnimationManager.TextHandler_dynamicString(0xFFFFFFF9, hoursSdkString);
            Debug.UserInterface_setUIPlaceholderString(8, 0xFFFFFFF9);

            if (!isJobOffer) {
                AnimationManager.TextHandler_clearStringBuffer();

                int perksNum = 0;
                int index = 9;
                int maxPerksToRender = 3;

                // Defaults for the perk slots, overwritten by the perks found below
                Debug.UserInterface_setUIPlaceholderString(9, 631);
                Debug.UserInterface_setUIPlaceholderString(10, 557);
                Debug.UserInterface_setUIPlaceholderString(11, 557);

                int perkLength = SimData.PERK_FLAGS.length;
                // At most three perks are shown, filling slots 9 to 11 in PERK_FLAGS order; slots
                // left unfilled keep the defaults set above.
                for (int i = 0; i < perkLength && perksNum < maxPerksToRender; i++) {
                    if ((flags & SimData.PERK_FLAGS[i]) != 0) {
                        Debug.UserInterface_setUIPlaceholderString(index++, SimData.PERK_STRINGS[i]);
                        perksNum++;
                    }
                }
            }
        }

        // Slot 1 is set again here because the unemployed and job-offer paths with no career skip
        // the block above and still need their description.
        Debug.UserInterface_setUIPlaceholderString(1, descStringId);
        Debug.UserInterface_drawUIFullScreen(uiScreenIndex);
    }

    public static int drawUISkill(boolean calcHeight, int x, int y, int w, int h, int index) {
        int skillNum = Main.m_simData.getSkillCount();

        // Widest skill description is measured once and cached while the field is non-zero.
        if (m_skillLongestStringLength == 0) {
            int longestStringLength = 0;
            int stringLength = 0;
            for (int i = 0; i < skillNum; i++) {
                stringLength = AnimationManager.TextHandler_getStringWidth(Main.m_simData.getSkillDesc(i), 1);
                if (stringLength > longestStringLength) {
                    longestStringLength = stringLength;
                }
            }
            m_skillLongestStringLength = longestStringLength;
        }

        if (!calcHeight) {
            int descStringId = Main.m_simData.getSkillDesc(index);
            int itemLevel = Main.m_simData.getSkillLevel(index);
            int itemLevelDescStringId = Main.m_simData.getSkillLevelDesc(index);

            int uiItemBarW = w - m_skillLongestStringLength - 3;

            int uiItemSpacingX = 3;
            int uiItemSpacingY = 2;
            int uiItemBackPad = 3;

            int uiItemNameLeftX = x;
            int uiItemBarX = x + m_skillLongestStringLength + uiItemSpacingX;
            int uiItemBarY = y;
            int uiItemH = 2 * Debug.UserInterface_m_uiTextHeight - 3;

            // With fewer than four skills the items are spread evenly down the page instead of
            // using the passed position; the spacing is computed once and reused until reset to
            // zero.
            if (skillNum < 4) {
                if (Intro.StateMenu_pageItemVertSpacing == 0) {
                    // Space left after two item heights and two pads is divided into skillNum + 1
                    // gaps, e.g. 200 free pixels with 3 skills gives 50 per gap.
                    Intro.StateMenu_pageItemVertSpacing = (Intro.StateMenu_availableVerticalPageSpace - (uiItemH * 2) - (uiItemSpacingY + uiItemBackPad) * 2) / (skillNum + 1);
                    Intro.StateMenu_firstPageElementY = Intro.StateMenu_lastPageElementY + Intro.StateMenu_pageItemVertSpacing;
                }

                if (Intro.StateMenu_page == 8) {
                    // The running Y never starts above the first element, so the first drawn skill
                    // lands on firstPageElementY.
                    if (Intro.StateMenu_lastPageElementY <= Intro.StateMenu_firstPageElementY) {
                        Intro.StateMenu_lastPageElementY = Intro.StateMenu_firstPageElementY;
                    }

                    uiItemNameLeftX = x;
                    uiItemBarY = y = Intro.StateMenu_lastPageElementY;
                }
            }

            AnimationManager.TextHandler_drawString(descStringId, 1, uiItemNameLeftX, uiItemBarY, 20);

            drawSkillBar(uiItemBarX, uiItemBarY, uiItemBarW, itemLevel);

            AnimationManager.TextHandler_drawString(itemLevelDescStringId, 1, uiItemNameLeftX + 6, (uiItemBarY + Debug.UserInterface_m_uiTextHeight) + 1, 20);

            // Advances the running Y even outside the evenly spaced layout, so every drawn item
            // moves the next one down.
            Intro.StateMenu_lastPageElementY += uiItemH + Intro.StateMenu_pageItemVertSpacing;
        }

        // Height returned is the same whether or not the item was drawn, so layout and measuring
        // agree.
        return 2 * Debug.UserInterface_m_uiTextHeight;
    }

    public static void drawSkillBar(int x, int y, int w, int level) {
        // Level and maximum are fixed-point values with 10 fractional bits
        int value = level >> 10;
        // The maximum works out to 327680 >> 10 = 320, so a level of 163840 (160 after the shift)
        // fills half the bar.
        int total = 327680 >> 10;

        // Fill width is taken from the inner width, which excludes the 1-pixel border on each
        // side.
        int percW = (w - 2) * value / total;
        int maxW = (w - 2);
        int h = AnimationManager.getAnimFrameHeight(737, 0);
        int heightSpacing = 1;

        int barX = x + 1;

        int barY = y + heightSpacing;

        int midW = w;

        int bgColor = 48;

        int bgX = x;
        int bgY = y;
        int bgW = w - 1;
        int bgW_mid = midW;
        int bgH_mid = h + heightSpacing * 2;

        AnimationManager.setColor(bgColor);
        ArrayOptimizer.PMGraphics_drawRect(bgX, bgY, bgW, bgH_mid-1);

        // Clip is saved so it can be restored after each clipped draw; both restores are needed or
        // later drawing stays clipped.
        int clipX = ArrayOptimizer.PMGraphics_getClipX();
        int clipY = ArrayOptimizer.PMGraphics_getClipY();
        int clipW = ArrayOptimizer.PMGraphics_getClipWidth();
        int clipH = ArrayOptimizer.PMGraphics_getClipHeight();

        ArrayOptimizer.PMGraphics_setClip(barX, clipY, maxW, clipH);
        AnimationManager.drawAnimFrame(737, 0, barX, barY);

        ArrayOptimizer.PMGraphics_setClip(clipX, clipY, clipW, clipH);
        AnimationManager.setColor(bgColor);

        // The bar is split into five segments by thin separators
        int segments = 5;
        int i = 1;
        while (i < segments) {
            ArrayOptimizer.PMGraphics_fillRect(bgX + (bgW_mid * i / segments), barY, 1, h);
            i++;
        }

        // The filled frame is clipped to the level's width, so only that part of the bar is drawn
        // over the empty one.
        ArrayOptimizer.PMGraphics_setClip(barX, clipY, percW, clipH);
        AnimationManager.drawAnimFrame(738, 0, barX, barY);

        // Separators are drawn again over the filled part in a different colour so they remain
        // visible on both halves.
        AnimationManager.setColor(bgColor-1);
        i = 1;
        while (i < segments) {
            ArrayOptimizer.PMGraphics_fillRect(bgX + (bgW_mid * i / segments), barY, 1, h);
            i++;
        }

        ArrayOptimizer.PMGraphics_setClip(clipX, clipY, clipW, clipH);
    }

    public static void initListDreams() {
        int itemNum = 4;
        int itemHeight = Debug.UserInterface_m_goalListItemSize;
        Debug.UserInterface_initList(itemNum, itemHeight, -1);
    }

    public static int drawUICurrentDream(boolean calcHeight, int x, int y, int w, int h) {
        if (calcHeight) {
            return Debug.UserInterface_m_goalListItemSize + 3;
        }

        int uiGoalDreamIconX = x + 10;

        int dreamIconH = AnimationManager.getAnimFrameHeight(674, 0);
        // Icon is centred vertically in the item; the subtraction binds before the shift, giving
        // (itemSize - iconH) / 2.
        int uiDreamIconY = y + (Debug.UserInterface_m_goalListItemSize - dreamIconH >> 1);

        int uiDreamSpacing = 10;
        int uiDreamLeftOffset = 20;
        int uiDreamW = w - uiDreamLeftOffset - uiDreamSpacing;
        int uiDreamLeftX = x + uiDreamLeftOffset + (w - uiDreamW - uiDreamLeftOffset);
        int uiDreamY = y + (Debug.UserInterface_m_goalListItemSize >> 1);

        int dream = Main.m_simData.getDream();
        int dreamStringId = Main.m_simData.getDreamDescString(dream);
        // A different icon is shown when there is no dream.
        int iconId = dream == -1 ? 359 : 701;

        AnimationManager.TextHandler_drawWrappedStringChunk(19, dreamStringId, 1, uiDreamW, uiDreamLeftX, uiDreamY, 6);
        AnimationManager.drawAnimFrame(iconId, 0, uiGoalDreamIconX, uiDreamIconY);

        return Debug.UserInterface_m_goalListItemSize + 3;
    }

    public static void renderInfoScreenStatus() {
        Debug.UserInterface_setUIPlaceholderString(1, Main.m_simData.m_moodDesc);

        int days = Main.m_simData.getTotalDays();
        SDKString daysSdkString = AnimationManager.TextHandler_clearStringBuffer();
        AnimationManager.TextHandler_appendIntToBuffer(days);
        AnimationManager.TextHandler_dynamicString(0xFFFFFFF7, daysSdkString);
        Debug.UserInterface_setUIPlaceholderString(2, 0xFFFFFFF7);

        SDKString moneySdkString = AnimationManager.TextHandler_clearStringBuffer();
        int money = Main.m_simData.m_moneySpent;
        AnimationManager.TextHandler_appendMoneyToBuffer(money);
        AnimationManager.TextHandler_dynamicString(0xFFFFFFF8, moneySdkString);
        Debug.UserInterface_setUIPlaceholderString(3, 0xFFFFFFF8);
        
        Debug.UserInterface_drawUIFullScreen(10);
    }

    public static void initListStatus() {
        int statusItemGap = 3;
        statusListItemHeight = AnimationManager.TextHandler_getLineHeight(1) + statusItemGap * 2;
        int itemHeight = statusListItemHeight;
        int itemNum = Main.m_simData.getMotiveCount();

        Debug.UserInterface_initList(itemNum, itemHeight, -1);
    }

    public static void drawListStatus(int x, int y, int w, int h) {
        int itemHeight = statusListItemHeight;
        int itemNum = Main.m_simData.getMotiveCount();

        int descStringWidth = 0;
        int maxDescStringWidth = 0;
        // Widest motive name is measured on every draw, unlike the cached widths for names and
        // skills.
        for (int i = 0; i < itemNum; i++) {
            descStringWidth = AnimationManager.TextHandler_getStringWidth(Main.m_simData.getMotiveDescString(i), 1);
            if (descStringWidth > maxDescStringWidth) {
                maxDescStringWidth = descStringWidth;
            }
        }

        int space = 3;

        int uiStatusRightOffset = 9;
        int uiStatusSpacing = 3;
        int uiStatusTextX = x + space;

        int uiStatusW = w - maxDescStringWidth - uiStatusRightOffset;
        int uiStatusX = uiStatusTextX + maxDescStringWidth + uiStatusSpacing;

        int uiStatusBarHalfH = AnimationManager.getAnimFrameHeight(744, 0) >> 1;
        int uiStatusHalfItemH = itemHeight >> 1;

        int ii = y;
        int s = Debug.UserInterface_getListOffset();

        while (ii < y + h && s < Debug.UserInterface_getListNum()) {
            int statusY = ii + uiStatusHalfItemH;
            int descStringId = Main.m_simData.getMotiveDescString(s);

            AnimationManager.TextHandler_drawString(descStringId, 1, uiStatusTextX, statusY, 6);
            int bars = Main.m_simData.getMotiveLevel(s);
            drawStatusBar(uiStatusX, statusY - uiStatusBarHalfH, uiStatusW, bars);

            ii += itemHeight;
            s++;

            Debug.UserInterface_drawListDivider(x, ii, w);
        }
    }

    public static void initListPersonaGoals() {
        Debug.UserInterface_initList(Main.m_simData.getPersonaNthGoalCount(), Debug.UserInterface_m_goalListItemSize, -1);
    }

    public static void renderInfoScreenPersona() {
        AnimationManager.TextHandler_dynamicString(0xFFFFFFF7, ArrayHandler.Rms_getSimName());
        Debug.UserInterface_setUIPlaceholderString(1, 0xFFFFFFF7);

        Debug.UserInterface_setUIPlaceholderString(2, Main.m_simData.d_personaDescStrings[Main.m_simData.m_persona]);
        Debug.UserInterface_drawUIFullScreen(18);
    }

    public static void initListInventory() {
        int selected = 0;
        // The earlier cursor position is restored only when the info screen is in state 10;
        // otherwise the list starts at the top.
        if (m_infoScreenState == 10) {
            selected = m_infoScreenItemSelectedIndex;
        }
        Debug.UserInterface_initList(Main.m_simData.getInventoryNthCount(), 18, selected);
    }

    public static void initListRecipe() {
        // The inventory cursor is saved before the list is reinitialised for the ingredients,
        // which resets the cursor.
        m_infoScreenItemSelectedIndex = Debug.UserInterface_getListCursor();
        // The selected inventory item must appear in d_recipeItems, since the result indexes the
        // ingredient table.
        m_infoScreenRecipeSelected = ArrayHandler.indexOf(getInfoItem(), Main.m_simWorld.d_recipeItems);

        Debug.UserInterface_initList(Main.m_simWorld.d_recipeIngredients[m_infoScreenRecipeSelected].length, 18, -1);
    }

    public static int getInfoItem() {
        return Main.m_simData.getInventoryNthItem(Debug.UserInterface_getListCursor());
    }

    public static void drawListInventory(int x, int y, int w, int h, int sourceEntry) {
        int uiInvItemIconLeftX = x + 3;
        int uiInvItemIconX = uiInvItemIconLeftX + 8;
        int uiInvItemH = 18;
        int uiInvDividerSpacing = 3;
        int uiInvItemIconBlockSize = 16;

        int uiInvItemLeftX = uiInvItemIconLeftX + uiInvItemIconBlockSize + uiInvDividerSpacing;
        int uiInvItemX = uiInvItemLeftX + uiInvDividerSpacing;
        int uiInvItemRightOffset = 3;
        int uiInvItemRightX = x + w - uiInvItemRightOffset;
        int uiInvRightDividerW = 35;
        int uiInvRightDividerX = uiInvItemRightX - uiInvRightDividerW;
        int uiInvItemQuantityX = uiInvRightDividerX + ((uiInvItemRightX - uiInvRightDividerX + uiInvDividerSpacing) >> 1);

        int ii = y;
        int listOffset = Debug.UserInterface_getListOffset();
        int listCursor = Debug.UserInterface_getListCursor();

        int scrollerIndex = 0;
        while (ii < y + h && listOffset < Debug.UserInterface_getListNum()) {
            int nthItem;
            // Source 5 lists the inventory, source 9 the shop items of m_shoppingObjectType, and
            // any other source the ingredients of the selected recipe.
            if (sourceEntry == 5) {
                nthItem = Main.m_simData.getInventoryNthItem(listOffset);
            } else if (sourceEntry == 9) {
                nthItem = Main.m_simWorld.getItemNthItem(m_shoppingObjectType, listOffset);
            } else {
                nthItem = Main.m_simWorld.d_recipeIngredients[m_infoScreenRecipeSelected][listOffset];
            }

            int itemDescStringId = Main.m_simWorld.d_itemDescStringIds[nthItem];
            int itemIcon = Main.m_simWorld.d_itemIcons[nthItem];

            if (listOffset == listCursor) {
                Debug.UserInterface_drawListSelect(x, ii, w, uiInvItemH, y + h, 53, listOffset);
            }

            AnimationManager.drawAnimFrame(itemIcon, 0, uiInvItemIconX, ii + (uiInvItemH >> 1));

            // Text width is measured from a 240-pixel-wide screen, keeping item text clear of the
            // quantity column.
            int totalSpace = 240 - uiInvItemX;

            int rightTextSpace = 240 - uiInvRightDividerX;
            int clipLeft = totalSpace - rightTextSpace - 2;

            // The selected row, and every row in source 6, scrolls its text; other rows are
            // clipped to the column and drawn static.
            if (listOffset == listCursor || sourceEntry == 6) {
                // Scroller slots are numbered by row on screen, so each visible row keeps its own
                // scroll position.
                AnimationManager.TextHandler_renderScroller(scrollerIndex, itemDescStringId, 1, uiInvItemX, ii + (uiInvItemH >> 1), clipLeft, 6);
            } else {
                int clipX = ArrayOptimizer.PMGraphics_getClipX();
                int clipY = ArrayOptimizer.PMGraphics_getClipY();
                int clipW = ArrayOptimizer.PMGraphics_getClipWidth();
                int clipH = ArrayOptimizer.PMGraphics_getClipHeight();
                ArrayOptimizer.PMGraphics_setClip(uiInvItemX, y, clipLeft, h);

                AnimationManager.TextHandler_drawString(itemDescStringId, 1, uiInvItemX, ii + (uiInvItemH >> 1), 6);

                ArrayOptimizer.PMGraphics_setClip(clipX, clipY, clipW, clipH);
            }

            int quantity = Main.m_simData.getInventoryCount(nthItem);

            // Empty items show no count except in source 6, where the text reads quantity of 1
            // instead of quantity of the maximum.
            if (quantity > 0 || sourceEntry == 6) {
                SDKString quantityOfString = AnimationManager.TextHandler_clearStringBuffer();
                AnimationManager.TextHandler_appendIntToBuffer(quantity);
                AnimationManager.TextHandler_appendStringIdToBuffer(345);
                if (sourceEntry == 6) {
                    AnimationManager.TextHandler_appendIntToBuffer(1);
                } else {
                    AnimationManager.TextHandler_appendIntToBuffer(Main.m_simWorld.d_itemMaxInventory[nthItem]);
                }
                AnimationManager.TextHandler_drawString(quantityOfString, 1, uiInvItemQuantityX, ii + (uiInvItemH >> 1), 3);
            }

            ii += uiInvItemH;
            listOffset++;
            scrollerIndex++;

            Debug.UserInterface_drawListDivider(x, ii, w);
        }

        AnimationManager.setColor(46);
        ArrayOptimizer.PMGraphics_fillRect(uiInvItemLeftX, y, 1, h);
        ArrayOptimizer.PMGraphics_fillRect(uiInvRightDividerX, y, 1, h);

        // Scrollers advance once per draw, after all rows have been rendered.
        AnimationManager.TextHandler_updateScrollers(25);
    }

    public static void renderInfoScreenRecipe() {
        AnimationManager.setColor(48);
        ArrayOptimizer.PMGraphics_fillRect(0, 0, 240, 260);

        int uiUseItemTitleW = 232;

        int uiUseItemTitleY = Debug.UserInterface_drawDropDownTitle(4, uiUseItemTitleW, 799);

        byte actualHexItemNum = Main.m_simWorld.d_recipeItems[m_infoScreenRecipeSelected];

        Debug.UserInterface_setUIPlaceholderString(1, Main.m_simWorld.d_itemDescStringIds[actualHexItemNum]);
        Debug.UserInterface_drawUIFullScreen(13, uiUseItemTitleY);
    }

    public static int getInfoSim() {
        return Main.m_simData.getRelationshipNthItem(m_infoScreenSimSelectedIndex);
    }
}
