package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends GameTestBase {
    @Test
    public void startReachesMainMenu() {
        startToMenu();
        assertEquals(0, num("menuState"));
    }
}
