/*
 * Base for game screens; every hook does nothing until a subclass overrides it.
 */
package jallano;

class Screen
{
  public void init(GameCanvas canvas)
  {
  }

  public void update()
  {
  }

  public void paint()
  {
  }

  public void onKey(int key)
  {
  }

  public void onKeyRelease(int key)
  {
  }
}
