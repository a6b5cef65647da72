/*
 * Counts waitCounter up to the screen's waitLimit with no pause, then restores the city prompt and
 * reactivates the city panel.
 */
package jallano;

class CityPromptThread extends Thread
{
  private final NameScreen screen;

  CityPromptThread(NameScreen screen)
  {

    this.screen = screen;
  }

  public void run()
  {
    for (; ;)
    {
      if (screen.waitCounter >= screen.waitLimit)
      {
        screen.statusText = "请指定都城";
        screen.cityPanel.active = true;
        break;
      }

      screen.waitCounter += 1;
    }
  }
}
