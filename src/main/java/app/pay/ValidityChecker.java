/*
 * Pings the host at one index and stores the result in the same slot of a shared array: 1 when the
 * ping succeeds, 2 when it fails.
 */
package app.pay;

final class ValidityChecker implements Runnable
{
  private final PayGateway server;
  private final int[] results;
  private final int index;

  ValidityChecker(PayGateway server, int[] results, int index)
  {
    this.server = server;
    this.results = results;
    this.index = index;
  }

  public final void run()
  {
    results[index] = PayGateway.pingHostFor(server, index) ? 1 : 2;
  }
}
