/*
 * Checks that music is on after the sound question and that the menu cursor wraps: left from 0
 * gives 6, and right twice from 6 gives 1, passing through 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTestBase {
    @Test
    public void logoSoundQuestionIntroThenMenuThatWraps() {
        startToMenu();
        assertTrue((Boolean) get("musicOn"));
        assertEquals(0, num("menuState"));
        press(LEFT);
        assertEquals(6, num("menuState"));
        press(RIGHT);
        press(RIGHT);
        assertEquals(1, num("menuState"));
    }
}
