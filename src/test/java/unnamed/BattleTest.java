package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleTest extends GameTestBase {
    @Test
    public void encounterCommandsSkillItemWinThenLoss() {
        newGame();
        set("pathBlocked", (short) 1000);
        step(UP);
        assertEquals(3, canvas.mode2);
        waitFor(() -> canvas.subState == 1);
        press(LEFT);
        assertEquals(2, num("menuCursor"));
        canvas.heroStats[0][3] = 0;
        press(RIGHT);
        press(RIGHT);
        press(FIVE);
        assertEquals(3, canvas.subState);
        press(FIVE);
        assertEquals("精力不足", canvas.inputText);
        readMessages();
        press(RIGHT_SOFT);
        canvas.heroStats[0][2] = 5;
        press(RIGHT);
        press(FIVE);
        press(FIVE);
        press(FIVE);
        waitFor(() -> canvas.subState != 5);
        assertTrue(canvas.heroStats[0][2] > 5 + 40 - 10);
        canvas.heroExp[0] = 15;
        fight();
        assertEquals(2, canvas.mode2);
        assertEquals(2, canvas.heroStats[0][1]);
        canvas.counters[0] = 5;
        canvas.heroStats[0][2] = 1;
        step(DOWN);
        fight();
        assertEquals(1, canvas.mode2);
    }
}
