package unnamed;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Gameplay screen. Its state sits in static fields shared by the combat, message and image-loading
 * methods, and each load method pairs with an unload method that clears the same fields.
 */
public final class GameScreen extends GameCanvas {
    public static final int SCR_MENU = 44444;
    public static final int STATE_RUNNING = 0;
    public static int[] questFlags = new int[4];
    public static int currentStage;
    public static int currentLevel;
    public static int menuIndex2;
    public static int menuIndex3;
    public static Actor player;
    public static SlidePanel hud;
    public int keyCode;
    public static byte[] dataBytes;
    public static int stateCode;
    public static Image imgBar;
    public static Image imgHeart;
    public static Image imgCursor;
    public static Image imgArrow;
    public static Image imgBorder;
    public static Image[] animFrames;
    public static Image itemIcons;
    public static Image cursorImage;
    public static Image[] boxProcessImages;
    public static Image armImage;
    public static Image imgCoin;
    public static Image goldIcon;
    public static Image[] frameImages2;
    public static Image imgPanelB;
    public static Image imgPanelC;
    public static Image imgPanelD;
    public static Image[] imgExtraFrames;
    public static int maxBox;
    public static boolean paused2;
    /**
     * Counts hits landed in a row by attackNearby. It is reset when the player is hit and scales
     * fadeStep.
     */
    public static int hitCount;
    public int fadeStep;
    public static int menuWidth;
    public static int menuHeight;
    public static Random random;
    public static Image imgMap;
    public static Image imgMapOverlay;
    public static Image imgMapMarker;

    private void respawnPlayer(Actor actor) {
        // This tests the hp left by earlier hits, before this hit's damage is taken. A hit that
        // drops hp below zero is acted on at the next call, and exactly 0 never triggers it.
        if (player.hp < 0) {
            player.hp = 0;
            showMessage2(0);
            setScreen(SCR_MENU);
            return;
        }

        player.anim = 7;
        hitCount = 0;
        // Only directions 5 to 8 set a hurt animation time. Any other direction keeps the previous
        // animTime.
        switch (player.dir) {
            case 5:
                player.animTime = 21;
                break;
            case 6:
                player.animTime = 23;
                break;
            case 7:
                player.animTime = 20;
                break;
            case 8:
                player.animTime = 22;
                break;
        }
        player.moveX = 0;
        player.moveY = 0;
        player.grounded = false;

        int damage;
        // When attack does not exceed defense, damage falls back to 10 to 19. For example, attack
        // 30 against defense 35 deals a random 10 to 19.
        if ((damage = actor.attack - player.defense) <= 0) {
            damage = randomInt(10) + 10;
        }
        player.hp -= damage;
    }

