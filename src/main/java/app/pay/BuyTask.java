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
  private final int itemId;

  BuyTask(PayGateway network, PayState session, PurchaseController listener, String user, int itemId)
  {
    this.network = network;
    this.session = session;
    this.listener = listener;
    this.user = user;
    this.itemId = itemId;
  }

  public final void run()
  {
    if (session.getSelectedIndex() == -1)
    {
      session.setSelectedIndex(PayGateway.findReachableHostFor(network, session.getCurrentProduct().getSequence()));
    }
    if (session.getSelectedIndex() == -1)
    {
      listener.showError("购买失败，联网失败");
      return;
    }
    if (session.getSelectedIndex() != 0 && PayGateway.isFirstRun())
    {
      PayGateway.pingHostFor(network, session.getSelectedIndex());
    }
    try
    {
      HttpConnection httpconnection = (HttpConnection)Connector.open(new StringBuffer().append("http://").append(PayGateway.getHosts(network)[session.getSelectedIndex()]).append("/v4/buy.jsp").toString());
      // Requests through a proxy host still name the primary host
      if (session.getSelectedIndex() != 0)
      {
        httpconnection.setRequestProperty("X-Online-Host", PayGateway.getHosts(network)[0]);
      }
      httpconnection.setRequestMethod("POST");
      DataOutputStream dataoutputstream = httpconnection.openDataOutputStream();
      dataoutputstream.writeUTF(user);
      dataoutputstream.writeInt(itemId);
      dataoutputstream.flush();
      int i = httpconnection.getResponseCode();
      if (i == 200)
      {
        DataInputStream datainputstream = httpconnection.openDataInputStream();
        if (datainputstream.readInt() == 1)
        {
          int j = datainputstream.readInt();
          listener.onSelect(j);
          return;
        }
        listener.showError("购买失败");
        return;
      } else
      {
        listener.showError(new StringBuffer().append("购买失败，错误").append(i).toString());
        return;
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    listener.showError("购买失败，联网失败");
  }
}
