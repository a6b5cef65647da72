/*
 * Walks the pause menu that BACK opens on the strategy map: continue, save, load and return to the
 * title, and a load that finds no save.
 */
package jallano;

import org.junit.Test;

import static jallano.GameDriver.*;
import static org.junit.Assert.*;

public class MenuScreenTest {

    static void waitForStrategyMap() {
        waitUntil(() -> canvas().currentScreen instanceof StrategyScreen && canvas().state == 5, "the strategy map");
    }

    @Test
    public void pauseMenuContinuesSavesLoadsAndReturnsToTheTitle() {
        newGame(0);
        press(BACK);
        assertTrue(canvas().currentScreen instanceof MenuScreen);
        press(FIRE);
        waitForStrategyMap();
        // A value changed after saving and restored by loading shows that the load read back the
        // save: 777 is saved, 1 is set, and 777 returns.
        GameData.stages[9].stats[8] = 777;
        press(BACK, DOWN, FIRE);
        assertEquals(6, canvas().state);
        waitForStrategyMap();
        GameData.stages[9].stats[8] = 1;
        press(BACK, DOWN, DOWN, FIRE);
        waitForStrategyMap();
        assertEquals(777, GameData.stages[9].stats[8]);
        press(BACK, UP, FIRE);
        assertTrue(canvas().currentScreen instanceof TitleScreen);
    }

    @Test
    public void aFailedLoadShowsTheErrorThenTheMenu() {
        newGame(0);
        TitleScreenTest.deleteSave();
        press(BACK, DOWN, DOWN, FIRE);
        // State 7 shows the load error, which then gives way to state 8, the pause menu again.
        assertEquals(7, canvas().state);
        waitUntil(() -> canvas().state == 8, "the pause menu");
        assertTrue(canvas().currentScreen instanceof MenuScreen);
    }
}
