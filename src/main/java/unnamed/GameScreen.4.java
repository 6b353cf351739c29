package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * In-game screen logic: movement and collision, map scrolling, event dialogs and hud messages. The
 * hard-coded screen constants assume a 240x320 display.
 */
public final class GameScreen extends GameCanvas {

    /**
     * Four quest progress entries, each raised from 0 to 1 by triggerEvent. Entry 0 also gates
     * quest banner 101.
     */
    public static int[] questFlags = new int[4]; // 任务flags进度表
    public static int currentLevel;
    public static int flagCount;
    public static int loadStep;
    public static GameCanvas2 dialogWindow; // 对话框
    public static Actor player; // 角色
    public static SlidePanel hud; // 提示消息面板
    public int keyCode;
    public static String[] dialogLines;
    public static String[] dialogSpeakers;
    public static short levelTimer;
    public static int frameCounter; // 帧计数器
    public boolean blocked;
    public int cooldown;
    public int fadeOffsetX;
    public int fadeOffsetY;
    public int fadeWidth;
    public int fadeHeight;
    public static String questTitle; // 任务标题
    public static String questName; // 任务名称
    public static String questDescription; // 任务描述
    public static boolean hasHint;
    public static boolean paused2;
    public boolean enemyContact;
    public static int doneCount;

