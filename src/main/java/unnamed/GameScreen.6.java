package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws and handles keys for the stats, equipment, grid and talent screens. All state is static,
 * and gridCursor is shared by the grid and talent screens.
 */
public final class GameScreen extends GameCanvas {

    public static int currentLevel;

    // 装备界面状态（3520 选择道具 / 3521 确认操作）
    public static int menuIndex3;

    // 天赋界面状态（3540 选择天赋 / 3541 确认 / 3542~3547 结果提示）
    public static int flagCount;
    // 玩家角色数据
    public static Actor player;

    // 键码
    public int keyCode;

    // 全局帧计数（驱动逐帧动画）
    public static int frameTick;

    //////////////////////////////////////////////////////////////////////

    // 动画帧（2 帧）
    public static Image[] animFrames;

    // 道具图标图片
    public static Image itemIcons;

    // 光标图片
    public static Image cursorImage;

    // 滚动条图片（[0] 滑轨，[1] 滑块）
    public static Image[] boxProcessImages;

    // 装备图标图片
    public static Image armImage;

    // 未解锁遮罩图片
    public static Image imgCoin;

    //////////////////////////////////////////////////////////////////////

    // 当前装备指针
    public static int equipIndex;

    // 当前背包指针
    public static int bagIndex;

    // 背包滚动偏移
    public static int bagOffset2;


    // 已装备道具
    public static byte[] equippedItems;

    // 背包道具
    public static byte[] bagItems;

    // 所有背包道具
    public static byte[] allLevels;

    //////////////////////////////////////////////////////////////////////

    // 格子光标位置
    public static int gridCursor;


    // 格子滚动偏移
    public static int gridScroll;


    // 当前页格子道具
    public static byte[] saveBuffer;

    // 所有格子数据
    public static byte[] allGridItems;

    // 是否解锁
    public static byte[] gridLocked;

    //////////////////////////////////////////////////////////////////////


    // 状态栏图标
    public static Image imgIconB;

    // 数字字体图片
    public static Image digitFont;

    // 进度条图片
    public static Image barImage;


    // 技能图标图片
    public static Image iconSheet;

    // 格子图片
    public static Image[] boxImages;

    // 确认框中的选项位置
    public static int confirmIndex;

    //////////////////////////////////////////////////////////////////////


