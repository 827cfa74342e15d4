package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet with MicroEmulator's Headless launcher and plays it by keys sent through the
 * emulator's display, reading the outcome from the game's own state.
 */
public abstract class GameTestBase {
    /**
     * These are MIDP key codes as the emulator reports them: -6 and -7 for the soft keys, -1 to -4
     * for the arrows. 53 is the char code of '5'.
     */
    protected static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIVE = 53;

    protected static GameCanvas canvas;

    protected static void start() {
        // The system class loader puts the MIDlet in the tests' own classes, so GameCanvas can be
        // cast and its fields reached by reflection.
        Headless.main(new String[] {"--usesystemclassloader", "unnamed.MainMIDlet"});
        // The MIDlet access can exist before the canvas is current, so both are awaited.
        waitFor(() -> MIDletBridge.getMIDletAccess() != null && display().getCurrent() instanceof GameCanvas);
        canvas = (GameCanvas) display().getCurrent();
    }

    /** From the start: the sound question (music on), the intro skipped, then the main menu. */
    protected static void startToMenu() {
        start();
        waitFor(() -> canvas.mode2 == 4);
        press(LEFT_SOFT);
        waitFor(() -> canvas.mode2 == 99);
        press(RIGHT_SOFT);
        waitFor(() -> canvas.mode2 == 1 && canvas.subState == 0);
    }

    /** From the main menu: 开始游戏, the story skipped, then map 1. */
    protected static void newGame() {
        startToMenu();
        press(FIVE);
        waitFor(() -> canvas.subState == 8);
        press(RIGHT_SOFT);
        waitFor(() -> canvas.mode2 == 2 && canvas.subState == 0);
    }

    /** One step on the map (or a turn toward a wall): the key is held until the step starts. */
    protected static void step(int key) {
        // A key is sent only once no message is showing and the game is not busy.
        waitFor(() -> !canvas.messageShowing && !canvas.busy);
        press(key);
        // Ends when the walk starts, or when the step leaves map mode, as when a battle begins.
        waitFor(() -> num("walkState") == 1 || canvas.mode2 != 2);
    }

    /** Attacks with every hero's turn until the battle is over. */
    protected static void fight() {
        while (canvas.mode2 == 3) {
            if (canvas.messageShowing) {
                readMessages();
            } else if (canvas.subState == 1 && num("menuCursor") != 0) {
                press(RIGHT);
            } else if (canvas.subState == 1 || canvas.subState == 4) {
                press(FIVE);
            } else {
                frames(1);
            }
        }
    }

    /** Pages through the message box with 5 until it closes and the event has run or started a battle. */
    protected static void readMessages() {
        while (canvas.messageShowing) {
            press(FIVE);
        }
        // After the last page, waits for the event to finish or for a battle to take over.
        waitFor(() -> !canvas.busy || canvas.mode2 == 3);
    }

    protected static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses a key, holds it for two frames of the game's loop, then lets it go. */
    protected static void press(int key) {
        // The key is held across two frames so that at least one frame of the game loop sees it
        // down.
        display().keyPressed(key);
        frames(2);
        display().keyReleased(key);
        frames(1);
    }

    protected static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // A frame is counted when lastFrameTime changes. If the loop stops, this times out
            // after 20 seconds.
            long last = (Long) get("lastFrameTime");
            waitFor(() -> (Long) get("lastFrameTime") != last);
        }
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Polls every 20 ms; after 20 seconds the test fails with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected static Object get(String name) {
        try {
            // Names must match GameCanvas's fields; a missing one surfaces as a RuntimeException.
            Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(canvas);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    protected static int num(String name) {
        return ((Number) get(name)).intValue();
    }

    protected static void set(String name, Object value) {
        try {
            Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(canvas, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