    // 移动碰撞检测
    private boolean canMoveTo(Actor actor) {
        blocked = false;
        enemyContact = false;
        int checkX = actor.posX + actor.boxX;
        int checkY = actor.posY + actor.boxY;

        int checkLeft = actor.posX;
        int checkTop = actor.posY;

        // Directions 1 and 2 shift Y down and up, 3 and 4 shift X down and up, and 5 to 8 combine
        // both. Horizontal steps are twice the speed, so speed 2 tests 4 pixels sideways and 2
        // vertically. Other values test the current position.
        switch (actor.direction) {
            case 1:
                checkY -= actor.speed;
                checkTop -= actor.speed;
                break;
            case 2:
                checkY += actor.speed;
                checkTop += actor.speed;
                break;
            case 3:
                checkX -= 2 * actor.speed;
                checkLeft -= 2 * actor.speed;
                break;
            case 4:
                checkX += 2 * actor.speed;
                checkLeft += 2 * actor.speed;
                break;
            case 5:
                checkY -= actor.speed;
                checkTop -= actor.speed;
                checkX -= 2 * actor.speed;
                checkLeft -= 2 * actor.speed;
                break;
            case 6:
                checkY -= actor.speed;
                checkTop -= actor.speed;
                checkX += 2 * actor.speed;
                checkLeft += 2 * actor.speed;
                break;
            case 7:
                checkY += actor.speed;
                checkTop += actor.speed;
                checkX -= 2 * actor.speed;
                checkLeft -= 2 * actor.speed;
                break;
            case 8:
                checkY += actor.speed;
                checkTop += actor.speed;
                checkX += 2 * actor.speed;
                checkLeft += 2 * actor.speed;
                break;
            default:
                break;
        }

        // Leaving the map returns false without setting blocked, so chasePlayer does not reverse
        // direction for it.
        if (checkLeft < 0 || checkTop < 0 || checkLeft + actor.width >= updater.mapCols * updater.tileWidth
                || checkTop + actor.height >= updater.mapRows * updater.tileHeight) {
            return false;
        }

        // Check tile collisions (edge midpoints, corners, center)
        if (!isWalkable((checkX + actor.boxWidth / 2) / updater.tileWidth, checkY / updater.tileHeight)) {
            blocked = true;
            return false;
        }
        if (!isWalkable((checkX + actor.boxWidth / 2) / updater.tileWidth, (checkY + actor.boxHeight) / updater.tileHeight)) {
            blocked = true;
            return false;
        }
        if (!isWalkable(checkX / updater.tileWidth, (checkY + actor.boxHeight / 2) / updater.tileHeight)) {
            blocked = true;
            return false;
        }
        if (!isWalkable((checkX + actor.boxWidth) / updater.tileWidth, (checkY + actor.boxHeight / 2) / updater.tileHeight)) {
            blocked = true;
            return false;
        }
        if (!isWalkable(checkX / updater.tileWidth, checkY / updater.tileHeight)) {
            blocked = true;
            return false;
        }
        if (!isWalkable(checkX / updater.tileWidth, (checkY + actor.boxHeight) / updater.tileHeight)) {
            blocked = true;
            return false;
        }
        if (!isWalkable((checkX + actor.boxWidth) / updater.tileWidth, checkY / updater.tileHeight)) {
            blocked = true;
            return false;
        }
        if (!isWalkable((checkX + actor.boxWidth) / updater.tileWidth, (checkY + actor.boxHeight) / updater.tileHeight)) {
            blocked = true;
            return false;
        }
        if (!isWalkable((checkX + actor.boxWidth / 2) / updater.tileWidth, (checkY + actor.boxHeight / 2) / updater.tileHeight)) {
            blocked = true;
            return false;
        }

        // isTileAllowed refusals run after the walkability checks and leave blocked false, so
        // chasePlayer does not reverse on them.
        if (!isTileAllowed((checkX + actor.boxWidth / 2) / updater.tileWidth, checkY / updater.tileHeight)) return false;
        if (!isTileAllowed((checkX + actor.boxWidth / 2) / updater.tileWidth, (checkY + actor.boxHeight) / updater.tileHeight)) return false;
        if (!isTileAllowed(checkX / updater.tileWidth, (checkY + actor.boxHeight / 2) / updater.tileHeight))return false;
        if (!isTileAllowed((checkX + actor.boxWidth) / updater.tileWidth, (checkY + actor.boxHeight / 2) / updater.tileHeight)) return false;
        if (!isTileAllowed(checkX / updater.tileWidth, checkY / updater.tileHeight))return false;
        if (!isTileAllowed(checkX / updater.tileWidth, (checkY + actor.boxHeight) / updater.tileHeight))return false;
        if (!isTileAllowed((checkX + actor.boxWidth) / updater.tileWidth, checkY / updater.tileHeight))return false;
        if (!isTileAllowed((checkX + actor.boxWidth) / updater.tileWidth, (checkY + actor.boxHeight) / updater.tileHeight)) return false;
        if (!isTileAllowed((checkX + actor.boxWidth / 2) / updater.tileWidth, (checkY + actor.boxHeight / 2) / updater.tileHeight)) return false;

        // Check actor collisions
        boolean noCollision = true;
        for (int i = 0; i < updater.actorCount; i++) {
            if (isOnScreen(updater.actors[i]) && updater.actors[i].kind != 6) {
                // The 6-tile proximity filter measures from the current position, not the tested
                // one. It only covers actors that are on screen, in a different group, and of a
                // kind other than 6.
                int dx = Math.abs(updater.actors[i].posX - actor.posX) / updater.tileWidth;
                int dy = Math.abs(updater.actors[i].posY - actor.posY) / updater.tileHeight;
                if (updater.actors[i].group != actor.group && dx < 6 && dy < 6) {
                    if (updater.actors[i].hitTest(checkX, checkY)) {
                        noCollision = false;
                    } else if (updater.actors[i].hitTest(checkX + actor.boxWidth, checkY)) {
                        noCollision = false;
                    } else if (updater.actors[i].hitTest(checkX, checkY + actor.boxHeight)) {
                        noCollision = false;
                    } else if (updater.actors[i].hitTest(checkX + actor.boxWidth, checkY + actor.boxHeight)) {
                        noCollision = false;
                    } else if (updater.actors[i].hitTest(checkX + actor.boxWidth / 2, checkY + actor.boxHeight / 2)) {
                        noCollision = false;
                    }
                    if (!noCollision) {
                        // enemyContact is set only when the blocking actor is at index 0, the
                        // moving actor's role is not 1, and the moving actor has positive attack
                        // power. The move is refused either way.
                        if ((actor.role != 1 || updater.actors[i].attackPower <= 0) && actor.role != 1 && i == 0 && actor.attackPower > 0) {
                            enemyContact = true;
                        }
                        return false;
                    }
                }
            }
        }
        return true;
    }