    private void drawStatsPanel(Graphics graphics) {

        graphics.setFont(GameData.font);

        // The strip is cut into 11 equal cells: digits 0 to 9, then '/' at index 10.
        int digitWidth = digitFont.getWidth() / 11;

        paintStatus(graphics);


        String[] statLabels = {"\u91d1\u5e01", "\u85aa\u4ff8", "\u7ecf\u9a8c",
                "\u751f\u547d", "\u9b54\u6cd5",
                "\u653b\u51fb", "\u9632\u5fa1", "\u5929\u8d4b"};

        // 全部官职表
        String[] rankNames = new String[]{"\u516c\u58eb", "\u4e0a\u9020",
                "\u7c2a\u892d", "\u4e0d\u66f4",
                "\u5927\u592b", "\u5b98\u5927\u592b",
                "\u516c\u5927\u592b", "\u516c\u4e58", "\u4e94\u5927\u592b",
                "\u5de6\u5eb6\u957f", "\u53f3\u5eb6\u957f", "\u5de6\u66f4",
                "\u4e2d\u66f4", "\u53f3\u66f4", "\u5c11\u4e0a\u9020",
                "\u5927\u826f\u9020", "\u9a77\u8f66\u5eb6\u957f", "\u5927\u5eb6\u957f",
                "\u5173\u5185\u4faf", "\u5f7b\u4faf"};

        graphics.setColor(15790064);

        for (int i = 0; i < statLabels.length; i++) {

            graphics.drawRect(20, 77 + 25 * i, 200, 25);
        }

        graphics.setColor(10855077);

        for (int i = 0; i < statLabels.length; i++) {

            graphics.drawRect(22, 79 + 25 * i, 200, 25);
        }

        graphics.setColor(3908300);

        for (int i = 0; i < statLabels.length; i++) {

            graphics.drawString(statLabels[i],
                    40, 78 + 25 * i + 5, 0);
        }

        drawDigits(graphics, player.gold + "",
                digitFont, 135, 84, digitWidth);

        // The second row shows a value derived from rank, rank * 50, not a stored field.
        drawDigits(graphics, player.rank * 50 + "",
                digitFont, 135, 114, digitWidth);

        drawDigits(graphics, player.exp + "",
                digitFont, 135, 139, digitWidth);

        drawDigits(graphics, player.hp + "/" + player.maxHp,
                digitFont, 135, 164, digitWidth);

        drawDigits(graphics, player.mp + "/" + player.maxMp,
                digitFont, 135, 189, digitWidth);

        drawDigits(graphics, player.attack + "",
                digitFont, 135, 214, digitWidth);

        drawDigits(graphics, player.defense + "",
                digitFont, 135, 239, digitWidth);

        drawDigits(graphics, player.talentPoints + "",
                digitFont, 135, 264, digitWidth);

        // The clip width scales HP to a 33 px bar: hp 50 of maxHp 100 gives 16 px (integer
        // division).
        graphics.setClip(20 + imgIconB.getWidth(),
                32, player.hp * 33 / player.maxHp, 5);

        graphics.drawImage(barImage, 20 + imgIconB.getWidth(), 32, 0);

        // The same bar image is drawn again at y 32, but this clip keeps only rows 37 to 41, so
        // the lower half of the image serves as the MP bar and the upper half as the HP bar.
        graphics.setClip(20 + imgIconB.getWidth(),
                37, player.mp * 33 / player.maxMp, 5);

        graphics.drawImage(barImage, 20 + imgIconB.getWidth(), 32, 0);

        // Resets the clip to the full 240x320 screen; later drawing would otherwise stay cut to
        // the MP bar.
        graphics.setClip(0, 0, 240, 320);

        graphics.drawImage(imgIconB, 21, 20, 0);

        // 官衔名
        graphics.setColor(15790064);

        graphics.drawRect(100, 20, 120, 25);

        graphics.drawRect(100, 45, 120, 25);

        graphics.setColor(10855077);

        graphics.drawRect(102, 22, 120, 25);

        graphics.drawRect(102, 47, 120, 25);

        graphics.setColor(16711680);

        graphics.drawString("\u79e6\u56fd\u5434\u53cc",
                110, 27, 0);

        // Any rank outside 0..19, negative or too high, shows the last entry of the 20-name table
        // instead of going out of bounds.
        if (player.rank < 0 || player.rank > 19) {

            graphics.drawString("\u8d50\u7235" + rankNames[19],
                    110, 52, 0);

        } else {

            graphics.drawString(new StringBuffer("\u8d50\u7235").append(rankNames[player.rank]).toString(), 110, 52, 0);
        }
    }

    private static void drawDigits(Graphics graphics, String text, Image font, int x, int y, int digitWidth) {

        int digitHeight = font.getHeight();

        for (int i = 0; i < text.length(); i++) {

            int digit;

            if (text.charAt(i) == '/') {

                digit = 10;

            } else if (text.charAt(i) == '%') {

                digit = 11;

            } else {

                // Digit glyphs sit side by side in one strip, '0' at index 0 through '9' at index
                // 9, so subtracting 48 (the code of '0') gives the glyph index.
                digit = text.charAt(i) - 48;
            }

            graphics.setClip(x + i * digitWidth,
                    y, digitWidth, digitHeight);

            // The whole strip is shifted left by digit widths so that only glyph "digit" falls
            // inside the clip at position i. For "12" at i = 1, glyph 2 lies at 2w..3w in the
            // strip, the image starts at x - w, and the glyph lands at x + w, the second cell.
            graphics.drawImage(font,
                    x + (i - digit) * digitWidth,
                    y, 0);
        }
    }

