/*
 * Runs the in-game menu that resumes play, saves, loads or returns to the title screen, keeping
 * its phase in the shared game.state rather than in a field of its own. init starts the slide
 * phase, in which each paint call widens the panel until it snaps to full size, and only then
 * draws the entries and the yellow focus box. A save or load that succeeds switches to a progress
 * bar that hands over to StrategyScreen. A failure shows an error for a counted number of frames
 * and then returns to the menu. paint must be called every frame for these counters to move.
 */
package jallano;

public class MenuScreen extends Screen {


	int panelHeight;
	int panelWidth;
	int panelX, panelY;

	public ImageHolder background;

	public GameCanvas game;

	public int selectedIndex;

	public String[] menuItems;
	public String[] statusTexts;


	/**
	 * These values are compared with game.state; 5 is also the value TitleScreen sets before
	 * opening StrategyScreen.
	 */
	public final byte STATE_MAP = 5;
	public final byte STATE_EXIT = -1;
	public final byte STATE_PROGRESS = 6;
	public final byte STATE_MESSAGE = 7;
	public final byte STATE_SLIDE = 8;
	public String errorText = "档案读写错误";

	public MenuScreen() {
		menuItems = new String[4];
		menuItems[0] = "继续游戏";
		menuItems[1] = "保存进度";
		menuItems[2] = "读取进度";
		menuItems[3] = "回主菜单";

		statusTexts = new String[3];
		statusTexts[0] = "";
		statusTexts[1] = "保存……";
		statusTexts[2] = "读取……";

		selectedIndex = 0;
	}

	/**
	 * Prepares the screen for display.
	 */
	public void init(GameCanvas game) {
		this.game = game;
		background = new ImageHolder("/hz.png");

		panelWidth = 0;



		panelHeight =  55;

		// Starts at the right edge of the final panel, which spans 8/10 of the width and is
		// centred: for width 176 that is 20 + 136 = 156.
		panelX = ((this.game.width - ((this.game.width / 10) * 8)) / 2) + ((this.game.width / 10 ) * 8);
		panelY = (this.game.height - panelHeight) / 2;
		this.game.state = STATE_SLIDE;
	}

