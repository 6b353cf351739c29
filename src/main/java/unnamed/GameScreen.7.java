package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All screen state is static and shared; only keyCode, direction and menuSelect belong to an
 * instance.
 */
public final class GameScreen
        extends GameCanvas {
    public static int[] questFlags = new int[4];

    public static int frame;

    public static int loadStep;

    public static Actor player;

    public int keyCode;

    public static int animTick;

    public static Image itemIcons;
    public static Image cursorImage;
    public static Image[] boxProcessImages;
    public static Image goldIcon;
    public static Image[] frameImages2;
    public static int equipIndex;
    public static int bagIndex;
    public static int bagOffset2;
    public static byte[] equippedItems;
    public static byte[] bagItems;
    public static byte[] allLevels;
    public static int gridCursor;
    public static int gridScroll;
    public static byte[] saveBuffer;
    public static byte[] allGridItems;
    public static byte activePanel;
    public static int battleWon;
    public static int battleLost;
    public static int bagSelect;
    public static int bagOffset;
    public static byte[] leftSlots;
    public static byte[] cacheBytes;
    public static byte[] bagFlags;
    public static final byte[][] itemTable;
    public static String[] helpLines2;
    public static Image digitFont;
    public static Image[] boxImages;
    public byte direction;
    public static int menuWidth;
    public static int menuHeight;
    public static int confirmIndex;
    public int menuSelect;

    private void drawScreen2(Graphics graphics) {
        Graphics g = graphics;

        paintStatus(g);
        int cols;
        int ic;
        // Icons sit on a sheet of 18-pixel cells, iw per row. Item ids are 1-based, with 0 meaning
        // empty. Id ii sits at column (ii-1)%iw, row (ii-1)/iw. For example, iw 10 and id 13 give
        // column 2, row 1, so the sheet is drawn 36 pixels left and 18 up under an 18x18 clip.
        int iw = itemIcons.getWidth() / 18;

        int u_count = 4;

        g.setClip(0, 0, 240, 60);
        drawOutlinedText(graphics, GameData.screenTitles[2], (240
                - GameData.font.stringWidth(GameData.screenTitles[2])) / 2, 10,
                13989898, 16777215);
        g.drawImage(goldIcon, 15, 40, 0);
        drawDigits(g, new StringBuffer().append(player.gold).toString(),
                digitFont, 15 + goldIcon.getWidth() + 5, 42, 7);

        // left panel: four slots, only the top row has a frame
        for (int i3 = 0; i3 < u_count; i3++) {

            int i1 = 10 + (i3 % 2) * boxImages[0].getWidth();
            int i2 = 60 + (i3 / 2) * boxImages[0].getHeight();
            g.setClip(i1, i2, boxImages[0].getWidth(), boxImages[0]
                    .getHeight());

            // The bottom row gets no box here; one of frameImages2 is drawn at the bottom row's
            // origin below.
            if (i3 < 2) {
                g.drawImage(boxImages[0], i1, i2, 0);

            }
            int ii;
            if ((ii = leftSlots[i3]) > 0) {
                cols = i1 + (boxImages[0].getWidth() - 18) / 2;
                ic = i2 + (boxImages[0].getHeight() - 18) / 2;
                g.setClip(cols, ic, 18, 18);
                g.drawImage(itemIcons, cols - 18 * ((ii - 1) % iw),
                        ic - 18 * ((ii - 1) / iw), 0);

            }

        }

        if (activePanel == 0) {
            // While the left panel is active, selecting slot 2 or 3 picks frameImages2[1] or [2]
            // for the bottom row; any other selection uses [0]. battleWon is compared as is,
            // without subtracting the row offset.
            if (battleWon == 2) {
                g.setClip(0, 0, 240, 320);
                g.drawImage(frameImages2[1], 10, 60 + boxImages[0].getHeight(),
                        0);
            } else if (battleWon == 3) {
                g.setClip(0, 0, 240, 320);
                g.drawImage(frameImages2[2], 10, 60 + boxImages[0].getHeight(),
                        0);
            } else {
                g.setClip(0, 0, 240, 320);
                g.drawImage(frameImages2[0], 10, 60 + boxImages[0].getHeight(),
                        0);
            }
        } else {
            g.setClip(0, 0, 240, 320);
            g.drawImage(frameImages2[0], 10, 60 + boxImages[0].getHeight(), 0);
        }

        // Cursors are drawn in a separate pass after all boxes. Each cursor starts at a box centre
        // and reaches into neighbouring boxes, which later boxes in the same pass could paint
        // over.
        for (int i3 = 0; i3 < u_count; i3++) {
            int i1 = 10 + (i3 % 2) * boxImages[0].getWidth();
            int i2 = 60 + (i3 / 2) * boxImages[0].getHeight();

            if (activePanel == 0 && battleWon - battleLost * 2 == i3) {
                // animTick/2%2 shifts the cursor by one pixel, toggling every two ticks.
                g.setClip(i1 + boxImages[0].getWidth() / 2 + animTick / 2 % 2,
                        i2 + boxImages[0].getHeight() / 2 + animTick / 2 % 2,
                        boxImages[0].getWidth(), boxImages[0].getHeight());
                g.drawImage(cursorImage, i1 + boxImages[0].getWidth() / 2
                        + animTick / 2 % 2, i2 + boxImages[0].getHeight() / 2
                        + animTick / 2 % 2, 0);

            }
        }



        // right panel: six visible bag slots
        u_count = 6;
        for (int i3 = 0; i3 < u_count; i3++) {
            int i1 = 100 + (i3 % 2) * boxImages[0].getWidth();
            int i2 = 60 + (i3 / 2) * boxImages[0].getHeight();
            g.setClip(i1, i2, boxImages[0].getWidth(), boxImages[0]
                    .getHeight());

            g.drawImage(boxImages[0], i1, i2, 0);

            if (bagItems[i3] > 0) {
                cols = i1 + (boxImages[0].getWidth() - 18) / 2;
                ic = i2 + (boxImages[0].getHeight() - 18) / 2;
                g.setClip(cols, ic, 18, 18);
                g.drawImage(itemIcons, cols - 18 * ((bagItems[i3] - 1) % iw),
                        ic - 18 * ((bagItems[i3] - 1) / iw), 0);
            }
        }

        for (int i3 = 0; i3 < u_count; i3++) {
            int i1 = 100 + (i3 % 2) * boxImages[0].getWidth();
            int i2 = 60 + (i3 / 2) * boxImages[0].getHeight();
            // bagSelect - bagOffset*2 is the visible slot, 0..5, since bagOffset counts scrolled
            // rows of two.
            if (activePanel == 1 && bagSelect - bagOffset * 2 == i3) {
                g.setClip(i1 + boxImages[0].getWidth() / 2 + animTick / 2 % 2,
                        i2 + boxImages[0].getHeight() / 2 + animTick / 2 % 2,
                        boxImages[0].getWidth(), boxImages[0].getHeight());
                g.drawImage(cursorImage, i1 + boxImages[0].getWidth() / 2
                        + animTick / 2 % 2, i2 + boxImages[0].getHeight() / 2
                        + animTick / 2 % 2, 0);
            }
        }

        g.setClip(0, 0, 240, 320);
        drawRegionMode5(g, boxProcessImages[0], 220, 63, 17);

        // The scroll thumb moves 2 pixels per row of offset, plus an extra 2-pixel step from
        // offset 15. Offset 14 gives y 104; offset 15 gives 108.
        drawRegionMode3(g, boxProcessImages[1], 220, (bagOffset >= 15 ? 78 : 76) + 2
                * bagOffset, 17);
    }




    private void handleInput() {
        // The key is read once, so the whole dispatch sees a single value.
        int keyCodeTmp = keyCode;
        // 3550: browsing the panels; 3552/3553: item tip shown
        if (frame == 3550) {
            int last_p = 0;
            int last = 0;
            int temp;
            int temp2;
            if (activePanel == 0) {
                // temp and temp2 hold the active panel's selection and row offset. Each case
                // writes them back to that panel's own fields.
                temp = battleWon;
                temp2 = battleLost;
            } else {
                temp = bagSelect;
                temp2 = bagOffset;
            }
            int temp_ = temp;
            switch (keyCodeTmp) {
                case -7:
                    unloadMoneyImages();
                    setStage(350);
                    break;
                // Keys -6 and -5 do exactly the same thing.
                case -6:
                    if (activePanel == 0) {
                        // temp - temp2*2 turns the selection into a visible slot index. A positive
                        // entry there is a 1-based item id.
                        if (leftSlots[temp - temp2 * 2] > 0) {
                            showItemTip(7);
                            setPendingPanel(3553);
                        }
                        // Slot 3 moves each filled slot among 0 and 1 into the first zero entry of
                        // allLevels, clearing that slot and its bagFlags entry. If no zero entry
                        // is left, the slot keeps its item. The break leaves the switch, so slot 3
                        // never reaches the exchange below.
                        if (temp == 3) {
                            boolean flag1 = false;
                            for (int i = 0; i < 2; i++) {
                                if (leftSlots[i] > 0) {
                                    int j = 0;
                                    while (j < allLevels.length) {
                                        if (allLevels[j] != 0) {
                                            j++;
                                            continue;
                                        }
                                        allLevels[j] = leftSlots[i];
                                        bagFlags[i] = 0;
                                        leftSlots[i] = 0;
                                        flag1 = true;
                                        break;
                                    }
                                }
                                if (flag1) {
                                    loadVisibleLevels(bagOffset * 2);
                                }
                            }

                            break;
                        }
                        if (temp == 2) {
                            resolveExchange();
                        }
                    } else if (activePanel == 1) {
                        if (bagItems[temp - temp2 * 2] > 0) {
                            showItemTip(6);
                            setPendingPanel(3552);
                        }
                    }
                    break;
                case -5:
                    if (activePanel == 0) {
                        if (leftSlots[temp - temp2 * 2] > 0) {
                            showItemTip(7);
                            setPendingPanel(3553);
                        }
                        if (temp == 3) {
                            boolean flag1 = false;
                            for (int i = 0; i < 2; i++) {
                                if (leftSlots[i] > 0) {
                                    int j = 0;
                                    while (j < allLevels.length) {
                                        if (allLevels[j] != 0) {
                                            j++;
                                            continue;
                                        }
                                        allLevels[j] = leftSlots[i];
                                        bagFlags[i] = 0;
                                        leftSlots[i] = 0;
                                        flag1 = true;
                                        break;
                                    }
                                }
                                if (flag1) {
                                    loadVisibleLevels(bagOffset * 2);
                                }
                            }

                            break;
                        }
                        if (temp == 2) {
                            resolveExchange();
                        }
                    } else if (activePanel == 1) {
                        if (bagItems[temp - temp2 * 2] > 0) {
                            showItemTip(6);
                            setPendingPanel(3552);
                        }
                    }
                    break;
                case -2:
                    if (activePanel == 0) {
                        temp += 2;
                        if (temp > 3) {
                            temp -= 2;
                        }
                        battleWon = temp;
                        // The left panel never scrolls, so vertical moves reset its row offset to
                        // 0 and keep the selection within 0..3.
                        battleLost = 0;
                    } else if (activePanel == 1) {
                        temp += 2;
                        if (temp > allGridItems.length - 1) {
                            temp -= 2;
                        }
                        // The bag shows three rows. When the selected row falls more than two rows
                        // below the first visible one, the view scrolls one row. The offset is
                        // capped at (length-1)/2-2 so the last three rows stay filled: 20 entries
                        // give a cap of 7, showing indices 14 to 19.
                        if (temp / 2 - temp2 > 2) {
                            temp2++;
                            if (temp2 > (allGridItems.length - 1) / 2 - 2) {
                                temp2 = (allGridItems.length - 1) / 2 - 2;
                            }
                            loadVisibleLevels(temp2 * 2);
                        }
                        bagSelect = temp;
                        bagOffset = temp2;
                    }
                    break;
                case -1:
                    if (activePanel == 0) {
                        temp -= 2;
                        if (temp < 0) {
                            temp += 2;
                        }
                        battleWon = temp;
                        battleLost = 0;
                    } else if (activePanel == 1) {
                        temp -= 2;
                        if (temp < 0) {
                            temp += 2;
                        }
                        // Scrolls up one row when the selection moves above the first visible row.
                        // The reload is passed the index of the first visible entry.
                        if (temp / 2 < temp2) {
                            temp2--;
                            if (temp2 < 0) {
                                temp2 = 0;
                            }
                            loadVisibleLevels(temp2 * 2);
                        }
                        bagSelect = temp;
                        bagOffset = temp2;
                    }
                    break;
                case -3:
                    // temp_/2*2 is the left-column index of the current row, so temp_ 5 gives 4.
                    // Because temp starts equal to temp_, this step always moves one cell left,
                    // and the checks below catch a step past the row start.
                    if (temp >= temp_ / 2 * 2) {
                        temp--;
                    }
                    if (activePanel == 1) {
                        if (temp < temp_ / 2 * 2) {
                            bagSelect = temp_ / 2 * 2;
                            bagOffset = temp2;
                            // Leaving the bag from its left column lands on the left panel's right
                            // column in the same visible row. For example, bagSelect 9 with
                            // bagOffset 3 is visible row 1, which gives battleWon 3. Rows past the
                            // second clamp to slot 3 because the left panel has only two rows.
                            battleWon = battleLost * 2
                                    + (bagSelect / 2 - bagOffset) * 2 + 1;
                            if (battleWon > 3) {
                                battleWon = 3;
                            }

                            activePanel = 0;
                        } else {
                            bagSelect = temp;
                            bagOffset = temp2;
                        }
                    } else {
                        if (temp < temp_ / 2 * 2) {
                            temp = temp_ / 2 * 2;
                        }
                        battleWon = temp;
                        battleLost = temp2;
                    }
                    break;
                case -4:
                    if (temp < temp_ / 2 * 2 + 2) {
                        temp++;
                    }
                    if (activePanel == 0) {
                        if (temp >= temp_ / 2 * 2 + 2) {
                            battleWon = temp_ / 2 * 2 + 1;
                            battleLost = temp2;
                            // Entering the bag keeps the visible row. For example, battleWon 1
                            // with battleLost 0 is row 0, so bagSelect becomes bagOffset*2, the
                            // left column of the top visible row.
                            bagSelect = bagOffset * 2 + (battleWon / 2 - battleLost)
                                    * 2;
                            activePanel = 1;
                        } else {
                            battleWon = temp;
                            battleLost = temp2;
                        }
                    } else {
                        if (temp >= temp_ / 2 * 2 + 2) {
                            temp = temp_ / 2 * 2 + 1;
                        }
                        bagSelect = temp;
                        bagOffset = temp2;
                    }
                    break;
            }
        } else if ((frame != 3552) && (frame != 3553)) {
            switch (keyCodeTmp) {
                case -1:
                case -2:
                    break;
                case -3:
                    break;
                case -4:
                    break;
                case -5:
                    setPendingPanel(3550);
                    break;
                case -7:
                    break;
            }
        } else {
            // In the tip states (3552 opened from the bag, 3553 from the left panel), left and
            // right set confirmIndex to 0 or 1, and -7 returns to browsing without confirming.
            switch (keyCodeTmp) {
                case -7:
                    setPendingPanel(3550);
                    break;
                case -3:
                    confirmIndex = 0;
                    break;
                case -4:
                    confirmIndex = 1;
                    break;
                case -5:
                case -6:
                    onConfirm();
                    break;
            }
        }
    }

    /**
     * Builds the description lines of the entry selected in the panel given by kind.
     */
    private void showItemTip(int kind) {
        animTick = 0;
        confirmIndex = 0;
        menuSelect = 0;

        int i = 0;

        // Every source except kind 8 holds 1-based ids with 0 for empty, hence the -1. Kind 8 uses
        // gridCursor directly as an index.
        if (kind == 0) {
            if (equipIndex < 4) {
                i = equippedItems[equipIndex] - 1;
            } else {
                i = bagItems[bagIndex - bagOffset2] - 1;
            }
        } else if (kind == 1) {
            i = saveBuffer[gridCursor - gridScroll * 3] - 1;

        } else if (kind == 2) {
            i = saveBuffer[battleWon - battleLost * 2] - 1;
        } else if (kind == 3) {
            i = cacheBytes[bagSelect - bagOffset * 2] - 1;
        } else if (kind == 4) {
            i = bagItems[battleWon - battleLost * 2] - 1;
        } else if (kind == 5) {
            i = cacheBytes[bagSelect - bagOffset * 2] - 1;
        } else if (kind == 6) {
            i = bagItems[bagSelect - bagOffset * 2] - 1;
        } else if (kind == 7) {
            i = leftSlots[battleWon - battleLost * 2] - 1;
        } else if (kind == 8) {
            i = gridCursor;
        }

        // An empty slot returns here and leaves helpLines2 and direction as they were. The three
        // resets above have already happened by then.
        if (i < 0) {
            return;
        }

        // Kinds 0, 4 and 5 read the equipment tables; kinds 1 to 3 read the item tables. Kinds 3
        // and 5 both read cacheBytes but describe it with different tables.
        if ((kind == 0) || (kind == 4) || (kind == 5)) {
            int price = 0;
            price = GameData.equipStats[i][5];
            if (kind == 4) {
                // Kind 4 shows half the table price, rounded down (15 becomes 7). Kind 2 halves
                // item prices the same way below.
                price = price >> 1;
            }
            helpLines2 = wrapText(new StringBuffer(String.valueOf(GameData.infoLabels[0]))
                            .append("：").append(GameData.equipTexts[i][2]).append("\n").append(
                            GameData.infoLabels[1]).append("：").append(GameData.equipTexts[i][3]).append("\n")
                            .append(GameData.statLabels[0]).append("：").append("+").append(
                            GameData.equipStats[i][1]).append("\n").append(GameData.statLabels[1])
                            .append("：").append("+").append(GameData.equipStats[i][2]).append("\n")
                            .append(GameData.statLabels[2]).append("：").append("+").append(
                            GameData.equipStats[i][3]).append("\n").append(GameData.statLabels[3]).append("：")
                            .append(GameData.equipStats[i][4]).append("\n").append(GameData.statLabels[4]).append(
                                    "：").append("+").append(GameData.equipStats[i][6]).append("\n")
                            .append("价格").append("：").append(price).append("金币")
                            .toString(), 100);

        } else if ((kind >= 1) && (kind <= 3)) {
            int price = 0;
            price = GameData.itemStats[i][5];
            if (kind == 2) {
                price = price / 2;
            }
            String str = "";
            if (GameData.itemStats[i][0] == 0) {
                str = new StringBuffer(String.valueOf(GameData.effectLabels[0])).append("：")
                        .append("+").append(GameData.itemStats[i][1]).append("\n").toString();
            } else if (GameData.itemStats[i][0] == 1) {
                str = new StringBuffer(String.valueOf(GameData.effectLabels[1])).append("：").append(
                        "+").append(GameData.itemStats[i][4]).append("\n").toString();
            }
            helpLines2 = wrapText(new StringBuffer(String.valueOf(GameData.infoLabels[0]))
                            .append("：").append(GameData.itemTexts[i][1]).append("\n").append(
                            GameData.infoLabels[1]).append("：").append(GameData.itemTexts[i][2]).append("\n")
                            .append(str).append("价格").append("：").append(price)
                            .append("金币").toString(),
                    100);
        } else if ((kind == 6) || (kind == 7)) {
            byte price = 0;
            price = GameData.equipStats[i][5];
            helpLines2 = wrapText(new StringBuffer(String.valueOf(GameData.infoLabels[0]))
                            .append("：").append(GameData.equipTexts[i][2]).append("\n").append(
                            GameData.infoLabels[1]).append("：").append(GameData.equipTexts[i][3]).append("\n")
                            .append(GameData.statLabels[0]).append("：").append("+").append(
                            GameData.equipStats[i][1]).append("\n").append(GameData.statLabels[1])
                            .append("：").append("+").append(GameData.equipStats[i][2]).append("\n")
                            .append(GameData.statLabels[2]).append("：").append("+").append(
                            GameData.equipStats[i][3]).append("\n").append(GameData.statLabels[3]).append("：")
                            .append(GameData.equipStats[i][4]).append("\n").append(GameData.statLabels[4]).append(
                                    "：").append("+").append(GameData.equipStats[i][6]).append("\n")
                            .append("价格").append("：").append(price).append("金币")
                            .toString(), 100);
        } else if (kind == 8) {
            // The row index is gridCursor, and only columns 2 and 3 are shown. Rows 0 to 2 hold
            // blank text, so those indices show empty fields.
            String mags[][] =
                    {{"0", " ", "", ""}, {"1", " ", "", ""},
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

            String[] ts =
                    new String[]{"攻击力", "攻击范围", "消耗魔法", "需天赋点"};

            helpLines2 = wrapText(new StringBuffer(String.valueOf(GameData.infoLabels[0]))
                            .append("：").append(mags[i][2]).append("\n")
                            .append(GameData.infoLabels[1]).append("：").append(mags[i][3]).append(
                                    "\n").append(ts[0]).append("：")
                            .append("+").append(GameData.magicStats[i][1]).append("\n")
                            .append(ts[1]).append("：").append("+").append(
                                    GameData.magicStats[i][2]).append("\n").append(
                                    ts[2]).append("：").append("+").append(GameData.magicStats[i][3])
                            .append("\n").append(ts[3]).append("：")
                            .append(GameData.magicStats[i][4]).append("\n").toString()
                    , 100);

        }

        // Id 7 replaces any text built above with just the two info fields and the price, unless
        // screenState is 4. This check runs for every kind.
        if ((i == 7) && (GameCanvas.screenState != 4)) {
            byte price = 0;
            price = GameData.equipStats[i][5];
            helpLines2 = wrapText(new StringBuffer(String.valueOf(GameData.infoLabels[0]))
                            .append("：").append(GameData.equipTexts[i][2]).append("\n").append(
                            GameData.infoLabels[1]).append("：").append(GameData.equipTexts[i][3]).append("\n")
                            .append("价格").append("：").append(price)
                            .append("金币").toString(),
                    100);
        }

        // direction follows equipStats[i][6] for every kind, so i must also be a valid equipStats
        // row for item and magic tips. Values outside 0..2 leave direction unchanged, and id 7
        // forces 4.
        if (GameData.equipStats[i][6] == 0) {
            direction = 1;
        } else if (GameData.equipStats[i][6] == 1) {
            direction = 2;
        } else if (GameData.equipStats[i][6] == 2) {
            direction = 3;
        }

        if (i == 7) {
            direction = 4;
        }

        menuWidth = 124;
        // The height fits six font lines plus 34 pixels of padding; a 16-pixel font gives 130.
        menuHeight = 4 + 30 + GameData.font.getHeight() * 6;
    }


    /**
     * Fills cacheBytes from itemTable starting at offset. Entries are stored as id+1 so that 0
     * marks an empty slot, matching the -1 in showItemTip kinds 3 and 5. Table row 1 is used once
     * player.level exceeds 5; otherwise row 0 is used.
     */
    private static void loadRightSlots(int offset) {
        int n = 0;
        if (player.level > 5) {
            n = 1;

        }
        for (int k = 0; k < cacheBytes.length; k++) {
            // Positions past the end of the table become 0. A table of 10 with offset 8 and six
            // slots fills two slots and clears four.
            if (k + offset < itemTable[n].length) {
                cacheBytes[k] = (byte) (itemTable[n][k + offset] + 1);
            } else {

                cacheBytes[k] = 0;
            }

        }

    }

}