    private void drawEquipPanel(Graphics graphics) {

        paintStatus(graphics);

        // Alternates the two frames on every tick.
        graphics.drawImage(animFrames[frameTick % 2],
                120, 40, 17);

        int[] slotX = {108, 68, 108, 148, 77, 106, 135};

        int[] slotY = {25, 48, 107, 48, 145, 145, 145};

        int iconsPerRow = itemIcons.getWidth() / 18;

        for (int slot = 0; slot < slotX.length; slot++) {

            int x = slotX[slot];
            int y = slotY[slot];

            boolean isBag = slot >= 4;

            if (!isBag && slot != equipIndex) {

                graphics.setClip(x, y,
                        boxImages[0].getWidth(),
                        boxImages[0].getWidth());

                graphics.drawImage(boxImages[0],
                        x, y, 0);

                if (equipIndex != 4) {

                    graphics.setClip(slotX[4], slotY[4],
                            boxImages[0].getWidth(),
                            boxImages[0].getWidth());

                    graphics.drawImage(boxImages[0],
                            slotX[4], slotY[4], 0);

                    graphics.setClip(slotX[5], slotY[5],
                            boxImages[0].getWidth(),
                            boxImages[0].getWidth());

                    graphics.drawImage(boxImages[0],
                            slotX[5], slotY[5], 0);

                    graphics.setClip(slotX[6], slotY[6],
                            boxImages[0].getWidth(),
                            boxImages[0].getWidth());

                    graphics.drawImage(boxImages[0],
                            slotX[6], slotY[6], 0);
                }
            }

            // Slots 4 to 6 show a three-entry window of the bag; 4 + (bagIndex - bagOffset2) is
            // the window slot of the selected entry.
            if (isBag && slot != 4 + (bagIndex - bagOffset2)) {

                graphics.setClip(x, y,
                        boxImages[0].getWidth(),
                        boxImages[0].getWidth());

                graphics.drawImage(boxImages[0],
                        x, y, 0);
            }

            if ((slot >= 4 && bagItems[slot - 4] >= 1) || (slot < 4 && equippedItems[slot] >= 1)) {

                // Item ids are 1-based and 0 or below means empty.
                byte itemId = slot < 4 && equippedItems[slot] >= 1 ?
                        equippedItems[slot] : bagItems[slot - 4];

                int iconX = x + (boxImages[0].getWidth() - 18) / 2;
                int iconY = y + (boxImages[0].getHeight() - 18) / 2;

                graphics.setClip(iconX, iconY, 18, 18);

                // Icons are 18 px cells read row by row: with 4 icons per row, id 6 is column 1,
                // row 1.
                graphics.drawImage(itemIcons,
                        iconX - 18 * ((itemId - 1) % iconsPerRow),
                        iconY - 18 * ((itemId - 1) / iconsPerRow), 0);
            }
        }

        for (int slot = 0; slot < slotX.length; slot++) {

            int x = slotX[slot];
            int y = slotY[slot];


            if (equipIndex < 4 && slot == equipIndex) {

                if (equippedItems[slot] > 0) {

                    graphics.setClip(x - 1, y - 1,
                            boxImages[1].getWidth(),
                            boxImages[1].getHeight());

                    // Frames 1..length-1 cycle as the highlight and frame 0 stays the plain box;
                    // the highlight is drawn 1 px up and left of the slot.
                    graphics.drawImage(boxImages[frameTick %
                                    (boxImages.length - 1) + 1],
                            x - 1, y - 1, 0);

                } else {

                    graphics.setClip(x, y,
                            boxImages[0].getWidth(),
                            boxImages[0].getHeight());

                    graphics.drawImage(boxImages[0],
                            x, y, 0);
                }

                // The cursor sits at the slot centre and jitters by one pixel, changing every two
                // ticks.
                graphics.setClip(x + boxImages[0].getWidth() / 2 + frameTick / 2 % 2, y + boxImages[0].getHeight() / 2 + frameTick / 2 % 2, boxImages[0].getWidth(), boxImages[0].getHeight());

                graphics.drawImage(cursorImage, x + boxImages[0].getWidth() / 2 + frameTick / 2 % 2, y + boxImages[0].getHeight() / 2 + frameTick / 2 % 2, 0);

            } else if (equipIndex >= 4 && slot == 4 + (bagIndex - bagOffset2)) {

                // Reads the full bag list at bagIndex; after loadBagItems this equals the window
                // entry at bagIndex - bagOffset2.
                if (allLevels[bagIndex] > 0) {

                    graphics.setClip(x - 1, y - 1,
                            boxImages[1].getWidth(),
                            boxImages[1].getHeight());

                    graphics.drawImage(boxImages[frameTick %
                                    (boxImages.length - 1) + 1],
                            x - 1, y - 1, 0);

                } else {

                    graphics.setClip(x, y,
                            boxImages[0].getWidth(),
                            boxImages[0].getHeight());

                    graphics.drawImage(boxImages[0],
                            x, y, 0);
                }

                graphics.setClip(x + boxImages[0].getWidth() / 2 + frameTick / 2 % 2, y + boxImages[0].getHeight() / 2 + frameTick / 2 % 2, boxImages[0].getWidth(), boxImages[0].getHeight());

                graphics.drawImage(cursorImage, x + boxImages[0].getWidth() / 2 + frameTick / 2 % 2, y + boxImages[0].getHeight() / 2 + frameTick / 2 % 2, 0);
            }
        }

        graphics.setClip(0, 0, 240, 320);

        graphics.drawImage(boxProcessImages[0],
                120, 220, 17);

        // The shift binds looser than the minus, so this is (240 - trackWidth) / 2: the thumb
        // starts 12 px inside the centred track and moves one pixel per bag entry.
        graphics.drawImage(boxProcessImages[1],
                12 + (240 - boxProcessImages[0].getWidth() >> 1) + bagIndex,
                220, 0);

        graphics.setClip(104, 55, 50, 30);

        // Clamps equipIndex to the last name, since bag positions (4 and up) can exceed the name
        // table.
        drawOutlinedText(graphics, GameData.itemNames[equipIndex <=
                        GameData.itemNames.length - 1 ? equipIndex : GameData.itemNames.length - 1],
                104, 55, 13989898, 16777215);
    }

