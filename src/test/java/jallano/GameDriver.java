/*
 * Drives the game for the tests: midlet() launches the emulator host on a separate thread, waits
 * for a fresh GameAppBase with a canvas, and starts a daemon watcher that logs screen changes into
 * screensSeen. Key presses and direct state changes go through serially, so they never interleave
 * with painting or other events. Menu helpers such as newGame, command, amount and cityAction are
 * fixed key sequences built on press, and waitUntil polls until the game reaches the state a test
 * expects, failing after a minute.
 */
package jallano;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Runs the game in MicroEmulator's headless host inside the test JVM and presses its keys through
 * GameCanvas.keyPressed, as the emulator's window does. The host starts once; after a test ends
 * the MIDlet, the next call starts it again.
 */
final class GameDriver {
    /**
     * These are GameCanvas's own key codes, passed straight to keyPressed.
     */
    static final int UP = GameCanvas.KEY_UP;
    static final int DOWN = GameCanvas.KEY_DOWN;
    static final int LEFT = GameCanvas.KEY_LEFT;
    static final int RIGHT = GameCanvas.KEY_RIGHT;
    static final int FIRE = GameCanvas.KEY_FIRE;
    static final int BACK = GameCanvas.KEY_SOFT_RIGHT;
    static final int SEND = GameCanvas.KEY_SEND;

    /** Class names of the screens shown since the MIDlet last started, in order. */
    static final List<String> screensSeen = new ArrayList<>();
    /**
     * The running MIDlet; it is kept until its canvas goes null, which marks it as ended.
     */
    private static GameAppBase midlet;

    private GameDriver() {
    }

    static synchronized GameAppBase midlet() {
        if (midlet == null || midlet.canvas == null) {
            // The previous MIDlet is remembered so the wait below accepts only a newly started
            // one, not the one that just ended.
            Object before = MIDletBridge.getCurrentMIDlet();
            // Headless.main runs on its own thread so this call can go on to poll; the arguments
            // name the MIDlet class and set the record store and class loader options.
            new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    GameAppBase.class.getName()})).start();
            waitUntil(() -> MIDletBridge.getCurrentMIDlet() != before
                    && MIDletBridge.getCurrentMIDlet() instanceof GameAppBase
                    && ((GameAppBase) MIDletBridge.getCurrentMIDlet()).canvas != null, "the MIDlet to start");
            midlet = (GameAppBase) MIDletBridge.getCurrentMIDlet();
            GameCanvas canvas = midlet.canvas;
            // The list is cleared under the same lock the watcher uses, so a new run's list starts
            // empty.
            synchronized (screensSeen) {
                screensSeen.clear();
            }
            // Polls the current screen and appends its simple class name only when it differs from
            // the last entry, so a screen shown across many polls is logged once; the loop ends
            // when the MIDlet's canvas is replaced or cleared.
            Thread watcher = new Thread(() -> {
                while (canvas.midlet.canvas == canvas) {
                    Screen screen = canvas.currentScreen;
                    synchronized (screensSeen) {
                        if (screen != null && (screensSeen.isEmpty()
                                || !screensSeen.get(screensSeen.size() - 1).equals(screen.getClass().getSimpleName()))) {
                            screensSeen.add(screen.getClass().getSimpleName());
                        }
                    }
                    Thread.yield();
                }
            });
            // As a daemon thread it never keeps the JVM from exiting.
            watcher.setDaemon(true);
            watcher.start();
        }
        return midlet;
    }

    static GameCanvas canvas() {
        return midlet().canvas;
    }

    /** Runs this on the emulator's event thread, which serializes it with painting, as MIDP does. */
    static void serially(Runnable action) {
        // The latch lets the calling thread block until the event thread has run the action, even
        // when the action throws.
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet()).callSerially(() -> {
            try {
                action.run();
            } finally {
                done.countDown();
            }
        });
        try {
            // A call that has not run within 60 seconds fails the test.
            assertTrue("the event thread ran the call", done.await(60, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static void press(int... keys) {
        for (int key : keys) {
            // The canvas is looked up again for each key, so a restarted MIDlet gets the later
            // keys.
            GameCanvas canvas = canvas();
            serially(() -> canvas.keyPressed(key));
            // The pause lets other threads act on a key before the next one arrives.
            sleep(25);
        }
    }

    static void repeat(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static void waitUntil(BooleanSupplier condition, String what) {
        // Polls every 5 ms and fails once 60 seconds pass without the condition holding.
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            sleep(5);
        }
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field inherited from a
     * superclass ends in IllegalStateException here.
     */
    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The title menu, reached as the pause menu's 回主菜单 reaches it, once no turn is running. */
    static TitleScreen title() {
        GameCanvas canvas = canvas();
        // Waits out the splash screens and state 7, in which the turn-end tests see the rivals'
        // turn running, so resetting the screen cannot cut into either.
        waitUntil(() -> canvas.currentScreen != null && !(canvas.currentScreen instanceof PublisherSplash
                || canvas.currentScreen instanceof CompanySplash) && canvas.state != 7, "a screen that takes keys");
        serially(() -> {
            // -1 is the state the title tests see on the title menu; setting it together with the
            // screen on the event thread leaves the canvas in that state whatever was showing
            // before.
            canvas.state = -1;
            canvas.setScreen(new TitleScreen());
        });
        // This is read after serially returns, so the new TitleScreen is already current.
        return (TitleScreen) canvas.currentScreen;
    }

    /** Starts a new game as the lord at this position of the title screen's lord list. */
    static StrategyScreen newGame(int lordPosition) {
        title();
        // FIRE opens the new-game list and DOWN moves to the lord; the two FIREs pick him and
        // accept his summary.
        press(FIRE);
        repeat(DOWN, lordPosition);
        press(FIRE, FIRE);
        waitUntil(() -> canvas().currentScreen instanceof StrategyScreen, "the strategy map");
        return (StrategyScreen) canvas().currentScreen;
    }

    /** Opens the top bar's item top (内政, 军事, 情报, 交易) and its submenu's item. */
    static void command(int top, int item) {
        repeat(RIGHT, top);
        press(FIRE);
        repeat(UP, item);
        press(FIRE);
    }

    /** Types a number into the number panel, ones first, and confirms it. */
    static void amount(int value) {
        // Enters six digits, ones place first: each place gets value % 10 UP presses, then LEFT
        // moves to the next place. For 1000, places one to three get no presses and the fourth
        // gets one; digits above the sixth are dropped.
        for (int place = 0; place < 6; place++, value /= 10) {
            repeat(UP, value % 10);
            press(LEFT);
        }
        press(FIRE);
    }

    /** Runs a city action on the first city offered: the amount, the confirmation, the closing key. */
    static void cityAction(int top, int item, int value) {
        command(top, item);
        // FIRE takes the first city offered; after the amount, the two FIREs confirm and close the
        // result.
        press(FIRE);
        amount(value);
        press(FIRE, FIRE);
    }

    static void waitForMap() {
        // State 5 is the map's top bar, which the tests see once a command or a turn has finished.
        waitUntil(() -> canvas().state == 5, "the strategy map's top bar");
    }
}
