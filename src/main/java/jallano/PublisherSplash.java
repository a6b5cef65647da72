/*
 * Shows the publisher credits, then hands off to the studio credits. init must run first to fix
 * the canvas, font, line height and starting row. Each paint blacks out the screen, moves a shared
 * grey level by fadeStep and draws the four lines centred in that grey. When the level peaks at
 * 255, the step turns negative. When it fades back to zero, a new CompanySplash becomes the
 * current screen.
 */
package jallano;

import javax.microedition.lcdui.Font;

// class定义-发行商开场
public class PublisherSplash extends Screen {
    public String[] lines = new String[4];
    public int brightness;
    public int fadeStep;
    public GameCanvas canvas;
    public Font font;
    public int startY;
    public int lineHeight;

    public PublisherSplash() {
        this.lines[0] = "PlayHouse";
        this.lines[1] = "示例  发行商";
        this.lines[2] = "精品发行";
        this.lines[3] = "www.publisher.example";
        this.brightness = 0;
        // With 15 per paint, the grey reaches exactly 255 after 17 paints, which the equality test
        // in paint relies on.
        this.fadeStep = 15;
    }

    public void init(GameCanvas gameCanvas) {
        this.canvas = gameCanvas;
        this.font = Font.getFont(0, 0, 8);
        this.lineHeight = this.font.getHeight() + 5;
        // For example, a 320-pixel canvas with lineHeight 20 starts the four lines at (320 - 80)/2
        // = 120.
        this.startY = (this.canvas.height - this.lineHeight * this.lines.length) / 2;
    }

    public void paint() {
        this.canvas.graphics.setColor(0, 0, 0);
        this.canvas.graphics.fillRect(0, 0, this.canvas.width, this.canvas.height);
        this.brightness += this.fadeStep;
        this.canvas.graphics.setColor(this.brightness, this.brightness, this.brightness);
        int i = 0;
        while (i < this.lines.length) {
            this.canvas.graphics.drawString(this.lines[i], (this.canvas.width - this.font.stringWidth(this.lines[i])) / 2, this.startY + this.lineHeight * i, 0);
            ++i;
        }
        if (this.brightness == 255) {
            try {
                this.wait(100000L);
            } catch (Exception e) {
            }
            this.fadeStep = -15;
        }
        // Zero can only recur during the fade-out, since the first paint has already raised the
        // level to 15.
        if (this.brightness == 0) {
            this.canvas.setScreen(new CompanySplash());
            return;
        }
    }
}
