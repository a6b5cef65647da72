/*
 * Draws three text screens chosen by the canvas state value: a story scroll, an ending scroll and
 * a paged help view. init must run after canvas.state is set, because it builds only the text for
 * that state, and paint and onKey read the state again, so the two match only while it is
 * unchanged. The scrolls move up one pixel per paint and accept a key only once they end. The help
 * view flips pages with wrap-around and switches to a new TitleScreen on the right soft key.
 */
package jallano;

/**
 *介绍/结尾/帮助 界面
 */
public class IntroScreen extends Screen {
	/**
	 * These are compared with canvas.state; being final with constant values, they can serve as
	 * case labels.
	 */
	private final byte STATE_STORY = 11;
	private final byte STATE_ENDING = 12;
	private final byte STATE_HELP = 13;
	private String[] storyLines;
	private String[] endingLines;
	private String[][] pages;
	private String[] pageButtons;
	private GameCanvas canvas;
	private int textX;
	/**
	 * Top y of the first scroll line, lowered by one on each paint so the lines move up.
	 */
	private int scrollY;
	private int pageIndex;
	/**
	 * Set once the scroll has gone far enough; until then onKey ignores keys in the story and
	 * ending states.
	 */
	private boolean finished;

	public IntroScreen() {
	}

	public void init(GameCanvas canvas) {
		this.canvas = canvas;
		this.textX = 5;
		this.scrollY = 128;
		this.finished = false;
		switch(this.canvas.state) {
		case STATE_STORY:
			// GameData.playerLord must be non-null when the story or the ending opens.
			this.storyLines = new String[]{ new StringBuffer().append(GameData.year).append("年，君主").append(GameData.playerLord.lordName).toString(),
            "励精图治，终于一统",
            "中原，结束了群雄割",
            "据，烽烟四起的三国",
            "时代。",
            "三十五年后，司马后",
            "人发迹河南，后夺天",
            "下，国号‘晋’。至",
            "此，中国历史进入了",
            "另一个时代。",
            "",
            "",
            "",
            "",
            "",
            "----END",
            "",
            "----青石制作" };
            break;
		case STATE_ENDING:
			this.endingLines = new String[]{ new StringBuffer().append(GameData.year).append("年，君主").append(GameData.playerLord.lordName).toString(),
            "灭亡，一统中原的",
            "夙愿灰飞湮灭。",
            "三十五年后，司马后",
            "人发迹河南，后夺天",
            "下，国号‘晋’。至",
            "此，结束了群雄割据",
            "烽烟四起的三国时代。",
            "",
            "",
            "",
            "",
            "",
            "----GAME OVER",
            "",
            "",
            "----青石制作" };
            break;
		case STATE_HELP:
			if (this.canvas.digitalRedEnabled) {
				this.pages = new String[][]{{ "        =游戏简介=",
					"滚滚长江东逝水，浪花",
                    "淘尽英雄；是非成败转",
                    "头空，青山依旧在，几",
                    "度夕阳红。此款游戏取",
                    "自经典策略游戏题材《",
                    "三国演义》，并针对移" },{ "        =游戏简介=",
					"动平台精心打造。游戏",
                    "风格古朴、典雅。具有",
                    "浓郁的中国特色。游戏",
                    "采取策略回合制。玩家",
                    "可以选择三国时代的任",
                    "何一位君主，制定自己" },{ "        =游戏简介=",
                    "的统一霸业，军事、内",
                    "政、战争、买卖等系统",
                    "使玩家在小小的手机上",
                    "就能充分领略到三国游",
                    "戏的美丽。上百名武将",
                    "更是为游戏增色不少" },{ "        =操作说明=",
                    "按方向键或数字键移",
                    "动光标选择指令",
                    "功能左键选择",
                    "功能右键放弃或返回",
                    "",
                    ""},{"发行：",
                    "星海网络发行服",
                    "务中心",
                    "客户支持邮件：",
                    "help@publisher.example",
                    "更多娱乐请访问：",
                    "www.publisher.example"},
                    {"版权所属：",
                    "青石互动娱乐开发",
                    "工作室",
                    "",
                    "更多帮助信息请访问：",
                    "www.studio.example",
                    new StringBuffer().append("游戏版本：").append(this.canvas.version).toString() } };
			} else {
				this.pages = new String[][]{{ "        =游戏简介=",
                    "滚滚长江东逝水，浪花",
                    "淘尽英雄；是非成败转",
                    "头空，青山依旧在，几",
                    "度夕阳红。此款游戏取",
                    "自经典策略游戏题材《",
                    "三国演义》，并针对移"
                    },{ "        =游戏简介=",
					"动平台精心打造。游戏",
                    "风格古朴、典雅。具有",
                    "浓郁的中国特色。游戏",
                    "采取策略回合制。玩家",
                    "可以选择三国时代的任",
                    "何一位君主，制定自己"
                    },{ "        =游戏简介=",
                    "的统一霸业，军事、内",
                    "政、战争、买卖等系统",
                    "使玩家在小小的手机上",
                    "就能充分领略到三国游",
                    "戏的美丽。上百名武将",
                    "更是为游戏增色不少"
                    },{ "        =操作说明=",
                    "按方向键或数字键移",
                    "动光标选择指令",
                    "功能左键选择",
                    "功能右键放弃或返回",
                    "",
                    ""
                    },{ "        =产品信息="  ,
                    "版权所属：",
                    "青石互动娱乐开发",
                    "工作室",
                    "更多帮助信息请访问：",
                    "www.studio.example",
                    new StringBuffer().append("游戏版本：").append(this.canvas.version).toString()
                    } };
			}

			// Bottom bar labels: a left action, a page counter starting at 1 of the page count,
			// and a back label on the right.
			this.pageButtons = new String[]{ "翻页", new StringBuffer().append("1/").append(this.pages.length).toString(), "返回" };
			// Help text is drawn from a fixed top of 5, so this value is not read in the help
			// state.
			this.scrollY = 5;
		}

	}

