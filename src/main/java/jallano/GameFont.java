/*
 * Builds one shared font and publishes its character width and line height in static fields that
 * the screens read.
 */
package jallano;

import javax.microedition.lcdui.Font;

public class GameFont {
	public static Font font = null;//游戏使用的字体
	public static short charWidth = 0;
	public static short lineHeight = 0;
	public static final int MODE_CHINESE = 0;
	public static final int MODE_ASCII = 1;

	/**
	 * @param mode 按中文(MODE_CHINESE)或英文(MODE_ASCII)字符测量字宽
	 * @param canvas 主界面
	 */
	public GameFont(int mode, GameCanvas canvas) {
		// System face, plain style, small size; until this constructor runs, charWidth and
		// lineHeight stay 0, and a mode other than the two constants leaves charWidth unchanged.
		font = Font.getFont(0, 0, 8);
		switch(mode) {
			case MODE_CHINESE:
				charWidth = (short)font.charWidth('中');
				break;
			case MODE_ASCII:
				charWidth = (short)font.charWidth('A');
		}
		lineHeight = (short)font.getHeight();
	}
}
