/*
 * Walks the first map's opening events in order: a talk with face 1, a reward that raises item 0
 * to 12 and sets flag 10, a tile cleared in blockMap, a battle, and a door to map 2 and back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EventTest extends GameTestBase {
    @Test
    public void readRewardsFlagsTilesBattleAndDoor() {
        newGame();
        press(FIVE);
        assertTrue(canvas.messageShowing);
        assertEquals(1, num("faceIndex"));
        readMessages();
        step(RIGHT);
        readMessages();
        assertEquals(12, canvas.itemStats[0][0]);
        assertEquals(1, canvas.flagTable[10]);
        step(RIGHT);
        press(FIVE);
        readMessages();
        assertEquals(0, canvas.blockMap[9][8]);
        for (int i = 0; i < 3; i++) {
            step(RIGHT);
        }
        readMessages();
        assertEquals(3, canvas.mode2);
        fight();
        step(RIGHT);
        step(RIGHT);
        // The entry x differs by direction: 2 when arriving on map 2, 12 when returning to map 1.
        waitFor(() -> num("mapId") == 2 && canvas.subState == 0);
        assertEquals(2, canvas.playerX);
        step(LEFT);
        waitFor(() -> num("mapId") == 1 && canvas.subState == 0);
        assertEquals(12, canvas.playerX);
    }
}
