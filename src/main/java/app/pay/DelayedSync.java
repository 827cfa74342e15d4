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
      Thread.sleep(0x4e20L);
    }
    catch (InterruptedException interruptedexception)
    {
      interruptedexception.printStackTrace();
    }
    PurchaseController.poolOf(owner).queryStatus(PurchaseController.nameOf(model), PurchaseController.messageOf(model), model, PurchaseController.gameOf(owner));
  }
}
