package jallano;

class NamePromptThread extends Thread
{
  private final NameScreen screen;

  NamePromptThread(NameScreen screen)
  {

    this.screen = screen;
  }

  /**
   * Same count as the city prompt, then restores the name prompt.
   */
  public void run()
  {
    for (; ;)
    {
      if (screen.waitCounter >= screen.waitLimit)
      {
        screen.statusText = "请指定新君主姓名";
        break;
      }

      screen.waitCounter += 1;

      // One millisecond a step keeps the warning up for about two seconds.
      try
      {
        Thread.sleep(1);
      }
      catch (InterruptedException e)
      {
        break;
      }
    }
  }
}
