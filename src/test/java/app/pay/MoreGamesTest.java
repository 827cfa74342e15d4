/*
 * Fills the game list with a direct updateRecord call, then opens 更多精彩. It checks that step 11
 * lists each stored game numbered from 1 and that confirming a choice closes the MIDlet.
 */
package app.pay;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.Test;

public class MoreGamesTest extends BillingTestBase {
    @Test
    public void rankingsShowStoredGamesAndConfirmCloses() throws Exception {
        startServer();
        startToMenu();
        // the update the controller makes when the product has expired stores the stand-in's games
        PurchaseController c = controller();
        PurchaseController.poolOf(c).updateRecord("M001Q01", "", PurchaseController.gameOf(c));
        // updateRecord runs on its own thread, so the test waits for the three games before
        // opening the form.
        waitFor(() -> PurchaseController.gameOf(c).getRankings().length == 3);
        PurchaseForm form = choose(1);
        assertEquals(11, PurchaseForm.getStep(form));
        ChoiceGroup games = (ChoiceGroup) form.get(0);
        assertEquals("2)仙剑奇缘", games.getString(1));
        games.setSelectedIndex(1, true);
        command(form, "confirmCommand");
        waitClosed();
    }
}
