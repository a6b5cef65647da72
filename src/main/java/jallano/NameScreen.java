/*
 * Sets up a new ruler in four steps, driven by canvas.state: pick an unowned city on the map (0),
 * spell a name from a grid of surname characters (1), roll four stats with a keep-or-reroll dialog
 * (2), and confirm a summary (3). Confirming installs the new lord and unit in GameData and
 * switches to StrategyScreen; cancelling returns to TitleScreen. Temporary warnings are written to
 * statusText, and a prompt thread started with waitCounter at 0 puts the normal prompt back once
 * waitCounter reaches waitLimit. The one ConfirmDialog serves steps 2 and 3 with its labels
 * swapped between them.
 */
package jallano;

import javax.microedition.lcdui.Graphics;

public class NameScreen extends Screen
{
  private GameCanvas canvas;
  MapScreen cityPanel;
  private char[] surnames;
  private char[] nameChars;
  private String[] statLabels;
  private String[] statValues = new String[4];
  private String lordName;
  private ConfirmDialog dialog;
  /**
   * These values match the canvas.state numbers that paint and onKey switch on.
   */
  private final byte STATE_SELECT_CITY = 0;
  private final byte STATE_NAME_INPUT = 1;
  private final byte STATE_STATS = 2;
  private final byte STATE_CONFIRM = 3;
  private final byte STATE_DONE = 5;
  private final byte STATE_EXIT = -1;
  /**
   * Layout cursors, reset at the start of each paint of the name step.
   */
  private int cursorX = 0;
  private int cursorY = 0;
  private int charIndex = 0;
  /**
   * Number of characters entered, 0 to nameChars.length; unused slots hold '_'.
   */
  private int nameLength = 0;
  private int selectedCity;
  private int[] statRolls = new int[4];
  /**
   * Read and written both by this screen and by the prompt threads.
   */
  String statusText;
  int waitCounter;
  /**
   * Steps the prompt thread counts before restoring the prompt text.
   */
  int waitLimit = 2000;
  private String[] summaryLines;

  public void init(GameCanvas canvas)
  {
    this.canvas = canvas;

    statusText = "请指定都城";
    surnames = new char[] {
      '赵', '钱', '孙', '李', '周', '吴', '郑', '王', '冯', '陈', '楚', '魏', '蒋', '沈', '韩', '杨', '香', '玉', '枫', '潘',
      '宇', '乐', '辽', '裴', '袭', '嘉', '姚', '凯', '刚', '文', '杰', '永', '斐', '荣', '高', '林', '达', '毛', '康', '付', '平', '关', '刘', '范', '芝'
    };
    statLabels = new String[] {
      "魅力：", 
      "武力：", 
      "谋略：", 
      "政治："
    };
    nameChars = new char[] { '_', '_', '_' };
    summaryLines = new String[5];
    cityPanel = new MapScreen(canvas);
    dialog = new ConfirmDialog(canvas);
    dialog.setLabels(new String[] { "确定", "更改" });
    // The map starts active so the first key presses go to city selection.
    cityPanel.active = true;
  }

