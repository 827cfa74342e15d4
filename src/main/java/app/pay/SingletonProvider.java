/*
 * Creates one PurchaseController on first call and returns that same object afterwards.
 */
package app.pay;

public final class SingletonProvider
{
  private static PurchaseController instance = null;

  public static MidletCallback getInstance()
  {
    if (instance == null)
      instance = new PurchaseController();
    return instance;
  }
}