    /**
     * Copies a window of bagItems.length entries starting at offset, so allLevels must hold at
     * least offset + bagItems.length entries.
     */
    private static void loadBagItems(int offset) {

        for (int i = 0; i < bagItems.length; i++) {

            bagItems[i] = allLevels[offset + i];
        }
    }

    /**
     * Reads saveBuffer.length entries from offset, so allGridItems must reach offset +
     * saveBuffer.length.
     */
    private static void loadGridSave(int offset) {

        for (int i = 0; i < saveBuffer.length; i++) {

            saveBuffer[i] = allGridItems[offset + i];
        }
    }

    private void handleMainKey() {
        if (menuIndex3 == 3520) {
            switch (keyCode) {
                case -1: {

                    if (equipIndex < 4) {

                        equipIndex--;

                        if (equipIndex < 0) {
                            equipIndex = 0;
                        }

                    } else {

                        // Going up from any bag entry always lands on equipment slot 3.
                        equipIndex = 3;
                    }

                    break;
                }

                case -2: {
                    if (equipIndex < 4) {

                        // There is no upper clamp here: from slot 3 this moves to 4, which enters
                        // the bag, and from the bag nothing changes.
                        equipIndex++;
                    }

                    break;
                }

                case -3: {
                    if (equipIndex < 4) {

                        equipIndex--;

                        if (equipIndex < 0) {

                            equipIndex = 0;
                        }

                    } else {

                        bagIndex--;

                        if (bagIndex < 0) {

                            bagIndex = 0;
                        }

                        if (bagIndex < bagOffset2) {

                            bagOffset2--;

                            if (bagOffset2 < 0) {

                                bagOffset2 = 0;
                            }

                            // The window is reloaded only when the offset actually changes.
                            loadBagItems(bagOffset2);
                        }
                    }

                    break;
                }

                case -4: {
                    if (equipIndex < 4) {
                        equipIndex++;

                    } else {
                        bagIndex++;

                        // bagIndex stays in 0..35, so allLevels needs at least 36 entries.
                        if (bagIndex > 35) {
                            bagIndex = 35;
                        }

                        // Keeps the selection within the three visible entries; the offset limit
                        // 33 is 35 minus 2, so the window never runs past the last entry.
                        if (bagIndex - bagOffset2 > 2) {
                            bagOffset2++;

                            if (bagOffset2 > 33) {
                                bagOffset2 = 33;
                            }

                            loadBagItems(bagOffset2);
                        }
                    }

                    break;
                }

                case -5: {
                    boolean canOperate = false;

                    if (equipIndex < 4) {
                        // The confirm state opens only when the selected slot holds an item.
                        if (equippedItems[equipIndex] >= 1) {
                            canOperate = true;
                        }

                    } else if (bagItems[bagIndex - bagOffset2] >= 1) {
                        canOperate = true;
                    }

                    if (canOperate) {
                        showItemTip(0);
                        setPendingScene(3521);
                    }

                    break;
                }

                case -7: {
                    // Images are released before switching back to stage 350.
                    unloadEquipImages();
                    setStage(350);
                    break;
                }

                default:
            }

        } else if (menuIndex3 == 3521) {
            switch (keyCode) {
                case -3: {
                    confirmIndex = 0;

                    break;
                }

                case -4: {
                    confirmIndex = 1;

                    break;
                }

                case -6:
                case -5: {
                    onConfirm();

                    break;
                }

                case -7: {
                    // Leaves the confirm step directly, without going through setPendingScene.
                    menuIndex3 = 3520;

                    break;
                }

                default:
            }
        }
    }

