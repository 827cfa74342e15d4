/*
 * Checks that continuing with no save shows 没有进度 and stays on the menu. It then saves after one
 * step up, quits to the main menu and continues from that save.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest extends GameTestBase {
    @Test
    public void noSaveSaysSoThenSavedGameLoads() {
        startToMenu();
        press(RIGHT);
        press(FIVE);
        assertEquals("没有进度", canvas.dialogText);
        assertEquals(0, canvas.subState);
        readMessages();
        press(LEFT);
        press(FIVE);
        waitFor(() -> canvas.subState == 8);
        press(RIGHT_SOFT);
        waitFor(() -> canvas.mode2 == 2 && canvas.subState == 0);
        step(UP);
        press(LEFT_SOFT);
        press(DOWN);
        press(FIVE);
        press(UP);
        press(UP);
        press(FIVE);
        assertEquals(1, canvas.mode2);
        press(RIGHT);
        press(FIVE);
        waitFor(() -> canvas.mode2 == 2 && canvas.subState == 0);
        // A new game starts at y 8 and one step up gives 7, so the loaded game holds the saved
        // position.
        assertEquals(7, canvas.playerY);
    }
}