	/**
	 * Draws the menu screen for the current state.
	 */
	public void paint() {
		switch (this.game.state) {
			// 保存、读取进度
			case STATE_PROGRESS:
				this.game.graphics.setColor(0x83, 0x06, 0x1B);
				this.game.graphics.fillRect(0, 0, this.game.width, this.game.height);
				this.game.graphics.setColor(0xDC, 0xDC, 0xDC);
				this.game.graphics.drawString(statusTexts[0], (this.game.width - 100) / 2, (this.game.height - 10) / 2 - GameFont.lineHeight, 0);
				this.game.graphics.fillRect( (this.game.width - 100) / 2,
						(this.game.height-10) / 2, selectedIndex, 10 );
				this.game.graphics.drawRect( (this.game.width - 100) / 2,
						(this.game.height-10) / 2, 100, 10 );
				// selectedIndex doubles as the bar width in pixels and rises by one per frame; at
				// 101 the full 100-pixel bar has been drawn.
				selectedIndex++;
				if (selectedIndex == 101) {
					this.game.state = STATE_MAP;
					this.game.setScreen(new StrategyScreen());
				}
				break;

			// 档案读写错误, 显示50帧后返回菜单
			case STATE_MESSAGE:
				this.game.graphics.setColor(0x83, 0x06, 0x1B);
				this.game.graphics.fillRect(0, 0, this.game.width, this.game.height);
				this.game.graphics.setColor(0xFF, 0xFF, 0xFF);
				this.game.graphics.drawString(this.errorText,
						(this.game.width - GameFont.font.stringWidth(this.errorText)) / 2,
						(this.game.height - GameFont.lineHeight) / 2, 0);
				selectedIndex++;
				if (selectedIndex == 50) {
					this.game.state = STATE_SLIDE;
					selectedIndex = 0;
				}
				break;

			// 菜单滑出
			case STATE_SLIDE:
				this.game.graphics.setColor(138,65,25);
				this.game.graphics.fillRect(0, 0, this.game.width, this.game.height);
				panelX -= 3;//菜单向左移3个象素
				panelWidth += 3;//菜单宽度增加3个象素
				// Once past two thirds of the width, the panel snaps to its final place. For width
				// 176 that happens at width 117, after 39 frames. Because the 3-pixel step runs on
				// every frame, the snap also holds the panel there on later frames.
				if (panelWidth > (this.game.width / 3) * 2)
				{
					panelX = (this.game.width - ((this.game.width / 10) * 8)) / 2;
					panelWidth = (this.game.width / 10) * 8;
				}
				//绘制菜单
				this.game.graphics.setColor(181,148,99);
				this.game.graphics.fillRect(panelX, panelY + 3, panelWidth, panelHeight);
				// The left and right edges are made of one row-high slice of the background per
				// entry, capped by 4-pixel pieces above and below.
				for (int i = 0; i < 4; i++) {
					this.game.drawImage(panelX - 7, panelY + 2 + ((GameFont.lineHeight + 2) * i),
							background.getWidth(), GameFont.lineHeight + 2, 0, 3, background);
					this.game.drawImage(panelX + panelWidth - 1, panelY + 2 + ((GameFont.lineHeight + 2) * i),
							background.getWidth(), GameFont.lineHeight + 2, 0, 3, background);
				}
				this.game.drawImage(panelX - 7, panelY + 2 - 4,
						background.getWidth(), 4, 0, 0, background);
				this.game.drawImage(panelX - 7, panelY + 2 + (GameFont.lineHeight + 2) * 4,
						background.getWidth(), 4, 0, 22, background);
				this.game.drawImage(panelX + panelWidth - 1, panelY + 2 - 4,
						background.getWidth(), 4, 0, 0, background);
				this.game.drawImage(panelX + panelWidth - 1, panelY + 2 + (GameFont.lineHeight + 2) * 4,
						background.getWidth(), 4, 0, 22, background);
				if (panelWidth != ((this.game.width / 10) * 8))//如果菜单未滑出完毕
					break;//退出
				this.game.graphics.setColor(0x00, 0x00, 0x00);
				//绘制菜单文字
				for (int i = 0; i < (this.menuItems.length); i++) {
					this.game.graphics.drawString(this.menuItems[i],
							(this.game.width - GameFont.font.stringWidth(this.menuItems[i])) / 2,
							panelY + 4 + ((GameFont.lineHeight + 2) * i), 0);
				}
				//绘制焦点
				this.game.graphics.setColor(0xFF, 0xFF, 0x00);//黄
				this.game.graphics.drawRoundRect(
						panelX + 2,
						panelY + 3 + ((GameFont.lineHeight + 2) * selectedIndex),
						panelWidth - 4,
						GameFont.lineHeight + 1,
						6, 6);
				break;
		}
	}

	/**
	 * Handles key input while the menu is shown.
	 */
public void onKey(int key) {

	switch (this.game.state) {

			case STATE_SLIDE:
				//按键处理: -1 上移, -2 下移, -6 确认选择
				if (key == GameCanvas.KEY_UP) {
					selectedIndex--;
					if (selectedIndex < 0)
						selectedIndex = 3;
				} else if (key == GameCanvas.KEY_DOWN) {
					selectedIndex++;
					selectedIndex %= 4;
				} else if (key == GameCanvas.KEY_FIRE) {
					switch (selectedIndex)//判断选择的菜单项并进入其子菜单
					{
						case 0://继续游戏

							this.game.state = STATE_MAP;
							this.game.setScreen(new StrategyScreen());
							break;

						case 1://保存进度
							// statusTexts[0] is what the progress phase prints above its bar.
							if (new SaveManager().save() ) {
								statusTexts[0] = statusTexts[1];//"保存……";
								this.game.state = STATE_PROGRESS;

							} else {
								// Reset so the error counter runs from 0 to 50.
								selectedIndex = 0;
								this.game.state = STATE_MESSAGE;

							}

							break;


						case 2://读取进度
							if (new SaveManager().load()) {

								statusTexts[0] = statusTexts[2];//"读取……";
								this.game.state = STATE_PROGRESS;
							} else {
								this.game.state = STATE_MESSAGE;
							}
							break;
						case 3://回主菜单

							this.game.state = STATE_EXIT;
							this.game.setScreen(new TitleScreen());
						   break;

					}
				}
				break;

	}
}
}
