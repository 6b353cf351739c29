/*
 * The right soft key in play opens the pause menu (stage 36). Its cursor wraps at both ends of its
 * four entries; its help page and its question before the title take only the soft keys.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;

import unnamed.GameCanvas;
import unnamed.GameScreen;

/** The pause menu in play: its cursor, its help page, and the question before the title. */
public class PauseMenuTest {
    private static int cursor() {
        return GameMIDlet.core.menuCursor;
    }

    @Before
    public void inPlay() {
        Emu.inPlay();
    }

    @Test
    public void theCursorWrapsAndHelpGoesBackToPlay() {
        Emu.key(-7);
        assertEquals(36, GameScreen.currentStage);
        assertEquals(0, cursor());
        Emu.key(-1);
        assertEquals("up from the first wraps to the last", 3, cursor());
        Emu.key(-2);
        assertEquals("down from the last wraps to the first", 0, cursor());
        // Two downs from entry 0 reach entry 2, 帮助; fire opens help, and the stage stays 36.
        Emu.keys(-2, -2, -5);
        assertEquals(36, GameScreen.currentStage);
        Emu.key(-5);
        assertEquals("help takes only the right soft key", 36, GameScreen.currentStage);
        Emu.key(-7);
        assertEquals(32, GameScreen.currentStage);
        Emu.keys(-7, -5);
        assertEquals("返回游戏 returns to play", 32, GameScreen.currentStage);
    }

    @Test
    public void theTitleQuestionGoesBackOnNoAndToTheTitleOnYes() {
        // Up from entry 0 wraps to entry 3, 返回主页面, and fire there asks the question.
        Emu.keys(-7, -1, -5);
        Emu.key(-5);
        assertEquals("the question takes only the soft keys", 36, GameScreen.currentStage);
        Emu.key(-7);
        assertEquals("否 goes back to play", 32, GameScreen.currentStage);
        assertEquals(20, GameCanvas.state);
        Emu.keys(-7, -1, -5, -6);
        assertEquals("是 goes to the title", 16, GameCanvas.state);
        // The game was left without saving, so the title offers no continue.
        assertFalse("no save, no continue", GameMIDlet.core.hasSavedGame);
    }
}
