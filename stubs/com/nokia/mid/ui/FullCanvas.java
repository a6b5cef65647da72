/*
 * Stand-in for com.nokia.mid.ui.FullCanvas from the Nokia UI API, which no package registry
 * serves. A Nokia phone supplies the real class; here it is a plain MIDP 2.0 Canvas switched to
 * full-screen mode, which is all the game uses of it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, this stub defines none of its key constants, such as KEY_SOFTKEY1 or
 * KEY_SEND; it only makes the Canvas full-screen.
 */
public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
