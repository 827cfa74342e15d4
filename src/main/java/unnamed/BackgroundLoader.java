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
    if (!target.loadOk)
    {
      target.gameState = GameState.create();
      for (; target.loadedCount < 2;)
      {
        target.gameState.load(target.loadKey, target.loadParam);
        target.loadOk = target.gameState.isLoaded();
        if (!target.loadOk)
        {
          target.loadStatus = 2;
          return;
        }
        target.loadedCount++;
        target.advanceLoading();
      }

    }
  }
}