    private static void showMessage2(int code) {
        int height = GameData.font.getHeight();
        // Each case sizes the popup to its text plus padding: 4 px wide and 8 px tall for notices,
        // 44 and 48 for code 0. Codes not listed, such as 4 to 6 or -1, leave both sizes
        // unchanged.
        switch (code) {
            case 0:
                // Only code 0 resets stateCode and queues no follow-up. Every other case hands a
                // follow-up value to one of the setPending methods.
                stateCode = STATE_RUNNING;
                menuWidth = GameData.font.stringWidth("饮恨.....") + 44;
                menuHeight = height + 48;
                return;
            case 1:
                menuWidth = GameData.font.stringWidth("金钱不够！") + 4;
                menuHeight = height + 8;
                setPendingMenu(384);
                return;
            case 2:
                menuWidth = GameData.font.stringWidth("等级不够！") + 4;
                menuHeight = height + 8;
                setPendingScene(3523);
                return;
            case 3:
                menuWidth = GameData.font.stringWidth("箱子已满！") + 4;
                menuHeight = height + 8;
                setPendingMenu(385);
                return;
            case 7:
                menuWidth = GameData.font.stringWidth("物品已满") + 4;
                menuHeight = height + 8;
                setPendingPanel(3554);
                return;
            case 8:
                menuWidth = GameData.font.stringWidth("物品不足") + 4;
                menuHeight = height + 8;
                setPendingPanel(3551);
                return;
            case 9:
                menuWidth = GameData.font.stringWidth("物品无变化") + 4;
                menuHeight = height + 8;
                setPendingPanel(3555);
                return;
            case 10:
                menuWidth = GameData.font.stringWidth("物品属性增加") + 4;
                menuHeight = height + 8;
                setPendingPanel(3556);
                return;
            case 11:
                menuWidth = GameData.font.stringWidth("天赋点数不足") + 4;
                menuHeight = height + 8;
                setPendingStage(3542);
                return;
            case 12:
                menuWidth = GameData.font.stringWidth("已经具有此天赋") + 4;
                menuHeight = height + 8;
                setPendingStage(3545);
                return;
            case 13:
                menuWidth = GameData.font.stringWidth("未具有前一等级天赋") + 4;
                menuHeight = height + 8;
                setPendingStage(3546);
                return;
            case 14:
                menuWidth = GameData.font.stringWidth("赋予此天赋成功!") + 4;
                menuHeight = height + 8;
                setPendingStage(3543);
                return;
            case 15:
                menuWidth = GameData.font.stringWidth("导入快捷栏成功!") + 4;
                menuHeight = height + 8;
                setPendingStage(3544);
                return;
            case 16:
                menuWidth = GameData.font.stringWidth("还未具有此天赋") + 4;
                menuHeight = height + 8;
                setPendingStage(3547);
                return;
            case 17:
                menuWidth = GameData.font.stringWidth("宝石不能装备") + 4;
                menuHeight = height + 8;
                setPendingScene(3524);
                break;
        }
    }

    // Non-negative random value below bound for a positive bound; signed remainder otherwise
    private static int randomInt(int bound) {
        int result = 0;
        // The generator is seeded lazily on first use. attackNearby calls random.nextInt directly,
        // so it depends on this having already run.
        if (random == null) {
            random = new Random(System.currentTimeMillis());
        }

        int value;
        if (bound > 0) {
            // The unsigned shift drops the sign bit, so the remainder is 0 to bound-1. For
            // example, bound 10 gives 0 to 9.
            value = (random.nextInt() >>> 1) % bound;
        } else {
            // A bound of 0 makes -bound 0, so the remainder throws ArithmeticException. A bound of
            // -5 yields -4 to 4, with sign following nextInt.
            value = random.nextInt() % -bound;
        }
        return value;
    }

    private static void moveProjectile(Actor actor) {
        if (actor != null) {
            // Kinds 1, 3, 4 and 6 never move and do not advance tick.
            if (actor.kind == 6 || actor.kind == 4 || actor.kind == 1 || actor.kind == 3) {
                return;
            }

            // tick advances even for actors that then skip moving, whether unflipped or of kind 2
            // or 5.
            actor.tick++;
            if (actor.flipped) {
                if (actor.kind == 2 || actor.kind == 5)
                    return;

                // Diagonal steps move X twice as far as Y. With speed 3, direction 6 moves +6 in X
                // and -3 in Y. Directions outside 5 to 8 do not move.
                switch (actor.dir) {
                    case 5:
                        actor.posY -= actor.speed;
                        actor.posX -= 2 * actor.speed;
                        return;
                    case 6:
                        actor.posX += 2 * actor.speed;
                        actor.posY -= actor.speed;
                        return;
                    case 7:
                        actor.posX -= 2 * actor.speed;
                        actor.posY += actor.speed;
                        return;
                    case 8:
                        actor.posY += actor.speed;
                        actor.posX += 2 * actor.speed;
                        return;
                }
            } else {
                return;
            }
        }
    }

