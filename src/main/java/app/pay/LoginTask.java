/*
 * Logs a player in on a background thread. It picks a billing host the first time one is needed,
 * posts the username and password to getkb.jsp, and reports the outcome to the PurchaseController,
 * either through onLoggedIn or as a message. The chosen host index is stored in the shared
 * PayState, so later network tasks reuse it instead of probing again.
 */
package app.pay;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class LoginTask implements Runnable
{
  private final PayGateway network;
  private final PayState session;
  private final PurchaseController listener;
  private final String username;
  private final String password;

  LoginTask(PayGateway network, PayState session, PurchaseController listener, String username, String password)
  {
    this.network = network;
    this.session = session;
    this.listener = listener;
    this.username = username;
    this.password = password;
  }

  public final void run()
  {
    if (session.getHostIndex() == -1)
    {
      session.setHostIndex(PayGateway.findReachableHostFor(network, session.getCurrentProduct().getSequence()));
    }
    if (session.getHostIndex() == -1)
    {
      listener.showMessage("登录失败，联网失败");
      return;
    }
    // The probe's result is ignored here; the call matters because pingHostFor clears the
    // gateway's first-run flag, so later connections skip it.
    if (session.getHostIndex() != 0 && PayGateway.isFirstRun())
    {
      PayGateway.pingHostFor(network, session.getHostIndex());
    }
    try
    {
      HttpConnection hc = (HttpConnection)Connector.open("http://" + PayGateway.getHosts(network)[session.getHostIndex()] + "/v4/getkb.jsp");
      hc.setRequestMethod("POST");
      // Requests through a proxy host still name the primary host
      if (session.getHostIndex() != 0)
      {
        hc.setRequestProperty("X-Online-Host", PayGateway.getHosts(network)[0]);
      }
      DataOutputStream out = hc.openDataOutputStream();
      out.writeUTF(username);
      out.writeUTF(password);
      out.flush();
      int code = hc.getResponseCode();
      if (code == HttpConnection.HTTP_OK)
      {
        DataInputStream in = hc.openDataInputStream();
        // A reply status of 1 means success; the body then holds an unused string, the display
        // name and an int, read in that stream order.
        if (in.readInt() == 1)
        {
          in.readUTF();
          String name = in.readUTF();
          listener.onLoggedIn(in.readInt(), name);
          return;
        }
        listener.showMessage("登录失败");
        return;
      } else
      {
        listener.showMessage("登录失败，错误" + code);
        return;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // An exception in any step above falls through to the same message shown when no host answers.
    listener.showMessage("登录失败，联网失败");
  }
}