    private void drawGridPanel(Graphics graphics) {

        paintStatus(graphics);


        drawOutlinedText(graphics, GameData.titles[3],
                (240 - GameData.font.stringWidth(GameData.titles[3])) / 2, 10,
                13989898, 16777215);

        int iconsPerRow = armImage.getWidth() / 18;

        graphics.setClip(0, 0, 240, 320);

        int cellW = boxImages[0].getWidth() + 5;
        int cellH = boxImages[0].getHeight() + 5;

        // Centres three cells that each include a 5 px gap: a 24 px box gives cellW 29 and startX
        // (240 - 87) / 2 = 76.
        int startX = (240 - cellW * 3) / 2;

        for (int cell = 0; cell < 9; cell++) {

            int cellX = startX + cellW * (cell % 3);
            int cellY = 120 + cellH * (cell / 3);

            // gridCursor is absolute; subtracting gridScroll * 3 gives the cell in the visible 3x3
            // window. The plain box is skipped only when the cell is selected and holds an item,
            // because the highlight replaces it.
            if (gridCursor - gridScroll * 3 != cell || saveBuffer[cell] <= 0) {

                graphics.setClip(cellX, cellY, cellW, cellH);
                graphics.drawImage(boxImages[0], cellX, cellY, 0);
            }

            if (saveBuffer[cell] > 0) {

                int iconX = cellX + (cellW - 18) / 2;
                int iconY = cellY + (cellH - 18) / 2;

                graphics.setClip(iconX, iconY, 18, 18);

                graphics.drawImage(armImage,
                        iconX - 18 * ((saveBuffer[cell] - 1) % iconsPerRow),
                        iconY - 18 * ((saveBuffer[cell] - 1) / iconsPerRow), 0);
            }
        }

        for (int cell = 0; cell < 9; cell++) {

            int cellX = startX + cellW * (cell % 3);
            int cellY = 120 + cellH * (cell / 3);

            // The highlight and cursor appear only while screenState is 19.
            if (GameCanvas.screenState == 19) {

                if (gridCursor - gridScroll * 3 == cell) {

                    if (saveBuffer[cell] > 0) {

                        graphics.setClip(cellX - 1, cellY - 1,
                                cellW, cellH);

                        graphics.drawImage(boxImages[frameTick %
                                        (boxImages.length - 1) + 1],
                                cellX - 1, cellY - 1, 0);
                    }

                    graphics.setClip(cellX + cellW / 2 + frameTick / 2 % 2, cellY + cellH / 2 + frameTick / 2 % 2, cellW, cellH);
                    graphics.drawImage(cursorImage, cellX + cellW / 2 + frameTick / 2 % 2, cellY + cellH / 2 + frameTick / 2 % 2, 0);
                }
            }
        }

        graphics.setClip(0, 0, 240, 320);
        drawRegionMode5(graphics, boxProcessImages[0], 210, 123, 17);
        // The thumb moves 4 px per scrolled row and sits 3 px higher once gridScroll reaches 9.
        drawRegionMode3(graphics, boxProcessImages[1], 210,
                (gridScroll >= 9 ? 133 : 136) + 4 * gridScroll,
                17);
    }