	public void paint() {
		this.canvas.graphics.setColor(0);
		// Clears to black on each frame so lines from the previous scroll position disappear.
		this.canvas.graphics.fillRect(0, 0, this.canvas.width, this.canvas.height);
		this.canvas.graphics.setColor(200, 200, 200);
		int i;
		switch(this.canvas.state) {
		case STATE_STORY:
			for(i = 0; i < this.storyLines.length; ++i) {
				this.canvas.graphics.drawString(this.storyLines[i], this.textX, this.scrollY + GameFont.lineHeight * i, 0);
			}

			// Scrolling stops once the top line is 11 line heights above the top; with a 12-pixel
			// line height it reaches -132 after 260 paints from 128, and the next paint sets
			// finished.
			if (this.scrollY > 0 - GameFont.lineHeight * 11) {
				--this.scrollY;
			} else {
                this.finished = true;
			}
			break;
		case STATE_ENDING:
			for(i = 0; i < this.endingLines.length; ++i) {
				this.canvas.graphics.drawString(this.endingLines[i], this.textX, this.scrollY + GameFont.lineHeight * i, 0);
			}

			// The ending stops one line height sooner, at 10 line heights above the top, for
			// example -120 with a 12-pixel line height.
			if (this.scrollY > 0 - GameFont.lineHeight * 10) {
				--this.scrollY;
			} else {
                this.finished = true;
			}
			break;
		case STATE_HELP:
			int lineCount = this.pages[this.pageIndex].length;
			for(i = 0; i < lineCount; ++i) {
				// Help lines get 2 extra pixels of spacing and start at a fixed top of 5,
				// independent of scrollY.
				this.canvas.graphics.drawString(this.pages[this.pageIndex][i], 5, 5 + (GameFont.lineHeight + 2) * i, 0);
			}
			this.canvas.graphics.setColor(255, 0, 0);
			// The buttons share one bottom row: the left label at x 5, the counter centred by its
			// measured width, and the back label right-aligned 5 pixels from the edge.
			this.canvas.graphics.drawString(this.pageButtons[0], 5, this.canvas.height - GameFont.lineHeight - 2, 0);
			this.canvas.graphics.drawString(this.pageButtons[1], (this.canvas.width - GameFont.font.stringWidth(this.pageButtons[1])) / 2, this.canvas.height - GameFont.lineHeight - 2, 0);
			this.canvas.graphics.drawString(this.pageButtons[2], this.canvas.width - GameFont.font.stringWidth(this.pageButtons[2]) - 5, this.canvas.height - GameFont.lineHeight - 2, 0);
		}

	}

	public void onKey(int keyCode) {
		switch(this.canvas.state) {
		case STATE_STORY:
		case STATE_ENDING:
			// Any key leaves, but only after the scroll has finished.
			if (this.finished) {
				this.canvas.setScreen(new TitleScreen());
			}
			break;
		case STATE_HELP:
			switch(keyCode) {
			case GameCanvas.KEY_SOFT_RIGHT:
				this.canvas.setScreen(new TitleScreen());
				break;
			case GameCanvas.KEY_FIRE:
			case GameCanvas.KEY_DOWN:
				// Fire and down move forward and wrap; with 6 pages, pressing on index 5 goes back
				// to index 0.
				if (this.pageIndex < this.pages.length - 1) {
					++this.pageIndex;
				} else {
					this.pageIndex = 0;
				}
				break;
			case GameCanvas.KEY_UP:
				if (this.pageIndex > 0) {
					--this.pageIndex;
				} else {
					// Up from the first page wraps to the last page.
					this.pageIndex = this.pages.length - 1;
				}
			}

			// Rebuilt after each help key from the new index; for example, index 2 of 5 shows 3/5.
			this.pageButtons[1] = new StringBuffer().append(this.pageIndex + 1).append("/").append(this.pages.length).toString();
		}

	}
}
