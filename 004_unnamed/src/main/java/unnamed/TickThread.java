/*
 * A background loop that updates the current screen about every 100 ms, subtracting the time the
 * update took from the sleep. When UiManager.getState returns something other than -1, that value
 * is used as the sleep in milliseconds instead. Exceptions thrown while sleeping are printed and
 * the loop goes on.
 */
package unnamed;

public final class TickThread extends Thread
{
  public final void run()
  {
    while(true)
    {
      if(false)
      {
        break;
      }

      final long startTime = System.currentTimeMillis();

      if(UiManager.getCurrentScreen() != null)
        UiManager.getCurrentScreen().update();

      // For example, an update of 30 ms leaves a sleep of 70; one of 120 ms gives -20, and the
      // thread then sleeps 5 ms so it still yields.
      final long sleepTime = 100 -
                             (System.currentTimeMillis() - startTime);

      try
      {
        if(UiManager.getState() != -1)
        {
          Thread.sleep(UiManager.getState());
        }
        else if(sleepTime > 0)
        {
          Thread.sleep(sleepTime);
        }
        else
        {
          Thread.sleep(5);
        }
      }
      catch(final Exception e)
      {
        e.printStackTrace();
      }
    }
  }
}