    // 玩家移动或地图滚动
    public static void triggerNpcEvent(int direction) {
        // The map scrolls only once the player's centre has reached the screen's middle in the
        // direction of travel. Otherwise, or when scrollMap refuses, the player moves within the
        // 240x320 screen.
        if (isPlayerFacing(direction)) {
            if (scrollMap(direction, player.speed)) {
                player.performAction(direction);
                return;
            }
            player.drawInRect(direction, 0, 0, 240, 320);
            return;
        }
        player.drawInRect(direction, 0, 0, 240, 320);
    }

    private static boolean isPlayerFacing(int direction) {
        int px = player.viewX + player.width / 2;
        int py = player.viewY + player.height / 2;
        if (direction == 1) {
            // 160 and 120 are the centre of a 240x320 screen. Directions other than 1 to 4 always
            // count as past the centre.
            return py >= 160;
        }
        if (direction == 2) {
            return py <= 160;
        }
        if (direction == 3) {
            return px >= 120;
        }
        if (direction == 4) {
            return px <= 120;
        }
        return true;
    }

    private static boolean scrollMap(int direction, int speed) {
        switch (direction) {
            case 1:
                // Directions 1 and 2 move offsetX against the 320-pixel height and the map height.
                // Directions 3 and 4 move offsetY against the 240-pixel width and the map width.
                // This test reduces to offsetX > 320 - mapRows * tileHeight: with 30 rows of 16
                // pixels, scrolling continues while the offset is above -160.
                if (updater.offsetX - speed > 320 - updater.mapRows * updater.tileHeight - speed) {
                    updater.offsetX -= speed;
                    return true;
                }
                return false;
            case 2:
                // Scrolling back stops once the offset is no longer negative.
                if (updater.offsetX < 0) {
                    updater.offsetX += speed;
                    return true;
                }
                return false;
            case 3:
                if (updater.offsetY - 2 * speed > 240 - updater.mapCols * updater.tileWidth - 2 * speed) {
                    updater.offsetY -= 2 * speed;
                    return true;
                }
                return false;
            case 4:
                if (updater.offsetY < 0) {
                    updater.offsetY += 2 * speed;
                    return true;
                }
                return false;
            default:
                // Any other direction counts as a successful scroll, so triggerNpcEvent calls
                // performAction for it.
                return true;
        }
    }

    private static boolean isWalkable(int col, int row) {
        if (col < 0 || col >= updater.mapCols || row < 0 || row >= updater.mapRows) return false;
        // A cell is walkable only if its flag is positive and its data value is non-negative.
        // Cells outside the map never are.
        if (updater.tileFlags[row][col] <= 0) return false;
        if (updater.tileData[row][col] < 0) return false;
        return true;
    }

