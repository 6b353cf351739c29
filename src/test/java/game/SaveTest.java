/*
 * Starts a new game, changes the hero's gold, experience and max HP, a quest flag, a script
 * variable, a bag slot and one armour's stat row, then saves through keys in play. It then clears
 * some values, goes back to the title, continues, and checks that every changed value is back. The
 * armour row is compared with a clone taken before the save, so the check shows that the in-memory
 * equipStats row still holds the forged stats after a load in the same session.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Actor;
import unnamed.GameCanvas;
import unnamed.GameData;
import unnamed.GameScreen;

/** Saving from the pause menu, going back to the title, and continuing the saved game. */
public class SaveTest {
    @Test
    public void aSavedGameContinuesFromTheTitleAsItWasSaved() {
        Emu.newGame();
        Actor hero = GameScreen.player;
        hero.gold = 321;
        hero.exp = 45;
        hero.maxHp = 130;
        GameScreen.questFlags[0] = 1;
        GameCanvas.updater.vars[0].value = 1;
        GameScreen.allBagItems[5] = 7;
        // Item 7, a body armour, forged once as the forge does it: hp, defence, magic and price.
        byte[] armour = GameData.equipStats[6];
        armour[1] += 5;
        armour[3] += 5;
        armour[4] += 5;
        armour[5] += 20;
        armour[6]++;
        // The clone is needed because armour is the live row that is compared later, so only a
        // copy can record the values from before the save.
        byte[] forged = armour.clone();
        Emu.keys(-7, -2, -5);
        assertEquals("saved, back in play", 32, GameScreen.currentStage);

        // Clearing these after the save means the later asserts can pass only if the continued
        // game restored them; maxHp is not cleared, so its check only shows that it survived.
        hero.gold = 0;
        hero.exp = 0;
        GameScreen.questFlags[0] = 0;
        Emu.keys(-7, -1, -5, -6);
        assertEquals("at the title", 16, GameCanvas.state);
        Emu.key(-4);
        assertEquals("continue is offered", 1, GameMIDlet.core.menuIndex);
        Emu.key(-5);
        Emu.waitFor("play", 30000, () -> GameScreen.currentStage == 32);
        // vars[2] holds the map number, which StoryTest's arrive waits on, so this checks that the
        // load put the hero on map 0.
        assertEquals(0, GameCanvas.updater.vars[2].value);
        assertEquals(1, GameCanvas.updater.vars[0].value);
        assertEquals(321, hero.gold);
        assertEquals(45, hero.exp);
        assertEquals(130, hero.maxHp);
        assertEquals(1, GameScreen.questFlags[0]);
        assertEquals(7, GameScreen.allBagItems[5]);
        assertArrayEquals("a load in the same session keeps the forged stats", forged, armour);
        assertTrue("the saved weapon", GameScreen.equippedItems[1] == 4);
    }
}
