/*
 * Timer task that asks the canvas to flush a frame on each run while a canvas is set.
 */
package jallano;

import java.util.TimerTask;

class TickTask extends TimerTask
{
  private GameCanvas canvas;

  public TickTask(GameCanvas canvas)
  {
    this.canvas = canvas;
  }

  public void run()
  {
    if (canvas != null)
      canvas.flushFrame();
  }
}
