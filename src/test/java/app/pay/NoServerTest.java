/*
 * With no billing server running, the exit offer is still reached and confirming it still closes
 * the MIDlet.
 */
package app.pay;

import org.junit.Test;

public class NoServerTest extends BillingTestBase {
    @Test
    public void withoutServerFreeGameOfferStillCloses() throws Exception {
        startToMenu();
        command(choose(2), "confirmCommand");
        waitClosed();
    }
}
