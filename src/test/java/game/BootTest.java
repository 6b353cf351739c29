/*
 * Starts the emulator and follows the boot states: 14 while the splash counts down, 9999 for the
 * publisher animation, then 16 for the title.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.GameCanvas;

/** Starting the game: the splash, the publisher animation, then the title. */
public class BootTest {
    @Test
    public void bootsThroughSplashAndPublisherToTitle() {
        Emu.start();
        assertEquals(14, GameCanvas.state);
        Emu.key(-6);
        assertEquals("keys wait for the splash count", 14, GameCanvas.state);
        // Fire is pressed again and again, since the splash takes keys only once its countdown
        // shows the prompt.
        Emu.waitFor("splash prompt", 3000, () -> {
            Emu.key(-5);
            return GameCanvas.state != 14;
        });
        assertEquals(9999, GameCanvas.state);
        Emu.waitFor("title", 5000, () -> GameCanvas.state == 16);
        assertEquals(0, GameMIDlet.core.menuIndex);
    }
}
