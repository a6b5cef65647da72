/*
 * Runs the title screen, from which a game is started or loaded, as a set of phases stored in the
 * shared game.state. init resets GameData through data.init and fills a ListMenu with every lord
 * that has an owner. From the sliding five-entry menu, a new game opens a bottom bar with that
 * lord list, then a summary of the chosen lord with a confirm dialog. Confirming sets the player
 * and rival lords and opens StrategyScreen. Loading a save shows a progress bar on success or an
 * error message on failure. The other entries open NameScreen or IntroScreen, or exit. paint must
 * run each frame, because its phases advance by frame counters.
 */
package jallano;

public class TitleScreen extends Screen {
    private GameCanvas game;
    public ListMenu menu;
    public String[] menuItems = new String[5];
    public ImageHolder backgroundImage;
    public ImageHolder logoImage;
    /**
     * Index into GameData.lords of the lord picked from the list.
     */
    public int selectedLord;
    /**
     * Besides the highlighted menu row, this serves as the frame counter of the loading and error
     * phases.
     */
    public short selectedIndex;
    public short panelY, panelHeight;
    public short panelX, panelWidth;

    public ConfirmDialog dialog;
    /**
     * STATE_SLIDE_OUT shares the value 0 with this constant, and the switch labels use
     * STATE_SLIDE_OUT; STATE_MENU also covers the slide-in animation of the main menu.
     */
    private final byte STATE_SLIDE_IN = 0;
    private final byte STATE_MENU = -1;

    private final byte STATE_CONFIRM = 4;
    private final byte STATE_SLIDE_OUT = 0;
    private final byte STATE_LOADING = 1;
    private final byte STATE_NEW_GAME = 5;
    private final byte STATE_MESSAGE = 6;
    private final byte STATE_HELP = 13;

    private String selectPrompt = "请选择君主";
    private String loadingText;
    private String loadErrorText = "读档错误";
    /**
     * Five text lines drawn on the confirm screen, filled when a lord is picked.
     */
    private String[] summaryLines;

    public TitleScreen() {
        this.summaryLines = new String[5];
        // A new game starts at month 1 of year 209; a successful load overwrites both.
        GameData.year = 209;
        GameData.month = 1;
    }

    public void init(GameCanvas game) {
        this.game = game;
        // GameData is initialised before the lord list is built from it.
        this.game.data.init(this.game);

        this.game.state = STATE_MENU;

        this.loadingText = "读取……";

        this.backgroundImage = new ImageHolder("/hz.png");
        this.logoImage = new ImageHolder("/logo.png");
        this.menuItems[0] = "新游戏";
        this.menuItems[1] = "新君主";
        this.menuItems[2] = "帮助";
        this.menuItems[3] = "提取进度";
        this.menuItems[4] = "退出游戏";

        this.menu = new ListMenu(this.game, (byte) 0);
        this.menu.setSize(4, 7);
        // Only lords whose owner is not -1 are offered. The stored value is the index into
        // GameData.lords, which getSelectedValue returns later.
        for (int i = 0; i < GameData.lords.length; i++) {
            if (GameData.lords[i].owner != -1)
                this.menu.addItem(GameData.lords[i].lordName, i);
        }

        this.dialog = new ConfirmDialog(this.game);

        this.panelWidth = 0;
        // Five rows of lineHeight + 2 pixels, one per menu entry.
        this.panelHeight = (short) ((GameFont.lineHeight + 2) * 5);

        // Starts at the right edge of the final centred panel, which is 8/10 of the width wide:
        // for width 176, 20 + 136 = 156, with width 0.
        this.panelX = (short) (((this.game.width - ((this.game.width / 10) * 8)) / 2) + ((this.game.width / 10) * 8));

        // Centred vertically, then moved 10 pixels down.
        this.panelY = (short) (((this.game.height - this.panelHeight) / 2) + 10);
        this.selectedIndex = 0;

    }