  public void paint()
  {
    switch (canvas.state)
    {
    case 0:
      cityPanel.paint();
      canvas.graphics.setColor(164, 104, 19);
      canvas.graphics.fillRect(0, canvas.height - (GameFont.font.getHeight() + 2), canvas.width, GameFont.font.getHeight() + 2);
      canvas.graphics.setColor(0);
      canvas.graphics.drawString(this.statusText, 2, canvas.height - (GameFont.font.getHeight() + 1), 0);
      break;
    case 1:
      canvas.graphics.setColor(0);
      canvas.graphics.fillRect(0, 0, canvas.width, canvas.height);
      canvas.graphics.setColor(200, 200, 200);

      for (int i = 0; i < nameChars.length; i++)
      {
        canvas.graphics.drawChar(nameChars[i], 3 + i * (GameFont.charWidth + 2), 10, 0);
      }

      cursorX = 3;
      cursorY = 30;

      // Grid position of each character wraps when the x cursor passes canvas.width - 3; the entry
      // under charIndex is drawn in red.
      for (int i = 0; i < surnames.length; i++)
      {
        canvas.graphics.setColor(200, 200, 200);

        if (i == charIndex)
        {
          canvas.graphics.setColor(255, 0, 0);
        }

        canvas.graphics.drawChar(surnames[i], cursorX, cursorY, 0);
        cursorX += GameFont.charWidth + 2;

        if (cursorX > canvas.width - 3)
        {
          cursorX = 3;
          cursorY += GameFont.lineHeight + 2;
        }
      }

      canvas.graphics.setColor(164, 104, 19);
      canvas.graphics.fillRect(0, canvas.height - (GameFont.font.getHeight() + 2), canvas.width, GameFont.font.getHeight() + 2);
      canvas.graphics.setColor(0);
      canvas.graphics.drawString(this.statusText, 2, canvas.height - (GameFont.font.getHeight() + 1), 0);
      break;
    case 2:
      canvas.graphics.setColor(0);
      canvas.graphics.fillRect(0, 0, canvas.width, canvas.height);
      canvas.graphics.setColor(200, 200, 200);

      for (int i = 0; i < statLabels.length; i++)
      {
        // statValues is filled when the name is submitted, so this step must not be painted before
        // then.
        canvas.graphics.drawString(statValues[i], 30, 40 + i * (GameFont.lineHeight + 2), 0);
      }

      dialog.paint(canvas.width - GameData.commandImage.getWidth() * 2, canvas.height - GameData.commandImage.getHeight());
      break;
    case 3:
      canvas.graphics.setColor(8, 71, 12);
      canvas.graphics.fillRect(0, 0, canvas.width, canvas.height);
      canvas.graphics.setColor(255, 255, 255);

      for (int i = 0; i < summaryLines.length; i++)
      {
        canvas.graphics.drawString(this.summaryLines[i], 5, 2 + i * (GameFont.lineHeight + 10), 0);
      }

      dialog.paint(canvas.width - GameData.commandImage.getWidth() * 2, canvas.height - GameData.commandImage.getHeight());
      break;
    }
  }

