/*
 * Holds up to twelve text lines and paints them over a full-canvas frame in one of three layouts,
 * passing keys to a ConfirmDialog in text mode. setLines sets both the content and the mode that
 * paint and handleKey branch on. show and hide switch painting on and off.
 */
package jallano;

//消息框
public class MessageBox {
	private byte mode;
	public String[] lines;
	public short offsetX;
	public short offsetY;
	public short width;
	public short height;
	public GameCanvas canvas;
	public boolean visible;
	public ConfirmDialog cursor;
	public static final byte MODE_TEXT = 0;
	public static final byte MODE_CONFIRM = 1;
	public static final byte MODE_MENU = 2;
	public static final String CONFIRM_LABEL = "确定";

	public MessageBox(GameCanvas canvas) {
		this.canvas = canvas;
		this.visible = false;
		this.cursor = new ConfirmDialog(this.canvas);
		// Twelve fixed slots filled with empty strings, so paint can draw every slot without null
		// checks.
		this.lines = new String[12];

		for(int i = 0; i < this.lines.length; ++i) {
			this.lines[i] = "";
		}

	}

	/**
	 * source may hold at most twelve entries; slots past its length are blanked so old text does
	 * not remain.
	 */
	public void setLines(String[] source, byte mode) {
		this.mode = mode;

		int i;
		for(i = 0; i < source.length; ++i) {
			this.lines[i] = source[i];
		}

		for(i = source.length; i < this.lines.length; ++i) {
			this.lines[i] = "";
		}

	}

	public int handleKey(int keyCode) {
		switch(this.mode) {
		case MODE_TEXT:
			// Text mode passes the choice to the dialog, confirm mode ends on any key with 1, and
			// menu mode returns -1.
			return this.cursor.handleKey(keyCode);
		case MODE_CONFIRM:
			return 1;
		default:
			return -1;
		}
	}

	private boolean drawFrame() {
		this.canvas.graphics.setColor(181, 148, 99);
		// Fills the whole canvas rather than the x, y, w, h area passed to paint, then outlines it
		// one pixel in.
		this.canvas.graphics.fillRect(0, 0, this.canvas.width, this.canvas.height);
		this.canvas.graphics.setColor(169, 85, 19);
		this.canvas.graphics.drawRect(1, 1, this.canvas.width - 2, this.canvas.height - 2);
		return true;
	}

	public void paint(int x, int y, int w, int h) {
		if (this.visible) {
			if (this.drawFrame()) {
				int offset = 0;
				int i = 0;
				this.canvas.graphics.setColor(0);
				int column;
				switch(this.mode) {
				case MODE_TEXT:
					// 前7行分两列排列，其余各占一行
					for(i = 0; i < 7; ++i) {
						this.canvas.graphics.drawString(this.lines[i], x + (x + w) / 2 * (i % 2) + 2, y + offset, 0);
						column = i % 2;
                        offset += column * GameFont.lineHeight;
					}

					for(i = 7; i < this.lines.length; ++i) {
                        offset += GameFont.lineHeight;
						this.canvas.graphics.drawString(this.lines[i], x + 2, y + offset, 0);
					}
					this.cursor.paint(x + w - GameData.commandImage.getWidth() * 2, y + h - GameData.commandImage.getHeight());
					break;
				case MODE_CONFIRM:
					for(i = 0; i < this.lines.length; ++i) {
						this.canvas.graphics.drawString(this.lines[i], x + 2, y + offset, 0);
						offset += GameFont.lineHeight;
					}
					// The confirm button is anchored to the canvas corner, not to the given area.
					this.canvas.drawImage(this.canvas.width - GameData.commandImage.getWidth(), this.canvas.height - GameData.commandImage.getHeight(), GameData.commandImage.getWidth(), GameData.commandImage.getHeight(), 0, 0, GameData.commandImage);
					this.canvas.graphics.drawString("确定", this.canvas.width - GameData.commandImage.getWidth() + 4, this.canvas.height - GameData.commandImage.getHeight() + 3, 0);
					break;
				case MODE_MENU:
					for(i = 0; i < 7; ++i) {
						this.canvas.graphics.drawString(this.lines[i], x + (x + w) / 2 * (i % 2) + 2, y + offset, 0);
						column = i % 2;
                        offset += column * GameFont.lineHeight;
					}

					for(i = 7; i < this.lines.length; ++i) {
                        offset += GameFont.lineHeight;
						this.canvas.graphics.drawString(this.lines[i], x + 2, y + offset, 0);
					}

					this.cursor.paint(x + w - GameData.commandImage.getWidth() * 2, y + h - GameData.commandImage.getHeight());
				}

			}
		}
	}

	/**
	 * Also shows the dialog cursor; hide does not touch the cursor.
	 */
	public void show() {
		this.visible = true;
		this.cursor.show();
	}

	public void hide() {
		this.visible = false;
	}
}