    public void paint() {
        switch (this.game.state) {
            // 菜单滑入
            case STATE_MENU: // 绘制菜单界面

                // 设置颜色
                this.game.graphics.setColor(0x83, 0x06, 0x1B);
                // 画底图
                this.game.graphics.fillRect(0, 0, this.game.width, this.game.height);

                // 画logo
                this.game.drawImage((this.game.width - logoImage.getWidth()) / 2, 10,
                        logoImage.getWidth(), logoImage.getHeight(), 0, 0, logoImage);

                // 菜单出现效果
                this.panelX -= 3;// 菜单向左移3个象素
                this.panelWidth += 3;// 菜单宽度增加3个象素
                // Past two thirds of the width the panel snaps to its final size. Because the
                // 3-pixel step runs on every paint, this snap also holds the panel in place on
                // later frames. For width 176 it first happens at width 117, after 39 frames.
                if (this.panelWidth > (this.game.width / 3) * 2)
                {
                    this.panelX = (short) ((this.game.width - ((this.game.width / 10) * 8)) / 2);
                    this.panelWidth = (short) ((this.game.width / 10) * 8);
                }

                // 绘制菜单
                this.game.graphics.setColor(0xB5, 0x94, 0x63);
                this.game.graphics.fillRect(this.panelX, this.panelY + 3, this.panelWidth,
                        this.panelHeight);

                // Each side edge is built from one row-high background slice per entry, with
                // 4-pixel pieces above and below.
                for (int i = 0; i < 5; i++) {
                    this.game.drawImage(this.panelX - 7, this.panelY + 2 + ((GameFont.lineHeight + 2) * i),
                            this.backgroundImage.getWidth(), GameFont.lineHeight + 2, 0, 3, this.backgroundImage);
                    this.game.drawImage(this.panelX + this.panelWidth - 1, this.panelY + 2 + ((GameFont.lineHeight + 2) * i),
                            this.backgroundImage.getWidth(), GameFont.lineHeight + 2, 0, 3, this.backgroundImage);
                }

                this.game.drawImage(this.panelX - 7, this.panelY + 2 - 4,
                        this.backgroundImage.getWidth(), 4, 0, 0, this.backgroundImage);
                this.game.drawImage(this.panelX - 7, this.panelY + 2 + ((GameFont.lineHeight + 2) * 5),
                        this.backgroundImage.getWidth(), 4, 0, 22, this.backgroundImage);
                this.game.drawImage(this.panelX + this.panelWidth - 1, this.panelY + 2 - 4,
                        this.backgroundImage.getWidth(), 4, 0, 0, this.backgroundImage);
                this.game.drawImage(this.panelX + this.panelWidth - 1, this.panelY + 2 + ((GameFont.lineHeight + 2) * 5),
                        this.backgroundImage.getWidth(), 4, 0, 22, this.backgroundImage);

                // Entry text, focus box and version are drawn only once the panel has reached its
                // final width.
                if (this.panelWidth != ((this.game.width / 10) * 8))
                    break;
                this.game.graphics.setColor(0x00, 0x00, 0x00);

                // 绘制菜单文字
                for (int i = 0; i < this.menuItems.length; i++) {
                    this.game.graphics.drawString(this.menuItems[i],
                            ((this.game.width - GameFont.font.stringWidth(this.menuItems[i])) / 2),
                            this.panelY + 4 + ((GameFont.lineHeight + 2) * i),
                            0);
                }

                // 绘制选中条目框
                this.game.graphics.setColor(0xFF, 0xFF, 0x00);
                this.game.graphics.drawRoundRect(this.panelX + 2, this.panelY + 3
                        + ((GameFont.lineHeight + 2) * selectedIndex), this.panelWidth - 4,
                        GameFont.lineHeight + 1, 6, 6);

                this.game.graphics.setColor(181, 148, 99);
                this.game.graphics.drawString(this.game.version, 2, this.game.height - GameFont.lineHeight - 2,
                        0);

                break;

            // 菜单滑出
            case STATE_SLIDE_OUT:
                this.game.graphics.setColor(0x49, 0x38, 0x0E);
                this.game.graphics.fillRect(0, 0, this.game.width, this.game.height);

                this.game.graphics.setColor(0xB5, 0x94, 0x63);

                // The bar grows 10 pixels leftward per frame until its left edge is no longer
                // positive, then it is pinned to the full width and the prompt appears. For width
                // 176 the edge goes 176, 166, … 6, -4, so the pin happens on the 19th frame.
                if (this.panelX > 0) {
                    this.panelX -= 10;// 菜单向左移10个象素
                    this.panelWidth += 10;// 菜单宽度增加10个象素
                    this.game.graphics.fillRect(this.panelX, this.panelY, this.panelWidth,
                            this.panelHeight);
                } else {
                    this.panelX = 0;
                    this.panelWidth = (short) (this.game.width);
                    this.game.graphics.fillRect(this.panelX, this.panelY, this.panelWidth,
                            this.panelHeight);
                    this.game.graphics.setColor(0xFF, 0xFF, 0xFF);
                    this.game.graphics.drawString(this.selectPrompt, this.panelX + 5, this.panelY + 2,
                            0);
                }
                // The lord list is drawn on every frame of this phase, including during the slide.
                this.menu.paint(0, 0);
                break;

            // 显示君主信息并确认
            case STATE_CONFIRM:
                this.game.graphics.setColor(0x08, 0x47, 0x0C);
                this.game.graphics.fillRect(0, 0, this.game.width, this.game.height);
                this.game.graphics.setColor(0xFF, 0xFF, 0xFF);
                // Rows are lineHeight + 10 pixels apart, starting 2 pixels from the top.
                for (int i = 0; i < this.summaryLines.length; i++)
                    this.game.graphics.drawString(this.summaryLines[i], 5, 2 + (i * (GameFont.lineHeight + 10)),
                            0);
                // The dialog sits in the bottom-right corner, two command images wide from the
                // right edge.
                this.dialog.paint(this.game.width - (GameData.commandImage.getWidth() * 2),
                        this.game.height - GameData.commandImage.getHeight());
                break;
            case STATE_LOADING:
                this.game.graphics.setColor(0x83, 0x06, 0x1B);
                this.game.graphics.fillRect(0, 0, this.game.width, this.game.height);

                this.game.graphics.setColor(0xDC, 0xDC, 0xDC);
                this.game.graphics.drawString(this.loadingText, (this.game.width - 100) / 2,
                        (this.game.height - 10) / 2 - GameFont.lineHeight, 0);
                // selectedIndex is the filled width in pixels of the 100-pixel bar. Reaching 101
                // means the whole bar has been shown, and the strategy screen opens with the
                // loaded GameData.
                this.game.graphics.fillRect((this.game.width - 100) / 2,
                        (this.game.height - 10) / 2, this.selectedIndex, 10);

                this.game.graphics.drawRect((this.game.width - 100) / 2,
                        (this.game.height - 10) / 2, 100, 10);

                this.selectedIndex++;
                if (this.selectedIndex == 101) {
                    this.game.state = STATE_NEW_GAME;
                    this.game.setScreen(new StrategyScreen());

                }
                break;
            case STATE_MESSAGE: // load error - show message for 50 frames then return
                this.game.graphics.setColor(0x83, 0x06, 0x1B);
                this.game.graphics.fillRect(0, 0, this.game.width, this.game.height);
                this.game.graphics.setColor(0xFF, 0xFF, 0xFF);
                this.game.graphics.drawString(this.loadErrorText, (this.game.width - GameFont.font.stringWidth(this.loadErrorText)) / 2,
                        (this.game.height - GameFont.lineHeight) / 2, 0);

                this.selectedIndex++;
                // After 50 frames the menu returns. The panel keeps its final position, so the
                // menu shows at once without sliding again.
                if (this.selectedIndex == 50) {
                    this.game.state = STATE_MENU;
                    this.selectedIndex = 0;
                }
                break;
        }
    }

