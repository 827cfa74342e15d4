/*
 * Plays two forced encounters on map 1. The first is won after trying the target marker, a refused
 * skill and an item; the second is lost by overwriting the enemy data. mode2 3 is battle, 2 the
 * map and 1 the main menu, as GameTestBase waits for them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

public class BattleTest extends GameTestBase {
    @Test
    public void encounterCommandsSkillItemWinThenLoss() {
        newGame();
        set("encounterChance", (short) 1000);
        step(UP);
        assertEquals(3, canvas.mode2);
        waitFor(() -> canvas.subState == 1);
        // While a target is chosen, the choosing hero at (110, 110) has the sword marker over its head.
        press(FIVE);
        int[] pixel = new int[1];
        ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage().getRGB(pixel, 0, 1, 130, 63, 1, 1);
        // The mask drops the alpha byte of the ARGB pixel before the colours are compared.
        assertEquals(0xA0A0A0, pixel[0] & 0xFFFFFF);
        press(RIGHT_SOFT);
        press(LEFT);
        assertEquals(2, num("menuCursor"));
        // With heroStats[0][3] at 0, the skill reached two entries to the right is refused with
        // 精力不足.
        canvas.heroStats[0][3] = 0;
        press(RIGHT);
        press(RIGHT);
        press(FIVE);
        assertEquals(3, canvas.subState);
        press(FIVE);
        assertEquals("精力不足", canvas.dialogText);
        readMessages();
        press(RIGHT_SOFT);
        canvas.heroStats[0][2] = 5;
        press(RIGHT);
        press(FIVE);
        press(FIVE);
        press(FIVE);
        waitFor(() -> canvas.subState != 5);
        // After the item, the value must exceed 35 (5 + 40 - 10).
        assertTrue(canvas.heroStats[0][2] > 5 + 40 - 10);
        canvas.heroExp[0] = 15;
        fight();
        assertEquals(2, canvas.mode2);
        // Setting heroExp to 15 before the fight makes the win leave heroStats[0][1] at 2.
        assertEquals(2, canvas.heroStats[0][1]);
        // The enemy in slot 1 always acts again and the one in slot 0 never does, so slot 1 hits
        // the hero until the battle is lost within the first round.
        canvas.encounterMonsters[0] = 5;
        step(DOWN);
        waitFor(() -> canvas.subState == 1);
        short[][] monsters = (short[][]) get("monsterStats"), enemies = (short[][]) get("enemyStats");
        monsters[3][10] = 0;
        monsters[5][10] = 1000;
        enemies[0] = new short[] {3, 0, 0, 0, 0, 0};
        enemies[1] = new short[] {5, 1000, 8, 8, 3, 0};
        set("turnOrder", new byte[] {0, 11, 0, 0, 0, 0});
        set("actorCount", (byte) 2);
        canvas.heroStats[0][2] = 5;
        press(FIVE);
        press(FIVE);
        waitFor(() -> canvas.messageShowing || canvas.subState == 1);
        // heroStats[0][2] drops from the 5 set above to 0, and the lost battle returns to the main
        // menu, mode2 1.
        assertEquals(0, canvas.heroStats[0][2]);
        fight();
        assertEquals(1, canvas.mode2);
    }
}