    private void handleGridKey() {
        switch (keyCode) {
            case -3: {
                // gridCursor / 3 * 3 is the first index of the current row, so left and right stay
                // inside the row: from 7 (row start 6) left reaches 6 and right reaches 8.
                if (gridCursor > gridCursor / 3 * 3) {

                    gridCursor--;
                }

                break;
            }

            case -4: {
                if (gridCursor < gridCursor / 3 * 3 + 2) {

                    gridCursor++;
                }

                break;
            }

            case -1: {
                gridCursor -= 3;

                // A move above the first row is undone rather than clamped, so the column is kept.
                if (gridCursor < 0) {

                    gridCursor += 3;
                }

                if (gridCursor / 3 < gridScroll) {

                    gridScroll--;

                    if (gridScroll < 0) {

                        gridScroll = 0;
                    }

                    loadGridSave(gridScroll * 3);
                }

                break;
            }

            case -2: {
                gridCursor += 3;

                // A move past the last item is undone, so the cursor stays on the same column.
                if (gridCursor > allGridItems.length - 1) {

                    gridCursor -= 3;
                }

                // Scrolls once the cursor row falls more than two rows below the window top;
                // gridScroll is capped at the last row index.
                if (gridCursor / 3 - gridScroll > 2) {

                    gridScroll++;

                    if (gridScroll > (allGridItems.length - 1) / 3) {

                        gridScroll = (allGridItems.length - 1) / 3;
                    }

                    loadGridSave(gridScroll * 3);
                }

                break;
            }

            case -5: {
                showItemTip(1);

                break;
            }

            case -7: {
                unloadArmImages();
                setStage(350);

                break;
            }

            default:
        }
    }

    private void drawSkillTree(Graphics graphics) {

        paintStatus(graphics);

        // 前三格位于屏幕外
        int[] slotX = {-50, -50, -50, 46, 46, 46, 79, 79, 79, 112, 112, 112, 46, 79, 112, 46};

        int[] slotY = new int[16];
        slotY[3] = 174;
        slotY[4] = 139;
        slotY[5] = 105;

        slotY[6] = 158;
        slotY[7] = 122;
        slotY[8] = 87;

        slotY[9] = 140;
        slotY[10] = 104;
        slotY[11] = 68;

        slotY[12] = 70;
        slotY[13] = 51;
        slotY[14] = 32;
        slotY[15] = 20;

        int offsetX = 0;
        int offsetY = 0;

        graphics.setClip(0, 0, 240, 320);

        graphics.setColor(13882065);

        graphics.drawLine(58, 44, 58, 174);
        graphics.drawLine(91, 75, 91, 158);
        graphics.drawLine(123, 56, 123, 140);

        graphics.drawLine(59, 46, 112, 46);
        graphics.drawLine(59, 61, 79, 61);
        graphics.drawLine(92, 80, 112, 80);
        graphics.drawLine(59, 101, 79, 101);

        for (int i = 0; i < slotX.length; i++) {

            int slotXPos = slotX[i];
            int slotYPos = slotY[i];

            graphics.setClip(slotXPos, slotYPos, 24, 24);

            graphics.drawImage(boxImages[0],
                    slotXPos, slotYPos, 0);

            int iconX = slotXPos + 3;
            int iconY = slotYPos + 3;

            graphics.setClip(iconX, iconY, 18, 18);

            // The skill icon sheet holds 4 icons per row, and slot i uses icon i: slot 6 is column
            // 2, row 1.
            graphics.drawImage(iconSheet,
                    iconX - 18 * (i % 4),
                    iconY - 18 * (i / 4), 0);

            // Slots whose gridLocked value is below 1 get the overlay on top of their icon.
            if (gridLocked[i] < 1) {

                graphics.drawImage(imgCoin,
                        iconX, iconY, 0);
            }
        }

        for (int i = 0; i < slotX.length; i++) {

            if (i >= 3) {
                // Only slots 3 and up can hold the cursor. offsetX and offsetY start at 0 and
                // match one slot at most, so the cursor lands at that slot's centre (half of the
                // 24 px box).
                if (gridCursor == i) {

                    offsetX += slotX[i] + 12;
                    offsetY += slotY[i] + 12;

                    graphics.setClip(offsetX, offsetY, cursorImage.getWidth() + frameTick / 2 % 2, cursorImage.getHeight() + frameTick / 2 % 2);

                    graphics.drawImage(cursorImage, offsetX + frameTick / 2 % 2, offsetY + frameTick / 2 % 2, 0);

                }
            }
        }


        graphics.setClip(0, 0, 240, 320);

        // Leaves room for eight full-width characters from the right edge.
        graphics.drawString(new StringBuffer("可用天赋点数：").append(player.talentPoints).toString(), 240 - 8 * GameData.font.charWidth('\u6211'), 320 - GameData.font.getHeight() - 6, 0);


    }