    public void onKey(int key) {
        int i;
        switch (game.state) {
            case STATE_MENU:
                switch (key) {
                    case GameCanvas.KEY_UP: // 上移
                        selectedIndex--;
                        // Up from the first row wraps to the fifth; down wraps by modulo 5.
                        if (selectedIndex < 0) {
                            selectedIndex = 4;
                        }
                        break;

                    case GameCanvas.KEY_DOWN: // 下移
                        selectedIndex++;
                        selectedIndex %= 5;
                        break;

                    case GameCanvas.KEY_FIRE: // 确认选择
                        switch (selectedIndex) {
                            case 0:// 新游戏
                                // The panel fields are reused for a bar lineHeight + 8 tall along
                                // the bottom edge, starting off-screen at the right with width 0.
                                panelWidth = 0;
                                panelHeight = (short) (GameFont.lineHeight + 8);

                                panelX = (short) (game.width);
                                panelY = (short) (game.height - panelHeight);

                                game.state = STATE_SLIDE_OUT;
                                this.menu.show();
                                break;
                            case 1:
                                game.state = STATE_SLIDE_OUT;
                                this.game.setScreen(new NameScreen());
                                break;
                            case 2:
                                this.game.state = STATE_HELP;
                                this.game.setScreen(new IntroScreen());
                                break;
                            case 3:
                                if (new SaveManager().load()) {
                                    // Zeroing selectedIndex starts the progress bar empty. The
                                    // logo is only drawn in the menu phase, so it is dropped here.
                                    selectedIndex = 0;
                                    this.logoImage = null;
                                    this.game.state = STATE_LOADING;
                                } else {
                                    this.selectedIndex = 0;
                                    // load assigns fields as it reads them and may have stopped
                                    // partway, so GameData is initialised again before the error
                                    // is shown. selectedIndex is zeroed so the message runs 50
                                    // frames.
                                    this.game.data.init(this.game);

                                    this.game.state = STATE_MESSAGE;
                                }
                                break;
                            case 4:
                                game.requestExit();
                                break;
                        }
                        break;

                }
                break;
            case STATE_SLIDE_OUT:
                // Keys go to the lord list first; only a true result from handleKey goes on to
                // build the summary.
                if (!this.menu.handleKey(key))
                    break;
                // getSelectedValue gives back the GameData.lords index stored by init.
                this.selectedLord = this.menu.getSelectedValue();

                this.summaryLines[0] = "君主:  " + GameData.lords[this.selectedLord].lordName;
                this.summaryLines[1] = "城市:";
                // Each city name gets a trailing comma, including the last.
                for (i = 0; i < GameData.lords[this.selectedLord].cities.length; i++) {
                    byte stageIndex = GameData.lords[this.selectedLord].cities[i];
                    this.summaryLines[1] += GameData.stages[stageIndex].name + ",";
                }

                this.summaryLines[2] = "武将:";
                this.summaryLines[3] = "         ";
                // 武将名分两行交替显示
                i = 0;
                while (i < GameData.lords[this.selectedLord].members.length) {
                    byte memberIndex = GameData.lords[this.selectedLord].members[i];
                    this.summaryLines[2] += GameData.units[memberIndex].name + ",";
                    i++;
                    if (i < GameData.lords[this.selectedLord].members.length) {
                        memberIndex = GameData.lords[this.selectedLord].members[i];
                        this.summaryLines[3] += GameData.units[memberIndex].name + ",";
                        i++;
                    }
                }
                this.summaryLines[4] = "是否这样决定?";


                this.dialog.show();
                this.game.state = STATE_CONFIRM;
                this.selectedIndex = 255;
                break;
            case STATE_CONFIRM:
                // Only results 1 and 0 act; any other value keeps this phase.
                int command = this.dialog.handleKey(key);
                if (command == 1) { // confirmed - start the game with the selected lord
                    GameData.playerLord = GameData.lords[this.selectedLord];
                    // The player starts with 5 action points and each rival with 3.
                    GameData.playerLord.setActionPoints(5);

                    // Collect the other active lords
                    GameData.rivalLords = new Garrison[9];
                    // rivalLords is fixed at 9 slots, so at most nine other lords with an owner
                    // fit. Slots after the last one filled stay null.
                    int g = 0;
                    for (i = 0; i < GameData.lords.length; i++) {
                        // Rivals are the other lords with an owner, in table order, matching the
                        // lords listed in the menu minus the player.
                        if ((GameData.playerLord != GameData.lords[i])
                                && (GameData.lords[i].owner != -1)) {
                            GameData.rivalLords[g] = GameData.lords[i];
                            GameData.rivalLords[g].setActionPoints(3);
                            g++;
                        }
                    }

                    this.game.setScreen(new StrategyScreen());
                    this.game.state = STATE_NEW_GAME;
                } else {
                    if (command == 0) { // cancelled - back to the main menu
                        // The main menu geometry is restored to its init values, since the
                        // new-game bar changed it, so the menu slides in again.
                        this.panelWidth = 0;

                        this.panelHeight = (short) ((GameFont.lineHeight + 2) * 5);
                        this.panelX = (short) (((this.game.width - ((this.game.width / 10) * 8)) / 2)
                                + ((this.game.width / 10) * 8));

                        this.panelY = (short) (((this.game.height - this.panelHeight) / 2) + 10);

                        this.selectedIndex = 0;
                        this.game.state = STATE_MENU;
                    }
                }
                break;

        }
    }

}
