/**
 * Calls screen.tick() on its own thread, at most once per frameDelay.
 */
class GameLoop implements Runnable {

  Thread thread = new Thread(this);

  /**
   * Hold the object to act as the application screen.
   */
  LanderGameCanvas screen;

  /**
   * Minimum time in milliseconds between two ticks.
   */
  int frameDelay   = 200;
  boolean paused = false;

  void startLoop() {
    thread.start();
  }

  public void run() {
    long lastTickTime = System.currentTimeMillis();
    while (thread != null) {
      // A paused loop keeps running and only skips ticks.
      if (!paused) {
        screen.tick();
      }

      final long timeSinceLastTick = System.currentTimeMillis() - lastTickTime;
      if (timeSinceLastTick < frameDelay) {
        try {
          // Sleeps for the rest of the frame. A 20 ms tick with a 50 ms delay sleeps 30 ms.
          Thread.sleep(frameDelay - timeSinceLastTick);
        } catch (InterruptedException ie) {
          ;
        }
      }
      lastTickTime = System.currentTimeMillis();
    }
  }
}
