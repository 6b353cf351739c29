package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas {

	public static int[] scratchInts = new int[4];
	public static int auxValue;
	public static GameCanvas2 dialogWindow;
	public static Image[] endingFrames;
	public static byte[] leftOptions;
	public static byte[] bagFlags;
	public static String[] helpLines2;
	public static int menuWidth;
	public static int menuHeight;
	public int menuIndex;
	public IntroScene activeOverlay;
	public static int autoScroll;
	public static boolean keyLeftDown;
	public static boolean keyRightDown;
	public static boolean exitConfirm;
	public static boolean helpScreen;

	// One slot must hold item 8, which is used up; the item in the other slot is upgraded,
	// and the chance of success falls with the level kept in column 6 of its stats.
	private void combineItems() {
		int slot = 0;
		if(leftOptions[0] != 0 && leftOptions[1] != 0) {
			if(leftOptions[0] != 8 && leftOptions[1] != 8) {
				showMessage2(8);
				return;
			}
			if(leftOptions[0] == 8 && leftOptions[1] == 8) {
				showMessage2(9);
				return;
			}
			for(int i = 0; i < 2; ++i) {
				if(leftOptions[i] == 8) {
					slot = i;
					break;
				}
			}
			// Item ids are 1-based and 0 marks an empty slot, so the other slot's id minus one
			// indexes equipStats. Column 6 is the upgrade level: level 0 succeeds on either of two
			// separate draws, level 1 on an even draw, level 2 on a multiple of 3, and level 3 or
			// more always fails.
			if(GameData.equipStats[leftOptions[1 - slot] - 1][6] == 0) {
				// A failure at level 0 only uses up item 8; the level cannot drop below 0.
				if(randomInt(10) % 2 != 0 && randomInt(10) % 3 != 0) {
					leftOptions[slot] = 0;
					bagFlags[slot] = 0;
					showMessage2(9);
					return;
				}
				// Column 0 picks which stats grow. A value outside 0–3 changes no stats, yet item
				// 8 is still used up and message 10 is still shown.
				if(GameData.equipStats[leftOptions[1 - slot] - 1][0] == 0) {
					GameData.equipStats[leftOptions[1 - slot] - 1][1] += 3;
					GameData.equipStats[leftOptions[1 - slot] - 1][3] += 3;
					GameData.equipStats[leftOptions[1 - slot] - 1][4] += 5;
					GameData.equipStats[leftOptions[1 - slot] - 1][5] += 10;
					GameData.equipStats[leftOptions[1 - slot] - 1][6]++;
				} else if(GameData.equipStats[leftOptions[1 - slot] - 1][0] == 1) {
					GameData.equipStats[leftOptions[1 - slot] - 1][2] += 5;
					GameData.equipStats[leftOptions[1 - slot] - 1][5] += 10;
					GameData.equipStats[leftOptions[1 - slot] - 1][6]++;
				} else if(GameData.equipStats[leftOptions[1 - slot] - 1][0] == 2) {
					GameData.equipStats[leftOptions[1 - slot] - 1][1] += 5;
					GameData.equipStats[leftOptions[1 - slot] - 1][3] += 5;
					GameData.equipStats[leftOptions[1 - slot] - 1][4] += 5;
					GameData.equipStats[leftOptions[1 - slot] - 1][5] += 20;
					GameData.equipStats[leftOptions[1 - slot] - 1][6]++;
				} else if(GameData.equipStats[leftOptions[1 - slot] - 1][0] == 3) {
					GameData.equipStats[leftOptions[1 - slot] - 1][1] += 3;
					GameData.equipStats[leftOptions[1 - slot] - 1][3] += 3;
					GameData.equipStats[leftOptions[1 - slot] - 1][4] += 5;
					GameData.equipStats[leftOptions[1 - slot] - 1][5] += 20;
					GameData.equipStats[leftOptions[1 - slot] - 1][6]++;
				}
				leftOptions[slot] = 0;
				bagFlags[slot] = 0;
				showMessage2(10);
				return;
			}
			if(GameData.equipStats[leftOptions[1 - slot] - 1][6] == 1) {
				if(randomInt(10) % 2 == 0) {
					if(GameData.equipStats[leftOptions[1 - slot] - 1][0] == 0) {
						GameData.equipStats[leftOptions[1 - slot] - 1][1] += 3;
						GameData.equipStats[leftOptions[1 - slot] - 1][3] += 3;
						GameData.equipStats[leftOptions[1 - slot] - 1][4] += 5;
						GameData.equipStats[leftOptions[1 - slot] - 1][5] += 10;
						GameData.equipStats[leftOptions[1 - slot] - 1][6]++;
					} else if(GameData.equipStats[leftOptions[1 - slot] - 1][0] == 1) {
						GameData.equipStats[leftOptions[1 - slot] - 1][2] += 5;
						GameData.equipStats[leftOptions[1 - slot] - 1][5] += 10;
						GameData.equipStats[leftOptions[1 - slot] - 1][6]++;
					} else if(GameData.equipStats[leftOptions[1 - slot] - 1][0] == 2) {
						GameData.equipStats[leftOptions[1 - slot] - 1][1] += 5;
						GameData.equipStats[leftOptions[1 - slot] - 1][3] += 5;
						GameData.equipStats[leftOptions[1 - slot] - 1][4] += 5;
						GameData.equipStats[leftOptions[1 - slot] - 1][5] += 20;
						GameData.equipStats[leftOptions[1 - slot] - 1][6]++;
					} else if(GameData.equipStats[leftOptions[1 - slot] - 1][0] == 3) {
						GameData.equipStats[leftOptions[1 - slot] - 1][1] += 3;
						GameData.equipStats[leftOptions[1 - slot] - 1][3] += 3;
						GameData.equipStats[leftOptions[1 - slot] - 1][4] += 5;
						GameData.equipStats[leftOptions[1 - slot] - 1][5] += 20;
						GameData.equipStats[leftOptions[1 - slot] - 1][6]++;
					}
					leftOptions[slot] = 0;
					bagFlags[slot] = 0;
					showMessage2(10);
					return;
				}
				leftOptions[slot] = 0;
				bagFlags[slot] = 0;
				// Clearing the slot holding item 8 leaves the other slot's id in place, so this
				// index is still valid. Failing above level 0 costs one level.
				GameData.equipStats[leftOptions[1 - slot] - 1][6]--;
				showMessage2(9);
				return;
			}
			if(GameData.equipStats[leftOptions[1 - slot] - 1][6] == 2) {
				if(randomInt(10) % 3 == 0) {
					if(GameData.equipStats[leftOptions[1 - slot] - 1][0] == 0) {
						GameData.equipStats[leftOptions[1 - slot] - 1][1] += 3;
						GameData.equipStats[leftOptions[1 - slot] - 1][3] += 3;
						GameData.equipStats[leftOptions[1 - slot] - 1][4] += 5;
						GameData.equipStats[leftOptions[1 - slot] - 1][5] += 10;
						GameData.equipStats[leftOptions[1 - slot] - 1][6]++;
					} else if(GameData.equipStats[leftOptions[1 - slot] - 1][0] == 1) {
						GameData.equipStats[leftOptions[1 - slot] - 1][2] += 5;
						GameData.equipStats[leftOptions[1 - slot] - 1][5] += 10;
						GameData.equipStats[leftOptions[1 - slot] - 1][6]++;
					} else if(GameData.equipStats[leftOptions[1 - slot] - 1][0] == 2) {
						GameData.equipStats[leftOptions[1 - slot] - 1][1] += 5;
						GameData.equipStats[leftOptions[1 - slot] - 1][3] += 5;
						GameData.equipStats[leftOptions[1 - slot] - 1][4] += 5;
						GameData.equipStats[leftOptions[1 - slot] - 1][5] += 20;
						GameData.equipStats[leftOptions[1 - slot] - 1][6]++;
					} else if(GameData.equipStats[leftOptions[1 - slot] - 1][0] == 3) {
						GameData.equipStats[leftOptions[1 - slot] - 1][1] += 3;
						GameData.equipStats[leftOptions[1 - slot] - 1][3] += 3;
						GameData.equipStats[leftOptions[1 - slot] - 1][4] += 5;
						GameData.equipStats[leftOptions[1 - slot] - 1][5] += 20;
						GameData.equipStats[leftOptions[1 - slot] - 1][6]++;
					}
					leftOptions[slot] = 0;
					bagFlags[slot] = 0;
					showMessage2(10);
					return;
				}
				leftOptions[slot] = 0;
				bagFlags[slot] = 0;
				GameData.equipStats[leftOptions[1 - slot] - 1][6]--;
				showMessage2(9);
				return;
			}
			// Any level above 2 lands here, so such an item can only lose levels.
			leftOptions[slot] = 0;
			bagFlags[slot] = 0;
			GameData.equipStats[leftOptions[1 - slot] - 1][6]--;
			showMessage2(9);
			return;
		}
		// Also shown when either slot is empty.
		showMessage2(8);
	}

	private void drawHelpLines(Graphics graphics) {
		// The status panel is painted first, so the help text is drawn over it.
		paintStatus(graphics);
		graphics.setColor(14211288);

		for(int i = 0; i < helpLines2.length; ++i) {
			// Rows are spaced by the font height plus 4 pixels.
			graphics.drawString(helpLines2[i], 9, 10 + i * (GameData.font.getHeight() + 4), 0);
		}
	}

	private void drawSystemMenu(Graphics graphics, int x, int y) {
		// The exit prompt takes priority over the help screen, and both return before the menu is
		// drawn. The layout assumes a 240x320 screen.
		if(exitConfirm) {
			Font font = Font.getFont(0, 0, 8);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			graphics.setColor(16777215);
			String s = "\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f";
			graphics.drawString(s, (240 - font.stringWidth(s)) / 2, 106, 0);
			// The width of one wide character is used to right-align the single-character label on
			// the right.
			int stringWidth = graphics.getFont().stringWidth("\u554a");
			int height = graphics.getFont().getHeight();
			graphics.drawString("\u662f", 2, 320 - height - 2, 0);
			graphics.drawString("\u5426", 240 - stringWidth - 2, 320 - height - 2, 0);
			return;
		}
		if(helpScreen) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			graphics.setColor(16777215);
			graphics.setFont(GameData.font);
			int charWidth = GameData.font.charWidth('\u6211');
			int height = GameData.font.getHeight();
			// Centring assumes the title is four characters, each as wide as the measured
			// character.
			graphics.drawString("\u6e38\u620f\u5e2e\u52a9", (240 - charWidth * 4) / 2, 10, 0);
			graphics.drawString("\u8fd4\u56de", 240 - graphics.getFont().stringWidth("\u8fd4\u56de") - 2,
					320 - graphics.getFont().getHeight() - 2, 0);
			// A wrap width of 220 with an x of 8 keeps the lines inside the 240-pixel screen.
			String[] lines = wrapText("\u6309\u952e\u8bf4\u660e:\n\u5de6\u8f6f\u952e:\u786e\u5b9a\u6216\u8c03\u7528\u76f8\u5173\u83dc\u5355\n\u53f3\u8f6f\u952e:\u53d6\u6d88\u6216\u8c03\u7528\u7cfb\u7edf\u83dc\u5355\n\u786e\u5b9a\u952e\u548c5\u952e:\u786e\u5b9a\u6216\u653b\u51fb\u6216\u4e0eNPC\u5bf9\u8bdd\n\u65b9\u5411\u952e\u548c2/4/6/8\u952e:\u4e3b\u89d2\u884c\u8d70\n0\u952e:\u8c03\u7528\u6e38\u620f\u5730\u56fe\n*\u952e:\u9009\u62e9\u5f53\u524d\u5feb\u6377\u65b9\u5f0f\n#\u952e:\u4f7f\u7528\u5f53\u524d\u5feb\u6377\u529f\u80fd\n", 220);

			for(int i = 0; i < lines.length; ++i) {
				graphics.drawString(lines[i], 8, 35 + i * height, 0);
			}
			return;
		}
		drawListBox(graphics, x, y, menuWidth, menuHeight);
		// The clip keeps long labels inside the list box.
		graphics.setClip(x, y, menuWidth, menuHeight);

		for(int i = 0; i < GameData.menuLabels.length; ++i) {
			graphics.setColor(16777215);
			String s = GameData.menuLabels[i];
			if(i == this.menuIndex) {
				drawOutlinedText(graphics, s, x + 9, y + 10 + i * GameData.font.getHeight(), 20651, 16777215);
			} else {
				graphics.drawString(s, x + 9, y + 10 + i * GameData.font.getHeight(), 0);
			}
		}
	}

	private void drawOverlay(Graphics graphics) {
		if(this.activeOverlay != null) {
			this.activeOverlay.paint(graphics);
		}
	}

	private static void loadImages() {
		// Held-key flags are cleared so a key held before loading does not carry over.
		keyLeftDown = false;
		keyRightDown = false;

		if(autoScroll == 1) {
			// An existing array keeps its size, so the loop loads as many frames as it already
			// holds.
			if(endingFrames == null) {
				endingFrames = new Image[2];
			}

			for(int i = 0; i < endingFrames.length; ++i) {
				endingFrames[i] = ImageLoader.loadImage("/loading" + i + ".png");
			}
			return;
		}
		// Any autoScroll value other than 1 or 2 loads nothing.
		if(autoScroll == 2) {
			if(endingFrames == null) {
				endingFrames = new Image[1];
			}

			endingFrames[0] = ImageLoader.loadImage("/loading.png");
		}
	}
}
