/*
 * Uses the party menu of a new game. Equipping 羽毛剑 in the wrong slot is refused and leaves item
 * 12's count at 1. An item raises heroStats[0][2] from 30 to 50 while item 0's count falls from 10
 * to 9, and the skills entry opens menu page 5.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PartyMenuTest extends GameTestBase {
    @Test
    public void statusEquipmentRefusedItemHealsCappedSkills() {
        newGame();
        press(RIGHT_SOFT);
        assertEquals(1, canvas.subState);
        press(FIVE);
        press(FIVE);
        press(FIVE);
        assertEquals("羽毛剑不能装在此位置！", canvas.dialogText);
        assertEquals(1, canvas.itemStats[12][0]);
        readMessages();
        press(RIGHT_SOFT);
        press(DOWN);
        press(FIVE);
        canvas.heroStats[0][2] = 30;
        press(FIVE);
        assertEquals(50, canvas.heroStats[0][2]);
        assertEquals(9, canvas.itemStats[0][0]);
        readMessages();
        press(RIGHT_SOFT);
        press(DOWN);
        press(FIVE);
        assertEquals(5, num("menuPage"));
    }
}
