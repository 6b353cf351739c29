package game;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

import unnamed.GameCanvas;
import unnamed.GameScreen;
import unnamed.ScriptRunner;

/** Starts the game in MicroEmulator without a display and presses its keys as a player would. */
final class Emu {
    static volatile Throwable crash;

    /** Starts GameMIDlet as MicroEmulator does; returns once its constructor and startApp ran. */
    static void start() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "240", "320", "game.GameMIDlet"});
        sync();
    }

    /** Starts the game and goes from the splash through the publisher animation to the title. */
    static void bootToTitle() {
        start();
        waitFor("splash", 2000, () -> GameCanvas.state == 14);
        // Keys are ignored until the splash has counted down and shows its prompt.
        while (GameCanvas.state == 14) {
            key(-6);
            sleep(20);
        }
        waitFor("title", 5000, () -> GameCanvas.state == 16);
    }

    /** From the title, starts a new game and waits through the story and loading until play. */
    static void newGame() {
        bootToTitle();
        key(-5);
        waitFor("play", 60000, () -> GameScreen.currentStage == 32);
    }

    /** Makes sure a game is being played: starts the emulator or, from the title, a new game. */
    static void inPlay() {
        if (GameMIDlet.core == null) {
            newGame();
        } else if (GameCanvas.state == 16) {
            key(-5);
            waitFor("play", 60000, () -> GameScreen.currentStage == 32);
        }
    }

    /** Puts the hero on a tile the way a script's walk (op 8) does. */
    static void placeHero(int col, int row) throws Exception {
        Method walk = ScriptRunner.class.getDeclaredMethod("walk", int.class, int.class);
        walk.setAccessible(true);
        walk.invoke(GameCanvas.updater, col, row);
    }

    /** Holds the key down for the given milliseconds, then lets it go. */
    static void hold(int keyCode, long millis) {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        input.buttonPressed(button(keyCode), '\0');
        sleep(millis);
        release(input, keyCode);
    }

    /** Presses a key for 200 ms, long enough for the game's loop to see it, and lets it go. */
    static void key(int keyCode) {
        hold(keyCode, 200);
    }

    /** MicroEmulator hands a release on 50 ms later; the next key must not come before it. */
    private static void release(J2SEInputMethod input, int keyCode) {
        input.buttonReleased(button(keyCode), '\0');
        sleep(80);
        sync();
    }

    private static J2SEButton button(int keyCode) {
        for (Object button : DeviceFactory.getDevice().getButtons()) {
            if (button instanceof J2SEButton && ((J2SEButton) button).getKeyCode() == keyCode) {
                return (J2SEButton) button;
            }
        }
        throw new IllegalArgumentException("no key " + keyCode);
    }

    static void keys(int... keyCodes) {
        for (int keyCode : keyCodes) {
            key(keyCode);
        }
    }

    /** Waits for the condition, failing after the given milliseconds or when the game crashed. */
    static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (crash != null) {
                throw new AssertionError("game crashed", crash);
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(10);
        }
    }

    /** Waits until everything queued on MicroEmulator's event thread so far has been handled. */
    static void sync() {
        if (!running()) {
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        try {
            Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(done::countDown);
        } catch (NullPointerException quitMeanwhile) {
            return;
        }
        waitFor("the event thread", 5000, () -> done.getCount() == 0 || !running());
    }

    /** Whether the game is still running, not quit. */
    static boolean running() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        return midlet instanceof GameMIDlet && MIDletBridge.getMIDletContext(midlet) != null;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
