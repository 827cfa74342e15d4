/*
 * Waits 20 seconds, then asks the owner's pool to query status using the model's name and message
 * and the owner's game.
 */
package app.pay;

final class DelayedSync implements Runnable
{
  private final PurchaseController owner;
  private final PurchaseController model;

  DelayedSync(PurchaseController owner, PurchaseController model)
  {
    this.owner = owner;
    this.model = model;
  }

  public final void run()
  {
    try
    {
      Thread.sleep(20000L);
    }
    catch (InterruptedException e)
    {
      // An interrupted sleep is only printed, so the query still runs, just sooner.
      e.printStackTrace();
    }
    PurchaseController.poolOf(owner).queryStatus(PurchaseController.nameOf(model), PurchaseController.messageOf(model), model, PurchaseController.gameOf(owner));
  }
}