  public void onKey(int key)
  {
    switch (canvas.state)
    {
    case 0:
      // A result of 1 from the map means a city was chosen.
      if (cityPanel.handleKey(key) == 1)
      {
        // lordIndex -1 marks an unowned city; an owned one shows its ruler's name until the prompt
        // thread restores the text.
        if (GameData.stages[cityPanel.selectedCell].lordIndex != -1)
        {
          statusText = new StringBuffer().append("此城已归宿").append(GameData.lords[GameData.stages[cityPanel.selectedCell].lordIndex].lordName).toString();
          waitCounter = 0;
          new CityPromptThread(this).start();
        }
        else
        {
          selectedCity = cityPanel.selectedCell;
          statusText = "请指定新君主姓名";
          canvas.state = 1;
        }
      }

      break;
    case 1:
      switch (key)
      {
      // Right soft key deletes the last character; fire appends the highlighted one until all
      // slots are used.
      case GameCanvas.KEY_SOFT_RIGHT:
        if (nameLength > 0)
        {
          nameLength -= 1;
          nameChars[nameLength] = '_';
        }

        break;
      case GameCanvas.KEY_FIRE:
        if (nameLength < nameChars.length)
        {
          nameChars[nameLength] = surnames[charIndex];
          nameLength += 1;
        }

        break;
      // An empty name shows a warning and starts the timer thread; otherwise the stats are rolled
      // and the dialog opens.
      case GameCanvas.KEY_SEND:
        if (nameLength == 0)
        {
          statusText = "名字不能为空";
          waitCounter = 0;
          new NamePromptThread(this).start();
        }
        else
        {
          for (int i = 0; i < statRolls.length; i++)
          {
            statRolls[i] = canvas.randomInt(35, 100);
            statValues[i] = new StringBuffer().append(statLabels[i]).append(statRolls[i]).toString();
          }

          dialog.active = true;
          canvas.state = 2;
        }

      // The send case falls through to here, which only breaks.
      default:
        break;
      // Up and down move by nine through 45 characters seen as five rows of nine and wrap between
      // the top and bottom rows. For example up from 3 gives 39 and down from 40 gives 4.
      case GameCanvas.KEY_UP:
        if (charIndex >= 9)
        {
          charIndex -= 9;
        }
        else
        {
          charIndex += 36;
        }

        break;
      case GameCanvas.KEY_DOWN:
        if (charIndex < 36)
        {
          charIndex += 9;
        }
        else
        {
          charIndex -= 36;
        }

        break;
      case GameCanvas.KEY_LEFT:
        if (charIndex > 0)
        {
          charIndex -= 1;
        }
        else
        {
          // Left from the first character wraps to the last, and right wraps back to 0 through the
          // modulo.
          charIndex = (surnames.length - 1);
        }

        break;
      case GameCanvas.KEY_RIGHT:
        charIndex += 1;
        charIndex %= surnames.length;
      }

      // Keeps charIndex inside the array after any move.
      if (charIndex >= surnames.length)
        charIndex = (surnames.length - 1);

      break;
    case 2:
      // The dialog returns 1 for the left button (keep the stats), 0 for the right (reroll) and 2
      // while no choice is made.
      int result = dialog.handleKey(key);

      if (result == 1)
      {
        lordName = new String(nameChars, 0, nameLength);
        summaryLines[0] = new StringBuffer().append("君主:  ").append(lordName).toString();
        summaryLines[1] = "城市:";
        summaryLines[1] = new StringBuffer().append(summaryLines[1]).append(GameData.stages[selectedCity].name).toString();
        summaryLines[2] = "武将:";
        // Nine spaces indent the name on the line below the label.
        summaryLines[3] = new StringBuffer().append("         ").append(lordName).toString();
        summaryLines[4] = "是否这样决定?";
        // Fire has already closed the dialog, so it is reopened directly. Because show is not
        // called, the highlighted button stays on whichever side was last chosen.
        dialog.setLabels(new String[] { "确定", "取消" });
        dialog.active = true;
        canvas.state = 3;
      }
      else if (result == 0)
      {
        // Reroll: each stat is drawn again and the screen stays in step 2.
        for (int i = 0; i < statRolls.length; i++)
        {
          statRolls[i] = canvas.randomInt(35, 100);
          statValues[i] = new StringBuffer().append(statLabels[i]).append(statRolls[i]).toString();
        }

        dialog.active = true;
        canvas.state = 2;
      }

      break;
    case 3:
      // In step 3, the left button commits the new lord and the right one abandons setup.
      result = dialog.handleKey(key);

      if (result == 1)
      {
        // The new lord is unit 81 under lord 10. loadEntry, addItemFromData and lordIndex below
        // must use the same two numbers.
        GameData.units[81] = new GeneralData(GameData.units.length, lordName, statRolls[0], statRolls[1], statRolls[2], statRolls[3], 0, 10, 10, selectedCity);
        GameData.lords[10] = new Garrison(10, 81);
        canvas.data.loadEntry(10, new byte[] { 81 }, new byte[] { (byte)selectedCity }, selectedCity);
        GameData.playerLord = GameData.lords[10];
        // rivalLords keeps each other lord at its own index; the new lord is left out.
        GameData.rivalLords = new Garrison[10];

        for (int i = 0; i < GameData.lords.length; i++)
        {
          if (GameData.lords[i] == GameData.playerLord)
            continue;

          GameData.rivalLords[i] = GameData.lords[i];
        }

        // The city's garrison list and lordIndex record the new unit and lord, which marks the
        // city as owned.
        GameData.stages[selectedCity].garrisonList.addItemFromData(81);
        GameData.stages[selectedCity].lordIndex = 10;
        canvas.state = 5;
        // Drops the map panel before the screen changes.
        cityPanel = null;
        canvas.setScreen(new StrategyScreen());
      }
      else if (result == 0)
      {
        // -1 marks that setup was abandoned before the title screen takes over.
        canvas.state = -1;
        canvas.setScreen(new TitleScreen());
      }

      break;
    }
  }
}
