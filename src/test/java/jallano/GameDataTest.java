/*
 * Checks GameData's tables for consistency: the city links form one connected map with every link
 * going both ways, and each lord's city and general lists agree with the owners recorded on the
 * cities and generals.
 */
package jallano;

import org.junit.Test;

import static jallano.GameDriver.title;
import static org.junit.Assert.*;

public class GameDataTest {

    @Test
    public void everyLinkGoesBothWaysAndTheMapIsOnePiece() {
        // title() starts the MIDlet when none is running before the tables are read.
        title();
        boolean[] reached = new boolean[GameData.stages.length];
        // Breadth-first search from city 0: queue[0] is already 0, so tail starts at 1, and each
        // city enters the queue once, when first reached.
        int[] queue = new int[GameData.stages.length];
        int head = 0;
        int tail = 1;
        reached[0] = true;
        while (head < tail) {
            City city = GameData.stages[queue[head++]];
            for (byte next : city.neighbors) {
                assertTrue(next + " links back to " + city.index, GameData.stages[next].hasNeighbor(city.index));
                if (!reached[next]) {
                    reached[next] = true;
                    queue[tail++] = next;
                }
            }
        }
        // tail counts the cities reached, so it equals the table length only if the map is one
        // piece.
        assertEquals(GameData.stages.length, tail);
    }

    @Test
    public void eachLordHoldsTheCitiesAndGeneralsTheTablesGiveHim() {
        title();
        for (int lord = 0; lord < GameData.lords.length; lord++) {
            int cities = 0;
            for (City city : GameData.stages) {
                cities += city.lordIndex == lord ? 1 : 0;
            }
            int generals = 0;
            for (GeneralData general : GameData.units) {
                generals += general.owner == lord ? 1 : 0;
            }
            Garrison garrison = GameData.lords[lord];
            // Equal counts, plus the checks below that every listed entry belongs to this lord,
            // mean the lists hold exactly his cities and generals unless an entry repeats.
            assertEquals(cities, garrison.cities.length);
            assertEquals(generals, garrison.members.length);
            for (byte city : garrison.cities) {
                assertEquals(lord, GameData.stages[city].lordIndex);
            }
            for (byte general : garrison.members) {
                assertEquals(lord, GameData.units[general].owner);
            }
        }
    }
}
