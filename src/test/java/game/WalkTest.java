/*
 * Starts one new game for all tests and walks the hero on map 0 by holding keys, reading pixel
 * positions from the shared Actor and tiles and scroll from the map's ScriptRunner. A tile is a
 * pixel position divided by 16, and tileIds is indexed by row, then column. Positions carry over
 * between tests, so each test places the hero first.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Actor;
import unnamed.GameCanvas;
import unnamed.GameScreen;
import unnamed.ScriptRunner;

/** Walking on map 0: steps, walls, and the map scrolling once the hero passes the middle. */
public class WalkTest {
    private static final int WATER = 10;
    private static final int TREE = 11;
    private static Actor hero;
    private static ScriptRunner map;

    @BeforeClass
    public static void play() {
        Emu.newGame();
        hero = GameScreen.player;
        map = GameCanvas.updater;
    }

    @Test
    public void holdingAKeyWalksItsDiagonalAndReleasingStops() throws Exception {
        Emu.placeHero(14, 21);
        int x = hero.posX;
        int y = hero.posY;
        Emu.hold(-2, 300);
        assertTrue("down walks down and right", hero.posX > x && hero.posY > y);
        x = hero.posX;
        Emu.sleep(200);
        assertEquals("released, the hero stands", x, hero.posX);
        y = hero.posY;
        Emu.hold(-1, 300);
        assertTrue("up walks up and left", hero.posX < x && hero.posY < y);
    }

    @Test
    public void aBlockingTileStopsTheHero() throws Exception {
        Emu.placeHero(1, 23);
        // The first long hold walks until the hero is stopped, so the second hold can show that he
        // does not move at all.
        Emu.hold(-3, 1000);
        int x = hero.posX;
        int y = hero.posY;
        Emu.hold(-3, 300);
        assertEquals("down and left is blocked", x, hero.posX);
        assertEquals(y, hero.posY);
        int feet = y + hero.boxY;
        // The feet are at posY + boxY: one speed step below the box bottom is water, and two speed
        // steps left of the box's left edge is a tree, so both halves of the diagonal are blocked.
        assertEquals(WATER, map.tileIds[(feet + hero.boxHeight + hero.speed) / 16][(x + hero.boxX) / 16]);
        assertEquals(TREE, map.tileIds[feet / 16][(x + hero.boxX - 2 * hero.speed) / 16]);
    }

    @Test
    public void theMapScrollsOnlyOnceTheHeroPassesTheMiddle() throws Exception {
        Emu.placeHero(3, 1);
        assertEquals(0, map.scrollX);
        int viewX = hero.viewX;
        Emu.hold(-2, 300);
        assertTrue("left of the middle the hero walks on the screen", hero.viewX > viewX);
        assertEquals("the map stays", 0, map.scrollX);
        Emu.hold(-2, 2000);
        assertTrue("past the middle the map scrolls", map.scrollX < 0);
        // Within two speed steps, the hero's centre stays at x 120, the middle past which the map
        // scrolls instead.
        assertEquals(120, hero.viewX + hero.width / 2, 2 * hero.speed);
    }
}
