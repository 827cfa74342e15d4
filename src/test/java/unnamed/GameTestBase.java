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
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIVE = 53;

    static GameCanvas canvas;

    static void start() {
        Headless.main(new String[] {"--usesystemclassloader", "unnamed.MainMIDlet"});
        waitFor(() -> MIDletBridge.getMIDletAccess() != null && display().getCurrent() instanceof GameCanvas);
        canvas = (GameCanvas) display().getCurrent();
    }

    /** From the start: the sound question (music on), the intro skipped, then the main menu. */
    static void startToMenu() {
        start();
        waitFor(() -> canvas.mode2 == 4);
        press(LEFT_SOFT);
        waitFor(() -> canvas.mode2 == 99);
        press(RIGHT_SOFT);
        waitFor(() -> canvas.mode2 == 1 && canvas.subState == 0);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses a key and holds it until the game has taken it. */
    static void press(int key) {
        display().keyPressed(key);
        sleep(300);
        display().keyReleased(key);
        sleep(100);
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static Object get(String name) {
        try {
            Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(canvas);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static int num(String name) {
        return ((Number) get(name)).intValue();
    }

    static void set(String name, Object value) {
        try {
            Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(canvas, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
