/*
 * Runs the strategy map of a campaign: a key-driven menu of city, military, information and trade
 * commands, the step-by-step dialogs that apply each command to GameData's cities, lords and
 * generals, and the rival lords' turn with its upkeep, calendar and random events. onKey routes
 * each press by selectedAction, the command in progress, and by planState, its current step; with
 * no command it moves the menu cursor through menuLevel. paint draws by game.state: 5 is the menu,
 * 6 a command in progress and 7 the rival turn. Messages during battles, rival actions, disasters
 * and arrivals are held on screen by busy-waiting until paint has raised frameCounter to 30, which
 * happens only in states 6 and 7. A finished or cancelled command normally ends in returnToMenu,
 * or in AdvanceTurnThread when the last action point is spent.
 */
package jallano;

/**
 * update is empty and key releases are ignored, so every change of state comes from onKey and from
 * the threads that call back into this screen's public fields and methods.
 */
class StrategyScreen extends Screen {
    public void onKeyRelease(int key) {
    }

    public GameCanvas game;
    /**
     * Set only by the hidden key command; when true, resolveBattle reports a win for any battle
     * whose attacker is the player's lord, whatever the rounds produced.
     */
    public boolean autoWin = false;
    /**
     * Progress through the hidden sequence 3, 7, 3, 3: slot 0 holds 3 after the first key, slot 1
     * holds 7 after the second and slot 2 holds 3 after the third. Any key other than 1, 3 or 7
     * clears all three.
     */
    public byte[] keyStep = new byte[3];
    /**
     * Set when the fourth key of the sequence arrives; the next 1, 3 or 7 carries out its command
     * and clears it.
     */
    public boolean pendingConfirm = false;
    /**
     * Named byte constants used as case labels, menu codes and state values; each holds the number
     * its name spells, and codeFiveB, codeElevenB and codeTwelveB equal codeFive, codeEleven and
     * codeTwelve.
     */
    public final byte codeZero = 0;
    public final byte codeOne = 1;
    public final byte codeTwo = 2;
    public final byte codeThree = 3;
    public final byte codeFour = 4;
    public final byte codeFive = 5;
    public final byte codeFiveB = 5;
    public final byte codeSix = 6;
    public final byte codeSeven = 7;
    public final byte codeEleven = 11;
    public final byte codeTwelve = 12;
    public final byte codeTwenty = 20;
    public final byte codeTwentyOne = 21;
    public final byte codeTwentyTwo = 22;
    public final byte codeTwentyThree = 23;
    public final byte codeNine = 9;
    public final byte codeTen = 10;
    public final byte codeElevenB = 11;
    public final byte codeTwelveB = 12;
    public final byte codeThirteen = 13;
    /**
     * Codes 100 to 103 are the top-bar items and 105 to 117 the submenu commands; subtracting 100
     * gives the index into menuLabels.
     */
    public final byte codeHundred = 100;
    public final byte codeHundredOne = 101;
    public final byte codeHundredTwo = 102;
    public final byte codeHundredThree = 103;
    /**
     * Every value here fits in a byte, so the casts leave them unchanged.
     */
    public final byte codeHundredFive = (byte) 105;
    public final byte codeHundredSix = (byte) 106;
    public final byte codeHundredSeven = (byte) 107;
    public final byte codeHundredEight = (byte) 108;
    public final byte codeHundredNine = (byte) 109;
    public final byte codeHundredTen = (byte) 110;
    public final byte codeHundredEleven = (byte) 111;
    public final byte codeHundredTwelve = (byte) 112;
    public final byte codeHundredThirteen = (byte) 113;
    public final byte codeHundredFourteen = (byte) 114;
    public final byte codeHundredFifteen = (byte) 115;
    public final byte codeHundredSixteen = (byte) 116;
    public final byte codeHundredSeventeen = (byte) 117;
    public final byte codeHundredEighteen = (byte) 118;
    public final byte codeHundredNineteen = (byte) 119;
    public final byte codeHundredTwenty = (byte) 120;
    public final byte codeHundredTwentyOne = (byte) 121;
    /**
     * Indexed by menuCursor minus 100: paint draws entries 0-4 as the top bar, and entries 5-8
     * open from item 100, 9-12 from 101, 13-15 from 102 and 16-17 from 103.
     */
    public final String[] menuLabels = new String[]{"内政", "军事", "情报", "交易", "系统", "农业", "商业", "治水", "城防", "招兵", "战争", "训练", "移动", "武将", "本城", "其他", "买米", "卖米", "保存", "读取", "设置", "退出"};
    /**
     * The last amount confirmed in the number panel; runCityAction sets it at step 1 and reads it
     * at step 2 after the confirm dialog.
     */
    public int amount;
    /**
     * The one-line message shown at the bottom in states 6 and 7; worker threads change it and
     * then wait for frames so each message stays visible.
     */
    public String statusText = "";
    /**
     * Built once from GameData's year and month when the screen is created; runAiTurn rebuilds it
     * after moving the calendar on.
     */
    public String dateText = new StringBuffer().append(GameData.year).append("年").append(GameData.month).append("月").toString();
    /**
     * Five lines filled by refreshInfo and drawn by drawPanel in the menu state; the array length
     * sets how many lines the panel draws.
     */
    public String[] infoLines = new String[5];
    /**
     * Widgets made in init: inputPanel asks for amounts, messageBox and confirmBox return a choice
     * from handleKey, and cityCursor is the map whose selectedCell is the target of the current
     * command.
     */
    public NumberInput inputPanel;
    /**
     * Whichever city's garrison list is on show; it stays null until a command first shows one.
     */
    public ListMenu activeGeneral;
    public MessageBox messageBox;
    public MapScreen cityCursor;
    public ConfirmDialog confirmBox;
    /**
     * General indexes chosen for an army, one per slot, with -1 in unused slots; handleAttack
     * fills it and resolveBattle reads it as the attackers.
     */
    public byte[] selectedGenerals = new byte[5];
    /**
     * Army supplies in the order handleAttack asks for them: [0] gold, [1] grain, [2] troops.
     */
    public int[] marchAmounts = new int[3];
    /**
     * Advanced by paint in states 6 and 7 and polled in busy-wait loops by the threads that show
     * messages; volatile so those loops see each new value.
     */
    public volatile int frameCounter;
    /**
     * Step within the current command: 0 waits for a city on the map and each handler moves it
     * forward as dialogs are confirmed; returnToMenu and the constructor reset it to 0.
     */
    public short planState;
    /**
     * Index into rivalLords of the lord acting in runAiTurn, used for its status messages.
     */
    public int currentLordIndex;
    /**
     * Code of the highlighted menu item: 100-103 on the top bar, 105-117 inside a submenu;
     * drawMenuItem indexes menuLabels with it, so it must stay within the labels.
     */
    public byte menuCursor;
    /**
     * Command being carried out, or 100 when none; onKey sends keys to the command's handler for
     * 105-117 and to menu navigation otherwise.
     */
    public byte selectedAction;
    /**
     * 9 while moving along the top bar; 10 to 13 while a submenu is open, equal to 10 plus the top
     * item's offset from 100.
     */
    public byte menuLevel;
    /**
     * Kind of the last event rolled by applyDisasters, 0 to 5; returnToMenu sets it back to -1.
     */
    public int eventType;

    /**
     * Starts on the top bar with its first item highlighted and no command; init must still run
     * before any key or paint, because the widgets are created there.
     */
    public StrategyScreen() {
        menuLevel = codeNine;
        menuCursor = codeHundred;
        selectedAction = codeHundred;
        planState = 0;
        eventType = -1;
        currentLordIndex = 0;
    }

    /**
     * The player's lord must own at least one city, because cities[0] is read here and in
     * refreshInfo.
     */
    public void init(GameCanvas canvas) {
        game = canvas;
        inputPanel = new NumberInput(game, "", 0, 0, 0);
        // Centres the 100 by 50 number panel on the canvas.
        inputPanel.setBounds((game.width - 100) / 2, (game.height - 50) / 2, 100, 50);
        messageBox = new MessageBox(game);
        confirmBox = new ConfirmDialog(game);
        cityCursor = new MapScreen(game);
        cityCursor.selectedCell = GameData.playerLord.cities[0];
        refreshInfo();
        // Starts with no progress through the hidden key sequence.
        keyStep[0] = 0;
        keyStep[1] = 0;
        keyStep[2] = 0;
    }

    public void update() {
    }

