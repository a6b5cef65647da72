/*
 * Draws the map picture with each owned cell as a coloured square. While active, it lets the
 * player walk a cursor through the cells in cellOrder and confirm one. A new order given to
 * setOrder is taken up only at the start of the next paint. handleKey reports -1 when inactive, 1
 * on confirm (which also deactivates), and 0 otherwise.
 */
package jallano;

/**
 * 地图界面
 */
public class MapScreen {
	public GameCanvas canvas;
	public byte[] cellOrder;//绘制和选择各格的顺序
	/**
	 * Identity order 0 to 26, one entry per cell, used until setOrder supplies another.
	 */
	public byte[] defaultOrder;
	public byte[] pendingOrder;
	public boolean orderChanged;
	/**
	 * One colour per lordIndex, so a lordIndex must be between 0 and 10.
	 */
	public int[] colors;
	int drawIndex;
	public int cursorPos;
	public int selectedCell;
	public boolean active;
	public ImageHolder mapImage;
	public ImageHolder cursorImage;

	public MapScreen(GameCanvas canvas) {
		this.canvas = canvas;
		this.orderChanged = false;
		this.mapImage = new ImageHolder("/map.png");
		this.cursorImage = new ImageHolder("/ico.png");
		this.colors = new int[]{11550752, 13684912, 2113664, 12619840, 8559799, 9924494, 14123374, 8421424, 4227216, 13947944, 9394185};
		this.defaultOrder = new byte[27];

		for(int i = 0; i < this.defaultOrder.length; ++i) {
			this.defaultOrder[i] = (byte)i;
		}

		this.cellOrder = this.defaultOrder;
		this.cursorPos = 0;
		this.selectedCell = 0;
		this.active = false;
	}

	/**
	 * Only stores the order; cursor movement keeps using the old cellOrder until the next paint
	 * swaps it in.
	 */
	public void setOrder(byte[] order) {
		this.pendingOrder = order;
		this.orderChanged = true;
	}

	public void paint() {
		// The swap happens here so the order changes between frames, and clearing pendingOrder
		// makes it apply once.
		if (this.orderChanged) {
			this.orderChanged = false;
			this.cellOrder = this.pendingOrder;
			this.pendingOrder = null;
		}

		this.canvas.drawImage(0, 0, this.mapImage.getWidth(), this.mapImage.getHeight(), 0, 0, this.mapImage);

		// Later cells in the order are drawn over earlier ones. A lordIndex of -1 leaves the cell
		// undrawn; other values must index colors.
		for(this.drawIndex = 0; this.drawIndex < this.cellOrder.length; ++this.drawIndex) {
			if (GameData.stages[this.cellOrder[this.drawIndex]].lordIndex != -1) {
				this.canvas.graphics.setColor(this.colors[GameData.stages[this.cellOrder[this.drawIndex]].lordIndex]);
				// An 8-pixel square at the cell's x,y; drawRect with the same size adds a black
				// outline one pixel wider and taller.
				this.canvas.graphics.fillRect(GameData.stages[this.cellOrder[this.drawIndex]].x, GameData.stages[this.cellOrder[this.drawIndex]].y, 8, 8);
				this.canvas.graphics.setColor(0);
				this.canvas.graphics.drawRect(GameData.stages[this.cellOrder[this.drawIndex]].x, GameData.stages[this.cellOrder[this.drawIndex]].y, 8, 8);
			}
		}

		if (this.active) {
			this.canvas.graphics.setColor(255, 255, 255);
			// The label box is wide enough for two characters plus a pixel on each side, placed at
			// labelX and 2 pixels below the cell's y.
			this.canvas.graphics.fillRect(GameData.stages[this.selectedCell].labelX, GameData.stages[this.selectedCell].y + 2, 2 * GameFont.charWidth + 2, GameFont.lineHeight + 2);
            this.canvas.graphics.setColor(0);
			this.canvas.graphics.drawRect(GameData.stages[this.selectedCell].labelX, GameData.stages[this.selectedCell].y + 2, 2 * GameFont.charWidth + 2, GameFont.lineHeight + 2);
			this.canvas.graphics.drawString(GameData.stages[this.selectedCell].name, GameData.stages[this.selectedCell].labelX + 1, GameData.stages[this.selectedCell].y + 3, 0);
			this.canvas.drawImage(GameData.stages[this.selectedCell].x + 2, GameData.stages[this.selectedCell].y + 2, 8, 8, 0, 0, this.cursorImage);
		}

	}

	public int handleKey(int keyCode) {
		if (!this.active) {
			return -1;
		} else {
			switch(keyCode) {
			case GameCanvas.KEY_FIRE:
				this.active = false;
				return 1;
			case GameCanvas.KEY_RIGHT:
			case GameCanvas.KEY_UP:
				// Right and up step backwards through cellOrder and wrap: from position 0 with 27
				// cells they go to position 26.
				if (this.cursorPos > 0) {
					--this.cursorPos;
				} else {
					this.cursorPos = this.cellOrder.length - 1;
				}

				this.selectedCell = this.cellOrder[this.cursorPos];
				break;
			case GameCanvas.KEY_LEFT:
			case GameCanvas.KEY_DOWN:
				if (this.cursorPos < this.cellOrder.length - 1) {
					++this.cursorPos;
				} else {
					this.cursorPos = 0;
				}

				// selectedCell holds the cell number, not the position, so it follows whatever
				// order is in use.
				this.selectedCell = this.cellOrder[this.cursorPos];
			}

			return 0;
		}
	}
}
