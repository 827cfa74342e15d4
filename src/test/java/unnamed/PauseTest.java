/*
 * Shows that hiding the canvas pauses the game with music off, and that on return the first key
 * only resumes it: paused clears, music comes back on and the menu stays at subState 0.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest extends GameTestBase {
    @Test
    public void hiddenCanvasPausesUntilNextKey() {
        startToMenu();
        display().setCurrent(new Form("other"));
        waitFor(() -> (Boolean) get("paused"));
        display().setCurrent(canvas);
        frames(2);
        assertFalse((Boolean) get("musicOn"));
        press(FIVE);
        assertFalse((Boolean) get("paused"));
        assertTrue((Boolean) get("musicOn"));
        assertTrue(canvas.subState == 0);
    }
}