    public void onKey(int pos) {
        // State 7 is the rival lords' turn run by runAiTurn; keys are dropped so the player cannot
        // start a command while it runs.
        if (game.state == 7) {
            return;
        }
        // Keys 3, 7, 3, 3 arm a hidden command: 1 then ends the player's lord,
        // 3 ends every rival lord and 7 toggles automatic victory.
        switch (pos) {
            // Without a pending command, 1 only clears the sequence. Keys 1, 3 and 7 always return
            // from their own cases, so they never reach the menu and command handling below.
            case GameCanvas.KEY_1:
                if (pendingConfirm) {
                    GameData.units[GameData.playerLord.generalIndex].dead = true;
                    checkBattleEnd();
                    pendingConfirm = false;
                }
                keyStep[0] = 0;
                keyStep[1] = 0;
                keyStep[2] = 0;
                return;
            case GameCanvas.KEY_3:
                if (pendingConfirm) {
                    // Marks every lord in rivalLords dead. checkBattleEnd then finds none alive and
                    // sets state 11, unless the player's lord is dead too.
                    int index = 0;
                    while (index < GameData.rivalLords.length) {
                        GameData.units[GameData.rivalLords[index].generalIndex].dead = true;
                        index++;
                    }
                    checkBattleEnd();
                    keyStep[0] = 0;
                    keyStep[1] = 0;
                    keyStep[2] = 0;
                    pendingConfirm = false;
                    return;
                }
                // Checks run from the furthest step back: a 3 after 3, 7, 3 arms the command, a 3
                // after 3, 7 records step three, and any other 3 restarts the sequence at step
                // one.
                if (keyStep[2] == 3) {
                    pendingConfirm = true;
                    return;
                } else if (keyStep[1] == 7) {
                    keyStep[2] = 3;
                    return;
                } else {
                    keyStep[0] = 3;
                    return;
                }
            case GameCanvas.KEY_7:
                // Toggling leaves keyStep as it was, so keyStep[0] is still 3 and this same press
                // records step two; one more 3 then finds keyStep[2] at 3 and arms the command
                // again. A 7 without a preceding 3 changes nothing.
                if (pendingConfirm) {
                    autoWin = !autoWin;
                    pendingConfirm = false;
                }
                if (keyStep[0] == 3) {
                    keyStep[1] = 7;
                    return;
                }
                return;
            // Any other key breaks the hidden sequence before normal handling.
            default:
                keyStep[0] = 0;
                keyStep[1] = 0;
                keyStep[2] = 0;
                // In the menu state soft-right leaves for MenuScreen and send starts
                // AdvanceTurnThread, the same thread started when the last action point is spent.
                if (game.state == codeFive) {
                    if (pos == GameCanvas.KEY_SOFT_RIGHT) {
                        game.setScreen(new MenuScreen());
                        return;
                    } else if (pos == GameCanvas.KEY_SEND) {
                        new AdvanceTurnThread(this).start();
                        return;
                    }
                }
                // A command in progress gets the key; with selectedAction still 100 the default
                // branch moves the menu instead.
                switch (selectedAction) {
                    // The three numbers are limitStat, resultStat and costStat: agriculture is
                    // capped by gold (stat 8), adds to stat 3 and is paid from gold. The next
                    // three differ only in the result stat: commerce 2, flood control 4, defense
                    // 5.
                    case codeHundredFive:
                        runCityAction(pos, "金钱", "使用多少金钱", "农业", 8, codeThree, 8);
                        return;
                    case codeHundredSix:
                        runCityAction(pos, "金钱", "使用多少金钱", "商业", 8, codeTwo, 8);
                        return;
                    case codeHundredSeven:
                        runCityAction(pos, "金钱", "使用多少金钱", "治水", 8, codeFour, 8);
                        return;
                    case codeHundredEight:
                        runCityAction(pos, "金钱", "使用多少金钱", "城防", 8, codeFive, 8);
                        return;
                    case codeHundredNine:
                        // Recruiting reads population (stat 1) for both the limit and the cost and
                        // adds to troops (stat 9).
                        runCityAction(pos, "人口", "招募多少兵马", "招兵", codeOne, codeNine, codeOne);
                        return;
                    case codeHundredTen:
                    // War (110) and move (112) share one dialog; handleAttack branches on the
                    // action where they differ.
                    case codeHundredTwelve:
                        handleAttack(selectedAction, pos);
                        return;
                    case codeHundredEleven:
                        // Training follows the same steps as runCityAction but picks a general
                        // instead of an amount.
                        switch (planState) {
                            case 0:
                                if (cityCursor.handleKey(pos) == 1) {
                                    amount = inputPanel.value;
                                    statusText = new StringBuffer().append("决定对").append(GameData.stages[cityCursor.selectedCell].name).append("实行").append("训练").toString();
                                    activeGeneral = GameData.stages[cityCursor.selectedCell].garrisonList;
                                    // Style 0 is used where one general is read back with
                                    // getSelectedValue; style 1 in handleAttack where checked
                                    // generals are collected.
                                    activeGeneral.setStyle(codeZero);
                                    activeGeneral.show();
                                    statusText = "选择武将";
                                    planState = 1;
                                    return;
                                }
                                return;
                            case 1:
                                if (activeGeneral.handleKey(pos)) {
                                    statusText = new StringBuffer().append("委派").append(GameData.units[activeGeneral.getSelectedValue()].name).append("执行训练吗?").toString();
                                    confirmBox.show();
                                    planState = 2;
                                    return;
                                }
                                return;
                            case 2:
                                int option = confirmBox.handleKey(pos);
                                if (option == 1) {
                                    int general = activeGeneral.getSelectedValue();
                                    // Training gain is martial × roll × charm / 1000. Example:
                                    // martial 80, roll 5, charm 70 give 80 × 5 × 70 / 1000 = 28
                                    // added to the city's training.
                                    int score = GameData.units[general].martial * game.randomInt(1, 10) * GameData.units[general].charm / 1000;
                                    GameData.stages[cityCursor.selectedCell].stats[10] = GameData.stages[cityCursor.selectedCell].stats[10] + score;
                                    statusText = new StringBuffer().append(GameData.stages[cityCursor.selectedCell].name).append("的训练度为").append(GameData.stages[cityCursor.selectedCell].stats[10]).toString();
                                    planState = 3;
                                    return;
                                } else if (option == 0) {
                                    returnToMenu();
                                    return;
                                } else {
                                    return;
                                }
                            case 3:
                                // The player's actionPoints show as n/5. The last one
                                // starts the turn-end thread instead of returning to the menu.
                                if (--GameData.playerLord.actionPoints == 0) {
                                    new AdvanceTurnThread(this).start();
                                    return;
                                }
                                returnToMenu();
                                return;
                            default:
                                return;
                        }
                    // Information commands: 113 and 115 may switch selectedAction to 114 to reuse
                    // its later steps.
                    case codeHundredThirteen:
                    case codeHundredFourteen:
                    case codeHundredFifteen:
                        handleMenuSelect(selectedAction, pos);
                        return;
                    // Trade: 116 spends gold (stat 8) to add food (stat 6); 117 is limited by and
                    // paid with food and adds to gold.
                    case codeHundredSixteen:
                        runCityAction(pos, "金钱", "使用多少金钱", "交易", 8, codeSix, 8);
                        return;
                    case codeHundredSeventeen:
                        runCityAction(pos, "粮草", "买出多少粮草", "交易", codeSix, 8, codeSix);
                        return;
                    default:
                        // Menu navigation, reached only while no command is selected, so planState
                        // is still 0 from the constructor or returnToMenu when FIRE starts a
                        // command.
                        switch (menuLevel) {
                            case 9:
                                switch (pos) {
                                    case GameCanvas.KEY_FIRE:
                                        // Opens the submenu of the highlighted top item and
                                        // highlights its first entry. Example: cursor 101 gives
                                        // level 11 and cursor 109.
                                        menuLevel = (byte) ((menuCursor - codeHundred) + codeTen);
                                        switch (menuCursor) {
                                            case codeHundred:
                                                menuCursor = codeHundredFive;
                                                return;
                                            case codeHundredOne:
                                                menuCursor = codeHundredNine;
                                                return;
                                            case codeHundredTwo:
                                                menuCursor = codeHundredThirteen;
                                                return;
                                            case codeHundredThree:
                                                menuCursor = codeHundredSixteen;
                                                return;
                                            default:
                                                return;
                                        }
                                    // Left and right cycle the top bar between 100 and 103.
                                    case GameCanvas.KEY_RIGHT:
                                        menuCursor = (byte) (menuCursor + 1);
                                        if (menuCursor > 103) {
                                            menuCursor = codeHundred;
                                            return;
                                        }
                                        return;
                                    case GameCanvas.KEY_LEFT:
                                        menuCursor = (byte) (menuCursor - 1);
                                        if (menuCursor < codeHundred) {
                                            menuCursor = 103;
                                            return;
                                        }
                                        return;
                                    default:
                                        return;
                                }
                            // FIRE starts the selected command in state 6 with the map limited to
                            // the player's cities; any key except FIRE, UP and DOWN closes the
                            // submenu and returns the highlight to its top item.
                            case 10:
                                switch (pos) {
                                    case GameCanvas.KEY_FIRE:
                                        statusText = "请选择目标的城市";
                                        game.state = codeSix;
                                        selectedAction = menuCursor;
                                        cityCursor.setOrder(GameData.playerLord.cities);
                                        cityCursor.active = true;
                                        return;
                                    // Items are drawn upward from the bar with higher codes
                                    // higher, so DOWN subtracts one and UP adds one, wrapping
                                    // between 105 and 108.
                                    case GameCanvas.KEY_DOWN:
                                        menuCursor = (byte) (menuCursor - 1);
                                        if (menuCursor < codeHundredFive) {
                                            menuCursor = codeHundredEight;
                                            return;
                                        }
                                        return;
                                    case GameCanvas.KEY_UP:
                                        menuCursor = (byte) (menuCursor + 1);
                                        if (menuCursor > codeHundredEight) {
                                            menuCursor = codeHundredFive;
                                            return;
                                        }
                                        return;
                                    default:
                                        menuCursor = codeHundred;
                                        menuLevel = codeNine;
                                        return;
                                }
                            case 11:
                                switch (pos) {
                                    case GameCanvas.KEY_FIRE:
                                        statusText = "请选择目标的城市";
                                        game.state = codeSix;
                                        selectedAction = menuCursor;
                                        planState = 0;
                                        // Only war and move restrict the map to the capital's
                                        // neighbours and preselect the first of them; recruiting
                                        // and training work on the player's own cities.
                                        if (selectedAction == codeHundredTen || selectedAction == codeHundredTwelve) {
                                            cityCursor.setOrder(GameData.stages[GameData.playerLord.capital].neighbors);
                                            cityCursor.selectedCell = GameData.stages[GameData.playerLord.capital].neighbors[0];
                                        } else {
                                            cityCursor.setOrder(GameData.playerLord.cities);
                                        }
                                        cityCursor.active = true;
                                        return;
                                    case GameCanvas.KEY_DOWN:
                                        menuCursor = (byte) (menuCursor - 1);
                                        if (menuCursor < codeHundredNine) {
                                            menuCursor = codeHundredTwelve;
                                            return;
                                        }
                                        return;
                                    case GameCanvas.KEY_UP:
                                        menuCursor = (byte) (menuCursor + 1);
                                        if (menuCursor > codeHundredTwelve) {
                                            menuCursor = codeHundredNine;
                                            return;
                                        }
                                        return;
                                    default:
                                        menuCursor = codeHundredOne;
                                        menuLevel = codeNine;
                                        return;
                                }
                            case 12:
                                switch (pos) {
                                    case GameCanvas.KEY_FIRE:
                                        selectedAction = menuCursor;
                                        game.state = codeSix;
                                        statusText = "请选择目标的城市";
                                        // Generals (113) and city (114) look at the player's own
                                        // cities; other cities (115) may pick any city in the
                                        // default order, starting at its first cell.
                                        if (menuCursor == codeHundredFourteen || menuCursor == codeHundredThirteen) {
                                            cityCursor.setOrder(GameData.playerLord.cities);
                                        } else {
                                            cityCursor.setOrder(cityCursor.defaultOrder);
                                            cityCursor.selectedCell = cityCursor.cellOrder[0];
                                        }
                                        cityCursor.active = true;
                                        return;
                                    case GameCanvas.KEY_DOWN:
                                        menuCursor = (byte) (menuCursor - 1);
                                        if (menuCursor < codeHundredThirteen) {
                                            menuCursor = codeHundredFifteen;
                                            return;
                                        }
                                        return;
                                    case GameCanvas.KEY_UP:
                                        menuCursor = (byte) (menuCursor + 1);
                                        if (menuCursor > codeHundredFifteen) {
                                            menuCursor = codeHundredThirteen;
                                            return;
                                        }
                                        return;
                                    default:
                                        menuCursor = codeHundredTwo;
                                        menuLevel = codeNine;
                                        return;
                                }
                            case codeThirteen:
                                switch (pos) {
                                    case GameCanvas.KEY_FIRE:
                                        selectedAction = menuCursor;
                                        game.state = codeSix;
                                        statusText = "请选择目标的城市";
                                        cityCursor.setOrder(GameData.playerLord.cities);
                                        cityCursor.active = true;
                                        return;
                                    case GameCanvas.KEY_DOWN:
                                    case GameCanvas.KEY_UP:
                                        // The trade submenu holds two items, so UP and DOWN both
                                        // switch between 116 and 117.
                                        if (menuCursor == codeHundredSixteen) {
                                            menuCursor = codeHundredSeventeen;
                                            return;
                                        } else {
                                            menuCursor = codeHundredSixteen;
                                            return;
                                        }
                                    default:
                                        menuCursor = codeHundredThree;
                                        menuLevel = codeNine;
                                        return;
                                }
                            default:
                                return;
                        }
                }
        }
    }

