/*
 * Runs one purchase request off the calling thread and reports the outcome to the listener through
 * onBought or showError. If the session has no host yet, it first asks PayGateway for a reachable
 * one and keeps it in the session so later runs reuse it. It then posts the user string and the
 * amount to the buy endpoint on that host and reads a status int from the reply.
 */
package app.pay;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class BuyTask implements Runnable
{
  private final PayGateway network;
  private final PayState session;
  private final PurchaseController listener;
  private final String user;
  private final int amount;

  BuyTask(PayGateway network, PayState session, PurchaseController listener, String user, int amount)
  {
    this.network = network;
    this.session = session;
    this.listener = listener;
    this.user = user;
    this.amount = amount;
  }

  public final void run()
  {
    // A host index of -1 means none has been chosen yet; the search is keyed by the current
    // product's sequence and may itself return -1, which the next check turns into an error.
    if (session.getHostIndex() == -1)
    {
      session.setHostIndex(PayGateway.findReachableHostFor(network, session.getCurrentProduct().getSequence()));
    }
    if (session.getHostIndex() == -1)
    {
      listener.showError("购买失败，联网失败");
      return;
    }
    // A non-primary host is pinged before use, but only while PayGateway.isFirstRun() is true.
    if (session.getHostIndex() != 0 && PayGateway.isFirstRun())
    {
      PayGateway.pingHostFor(network, session.getHostIndex());
    }
    try
    {
      HttpConnection hc = (HttpConnection)Connector.open("http://" + PayGateway.getHosts(network)[session.getHostIndex()] + "/v4/buy.jsp");
      // Requests through a proxy host still name the primary host
      if (session.getHostIndex() != 0)
      {
        hc.setRequestProperty("X-Online-Host", PayGateway.getHosts(network)[0]);
      }
      hc.setRequestMethod("POST");
      DataOutputStream out = hc.openDataOutputStream();
      // The server must read the body in this order: a writeUTF string, then a 4-byte int.
      out.writeUTF(user);
      out.writeInt(amount);
      out.flush();
      int code = hc.getResponseCode();
      if (code == HttpConnection.HTTP_OK)
      {
        DataInputStream in = hc.openDataInputStream();
        // The reply starts with a status int; 1 means success and is followed by the int handed to
        // onBought.
        if (in.readInt() == 1)
        {
          listener.onBought(in.readInt());
          return;
        }
        listener.showError("购买失败");
        return;
      } else
      {
        listener.showError("购买失败，错误" + code);
        return;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Reached only after an exception, because every other path above returns.
    listener.showError("购买失败，联网失败");
  }
}
