package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MenuPagesTest extends GameTestBase {
    @Test
    public void helpAboutAndSoundSettings() {
        // The first intro is left to run until the menu shows.
        start();
        waitFor(() -> canvas.mode2 == 4);
        press(LEFT_SOFT);
        waitFor(() -> canvas.mode2 == 1);
        press(RIGHT);
        press(RIGHT);
        press(FIVE);
        // Two steps right from 开始游戏 open subState 3, and two more open subState 5.
        assertEquals(3, canvas.subState);
        press(RIGHT_SOFT);
        assertEquals(0, canvas.subState);
        press(RIGHT);
        press(RIGHT);
        press(FIVE);
        assertEquals(5, canvas.subState);
        press(RIGHT_SOFT);
        press(LEFT);
        press(FIVE);
        assertEquals(4, canvas.mode2);
        // RIGHT_SOFT at the sound question turns music off, where startToMenu answers with
        // LEFT_SOFT.
        press(RIGHT_SOFT);
        assertFalse((Boolean) get("musicOn"));
        // The second intro plays again from its first frame and hands over to the menu.
        waitFor(() -> canvas.mode2 == 99);
        waitFor(() -> canvas.mode2 == 1);
    }
}
