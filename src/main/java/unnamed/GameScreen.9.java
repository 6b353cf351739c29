package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws and handles the detail panels of three menus, chosen by currentLevel: 354 is the talent
 * grid, 352 is the equipment and bag list, and 355 is the item store. Most state is static, so
 * every instance shares it.
 */
public final class GameScreen extends GameCanvas {

    public static int currentStage;
    public static int currentLevel;
    public static int menuIndex3;
    public static int flagCount;
    public static int frame;
    public static Actor player;
    /**
     * Drives both the 1-pixel nudge on the selected option and the scroll pacing.
     */
    public static int blinkTick;

    /* id为352*/
    public static Image itemIcons;
    public static Image armImage;
    public static int equipIndex;
    public static int bagIndex;
    public static int bagOffset2;
        //装备槽
    public static byte[] equippedItems;
    /**
     * This is the visible window of the bag, read by window-relative indexes.
     */
    public static byte[] bagItems;
    /**
     * This is the full bag list, with 0 meaning an empty entry.
     */
    public static byte[] allLevels;

    /* id为354*/
    public static int gridCursor; //光标位置
        //已领悟的天赋标记
    public static byte[] gridLocked;

    /* id为355*/
    public static int battleWon;
    public static int battleLost;
    public static int bagSelect;
    public static int bagOffset;
    public static byte[] leftSlots;
    public static byte[] bagFlags;

    public static String[] helpLines;

    /**
     * This is the quickbar. onConfirm fills it from index 3 up, and 0 means empty.
     */
    public byte[] events;
    public byte lives;
    public byte eventIndex;
    public static Image iconSheet;
    public byte direction;
        //当前选中的菜单选项
    public static int confirmIndex;
    public int menuSelect2;

