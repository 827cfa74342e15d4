package app.pay;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class LoginTask2 implements Runnable
{
  private final PayGateway network;
  private final PayState session;
  private final PurchaseController listener;
  private final String username;
  private final String password;

  LoginTask2(PayGateway network, PayState session, PurchaseController listener, String username, String password)
  {
    this.network = network;
    this.session = session;
    this.listener = listener;
    this.username = username;
    this.password = password;
  }

  public final void run()
  {
    if (this.session.getSelectedIndex() == -1)
    {
      session.setSelectedIndex(PayGateway.findReachableHostFor(this.network, session.getCurrentProduct().getSequence()));
    }
    if (session.getSelectedIndex() == -1)
    {
      listener.showMessage("登录失败，联网失败");
      return;
    }
    if (session.getSelectedIndex() != 0 && PayGateway.isFirstRun())
    {
      PayGateway.pingHostFor(network, session.getSelectedIndex());
    }
    try
    {
      HttpConnection httpconnection = (HttpConnection)Connector.open(new StringBuffer().append("http://").append(PayGateway.getHosts(network)[session.getSelectedIndex()]).append("/v4/getkb.jsp").toString());
      httpconnection.setRequestMethod("POST");
      // Requests through a proxy host still name the primary host
      if (session.getSelectedIndex() != 0)
      {
        httpconnection.setRequestProperty("X-Online-Host", PayGateway.getHosts(network)[0]);
      }
      DataOutputStream dataoutputstream = httpconnection.openDataOutputStream();
      dataoutputstream.writeUTF(username);
      dataoutputstream.writeUTF(password);
      dataoutputstream.flush();
      int i = httpconnection.getResponseCode();
      if (i == 200)
      {
        DataInputStream datainputstream = httpconnection.openDataInputStream();
        if (datainputstream.readInt() == 1)
        {
          datainputstream.readUTF();
          String s = datainputstream.readUTF();
          int j = datainputstream.readInt();
          listener.onPayResult(j, s);
          return;
        }
        listener.showMessage("登录失败");
        return;
      } else
      {
        listener.showMessage(new StringBuffer().append("登录失败，错误").append(i).toString());
        return;
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    listener.showMessage("登录失败，联网失败");
  }
}
