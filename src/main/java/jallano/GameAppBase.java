/*
 * MIDlet entry point: the first start shows a new GameCanvas, later starts re-show the screen
 * already current, and destroy drops the canvas and tells the platform the MIDlet has ended.
 */
package jallano;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameAppBase extends MIDlet {
    //游戏暂停
    protected void pauseApp() {
    }

    //游戏启动
    protected void startApp() throws MIDletStateChangeException {
        Displayable current = Display.getDisplay(this).getCurrent();
        // Null only before anything has been shown, so a resume after a pause keeps the same
        // canvas and its state.
        if (current == null) {
            this.canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(this.canvas);
        } else {
            Display.getDisplay(this).setCurrent(current);
        }
    }

    //游戏关闭
    protected void destroyApp(boolean unconditional) {
        this.canvas = null;
        this.notifyDestroyed();
    }

    //主界面
    public GameCanvas canvas;
}