    // 对话框
    public static void showMessage(int type) {
        String message = "";
        switch (type) {
            case 1:
                message = "\u6ca1\u6709\u5e93\u5b58\u4e86";
                break;
            case 2:
                message = "\u751f\u547d\u503c\u5df2\u6ee1";
                break;
            case 3:
                message = "\u6cd5\u529b\u503c\u5df2\u6ee1";
                break;
            case 4:
                message = "\u6cd5\u529b\u503c\u4e0d\u8db3";
                break;
            case 5:
                message = "\u606d\u559c\u5434\u53cc\u5347\u7ea7";
                break;
            case 6:
                message = "\u8d76\u7d27\u53bb\u5e73\u5b9a\u6210\u87dc\u53db\u4e71";
                break;
            case 7:
                message = "\u6210\u87dc\u53db\u4e71\u5df2\u7ecf\u5e73\u5b9a\uff0c\u8d76\u7d27\u628a\u8fd9\u4e2a\u597d\u6d88\u606f\u544a\u8bc9\u8001\u5e08\u3002";
                break;
            case 8:
                message = "\u83b7\u5f97 100 \u91d1\u94b1";
                break;
            case 9:
                message = "\u5aea\u6bd0\u53db\u4e71\u5df2\u7ecf\u5e73\u5b9a\uff0c\u8d76\u7d27\u628a\u8fd9\u4e2a\u597d\u6d88\u606f\u544a\u8bc9\u8001\u5e08\u3002";
                break;
            case 10:
                message = "\u89e3\u6551\u90d1\u56fd\u5df2\u7ecf\u5b8c\u6210\u3002\u8d76\u7d27\u56de\u53bb\u3002";
                break;
            case 11:
                message = "\u5f00\u59cb\u9738\u9f0e\u5929\u4e0b\u7684\u7edf\u4e00\u5f81\u7a0b";
                break;
            case 12:
                message = "\u9700\u8981\u5e73\u5b9a\u5aea\u6bd0\u53db\u4e71\uff0c\u624d\u80fd\u89e3\u6551\u90d1\u56fd\u3002";
                break;
            case 13:
                message = "\u9700\u8981\u89e3\u6551\u90d1\u56fd\uff0c\u624d\u80fd\u5f00\u59cb\u7edf\u4e00\u5f81\u7a0b\u3002";
                break;
            case 14:
                message = "\u9700\u8981\u6218\u8d25\u8fd9\u91cc\u7684\u5c06\u519b";
                break;
            case 101:
                // This quest banner is shown only while questFlags[0] is 1. Otherwise the call
                // returns and the current hud stays.
                if (questFlags[0] != 1) return;
                questTitle = "\u3010\u5f53\u524d\u4efb\u52a1\u3011";
                questName = "\u5e73\u5b9a\u6210\u87dc\u53db\u4e71";
                questDescription = "\n\u3010\u4efb\u52a1\u8d44\u6599\u3011\u738b\u5f1f\u8d62\u6210\u87dc\u5728\u5176\u95e8\u5ba2\u7684\u717d\u52a8\u4e0b\u5728\u65e7\u90fd\u96cd\u57ce\u8d77\u5175\u9020\u53cd\u3002\u8981\u53bb\u96cd\u57ce\uff0c\u5148\u5230\u54b8\u9633\u5317\u3002\n\u6e38\u620f\u754c\u9762\u63090\u952e\u67e5\u770b\u4e16\u754c\u5730\u56fe";
                message = questName;
                break;
            case 102:
                questTitle = "\u3010\u5f53\u524d\u4efb\u52a1\u3011";
                questName = "\u5e73\u5b9a\u5aea\u6bd0\u53db\u4e71";
                questDescription = "\n\u3010\u4efb\u52a1\u8d44\u6599\u3011\u5aea\u6bd0\u5728\u542c\u8bf4\u79e6\u738b\u4eb2\u653f\u7684\u6d88\u606f\u540e\u5728\u6bd0\u56fd\u8d77\u5175\u53db\u4e71\u3002\u8981\u7ecf\u8fc7\u54b8\u9633\u897f\u5357\u90e8\u7684\u5c71\u9633\u90e1\u3002\n\u6e38\u620f\u754c\u9762\u63090\u952e\u67e5\u770b\u4e16\u754c\u5730\u56fe";
                message = questName;
                break;
            case 103:
                questTitle = "\u3010\u5f53\u524d\u4efb\u52a1\u3011";
                questName = "\u89e3\u6551\u90d1\u56fd";
                questDescription = "\n\u3010\u4efb\u52a1\u8d44\u6599\u3011\u90d1\u56fd\u73b0\u5728\u6b63\u5728\u5efa\u9020\u88ab\u540e\u4eba\u79f0\u4e3a\u201c\u90d1\u56fd\u6e20\u201d\u7684\u6c34\u6e20\uff0c\u5148\u53bb\u54b8\u9633\u72f1\u3002\u5982\u679c\u4e0d\u5728\u5c31\u53bb\u4e91\u9633\u72f1\u3002\u8fd9\u4e24\u5ea7\u76d1\u72f1\u5185\u90e8\u662f\u8054\u901a\u7684\u3002\n\u6e38\u620f\u754c\u9762\u63090\u952e\u67e5\u770b\u4e16\u754c\u5730\u56fe";
                message = questName;
                break;
            case 104:
                questTitle = "\u3010\u5f53\u524d\u4efb\u52a1\u3011";
                questName = "\u9738\u9f0e\u5929\u4e0b";
                questDescription = "\n\u3010\u4efb\u52a1\u8d44\u6599\u3011\u9738\u9f0e\u5929\u4e0b\u7684\u8def\u7ebf\u56fe\u5df2\u7ecf\u786e\u5b9a\uff0c\u97e9\u8d75\u71d5\u9b4f\u9f50\u695a\u3002\u60a8\u5728\u91cd\u6e29\u6210\u5c31\u79e6\u5e1d\u56fd\u7684\u68a6\u60f3\u3002\n\u6e38\u620f\u754c\u9762\u63090\u952e\u67e5\u770b\u4e16\u754c\u5730\u56fe";
                message = questName;
                break;
            case 1000:
                message = player.message;
                break;
            default:
                break;
        }
        // Each call replaces hud. Unknown types still create a panel holding one empty line.
        hud = new SlidePanel(null, wrapText(message, 190), 0, -30, 10, 0, 0, 1, 30, 3);
    }

