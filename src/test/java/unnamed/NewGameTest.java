/*
 * Checks that starting a new game writes record 1 of the XJQX store, with 4 as its first int, by
 * the time the story shows. It also checks that the left soft key does not leave the story and
 * that the right one reaches map 1 at (6, 8).
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class NewGameTest extends GameTestBase {
    @Test
    public void activationSavedThenStoryThenMapOne() throws Exception {
        startToMenu();
        press(FIVE);
        waitFor(() -> canvas.subState == 8);
        RecordStore store = RecordStore.openRecordStore("XJQX", false);
        assertEquals(4, new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt());
        press(LEFT_SOFT);
        assertEquals(8, canvas.subState);
        press(RIGHT_SOFT);
        waitFor(() -> canvas.mode2 == 2 && canvas.subState == 0);
        assertEquals(1, num("mapId"));
        assertEquals(6, canvas.playerX);
        assertEquals(8, canvas.playerY);
    }
}
