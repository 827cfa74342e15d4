/*
 * Checks that choosing 退出游戏 shows the free-game text at step 13 and that confirming it closes the
 * MIDlet. It then checks that the record store, read back through a fresh PayState, holds three
 * games, the second named 仙剑奇缘.
 */
package app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest extends BillingTestBase {
    @Test
    public void exitOffersFreeGameThenUpdatesAndCloses() throws Exception {
        startServer();
        startToMenu();
        PurchaseForm form = choose(2);
        assertEquals(13, PurchaseForm.getStep(form));
        assertTrue(text(form).startsWith("恭喜你，你获得了1款免费的正版游戏"));
        command(form, "confirmCommand");
        waitClosed();
        PayState stored = new PayState();
        stored.load();
        assertEquals(3, stored.getRankings().length);
        assertEquals("仙剑奇缘", stored.getRankings()[1].getName());
    }
}
