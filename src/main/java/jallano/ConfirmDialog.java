/*
 * Two-button confirm bar. alpha records which side is highlighted, paint tints the two labels from
 * it, and handleKey reports the choice once fire is pressed.
 */
package jallano;

public class ConfirmDialog
{
  /**
   * 255 means the left button is highlighted and 0 the right one; only show and handleKey set it.
   */
  public int alpha;
  public boolean active;
  public GameCanvas canvas;
  public String[] labels = {"确定", "取消"};

  public ConfirmDialog(GameCanvas canvas)
  {
    this.canvas = canvas;
    active = false;
  }

  public void setLabels(String[] labels)
  {
    this.labels = labels;
  }

  public void show()
  {
    active = true;
    alpha = 255;
  }

  public void paint(int x, int y)
  {
    if (!active)
      return;

    canvas.drawImage(x, y, GameData.commandImage.getWidth(), GameData.commandImage.getHeight(), 0, 0, GameData.commandImage);
    // The left label's red is alpha and the right label's is 255 - alpha, so at 255 the left is
    // red and the right is black.
    canvas.graphics.setColor(0 + alpha, 0, 0);
    canvas.graphics.drawString(labels[0], x + 4, y + 3, 0);
    canvas.graphics.setColor(255 - alpha, 0, 0);
    canvas.drawImage(x + GameData.commandImage.getWidth(), y, GameData.commandImage.getWidth(), GameData.commandImage.getHeight(), 0, 0, GameData.commandImage);
    canvas.graphics.drawString(labels[1], x + GameData.commandImage.getWidth() + 4, y + 3, 0);
  }

  public int handleKey(int key)
  {
    if (!active)
      return 2;

    switch (key)
    {
    case GameCanvas.KEY_LEFT:
      alpha = 255;
      break;
    case GameCanvas.KEY_RIGHT:
      alpha = 0;
      break;
    case GameCanvas.KEY_FIRE:
      active = false;
      // alpha / 255 gives 1 for the left button and 0 for the right. Any other return of 2 means
      // no decision yet.
      return alpha / 255;
    }

    return 2;
  }
}