    /**
     * This dispatches on currentLevel and then on a sub-state: flagCount for 354, menuIndex3 for
     * 352 and frame for 355. Message states draw a menu box with one line centred on x = 120.
     */
    private void drawDetail(Graphics g, String[] help, int ox, int oy, int width, int height) {
        switch (currentLevel) {
            case 354: // 菜单-技能
                switch (flagCount) {
                    case 3541: { // 技能详情
                        drawListBox(g, ox, oy, width, height);
                        drawScrollText(g, help, ox, oy, width);

                        // 画技能图标
                        g.setClip(ox + 11, oy + 7, 18, 18);
                        g.setColor(0xFFFF00);
                        g.setColor(0x0000FF);
                        int crtIdx = 18 * (gridCursor % 4);
                        int crtIdy = 18 * (gridCursor / 4);
                        g.drawImage(iconSheet, ox + 11 - crtIdx, oy + 7 - crtIdy, 0);
                        // This puts the clip back to the panel so the text drawn after it is not
                        // cut down to the icon cell.
                        g.setClip(ox, oy, width, height);


                        g.setColor(0x028ED6);
                        // The row index is gridCursor, so gridCursor must be 0..15. Only column 1
                        // (the title) is drawn here. Rows 0 to 2 hold placeholder text only.
                        String skillDetail[][] = {{"0", " ", "", ""},
                                                 {"1", " ", "", ""},
                                                 {"2", " ", "", ""},
                        {"3", "\u51b0\u51bd\u6676", "\u51b0\u7cfb\u9b54\u6cd5 ",
                                "\u5f15\u6d77\u5e95\u6d77\u773c\u4e2d\u4e07\u5e74\u6c34\u51b0\u6676\u653b\u51fb\u654c\u4eba\uff0c\u5bd2\u6c14\u903c\u4eba\u3002"},
                        {"4", "\u5723\u5929\u6676", "\u51b0\u7cfb\u9b54\u6cd5",
                                "\u4ee5\u4e5d\u5929\u4e4b\u4e0a\u5bd2\u6c14\u6240\u5316\u51b0\u6676\u653b\u51fb\u654c\u4eba\uff0c\u5a01\u529b\u65e0\u8fb9."},
                        {"5", "\u7384\u6b66\u4e4b\u51bb\u606f", "\u51b0\u7cfb\u9b54\u6cd5",
                                "\u7384\u6b66\u672c\u5b88\u62a4\u6781\u5317\u4e4b\u5730\u7684\u5b88\u62a4\u795e\u517d\uff0c\u5f15\u4e07\u5e74\u51bb\u571f\u4e4b\u606f\u653b\u51fb\uff0c\u4e07\u7269\u51bb\u7ed3"},
                        {"6", "\u5929\u96f7\u9e23", "\u7535\u7cfb\u9b54\u6cd5",
                                "\u5929\u754c\u795e\u96f7\uff0c\u53d1\u52a8\u65f6\u96f7\u58f0\u5982\u540c\u602a\u517d\u54c0\u9e23\uff0c\u5a01\u529b\u5de8\u5927"},
                        {"7", "\u96f7\u7535\u6012\u6d9b", "\u7535\u7cfb\u9b54\u6cd5",
                                "\u5f15\u6570\u9053\u795e\u96f7\uff0c\u8fde\u7eed\u653b\u51fb\u5982\u60ca\u6d77\u6012\u6d9b\u822c\u6c79\u6d8c\u800c\u6765."},
                        {"8", "\u767d\u864e\u4e4b\u6012\u543c", "\u7535\u7cfb\u9b54\u6cd5",
                                "\u767d\u864e\u672c\u5b88\u62a4\u6781\u897f\u4e4b\u5730\u7684\u5b88\u62a4\u795e\u517d\uff0c\u5f15\u5929\u5730\u96f7\u7535\u4e4b\u529b\u653b\u51fb\uff0c\u4e07\u91cc\u7126\u571f"},
                        {"9", "\u4e09\u6627\u706b", "\u706b\u7cfb\u9b54\u6cd5",
                                "\u706b\u529b\u7eaf\u6b63\uff0c\u80fd\u878d\u5316\u4e16\u95f4\u4e07\u7269\uff0c\u5a01\u529b\u60ca\u4eba\u3002"},
                        {"10", "\u7ea2\u83b2\u706b", "\u706b\u7cfb\u9b54\u6cd5",
                                "\u706b\u8000\u661f\u541b\u624b\u4e2d\u6cd5\u5b9d\u7ea2\u83b2\u53d1\u51fa\uff0c\u6bd4\u4e09\u6627\u771f\u706b\u5a01\u529b\u66f4\u80dc\u4e00\u7b79"},
                        {"11", "\u6731\u96c0\u4e4b\u7fbd\u7130", "\u706b\u7cfb\u9b54\u6cd5",
                                "\u6731\u96c0\u672c\u5b88\u62a4\u6781\u5357\u4e4b\u5730\u7684\u5b88\u62a4\u795e\u517d\uff0c\u6240\u53d1\u51fa\u7684\u706b\u5143\u529b\u66f4\u80fd\u6bc1\u5929\u706d\u5730\uff0c."},
                        {"12", "\u4e5d\u5929\u51b0\u96f7\u6012", "\u51b0\u7535\u7cfb\u9b54\u6cd5",
                                "\u540c\u65f6\u91ca\u653e\u7384\u6b66\u4e4b\u51bb\u606f\u4e0e\u767d\u864e\u4e4b\u6012\u543c\uff0c\u4ee5\u51b0\u7535\u4e4b\u5143\u529b\u653b\u51fb."},
                        {"13", "\u82cd\u7a79\u7535\u706b\u7a9f ", "\u7535\u706b\u7cfb\u9b54\u6cd5",
                                "\u540c\u65f6\u91ca\u653e\u767d\u864e\u4e4b\u6012\u543c\u4e0e\u6731\u96c0\u4e4b\u7fbd\u7130\uff0c\u4ee5\u6216\u706b\u7535\u4e4b\u5143\u529b\u653b\u51fb."},
                        {"14", "\u56db\u6d77\u51b0\u706b\u754c ", "\u51b0\u706b\u7cfb\u9b54\u6cd5",
                                "\u540c\u65f6\u91ca\u653e\u7384\u6b66\u4e4b\u51bb\u606f\u4e0e\u6731\u96c0\u4e4b\u7fbd\u7130\uff0c\u4ee5\u51b0\u706b\u4e4b\u5143\u529b\u653b\u51fb."},
                        {"15", "\u6df7\u6c8c\u4e07\u5143\u7075", "\u7ec8\u6781\u9b54\u6cd5",
                                "\u76d8\u53e4\u5f00\u5929\u540e\u7531\u6df7\u6c8c\u4e4b\u6c14\u7ed3\u5408\u51b0\u3001\u706b\u3001\u7535\u4e09\u79cd\u5143\u529b\uff0c\u5a01\u529b\u80fd\u4ece\u521b\u5929\u5730"}};

                        g.drawString(skillDetail[gridCursor][1], 120, oy + 4, Graphics.HCENTER | Graphics.TOP);

                        String skillOptions[] = {"赋予", "使用", "取消"};
                        for (int i = 0; i < skillOptions.length; i++) {
                            g.setColor(0x00FF00);
                            int offset = 0;
                            if (confirmIndex == i) {
                                g.setColor(0xFF0000);
                                // This nudges the selected option 1 pixel every two ticks.
                                // blinkTick 0 or 1 gives 0, and 2 or 3 gives 1.
                                offset = (blinkTick / 2) % 2;
                            }
                            // The offset is multiplied before the integer division. With width 200
                            // and a text width of 24, i=1 gives 171/2 = 85 and i=2 gives 342/2 =
                            // 171.
                            g.drawString(skillOptions[i], ox + 5 + i * (width - GameData.font.stringWidth(skillOptions[i]) - 5) / 2 + offset, oy + height - GameData.font.getHeight() - 4, 0);
                        }
                        break;
                    }
                    case 3542: // 技能点不足
                        drawMenuBox(g);
                        g.drawString("天赋点数不足", 120, oy + 8, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 3543: // 学习技能成功
                        drawMenuBox(g);
                        g.drawString("赋予此天赋成功!", 120, oy + 8, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 3544: // 导入快捷栏成功
                        drawMenuBox(g);
                        g.drawString("导入快捷栏成功!", 120, oy + 8, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 3545: // 该级别已领悟
                        drawMenuBox(g);
                        g.drawString("已经具有此天赋", 120, oy + 8, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 3546: // 前一等级未领悟
                        drawMenuBox(g);
                        g.drawString("未具有前一等级天赋", 120, oy + 8, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 3547: // 还未具有此天赋
                        drawMenuBox(g);
                        g.drawString("还未具有此天赋", 120, oy + 8, Graphics.HCENTER | Graphics.TOP);
                        break;
                    default:
                        break;
                }
                break;

            case 352: // 装备背包菜单
                switch (menuIndex3) {
                    case 3521: { // 装备详情
                        drawListBox(g, ox, oy, width, height);
                        drawScrollText(g, help, ox, oy, width);

                        // 画装备图标
                        g.setClip(ox + 11, oy + 7, 18, 18);
                        g.setColor(0xFFFF00);
                        g.setColor(0x0000FF);

                        // Item ids are stored 1-based, with 0 meaning an empty slot, so the icon
                        // and name index is id - 1. The selected entry must hold a nonzero id, or
                        // the index is negative. atlasW is the number of 18-pixel icons per row of
                        // the sheet.
                        int atlasW = itemIcons.getWidth() / 18;
                        // equipIndex 0..3 selects one of the four equipment slots. Higher values
                        // select a bag entry, indexed relative to the visible window start
                        // bagOffset2.
                        int itemIndex = (equipIndex < 4) ? (equippedItems[equipIndex] - 1) : (bagItems[bagIndex - bagOffset2] - 1);
                        int iconX = 11;
                        int iconY = 7;
                        // For example, with atlasW 8 and itemIndex 10 the cell is column 2, row 1,
                        // so the sheet is shifted by (36, 18).
                        int imgOffX = 18 * (itemIndex % atlasW);
                        int imgOffY = 18 * (itemIndex / atlasW);

                        g.drawImage(itemIcons, iconX + ox - imgOffX, iconY + oy - imgOffY, 0);
                        g.setClip(ox, oy, width, height);


                        // direction 1..4 picks the title colour. Any other value keeps the colour
                        // last set, 0x0000FF.
                        if (direction == 1) {
                            g.setColor(0xFFFFFF);
                        } else if (direction == 2) {
                            g.setColor(0xC000FF);
                        } else if (direction == 3) {
                            g.setColor(0xFFFC00);
                        } else if (direction == 4) {
                            g.setColor(0xE3047D);
                        }
                        g.drawString(GameData.itemNames[itemIndex][1], 120, oy + 4, Graphics.HCENTER | Graphics.TOP);

                        // The option spacing here is i * (width - textWidth - 5) with no halving,
                        // unlike the talent options.
                        String[] mutavals = GameData.equipOptions;
                        // Bag entries (equipIndex 4 and up) use the alternate option list.
                        if (equipIndex >= 4) {
                            mutavals = GameData.equipOptionsAlt;
                        }
                        for (int i = 0; i < mutavals.length; i++) {
                            g.setColor(0xFFFF00);
                            int offset = 0;
                            if (confirmIndex == i) {
                                g.setColor(0xFF0000);
                                offset = (blinkTick / 2) % 2;
                            }
                            // 物品 7 不显示选项
                            if (itemIndex != 7) {
                                g.drawString(mutavals[i], ox + 5 + i * (width - GameData.font.stringWidth(mutavals[i]) - 5) + offset, oy + height - GameData.font.getHeight() - 4, 0);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;

            case 355:
                switch (frame) {
                    case 3551: // 物品不足
                        drawMenuBox(g);
                        g.drawString("物品不足", 120, oy + 8, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 3552: { // 装备详情
                        drawListBox(g, ox, oy, width, height);
                        drawScrollText(g, help, ox, oy, width);

                        // 画装备图标
                        g.setClip(ox + 11, oy + 7, 18, 18);
                        g.setColor(0xFFFF00);
                        g.setColor(0x0000FF);
                        int atlasW2 = itemIcons.getWidth() / 18;
                        // bagItems is indexed relative to the window start bagOffset * 2.
                        // allLevels is indexed by bagSelect directly (see onConfirm).
                        int itemIndex = bagItems[bagSelect - bagOffset * 2] - 1;
                        int iconX2 = 11;
                        int iconY2 = 7;
                        int imgOffX2 = 18 * (itemIndex % atlasW2);
                        int imgOffY2 = 18 * (itemIndex / atlasW2);

                        g.drawImage(itemIcons, iconX2 + ox - imgOffX2, iconY2 + oy - imgOffY2, 0);
                        g.setClip(ox, oy, width, height);
                        if (direction == 1) {
                            g.setColor(0xFFFFFF);
                        } else if (direction == 2) {
                            g.setColor(0xC000FF);
                        } else if (direction == 3) {
                            g.setColor(0xFFFC00);
                        } else if (direction == 4) {
                            g.setColor(0xE3047D);
                        }
                        g.drawString(GameData.itemNames[itemIndex][1], 120, oy + 4, Graphics.HCENTER | Graphics.TOP);

                        String[] itemOptions = GameData.bagOptions;
                        for (int i = 0; i < itemOptions.length; i++) {
                            g.setColor(0xFFFF00);
                            int offset = 0;
                            if (confirmIndex == i) {
                                g.setColor(0xFF0000);
                                offset = (blinkTick / 2) % 2;
                            }

                            g.drawString(itemOptions[i], ox + 5 + i * (width - GameData.font.stringWidth(itemOptions[i]) - 5) + offset, oy + height - GameData.font.getHeight() - 4, 0);
                        }
                        break;
                    }
                    case 3553: { // 物品详情
                        drawListBox(g, ox, oy, width, height);
                        drawScrollText(g, help, ox, oy, width);

                        // 画装备图标
                        g.setClip(ox + 11, oy + 7, 18, 18);
                        g.setColor(0xFFFF00);
                        g.setColor(0x0000FF);

                        // These icons come from armImage, not itemIcons. Their names still come
                        // from GameData.itemNames.
                        int atlasW4 = armImage.getWidth() / 18;
                        // leftSlots is read at battleWon - battleLost * 2 here. onConfirm reads
                        // leftSlots[battleWon] unshifted.
                        int itemIndex = leftSlots[battleWon - battleLost * 2] - 1;
                        int iconX4 = 11;
                        int iconY4 = 7;
                        int imgOffX4 = 18 * (itemIndex % atlasW4);
                        int imgOffY4 = 18 * (itemIndex / atlasW4);
                        g.drawImage(armImage, iconX4 + ox - imgOffX4, iconY4 + oy - imgOffY4, 0);
                        g.setClip(ox, oy, width, height);

                        if (direction == 1) {
                            g.setColor(0xFFFFFF);
                        } else if (direction == 2) {
                            g.setColor(0xC000FF);
                        } else if (direction == 3) {
                            g.setColor(0xFFFC00);
                        } else if (direction == 4) {
                            g.setColor(0xE3047D);
                        }
                        g.drawString(GameData.itemNames[itemIndex][1], 120, oy + 4, Graphics.HCENTER | Graphics.TOP);

                        String[] leftOptions = GameData.leftOptions;
                        for (int i = 0; i < leftOptions.length; i++) {
                            g.setColor(0xFFFF00);
                            int offset = 0;
                            if (confirmIndex == i) {
                                g.setColor(0xFF0000);
                                offset = (blinkTick / 2) % 2;
                            }

                            g.drawString(leftOptions[i], ox + 5 + i * (width - GameData.font.stringWidth(leftOptions[i]) - 5) + offset, oy + height - GameData.font.getHeight() - 4, 0);
                        }
                        break;
                    }
                    case 3554: // 物品已满
                        drawMenuBox(g);
                        g.drawString("物品已满", 120, oy + 8, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 3555:  // 物品无变化
                        drawMenuBox(g);
                        g.drawString("物品无变化", 120, oy + 8, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 3556:  // 物品属性增加
                        drawMenuBox(g);
                        g.drawString("物品属性增加", 120, oy + 8, Graphics.HCENTER | Graphics.TOP);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Text enters from the bottom of a 5-line area and scrolls up. The clip set here is still
     * active on return, and each caller sets its own clip next.
     */
    private void drawScrollText(Graphics g, String[] help, int ox, int oy, int width) {
        g.setColor(0xD8D8D8);

        // 滚动区高度 = 5 行
        int scrollHeight = 5 * GameData.font.getHeight();

        int px = ox + 2;
        // The text starts 26 pixels below the panel top, leaving room for the title at oy + 4 and
        // the 18-pixel icon.
        int py = oy + 16 + 10;

        // 裁剪区：只在滚动区域内绘制
        g.setClip(px, py, width - 4, scrollHeight);

        int textStartY = py + scrollHeight; // 从滚动区底部进入

        // The scroll moves only on even ticks, so 4 pixels per step averages 2 per tick.
        if (blinkTick % 2 == 0) {
            final int spd = 4; // 每帧移动像素
            menuSelect2 -= spd;

            // 向上滚动，文本完全离开后停住
            if (helpLines.length * GameData.font.getHeight() <= scrollHeight) {
                if (menuSelect2 < -scrollHeight) {
                    menuSelect2 += spd;
                }
            } else {
                int totalH = helpLines.length * GameData.font.getHeight();
                if (menuSelect2 < -totalH) {
                    menuSelect2 += spd;
                }
            }
        }

        // 按像素逐行绘制 help
        for (int a = 0; a < help.length; a++) {
            g.drawString(help[a],
                    ox + 5,
                    textStartY + menuSelect2 + a * GameData.font.getHeight(),
                    0);
        }
    }

    /**
     * This applies the highlighted option, confirmIndex, in the current detail panel. Option 0
     * acts, and other options mostly just return to the list.
     */
    private void onConfirm() {
        switch (currentLevel) {
            case 352:
                switch (confirmIndex) {
                    case 0:
                        boolean equipSuccess = false;
                        // Slots 0..3 unequip into the bag. A bag entry is equipped from the window
                        // index bagIndex - bagOffset2.
                        if (equipIndex < 4) {
                            // 从装备槽取下
                            equipSuccess = equipItem(equipIndex);
                        } else {
                            if (bagItems[bagIndex - bagOffset2] - 1 != 7) {
                                equipSuccess = equipItem2(bagIndex - bagOffset2);
                            }
                        }
                        // On failure the message depends on the item. Index 7 shows 17 and
                        // anything else shows 2. Both paths go back to list state 3520.
                        if (!equipSuccess) {
                            if (bagItems[bagIndex - bagOffset2] - 1 == 7) {
                                showMessage2(17);
                            } else {
                                showMessage2(2);
                            }
                            menuIndex3 = 3520;
                            return;
                        }
                        menuIndex3 = 3520;
                        break;
                    default:
                        menuIndex3 = 3520;
                        break;  //取消
                }
                break;

            case 354:
                switch (confirmIndex) {
                    case 0: // 赋予
                        // The talent grid has three chains of three. 3 to 5 are ice, 6 to 8 are
                        // electric and 9 to 11 are fire. A chain head needs only enough points.
                        // Every other index in a chain needs the index before it learned. 12 to 15
                        // are combinations that need the chain ends 5, 8 and 11.
                        if (gridCursor < 6) {
                            // 冰系
                            if (gridCursor == 3) {
                                if (gridLocked[gridCursor] == 1) {
                                    // 已领悟
                                    showMessage2(12);
                                } else {
                                    // 未领悟
                                    if (player.money >= GameData.skillCosts[gridCursor][4]) {
                                        gridLocked[gridCursor] = 1;
                                        player.money -= GameData.skillCosts[gridCursor][4];
                                        showMessage2(14);
                                    } else {
                                        showMessage2(11); // 点数不足
                                    }
                                }
                            } else {
                                // This branch covers every index below 6 except 3, and it reads
                                // gridLocked[gridCursor - 1] as the prerequisite.
                                if (gridLocked[gridCursor] == 1) {
                                    // 已领悟
                                    showMessage2(12);
                                } else {
                                    // 未领悟
                                    if (gridLocked[gridCursor - 1] == 0) {
                                        // 上级无天赋
                                        showMessage2(13);
                                    } else { // 上级有天赋
                                        if (player.money >= GameData.skillCosts[gridCursor][4]) {
                                            gridLocked[gridCursor] = 1;
                                            player.money -= GameData.skillCosts[gridCursor][4];
                                            showMessage2(14);
                                        } else {
                                            showMessage2(11); // 点数不足
                                        }
                                    }
                                }
                            }
                        } else if (gridCursor < 9) {
                            // 电系
                            if (gridCursor == 6) {
                                if (gridLocked[gridCursor] == 1) {
                                    // 已领悟
                                    showMessage2(12);
                                } else {
                                    // 未领悟
                                    if (player.money >= GameData.skillCosts[gridCursor][4]) {
                                        gridLocked[gridCursor] = 1;
                                        player.money -= GameData.skillCosts[gridCursor][4];
                                        showMessage2(14);
                                    } else {
                                        showMessage2(11); // 点数不足
                                    }
                                }
                            } else {
                                if (gridLocked[gridCursor] == 1) {
                                    // 已领悟
                                    showMessage2(12);
                                } else {
                                    // 未领悟
                                    if (gridLocked[gridCursor - 1] == 0) {
                                        // 上级无天赋
                                        showMessage2(13);
                                    } else { // 上级有天赋
                                        if (player.money >= GameData.skillCosts[gridCursor][4]) {
                                            gridLocked[gridCursor] = 1;
                                            player.money -= GameData.skillCosts[gridCursor][4];
                                            showMessage2(14);
                                        } else {
                                            showMessage2(11); // 点数不足
                                        }
                                    }
                                }
                            }
                        } else if (gridCursor < 12) {
                            // 火系
                            if (gridCursor == 9) {
                                if (gridLocked[gridCursor] == 1) {
                                    // 已领悟
                                    showMessage2(12);
                                } else {
                                    if (player.money >= GameData.skillCosts[gridCursor][4]) {
                                        gridLocked[gridCursor] = 1;
                                        player.money -= GameData.skillCosts[gridCursor][4];
                                        showMessage2(14);
                                    } else {
                                        showMessage2(11); // 点数不足
                                    }
                                }
                            } else {
                                if (gridLocked[gridCursor] == 1) {
                                    // 已领悟
                                    showMessage2(12);
                                } else {
                                    // 未领悟
                                    if (gridLocked[gridCursor - 1] == 0) {
                                        // 上级无天赋
                                        showMessage2(13);
                                    } else { // 上级有天赋
                                        if (player.money >= GameData.skillCosts[gridCursor][4]) {
                                            gridLocked[gridCursor] = 1;
                                            player.money -= GameData.skillCosts[gridCursor][4];
                                            showMessage2(14);
                                        } else {
                                            showMessage2(11); // 点数不足
                                        }
                                    }
                                }
                            }
                        } else if (gridCursor == 12) { // 组合九天冰雷怒
                            if (gridLocked[gridCursor] == 1) {
                                showMessage2(12); // 已领悟
                                // Returning here skips the break. Nothing follows the switch, so
                                // the effect is the same.
                                return;
                            }
                            // This needs the ends of the ice chain (5) and the electric chain (8).
                            if (gridLocked[5] == 0 || gridLocked[8] == 0) {
                                showMessage2(13);
                                return;
                            }
                            if (player.money >= GameData.skillCosts[gridCursor][4]) {
                                gridLocked[gridCursor] = 1;
                                player.money -= GameData.skillCosts[gridCursor][4];
                                showMessage2(14);
                            } else {
                                showMessage2(11);
                            }
                        } else if (gridCursor == 13) { // 苍穹电火窟
                            if (gridLocked[gridCursor] == 1) {
                                showMessage2(12); // 已领悟
                                return;
                            }
                            // This needs the ends of the fire chain (11) and the electric chain
                            // (8).
                            if (gridLocked[11] == 0 || gridLocked[8] == 0) {
                                showMessage2(13);
                                return;
                            }
                            if (player.money >= GameData.skillCosts[gridCursor][4]) {
                                gridLocked[gridCursor] = 1;
                                player.money -= GameData.skillCosts[gridCursor][4];
                                showMessage2(14);
                            } else {
                                showMessage2(11);
                            }
                        } else if (gridCursor == 14) { // 四海冰火界
                            if (gridLocked[gridCursor] == 1) {
                                showMessage2(12); // 已领悟
                                return;
                            }
                            // This needs the ends of the fire chain (11) and the ice chain (5).
                            if (gridLocked[11] == 0 || gridLocked[5] == 0) {
                                showMessage2(13);
                                return;
                            }
                            if (player.money >= GameData.skillCosts[gridCursor][4]) {
                                gridLocked[gridCursor] = 1;
                                player.money -= GameData.skillCosts[gridCursor][4];
                                showMessage2(14);
                            } else {
                                showMessage2(11);
                            }
                        } else if (gridCursor == 15) { // 混沌万元灵
                            if (gridLocked[gridCursor] == 1) {
                                showMessage2(12); // 已领悟
                                return;
                            }
                            // This needs all three chain ends.
                            if (gridLocked[5] == 0 || gridLocked[8] == 0 || gridLocked[11] == 0) {
                                showMessage2(13);
                                return;
                            }
                            if (player.money >= GameData.skillCosts[gridCursor][4]) {
                                gridLocked[gridCursor] = 1;
                                player.money -= GameData.skillCosts[gridCursor][4];
                                showMessage2(14);
                            } else {
                                showMessage2(11);
                            }
                        }
                        break;
                    case 1: // 使用
                        // The quickbar slots start at events[3]. The talent goes into the first
                        // empty slot (0) as gridCursor + 1. If no slot is empty, events[3] is
                        // overwritten, so importing always succeeds once the talent is learned.
                        if (gridLocked[gridCursor] > 0) {
                            boolean mutualflag = false;
                            for (int a = 3; a < events.length; a++) {
                                if (events[a] == 0) { // 有空位
                                    events[a] = (byte) (gridCursor + 1); // 导入快捷栏
                                    gridCursor++;
                                    copyEvents(0);
                                    // Each import resets eventIndex to 0 and lives to 3, whichever
                                    // slot was used.
                                    eventIndex = 0x00;
                                    lives = 0x03;
                                    mutualflag = true;
                                    break;
                                }
                            }
                            if (!mutualflag) {
                                events[3] = (byte) (gridCursor + 1); // 导入快捷栏
                                gridCursor++;
                                copyEvents(0);
                                eventIndex = 0x00;
                                lives = 0x03;
                            }
                            showMessage2(15); // 导入快捷栏成功
                        } else {
                            showMessage2(16); // 还未具有此天赋
                        }
                        break;
                    default: // 取消
                        setPendingStage(3540);
                        break;
                }
                break;

            case 355:
                switch (frame) {
                    case 3552:
                        switch (confirmIndex) {
                            case 0: {
                                boolean mutualFlag = false;
                                // The item goes into the first empty bagFlags entry, and the last
                                // two entries are never used. Both the window copy and the full
                                // list entry allLevels[bagSelect] are cleared, and then the
                                // leftSlots window is refreshed.
                                for (int b = 0; b < bagFlags.length - 2; b++) {
                                    if (bagFlags[b] == 0) {
                                        bagFlags[b] = bagItems[bagSelect - bagOffset * 2];
                                        bagItems[bagSelect - bagOffset * 2] = 0;
                                        allLevels[bagSelect] = 0;
                                        mutualFlag = true;
                                        break;
                                    }
                                }
                                int firstVar = 0;
                                if (mutualFlag) {
                                    copyRecent(battleLost * 2);
                                } else {
                                    // 7 marks that no free slot was found. Message 7 is shown and
                                    // the panel stays open.
                                    firstVar = 7;
                                }

                                if (firstVar == 7) {
                                    showMessage2(7);
                                } else {
                                    setPendingPanel(3550);
                                }
                                break;
                            }
                            default:
                                setPendingPanel(3550);
                                break;  //取消
                        }
                        break;

                    case 3553:
                        switch (confirmIndex) {
                            case 0: {
                                boolean mutualFlag = false;
                                // This is the reverse move. leftSlots[battleWon] goes into the
                                // first empty allLevels entry and bagFlags[battleWon] is cleared.
                                // Both windows are then refreshed, the second only on success.
                                for (int a = 0; a < allLevels.length; a++) {
                                    if (allLevels[a] == 0) {
                                        allLevels[a] = leftSlots[battleWon];
                                        bagFlags[battleWon] = 0;
                                        copyRecent(battleLost * 2);
                                        mutualFlag = true;
                                        break;
                                    }
                                }
                                int secondIndex = 0;
                                if (mutualFlag) {
                                    loadVisibleLevels(bagOffset * 2);
                                } else {
                                    secondIndex = 7;
                                }

                                if (secondIndex == 7) {
                                    showMessage2(7);
                                } else {
                                    setPendingPanel(3550);
                                }
                                break;
                            }
                            default:
                                setPendingPanel(3550); // 取消
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves the item in an equipment slot to the first empty bag entry. It returns false with
     * nothing changed if the bag is full.
     */
    private boolean equipItem(int slot) {
        boolean moved = false;
        for (int b = 0; b < allLevels.length; b++) {
            if (allLevels[b] == 0) {
                allLevels[b] = equippedItems[slot]; // 放入背包
                moved = true;
                break;
            }
        }

        if (moved) {
            // This must run before the slot is zeroed, because it reads the item id from the slot.
            // The -1 takes the item's bonus back off.
            applyItemBonus(equippedItems[slot] - 1, -1);
            equippedItems[slot] = 0;
            // This refreshes the visible bag window from bagOffset2 after the change to allLevels.
            loadVisibleLevels(bagOffset2);
            return true;
        }
        return false;
    }
}
