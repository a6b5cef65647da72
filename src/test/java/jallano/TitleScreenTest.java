/*
 * Covers the title menu from the splash screens on: new game, cancelling the lord summary, the
 * help pages, loading with and without a save, and exit. deleteSave removes the record store named
 * jallano, so a load has nothing to read.
 */
package jallano;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static jallano.GameDriver.*;
import static org.junit.Assert.*;

public class TitleScreenTest {

    static void deleteSave() {
        // The MIDlet is started first so the emulator's record store system is running.
        midlet();
        try {
            RecordStore.deleteRecordStore("jallano");
        } catch (RecordStoreException noSave) {
        }
    }

    @Test
    public void startShowsPublisherThenCompanySplashThenTitleMenu() {
        GameCanvas canvas = canvas();
        // Stops waiting once the title shows or three screens are logged, then checks the first
        // three in order.
        waitUntil(() -> canvas.currentScreen instanceof TitleScreen || screensSeen.size() > 2, "the title menu");
        synchronized (screensSeen) {
            assertEquals("PublisherSplash", screensSeen.get(0));
            assertEquals("CompanySplash", screensSeen.get(1));
            assertEquals("TitleScreen", screensSeen.get(2));
        }
        assertTrue("no DigitalRed-Define-1: publisher variant", canvas.digitalRedEnabled);
    }

    @Test
    public void newGameListsTheLordsHoldingsAndOpensTheMapAsThatLord() {
        TitleScreen title = title();
        // FIRE opens the new-game list, DOWN moves to lord 1 and FIRE shows his summary.
        press(FIRE, DOWN, FIRE);
        String[] summary = (String[]) field(title, "summaryLines");
        // Names are empty in GameData, so each city and general shows as its comma.
        assertEquals("城市:,,,", summary[1]);
        assertEquals("武将:,,", summary[2]);
        assertEquals("         ,,", summary[3]);
        press(FIRE);
        waitUntil(() -> canvas().currentScreen instanceof StrategyScreen, "the strategy map");
        assertSame(GameData.lords[1], GameData.playerLord);
        // The player starts with 5 action points, and the nine other lords are rivals.
        assertEquals(5, GameData.playerLord.actionPoints);
        assertEquals(9, GameData.rivalLords.length);
        assertEquals(5, canvas().state);
        assertEquals("209年1月", ((StrategyScreen) canvas().currentScreen).dateText);
    }

    @Test
    public void cancellingTheSummaryReturnsToTheTitleMenu() {
        TitleScreen title = title();
        // FIRE FIRE picks lord 0, and RIGHT FIRE chooses cancel, so no player lord is set.
        press(FIRE, FIRE, RIGHT, FIRE);
        assertEquals(-1, canvas().state);
        assertSame(title, canvas().currentScreen);
        assertNull(GameData.playerLord);
    }

    @Test
    public void helpPagesWrapBothWaysAndTheRightSoftKeyReturns() {
        title();
        // The third item opens help; FIRE and DOWN go forward, UP goes back, and both directions
        // wrap between pages 1 and 6.
        press(DOWN, DOWN, FIRE);
        IntroScreen help = (IntroScreen) canvas().currentScreen;
        String[] buttons = (String[]) field(help, "pageButtons");
        assertEquals("1/6", buttons[1]);
        press(FIRE);
        assertEquals("2/6", buttons[1]);
        press(UP, UP);
        assertEquals("6/6", buttons[1]);
        press(DOWN);
        assertEquals("1/6", buttons[1]);
        press(BACK);
        assertTrue(canvas().currentScreen instanceof TitleScreen);
    }

    @Test
    public void loadWithoutASaveShowsTheErrorThenTheMenu() {
        deleteSave();
        title();
        // The fourth item is load; state 6 shows the error until the menu returns in state -1.
        press(DOWN, DOWN, DOWN, FIRE);
        assertEquals(6, canvas().state);
        waitUntil(() -> canvas().state == -1, "the title menu");
    }

    @Test
    public void loadRestoresTheSavedGame() {
        newGame(1);
        GameData.stages[14].stats[8] = 4321;
        // The pause menu's second item saves.
        press(BACK, DOWN, FIRE);
        waitUntil(() -> canvas().currentScreen instanceof StrategyScreen, "the save to finish");
        title();
        // Returning to the title resets the tables, so the value checked after loading can only
        // come from the save.
        assertNotEquals(4321, GameData.stages[14].stats[8]);
        press(DOWN, DOWN, DOWN, FIRE);
        assertEquals(1, canvas().state);
        waitUntil(() -> canvas().currentScreen instanceof StrategyScreen, "the loaded game");
        assertSame(GameData.lords[1], GameData.playerLord);
        assertEquals(4321, GameData.stages[14].stats[8]);
    }

    @Test
    public void exitDestroysTheMidlet() {
        GameAppBase midlet = midlet();
        title();
        // The fifth item is exit; the MIDlet is done when its canvas is cleared and the bridge no
        // longer reports it.
        press(DOWN, DOWN, DOWN, DOWN, FIRE);
        waitUntil(() -> midlet.canvas == null && MIDletBridge.getCurrentMIDlet() != midlet, "the MIDlet to end");
    }
}
