package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas {

    public static int currentStage;
    public static int currentLevel;
    public static int levelsCompleted;
    public static int menuIndex3;
    public static GameCanvas2 dialogWindow;
    public static Actor player;
    public static SlidePanel hud;
    public boolean busy;
    public int keyCode;
    public static int frameCounter;
    public static int lastTile = 0;
    public int cooldown;
    public static Image bufferImage;
    public static Graphics bufferGraphics;
    public static Image bufferImage2;
    public static Graphics bufferGraphics2;
    public int menuIndex2;
    public byte lives;
    public byte eventIndex;
    public static boolean paused2;
    public boolean flagSkip;
    public boolean downPressed;
    public boolean flagTalk;
    public boolean flagMove;
    public boolean ended;
    public boolean flagEnd;
    public static int hitCount;
    public int fadeStep;
    public static int menuWidth;
    public static int menuHeight;
    public int menuCursor;
    public IntroScene activeOverlay;
    public static int autoScroll;
    public static int drawMode;
    public static boolean keyLeftDown;
    public static boolean keyRightDown;

    // Shifts the buffered map down row by row, then redraws the exposed column and top row.
    private void scrollUpFrame(int i1, int i2, int i3, int i4,
            int i5, int i6, int i7) {
        // Rows are copied from the bottom up, so each row is moved one row down and one tile left
        // before the row above it overwrites it; the other order would smear the top row down the
        // screen.
        for (int i8 = updater.visibleRows - 1; i8 >= 0; i8--) {
            // The second buffer is cleared on each pass so nothing from the previous row shows
            // through its uncovered edge.
            bufferGraphics2.fillRect(0, 0, bufferImage2.getWidth(), bufferImage2.getHeight());
            bufferGraphics2.drawImage(bufferImage,
                    -updater.tileWidth,
                    -i8 * updater.tileHeight,
                    0);
            bufferGraphics.drawImage(bufferImage2, 0, (i8 + 1) * updater.tileHeight, 0);
        }

        // This column starts at row i1 + 1 because the top row i1 is redrawn in full by the loop
        // below. Map cells outside the map are skipped and keep whatever the shift left there.
        if (i6 >= 0 && i6 < updater.mapWidth) {
            for (int i8 = i1 + 1; i8 < i1 + i4; i8++) {
                if (i8 < 0 || i8 >= updater.mapHeight) {
                    continue;
                }

                // Subtraction binds tighter than the shift, so this is (i6 - i2) * 16. For
                // example, i6 = 12 and i2 = 5 give x = 112.
                int i9 = i6 - i2 << 4;
                int i10 = i8 - i1 << 4;
                if (drawMode == 1) {
                    int i11 = toTileIndex(i8, i6);

                    // Tile ids are 1-based: id n sits at sheet column (n - 1) % i7 and sheet row
                    // (n - 1) / i7, in 16-pixel cells. With i7 = 8 and id 10, that is column 1,
                    // row 1, or pixel offset (16, 16).
                    int i12 = toUnsigned(updater.tileIds[i8][i6]);
                    drawPartialSprite(bufferGraphics,
                            i9, i10,
                            updater.tileImage,
                            (i12 - 1) % i7 << 4,
                            (i12 - 1) / i7 << 4,
                            updater.tileWidth,
                            updater.tileHeight,
                            i12,
                            i11);

                    i12 = toUnsigned(updater.tileFlags[i8][i6]);
                    drawSpriteZoomed(bufferGraphics,
                            i9, i10,
                            updater.tileImage,
                            (i12 - 1) % i7 << 4,
                            (i12 - 1) / i7 << 4,
                            updater.tileWidth,
                            updater.tileHeight,
                            i12,
                            i11);
                    continue;
                }

                if (drawMode == 0) {
                    // The clip limits drawing to one cell, so drawing the whole tile sheet shifted
                    // by the tile's offset shows only that tile. The fill clears the cell first,
                    // because the second layer is drawn over the first.
                    bufferGraphics.setClip(i9, i10, updater.tileWidth, updater.tileHeight);
                    bufferGraphics.fillRect(i9, i10, updater.tileWidth, updater.tileHeight);

                    int i12;
                    // Id 0 means an empty layer, and nothing is drawn for it.
                    if ((i12 = toUnsigned(updater.tileIds[i8][i6])) != 0) {
                        bufferGraphics.drawImage(updater.tileImage,
                                i9 - ((i12 - 1) % i7 << 4),
                                i10 - ((i12 - 1) / i7 << 4),
                                0);
                    }
                    if ((i12 = toUnsigned(updater.tileFlags[i8][i6])) != 0) {
                        bufferGraphics.drawImage(updater.tileImage,
                                i9 - ((i12 - 1) % i7 << 4),
                                i10 - ((i12 - 1) / i7 << 4),
                                0);
                    }
                }
            }
        }
        // The top row is drawn at y = 0, covering columns i2 through i2 + i3 - 1.
        if (i1 >= 0 && i1 < updater.mapHeight) {
            for (int i8 = i2; i8 < i2 + i3; i8++) {
                if (i8 < 0 || i8 >= updater.mapWidth) {
                    continue;
                }

                int i10 = i8 - i2 << 4;

                if (drawMode == 1) {
                    int i9 = toTileIndex(i1, i8);

                    int i11 = toUnsigned(updater.tileIds[i1][i8]);
                    drawPartialSprite(bufferGraphics,
                            i10, 0,
                            updater.tileImage,
                            (i11 - 1) % i7 << 4,
                            (i11 - 1) / i7 << 4,
                            updater.tileWidth,
                            updater.tileHeight,
                            i11,
                            i9);

                    i11 = toUnsigned(updater.tileFlags[i1][i8]);
                    drawSpriteZoomed(bufferGraphics,
                            i10, 0,
                            updater.tileImage,
                            (i11 - 1) % i7 << 4,
                            (i11 - 1) / i7 << 4,
                            updater.tileWidth,
                            updater.tileHeight,
                            i11,
                            i9);
                    continue;
                }

                if (drawMode == 0) {
                    bufferGraphics.setClip(i10, 0, updater.tileWidth, updater.tileHeight);
                    bufferGraphics.fillRect(i10, 0, updater.tileWidth, updater.tileHeight);

                    int i12;
                    if ((i12 = toUnsigned(updater.tileIds[i1][i8])) != 0) {
                        bufferGraphics.drawImage(updater.tileImage,
                                i10 - ((i12 - 1) % i7 << 4),
                                -((i12 - 1) / i7 << 4),
                                0);
                    }

                    if ((i12 = toUnsigned(updater.tileFlags[i1][i8])) != 0) {
                        bufferGraphics.drawImage(updater.tileImage,
                                i10 - ((i12 - 1) % i7 << 4),
                                -((i12 - 1) / i7 << 4),
                                0);
                    }
                }
            }
        }

        // cursorIndex keeps the map row and frameCounter the map column that the buffer's top-left
        // cell now shows. Each scroll method ends by storing them.
        updater.cursorIndex = i1;
        updater.frameCounter = i2;
    }

    // Shifts the buffered map by one tile, then redraws the exposed left column and bottom row.
    private void scrollRightFrame(int i1, int i2, int i3, int i4,
            int i5, int i6, int i7) {
        // The buffer is moved one tile right and one tile up. This exposes the left column and the
        // bottom row.
        bufferGraphics.drawImage(bufferImage,
                updater.tileWidth,
                -updater.tileHeight,
                0);

        // The left column is drawn at x = 0 for rows i1 through i1 + i4 - 1.
        if (i2 >= 0 && i2 < updater.mapWidth) {
            for (int i8 = i1; i8 < i1 + i4; i8++) {
                if (i8 < 0 || i8 >= updater.mapHeight) {
                    continue;
                }

                int i10 = i8 - i1 << 4;

                if (drawMode == 1) {
                    int i9 = toTileIndex(i8, i2);

                    int i11 = toUnsigned(updater.tileIds[i8][i2]);
                    drawPartialSprite(bufferGraphics,
                            0, i10,
                            updater.tileImage,
                            (i11 - 1) % i7 << 4,
                            (i11 - 1) / i7 << 4,
                            updater.tileWidth,
                            updater.tileHeight,
                            i11,
                            i9);

                    i11 = toUnsigned(updater.tileFlags[i8][i2]);
                    drawSpriteZoomed(bufferGraphics,
                            0, i10,
                            updater.tileImage,
                            (i11 - 1) % i7 << 4,
                            (i11 - 1) / i7 << 4,
                            updater.tileWidth,
                            updater.tileHeight,
                            i11,
                            i9);
                    continue;
                }

                if (drawMode == 0) {
                    bufferGraphics.setClip(0, i10, updater.tileWidth, updater.tileHeight);
                    bufferGraphics.fillRect(0, i10, updater.tileWidth, updater.tileHeight);

                    int i12;
                    if ((i12 = toUnsigned(updater.tileIds[i8][i2])) != 0) {
                        bufferGraphics.drawImage(updater.tileImage,
                                -((i12 - 1) % i7 << 4),
                                i10 - ((i12 - 1) / i7 << 4),
                                0);
                    }
                    if ((i12 = toUnsigned(updater.tileFlags[i8][i2])) != 0) {
                        bufferGraphics.drawImage(updater.tileImage,
                                -((i12 - 1) % i7 << 4),
                                i10 - ((i12 - 1) / i7 << 4),
                                0);
                    }
                }
            }
        }
        if (i5 >= 0 && i5 < updater.mapHeight) {
            // The bottom row starts at column i2 + 1, because column i2 was already drawn by the
            // loop above.
            for (int i8 = i2 + 1; i8 < i2 + i3; i8++) {
                if (i8 < 0 || i8 >= updater.mapWidth) {
                    continue;
                }

                int i9;
                int i10;
                i10 = i8 - i2 << 4;
                // Row i5 lands at y = (i5 - i1) * 16. For example, i5 = 14 and i1 = 4 give y =
                // 160.
                i9 = i5 - i1 << 4;
                if (drawMode == 1) {
                    int i11 = toTileIndex(i5, i8);
                    int i12 = toUnsigned(updater.tileIds[i5][i8]);
                    drawPartialSprite(bufferGraphics,
                            i10, i9,
                            updater.tileImage,
                            (i12 - 1) % i7 << 4,
                            (i12 - 1) / i7 << 4,
                            updater.tileWidth,
                            updater.tileHeight,
                            i12,
                            i11);
                    i12 = toUnsigned(updater.tileFlags[i5][i8]);
                    drawSpriteZoomed(bufferGraphics,
                            i10, i9,
                            updater.tileImage,
                            (i12 - 1) % i7 << 4,
                            (i12 - 1) / i7 << 4,
                            updater.tileWidth,
                            updater.tileHeight,
                            i12,
                            i11);
                    continue;
                }

                if (drawMode == 0) {
                    bufferGraphics.setClip(i10, i9, updater.tileWidth, updater.tileHeight);
                    bufferGraphics.fillRect(i10, i9, updater.tileWidth, updater.tileHeight);

                    int i12;
                    if ((i12 = toUnsigned(updater.tileIds[i5][i8])) != 0) {
                        bufferGraphics.drawImage(updater.tileImage,
                                i10 - ((i12 - 1) % i7 << 4),
                                i9 - ((i12 - 1) / i7 << 4),
                                0);
                    }
                    if ((i12 = toUnsigned(updater.tileFlags[i5][i8])) != 0) {
                        bufferGraphics.drawImage(updater.tileImage,
                                i10 - ((i12 - 1) % i7 << 4),
                                i9 - ((i12 - 1) / i7 << 4),
                                0);
                    }
                }
            }
        }
        // The new top-left map row and column are recorded here as well.
        updater.cursorIndex = i1;
        updater.frameCounter = i2;
    }

    // Shifts the buffered map diagonally by one tile, then redraws the exposed right column and bottom row.
    private void scrollDiagonalFrame(int i1, int i2, int i3, int i4,
            int i5, int i6, int i7) {
        // The buffer is moved one tile left and one tile up. This exposes the right column, i6,
        // and the bottom row, i5.
        bufferGraphics.drawImage(bufferImage,
                -updater.tileWidth,
                -updater.tileHeight,
                0);

        if (i6 >= 0 && i6 < updater.mapWidth) {
            for (int i8 = i1; i8 < i1 + i4; i8++) {
                if (i8 < 0 || i8 >= updater.mapHeight) {
                    continue;
                }

                int i9 = i6 - i2 << 4;
                int i10 = i8 - i1 << 4;
                if (drawMode == 1) {
                    int i11 = toTileIndex(i8, i6);

                    int i12 = toUnsigned(updater.tileIds[i8][i6]);
                    drawPartialSprite(bufferGraphics,
                            i9, i10,
                            updater.tileImage,
                            (i12 - 1) % i7 << 4,
                            (i12 - 1) / i7 << 4,
                            updater.tileWidth,
                            updater.tileHeight,
                            i12,
                            i11);

                    i12 = toUnsigned(updater.tileFlags[i8][i6]);
                    drawSpriteZoomed(bufferGraphics,
                            i9, i10,
                            updater.tileImage,
                            (i12 - 1) % i7 << 4,
                            (i12 - 1) / i7 << 4,
                            updater.tileWidth,
                            updater.tileHeight,
                            i12,
                            i11);
                    continue;
                }

                if (drawMode == 0) {
                    bufferGraphics.setClip(i9, i10, updater.tileWidth, updater.tileHeight);
                    bufferGraphics.fillRect(i9, i10, updater.tileWidth, updater.tileHeight);

                    int i12;
                    if ((i12 = toUnsigned(updater.tileIds[i8][i6])) != 0) {
                        bufferGraphics.drawImage(updater.tileImage,
                                i9 - ((i12 - 1) % i7 << 4),
                                i10 - ((i12 - 1) / i7 << 4),
                                0);
                    }
                    if ((i12 = toUnsigned(updater.tileFlags[i8][i6])) != 0) {
                        bufferGraphics.drawImage(updater.tileImage,
                                i9 - ((i12 - 1) % i7 << 4),
                                i10 - ((i12 - 1) / i7 << 4),
                                0);
                    }
                }
            }
        }

        if (i5 >= 0 && i5 < updater.mapHeight) {
            // The bottom row stops one column short of i2 + i3, so the last column of the row is
            // left to the column loop above.
            for (int i8 = i2; i8 < i2 + i3 - 1; i8++) {
                if (i8 < 0 || i8 >= updater.mapWidth) {
                    continue;
                }

                int i9;
                int i10;

                i10 = i8 - i2 << 4;
                i9 = i5 - i1 << 4;
                if (drawMode == 1) {
                    int i11 = toTileIndex(i5, i8);
                    int i12 = toUnsigned(updater.tileIds[i5][i8]);
                    drawPartialSprite(bufferGraphics,
                            i10, i9,
                            updater.tileImage,
                            (i12 - 1) % i7 << 4,
                            (i12 - 1) / i7 << 4,
                            updater.tileWidth,
                            updater.tileHeight,
                            i12,
                            i11);
                    i12 = toUnsigned(updater.tileFlags[i5][i8]);
                    drawSpriteZoomed(bufferGraphics,
                            i10, i9,
                            updater.tileImage,
                            (i12 - 1) % i7 << 4,
                            (i12 - 1) / i7 << 4,
                            updater.tileWidth,
                            updater.tileHeight,
                            i12,
                            i11);
                    continue;
                }

                if (drawMode == 0) {
                    bufferGraphics.setClip(i10, i9, updater.tileWidth, updater.tileHeight);
                    bufferGraphics.fillRect(i10, i9, updater.tileWidth, updater.tileHeight);

                    int i12;
                    if ((i12 = toUnsigned(updater.tileIds[i5][i8])) != 0) {
                        bufferGraphics.drawImage(updater.tileImage,
                                i10 - ((i12 - 1) % i7 << 4),
                                i9 - ((i12 - 1) / i7 << 4),
                                0);
                    }
                    if ((i12 = toUnsigned(updater.tileFlags[i5][i8])) != 0) {
                        bufferGraphics.drawImage(updater.tileImage,
                                i10 - ((i12 - 1) % i7 << 4),
                                i9 - ((i12 - 1) / i7 << 4),
                                0);
                    }
                }
            }
        }
        // The new top-left map row and column are recorded here as well.
        updater.cursorIndex = i1;
        updater.frameCounter = i2;
    }

    //判断actor是否在屏幕上显示
    private static boolean isOnScreen(Actor actor) {
        // Null and dead actors never count as visible.
        if (actor == null || actor.dead) {
            return false;
        }

        // This is a strict overlap test against a 240 x 320 view whose origin is the absolute
        // scroll offset. An actor that only touches an edge is treated as off screen. Here actor.x
        // is the coordinate tested against the vertical scroll and hitHeight.
        if (actor.posX + actor.hitWidth > Math.abs(updater.scrollX)
                && actor.x + actor.hitHeight > Math.abs(updater.scrollY)
                && actor.posX < Math.abs(updater.scrollX) + 240
                && actor.x < Math.abs(updater.scrollY) + 320) {
            return true;
        }
        return false;
    }

    public final void updateMenu() {
        switch (currentStage) {
            case 31:
                frameCounter++;
                // While autoScroll is 1, the counter is held at 10 in this stage.
                if (autoScroll == 1 && frameCounter > 10) {
                    frameCounter = 10;
                }
                // Both side keys must be held together to leave stage 31.
                if (keyLeftDown && keyRightDown) {
                    setScreen(32);
                    return;
                }
                break;
            case 32:
                frameCounter++;
                // The order matters: the pending key is turned into flags first, the flags then
                // drive the player, and only then do the other actors act.
                updateState();
                resetFrameCount();
                updateUnits();
                return;
            case 35:
                frameCounter++;
                return;
            case 37:
                frameCounter++;
                break;
            case 40:
                frameCounter++;
                activeOverlay.update();
                return;
            default:
                break;
        }
    }

    private void updateState() {
        // busy marks one pending key press. It is cleared on every path that handles a key, so
        // each press is handled once.
        if (!this.busy) {
            return;
        }

        switch (keyCode) {
            // Each negative code shares its handler with a number key: -1 with '2' (50), -2 with
            // '8' (56), -3 with '4' (52), -4 with '6' (54) and -5 with '5' (53). Codes 35 and 42
            // are '#' and '*'.
            case -7:
                // size the popup menu to its widest entry
                menuWidth = GameData.font.stringWidth(GameData.menu3Items[0]);
                for (int i1 = 0; i1 < GameData.menu3Items.length; i1++) {
                    if (GameData.font.stringWidth(GameData.menu3Items[i1]) > menuWidth) {
                        menuWidth = GameData.font.stringWidth(GameData.menu3Items[i1]);
                    }
                }
                // The menu is 18 pixels wider than its widest entry. Its height is the line height
                // times the item count, plus 20: with 4 items and a 12-pixel font, that is 68. An
                // empty item list fails at index 0.
                menuWidth += 18;
                menuHeight = GameData.font.getHeight() * GameData.menu3Items.length + 20;
                menuCursor = 0;
                setScreen(36);
                break;
            case -6:
                loadSubImages();
                this.menuIndex2 = 0;
                setScreen(35);
                setStage(350);
                break;
            case -5:
            case 53: {
                int map_id;
                // On maps 0, 1 and 5, the press is dropped when any of the listed isTileAllowed
                // checks passes, and flagEnd is then left unset.
                switch (map_id = updater.vars[2].value) {
                    case 0:
                        if (isTileAllowed(6, 17, 10) || isTileAllowed(6, 22, 13) || isTileAllowed(5, 13, 16)) {
                            this.busy = false;
                            return;
                        }
                        break;
                    case 1:
                        if (isTileAllowed(5, 12, 7)) {
                            this.busy = false;
                            return;
                        }
                        break;
                    case 5:
                        if (isTileAllowed(5, 6, 10)) {
                            this.busy = false;
                            return;
                        }
                        break;
                    default:
                        break;
                }
                this.flagEnd = true;
                break;
            }
            case -4:
            case 54:
                this.flagSkip = true;
                this.flagMove = true;
                break;
            case -3:
            case 52:
                this.downPressed = true;
                this.flagTalk = true;
                break;
            case -2:
            case 56:
                this.downPressed = true;
                this.flagMove = true;
                break;
            case -1:
            case 50:
                this.flagSkip = true;
                this.flagTalk = true;
                break;
            case 35:
                processEvent();
                break;
            case 42:
                // eventIndex cycles from 0 to 6. At 0 to 2, a life is taken, never going below 0.
                // At 3 to 5, events 1 to 3 are copied. At 6, lives go back to 3 and events 2 are
                // copied.
                if (this.eventIndex < 3) {
                    if (this.lives > 0) {
                        this.lives--;
                    }
                } else if (this.eventIndex == 6) {
                    this.lives = 3;
                    this.copyEvents(this.eventIndex - 4);
                } else {
                    this.copyEvents(this.eventIndex - 2);
                }

                // After index 6, the cycle wraps to 0 and events 0 are copied. This means that at
                // index 6 two copies happen in a row.
                if (this.eventIndex < 6) {
                    this.eventIndex = (byte) (this.eventIndex + 1);
                    break;
                }
                this.eventIndex = 0;
                this.copyEvents(0);
                break;
            case 48:
                loadWorldMapImages();
                setScreen(37);
                break;
            default:
                break;
        }
        this.busy = false;
    }

    private void resetFrameCount() {
        // Two-key combinations are checked first, then ended, then flagEnd, then the hit
        // threshold, then a plain move. Only the first matching branch runs each frame.
        if (this.flagSkip == true && this.flagTalk == true) {
            this.movePlayerToTile(5);
        } else if (this.flagSkip == true && this.flagMove == true) {
            this.movePlayerToTile(6);
        } else if (this.downPressed == true && this.flagTalk == true) {
            this.movePlayerToTile(7);
        } else if (this.downPressed == true && this.flagMove == true) {
            this.movePlayerToTile(8);
        } else if (this.ended == true) {
            // Each character type owns five animation indices starting at a base: 5 for type 5, 15
            // for type 6, 0 for type 7 and 10 for type 8. A move uses base + 0, state 2 uses base
            // + 2, a heavy hit uses base + 3 and state 4 uses base + 4. Other types keep their
            // current animIndex.
            player.setState(4);
            if (player.characterType == 5) {
                player.animFrame = 0;
                player.animStep = 0;
                player.animIndex = 9;
            } else if (player.characterType == 6) {
                player.animFrame = 0;
                player.animStep = 0;
                player.animIndex = 19;
            } else if (player.characterType == 7) {
                player.animFrame = 0;
                player.animStep = 0;
                player.animIndex = 4;
            } else if (player.characterType == 8) {
                player.animFrame = 0;
                player.animStep = 0;
                player.animIndex = 14;
            }
            player.moveRequested = false;
        } else if (this.flagEnd == true && player.state != 2 && player.state != 3) {
            player.setState(2);
            if (player.characterType == 5) {
                player.animFrame = 0;
                player.animStep = 0;
                player.animIndex = 7;
            } else if (player.characterType == 6) {
                player.animFrame = 0;
                player.animStep = 0;
                player.animIndex = 17;
            } else if (player.characterType == 7) {
                player.animFrame = 0;
                player.animStep = 0;
                player.animIndex = 2;
            } else if (player.characterType == 8) {
                player.animFrame = 0;
                player.animStep = 0;
                player.animIndex = 12;
            }
            player.moveRequested = false;
        } else if (hitCount > 7 && player.moveRequested) {
            if (player.characterType == 5) {
                player.animFrame = 0;
                player.animStep = 0;
                player.animIndex = 8;
            } else if (player.characterType == 6) {
                player.animFrame = 0;
                player.animStep = 0;
                player.animIndex = 18;
            } else if (player.characterType == 7) {
                player.animFrame = 0;
                player.animStep = 0;
                player.animIndex = 3;
            } else if (player.characterType == 8) {
                player.animFrame = 0;
                player.animStep = 0;
                player.animIndex = 13;
            }
            player.moveRequested = false;
            paused2 = true;
            hitCount = 0;
        } else if (player.moveRequested) {
            switch (player.characterType) {
                case 5:
                    player.animIndex = 5;
                    break;
                case 6:
                    player.animIndex = 15;
                    break;
                case 7:
                    player.animIndex = 0;
                    break;
                case 8:
                    player.animIndex = 10;
                    break;
                default:
                    break;
            }

            // Frame and step are reset for every character type, including types that have no move
            // animation of their own.
            player.animFrame = 0;
            player.animStep = 0;
            player.setState(0);
            player.moveRequested = false;
        }
    }

    private void updateUnits() {
        for (int i1 = 0; i1 < updater.actorCount; i1++) {
            if (updater.actors[i1].dead || !isOnScreen(updater.actors[i1])) {
                continue;
            }

            // Actors at level 10 or above chase only on even frames. On odd frames, they attack
            // whatever is nearby instead.
            if (updater.actors[i1].level >= 10 && this.frameCounter % 2 == 0) {
                this.chasePlayer(updater.actors[i1]);
            } else {
                attackNearby(updater.actors[i1]);
            }
        }

        this.fadeStep++;
        // hitCount is cleared once fadeStep passes 37 * (hitCount + 1). With hitCount = 2, that is
        // after 111 steps, so more hits keep them counted for longer.
        if (this.fadeStep > 37 * (hitCount + 1)) {
            this.fadeStep = 0;
            hitCount = 0;
        }
        // Every 101 frames, the player regains one hp and one mp, neither going past its maximum.
        if ((this.frameCounter % 101) == 0) {
            if (player.hp < player.maxHp) {
                player.hp++;
            }
            if (player.mp < player.maxMp) {
                player.mp++;
            }
        }
        if (this.cooldown > 0) {
            this.cooldown--;
        }
    }

    private void movePlayerToTile(int i1) {
        player.setDirection(i1);
        // tile index under the centre of the player
        int j = (player.x + player.offsetY + player.height / 2) / updater.tileHeight * updater.mapWidth
                + (player.posX + player.offsetX + player.width / 2) / updater.tileWidth;
        int subIndex;
        // A tile triggers only when the player moves onto it from a different tile, and only in
        // GameState.mode 2.
        if ((subIndex = findIndexOf(j)) != -1 && j != lastTile && GameState.mode == 2) {
            int map_id;
            // On map 3, entries 0 to 3 open only when vars[0] is 1; otherwise message 6 is shown.
            // Every map other than 3 and 5 opens any entry.
            if ((map_id = updater.vars[2].value) == 3) {
                if (subIndex > 3 || updater.vars[0].value == 1) {
                    this.enterTileMenu(subIndex);
                    return;
                }
                showMessage(6);
            } else {
                if (map_id != 5) {
                    if (map_id == 12) {
                        this.enterTileMenu(subIndex);
                        return;
                    }
                    this.enterTileMenu(subIndex);
                    return;
                }
                // On map 5, entry 0 always opens, entry 6 needs buffer[1] to be 1 and entry 12
                // needs buffer[2] to be 1. Other entries do nothing.
                if (subIndex == 0) {
                    this.enterTileMenu(subIndex);
                    return;
                }
                if (subIndex == 6) {
                    if (updater.buffer[1] == 1) {
                        this.enterTileMenu(subIndex);
                        return;
                    }
                    showMessage(12);
                } else if (subIndex == 12) {
                    if (updater.buffer[2] == 1) {
                        this.enterTileMenu(subIndex);
                        return;
                    }
                    showMessage(13);
                }
            }
        }

        // lastTile is only updated on paths that do not open a menu.
        lastTile = j;
        // characterType is saved after setDirection so it can be restored once the probes below
        // have turned the player.
        byte i3 = player.characterType;
        int i4 = player.eventList.length;

        for (int i5 = 0; i5 < i4; i5++) {
            // The player is turned toward each listed entry in turn, and the event fires only
            // where canMoveTo accepts that facing.
            player.turnTo(player.eventList[i5]);
            if (canMoveTo(player)) {
                triggerNpcEvent(player.eventList[i5]);
            }
        }

        player.setDirection(i3);
    }

    private void enterTileMenu(int i1) {
        // The screen is switched before the images and the script load. The script path is "/"
        // followed by the entry's name.
        setScreen(39);
        loadImages();
        updater.setScript(dialogWindow, (new StringBuffer()).append("/").append(updater.names[i1]).toString());
    }
}
