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
        assertFalse((Boolean) get("active"));
        press(FIVE);
        assertFalse((Boolean) get("paused"));
        assertTrue((Boolean) get("active"));
        assertTrue(canvas.subState == 0);
    }
}
