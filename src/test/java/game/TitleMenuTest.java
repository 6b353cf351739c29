/*
 * Boots to the title once for both tests and drives its menu by keys. The results are read from
 * the menuIndex of GameMIDlet.core and from GameCanvas.state, where 16 is the title, 22 is help
 * and 23 is about.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameCanvas;

/** The title's entries: help and about, and the cursor's wrap and skip rules. */
public class TitleMenuTest {
    private static GameCanvas game() {
        return GameMIDlet.core;
    }

    @BeforeClass
    public static void boot() {
        Emu.bootToTitle();
    }

    @Test
    public void titleOpensHelpAndAboutAndBothGoBack() {
        Emu.keys(-3, -3, -3);
        assertEquals(4, game().menuIndex);
        Emu.key(-5);
        assertEquals(22, GameCanvas.state);
        assertTrue(game().helpLines[0].startsWith("按键说明"));
        Emu.key(-5);
        assertEquals("only the right soft key leaves help", 22, GameCanvas.state);
        Emu.key(-7);
        assertEquals(16, GameCanvas.state);
        Emu.keys(-3, -3, -6);
        assertEquals(23, GameCanvas.state);
        assertTrue(game().aboutLines[1].startsWith("版本号"));
        Emu.key(-7);
        assertEquals(16, GameCanvas.state);
    }

    @Test
    public void titleCursorWrapsAndSkipsContinueWithoutSaveAndEntryThree() throws Exception {
        // Each pair is a key and the menuIndex expected after it, starting from 0 with no save: -3
        // wraps 0 to 6, and -4 steps 0, 2, 4, passing over entries 1 and 3.
        int[][] moves = {{-3, 6}, {-4, 0}, {-4, 2}, {-4, 4}, {-3, 2}, {-3, 0}};
        for (int[] move : moves) {
            Emu.key(move[0]);
            assertEquals(move[1], game().menuIndex);
        }
        // A one-byte record makes a save exist, and checkSavedGame lets the title notice it, after
        // which -4 from 0 stops at entry 1.
        RecordStore store = RecordStore.openRecordStore(GameCanvas.recordStoreName, true);
        store.addRecord(new byte[1], 0, 1);
        store.closeRecordStore();
        game().checkSavedGame();
        Emu.key(-4);
        assertEquals("continue is offered once a save exists", 1, game().menuIndex);
        Emu.keys(-4, -3, -3);
        assertEquals(0, game().menuIndex);
    }
}