    private static void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int textColor) {
        g.setColor(outlineColor);
        // Four draws shifted by one pixel in the outline colour, then one on top, give a 1-pixel
        // outline. The final draw must come last.
        g.drawString(text, x - 1, y, 0);
        g.drawString(text, x + 1, y, 0);
        g.drawString(text, x, y - 1, 0);
        g.drawString(text, x, y + 1, 0);
        g.setColor(textColor);
        g.drawString(text, x, y, 0);
    }

    /**
     * The image is a strip of equal-width glyphs: digits 0 to 9, then '/' at cell 10 and '%' at
     * 11. The clip exposes one cell and the strip is shifted left by that many cells. For '3' at
     * position 0 with width 8, the image is drawn at x - 24, showing its pixels 24 to 31. The clip
     * stays set on return.
     */
    private static void drawImageNumbers(Graphics g, String text, Image image, int x, int y, int charWidth) {
        int charHeight = image.getHeight();
        for (int i = 0; i < text.length(); i++) {
            int digit;
            if (text.charAt(i) == '/') {
                digit = 10;
            } else if (text.charAt(i) == '%') {
                digit = 11;
            } else {
                digit = text.charAt(i) - '0';
            }
            g.setClip(x + i * charWidth, y, charWidth, charHeight);
            g.drawImage(image, x + (i - digit) * charWidth, y, 0);
        }
    }

    private void drawFadeTransition(Graphics g, int direction) {
        g.setColor(0x000000);
        g.setClip(0, 0, 240, 320);
        // 15 by 20 cells of 16 pixels cover the 240x320 screen.
        for (int col = 0; col < 15; col++) {
            for (int row = 0; row < 20; row++) {
                g.fillRect(fadeOffsetX + col * 16, fadeOffsetY + row * 16, fadeWidth, fadeHeight);
            }
        }
        // Direction 0 grows each cell by up to 6 pixels per call, to at most 16, while the offset
        // falls to -1, so three calls from zero cover the screen. Direction 1 shrinks width and
        // height to 0 while the offset rises to 8. Other values only redraw.
        if (direction == 0) {
            for (int i = 0; i < 6; i++) {
                if (fadeOffsetX >= 0) {
                    fadeOffsetX--;
                }
                if (fadeWidth < 16) {
                    fadeWidth++;
                }
                if (fadeOffsetY >= 0) {
                    fadeOffsetY--;
                }
                if (fadeHeight < 16) {
                    fadeHeight++;
                }
            }
        } else if (direction == 1) {
            for (int i = 0; i < 6; i++) {
                if (fadeOffsetX < 8) {
                    fadeOffsetX++;
                }
                if (fadeWidth > 0) {
                    fadeWidth--;
                }
                if (fadeOffsetY < 8) {
                    fadeOffsetY++;
                }
                if (fadeHeight > 0) {
                    fadeHeight--;
                }
            }
        }
    }

    private static int normalizeOffset(int value) {
        // Only -11 is remapped; all other values pass through.
        if (value == -11) {
            return -7;
        }
        return value;
    }

    private static int findIndexOf(int value) {
        int count = updater.eventIds.length;
        for (int i = 0; i < count; i++) {
            // Entries whose object is null are skipped, so a matching id with no object is not
            // found. -1 means no usable match.
            if (value == updater.eventIds[i] && updater.eventObjects[i] != null) {
                return i;
            }
        }
        return -1;
    }

    // 检查玩家位置与朝向并触发剧情对话
    private static boolean triggerEvent(int direction, int col, int row) {
        // The player's tile must equal (col, row) exactly, and the facing must match, before
        // anything else is checked.
        int playerCol = player.posX / updater.tileWidth;
        int playerRow = player.posY / updater.tileHeight;
        if (playerCol != col) return false;
        if (playerRow != row) {
            return false;
        }
        if (player.direction != direction) {
            return false;
        }
        // npcs[2].state selects the script set. States 0, 1 and 5 are handled; any other state
        // shows nothing and returns false.
        if (updater.npcs[2].state == 0) {
            if (playerCol != 22 && playerRow != 13) {
                if (playerCol == 17 || playerRow == 10) {
                    updater.showDialog(dialogWindow, "/dia5.s");
                    return true;
                } else if (playerCol == 13 || playerRow == 16) {
                    if (updater.flags[0] == 1 && updater.flags[1] == 1) {
                        return false;
                    } else if (updater.flags[0] == 1) {
                        if (updater.npcs[0].state != 2) {
                            updater.showDialog(dialogWindow, "/dia4.s");
                            // Gold is added alongside dialog 4 whenever this branch is reached.
                            player.gold += 100;
                        } else {
                            updater.showDialog(dialogWindow, "/dia3.s");
                        }
                        return true;
                    } else {
                        updater.showDialog(dialogWindow, "/dia2.s");
                        return true;
                    }
                }
            } else {
                if (updater.npcs[1].state == 0) {
                    updater.showDialog(dialogWindow, "/dia.s");
                    return true;
                } else if (updater.npcs[1].state == 1) {
                    updater.showDialog(dialogWindow, "/dia1.s");
                    return true;
                }
            }
        } else {
            if (updater.npcs[2].state == 1) {
                // Each questFlags entry is raised from 0 to 1 here only once. The first talk at
                // each stage plays its opening dialog, and later talks fall to the recap branches
                // below, which are checked from the latest stage back.
                if (updater.flags[0] == 0 && questFlags[0] == 0) {
                    questFlags[0] = 1;
                    updater.showDialog(dialogWindow, "/dia.s");
                    doneCount = 1;
                    return true;
                } else if (updater.flags[1] == 0 && updater.flags[0] == 1 && questFlags[1] == 0) {
                    questFlags[1] = 1;
                    updater.showDialog(dialogWindow, "/dia1.s");
                    return true;
                } else if (updater.flags[0] == 1 && updater.flags[1] == 1 && updater.flags[2] == 0 && questFlags[2] == 0) {
                    questFlags[2] = 1;
                    updater.showDialog(dialogWindow, "/dia2.s");
                    return true;
                } else if (updater.flags[0] == 1 && updater.flags[1] == 1 && updater.flags[2] == 1 && updater.flags[3] == 0
                        && questFlags[3] == 0) {
                    questFlags[3] = 1;
                    updater.showDialog(dialogWindow, "/dia3.s");
                    return true;
                } else if (questFlags[3] == 1) {
                    updater.showDialog(dialogWindow, "/dia4.s");
                    return true;
                } else if (questFlags[2] == 1) {
                    updater.showDialog(dialogWindow, "/dia5.s");
                    return true;
                } else if (questFlags[1] == 1) {
                    updater.showDialog(dialogWindow, "/dia6.s");
                    return true;
                } else {
                    updater.showDialog(dialogWindow, "/dia7.s");
                    return true;
                }
            } else if (updater.npcs[2].state == 5) {
                // flags[2] is set here on the first pass, so later visits take the second branch
                // with dialog 1.
                if (updater.flags[0] == 1 && updater.flags[1] == 1 && updater.flags[2] == 0) {
                    updater.showDialog(dialogWindow, "/dia.s");
                    updater.flags[2] = 1;
                    showMessage(10);
                    player.setState(2);
                    // Direction 5 also resets the player's animation to frame 0 with length 7.
                    if (player.direction == 5) {
                        player.animX = 0;
                        player.animY = 0;
                        player.animLength = 7;
                    }
                } else if (updater.flags[0] == 1 && updater.flags[1] == 1 && updater.flags[2] == 1) {
                    updater.showDialog(dialogWindow, "/dia1.s");
                    showMessage(10);
                    player.setState(2);
                    if (player.direction == 5) {
                        player.animX = 0;
                        player.animY = 0;
                        player.animLength = 7;
                    }
                }
            }
        }
        return false;
    }

    public static String[] wrapText(String text, int maxWidth) {
        Vector lines = new Vector();
        // The appended newline makes the loop flush the last segment, so every call returns at
        // least one line. An empty text gives a single empty line, and a null text becomes the
        // four characters "null".
        String remaining = String.valueOf(text) + '\n';
        int width = 0;
        int start = 0;

        for (int i = 0; i < remaining.length(); i++) {
            width += GameData.font.charWidth(remaining.charAt(i));
            // A line is cut once the running width reaches maxWidth. The character that crossed
            // the limit starts the next line, but width restarts at 0, so that character's own
            // width is not counted there. With 10-pixel characters and maxWidth 190, the 19th
            // character reaches 190, the line keeps the first 18, and the 19th begins the next
            // line.
            if (width >= maxWidth || remaining.charAt(i) == '\n') {
                lines.addElement(new String(remaining.substring(start, i)));
                start = i;
                // Skipping past the newline keeps it out of both lines.
                if (remaining.charAt(i) == '\n') {
                    start++;
                }
                width = 0;
            }
        }

        String[] result = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            result[i] = (String)lines.elementAt(i);
        }

        return result;
    }

    private void chasePlayer(Actor actor) {
        // A null actor or player, an inactive actor, or pause skips the whole update.
        if (actor == null || player == null) {
            return;
        }
        if (actor.inactive || paused2) {
            return;
        }

        try {
            int xDiff = Math.abs(actor.posX - player.posX) / updater.tileWidth;
            int yDiff = Math.abs(actor.posY - player.posY) / updater.tileHeight;

            for (int i = 0; i < 2; i++) {
                // Kinds 2 and 5 keep their current direction.
                if (actor.kind == 2 || actor.kind == 5) {
                    continue;
                }

                // Within each 20-frame cycle, the first 10 frames favour lining up horizontally
                // and the last 10 vertically. Only the diagonal directions 5 to 8 are chosen.
                if (frameCounter % 20 < 10) {
                    if (xDiff <= 2 && xDiff >= 0) {
                        if (actor.posX > player.posX) {
                            actor.setDirection(7);
                        } else if (actor.posX < player.posX) {
                            actor.setDirection(6);
                        }
                    } else if (xDiff == 0 && yDiff <= 2 && yDiff >= 0) {
                        if (actor.posY > player.posY) {
                            actor.setDirection(5);
                        } else if (actor.posY < player.posY) {
                            actor.setDirection(8);
                        }
                    }
                } else if (yDiff <= 2 && yDiff >= 0) {
                    if (actor.posY > player.posY) {
                        actor.setDirection(5);
                    } else if (actor.posY < player.posY) {
                        actor.setDirection(8);
                    }
                } else if (yDiff == 0 && xDiff <= 2 && xDiff >= 0) {
                    if (actor.posX > player.posX) {
                        actor.setDirection(7);
                    } else if (actor.posX < player.posX) {
                        actor.setDirection(6);
                    }
                }
            }

            if (!canMoveTo(actor)) {
                int newDirection = 5;

                if (blocked) {
                    // A wall reverses the diagonal; any other direction becomes 5.
                    switch (actor.direction) {
                        case 5:
                            newDirection = 8;
                            break;
                        case 6:
                            newDirection = 7;
                            break;
                        case 7:
                            newDirection = 6;
                            break;
                        case 8:
                            newDirection = 5;
                            break;
                        default:
                            break;
                    }
                    actor.setDirection(newDirection);
                    return;
                } else if (enemyContact && actor.respawnTimer <= 0 && !paused2) {
                    actor.setState(2);
                    if (hasHint || cooldown > 0) {
                        return;
                    }
                    respawnPlayer(actor);
                }
                return;
            }
            moveProjectile(actor);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