    // Hit test of the attacker's swing against every other visible actor; the first hit is resolved and ends the scan
    private void attackNearby(Actor actor) {
        try {
            if (actor == null || player == null)
                return;

            // Only a team-0 attacker of kind 2 gets past these checks to swing.
            if (actor.team > 0 && actor.team < 10)
                return;

            if (actor.dead)
                return;

            if (paused2)
                return;

            boolean targetHit = false;
            if (GameCanvas.updater == null)
                return;

            if (actor.team != 0 || actor.kind != 2)
                return;

            for (int idx = 0; idx < GameCanvas.updater.actorCount; idx++) {
                // A null slot ends the whole scan rather than being skipped, so the actors array
                // is expected to hold no gaps below actorCount.
                if (GameCanvas.updater.actors[idx] == null)
                    return;

                if (GameCanvas.updater.actors[idx] == actor)
                    continue;

                if (GameCanvas.updater.actors[idx].kind == 6)
                    continue;

                if (!isOnScreen(GameCanvas.updater.actors[idx]))
                    continue;

                switch (actor.dir) {
                    case 5:
                        if (Math.abs(GameCanvas.updater.actors[idx].posX + GameCanvas.updater.actors[idx].bodyOffX + GameCanvas.updater.actors[idx].bodyOffY - (actor.posX + actor.bodyOffX)) >= 10)
                            break;

                        // Each direction probes a few points just past the attacker's body on the
                        // facing side and needs a rough alignment first: within 10 px horizontally
                        // for 5, within 14 px vertically for 6, 14 px above but only 7 px below
                        // for 7, and within 8 or 5 px horizontally for 8. Only targets of team 0
                        // or team 10 and up can be hit.
                        if ((GameCanvas.updater.actors[idx].hitsAt(actor.posX - 25, actor.posY - 3) || GameCanvas.updater.actors[idx].hitsAt(actor.posX - 25 + actor.bodyW, actor.posY - 3) || GameCanvas.updater.actors[idx].hitsAt(actor.posX - 25 + actor.bodyW / 2, actor.posY - 3) || GameCanvas.updater.actors[idx].hitsAt(actor.posX - 25 + actor.bodyW / 2, actor.posY + actor.bodyH / 3 - 3)) && (GameCanvas.updater.actors[idx].team == 0 || GameCanvas.updater.actors[idx].team >= 10)) {
                            int dmg;
                            if ((dmg = actor.attack - GameCanvas.updater.actors[idx].defense) <= 0) {
                                dmg = (random.nextInt() >>> 1) % 10 + 10;
                            }
                            GameCanvas.updater.actors[idx].hp -= dmg;
                            targetHit = true;
                        }
                        break;
                    case 6:
                        if ((actor.hitX + actor.posY <= GameCanvas.updater.actors[idx].posY + GameCanvas.updater.actors[idx].hitX && Math.abs(actor.hitX + actor.posY - GameCanvas.updater.actors[idx].posY - GameCanvas.updater.actors[idx].hitX) < 14 || actor.hitX + actor.posY > GameCanvas.updater.actors[idx].posY + GameCanvas.updater.actors[idx].hitX && Math.abs(actor.hitX + actor.posY - GameCanvas.updater.actors[idx].posY - GameCanvas.updater.actors[idx].hitX) < 14) && (GameCanvas.updater.actors[idx].hitsAt(actor.posX + actor.bodyW + 10, actor.posY) || GameCanvas.updater.actors[idx].hitsAt(actor.posX + actor.bodyW + 10, actor.posY + actor.bodyH / 2) || GameCanvas.updater.actors[idx].hitsAt(actor.posX + actor.bodyW + 10, actor.posY + actor.bodyH)) && (GameCanvas.updater.actors[idx].team == 0 || GameCanvas.updater.actors[idx].team >= 10)) {
                            int dmg;
                            if ((dmg = actor.attack - GameCanvas.updater.actors[idx].defense) <= 0) {
                                dmg = (random.nextInt() >>> 1) % 10 + 10;
                            }
                            GameCanvas.updater.actors[idx].hp -= dmg;
                            targetHit = true;
                        }
                        break;
                    case 7:
                        if ((actor.hitX + actor.posY < GameCanvas.updater.actors[idx].posY + GameCanvas.updater.actors[idx].hitX && Math.abs(actor.hitX + actor.posY - GameCanvas.updater.actors[idx].posY - GameCanvas.updater.actors[idx].hitX) < 14 || actor.hitX + actor.posY > GameCanvas.updater.actors[idx].posY + GameCanvas.updater.actors[idx].hitX && Math.abs(actor.hitX + actor.posY - GameCanvas.updater.actors[idx].posY - GameCanvas.updater.actors[idx].hitX) < 7) && (GameCanvas.updater.actors[idx].hitsAt(actor.posX - 10, actor.posY) || GameCanvas.updater.actors[idx].hitsAt(actor.posX - 10, actor.posY + actor.bodyH / 2) || GameCanvas.updater.actors[idx].hitsAt(actor.posX - 10, actor.posY + actor.bodyH)) && (GameCanvas.updater.actors[idx].team == 0 || GameCanvas.updater.actors[idx].team >= 10)) {
                            int dmg;
                            if ((dmg = actor.attack - GameCanvas.updater.actors[idx].defense) <= 0) {
                                dmg = (random.nextInt() >>> 1) % 10 + 10;
                            }
                            GameCanvas.updater.actors[idx].hp -= dmg;
                            targetHit = true;
                        }
                        break;
                    case 8:
                        if ((Math.abs(actor.posX + actor.bodyOffX + actor.bodyOffY - GameCanvas.updater.actors[idx].posX - GameCanvas.updater.actors[idx].bodyOffX) < 8 || Math.abs(actor.posX + actor.bodyOffX - GameCanvas.updater.actors[idx].posX - GameCanvas.updater.actors[idx].bodyOffX) < 5) && (GameCanvas.updater.actors[idx].hitsAt(actor.posX, actor.posY + actor.bodyH + 3) || GameCanvas.updater.actors[idx].hitsAt(actor.posX + actor.bodyW, actor.posY + 3 + actor.bodyH) || GameCanvas.updater.actors[idx].hitsAt(actor.posX + actor.bodyW / 2, actor.posY + actor.bodyH + 3) || GameCanvas.updater.actors[idx].hitsAt(actor.posX + actor.bodyW / 2, actor.posY + actor.bodyH * 2 / 3 + 3)) && (GameCanvas.updater.actors[idx].team == 0 || GameCanvas.updater.actors[idx].team >= 10)) {
                            int dmg;
                            if ((dmg = actor.attack - GameCanvas.updater.actors[idx].defense) <= 0) {
                                dmg = (random.nextInt() >>> 1) % 10 + 10;
                            }
                            GameCanvas.updater.actors[idx].hp -= dmg;
                            targetHit = true;
                        }
                        break;
                    default:
                        break;
                }
                if (targetHit) {
                    // Knock the target back unless it is dead or at the map border; undo moves that land on blocked tiles
                    if (GameCanvas.updater.actors[idx].hp > 0 && GameCanvas.updater.actors[idx].posX > 0 && GameCanvas.updater.actors[idx].posX + GameCanvas.updater.actors[idx].bodyW < GameCanvas.updater.mapCols * GameCanvas.updater.tileW - GameCanvas.updater.tileW && GameCanvas.updater.actors[idx].posY > 0 && GameCanvas.updater.actors[idx].posY + GameCanvas.updater.actors[idx].bodyH < GameCanvas.updater.mapRows * GameCanvas.updater.tileH - GameCanvas.updater.tileH) {
                        int oldX = GameCanvas.updater.actors[idx].posX;
                        int oldY = GameCanvas.updater.actors[idx].posY;
                        int actorX = actor.posX;
                        int actorY = actor.posY;
                        // The knockback is 2 px along the facing axis and 1 px across it. Each
                        // direction pair (1/5, 2/8, 3/7, 4/6) shares the same push.
                        switch (actor.dir) {
                            case 1:
                            case 5:
                                GameCanvas.updater.actors[idx].posY -= 2;
                                GameCanvas.updater.actors[idx].posX--;
                                break;
                            case 2:
                            case 8:
                                GameCanvas.updater.actors[idx].posY += 2;
                                GameCanvas.updater.actors[idx].posX++;
                                break;
                            case 3:
                            case 7:
                                GameCanvas.updater.actors[idx].posX -= 2;
                                GameCanvas.updater.actors[idx].posY++;
                                break;
                            case 4:
                            case 6:
                                GameCanvas.updater.actors[idx].posX += 2;
                                GameCanvas.updater.actors[idx].posY--;
                                break;
                            default:
                                break;
                        }
                        if (!canMoveTo(GameCanvas.updater.actors[idx])) {
                            GameCanvas.updater.actors[idx].posX = oldX;
                            GameCanvas.updater.actors[idx].posY = oldY;
                        }
                        if (!canMoveTo(actor)) {
                            actor.posX = actorX;
                            actor.posY = actorY;
                        }
                    }

                    // Death triggers only below zero. A target left at exactly 0 hp takes the hit
                    // animation below and stays alive.
                    if (GameCanvas.updater.actors[idx].hp < 0) {
                        GameCanvas.updater.actors[idx].hp = 0;
                        GameCanvas.updater.actors[idx].setAction(6);
                        addKillReward(GameCanvas.updater.actors[idx]);
                        // The kill chain must go in order. flags[0] needs a team-12 kill while
                        // vars[2] is 3. flags[1] needs flags[0] and a team-13 kill at 7. flags[3]
                        // needs flags[2] and a team-18 kill at 13. Every kill returns before
                        // hitCount grows, so kills never count toward it.
                        if (GameCanvas.updater.actors[idx].team == 12 && GameCanvas.updater.flags[0] == 0 && GameCanvas.updater.vars[2].value == 3) {
                            GameCanvas.updater.flags[0] = 1;
                            showMessage(7);
                            return;
                        } else if (GameCanvas.updater.actors[idx].team == 13 && GameCanvas.updater.flags[0] == 1 && GameCanvas.updater.flags[1] == 0 && GameCanvas.updater.vars[2].value == 7) {
                            GameCanvas.updater.flags[1] = 1;
                            showMessage(9);
                            return;
                        } else if (GameCanvas.updater.actors[idx].team == 18 && GameCanvas.updater.flags[2] == 1 && GameCanvas.updater.flags[3] == 0 && GameCanvas.updater.vars[2].value == 13) {
                            GameCanvas.updater.flags[3] = 1;
                            setScreen(SCR_MENU);
                            return;
                        } else if (GameCanvas.updater.actors[idx].team == 18) {
                            showMessage2(-1);
                            return;
                        } else {
                            return;
                        }
                    }

                    GameCanvas.updater.actors[idx].anim = 7;
                    // Non-player targets have a 1-in-10 chance of switching to action 5 when hit.
                    if (GameCanvas.updater.actors[idx] != player && randomInt(10) == 7) {
                        GameCanvas.updater.actors[idx].setAction(5);
                    }

                    hitCount++;
                    // For example, the third hit in a row gives fadeStep 111. hitCount returns to
                    // 0 only when the player is hit in respawnPlayer.
                    fadeStep = hitCount * 37;
                    return;
                }
            }
        } catch (Exception ex) {
            Exception err = ex;
            ex.printStackTrace();
            return;
        }
    }

