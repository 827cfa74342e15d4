/*
 * Drives the in-game system menu: save, walk right into the first event, then load, which restores
 * x 6 and item 0's count of 10. It then opens help at subState 5, turns music off and returns to
 * the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SystemMenuTest extends GameTestBase {
    @Test
    public void saveLoadHelpMusicAndMainMenu() {
        newGame();
        press(LEFT_SOFT);
        press(DOWN);
        press(FIVE);
        assertTrue((Boolean) get("savedNotice"));
        press(UP);
        press(FIVE);
        step(RIGHT);
        readMessages();
        press(LEFT_SOFT);
        press(DOWN);
        press(DOWN);
        press(FIVE);
        waitFor(() -> canvas.subState == 0);
        assertEquals(6, canvas.playerX);
        // The event after the save had changed this count, so 10 shows the load replaced it.
        assertEquals(10, canvas.itemStats[0][0]);
        press(LEFT_SOFT);
        press(DOWN);
        press(FIVE);
        assertEquals(5, canvas.subState);
        press(RIGHT_SOFT);
        press(DOWN);
        press(FIVE);
        assertFalse((Boolean) get("musicOn"));
        press(DOWN);
        press(FIVE);
        assertEquals(1, canvas.mode2);
    }
}
