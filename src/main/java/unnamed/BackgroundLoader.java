/*
 * Loads game state on a background thread unless paused2 already says it is loaded. It loads until
 * loadedCount reaches 2, calling advanceLoading after each success; a failed load sets
 * connectState to 2 and stops.
 */
package unnamed;

final class BackgroundLoader implements Runnable
{
  private final GameCanvas target;

  BackgroundLoader(GameCanvas target)
  {
    this.target = target;
  }

  public final void run()
  {
    if (!target.paused2)
    {
      target.dialog = GameState.create();
      for (; target.loadedCount < 2;)
      {
        target.dialog.load(target.account, target.title);
        target.paused2 = target.dialog.isLoaded();
        if (!target.paused2)
        {
          target.connectState = 2;
          return;
        }
        target.loadedCount++;
        target.advanceLoading();
      }

    }
  }
}