    private void addKillReward(Actor actor) {
        // The reward is one eighth of the victim's attack plus 0 to 9. Attack 80 gives 10 to 19
        // exp.
        player.exp += (actor.attack >> 3) + randomInt(10);
    }

    public static void drawListBox(Graphics graphics, int x, int y, int w, int h) {
        // The list frame image is loaded once and kept in the static field for later calls.
        if (imgPanelB == null) {
            imgPanelB = ImageLoader.load("/list.png");
        }
        // The clip stays set to this box after return. Callers drawing outside it must set their
        // own clip.
        graphics.setClip(x, y, w, h);
        drawFrame(graphics, imgPanelB, x, y, w, h);
    }

    // Nested fill layers, then the corner image mirrored into all four corners
    private static void drawFrame(Graphics graphics, Image image, int x, int y, int w, int h) {
        graphics.setFont(GameData.font);
        graphics.setColor(4286023);
        graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
        graphics.setColor(993553);
        graphics.fillRect(x + 2, y + 2, w - 4, h - 4);
        graphics.setColor(1655586);
        graphics.fillRect(x + 3, y + 3, w - 6, h - 6);
        graphics.setColor(397830);
        // The layers inset by 1, 2, 3 and 5 px, each painting over the last, leaving rings of 1, 1
        // and 2 px. Width or height under 10 leaves the innermost fill empty.
        graphics.fillRect(x + 5, y + 5, w - 10, h - 10);
        // One corner image serves all four corners. MIDP transform 2 mirrors it to the top right,
        // 6 rotates it 270 degrees for the bottom left, and 3 rotates it 180 degrees for the
        // bottom right. Anchors 24, 36 and 40 pin those corners to the box edges.
        graphics.drawImage(image, x, y, 0);
        drawRegionMode2(graphics, image, x + w, y, 24);
        drawRegionMode6(graphics, image, x, y + h, 36);
        drawRegionMode3(graphics, image, x + w, y + h, 40);
    }

