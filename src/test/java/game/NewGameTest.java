/*
 * Starts a new game from the title and follows stages 40 (story), 31 (loading) and 32 (play). It
 * then checks map 0: 30 tiles wide, named 咸阳, with the player on tile 14, 21 and item 4 in the
 * weapon slot.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import unnamed.GameCanvas;
import unnamed.GameScreen;
import unnamed.ScriptRunner;

/** A new game: the story, the loading, then play on map 0. */
public class NewGameTest {
    @Test
    public void newGameTellsTheStoryLoadsMapZeroAndPlays() {
        Emu.bootToTitle();
        Emu.key(-5);
        Emu.waitFor("the story", 3000, () -> GameScreen.currentStage == 40);
        Emu.waitFor("the loading", 60000, () -> GameScreen.currentStage == 31);
        Emu.waitFor("play", 10000, () -> GameScreen.currentStage == 32);
        ScriptRunner map = GameCanvas.updater;
        assertEquals("map id", 0, map.vars[2].value);
        assertEquals(30, map.mapWidth);
        assertEquals("place name", "咸阳", GameScreen.message);
        assertNotNull(GameScreen.player);
        // The tile is the pixel position divided by the tile size.
        assertEquals("the player stands on its start tile", 14, GameScreen.player.posX / map.tileWidth);
        assertEquals(21, GameScreen.player.posY / map.tileHeight);
        assertEquals("the player's start weapon", 4, GameScreen.equippedItems[1]);
    }
}
