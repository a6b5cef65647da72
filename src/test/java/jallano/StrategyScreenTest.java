/*
 * Plays the map's commands as lord 0 or lord 1 and checks their effect on the city stat arrays,
 * garrisons and action points. The stats are the live arrays in GameData, so a test may set values
 * before a command and read the results after it; the indices used here include 1 people, 6 grain,
 * 8 gold, 9 troops and 10 training. Each command costs one of the lord's five action points.
 */
package jallano;

import org.junit.Test;

import static jallano.GameDriver.*;
import static org.junit.Assert.*;

public class StrategyScreenTest {

    static int[] capital() {
        // Returns the capital's live stats array, not a copy, so writes to it change the game.
        return GameData.stages[GameData.playerLord.capital].stats;
    }

    static boolean garrisonHolds(int city, int general) {
        // Matches the general's index against the values of the city's garrison list.
        ListMenu list = GameData.stages[city].garrisonList;
        for (int i = 0; i < list.items.size(); i++) {
            if (list.getValueAt(i) == general) {
                return true;
            }
        }
        return false;
    }

    static boolean memberOf(Garrison lord, int general) {
        for (byte member : lord.members) {
            if (member == general) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void developmentSpendsGoldGrowsTheStatUpTo99AndCostsAPoint() {
        newGame(0);
        int[] city = capital();
        // Items 0 to 3 of the 内政 menu grow stats 3, 2, 4 and 5.
        int[] stats = {3, 2, 4, 5};
        for (int item = 0; item < 4; item++) {
            // Gold is reset to 1000 before each item, and each item spends all of it.
            city[8] = 1000;
            if (item > 0) {
                // From the second item on, the stat starts at 98, so any growth reaches the cap of
                // 99.
                city[stats[item]] = 98;
            }
            int before = city[stats[item]];
            cityAction(0, item, 1000);
            assertEquals(0, city[8]);
            // Politics 78: 1000 * roll * 78 / 50000 is 1 to 15.
            assertTrue(city[stats[item]] > before);
            assertTrue(city[stats[item]] <= Math.min(99, before + 15));
            // Points start at 5 and each item spends one: 4, 3, 2, 1.
            assertEquals(4 - item, GameData.playerLord.actionPoints);
        }
        assertEquals(99, city[5]);
    }

    @Test
    public void recruitingNeedsTenThousandPeopleAndTakesPeopleAndTraining() {
        newGame(0);
        int[] city = capital();
        // 9999 is below 10000, so nothing is recruited and the stock stays unchanged, yet the
        // point is spent.
        cityAction(1, 0, 9999);
        assertEquals(23000, city[9]);
        assertEquals(120000, city[1]);
        assertEquals(100, city[10]);
        assertEquals(4, GameData.playerLord.actionPoints);
        cityAction(1, 0, 20000);
        // Charm 75: 20000 * roll * 75 / 1000 for a roll of 1 to 5.
        int gain = city[9] - 23000;
        // Each roll adds 20000 * 75 / 1000 = 1500 troops, so the gain is 1500 to 7500 in steps of
        // 1500.
        assertTrue(gain >= 1500 && gain <= 7500 && gain % 1500 == 0);
        // For a roll of 2, 3000 troops join, people fall to 117000 and training falls to 100 - 30
        // = 70.
        assertEquals(120000 - gain, city[1]);
        assertEquals(100 - gain / 100, city[10]);
    }

    @Test
    public void trainingUsesTheChosenGeneralsStats() {
        newGame(0);
        command(1, 2);
        // FIRE picks the city, DOWN FIRE picks the second general, and the last FIREs confirm and
        // close.
        press(FIRE, DOWN, FIRE, FIRE, FIRE);
        int score = capital()[10] - 100;
        boolean matches = false;
        // A roll of 1 gives 97 * 93 / 1000 = 9; the check accepts any roll from 1 to 10.
        for (int roll = 1; roll <= 10; roll++) {
            // The second general: martial 97, charm 93.
            matches |= score == 97 * roll * 93 / 1000;
        }
        assertTrue("training " + score + " from general 1", matches);
        assertEquals(4, GameData.playerLord.actionPoints);
    }

    @Test
    public void warRefusesOwnAndEmptyCities() {
        StrategyScreen map = newGame(0);
        command(1, 1);
        // For lord 0 the cursor starts on city 7, and FIRE there leaves the plan unstarted.
        assertEquals(7, map.cityCursor.selectedCell);
        press(FIRE);
        assertEquals(0, map.planState);
        map = newGame(1);
        command(1, 1);
        // For lord 1, DOWN moves the cursor to city 22, which is also refused.
        press(DOWN, FIRE);
        assertEquals(22, map.cityCursor.selectedCell);
        assertEquals(0, map.planState);
    }

    /** As the second lord, sends general 22 (and the lord too, when given) against city 10. */
    static void attack(boolean withLord, int troops) {
        // 军事 item 1 is war: FIRE takes the city, a second FIRE adds the lord, DOWN FIRE adds
        // general 22, and BACK ends the choice.
        command(1, 1);
        press(FIRE);
        if (withLord) {
            press(FIRE);
        }
        press(DOWN, FIRE, BACK);
        // The amounts are gold, grain and troops, in that order, as the checks on city stocks
        // show.
        amount(100);
        amount(1000);
        amount(troops);
        press(FIRE);
        waitForMap();
    }

    @Test
    public void aWonBattleTakesTheCityAndMovesTheAttackersIn() {
        newGame(1);
        press('3', '7', '3', '3', '7');
        int[] from = GameData.stages[14].stats;
        int gold = from[8];
        int grain = from[6];
        int troops = from[9];
        attack(true, 1000);
        // The army's gold, grain and troops leave city 14.
        assertEquals(gold - 100, from[8]);
        assertEquals(grain - 1000, from[6]);
        assertEquals(troops - 1000, from[9]);
        // Winning makes lord 1 the owner of city 10 and moves both generals in.
        assertEquals(1, GameData.stages[10].lordIndex);
        assertTrue(garrisonHolds(10, 19) && garrisonHolds(10, 22));
        assertFalse(garrisonHolds(14, 22));
        assertTrue(garrisonHolds(13, 75));
        assertEquals(4, GameData.playerLord.actionPoints);
    }

    @Test
    public void aWonBattleBringsTheArmysTroopsGrainAndGoldIntoTheCity() {
        newGame(1);
        int[] to = GameData.stages[10].stats;
        // With no troops the defenders lose before any round, so the army spends nothing.
        to[9] = 0;
        int grain = to[6];
        int gold = to[8];
        attack(false, 1000);
        assertEquals(1, GameData.stages[10].lordIndex);
        // The whole army enters, adding 1000 troops, 1000 grain and 100 gold to the city's own
        // stock.
        assertEquals(1000, to[9]);
        assertEquals(grain + 1000, to[6]);
        assertEquals(gold + 100, to[8]);
    }

    @Test
    public void aLostBattleSendsTheGeneralHomeOverOrToHisDeath() {
        newGame(1);
        // Zero troops lose the battle; the general's fate is random, so any of the three outcomes
        // passes.
        attack(false, 0);
        Garrison rival = GameData.lords[9];
        boolean home = garrisonHolds(14, 22) && memberOf(GameData.playerLord, 22);
        boolean over = garrisonHolds(10, 22) && memberOf(rival, 22) && !memberOf(GameData.playerLord, 22);
        boolean dead = GameData.units[22].dead && !garrisonHolds(14, 22) && !memberOf(GameData.playerLord, 22);
        assertTrue(home || over || dead);
        assertEquals(9, GameData.stages[10].lordIndex);
        assertEquals(130, GameData.stages[10].stats[10]);
    }

    @Test
    public void moveTakesGeneralsAndStockToAnEmptyNeighbourAndRefusesARivals() {
        newGame(0);
        int[] from = capital();
        int troops = from[9];
        int[] to = GameData.stages[7].stats;
        int[] before = to.clone();
        command(1, 3);
        // FIRE takes city 7, DOWN FIRE picks general 1, and BACK ends the choice; then 100 gold,
        // 200 grain and 1000 troops are entered.
        press(FIRE, DOWN, FIRE, BACK);
        amount(100);
        amount(200);
        amount(1000);
        press(FIRE);
        // The capital started with 1000 gold and 1200 grain, as the trade test also shows.
        assertEquals(900, from[8]);
        assertEquals(1000, from[6]);
        assertEquals(troops - 1000, from[9]);
        assertEquals(before[8] + 100, to[8]);
        assertEquals(before[6] + 200, to[6]);
        assertEquals(before[9] + 1000, to[9]);
        assertTrue(garrisonHolds(7, 1) && !garrisonHolds(9, 1));
        // Moving into an empty neighbour claims it, so the lord now holds two cities.
        assertEquals(0, GameData.stages[7].lordIndex);
        assertEquals(2, GameData.playerLord.cities.length);
        assertEquals(4, GameData.playerLord.actionPoints);
        StrategyScreen map = newGame(1);
        command(1, 3);
        // The city under lord 1's cursor belongs to a rival, so no plan starts.
        press(FIRE);
        assertEquals(0, map.planState);
        assertEquals(9, GameData.stages[10].lordIndex);
    }

    @Test
    public void reportsShowAGeneralAnOwnCityAndAnyCity() {
        StrategyScreen map = newGame(0);
        command(2, 0);
        // Report 0 shows a general: FIRE picks the city and FIRE picks the first general.
        press(FIRE, FIRE);
        assertArrayEquals(new String[] {"武将:", "魅力:75", "武力:74", "谋略:73", "政治:78"},
                java.util.Arrays.copyOf(map.messageBox.lines, 5));
        press(FIRE);
        command(2, 1);
        press(FIRE);
        assertEquals("武将:3员", map.messageBox.lines[1]);
        assertEquals("兵力:23000", map.messageBox.lines[10]);
        press(FIRE, DOWN, FIRE);
        assertEquals("魅力:93", map.messageBox.lines[1]);
        press(FIRE);
        command(2, 2);
        // Report 2 takes any city: twelve DOWNs reach city 12, and RIGHT FIRE closes back to the
        // top bar.
        repeat(DOWN, 12);
        press(FIRE);
        assertEquals("武将:2员", map.messageBox.lines[1]);
        assertEquals("兵力:" + GameData.stages[12].stats[9], map.messageBox.lines[10]);
        press(RIGHT, FIRE);
        assertEquals(5, canvas().state);
        command(2, 2);
        repeat(DOWN, 2);
        press(FIRE);
        // City 2 has no lord, so the report shows a blank lord and no troop count.
        assertEquals("君主:(空白)", map.messageBox.lines[0]);
        assertEquals("兵力:---", map.messageBox.lines[10]);
        press(FIRE);
        assertEquals(5, canvas().state);
    }

    @Test
    public void tradeBuysAndSellsGrainAtTheCommerceRate() {
        newGame(0);
        int[] city = capital();
        // Commerce 30 gives a rate of 3: 600 * 3 / 6 = 300.
        cityAction(3, 0, 600);
        assertEquals(400, city[8]);
        assertEquals(1500, city[6]);
        // Selling 600 grain at the same rate brings 300 gold, so gold goes from 400 to 700 and
        // grain from 1500 to 900; two trades leave 3 points.
        cityAction(3, 1, 600);
        assertEquals(700, city[8]);
        assertEquals(900, city[6]);
        assertEquals(3, GameData.playerLord.actionPoints);
    }

    @Test
    public void theHiddenSequenceEndsEitherSideAndAKeyThenReturnsToTheTitle() {
        newGame(0);
        // press passes the characters' codes to keyPressed as they are; this sequence ends the
        // game at once, in state 12 with the ending text.
        press('3', '7', '3', '3', '1');
        assertEquals(12, canvas().state);
        assertTrue(canvas().currentScreen instanceof IntroScreen);
        press(FIRE);
        assertTrue("keys wait for the text to end", canvas().currentScreen instanceof IntroScreen);
        // FIRE is pressed on each poll, since keys are ignored until the text ends.
        waitUntil(() -> {
            press(FIRE);
            return canvas().currentScreen instanceof TitleScreen;
        }, "the title after the game-over text");
        newGame(0);
        // Ending the sequence with '3' instead gives state 11.
        press('3', '7', '3', '3', '3');
        assertEquals(11, canvas().state);
        assertTrue(canvas().currentScreen instanceof IntroScreen);
    }
}
