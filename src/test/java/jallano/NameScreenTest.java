/*
 * Plays the title menu's second item, which founds a new lord: pick a free city, type a name, roll
 * stats, and accept or cancel the summary.
 */
package jallano;

import org.junit.Test;

import static jallano.GameDriver.*;
import static org.junit.Assert.*;

public class NameScreenTest {

    static int[] rolls(NameScreen screen) {
        // The array is cloned so later rerolls cannot change the copy; every roll lies from 35 to
        // 100.
        int[] rolls = ((int[]) field(screen, "statRolls")).clone();
        for (int roll : rolls) {
            assertTrue(roll >= 35 && roll <= 100);
        }
        return rolls;
    }

    @Test
    public void aNewLordTakesAFreeCityWithABuiltNameAndRolledStats() {
        title();
        press(DOWN, FIRE);
        NameScreen screen = (NameScreen) canvas().currentScreen;
        press(FIRE);
        // City 0 already has a lord, so the state stays 0 and the city prompt opens again.
        assertEquals("city 0 has a lord", 0, canvas().state);
        waitUntil(() -> screen.cityPanel.active, "the city prompt");
        // Two DOWNs pick city 2, which has no lord; state 1 is the name entry.
        press(DOWN, DOWN, FIRE);
        assertEquals(1, canvas().state);
        press(SEND);
        assertEquals("an empty name is refused", 1, canvas().state);
        // These keys build the name 赵钱孙 and send it; state 2 shows the stat rolls.
        press(FIRE, RIGHT, FIRE, FIRE, FIRE, BACK, RIGHT, FIRE, SEND);
        assertEquals(2, canvas().state);
        int[] first = rolls(screen);
        // RIGHT FIRE rerolls, so the new stats differ from the first roll.
        press(RIGHT, FIRE);
        assertEquals(2, canvas().state);
        int[] rolls = rolls(screen);
        assertFalse(java.util.Arrays.equals(first, rolls));
        press(LEFT, FIRE, FIRE);
        waitUntil(() -> canvas().currentScreen instanceof StrategyScreen, "the strategy map");
        Garrison lord = GameData.playerLord;
        // The new lord takes slot 10 of the lord table and general 81 of the unit table, with the
        // last rolled stats in the order charm, martial, strategy, politics.
        assertSame(GameData.lords[10], lord);
        assertEquals("赵钱孙", lord.lordName);
        assertEquals(2, lord.capital);
        assertArrayEquals(new byte[] {2}, lord.cities);
        assertEquals(10, GameData.stages[2].lordIndex);
        GeneralData general = GameData.units[81];
        assertArrayEquals(rolls, new int[] {general.charm, general.martial, general.strategy, general.politics});
    }

    @Test
    public void cancellingTheSummaryReturnsToTheTitle() {
        title();
        press(DOWN, FIRE, DOWN, DOWN, FIRE, FIRE, SEND, LEFT, FIRE, RIGHT, FIRE);
        assertEquals(-1, canvas().state);
        assertTrue(canvas().currentScreen instanceof TitleScreen);
    }
}