    private static void drawRegionMode2(Graphics graphics, Image image, int x, int y, int anchor) {
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 2, x, y, anchor);
    }

    private static void drawRegionMode5(Graphics graphics, Image image, int x, int y, int anchor) {
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 5, x, y, anchor);
    }

    private static void drawRegionMode3(Graphics graphics, Image image, int x, int y, int anchor) {
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 3, x, y, anchor);
    }

    private static void drawRegionMode6(Graphics graphics, Image image, int x, int y, int anchor) {
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 6, x, y, anchor);
    }

    private static void loadEffectImages() {
        imgMap = ImageLoader.load("/jingqi.png");
        imgMapOverlay = ImageLoader.load("/qisui.png");
        imgMapMarker = ImageLoader.load("/rain.png");
    }

    private static void unloadEffectImages() {
        imgMap = null;
        imgMapOverlay = null;
        imgMapMarker = null;
        ImageLoader.unload("/jingqi.png");
        ImageLoader.unload("/qisui.png");
        ImageLoader.unload("/rain.png");
    }

    private static void loadSubImages() {
        imgBar = ImageLoader.load("/sub/sub0.png");
        imgHeart = ImageLoader.load("/sub/sub1.png");
        imgCursor = ImageLoader.load("/sub/sub2.png");
        imgArrow = ImageLoader.load("/sub/sub3.png");
        imgBorder = ImageLoader.load("/sub/sub4.png");
    }

    private static void unloadSubImages() {
        imgBar = null;
        imgHeart = null;
        imgCursor = null;
        imgArrow = null;
        imgBorder = null;
        ImageLoader.unload("/sub/sub0.png");
        ImageLoader.unload("/sub/sub1.png");
        ImageLoader.unload("/sub/sub2.png");
        ImageLoader.unload("/sub/sub3.png");
        ImageLoader.unload("/sub/sub4.png");
    }

    private static void loadEquipImages() {
        animFrames = new Image[2];
        animFrames[0] = ImageLoader.load("/rs0.png");
        animFrames[1] = ImageLoader.load("/rs1.png");
        itemIcons = ImageLoader.load("/eq.png");
        cursorImage = ImageLoader.load("/boxindex.png");
        boxProcessImages = new Image[2];
        boxProcessImages[0] = ImageLoader.load("/boxprocess0.png");
        boxProcessImages[1] = ImageLoader.load("/boxprocess1.png");
    }

    private static void unloadEquipImages() {
        animFrames = null;
        itemIcons = null;
        cursorImage = null;
        boxProcessImages = null;
        ImageLoader.unload("/rs0.png");
        ImageLoader.unload("/rs1.png");
        ImageLoader.unload("/eq.png");
        ImageLoader.unload("/boxindex.png");
        ImageLoader.unload("/boxprocess0.png");
        ImageLoader.unload("/boxprocess1.png");
    }

    private static void unloadMaskImages() {
        imgCoin = null;
        // cursorImage is shared with the equip, arm and money groups. Clearing it here clears it
        // for whichever group loaded it.
        cursorImage = null;
        ImageLoader.unload("/mask.png");
        ImageLoader.unload("/boxindex.png");
    }

    private static void loadArmImages() {
        armImage = ImageLoader.load("/arm.png");
        boxProcessImages = new Image[2];
        boxProcessImages[0] = ImageLoader.load("/boxprocess0.png");
        boxProcessImages[1] = ImageLoader.load("/boxprocess1.png");
        cursorImage = ImageLoader.load("/boxindex.png");
    }

    private static void unloadArmImages() {
        armImage = null;
        // boxProcessImages and cursorImage are shared fields. Unloading this group empties them
        // even if the equip or money group still draws with them.
        boxProcessImages = null;
        cursorImage = null;
        ImageLoader.unload("/arm.png");
        ImageLoader.unload("/boxprocess0.png");
        ImageLoader.unload("/boxprocess1.png");
        ImageLoader.unload("/boxindex.png");
    }

    private void loadMoneyImages() {
        // The money screen includes the arm images, and unloadMoneyImages likewise starts with
        // unloadArmImages.
        loadArmImages();
        goldIcon = ImageLoader.load("/money.png");
        itemIcons = ImageLoader.load("/eq.png");
        boxProcessImages = new Image[2];
        boxProcessImages[0] = ImageLoader.load("/boxprocess0.png");
        boxProcessImages[1] = ImageLoader.load("/boxprocess1.png");
        cursorImage = ImageLoader.load("/boxindex.png");
        frameImages2 = new Image[3];
        frameImages2[0] = ImageLoader.load("/s0.png");
        frameImages2[1] = ImageLoader.load("/s1.png");
        frameImages2[2] = ImageLoader.load("/s2.png");
    }

    private void unloadMoneyImages() {
        unloadArmImages();
        goldIcon = null;
        frameImages2 = null;
        itemIcons = null;
        boxProcessImages = null;
        cursorImage = null;
        ImageLoader.unload("/money.png");
        ImageLoader.unload("/s0.png");
        ImageLoader.unload("/s1.png");
        ImageLoader.unload("/s2.png");
        ImageLoader.unload("/eq.png");
        ImageLoader.unload("/boxprocess0.png");
        ImageLoader.unload("/boxprocess1.png");
        ImageLoader.unload("/boxindex.png");
    }

    private static void loadWorldMapImages() {
        imgPanelC = ImageLoader.load("/wmap.png");
        imgPanelD = ImageLoader.load("/point.png");
    }

    private static void unloadWorldMapImages() {
        imgPanelC = null;
        imgPanelD = null;
        ImageLoader.unload("/wmap.png");
        ImageLoader.unload("/point.png");
    }

    private static void loadXyImages() {
        // maxBox must be set before this runs. With 3, it loads /xy/xy0.png to /xy/xy2.png; 0
        // gives an empty array and a negative value throws NegativeArraySizeException.
        imgExtraFrames = new Image[maxBox];
        for (int i = 0; i < maxBox; i++) {
            imgExtraFrames[i] = ImageLoader.load(new StringBuffer("/xy/xy").append(i).append(".png").toString());
        }
    }

    private void paintStatus(Graphics graphics) {
        drawBackdrop(graphics);
    }
}
