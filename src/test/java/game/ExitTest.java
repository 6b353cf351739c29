/*
 * Left then fire on the title asks whether to exit (33334). The right soft key goes back to entry
 * 0 of the title, while the left soft key reaches link page 33333, whose right soft key quits.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.GameCanvas;

/** The title's exit entry: its question, and the link page that quits. */
public class ExitTest {
    private static GameCanvas game() {
        return GameMIDlet.core;
    }

    @Test
    public void exitAsksThenLinkPageQuits() {
        Emu.bootToTitle();
        Emu.keys(-3, -5);
        assertEquals(33334, GameCanvas.state);
        Emu.key(-7);
        assertEquals(16, GameCanvas.state);
        assertEquals("the title starts again at entry 0", 0, game().menuIndex);
        Emu.keys(-3, -5, -6);
        assertEquals(33333, GameCanvas.state);
        Emu.key(-7);
        Emu.waitFor("the game to quit", 3000, () -> !Emu.running());
    }
}
