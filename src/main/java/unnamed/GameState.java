package unnamed;

import app.pay.Order;

/**
 * The verification message of screen 100: load sends it through Order.sendSms, and isLoaded
 * tells whether it went.
 */
final class GameState
{
  private boolean loaded;

  static GameState create()
  {
    return new GameState();
  }

  void load(String text, String port)
  {
    // loaded holds sendSms's result and is false until load is called.
    loaded = Order.sendSms(port, text);
  }

  boolean isLoaded()
  {
    return loaded;
  }
}
