/*
 * A full-screen canvas that holds one Screen at a time and passes painting and key events to it.
 * The constructor reads two application properties, picks the startup splash from one of them and
 * schedules a TickTask every 10 ms; hideNotify cancels that timer and showNotify starts a new one
 * after a hide. A frame is drawn through flushFrame, which sets the repaint flag and forces a
 * synchronous repaint. The Graphics object is therefore exposed to drawImage only while paint is
 * running.
 */
package jallano;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas {
	public static final int KEY_UP = -1;
	public static final int KEY_DOWN = -2;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_SOFT_LEFT = -5;
	public static final int KEY_SEND = -10;
	public static final int KEY_FIRE = -6;
	public static final int KEY_SOFT_RIGHT = -7;
	public static final int KEY_0 = 48;
	public static final int KEY_1 = 49;
	public static final int KEY_2 = 50;
	public static final int KEY_3 = 51;
	public static final int KEY_4 = 52;
	public static final int KEY_5 = 53;
	public static final int KEY_6 = 54;
	public static final int KEY_7 = 55;
	public static final int KEY_8 = 56;
	public static final int KEY_9 = 57;
	public GameAppBase midlet;
	public Image offscreenImage = null;
	public Graphics graphics = null;
	public Screen currentScreen = null;
	boolean needsRepaint;
	boolean hidden;
	int width;
	int height;
	Timer timer;
	public String version;
	public boolean digitalRedEnabled;
	public GameData data = new GameData();
	GameFont metrics;
	byte state;
	public boolean exitRequested;
	Random random = new Random();

	// Returns a random value between min and max, both inclusive.
	public int randomInt(int min, int max) {
		// Negating a negative value and taking the remainder of the range size gives, for min 1
		// and max 6, r % 6 in 0..5, shifted to 1..6.
		int r = this.random.nextInt();
		if (r < 0) {
			r = -r;
		}
		return r % (max + 1 - min) + min;
	}

	public GameCanvas(GameAppBase midlet) {
		this.midlet = midlet;
		this.exitRequested = false;
		this.needsRepaint = true;
		this.hidden = false;
		this.digitalRedEnabled = true;
		this.version = "";
		this.width = getWidth();
		this.height = getHeight();


		this.metrics = new GameFont(0, this);

		try {
			String ver = this.midlet.getAppProperty("MIDlet-Version");
			if (ver != null) {
				// Keeps the first three characters, so "1.2.5" becomes "1.2"; a shorter string
				// throws and leaves the version empty.
				this.version = ver.substring(0, 3);
			}
		} catch (Exception e) {
			this.version = "";
		}
		try {
			String host = this.midlet.getAppProperty("DigitalRed-Define-1");
			// A missing property makes host null, so equals throws and the catch turns the
			// publisher splash on.
			if (host.equals("1"))
				this.digitalRedEnabled = true;
			else
				this.digitalRedEnabled = false;
		} catch (Exception e) {
			this.digitalRedEnabled = true;
		}
		if (this.digitalRedEnabled) {
			setScreen(new PublisherSplash());
		} else {
			setScreen(new CompanySplash());
		}
		startTimer(10);
	}

	public void setScreen(Screen scr) {
		// With no current screen, key events and flushFrame are ignored while the new screen
		// initialises.
		this.currentScreen = null;
		scr.init(this);
		this.currentScreen = scr;
		System.gc();
	}

	protected void showNotify() {
		// Clearing the flag lets the next flushFrame request a frame again.
		this.needsRepaint = false;
		if (this.hidden) {
			startTimer(10);
		}
	}

	protected void hideNotify() {
		this.hidden = true;

		stopTimer();
	}

	protected void paint(Graphics g) {
		// System-initiated repaints are skipped unless flushFrame set the flag.
		if (!this.needsRepaint) {
			return;
		}
		this.graphics = g;
		this.graphics.setFont(GameFont.font);

		this.currentScreen.paint();

		this.graphics = null;
		this.needsRepaint = false;
	}

	public void requestExit() {
		this.exitRequested = true;
	}

	public void startTimer(int period) {
		TickTask task = new TickTask(this);
		this.timer = new Timer();
		this.timer.schedule(task, 0L, period);
	}

	public void stopTimer() {
		if (this.timer == null) {
			return;
		}
		this.timer.cancel();
		this.timer = null;
	}

	public void flushFrame() {
		if ((this.needsRepaint) || (this.currentScreen == null)) {
			return;
		}

		this.needsRepaint = true;
				repaint(0, 0, this.width, this.height);
				// Blocks until paint has run, so the exit check below happens after the frame is
				// drawn.
				serviceRepaints();

		if (this.exitRequested) {
			this.midlet.destroyApp(true);
		}
	}

	public void drawImage(int x, int y, int w, int h, int xs, int ys, ImageHolder image) {
		if ((image.image == null) || (this.graphics == null)) {
			return;
		}
		this.graphics.setClip(x, y, w, h);
		// Anchor 20 is TOP|LEFT; shifting the image by (xs, ys) shows the w-by-h region of the
		// source that starts at that offset, and the clip is then reset to the whole canvas.
		this.graphics.drawImage(image.image, x - xs, y - ys, 20);
		this.graphics.setClip(0, 0, this.width, this.height);
	}

	protected void keyPressed(int keyCode) {
		if (this.currentScreen == null) {
			return;
		}
		// Number keys 2/4/6/8 act as directions and 5 as fire.
		switch (keyCode) {
			case KEY_2:
				this.currentScreen.onKey(KEY_UP);
				break;
			case KEY_4:
				this.currentScreen.onKey(KEY_LEFT);
				break;
			case KEY_6:
				this.currentScreen.onKey(KEY_RIGHT);
				break;
			case KEY_8:
				this.currentScreen.onKey(KEY_DOWN);
				break;
			case KEY_5:
				this.currentScreen.onKey(KEY_FIRE);
				break;
			default:
				this.currentScreen.onKey(keyCode);
		}
	}

	protected void keyReleased(int keyCode) {
		if (this.currentScreen == null) {
			return;
		}
		// Releases are not remapped, so releasing 2 reports KEY_2 rather than KEY_UP.
		this.currentScreen.onKeyRelease(keyCode);
	}
}
