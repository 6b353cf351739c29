package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas {
    public static int currentLevel;
    public static Actor player;
    public static Hud hud;
    public static String message = "";
    /**
     * Used modulo 7 to pick the animated box frame.
     */
    public static int animTick;
    // Set when the whole map buffer has to be rebuilt instead of scrolled
    public static boolean needsFullRedraw = false;
    public static Image bufferImage;	//画面表示用イメージ
    public static Graphics bufferGraphics;	//画面表示用イメージのグラフィックス
    public static Image bufferImage2;	//画面スクロール用イメージ
    public static Graphics bufferGraphics2;	//画面スクロール用イメージのグラフィックス
    public static Image imgBar;
    public static Image imgHeart;
    public static Image imgCursor;
    public static Image imgArrow;
    public static Image imgBorder;
    public int menuIndex2;
    public static String[] helpLines2;
    public byte[] eventWindow;
    /**
     * Index 0 to 3 of the animated status box. Other values animate none of them.
     */
    public byte lives;
    public static Image imgIconB;
    public static Image imgIconC;
    public static Image digitFont;
    public static Image barImage;
    public static Image iconSheet;
    public static Image[] boxImages;
    public static Image[] imgExtraFrames;
    public static int menuWidth;
    public static int menuHeight;
    // 0: tiles are blitted straight into the buffer, 1: tiles go through the sprite helpers
    public static int drawMode;

    /**
     * Brings the map buffer up to date with the current offset, either by a full
     * redraw or by scrolling the cached image and drawing only the new tiles.
     */
    private void updateMapBuffer() {
        if (needsFullRedraw) {
            handleSplashKey();
            needsFullRedraw = false;
            return;
        }
        // Tiles are treated as 16 px squares: shifts by 4 and tileWidth/tileHeight are used
        // interchangeably throughout, so both must stay 16. The arithmetic shift floors, so
        // offsetX -40 gives column 2.
        int mapX = -updater.offsetX >> 4;
        int mapY = -updater.offsetY >> 4;
        // One extra column and row cover the partial tile exposed when the offset is not a
        // multiple of 16.
        int mapW = updater.visibleCols + 1;
        int mapH = updater.visibleRows + 1;
        // Each scroll helper moves the cached image by exactly one tile and draws one new row or
        // column. This path keeps the buffer matching the map only when the tile position moves by
        // one per call; larger jumps should set needsFullRedraw.
        if (updater.cachedX != mapX || updater.cachedY != mapY) {
            int bottomRow = mapY + mapH - 1;
            int rightCol = mapX + mapW - 1;
            int tilesw = updater.tileSheet.getWidth() >> 4;
            // Resets the clip to the whole buffer so the scroll copies are not cut off by a clip
            // left from an earlier tile draw.
            bufferGraphics.setClip(0, 0, bufferImage.getWidth(), bufferImage.getHeight());
            // The diagonal helpers clear each new cell with fillRect in the current colour, so
            // black is set on both buffers first.
            if (updater.cachedX != mapX && updater.cachedY != mapY) {
                bufferGraphics.setColor(0);
                bufferGraphics2.setColor(0);
                // cachedX > mapX means the view moved toward lower map columns, so the old image
                // moves right and a new column appears at the left. The same reasoning applies on
                // the Y axis.
                if (updater.cachedX > mapX && updater.cachedY > mapY) {
                    scrollRightUp(mapY, mapX, mapW, mapH, bottomRow, tilesw);
                    return;
                }
                if (updater.cachedX < mapX && updater.cachedY > mapY) {
                    scrollDiagLeftDown(mapY, mapX, mapW, mapH, bottomRow, rightCol, tilesw);
                    return;
                }
                if (updater.cachedX > mapX && updater.cachedY < mapY) {
                    scrollDiagRightUp(mapY, mapX, mapW, mapH, bottomRow, rightCol, tilesw);
                    return;
                }
                if (updater.cachedX < mapX && updater.cachedY < mapY) {
                    scrollDiagLeftUp(mapY, mapX, mapW, mapH, bottomRow, rightCol, tilesw);
                    return;
                }
            } else {
                // The view moved toward higher columns, so the image shifts left and the new
                // column is rightCol.
                if (updater.cachedX < mapX && updater.cachedY == mapY) {
                    scrollLeft(mapY, mapX, mapH, bottomRow, rightCol, tilesw);
                    return;
                }
                if (updater.cachedX > mapX && updater.cachedY == mapY) {
                    scrollRight(mapY, mapX, mapH, bottomRow, tilesw);
                    return;
                }
                if (updater.cachedX == mapX && updater.cachedY < mapY) {
                    scrollDown(mapY, mapX, mapW, bottomRow, tilesw);
                    return;
                }
                if (updater.cachedX == mapX && updater.cachedY > mapY) {
                    scrollUp(mapY, mapX, mapW, tilesw);
                }
            }
        }
    }

    private static void drawSplash(Graphics graphics) {
        int posX, posY;
        // posX ends up as the sub-tile remainder, between -15 and 0. For offsetX -40, (40 >> 4) <<
        // 4 is 32, and -40 + 32 gives -8. Tile column 2 at buffer x 0 then lands 8 px left of the
        // screen edge.
        posX = -updater.offsetX >> 4 << 4;
        posX = updater.offsetX + posX;
        posY = -updater.offsetY >> 4 << 4;
        posY = updater.offsetY + posY;
        // The whole screen is cleared first, because the shifted buffer leaves up to 15 px
        // uncovered at the right and bottom.
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(bufferImage, posX, posY, 0);
    }

    /**
     * システムメッセージ描画
     */
    private static void drawMessage(Graphics graphics) {
        // A null message skips drawing. Text is clipped to the top 80 px.
        if (message == null) return;
        graphics.setFont(GameData.font);
        graphics.setClip(0, 0, 240, 80);
        drawOutlinedText(graphics, message, 4, 30, 0, 20651);
    }

    private void drawScreen(Graphics g) {
        g.setFont(GameData.font);
        // Only values 350 to 356 draw a panel. Any other value draws nothing here.
        switch (currentLevel) {
            case 350:
                drawInventory(g);
                break;
            case 351:
                drawStatsPanel(g);
                break;
            case 352:
                drawEquipPanel(g);
                break;
            case 353:
                drawGridPanel(g);
                break;
            case 354:
                drawSkillTree(g);
                break;
            case 355:
                drawScreen2(g);
                break;
            case 356:
                drawHelpText(g);
                break;
        }
        // Centred on the 240×320 screen. It is drawn even when currentLevel matches none of the
        // cases above.
        drawDetail(g, helpLines2, (240 - menuWidth) >> 1, (320 - menuHeight) >> 1, menuWidth, menuHeight);
    }

    private void drawInventory(Graphics g) {
        int[][] area = new int[][] {{0, 0, 24 * 5, 24 + 57},
                                    {2 * 60, 5 * 24, 24 * 5, 24 * 1 + 9}};
        // Rectangle heights are measured up from the bottom edge at 320. The first area spans y
        // 239 to 319.
        g.setClip(area[0][0], 320 - area[0][3], area[0][2], area[0][3]);
        g.drawImage(imgBar, area[0][1], 320 - area[0][3], 0);
        g.setClip(area[1][0], 320 - area[1][3], area[1][2], area[1][3]);
        g.drawImage(imgBar, area[1][1], 320 - imgBar.getHeight(), 0);
        for (int i = 0; i < 5; i++) {
            // Each frame is cut from a strip by clip plus offset. For i = 2 the clip starts at x
            // 129 and the image is drawn at 129 - 50, showing strip pixels 50 to 74.
            g.setClip(65 + i * 32, 274, 28 - 3, 28 - 3);
            g.drawImage(imgHeart, 65 + i * 32 - i * 25, 274, 0);
        }
        for (int i = 0; i < 5; i++) {
            // Arrow frames are 23 px wide in their strip, so frame i starts at pixel i * 23.
            g.setClip(66 + i * 32, 302, 28 - 5, 12 - 1);
            g.drawImage(imgArrow, 66 + i * 32 - i * 23, 302, 0);
        }
        // The cursor frame is 27 px wide, one pixel larger on each side than the 25 px heart it
        // surrounds.
        g.setClip(64 + menuIndex2 * 32, 273, 28 - 1, 28 - 1);
        g.drawImage(imgCursor, 64 + menuIndex2 * 32 - menuIndex2 * 27, 273, 0);
        g.setClip(66 + menuIndex2 * 32, 302, 28 - 5, 12 - 1);
        g.drawImage(imgBorder, 66 + menuIndex2 * 32 - menuIndex2 * 23, 302, 0);
    }

    private void drawStatusBar(Graphics g) {
        g.setClip(0, 0, 240, 320);
        if (imgIconB != null) {
	        g.drawImage(imgIconB, 2, 0, 0);
	    }
        //ゴールドを描く
        drawImageNumbers(g, "" + player.gold, digitFont, 30, 0, 7);
        //HP
        if (player.hp > 0) {
	        // The full bar is 33 px, and the clip width scales it. For hp 30 of maxHp 40, 30 * 33
	        // / 40 truncates to 24 px.
	        g.setClip(2 + imgIconB.getWidth(), 7, player.hp * 33 / player.maxHp, 5);
	    }
        g.drawImage(barImage, 2 + imgIconB.getWidth(), 7, 0);
        //MP
        if (player.maxMp > 0)
        g.setClip(2 + imgIconB.getWidth(), 12, player.mp * 33 / player.maxMp, 5);
        g.drawImage(barImage, 2 + imgIconB.getWidth(), 7, 0);
        //アイコンを描く
        for (int i = 0; i < eventWindow.length; i++) {
            if (eventWindow[i] > 0) {
                g.setClip(206 - boxImages[1].getWidth() * (4 - i), 26 - boxImages[1].getHeight() + 3, 18, 18);
                // Icon values start at 1 and index an 18 px grid four icons wide. Value 6 is index
                // 5: column 1, row 1. Values of 0 or below draw nothing.
                g.drawImage(iconSheet, 206 - boxImages[1].getWidth() * (4 - i) - 18 * ((eventWindow[i] - 1) % 4),
                        -294 + (320 - boxImages[1].getHeight() + 3) - 18 * ((eventWindow[i] - 1) / 4), 0);
            }
        }
        g.setClip(0, 0, 240, 320);
        for (int i = 0; i < 4; ++i) {
            if (lives == i) {
                // With a BOTTOM|RIGHT anchor, x is the right edge, and each box sits one box width
                // further left. The box at index lives cycles through frames 1 to 7 with animTick.
                g.drawImage(boxImages[animTick % 7 + 1], 203 - boxImages[1].getWidth() * i, 26, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                g.drawImage(boxImages[1], 203 - boxImages[1].getWidth() * i, 26, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
    }

    private static void drawPlayerMarker(Graphics g) {
        // Drawn only while slots[2] holds 0.
        if (updater.slots[2].value != 0) return;
        g.setClip(0, 0, 240, 320);
        g.drawImage(imgExtraFrames[3], updater.offsetX + 118, updater.offsetY + 307, 0);
    }

    private static void drawDecorations(Graphics g) {
        if (updater.slots[2].value != 0) return;
        g.setClip(0, 0, 240, 320);
        // Points are map pixel coordinates. Adding the offset makes the decorations scroll with
        // the map.
        final int[][] points=new int[][] {
        		{58, 60}, {13, 74}, {141, 26}, {234, 81},
				{346, 145}, {106, 273}, {240, 371}, {304, 339},
				{368, 307}, {212, 141}, {260, 157}, {35, 106},
				{19, 217}, {335, 179}, {224, 257}, {304, 225}, {400, 225}};
    	// kinds must have the same length as points. Entry 0 keeps the default 0, so it draws
    	// imgExtraFrames[0].
    	final int[] kinds=new int[points.length];
    	kinds[1]=kinds[2]=1;
    	kinds[3]=kinds[4]=kinds[5]=2;
    	kinds[6]=kinds[7]=kinds[8]=4;
    	kinds[9]=kinds[10]=5;
    	kinds[11]=kinds[12]=6;
    	kinds[13]=7;
    	kinds[14]=kinds[15]=kinds[16]=8;
        for (int i=0; i<kinds.length; i++)
        g.drawImage(imgExtraFrames[kinds[i]], updater.offsetX + points[i][0], updater.offsetY + points[i][1], 0);
    }

    /**
     * ミニマップ描画
     */
    private static void drawMinimap(Graphics g) {
        if (imgIconC == null) {
            return;
        }
        // The minimap is right-aligned one pixel below the top edge. It is skipped entirely when
        // imgIconC is null.
        final int mapX = 240 - imgIconC.getWidth();
        g.setClip(mapX, 1, imgIconC.getWidth(), imgIconC.getHeight());
        g.drawImage(imgIconC, mapX, 1, 0);
        g.setColor(0xFFFFFF);
        // Scales the player's map pixel position to a 25 px span, multiplying before dividing to
        // keep precision. For posX 160 on a 20-column, 16 px map, 25 * 160 / 320 gives 12.
        // mapCols, tileWidth, mapRows and tileHeight must be nonzero.
        final int cx = (5 * 5) * player.posX / (updater.mapCols * updater.tileWidth) + (240 - imgIconC.getWidth()) + 5;
        final int cy = (5 * 5) * player.posY / (updater.mapRows * updater.tileHeight) + 8;
        // Draws a 3 px cross centred on the player.
        g.drawLine(cx - 1, cy, cx + 1, cy);
        g.drawLine(cx, cy - 1, cx, cy + 1);
    }

    private static void drawHud(Graphics g) {
        // A null hud is skipped. It is updated before each draw.
        if (hud != null) {
            hud.update();
            hud.draw(g);
        }
    }

    /**
     * Rebuilds the whole map buffer from the layers. Cells outside the map are skipped and stay
     * black from the fill.
     */
    private void handleSplashKey() {
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, bufferImage.getWidth(), bufferImage.getHeight());
        int mapX = -updater.offsetX >> 4;
        int mapY = -updater.offsetY >> 4;
        // Unlike in updateMapBuffer, mapW and mapH here are exclusive end indices, not counts.
        int mapW = mapX + updater.visibleCols + 1;
        int mapH = mapY + updater.visibleRows + 1;
        int tilesw = updater.tileSheet.getWidth() >> 4;
        int chrCounter = 0;
        for (int tyy = mapY; tyy < mapH; tyy++) {
            int offY = (tyy - mapY) << 4;
            if (tyy < 0 || tyy >= updater.mapRows)continue;
            for (int txx = mapX; txx < mapW; txx++) {
                if (txx < 0 || txx >= updater.mapCols)continue;
                int offX = (txx - mapX) << 4;
                int drawTile;
                if (drawMode == 0) {
                    // The clip limits the whole-sheet drawImage to this one 16 px cell.
                    bufferGraphics.setClip(offX, offY, updater.tileWidth, updater.tileHeight);
                    // A value of 0 from handleMenuKey is an empty cell. Tile numbers are 1-based
                    // into a sheet tilesw cells wide. With tilesw 8 and tile 11, index 10 is
                    // column 2, row 1, so the sheet is drawn at (-32, -16) relative to the cell.
                    if ((drawTile = handleMenuKey(updater.layer1[tyy][txx])) != 0) {//空白
                        bufferGraphics.drawImage(
                                updater.tileSheet,
                                offX - (((drawTile - 1) % tilesw) << 4),
                                offY - (((drawTile - 1) / tilesw) << 4), 0);
                    }
                    // layer2 is drawn after layer1 so it overlays it in the same cell.
                    if ((drawTile = handleMenuKey(updater.layer2[tyy][txx])) != 0) {//空白
                        bufferGraphics.drawImage(
                                updater.tileSheet,
                                offX - (((drawTile - 1) % tilesw) << 4),
                                offY - (((drawTile - 1) / tilesw) << 4), 0);
                    }
                } else if (drawMode == 1) {
                    // Row-major cell index, for example column 3 on row 2 of a 20-column map gives
                    // 43.
                    int order = txx + tyy * updater.mapCols;
                    drawTile = handleMenuKey(updater.layer1[tyy][txx]);
                    drawPartialSprite(bufferGraphics, offX, offY, updater.tileSheet,
                            (((drawTile - 1) % tilesw) << 4),
                            (((drawTile - 1) / tilesw) << 4),
                            updater.tileWidth, updater.tileHeight, drawTile, order);
                    drawTile = handleMenuKey(updater.layer2[tyy][txx]);
                    drawSpriteZoomed(bufferGraphics, offX, offY, updater.tileSheet,
                            (((drawTile - 1) % tilesw) << 4),
                            (((drawTile - 1) / tilesw) << 4),
                            updater.tileWidth, updater.tileHeight, drawTile, order);
                }
            }
        }
        // Records the tile position the buffer now shows; updateMapBuffer compares against it to
        // choose a scroll direction.
        updater.cachedX = mapX;
        updater.cachedY = mapY;
        bufferGraphics.setClip(0, 0, 240, 320);
    }

    private void scrollUp(int mapY, int mapX, int mapW, int tilesw) {
        int tyy, txx;
        for (tyy = updater.visibleRows; tyy >= 0; tyy--) {
            bufferGraphics2.fillRect(0, 0, bufferImage2.getWidth(), bufferImage2.getHeight());
            // Rows are copied from the bottom upward, so each strip read from bufferImage has not
            // yet been overwritten. The copy goes through bufferImage2 rather than drawing
            // bufferImage onto its own graphics.
            bufferGraphics2.drawImage(bufferImage, 0, -(tyy << 4), 0);
            bufferGraphics.drawImage(bufferImage2, 0, (tyy + 1) << 4, 0);
        }
        tyy = mapY;
        if (tyy >= 0 && tyy < updater.mapRows) {
            for (txx = mapX; txx < mapX + mapW; txx++) {
                if (txx >= 0 && txx < updater.mapCols) {
                    int drawTile, order;
                    int offX = (txx - mapX) << 4;
                    if (drawMode == 1) {
                        order = toTileIndex(tyy, txx);
                        drawTile = handleMenuKey(updater.layer1[tyy][txx]);
                        drawPartialSprite(bufferGraphics, offX, 0, updater.tileSheet,
                                (((drawTile - 1) % tilesw) << 4),
                                (((drawTile - 1) / tilesw) << 4),
                                updater.tileWidth, updater.tileHeight, drawTile, order);
                        drawTile = handleMenuKey(updater.layer2[tyy][txx]);
                        drawSpriteZoomed(bufferGraphics, offX, 0, updater.tileSheet,
                                (((drawTile - 1) % tilesw) << 4),
                                (((drawTile - 1) / tilesw) << 4),
                                updater.tileWidth, updater.tileHeight, drawTile, order);
                    } else if (drawMode == 0) {
                        drawTile = handleMenuKey(updater.layer1[tyy][txx]);
                        bufferGraphics.setClip(offX, 0, updater.tileWidth, updater.tileHeight);
                        // The old contents of the cell are cleared first, because tiles may leave
                        // pixels undrawn.
                        bufferGraphics.fillRect(offX, 0, updater.tileWidth, updater.tileHeight);
                        if (drawTile != 0) {
                            bufferGraphics.drawImage(
                                    updater.tileSheet,
                                    offX - (((drawTile - 1) % tilesw) << 4),
                                    - (((drawTile - 1) / tilesw) << 4),
                                    0);
                        }
                        drawTile = handleMenuKey(updater.layer2[tyy][txx]);
                        if (drawTile != 0) {
                            bufferGraphics.drawImage(
                                    updater.tileSheet,
                                    offX - (((drawTile - 1) % tilesw) << 4),
                                    - (((drawTile - 1) / tilesw) << 4),
                                    0);
                        }
                    }
                }
            }
        }
        // Only the axis that scrolled is updated; cachedX already matches.
        updater.cachedY = mapY;
    }

    private void scrollDown(int mapY, int mapX, int mapW, int bottomRow, int tilesw) {
        int tyy, txx;
        // Rows are copied from the top downward, each moved up one tile. Rows read in each pass
        // are still unwritten, because all earlier writes went to rows above them.
        for (tyy = 1; tyy <= updater.visibleRows; tyy++) {
            bufferGraphics2.fillRect(0, 0, bufferImage2.getWidth(), bufferImage2.getHeight());
            bufferGraphics2.drawImage(bufferImage, 0, -tyy * updater.tileHeight, 0);
            bufferGraphics.drawImage(bufferImage2, 0, (tyy - 1) * updater.tileHeight, 0);
        }
        // The new bottom row lands at buffer y visibleRows * 16.
        tyy = bottomRow;
        if (tyy >= 0 && tyy < updater.mapRows) {
            for (txx = mapX; txx < mapX + mapW; txx++) {
                if (txx >= 0 && txx < updater.mapCols) {
                    int drawTile, order;
                    int offX = (txx - mapX) << 4;
                    int offY = (tyy - mapY) << 4;
                    if (drawMode == 1) {
                        order = toTileIndex(tyy, txx);
                        drawTile = handleMenuKey(updater.layer1[tyy][txx]);
                        drawPartialSprite(bufferGraphics, offX, offY, updater.tileSheet,
                                (((drawTile - 1) % tilesw) << 4),
                                (((drawTile - 1) / tilesw) << 4),
                                updater.tileWidth, updater.tileHeight, drawTile, order);
                        drawTile = handleMenuKey(updater.layer2[tyy][txx]);
                        drawSpriteZoomed(bufferGraphics, offX, offY, updater.tileSheet,
                                (((drawTile - 1) % tilesw) << 4),
                                (((drawTile - 1) / tilesw) << 4),
                                updater.tileWidth, updater.tileHeight, drawTile, order);
                    } else if (drawMode == 0) {
                        bufferGraphics.setClip(offX, offY, updater.tileWidth, updater.tileHeight);
                        bufferGraphics.fillRect(offX, offY, updater.tileWidth, updater.tileHeight);
                        drawTile = handleMenuKey(updater.layer1[tyy][txx]);
                        
                        if (drawTile != 0) {
                            bufferGraphics.drawImage(
                                    updater.tileSheet,
                                    offX - (((drawTile - 1) % tilesw) << 4),
                                    offY - (((drawTile - 1) / tilesw) << 4),
                                    0);
                        }
                        drawTile = handleMenuKey(updater.layer2[tyy][txx]);
                        if (drawTile != 0) {
                            bufferGraphics.drawImage(
                                    updater.tileSheet,
                                    offX - (((drawTile - 1) % tilesw) << 4),
                                    offY - (((drawTile - 1) / tilesw) << 4),
                                    0);
                        }
                    }
                }
            }
        }
        updater.cachedY = mapY;
    }

    private void scrollRight(int mapY, int mapX, int mapH, int bottomRow, int tilesw) {
        int tyy, txx;
        // Shifts every row one tile to the right; the new column is drawn at x 0.
        for (tyy = updater.visibleRows; tyy >= 0; tyy--) {
            bufferGraphics2.fillRect(0, 0, bufferImage2.getWidth(), bufferImage2.getHeight());
            bufferGraphics2.drawImage(bufferImage, 0, -(tyy << 4), 0);
            bufferGraphics.drawImage(bufferImage2, updater.tileWidth, tyy << 4, 0);
        }
        txx = mapX;
        if (txx >= 0 && txx < updater.mapCols) {
            for (tyy = mapY; tyy < mapY + mapH; tyy++) {
                if (tyy >= 0 && tyy < updater.mapRows) {
                    int drawTile, order;
                    int offY = (tyy - mapY) << 4;
                    if (drawMode == 1) {
                        order = toTileIndex(tyy, txx);
                        drawTile = handleMenuKey(updater.layer1[tyy][txx]);
                        drawPartialSprite(bufferGraphics, 0, offY, updater.tileSheet,
                                (((drawTile - 1) % tilesw) << 4),
                                (((drawTile - 1) / tilesw) << 4),
                                updater.tileWidth, updater.tileHeight, drawTile, order);
                        drawTile = handleMenuKey(updater.layer2[tyy][txx]);
                        drawSpriteZoomed(bufferGraphics, 0, offY, updater.tileSheet,
                                (((drawTile - 1) % tilesw) << 4),
                                (((drawTile - 1) / tilesw) << 4),
                                updater.tileWidth, updater.tileHeight, drawTile, order);
                    } else if (drawMode == 0) {
                        bufferGraphics.setClip(0, offY, updater.tileWidth, updater.tileHeight);
                        bufferGraphics.fillRect(0, offY, updater.tileWidth, updater.tileHeight);
                        drawTile = handleMenuKey(updater.layer1[tyy][txx]);
                        if (drawTile != 0) {
                            bufferGraphics.drawImage(
                                    updater.tileSheet,
                                    - (((drawTile - 1) % tilesw) << 4),
                                    offY - (((drawTile - 1) / tilesw) << 4),
                                    0);
                        }
                        drawTile = handleMenuKey(updater.layer2[tyy][txx]);
                        if (drawTile != 0) {
                            bufferGraphics.drawImage(updater.tileSheet,
                                    - (((drawTile - 1) % tilesw) << 4),
                                    offY - (((drawTile - 1) / tilesw) << 4),
                                    0);
                        }
                    }
                }
            }
        }
        updater.cachedX = mapX;
    }

    private void scrollLeft(int mapY, int mapX, int mapH, int bottomRow, int rightCol, int tilesw) {
        int tyy, txx;
        // Shifts every row one tile to the left; the new column is drawn at rightCol, visibleCols
        // tiles from the left.
        for (tyy = updater.visibleRows; tyy >= 0; tyy--) {
            int offY = tyy * updater.tileWidth;
            bufferGraphics2.fillRect(0, 0, bufferImage2.getWidth(), bufferImage2.getHeight());
            bufferGraphics2.drawImage(bufferImage, -updater.tileWidth, -offY, 0);
            bufferGraphics.drawImage(bufferImage2, 0, offY, 0);
        }
        txx = rightCol;
        if (txx >= 0 && txx < updater.mapCols) {
            for (tyy = mapY; tyy < mapY + mapH; tyy++) {
                if (tyy >= 0 && tyy < updater.mapRows) {
                    int drawTile, order;
                    int offX = (txx - mapX) << 4;
                    int offY = (tyy - mapY) << 4;
                    if (drawMode == 1) {
                        order = toTileIndex(tyy, txx);
                        drawTile = handleMenuKey(updater.layer1[tyy][txx]);
                        drawPartialSprite(bufferGraphics, offX, offY, updater.tileSheet,
                                (((drawTile - 1) % tilesw) << 4),
                                (((drawTile - 1) / tilesw) << 4),
                                updater.tileWidth, updater.tileHeight, drawTile, order);
                        drawTile = handleMenuKey(updater.layer2[tyy][txx]);
                        drawSpriteZoomed(bufferGraphics, offX, offY, updater.tileSheet,
                                (((drawTile - 1) % tilesw) << 4),
                                (((drawTile - 1) / tilesw) << 4),
                                updater.tileWidth, updater.tileHeight, drawTile, order);
                    } else if (drawMode == 0) {
                        bufferGraphics.setClip(offX, offY, updater.tileWidth, updater.tileHeight);
                        bufferGraphics.fillRect(offX, offY, updater.tileWidth, updater.tileHeight);
                        drawTile = handleMenuKey(updater.layer1[tyy][txx]);
                        if (drawTile != 0) {
                            bufferGraphics.drawImage(
                                    updater.tileSheet,
                                    offX - (((drawTile - 1) % tilesw) << 4),
                                    offY - (((drawTile - 1) / tilesw) << 4),
                                    0);
                        }
                        drawTile = handleMenuKey(updater.layer2[tyy][txx]);
                        if (drawTile != 0) {
                            bufferGraphics.drawImage(
                                    updater.tileSheet,
                                    offX - (((drawTile - 1) % tilesw) << 4),
                                    offY - (((drawTile - 1) / tilesw) << 4),
                                    0);
                        }
                    }
                }
            }
        }
        updater.cachedX = mapX;
    }

    /**
     * Shifts the image one tile right and one tile down, then draws the new left column and the
     * new top row. Both cached coordinates are updated.
     */
    private void scrollRightUp(int mapY, int mapX, int mapW, int mapH, int bottomRow, int tilesw) {
        int tyy, txx;
        for (tyy = updater.visibleRows - 1; tyy >= 0; tyy--) {
            bufferGraphics2.fillRect(0, 0, bufferImage2.getWidth(), bufferImage2.getHeight());
            bufferGraphics2.drawImage(bufferImage, 0, -(tyy * updater.tileHeight), 0);
            bufferGraphics.drawImage(bufferImage2, updater.tileWidth, (tyy + 1) * updater.tileHeight, 0);
        }
        txx = mapX;
        if (txx >= 0 && txx < updater.mapCols) {
            for (tyy = mapY; tyy < mapY + mapH; tyy++) {
                if (tyy >= 0 && tyy < updater.mapRows) {
                    int drawTile, order;
                    int offY = (tyy - mapY) << 4;
                    if (drawMode == 1) {
                        order = toTileIndex(tyy, txx);
                        drawTile = handleMenuKey(updater.layer1[tyy][txx]);
                        drawPartialSprite(bufferGraphics, 0, offY, updater.tileSheet,
                                (((drawTile - 1) % tilesw) << 4),
                                (((drawTile - 1) / tilesw) << 4),
                                updater.tileWidth, updater.tileHeight, drawTile, order);
                        drawTile = handleMenuKey(updater.layer2[tyy][txx]);
                        drawSpriteZoomed(bufferGraphics, 0, offY, updater.tileSheet,
                                (((drawTile - 1) % tilesw) << 4),
                                (((drawTile - 1) / tilesw) << 4),
                                updater.tileWidth, updater.tileHeight, drawTile, order);
                    } else if (drawMode == 0) {
                        bufferGraphics.setClip(0, offY, updater.tileWidth, updater.tileHeight);
                        bufferGraphics.fillRect(0, offY, updater.tileWidth, updater.tileHeight);
                        drawTile = handleMenuKey(updater.layer1[tyy][txx]);
                        if (drawTile != 0) {
                            bufferGraphics.drawImage(
                                    updater.tileSheet,
                                    - (((drawTile - 1) % tilesw) << 4),
                                    offY - (((drawTile - 1) / tilesw) << 4),
                                    0);
                        }
                        drawTile = handleMenuKey(updater.layer2[tyy][txx]);
                        if (drawTile != 0) {
                            bufferGraphics.drawImage(
                                    updater.tileSheet,
                                    - (((drawTile - 1) % tilesw) << 4),
                                    offY - (((drawTile - 1) / tilesw) << 4),
                                    0);
                        }
                    }
                }
            }
        }
        // The top row starts at mapX + 1 because the corner cell was already drawn by the
        // left-column loop above.
        tyy = mapY;
        if (tyy >= 0 && tyy < updater.mapRows) {
            for (txx = mapX + 1; txx < mapX + mapW; txx++) {
                if (txx >= 0 && txx < updater.mapCols) {
                    int drawTile, order;
                    int offX = (txx - mapX) << 4;
                    if (drawMode == 1) {
                        order = toTileIndex(tyy, txx);
                        drawTile = handleMenuKey(updater.layer1[tyy][txx]);
                        drawPartialSprite(bufferGraphics, offX, 0, updater.tileSheet,
                                (((drawTile - 1) % tilesw) << 4),
                                (((drawTile - 1) / tilesw) << 4),
                                updater.tileWidth, updater.tileHeight, drawTile, order);
                        drawTile = handleMenuKey(updater.layer2[tyy][txx]);
                        drawSpriteZoomed(bufferGraphics, offX, 0, updater.tileSheet,
                                (((drawTile - 1) % tilesw) << 4),
                                (((drawTile - 1) / tilesw) << 4),
                                updater.tileWidth, updater.tileHeight, drawTile, order);
                    } else if (drawMode == 0) {
                        bufferGraphics.setClip(offX, 0, updater.tileWidth, updater.tileHeight);
                        bufferGraphics.fillRect(offX, 0, updater.tileWidth, updater.tileHeight);
                        drawTile = handleMenuKey(updater.layer1[tyy][txx]);
                        if (drawTile != 0) {
                            bufferGraphics.drawImage(
                                    updater.tileSheet,
                                    offX - (((drawTile - 1) % tilesw) << 4),
                                    - (((drawTile - 1) / tilesw) << 4),
                                    0);
                        }
                        drawTile = handleMenuKey(updater.layer2[tyy][txx]);
                        if (drawTile != 0) {
                            bufferGraphics.drawImage(
                                    updater.tileSheet,
                                    offX - (((drawTile - 1) % tilesw) << 4),
                                    - (((drawTile - 1) / tilesw) << 4),
                                    0);
                        }
                    }
                }
            }
        }
        updater.cachedY = mapY;
        updater.cachedX = mapX;
    }

}