    private void handleSubKey() {
        if (flagCount == 3540) {
            switch (keyCode) {
                // Climbs a column (3-5, 6-8, 9-11), then jumps from each column top to 12, 13 or
                // 14. Slots 12 to 14 all go to 15, and 15 wraps to 3.
                case -1: {
                    if (gridCursor < 5) {
                        gridCursor++;

                    } else if (gridCursor == 5) {
                        gridCursor = 12;

                    } else if (gridCursor < 8) {
                        gridCursor++;

                    } else if (gridCursor == 8) {
                        gridCursor = 13;

                    } else if (gridCursor < 11) {
                        gridCursor++;

                    } else if (gridCursor == 11) {
                        gridCursor = 14;

                    } else if (gridCursor <= 14) {
                        gridCursor = 15;

                    } else if (gridCursor == 15) {
                        gridCursor = 3;
                    }

                    break;
                }

                // Mostly the reverse of the branch above, but not an exact inverse: 15 goes to 12,
                // not back to the slot it came from.
                case -2: {
                    if (gridCursor == 3) {
                        gridCursor = 15;

                    } else if (gridCursor < 6) {
                        gridCursor--;

                    } else if (gridCursor == 6) {
                        gridCursor = 13;

                    } else if (gridCursor < 9) {
                        gridCursor--;

                    } else if (gridCursor == 9) {
                        gridCursor = 14;

                    } else if (gridCursor < 12) {
                        gridCursor--;

                    } else if (gridCursor == 12) {
                        gridCursor = 5;

                    } else if (gridCursor == 13) {
                        gridCursor = 8;

                    } else if (gridCursor == 14) {
                        gridCursor = 11;

                    } else if (gridCursor == 15) {
                        gridCursor = 12;
                    }

                    break;
                }

                // Columns step left by 3 and the leftmost column wraps to the rightmost (3-5 to
                // 9-11); within 12 to 14, 12 wraps to 14, and 15 goes to 14.
                case -3: {
                    if (gridCursor == 3) {
                        gridCursor = 9;

                    } else if (gridCursor == 4) {
                        gridCursor = 10;

                    } else if (gridCursor == 5) {
                        gridCursor = 11;

                    } else if (gridCursor < 12) {
                        gridCursor -= 3;

                    } else if (gridCursor == 12) {
                        gridCursor = 14;

                    } else if (gridCursor < 15) {
                        gridCursor--;

                    } else if (gridCursor == 15) {
                        gridCursor = 14;
                    }

                    break;
                }

                // Columns step right by 3 and the rightmost wraps to 3-5; 12 and 13 step right, 14
                // wraps to 12, and 15 goes to 14.
                case -4: {
                    if (gridCursor < 9) {
                        gridCursor += 3;

                    } else if (gridCursor == 9) {
                        gridCursor = 3;

                    } else if (gridCursor == 10) {
                        gridCursor = 4;

                    } else if (gridCursor == 11) {
                        gridCursor = 5;

                    } else if (gridCursor < 14) {
                        gridCursor++;

                    } else if (gridCursor == 14) {
                        gridCursor = 12;

                    } else if (gridCursor == 15) {
                        gridCursor = 14;
                    }

                    break;
                }

                case -6:
                case -5: {
                    showItemTip(8);
                    setPendingStage(3541);

                    break;
                }

                case -7: {
                    unloadMaskImages();
                    setStage(350);

                    break;
                }

                default:
            }

        } else if (flagCount == 3541) {
            switch (keyCode) {
                // The confirm choice cycles through 0..2 with wraparound in both directions.
                case -3: {
                    if (confirmIndex == 0) {
                        confirmIndex = 2;

                    } else {
                        confirmIndex--;
                    }

                    break;
                }

                case -4: {
                    if (confirmIndex == 2) {
                        confirmIndex = 0;

                    } else {
                        confirmIndex++;
                    }

                    break;
                }

                case -5:
                case -6: {
                    onConfirm();

                    break;
                }

                case -7: {
                    setPendingStage(3540);

                    break;
                }

                default:
            }

        } else if (flagCount == 3543 || flagCount == 3542 || flagCount == 3544 || flagCount == 3546 || flagCount == 3545 || flagCount == 3547) {
            switch (keyCode) {
                case -5: {
                    setPendingStage(3540);

                    break;
                }

                default:
            }
        }
    }
}
