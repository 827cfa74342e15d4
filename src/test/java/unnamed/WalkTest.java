/*
 * Starts a new game, takes single steps left, right and with the value 56, and after each checks
 * the player's canvas position, the facing value and the camera value.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WalkTest extends GameTestBase {
    @Test
    public void wallsBlockAndCameraFollows() {
        newGame();
        step(LEFT);
        assertEquals(6, canvas.playerX);
        assertEquals(4, num("facing"));
        step(RIGHT);
        readMessages();
        assertEquals(7, canvas.playerX);
        assertEquals(1, num("cameraX"));
        step(56);
        assertEquals(9, canvas.playerY);
    }
}