    /**
     * The map is drawn first in every state; the overlays depend on game.state, and other states
     * show the map alone.
     */
    public void paint() {
        cityCursor.paint();
        switch (game.state) {
            case codeFive:
                // Info panel in the top right half, 90 pixels high, then the top bar of the first
                // five labels along the bottom edge.
                drawPanel(game.width / 2, 0, game.width / 2, 90);
                // Item i of the bar starts at i × (width of label i + 8), one row of font height +
                // 4 above the bottom.
                for (int index = 0; index < codeFive; index++) {
                    drawMenuItem(menuLabels[index], (GameFont.font.stringWidth(menuLabels[index]) + 8) * index, game.height - (GameFont.font.getHeight() + 4));
                }
                switch (menuLevel) {
                    case 10:
                        // Submenus stack upward from the row above the bar. Example: with font
                        // height 12 each row is 16 pixels, so entry 5 sits at height − 32 and
                        // entry 8 at height − 80.
                        for (int index = codeFive; index < 9; index++) {
                            drawMenuItem(menuLabels[index], 0, game.height - (((index - codeFive) + 2) * (GameFont.font.getHeight() + 4)));
                        }
                        return;
                    case codeElevenB:
                        // Each submenu's x multiplies its label width plus 8 by the top item's
                        // position, so it opens above that item.
                        for (int index = codeNine; index < 13; index++) {
                            drawMenuItem(menuLabels[index], GameFont.font.stringWidth(menuLabels[index]) + 8, game.height - (((index - codeNine) + 2) * (GameFont.font.getHeight() + 4)));
                        }
                        return;
                    case codeTwelveB:
                        for (int index = codeThirteen; index < 16; index++) {
                            drawMenuItem(menuLabels[index], (GameFont.font.stringWidth(menuLabels[index]) + 8) * 2, game.height - (((index - codeThirteen) + 2) * (GameFont.font.getHeight() + 4)));
                        }
                        return;
                    case codeThirteen:
                        for (int index = 16; index < 18; index++) {
                            drawMenuItem(menuLabels[index], (GameFont.font.stringWidth(menuLabels[index]) + 8) * 3, game.height - (((index - 16) + 2) * (GameFont.font.getHeight() + 4)));
                        }
                        return;
                    default:
                        return;
                }
            // Frames are counted only in states 6 and 7, so a busy-wait on frameCounter ends only
            // while one of these states is being painted.
            case codeSix:
                frameCounter++;
                game.graphics.setColor(164, 104, 19);
                game.graphics.fillRect(0, game.height - (GameFont.font.getHeight() + 2), game.width, GameFont.font.getHeight() + 2);
                game.graphics.setColor(0);
                game.graphics.drawString(statusText, 2, game.height - (GameFont.font.getHeight() + 1), 0);
                inputPanel.paint();
                confirmBox.paint(game.width - (GameData.commandImage.getWidth() * 2), game.height - (GameData.commandImage.getHeight() + (GameFont.font.getHeight() + 2)));
                messageBox.paint(0, 0, game.width, game.height);
                // activeGeneral is null until a garrison list has been shown for the first time.
                if (activeGeneral != null) {
                    activeGeneral.paint(0, 0);
                    return;
                }
                return;
            // During the rival turn only the status line is drawn over the map, while frames are
            // counted for runAiTurn's waits.
            case codeSeven:
                game.graphics.setColor(164, 104, 19);
                game.graphics.fillRect(0, game.height - (GameFont.font.getHeight() + 2), game.width, GameFont.font.getHeight() + 2);
                game.graphics.setColor(0);
                game.graphics.drawString(statusText, 2, game.height - (GameFont.font.getHeight() + 1), 0);
                frameCounter++;
                return;
            default:
                return;
        }
    }

    /**
     * Draws one menu button with commandImage at its own size and the label inset by 4 and 3
     * pixels.
     */
    public void drawMenuItem(String text, int x, int y) {
        game.drawImage(x, y, GameData.commandImage.getWidth(), GameData.commandImage.getHeight(), 0, 0, GameData.commandImage);
        // The passed string is an element of menuLabels, so reference comparison finds the entry
        // at menuCursor − 100 and draws it red; the rest are white.
        if (text == menuLabels[menuCursor - 100]) {
            game.graphics.setColor(255, 0, 0);
        } else {
            game.graphics.setColor(255, 255, 255);
        }
        game.graphics.drawString(text, x + 4, y + 3, 0);
    }

    /**
     * Draws a brown header line with dateText, then a green body for the rest of height holding
     * infoLines.
     */
    public void drawPanel(int x, int y, int width, int height) {
        game.graphics.setColor(164, 104, 19);
        game.graphics.fillRect(x, y, width, GameFont.lineHeight + 2);
        game.graphics.setColor(255, 255, 255);
        game.graphics.drawString(dateText, x + 2, y + 1, 0);
        // y moves below the header. Example: lineHeight 12 at y 0 gives a 14-pixel header, the
        // body from 14, and lines at 16, 31, 46, 61 and 76.
        y = (GameFont.lineHeight + 2) + y;
        game.graphics.setColor(8, 71, 12);
        game.graphics.fillRect(x, y, width, height - (GameFont.lineHeight + 2));
        game.graphics.setColor(255, 255, 255);
        int line = 0;
        while (line < infoLines.length) {
            game.graphics.drawString(infoLines[line], x + 2, (y + 2) + (((GameFont.lineHeight + 3) * line)), 0);
            line++;
        }
    }

    /**
     * Resets every piece of command state in one place, so any handler can abandon its dialog at
     * any step by calling it.
     */
    public void returnToMenu() {
        cityCursor.active = false;
        // refreshInfo at the end moves selectedCell again to the player's first city, which is
        // where the cursor ends up.
        cityCursor.selectedCell = GameData.playerLord.capital;
        cityCursor.setOrder(cityCursor.defaultOrder);
        cityCursor.cursorPos = 0;
        statusText = "请选择目标的城市";
        menuLevel = codeNine;
        menuCursor = codeHundred;
        selectedAction = codeHundred;
        game.state = codeFive;
        planState = 0;
        eventType = -1;
        if (inputPanel != null) {
            inputPanel.active = false;
        }
        if (activeGeneral != null) {
            activeGeneral.visible = false;
        }
        if (messageBox != null) {
            messageBox.visible = false;
        }
        if (confirmBox != null) {
            confirmBox.active = false;
        }
        // Only owned cities are floored here, every stat from index 0; applyDisasters floors all
        // cities from index 1.
        int city = 0;
        while (city < GameData.stages.length) {
            if (GameData.stages[city].lordIndex != -1) {
                int stat = 0;
                while (stat < GameData.stages[city].stats.length) {
                    if (GameData.stages[city].stats[stat] <= 0) {
                        GameData.stages[city].stats[stat] = 0;
                    }
                    stat++;
                }
            }
            city++;
        }
        refreshInfo();
    }

    /**
     * Sums up the player's lord for the info panel. It also moves the map cursor to the first
     * owned city, so cities must not be empty.
     */
    public void refreshInfo() {
        infoLines[0] = new StringBuffer().append("君主:").append(GameData.playerLord.lordName).toString();
        infoLines[1] = new StringBuffer().append("都城:").append(GameData.stages[GameData.playerLord.capital].name).toString();
        infoLines[2] = new StringBuffer().append("城池:").append(GameData.playerLord.cities.length).append("座").toString();
        infoLines[3] = new StringBuffer().append("武将:").append(GameData.playerLord.members.length).append("员").toString();
        // Action points are shown against a fixed 5, the value runAiTurn restores at the end of
        // each turn.
        infoLines[4] = new StringBuffer().append("行动值: ").append(GameData.playerLord.actionPoints).append("/").append(codeFive).toString();
        cityCursor.selectedCell = GameData.playerLord.cities[0];
    }

    /**
     * Shared four-step flow for city commands: pick a city, enter an amount limited by
     * stats[limitStat], confirm, then spend an action point on the next key. The confirmed amount
     * is paid from stats[costStat] and a gain is added to stats[resultStat].
     */
    public void runCityAction(int pos, String label, String prompt, String actionName, int limitStat, int resultStat, int costStat) {
        switch (planState) {
            case 0:
                if (cityCursor.handleKey(pos) == 1) {
                    statusText = "计划使用多少金钱";
                    inputPanel.setText(label);
                    // Recruits are capped at a third of the population, for example 3000 people
                    // allow 1000; every other command may use the whole stock.
                    if (limitStat == 1) {
                        inputPanel.setLimit(GameData.stages[cityCursor.selectedCell].stats[limitStat] / 3, 10, 10);
                        statusText = "计划从多少人中招募?";
                    } else if (limitStat == 6) {
                        statusText = "卖出多少粮草?";
                        inputPanel.setLimit(GameData.stages[cityCursor.selectedCell].stats[limitStat], 10, 10);
                    } else {
                        inputPanel.setLimit(GameData.stages[cityCursor.selectedCell].stats[limitStat], 10, 10);
                    }
                    inputPanel.reset();
                    planState = 1;
                    return;
                }
                return;
            case 1:
                // The number panel returns 0 once an amount has been entered.
                if (inputPanel.handleKey(pos) == 0) {
                    amount = inputPanel.value;
                    statusText = new StringBuffer().append("决定对").append(GameData.stages[cityCursor.selectedCell].name).append("实行").append(actionName).toString();
                    confirmBox.show();
                    planState = 2;
                    return;
                }
                return;
            case 2:
                int option = confirmBox.handleKey(pos);
                if (option == 1) {
                    // Every command except recruiting pays the amount up front; recruiting instead
                    // takes its gain from the population below.
                    if (selectedAction != codeHundredNine) {
                        GameData.stages[cityCursor.selectedCell].stats[costStat] = GameData.stages[cityCursor.selectedCell].stats[costStat] - amount;
                    }
                    int gain;
                    if (selectedAction == codeHundredNine) {
                        // Recruits below 10000 bring nothing, so with the cap above the population
                        // must be at least 30000. Example: 12000 with roll 2 and the lord's charm
                        // 80 give 12000 × 2 × 80 / 1000 = 1920 troops taken from the population,
                        // and training falls by 1920 / 100 = 19.
                        if (amount < 10000) {
                            gain = 0;
                        } else {
                            gain = ((amount * game.randomInt(1, codeFive)) * GameData.units[GameData.playerLord.generalIndex].charm) / 1000;
                        }
                        GameData.stages[cityCursor.selectedCell].stats[10] = GameData.stages[cityCursor.selectedCell].stats[10] - (gain / 100);
                        GameData.stages[cityCursor.selectedCell].stats[costStat] = GameData.stages[cityCursor.selectedCell].stats[costStat] - gain;
                    } else if (selectedAction == 116) {
                        int commerce = GameData.stages[cityCursor.selectedCell].stats[2] / 10;
                        gain = amount * commerce / 6;
                        actionName = "粮食";
                    } else if (selectedAction == 117) {
                        int commerce = GameData.stages[cityCursor.selectedCell].stats[2] / 10;
                        gain = amount * commerce / 6;
                        actionName = "金钱";
                    } else {
                        // Development gain = amount × roll × politics / 50000, trimmed so the stat
                        // stops at 99. Example: 5000 gold, roll 6, politics 90 give 54; with
                        // agriculture at 60 it is cut to 39.
                        gain = ((amount * game.randomInt(1, 10)) * GameData.units[GameData.playerLord.generalIndex].politics) / 50000;
                        if (GameData.stages[cityCursor.selectedCell].stats[resultStat] + gain > 99) {
                            gain = 99 - GameData.stages[cityCursor.selectedCell].stats[resultStat];
                        }
                    }
                    GameData.stages[cityCursor.selectedCell].stats[resultStat] = GameData.stages[cityCursor.selectedCell].stats[resultStat] + gain;
                    // Only stats 2 to 5 are held at 99 here; troops, food and gold have no upper
                    // limit.
                    if (resultStat < 6 && resultStat > 1 && GameData.stages[cityCursor.selectedCell].stats[resultStat] > 99) {
                        GameData.stages[cityCursor.selectedCell].stats[resultStat] = 99;
                    }
                    statusText = new StringBuffer().append(GameData.stages[cityCursor.selectedCell].name).append("的").append(actionName).append("为").append(String.valueOf(GameData.stages[cityCursor.selectedCell].stats[resultStat])).toString();
                    planState = 3;
                    return;
                } else if (option == 0) {
                    returnToMenu();
                    return;
                } else {
                    return;
                }
            case 3:
                if (--GameData.playerLord.actionPoints == 0) {
                    new AdvanceTurnThread(this).start();
                    return;
                }
                returnToMenu();
                return;
            default:
                return;
        }
    }

