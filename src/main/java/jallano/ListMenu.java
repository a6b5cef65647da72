/*
 * Scrollable boxed list of text items, either plain or with check boxes. Callers size it with
 * setSize, fill it, call show, then feed keys to handleKey and call paint each frame. selected is
 * the absolute index, scrollOffset the first shown item and cursorRow the row inside the box, and
 * the key and remove methods keep selected equal to scrollOffset + cursorRow. In check mode the
 * caller collects the chosen values with fillCheckedValues after handleKey returns true.
 */
package jallano;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ListMenu
{
  /**
   * Row of the highlight inside the visible box, 0 to visibleRows - 1.
   */
  public int cursorRow;
  public Vector items;
  public boolean visible;
  public short top;
  public short left;
  public short width;
  public short height;
  public byte style;
  public short spacing;
  public short padding;
  public int selected;
  public ListItem currentItem;
  /**
   * Index of the item drawn in the first row.
   */
  public int scrollOffset;
  public short visibleRows;
  /**
   * Number of ticked items, capped at five by toggleItem and reset by show.
   */
  public int checkedCount;
  public GameCanvas canvas;
  public static final byte STYLE_TEXT = 0;
  public static final byte STYLE_CHECK = 1;
  /**
   * STYLE_TEXT (0) or STYLE_CHECK (1); it picks both the drawing and what fire and the right soft
   * key do.
   */
  public byte itemStyle;
  public String okLabel = "确定";

  /**
   * Does not create the items vector; only the two-argument constructor does.
   */
  public ListMenu(GameCanvas canvas)
  {
    this.canvas = canvas;
    this.visible = false;
    checkedCount = 0;
  }

  public ListMenu(GameCanvas canvas, byte style)
  {
    this.canvas = canvas;
    visible = false;
    itemStyle = style;
    items = new Vector(10, 3);
    checkedCount = 0;
  }

  /**
   * Adds 12 pixels of frame to each size. With charWidth 12, lineHeight 12, 4 columns and 5 rows
   * the box is 60 by 77.
   */
  public void setSize(int cols, int rows)
  {
    width = (short)(canvas.metrics.charWidth * cols + 12);
    height = (short)((canvas.metrics.lineHeight + 1) * rows + 12);
    visibleRows = (short)rows;
  }

  public void setStyle(byte style)
  {
    itemStyle = style;
  }

  public void addItem(String text, int value)
  {
    items.addElement(new ListItem(text, null, 0, 0, value));
  }

  public void addItemFromData(int index)
  {
    items.addElement(new ListItem(GameData.units[index].name, null, 0, 0, index));
  }

  public void removeSelected(int index)
  {
    if (items.isEmpty())
      return;

    items.removeElementAt(selected);

    // Scroll back while the box would show rows past the end, and step up off a removed last
    // entry, so selected == scrollOffset + cursorRow stays inside the vector.
    if (scrollOffset > 0 && scrollOffset + visibleRows > items.size())
    {
      scrollOffset -= 1;
      cursorRow += 1;
    }

    if (selected == items.size() && selected > 0)
    {
      selected -= 1;
      cursorRow -= 1;
    }
  }

  /**
   * Stepping i back after a removal rechecks the slot that the next item shifted into, so two
   * ticked neighbours are both removed.
   */
  public void removeChecked()
  {
    if (items.isEmpty())
      return;

    for (int i = 0; i < items.size(); i++)
    {
      if (((ListItem)items.elementAt(i)).checked)
      {
        items.removeElementAt(i);
        i--;
      }
    }
  }

  /**
   * Compares only the low byte of each value, so an item with value 300 matches 44. Only the first
   * match is removed.
   */
  public void removeItem(byte value)
  {
    for (int i = 0; i < items.size(); i++)
    {
      byte itemValue = (byte)((ListItem)items.elementAt(i)).value;

      if (itemValue == value)
      {
        items.removeElementAt(i);
        return;
      }
    }
  }

  public int getSelectedValue()
  {
    return ((ListItem)items.elementAt(selected)).value;
  }

  public int getValueAt(int index)
  {
    return ((ListItem)items.elementAt(index)).value;
  }

  /**
   * out is first filled with -1, then the ticked values are packed from index 0 and their ticks
   * cleared. out must have room for every ticked item.
   */
  public void fillCheckedValues(byte[] out)
  {
    int idx = -1;

    for (int i = 0; i < out.length; i++)
      out[i] = -1;

    for (int i = 0; i < items.size(); i++)
    {
      currentItem = ((ListItem)items.elementAt(i));

      if (!currentItem.checked)
        continue;

      idx++;
      out[idx] = (byte)currentItem.value;
      currentItem.checked = false;
    }
  }

  /**
   * Unticking is always allowed; ticking is refused once five items are ticked.
   */
  public void toggleItem(int index)
  {
    if (items.isEmpty())
      return;

    if (((ListItem)items.elementAt(index)).checked)
    {
      ((ListItem)items.elementAt(index)).checked = false;
      checkedCount -= 1;
      return;
    }
    else if (checkedCount == 5)
    {
      return;
    }
    else
    {
      ((ListItem)items.elementAt(index)).checked = true;
      checkedCount += 1;
      return;
    }
  }

  public void clear()
  {
    items.removeAllElements();
  }

  public void drawBorder(int x, int y)
  {
    canvas.graphics.setColor(181, 148, 99);
    canvas.graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
    canvas.graphics.setColor(169, 85, 19);
    canvas.graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
    // Highlight row offset is (height - 12) * row / visibleRows. With height 77 and 5 rows, row 2
    // starts 26 pixels below y + 6.
    fillRow(x + 2, y + 6 + ((height - 12) * (selected - scrollOffset)) / visibleRows, width - 4);
    canvas.drawImage(x, y, 14, 14, 0, 0, GameData.bcImage);
    canvas.drawImage(x + width - 14, y, 14, 14, 14, 0, GameData.bcImage);
    canvas.drawImage(x, y + height - 14, 14, 14, 28, 0, GameData.bcImage);
    canvas.drawImage(x + width - 14, y + height - 14, 14, 14, 42, 0, GameData.bcImage);
  }

  public void show()
  {
    visible = true;
    checkedCount = 0;
    scrollOffset = 0;
    selected = 0;
  }

  public void paint(int x, int y)
  {
    if (!visible)
      return;

    drawBorder(x, y);
    canvas.graphics.setColor(255, 255, 255);

    // Draws at most visibleRows items starting from scrollOffset; the row step (height - 12) /
    // visibleRows is 13 for the 77-by-5 box.
    for (int i = 0; i < items.size() && i < visibleRows; i++)
    {
      currentItem = ((ListItem)items.elementAt(i + scrollOffset));
      currentItem.paint(x + 6, y + 6 + i * ((height - 12) / visibleRows), itemStyle);
    }

    // In check mode a confirm label is drawn in the bottom-right corner of the screen, not of the
    // box.
    if (itemStyle == 1)
    {
      canvas.graphics.setColor(255, 0, 0);
      canvas.graphics.drawString(okLabel, canvas.width - canvas.metrics.charWidth * 2, canvas.height - (canvas.metrics.lineHeight + 1), 0);
    }
  }

  public void fillRow(int x, int y, int width)
  {
    canvas.graphics.setColor(220, 220, 220);
    canvas.graphics.fillRect(x, y, width, canvas.metrics.lineHeight);
  }

  /**
   * Returns true when the menu has a result: fire in text mode, or the right soft key in check
   * mode with at least one tick. Both also hide the box and reset cursorRow.
   */
  public boolean handleKey(int key)
  {
    switch (key)
    {
    case GameCanvas.KEY_UP:
      if (selected > 0)
      {
        // At the top row the list scrolls up instead of moving the highlight; the down case
        // scrolls when the highlight is on the last visible row.
        if (cursorRow > 0)
        {
          cursorRow -= 1;
        }
        else
        {
          scrollOffset -= 1;
        }

        selected -= 1;
      }

      break;
    case GameCanvas.KEY_DOWN:
      if (selected < items.size() - 1)
      {
        if (cursorRow < visibleRows - 1)
        {
          cursorRow += 1;
        }
        else
        {
          scrollOffset += 1;
        }

        selected += 1;
      }

      break;
    case GameCanvas.KEY_SOFT_RIGHT:
      switch (itemStyle)
      {
      case 1:
        if (checkedCount == 0)
          return false;

        visible = false;
        cursorRow = 0;
        return true;
      default:
        return false;
      }

    case GameCanvas.KEY_FIRE:
      switch (itemStyle)
      {
      case 0:
        visible = false;
        cursorRow = 0;
        return true;
      case 1:
        toggleItem(selected);
        return false;
      default:
        // A style other than 0 or 1 reports fire as a result but leaves the box visible.
        return true;
      }
    }

    return false;
  }

  /**
   * Only text, value and checked are stored; the image, size and position arguments are ignored.
   */
  class ListItem
  {
    public int value;
    public short size;
    public boolean checked;
    public String text;

    /**
     * Default size 24 by 24 is passed on but not kept.
     */
    public ListItem(String text, ImageHolder img, int x, int y, int value)
    {
      this(text, img, 24, 24, x, y, value, false);
    }

    public ListItem(ImageHolder img, int w, int h, int x, int y, int value)
    {
      this("", img, w, h, x, y, value, false);
    }

    public ListItem(String text, ImageHolder img, int w, int h, int x, int y, int value, boolean checked)
    {
      this.value = value;
      this.text = text;
      this.checked = checked;
    }

    /**
     * Style 0 draws the text alone; style 1 draws a box of charWidth square with the text just
     * after it, and a cross inside when ticked.
     */
    public void paint(int x, int y, byte style)
    {
      switch (style)
      {
      case 0:
        canvas.graphics.drawString(text, x, y, 0);
        return;
      case 1:
        canvas.graphics.drawString(text, x + 2 + canvas.metrics.charWidth, y, 0);
        canvas.graphics.drawRect(x, y, canvas.metrics.charWidth, canvas.metrics.charWidth);

        // Reads the enclosing menu's currentItem, so currentItem must be set to this item before
        // paint, as ListMenu.paint does.
        if (currentItem.checked)
        {
          canvas.graphics.drawLine(x, y, x + canvas.metrics.charWidth, y + canvas.metrics.charWidth);
          canvas.graphics.drawLine(x + canvas.metrics.charWidth, y, x, y + canvas.metrics.charWidth);
        }
      }

      return;
    }
  }
}
