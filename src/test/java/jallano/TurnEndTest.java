/*
 * Checks the end of a turn: SEND or the last action point starts the rivals' turn in state 7, two
 * months pass, points return to 5, and the new year brings income, new generals and random
 * disasters.
 */
package jallano;

import org.junit.Test;

import static jallano.GameDriver.*;
import static org.junit.Assert.*;

public class TurnEndTest {

    @Test
    public void sendOnTheMapRunsTheRivalsTurnAndTwoMonthsPass() {
        StrategyScreen map = newGame(0);
        assertEquals("209年1月", map.dateText);
        // With fewer than 5 points, the refill at the end of the turn becomes visible.
        GameData.playerLord.actionPoints = 3;
        press(SEND);
        // State 7 holds during the rivals' turn, and BACK then changes nothing.
        assertEquals(7, canvas().state);
        press(BACK);
        assertSame("keys are ignored during the rivals' turn", map, canvas().currentScreen);
        waitForMap();
        assertEquals("209年3月", map.dateText);
        assertEquals(5, GameData.playerLord.actionPoints);
    }

    @Test
    public void theLastActionPointEndsTheTurnAndANewYearBringsIncomeAndGenerals() {
        StrategyScreen map = newGame(0);
        // Month 11 plus two months gives January of the next year.
        GameData.month = 11;
        GameData.playerLord.actionPoints = 1;
        // Rule 60 and commerce 40 give (60 + 40) / 2 * 100 = 5000 gold at the new year.
        GameData.stages[9].stats[7] = 60;
        GameData.stages[9].stats[2] = 40;
        GameData.stages[9].stats[8] = 0;
        // A bandit raid takes gold times 100 - defense. Defense 1000 stays at 100 or more after
        // the upkeep and up to four fires or floods, so a raid takes nothing.
        GameData.stages[9].stats[5] = 1000;
        // Buying grain with 0 gold still spends the last point, which ends the turn.
        cityAction(3, 0, 0);
        waitForMap();
        assertEquals("210年1月", map.dateText);
        assertEquals(5, GameData.playerLord.actionPoints);
        assertTrue("income, less what bandits may take", GameData.stages[9].stats[8] > 0);
        boolean joined = false;
        for (GeneralData general : GameData.units) {
            joined |= general.joinYear == 2 && general.owner != -1;
        }
        assertTrue("a general of the year 210 serves a lord", joined);
    }

    @Test
    public void aFloodTakesLessFromACityWithBetterFloodControl() {
        StrategyScreen map = newGame(0);
        int[] city = GameData.stages[9].stats;
        city[1] = 100000;
        city[4] = 90;
        // randomInt(min, max) gives min plus the value: one event, on city 9, a flood, and a
        // population roll of 4; every later roll is its minimum.
        int[] rolls = {1, 9, 1};
        canvas().random = new java.util.Random() {
            int next;

            @Override
            public int nextInt() {
                return next < rolls.length ? rolls[next++] : 0;
            }
        };
        // The disaster messages wait on frames, which paint counts in state 7.
        canvas().state = 7;
        map.applyDisasters();
        canvas().random = new java.util.Random();
        map.returnToMenu();
        // Flood control 90 gives divisor 10: 100000 * 4 / 100 = 4000.
        assertEquals(96000, city[1]);
    }

    @Test
    public void aBattleThatSpendsTheLastPointEndsTheTurn() {
        StrategyScreen map = newGame(1);
        GameData.playerLord.actionPoints = 1;
        StrategyScreenTest.attack(false, 0);
        // The battle spends the last point and the rivals' turn then runs, so the date moves on
        // two months.
        waitUntil(() -> "209年3月".equals(map.dateText) && canvas().state == 5, "the rivals' turn after the battle");
        assertEquals(5, GameData.playerLord.actionPoints);
    }
}