    /**
     * War (110) and move (112) dialog: choose a target, generals from the capital, then gold,
     * grain and troops, then confirm. Every amount is limited by the capital's stock, since the
     * army always leaves from there.
     */
    public void handleAttack(int action, int key) {
        switch (planState) {
            case 0:
                if (key == GameCanvas.KEY_SOFT_RIGHT) {
                    returnToMenu();
                } else if (cityCursor.handleKey(key) == 1) {
                    // A move may not go to a city held by another lord; planState stays 0 and
                    // ReturnDelayThread sets the cursor active again and restores the prompt.
                    if (action == 112 && GameData.stages[cityCursor.selectedCell].lordIndex != GameData.playerLord.owner && GameData.stages[cityCursor.selectedCell].lordIndex != -1) {
                        statusText = new StringBuffer().append(GameData.stages[cityCursor.selectedCell].name).append("已归").append(GameData.lords[GameData.stages[cityCursor.selectedCell].lordIndex].lordName).append("所有").toString();
                        new ReturnDelayThread(this).start();
                        return;
                    } else if (action != 110 || (GameData.stages[cityCursor.selectedCell].lordIndex != GameData.playerLord.owner && GameData.stages[cityCursor.selectedCell].lordIndex != -1)) {
                        activeGeneral = GameData.stages[GameData.playerLord.capital].garrisonList;
                        activeGeneral.setStyle((byte) 1);
                        activeGeneral.show();
                        statusText = "选择武将";
                        planState = 1;
                        return;
                    } else {
                        statusText = "无法攻击这个城市";
                        new AttackDeniedThread(this).start();
                    }
                }
                return;
            case 1:
                if (activeGeneral.handleKey(key)) {
                    // Checked general indexes go into selectedGenerals; later steps treat -1 slots
                    // as empty.
                    activeGeneral.fillCheckedValues(selectedGenerals);
                    inputPanel.setText("金钱");
                    inputPanel.setLimit(GameData.stages[GameData.playerLord.capital].stats[8], 10, 10);
                    inputPanel.reset();
                    statusText = "计划使用多少金钱";
                    planState = 2;
                    return;
                }
                return;
            case 2:
                if (inputPanel.handleKey(key) == 0) {
                    marchAmounts[0] = inputPanel.value;
                    inputPanel.setText("粮草");
                    inputPanel.setLimit(GameData.stages[GameData.playerLord.capital].stats[codeSix], 10, 10);
                    inputPanel.reset();
                    statusText = "计划携带多少粮草？";
                    planState = 3;
                    return;
                }
                return;
            case 3:
                if (inputPanel.handleKey(key) == 0) {
                    marchAmounts[1] = inputPanel.value;
                    inputPanel.setText("兵马");
                    inputPanel.setLimit(GameData.stages[GameData.playerLord.capital].stats[codeNine], 10, 10);
                    inputPanel.reset();
                    statusText = "计划派遣多少兵马？";
                    planState = 4;
                    return;
                }
                return;
            case 4:
                if (inputPanel.handleKey(key) == 0) {
                    marchAmounts[2] = inputPanel.value;
                    // One name per slot of selectedGenerals, blank for -1, so the summary always
                    // has five general lines.
                    String[] names = new String[5];
                    int slot = 0;
                    while (slot < selectedGenerals.length) {
                        if (selectedGenerals[slot] == -1) {
                            names[slot] = " ";
                        } else {
                            names[slot] = GameData.units[selectedGenerals[slot]].name;
                        }
                        slot++;
                    }
                    messageBox.setLines(new String[]{"武将", "", names[0], names[1], names[2], names[3], names[4], new StringBuffer().append("金钱:").append(marchAmounts[0]).toString(), new StringBuffer().append("粮草:").append(marchAmounts[1]).toString(), new StringBuffer().append("兵马:").append(marchAmounts[2]).toString()}, (byte) 0);
                    messageBox.cursor.setLabels(new String[]{"确定", "取消"});
                    messageBox.show();
                    planState = 5;
                    return;
                }
                return;
            case 5:
                // Result 1 carries out the action; 0 cancels it back to the menu.
                int option = messageBox.handleKey(key);
                if (option == 1) {
                    switch (action) {
                        // War runs resolveBattle on AttackThread, which also spends the action
                        // point.
                        case 110:
                            messageBox.hide();
                            new AttackThread(this).start();
                            return;
                        case 112:
                            // A move takes troops, gold and grain from the capital, moves the
                            // chosen generals and adds the same amounts to the target, so the
                            // totals are kept.
                            GameData.stages[GameData.playerLord.capital].stats[codeNine] = GameData.stages[GameData.playerLord.capital].stats[codeNine] - marchAmounts[2];
                            GameData.stages[GameData.playerLord.capital].stats[8] = GameData.stages[GameData.playerLord.capital].stats[8] - marchAmounts[0];
                            GameData.stages[GameData.playerLord.capital].stats[codeSix] = GameData.stages[GameData.playerLord.capital].stats[codeSix] - marchAmounts[1];
                            int fromCity = GameData.playerLord.capital;
                            int member = 0;
                            while (member < selectedGenerals.length) {
                                if (selectedGenerals[member] != -1) {
                                    GameData.stages[fromCity].removeGeneral(selectedGenerals[member]);
                                    GameData.stages[cityCursor.selectedCell].addGeneral(selectedGenerals[member]);
                                }
                                member++;
                            }
                            GameData.stages[cityCursor.selectedCell].stats[codeNine] = GameData.stages[cityCursor.selectedCell].stats[codeNine] + marchAmounts[2];
                            GameData.stages[cityCursor.selectedCell].stats[8] = GameData.stages[cityCursor.selectedCell].stats[8] + marchAmounts[0];
                            GameData.stages[cityCursor.selectedCell].stats[codeSix] = GameData.stages[cityCursor.selectedCell].stats[codeSix] + marchAmounts[1];
                            refreshInfo();
                            if (--GameData.playerLord.actionPoints == 0) {
                                new AdvanceTurnThread(this).start();
                                return;
                            }
                            messageBox.hide();
                            returnToMenu();
                            return;
                        default:
                            return;
                    }
                } else if (option == 0) {
                    messageBox.hide();
                    returnToMenu();
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Information commands. Generals (113) and other cities (115) hand over to the later steps of
     * 114 by changing selectedAction, so the following keys reach that case.
     */
    public void handleMenuSelect(int action, int key) {
        switch (action) {
            case codeHundredThirteen:
                if (cityCursor.handleKey(key) == 1) {
                    activeGeneral = GameData.stages[cityCursor.selectedCell].garrisonList;
                    activeGeneral.setStyle((byte) 0);
                    activeGeneral.show();
                    planState = 2;
                    // Skips the city summary: step 2 of 114 shows one general's details once a
                    // general is chosen.
                    selectedAction = 114;
                }
                return;
            case codeHundredFourteen:
                switch (planState) {
                    case 0:
                        if (cityCursor.handleKey(key) == 1) {
                            // City summary with its garrison size and stats; the lord line names
                            // the player's lord because only the player's cities are offered at
                            // this step.
                            messageBox.setLines(new String[]{new StringBuffer().append("君主:").append(GameData.playerLord.lordName).toString(), new StringBuffer().append("武将:").append(GameData.stages[cityCursor.selectedCell].garrisonList.items.size()).append("员").toString(), new StringBuffer().append("商业:").append(GameData.stages[cityCursor.selectedCell].stats[2]).toString(), new StringBuffer().append("农业:").append(GameData.stages[cityCursor.selectedCell].stats[3]).toString(), new StringBuffer().append("治水:").append(GameData.stages[cityCursor.selectedCell].stats[4]).toString(), new StringBuffer().append("城防:").append(GameData.stages[cityCursor.selectedCell].stats[5]).toString(), new StringBuffer().append("统治:").append(GameData.stages[cityCursor.selectedCell].stats[7]).toString(), new StringBuffer().append("人口:").append(GameData.stages[cityCursor.selectedCell].stats[1]).toString(), new StringBuffer().append("金钱:").append(GameData.stages[cityCursor.selectedCell].stats[8]).toString(), new StringBuffer().append("粮食:").append(GameData.stages[cityCursor.selectedCell].stats[codeSix]).toString(), new StringBuffer().append("兵力:").append(GameData.stages[cityCursor.selectedCell].stats[codeNine]).toString(), new StringBuffer().append("训练度:").append(GameData.stages[cityCursor.selectedCell].stats[10]).toString()}, (byte) 0);
                            messageBox.cursor.setLabels(new String[]{"武将", "确定"});
                            messageBox.show();
                            planState = 1;
                            return;
                        }
                        return;
                    case 1:
                        // 1 opens the garrison list for a general's details; 0 closes.
                        int option = messageBox.handleKey(key);
                        if (option == 1) {
                            activeGeneral = GameData.stages[cityCursor.selectedCell].garrisonList;
                            activeGeneral.setStyle((byte) 0);
                            activeGeneral.show();
                            planState = 2;
                            return;
                        } else if (option == 0) {
                            messageBox.hide();
                            returnToMenu();
                            return;
                        } else {
                            return;
                        }
                    case 2:
                        // Shows the chosen general's charm, martial, strategy and politics.
                        if (activeGeneral.handleKey(key)) {
                            int general = activeGeneral.getSelectedValue();
                            messageBox.setLines(new String[]{new StringBuffer().append("武将:").append(GameData.units[general].name).toString(), new StringBuffer().append("魅力:").append(GameData.units[general].charm).toString(), new StringBuffer().append("武力:").append(GameData.units[general].martial).toString(), new StringBuffer().append("谋略:").append(GameData.units[general].strategy).toString(), new StringBuffer().append("政治:").append(GameData.units[general].politics).toString()}, (byte) 1);
                            messageBox.show();
                            planState = 3;
                            return;
                        }
                        return;
                    case 3:
                        // Only result 1 closes the details; other results leave them shown.
                        if (messageBox.handleKey(key) == 1) {
                            messageBox.hide();
                            returnToMenu();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case codeHundredFifteen:
                switch (planState) {
                    case 0:
                        if (cityCursor.handleKey(key) == 1) {
                            // An unowned city has no lord to look up, so a placeholder summary is
                            // shown instead.
                            if (GameData.stages[cityCursor.selectedCell].lordIndex == -1) {
                                messageBox.setLines(new String[]{"君主:(空白)", "武将:---", "商业:---", "农业:---", "治水:---", "城防:---", "统治:---", "人口:---", "金钱:---", "粮食:---", "兵力:---", "训练度:---"}, (byte) 0);
                                messageBox.cursor.setLabels(new String[]{"确定", "取消"});
                                messageBox.show();
                                planState = 1;
                                return;
                            }
                            messageBox.setLines(new String[]{new StringBuffer().append("君主:").append(GameData.lords[GameData.stages[cityCursor.selectedCell].lordIndex].lordName).toString(), new StringBuffer().append("武将:").append(GameData.stages[cityCursor.selectedCell].garrisonList.items.size()).append("员").toString(), new StringBuffer().append("商业:").append(GameData.stages[cityCursor.selectedCell].stats[2]).toString(), new StringBuffer().append("农业:").append(GameData.stages[cityCursor.selectedCell].stats[3]).toString(), new StringBuffer().append("治水:").append(GameData.stages[cityCursor.selectedCell].stats[4]).toString(), new StringBuffer().append("城防:").append(GameData.stages[cityCursor.selectedCell].stats[5]).toString(), new StringBuffer().append("统治:").append(GameData.stages[cityCursor.selectedCell].stats[7]).toString(), new StringBuffer().append("人口:").append(GameData.stages[cityCursor.selectedCell].stats[1]).toString(), new StringBuffer().append("金钱:").append(GameData.stages[cityCursor.selectedCell].stats[8]).toString(), new StringBuffer().append("粮食:").append(GameData.stages[cityCursor.selectedCell].stats[codeSix]).toString(), new StringBuffer().append("兵力:").append(GameData.stages[cityCursor.selectedCell].stats[codeNine]).toString(), new StringBuffer().append("训练度:").append(GameData.stages[cityCursor.selectedCell].stats[10]).toString()}, (byte) 0);
                            messageBox.cursor.setLabels(new String[]{"武将", "确定"});
                            messageBox.show();
                            // From here keys follow 114's step 1, so the garrison of another
                            // lord's city can be browsed as well.
                            selectedAction = codeHundredFourteen;
                            planState = 1;
                            return;
                        }
                        return;
                    // Reached only for an unowned city: any key closes the box.
                    case 1:
                        messageBox.hide();
                        returnToMenu();
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Random events at the end of each turn; frameCounter is reset here and after each wait so
     * every message gets its own 30 frames.
     */
    public void applyDisasters() {
        frameCounter = 0;
        cityCursor.setOrder(cityCursor.defaultOrder);
        // The number of affected cities comes from randomInt(0, 5) and each target is drawn
        // separately, so a city can be hit more than once and a count of 0 means no events.
        int[] targets = new int[game.randomInt(0, codeFive)];
        int index = 0;
        while (index < targets.length) {
            targets[index] = game.randomInt(0, 26);
            index++;
        }
        int slot = 0;
        while (slot < targets.length) {
            int factor = 0;
            // Event kinds: 0 plague, 1 flood, 2 fire, 3 locusts, 4 bandits, 5 good harvest; each
            // changes the target's stats, shows a message and waits 30 frames.
            eventType = game.randomInt(0, codeFive);
            switch (eventType) {
                case 0:
                    // Plague losses are tenths of the stat. Example: population 10000 with roll 5
                    // loses 5000.
                    GameData.stages[targets[slot]].stats[1] = GameData.stages[targets[slot]].stats[1] - ((GameData.stages[targets[slot]].stats[1] * game.randomInt(2, 7)) / 10);
                    GameData.stages[targets[slot]].stats[codeNine] = GameData.stages[targets[slot]].stats[codeNine] - ((GameData.stages[targets[slot]].stats[codeNine] * game.randomInt(1, 3)) / 10);
                    GameData.stages[targets[slot]].stats[10] = GameData.stages[targets[slot]].stats[10] - ((GameData.stages[targets[slot]].stats[10] * game.randomInt(3, 6)) / 10);
                    statusText = new StringBuffer().append(GameData.stages[targets[slot]].name).append("发生瘟疫").toString();
                    while (frameCounter < 30) {
                    }
                    frameCounter = 0;
                    break;
                case 1:
                    // Better flood control lowers the losses.
                    int divisor = 1 + (GameData.stages[targets[slot]].stats[4] / 10);
                    // Example: flood control 0 gives divisor 1, so the population loses roll/10 of
                    // itself. Flood control 60 gives divisor 7, so it loses roll/70.
                    GameData.stages[targets[slot]].stats[1] = GameData.stages[targets[slot]].stats[1] - ((GameData.stages[targets[slot]].stats[1] * game.randomInt(4, 6)) / (10 * divisor));
                    GameData.stages[targets[slot]].stats[codeNine] = GameData.stages[targets[slot]].stats[codeNine] - ((GameData.stages[targets[slot]].stats[codeNine] * game.randomInt(1, 3)) / (10 * divisor));
                    GameData.stages[targets[slot]].stats[codeSix] = GameData.stages[targets[slot]].stats[codeSix] - ((GameData.stages[targets[slot]].stats[codeSix] * game.randomInt(2, codeFive)) / (10 * divisor));
                    GameData.stages[targets[slot]].stats[codeFive] = GameData.stages[targets[slot]].stats[codeFive] - ((GameData.stages[targets[slot]].stats[codeFive] * game.randomInt(2, codeFour)) / (10 * divisor));
                    GameData.stages[targets[slot]].stats[codeThree] = GameData.stages[targets[slot]].stats[codeThree] - ((GameData.stages[targets[slot]].stats[codeThree] * game.randomInt(1, 3)) / (10 * divisor));
                    statusText = new StringBuffer().append(GameData.stages[targets[slot]].name).append("发生洪水").toString();
                    while (frameCounter < 30) {
                    }
                    frameCounter = 0;
                    break;
                case 2:
                    // Fire hits population, food and defense.
                    GameData.stages[targets[slot]].stats[1] = GameData.stages[targets[slot]].stats[1] - ((GameData.stages[targets[slot]].stats[1] * game.randomInt(1, 3)) / 10);
                    GameData.stages[targets[slot]].stats[codeSix] = GameData.stages[targets[slot]].stats[codeSix] - ((GameData.stages[targets[slot]].stats[codeSix] * game.randomInt(3, 6)) / 10);
                    GameData.stages[targets[slot]].stats[codeFive] = GameData.stages[targets[slot]].stats[codeFive] - ((GameData.stages[targets[slot]].stats[codeFive] * game.randomInt(2, codeFour)) / 10);
                    statusText = new StringBuffer().append(GameData.stages[targets[slot]].name).append("发生火灾").toString();
                    while (frameCounter < 30) {
                    }
                    frameCounter = 0;
                    break;
                // Locusts take food and agriculture.
                case codeThree:
                    GameData.stages[targets[slot]].stats[codeSix] = GameData.stages[targets[slot]].stats[codeSix] - ((GameData.stages[targets[slot]].stats[codeSix] * game.randomInt(3, 6)) / 10);
                    GameData.stages[targets[slot]].stats[codeThree] = GameData.stages[targets[slot]].stats[codeThree] - ((GameData.stages[targets[slot]].stats[codeThree] * game.randomInt(1, 3)) / 10);
                    statusText = new StringBuffer().append(GameData.stages[targets[slot]].name).append("发生蝗灾").toString();
                    while (frameCounter < 30) {
                    }
                    frameCounter = 0;
                    break;
                case codeFour:
                    // Only cities with defense below 100 suffer from bandits.
                    int weakness = 100 - GameData.stages[targets[slot]].stats[codeFive];
                    factor = (weakness + Math.abs(weakness)) / 2;
                    // The loss is stat × roll / 10, then multiplied by factor. Example: defense 90
                    // gives factor 10; gold 500 with roll 5 loses 500 × 5 / 10 × 10 = 2500,
                    // leaving −2000 for the loop below to raise to 0.
                    GameData.stages[targets[slot]].stats[codeTwo] = GameData.stages[targets[slot]].stats[codeTwo] - (GameData.stages[targets[slot]].stats[codeTwo] * game.randomInt(4, 6) / 10 * factor);
                    GameData.stages[targets[slot]].stats[8] = GameData.stages[targets[slot]].stats[8] - (GameData.stages[targets[slot]].stats[8] * game.randomInt(4, 6) / 10 * factor);
                    GameData.stages[targets[slot]].stats[codeSix] = GameData.stages[targets[slot]].stats[codeSix] - (GameData.stages[targets[slot]].stats[codeSix] * game.randomInt(1, 3) / 10 * factor);
                    GameData.stages[targets[slot]].stats[codeThree] = GameData.stages[targets[slot]].stats[codeThree] - (GameData.stages[targets[slot]].stats[codeThree] * game.randomInt(1, 3) / 10 * factor);
                    statusText = new StringBuffer().append(GameData.stages[targets[slot]].name).append("被山贼袭击").toString();
                    while (frameCounter < 30) {
                    }
                    frameCounter = 0;
                    break;
                // A good harvest raises food and agriculture instead.
                case codeFive:
                    GameData.stages[targets[slot]].stats[codeSix] = GameData.stages[targets[slot]].stats[codeSix] + ((GameData.stages[targets[slot]].stats[codeSix] * game.randomInt(3, 6)) / 10);
                    GameData.stages[targets[slot]].stats[codeThree] = GameData.stages[targets[slot]].stats[codeThree] + ((GameData.stages[targets[slot]].stats[codeThree] * game.randomInt(1, 3)) / 10);
                    statusText = new StringBuffer().append(GameData.stages[targets[slot]].name).append("大丰收").toString();
                    while (frameCounter < 30) {
                    }
                    frameCounter = 0;
                    break;
            }
            slot++;
        }
        // Negative values are raised to zero.
        int city = 0;
        while (city < GameData.stages.length) {
            // Starts at index 1, so stats[0] is left as it is; (v + |v|) / 2 is v when positive
            // and 0 otherwise, for every city, owned or not.
            int stat = 1;
            while (stat < GameData.stages[city].stats.length) {
                GameData.stages[city].stats[stat] = (GameData.stages[city].stats[stat] + Math.abs(GameData.stages[city].stats[stat])) / 2;
                stat++;
            }
            city++;
        }
    }

    /**
     * If the player's lord is dead, state becomes 12. If every lord in rivalLords is dead, state
     * becomes 11. Either way the intro screen follows, and otherwise nothing changes.
     */
    public void checkBattleEnd() {
        if (GameData.units[GameData.playerLord.generalIndex].dead) {
            game.state = 12;
            game.setScreen(new IntroScreen());
            return;
        }
        // The loop moves past dead rival lords and returns at the first living one; with an empty
        // rivalLords the game is won at once.
        int index = 0;
        while (index < GameData.rivalLords.length) {
            if (GameData.units[GameData.rivalLords[index].generalIndex].dead) {
                index++;
            } else {
                return;
            }
        }
        game.state = 11;
        game.setScreen(new IntroScreen());
    }

    /**
     * Yearly economy and arrivals; runAiTurn calls it only when the month passes 12.
     */
    public void monthlyUpdate() {
        int stat;
        int city = 0;
        while (city < GameData.stages.length) {
            if (GameData.stages[city].lordIndex != -1) {
                // Gold income is the mean of rule and commerce times 100. Example: rule 60 and
                // commerce 40 give 50 × 100 = 5000.
                GameData.stages[city].stats[8] = GameData.stages[city].stats[8] + ((GameData.stages[city].stats[7] + GameData.stages[city].stats[codeTwo]) / 2) * 100;
                // Food income is agriculture × 100 scaled by a roll over 10. Example: agriculture
                // 50 with roll 8 gives 4000.
                GameData.stages[city].stats[codeSix] = GameData.stages[city].stats[codeSix] + (((GameData.stages[city].stats[codeThree] * 100) * game.randomInt(7, 10)) / 10);
                // Rule above 75 grows the population by rule / 10 percent, held at the cap in
                // stats[0]. Example: rule 80 adds 8%, so 10000 becomes 10800.
                if (GameData.stages[city].stats[7] > 75) {
                    GameData.stages[city].stats[1] = GameData.stages[city].stats[1] + ((GameData.stages[city].stats[1] * (GameData.stages[city].stats[7] / 10)) / 100);
                    if (GameData.stages[city].stats[1] > GameData.stages[city].stats[0]) {
                        GameData.stages[city].stats[1] = GameData.stages[city].stats[0];
                    }
                }
                // Rule then falls by 20 each year, never below 0.
                GameData.stages[city].stats[7] = GameData.stages[city].stats[7] - 20;
                if (GameData.stages[city].stats[7] < 0) {
                    GameData.stages[city].stats[7] = 0;
                }
                // A roll from 0 to the rule that is under 25 cuts commerce, agriculture and flood
                // control (stats 2-4) by 20 each, floored at 0; a rule below 25 makes the cut
                // certain.
                if (game.randomInt(0, GameData.stages[city].stats[7]) < 25) {
                    stat = 2;
                    while (stat < 5) {
                        GameData.stages[city].stats[stat] = GameData.stages[city].stats[stat] - 20;
                        if (GameData.stages[city].stats[stat] < 0) {
                            GameData.stages[city].stats[stat] = 0;
                        }
                        stat++;
                    }
                }
            }
            city++;
        }
        // Example: year 210 gives joinYear 2, so generals whose joinYear is 2 arrive this year.
        int joinYear = (GameData.year - 209) + 1;
        cityCursor.setOrder(cityCursor.defaultOrder);
        int unit = 0;
        while (unit < GameData.units.length) {
            // A general is considered in only one year, the one matching its joinYear, and only
            // when its index is not -1.
            if (GameData.units[unit].index != -1 && GameData.units[unit].joinYear == joinYear) {
                short lordIndex = GameData.units[unit].lordIndex;
                // A general tied to a lord joins only when standing in that lord's capital while
                // the lord's own general is alive; otherwise it does not join.
                if (lordIndex != -1) {
                    if (GameData.lords[lordIndex].capital == GameData.units[unit].cityIndex && !GameData.units[GameData.lords[lordIndex].generalIndex].dead) {
                        GameData.lords[lordIndex].addMember(unit);
                        GameData.stages[GameData.units[unit].cityIndex].addGeneral(unit);
                        statusText = new StringBuffer().append(GameData.units[unit].name).append("投奔").append(GameData.lords[lordIndex].lordName).toString();
                        while (frameCounter < 30) {
                        }
                        frameCounter = 0;
                    }
                } else {
                    // A general without a lord joins whoever owns the city it stands in; in an
                    // unowned city it stays out.
                    short cityIndex = GameData.units[unit].cityIndex;
                    byte ownerIndex = GameData.stages[cityIndex].lordIndex;
                    if (ownerIndex != -1) {
                        GameData.lords[ownerIndex].addMember(unit);
                        GameData.stages[GameData.units[unit].cityIndex].addGeneral(unit);
                        statusText = new StringBuffer().append(GameData.units[unit].name).append("投奔").append(GameData.lords[ownerIndex].lordName).toString();
                        while (frameCounter < 30) {
                        }
                        frameCounter = 0;
                    }
                }
            }
            unit++;
        }
    }

    /**
     * Fights one attack of up to five rounds and applies the outcome to both cities, both lords
     * and every general involved, returning true when the attacker takes toCity. Needs at least
     * one attacker other than -1, and an owner and a non-empty garrison for toCity, since both
     * averages divide by those counts and the defender is read from lords[lordIndex]. attackBonus
     * is the source city's training for the player and its defense for rivals.
     */
    public boolean resolveBattle(Garrison attacker, byte[] attackers, int fromCity, int toCity, int troops, int attackBonus, int grain, int gold) {
        int fate;
        // The army's supplies leave fromCity before any fighting; on a loss none of them come
        // back.
        GameData.stages[fromCity].stats[codeNine] = GameData.stages[fromCity].stats[codeNine] - troops;
        GameData.stages[fromCity].stats[codeSix] = GameData.stages[fromCity].stats[codeSix] - grain;
        GameData.stages[fromCity].stats[8] = GameData.stages[fromCity].stats[8] - gold;
        boolean won = true;
        byte ownerIdx = GameData.stages[toCity].lordIndex;
        Garrison defender = GameData.lords[ownerIdx];
        int maxStrategy = 1;
        int sumStrategy = 0;
        int count = 0;
        short attackerMaxStrategy = 0;
        short attackerMaxCharm = 0;
        short defenderMaxStrategy = 0;
        short defenderMaxCharm = 0;
        int defenderSumStrategy = 0;
        int defenderCount = 0;
        int member = 0;
        for (int index = 0; index < attackers.length; index++) {
            if (attackers[index] != -1) {
                if (GameData.units[attackers[index]].strategy > attackerMaxStrategy) {
                    attackerMaxStrategy = GameData.units[attackers[index]].strategy;
                }
                if (GameData.units[attackers[index]].charm > attackerMaxCharm) {
                    attackerMaxCharm = GameData.units[attackers[index]].charm;
                }
                sumStrategy += GameData.units[attackers[index]].strategy;
                count++;
            }
        }
        int avgStrategy = sumStrategy / count;
        while (member < GameData.stages[toCity].garrisonList.items.size()) {
            int general = GameData.stages[toCity].garrisonList.getValueAt(member);
            if (GameData.units[general].strategy > defenderMaxStrategy) {
                defenderMaxStrategy = GameData.units[general].strategy;
            }
            if (GameData.units[general].charm > defenderMaxCharm) {
                defenderMaxCharm = GameData.units[general].charm;
            }
            defenderSumStrategy += GameData.units[general].strategy;
            member++;
        }
        int avgDefStrategy = defenderSumStrategy / GameData.stages[toCity].garrisonList.items.size();
        // Superior strategy divides the defenders' strike.
        if (sumStrategy > defenderSumStrategy) {
            // Example: more total strategy plus the best single strategist make the divisor 4;
            // more total alone makes it 2; otherwise it stays 1.
            if (attackerMaxStrategy > defenderMaxStrategy) {
                maxStrategy += 3;
            } else {
                maxStrategy++;
            }
        }
        // Defender strike per round = defender troops × (defense / 10 + (training + best charm) /
        // 100), computed once from the starting troops. Example: 5000 troops, defense 60, training
        // 50 and charm 80 give 5000 × (6 + 1) = 35000.
        int attackScore = GameData.stages[toCity].stats[codeNine] * ((GameData.stages[toCity].stats[5] / 10) + ((GameData.stages[toCity].stats[10] + defenderMaxCharm) / 100));
        // Attacker damage per round = troops × ((attackBonus + best charm) / 100) in integer
        // steps. Example: bonus 70 and charm 90 give factor 1, so damage equals troops; a sum
        // under 100 gives 0.
        int damage = troops * ((attackBonus + attackerMaxCharm) / 100);
        int marchTroops = troops;
        int round = 0;
        // Checks run in order on each pass: attacker troops or grain gone is a loss; defender
        // troops or defender food gone is a win; otherwise a round is fought. After five rounds
        // the loop stops with won still true.
        while (true) {
            if (round >= 5) {
                break;
            } else if (troops <= 0) {
                won = false;
                if (GameData.stages[toCity].stats[codeNine] < 0) {
                    GameData.stages[toCity].stats[codeNine] = 0;
                }
                if (GameData.stages[toCity].stats[codeSix] < 0) {
                    GameData.stages[toCity].stats[codeSix] = 0;
                    break;
                } else {
                    break;
                }
            } else if (grain <= 0) {
                won = false;
                if (GameData.stages[toCity].stats[codeNine] < 0) {
                    GameData.stages[toCity].stats[codeNine] = 0;
                }
                if (GameData.stages[toCity].stats[codeSix] < 0) {
                    GameData.stages[toCity].stats[codeSix] = 0;
                    break;
                } else {
                    break;
                }
            } else if (GameData.stages[toCity].stats[codeNine] <= 0) {
                won = true;
                if (GameData.stages[toCity].stats[codeNine] < 0) {
                    GameData.stages[toCity].stats[codeNine] = 0;
                }
                if (GameData.stages[toCity].stats[codeSix] < 0) {
                    GameData.stages[toCity].stats[codeSix] = 0;
                    break;
                } else {
                    break;
                }
            } else if (GameData.stages[toCity].stats[codeSix] > 0) {
                // Round order: the defender loses damage, the attacker loses strike / divisor, the
                // defender eats 1% of its remaining troops in food, and the army eats 3% of its
                // remaining troops in grain. Example: strike 35000 with divisor 4 costs the
                // attacker 8750 troops.
                GameData.stages[toCity].stats[codeNine] = GameData.stages[toCity].stats[codeNine] - damage;
                troops -= attackScore / maxStrategy;
                GameData.stages[toCity].stats[codeSix] = GameData.stages[toCity].stats[codeSix] - (GameData.stages[toCity].stats[codeNine] / 100);
                grain -= (troops * 3) / 100;
                // Each side's roll falls between its best and its summed strategy. Ties go to the
                // defender.
                int ourStrategyRoll = game.randomInt(attackerMaxStrategy, sumStrategy);
                int defStrategyRoll = game.randomInt(defenderMaxStrategy, defenderSumStrategy);
                // Random stratagems: the winner of the roll spends gold to harm the other side.
                switch (game.randomInt(0, 100) % 10) {
                    // Stratagem costs: 2 costs 80 and divides troops by randomInt(3, 5); 3 costs
                    // 50 and cuts training or attackBonus; 4 costs 30 and cuts food or grain; 6
                    // costs 80 with randomInt(4, 6); 9 costs 100 with randomInt(1, 3), where a
                    // roll of 1 removes all troops. A winner short of gold does nothing, and other
                    // results bring no stratagem.
                    case 2:
                        if (ourStrategyRoll > defStrategyRoll) {
                            if (gold > 80) {
                                GameData.stages[toCity].stats[codeNine] = GameData.stages[toCity].stats[codeNine] - (GameData.stages[toCity].stats[codeNine] / game.randomInt(3, codeFive));
                                gold -= 80;
                                break;
                            }
                        } else if (GameData.stages[toCity].stats[8] > 80) {
                            troops -= troops / game.randomInt(3, codeFive);
                            GameData.stages[toCity].stats[8] = GameData.stages[toCity].stats[8] - 80;
                            break;
                        }
                        break;
                    case 3:
                        if (ourStrategyRoll > defStrategyRoll) {
                            if (gold > 50) {
                                GameData.stages[toCity].stats[10] = GameData.stages[toCity].stats[10] - (GameData.stages[toCity].stats[10] / game.randomInt(3, codeFive));
                                gold -= 50;
                                break;
                            }
                        } else if (GameData.stages[toCity].stats[8] > 50) {
                            // The attacker's damage is recomputed from marchTroops, the troops at
                            // departure, not the current troops.
                            attackBonus -= attackBonus / game.randomInt(3, codeFive);
                            damage = marchTroops * ((attackBonus + attackerMaxCharm) / 100);
                            GameData.stages[toCity].stats[8] = GameData.stages[toCity].stats[8] - 50;
                            break;
                        }
                        break;
                    case codeFour:
                        if (ourStrategyRoll > defStrategyRoll) {
                            if (gold > 30) {
                                GameData.stages[toCity].stats[codeSix] = GameData.stages[toCity].stats[codeSix] - (GameData.stages[toCity].stats[codeSix] / game.randomInt(3, codeFive));
                                gold -= 30;
                                break;
                            }
                        } else if (GameData.stages[toCity].stats[8] > 30) {
                            grain -= grain / game.randomInt(3, codeFive);
                            GameData.stages[toCity].stats[8] = GameData.stages[toCity].stats[8] - 30;
                            break;
                        }
                        break;
                    case codeSix:
                        if (ourStrategyRoll > defStrategyRoll) {
                            if (gold > 80) {
                                GameData.stages[toCity].stats[codeNine] = GameData.stages[toCity].stats[codeNine] - (GameData.stages[toCity].stats[codeNine] / game.randomInt(4, 6));
                                gold -= 80;
                                break;
                            }
                        } else if (GameData.stages[toCity].stats[8] > 80) {
                            troops -= troops / game.randomInt(4, 6);
                            GameData.stages[toCity].stats[8] = GameData.stages[toCity].stats[8] - 80;
                            break;
                        }
                        break;
                    case 9:
                        if (ourStrategyRoll > defStrategyRoll) {
                            if (gold > codeHundred) {
                                GameData.stages[toCity].stats[codeNine] = GameData.stages[toCity].stats[codeNine] - (GameData.stages[toCity].stats[codeNine] / game.randomInt(1, 3));
                                gold -= codeHundred;
                                break;
                            }
                        } else if (GameData.stages[toCity].stats[8] > codeHundred) {
                            troops -= troops / game.randomInt(1, 3);
                            GameData.stages[toCity].stats[8] = GameData.stages[toCity].stats[8] - codeHundred;
                            break;
                        }
                        break;
                }
                round++;
            } else {
                won = true;
                if (GameData.stages[toCity].stats[codeNine] < 0) {
                    GameData.stages[toCity].stats[codeNine] = 0;
                }
                if (GameData.stages[toCity].stats[codeSix] < 0) {
                    GameData.stages[toCity].stats[codeSix] = 0;
                    break;
                } else {
                    break;
                }
            }
        }
        // autoWin applies only when the player's lord is the attacker.
        if (attacker == GameData.playerLord && autoWin) {
            won = true;
        }
        if (won) {
            statusText = new StringBuffer().append(attacker.lordName).append("胜利").toString();
            // frameCounter is cleared before each wait so every message stays for 30 painted
            // frames.
            frameCounter = 0;
            while (frameCounter < 30) {
            }
            int fled = 0;
            int slot = 0;
            // Generals that flee or die leave the garrison, so the slot only advances on surrender.
            while (true) {
                if (slot >= GameData.stages[toCity].garrisonList.items.size()) {
                    break;
                }
                int general = GameData.stages[toCity].garrisonList.getValueAt(slot);
                // Each defending general rolls 0 flee, 1 killed or 2 surrender; the defending
                // lord's own general always takes the flee path.
                fate = game.randomInt(0, 2);
                if (general == defender.generalIndex) {
                    fate = 0;
                }
                switch (fate) {
                    case 0:
                        int neighbor = 0;
                        // A general flees to the first neighbour that is the defender's own or
                        // unowned; neighbours held by any other lord are skipped, and with no such
                        // neighbour the general is killed.
                        while (neighbor < GameData.stages[toCity].neighbors.length) {
                            fled = 0;
                            if (GameData.stages[GameData.stages[toCity].neighbors[neighbor]].lordIndex != defender.owner && GameData.stages[GameData.stages[toCity].neighbors[neighbor]].lordIndex != -1) {
                                neighbor++;
                                continue;
                            }
                            GameData.stages[GameData.stages[toCity].neighbors[neighbor]].addGeneral(general);
                            GameData.stages[toCity].removeGeneral(general);
                            statusText = new StringBuffer().append(GameData.units[general].name).append("逃跑").append(GameData.stages[GameData.stages[toCity].neighbors[neighbor]].name).toString();
                            frameCounter = 0;
                            while (frameCounter < 30) {
                            }
                            fled = 1;
                            break;
                        }
                        if (fled == 0) {
                            defender.removeMember(general);
                            GameData.stages[toCity].removeGeneral(general);
                            GameData.units[general].dead = true;
                            statusText = new StringBuffer().append(GameData.units[general].name).append("被杀").toString();
                            frameCounter = 0;
                            while (frameCounter < 30) {
                            }
                        }
                        break;
                    case 1:
                        defender.removeMember(general);
                        GameData.stages[toCity].removeGeneral(general);
                        GameData.units[general].dead = true;
                        statusText = new StringBuffer().append(GameData.units[general].name).append("被杀").toString();
                        frameCounter = 0;
                        while (frameCounter < 30) {
                        }
                        break;
                    case 2:
                        // Surrendering generals change lord but stay in this garrison, which
                        // passes to the attacker below.
                        defender.removeMember(general);
                        attacker.addMember(general);
                        statusText = new StringBuffer().append(GameData.units[general].name).append("归降").append(attacker.lordName).toString();
                        frameCounter = 0;
                        while (frameCounter < 30) {
                        }
                        slot++;
                        break;
                    default:
                        break;
                }
            }
            // Ownership moves before the army's leftovers and generals arrive.
            defender.removeCity(toCity);
            attacker.addCity(toCity);
            // The army's troops, grain and gold that are left move into the captured city.
            GameData.stages[toCity].stats[codeNine] = GameData.stages[toCity].stats[codeNine] + troops;
            GameData.stages[toCity].stats[codeSix] = GameData.stages[toCity].stats[codeSix] + grain;
            GameData.stages[toCity].stats[8] = GameData.stages[toCity].stats[8] + gold;
            // Attacking generals leave fromCity's garrison for the captured city.
            for (int index = 0; index < attackers.length; index++) {
                if (attackers[index] != -1) {
                    GameData.stages[fromCity].removeGeneral(attackers[index]);
                    GameData.stages[toCity].addGeneral(attackers[index]);
                }
            }
        } else {
            statusText = new StringBuffer().append(attacker.lordName).append("失败").toString();
            frameCounter = 0;
            while (frameCounter < 30) {
            }
            for (int index = 0; index < attackers.length; index++) {
                if (attackers[index] != -1) {
                    // Each attacking general rolls 0 retreat, 1 defect or 2 killed; the attacking
                    // lord's own general always retreats and stays in fromCity.
                    fate = game.randomInt(0, 2);
                    if (attackers[index] == attacker.generalIndex) {
                        fate = 0;
                    }
                    switch (fate) {
                        case 0:
                            statusText = new StringBuffer().append(GameData.units[attackers[index]].name).append("撤回").toString();
                            frameCounter = 0;
                            while (frameCounter < 30) {
                            }
                            break;
                        // Defectors join the defender and its garrison in toCity.
                        case 1:
                            attacker.removeMember(attackers[index]);
                            GameData.stages[fromCity].removeGeneral(attackers[index]);
                            defender.addMember(attackers[index]);
                            GameData.stages[toCity].addGeneral(attackers[index]);
                            statusText = new StringBuffer().append(GameData.units[attackers[index]].name).append("归降").append(defender.lordName).toString();
                            frameCounter = 0;
                            while (frameCounter < 30) {
                            }
                            break;
                        case 2:
                            attacker.removeMember(attackers[index]);
                            GameData.stages[fromCity].removeGeneral(attackers[index]);
                            GameData.units[attackers[index]].dead = true;
                            statusText = new StringBuffer().append(GameData.units[attackers[index]].name).append("被杀").toString();
                            frameCounter = 0;
                            while (frameCounter < 30) {
                            }
                            break;
                    }
                }
            }
            // A failed attack raises the defender's training by 30 and lowers its defense by 20,
            // not below 0.
            GameData.stages[toCity].stats[codeTen] = GameData.stages[toCity].stats[codeTen] + 30;
            GameData.stages[toCity].stats[codeFive] = GameData.stages[toCity].stats[codeFive] - 20;
            if (GameData.stages[toCity].stats[codeFive] <= 0) {
                GameData.stages[toCity].stats[codeFive] = 0;
            }
        }
        return won;
    }

    /**
     * Rival lords' turn, then upkeep and the calendar. State 7 makes onKey ignore keys while
     * paint() counts frames for the waits, so this must run off the painting thread. Each living
     * lord in rivalLords takes five random actions on random owned cities, so each must own at
     * least one city.
     */
    public void runAiTurn() {
        game.state = 7;
        cityCursor.setOrder(cityCursor.defaultOrder);
        int turn = 0;
        // Rival lords whose own general is dead are skipped.
        for (int lord = 0; lord < GameData.rivalLords.length; lord++) {
            if (!GameData.units[GameData.rivalLords[lord].generalIndex].dead) {
                currentLordIndex = lord;
                statusText = new StringBuffer().append(GameData.rivalLords[currentLordIndex].lordName).append("策略中...").toString();
                cityCursor.setOrder(GameData.rivalLords[currentLordIndex].cities);
                frameCounter = 0;
                while (frameCounter < 30) {
                }
                for (int actionsLeft = codeFive; actionsLeft > 0; actionsLeft--) {
                    // Each of the five actions picks a random owned city and a random kind of
                    // action.
                    int selectedCity = game.randomInt(0, GameData.rivalLords[lord].cities.length - 1);
                    byte cityId = GameData.rivalLords[lord].cities[selectedCity];
                    switch (game.randomInt(0, 8)) {
                        // Cases 0 to 3 spend a random part of the city's gold on agriculture,
                        // commerce, flood control or defense with the same formula as the player,
                        // capped at 99.
                        case 0: {
                            int spent = game.randomInt(0, GameData.stages[cityId].stats[8]);
                            GameData.stages[cityId].stats[8] = GameData.stages[cityId].stats[8] - spent;
                            int gain = ((spent * game.randomInt(1, 10)) * GameData.units[GameData.rivalLords[lord].generalIndex].politics) / 50000;
                            GameData.stages[cityId].stats[codeThree] = GameData.stages[cityId].stats[codeThree] + gain;
                            if (GameData.stages[cityId].stats[codeThree] > 99) {
                                GameData.stages[cityId].stats[codeThree] = 99;
                                break;
                            }
                            break;
                        }
                        case 1: {
                            int spent = game.randomInt(0, GameData.stages[cityId].stats[8]);
                            GameData.stages[cityId].stats[8] = GameData.stages[cityId].stats[8] - spent;
                            int gain = ((spent * game.randomInt(1, 10)) * GameData.units[GameData.rivalLords[lord].generalIndex].politics) / 50000;
                            GameData.stages[cityId].stats[codeTwo] = GameData.stages[cityId].stats[codeTwo] + gain;
                            if (GameData.stages[cityId].stats[codeTwo] > 99) {
                                GameData.stages[cityId].stats[codeTwo] = 99;
                                break;
                            }
                            break;
                        }
                        case 2: {
                            int spent = game.randomInt(0, GameData.stages[cityId].stats[8]);
                            GameData.stages[cityId].stats[8] = GameData.stages[cityId].stats[8] - spent;
                            int gain = ((spent * game.randomInt(1, 10)) * GameData.units[GameData.rivalLords[lord].generalIndex].politics) / 50000;
                            GameData.stages[cityId].stats[codeFour] = GameData.stages[cityId].stats[codeFour] + gain;
                            if (GameData.stages[cityId].stats[codeFour] > 99) {
                                GameData.stages[cityId].stats[codeFour] = 99;
                                break;
                            }
                            break;
                        }
                        case codeThree: {
                            int spent = game.randomInt(0, GameData.stages[cityId].stats[8]);
                            GameData.stages[cityId].stats[8] = GameData.stages[cityId].stats[8] - spent;
                            int gain = ((spent * game.randomInt(1, 10)) * GameData.units[GameData.rivalLords[lord].generalIndex].politics) / 50000;
                            GameData.stages[cityId].stats[codeFive] = GameData.stages[cityId].stats[codeFive] + gain;
                            if (GameData.stages[cityId].stats[codeFive] > 99) {
                                GameData.stages[cityId].stats[codeFive] = 99;
                                break;
                            }
                            break;
                        }
                        // Recruits from up to a third of the population, with no 10000 minimum.
                        // Example: 900 people, roll 3 and charm 70 give 900 × 3 × 70 / 1000 = 189
                        // troops.
                        case codeFour: {
                            int newCount = game.randomInt(0, GameData.stages[cityId].stats[1] / 3);
                            GameData.stages[cityId].stats[1] = GameData.stages[cityId].stats[1] - newCount;
                            GameData.stages[cityId].stats[codeNine] = GameData.stages[cityId].stats[codeNine] + (((newCount * game.randomInt(1, codeFive)) * GameData.units[GameData.rivalLords[lord].generalIndex].charm) / 1000);
                            break;
                        }
                        // Training with a random general of the garrison, which must not be empty.
                        case codeFive: {
                            int generalIndex = GameData.stages[cityId].garrisonList.getValueAt(game.randomInt(0, GameData.stages[cityId].garrisonList.items.size() - 1));
                            GameData.stages[cityId].stats[10] = GameData.stages[cityId].stats[10] + (((GameData.units[generalIndex].martial * game.randomInt(1, 10)) * GameData.units[generalIndex].charm) / 1000);
                            break;
                        }
                        case codeSix: {
                            // Commerce below 50 invests gold in agriculture with a divisor of
                            // 5000, a tenth of the player's, and no cap.
                            if (GameData.stages[cityId].stats[codeTwo] < 50) {
                                int spent = game.randomInt(0, GameData.stages[cityId].stats[8]);
                                GameData.stages[cityId].stats[8] = GameData.stages[cityId].stats[8] - spent;
                                GameData.stages[cityId].stats[codeThree] = GameData.stages[cityId].stats[codeThree] + (((spent * game.randomInt(1, 10)) * GameData.units[GameData.rivalLords[lord].generalIndex].politics) / 5000);
                                break;
                            } else if (GameData.stages[cityId].stats[codeSix] > 100) {
                                if (GameData.stages[cityId].stats[8] < 50) {
                                    int sold = game.randomInt(50, GameData.stages[cityId].stats[codeSix] / 3);
                                    int income = (GameData.stages[cityId].stats[codeTwo] / 10) * sold;
                                    GameData.stages[cityId].stats[codeSix] = GameData.stages[cityId].stats[codeSix] - sold;
                                    GameData.stages[cityId].stats[8] = GameData.stages[cityId].stats[8] + (income / 6);
                                    break;
                                }
                            } else if (GameData.stages[cityId].stats[8] > 50) {
                                if (GameData.stages[cityId].stats[codeSix] < 100) {
                                    int spent = game.randomInt(10, GameData.stages[cityId].stats[8] / 3);
                                    int bought = (GameData.stages[cityId].stats[codeTwo] / 10) * spent;
                                    GameData.stages[cityId].stats[8] = GameData.stages[cityId].stats[8] - spent;
                                    GameData.stages[cityId].stats[codeSix] = GameData.stages[cityId].stats[codeSix] + (bought / 4);
                                    break;
                                }
                            } else {
                                int bonus = game.randomInt(0, 2);
                                GameData.stages[cityId].stats[8] = GameData.stages[cityId].stats[8] + (bonus * 100);
                                GameData.stages[cityId].stats[codeSix] = GameData.stages[cityId].stats[codeSix] + (bonus * 100);
                                break;
                            }
                            break;
                        }
                        case codeSeven: {
                            statusText = new StringBuffer().append(GameData.rivalLords[currentLordIndex].lordName).append("兵力调动...").toString();
                            frameCounter = 0;
                            while (frameCounter < 30) {
                            }
                            // Balances generals between the lord's fullest and emptiest garrisons;
                            // minStrength starts at 100 so any city with fewer generals can become
                            // the weakest.
                            int minStrength = 100;
                            byte weakestCity = GameData.rivalLords[lord].cities[0];
                            int maxStrength = 0;
                            byte strongestCity = GameData.rivalLords[lord].cities[0];
                            for (int k = 0; k < GameData.rivalLords[lord].cities.length; k++) {
                                if (GameData.stages[GameData.rivalLords[lord].cities[k]].garrisonList.items.size() < minStrength) {
                                    minStrength = GameData.stages[GameData.rivalLords[lord].cities[k]].garrisonList.items.size();
                                    weakestCity = GameData.rivalLords[lord].cities[k];
                                }
                                if (GameData.stages[GameData.rivalLords[lord].cities[k]].garrisonList.items.size() > maxStrength) {
                                    maxStrength = GameData.stages[GameData.rivalLords[lord].cities[k]].garrisonList.items.size();
                                    strongestCity = GameData.rivalLords[lord].cities[k];
                                }
                                // An unowned first neighbour becomes the destination.
                                int neighbor = 0;
                                if (neighbor < GameData.stages[GameData.rivalLords[lord].cities[k]].neighbors.length
                                        && GameData.stages[GameData.stages[GameData.rivalLords[lord].cities[k]].neighbors[neighbor]].lordIndex == -1) {
                                    weakestCity = GameData.stages[GameData.rivalLords[lord].cities[k]].neighbors[neighbor];
                                    minStrength = 0;
                                }
                            }
                            // Half the difference is moved. Example: 6 and 2 generals move 2; with
                            // an unowned neighbour as target, 6 and 0 move 3. The count is at most
                            // half of maxStrength, so enough distinct generals exist for the draw
                            // below.
                            int move_count = (maxStrength - minStrength) / 2;
                            if (move_count != 0) {
                                int[] moveCards = new int[move_count];
                                for (int slot = 0; slot < moveCards.length; slot++) {
                                    moveCards[slot] = -1;
                                }
                                int count = 0;
                                // Draws random positions from the strongest garrison until
                                // move_count distinct generals are collected; -1 marks free slots.
                                while (count < moveCards.length) {
                                    int newGeneralIndex = game.randomInt(0, maxStrength - 1);
                                    int general = GameData.stages[strongestCity].garrisonList.getValueAt(newGeneralIndex);
                                    boolean found = true;
                                    for (int slot = 0; slot < moveCards.length; slot++) {
                                        if (general == moveCards[slot]) {
                                            found = false;
                                            break;
                                        }
                                    }
                                    if (found) {
                                        for (int slot = 0; slot < moveCards.length; slot++) {
                                            if (moveCards[slot] == -1) {
                                                moveCards[slot] = general;
                                                count++;
                                                break;
                                            }
                                        }
                                    }
                                }
                                for (int slot = 0; slot < moveCards.length; slot++) {
                                    GameData.stages[strongestCity].removeGeneral(moveCards[slot]);
                                    GameData.stages[weakestCity].addGeneral(moveCards[slot]);
                                }
                                break;
                            } else {
                                break;
                            }
                        }
                        // Attack: scans the city's neighbours held by another lord, taking a weak
                        // one (defense below 70 and fewer troops) when randomInt(0, 5) gives 3 and
                        // any other when randomInt(0, 10) gives 5.
                        case 8: {
                            byte targetCity = -1;
                            int minGold = 0;
                            int minFood = 0;
                            for (int m = 0; m < GameData.stages[cityId].neighbors.length; m++) {
                                if (GameData.stages[GameData.stages[cityId].neighbors[m]].lordIndex != GameData.rivalLords[lord].owner
                                        && GameData.stages[GameData.stages[cityId].neighbors[m]].lordIndex != -1) {
                                    if (GameData.stages[GameData.stages[cityId].neighbors[m]].stats[5] < 70 && GameData.stages[GameData.stages[cityId].neighbors[m]].stats[codeNine] < GameData.stages[cityId].stats[codeNine]) {
                                        if (game.randomInt(0, codeFive) == codeThree) {
                                            targetCity = GameData.stages[cityId].neighbors[m];
                                            break;
                                        }
                                    } else if (game.randomInt(0, 10) == codeFive) {
                                        targetCity = GameData.stages[cityId].neighbors[m];
                                        break;
                                    }
                                }
                            }
                            if (targetCity != -1) {
                                // Sends a random number of distinct generals, at least one, drawn
                                // from the city's garrison the same way as above.
                                byte[] a_cards = new byte[game.randomInt(1, GameData.stages[cityId].garrisonList.items.size())];
                                for (int slot = 0; slot < a_cards.length; slot++) {
                                    a_cards[slot] = -1;
                                }
                                int tries = 0;
                                int filled = 0;
                                while (filled < a_cards.length) {
                                    int pickIndex = game.randomInt(0, GameData.stages[cityId].garrisonList.items.size() - 1);
                                    int general = GameData.stages[cityId].garrisonList.getValueAt(pickIndex);
                                    boolean isNew = true;
                                    for (int slot = 0; slot < a_cards.length; slot++) {
                                        if (a_cards[slot] == general) {
                                            isNew = false;
                                            break;
                                        }
                                    }
                                    if (isNew) {
                                        for (int slot = 0; slot < a_cards.length; slot++) {
                                            if (a_cards[slot] == -1) {
                                                a_cards[slot] = (byte) general;
                                                filled++;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Gold, troops and grain are each random amounts up to the city's
                                // stock; the city's defense serves as attackBonus.
                                int gold = game.randomInt(0, GameData.stages[cityId].stats[8]);
                                int troops = game.randomInt(0, GameData.stages[cityId].stats[codeNine]);
                                int grain = game.randomInt(0, GameData.stages[cityId].stats[codeSix]);
                                statusText = new StringBuffer().append(GameData.rivalLords[currentLordIndex].lordName).append("进攻").append(GameData.stages[targetCity].name).toString();
                                frameCounter = 0;
                                while (frameCounter < 30) {
                                }
                                resolveBattle(GameData.rivalLords[lord], a_cards, cityId, targetCity, troops, GameData.stages[cityId].stats[5], grain, gold);
                                checkBattleEnd();
                                // A game that has ended returns at once, skipping upkeep and the
                                // calendar.
                                if (game.state == 11 || game.state == 12) {
                                    return;
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
        // Upkeep once all rivals have acted: the player's action points refill to 5.
        GameData.playerLord.actionPoints = codeFive;
        for (int city = 0; city < GameData.stages.length; city++) {
            if (GameData.stages[city].lordIndex != -1) {
                for (int stat = 0; stat < GameData.stages[city].stats.length; stat++) {
                    // Every stat except rule loses 2 in owned cities; the floor at 0 then applies
                    // to all of them, rule included.
                    if (stat != 7) {
                        GameData.stages[city].stats[stat] = GameData.stages[city].stats[stat] - 2;
                    }
                    if (GameData.stages[city].stats[stat] <= 0) {
                        GameData.stages[city].stats[stat] = 0;
                    }
                }
            }
        }
        // Each turn moves the calendar two months. Example: month 11 becomes 13, so the year
        // advances, monthlyUpdate runs and the month restarts at 1.
        GameData.month += 2;
        if (GameData.month > 12) {
            GameData.year++;
            monthlyUpdate();
            GameData.month = 1;
        }
        // Disasters run every turn after the calendar, then the date is rebuilt; returnToMenu puts
        // the game back into state 5, which ends the key lock of state 7.
        applyDisasters();
        dateText = new StringBuffer().append(GameData.year).append("年").append(GameData.month).append("月").toString();
        returnToMenu();
    }
}
