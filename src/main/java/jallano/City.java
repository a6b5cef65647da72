/*
 * Models one map city: the lord that holds it, its neighbour indices, its screen position and
 * label offset, an eleven-slot stats array and a ListMenu that serves as the roster of stationed
 * units. addGeneral and removeGeneral keep ownership in step with that roster. An arriving unit of
 * another owner switches the city to that owner, and when the last unit leaves the city passes to
 * no lord, index -1. Both work through the shared GameData unit and lord tables.
 */
package jallano;

public class City {
    public String name;

    public byte[] neighbors;

    public byte index;

    public byte lordIndex;

    public short x, y;

    public short labelX;

    public GameCanvas game;

    public int[] stats;

    public ListMenu garrisonList;

    public City(GameCanvas game, int cityIndex, int lordIndex, String name, int x, int y, int population,
            int maxPopulation, int commerce, int agriculture, int floodControl, int defense, int grain, int rule,
            int gold, int troops, byte[] neighbors, byte[] members) {
        // Slot 0 holds maxPopulation and slot 1 holds population. Slot 10 always starts at 100.
        // SaveManager writes and reads all 11 slots in this order.
        this.stats = new int[11];
        this.game = game;
        this.name = name;
        this.index = (byte) cityIndex; // city index in GameData.stages
        this.lordIndex = (byte) lordIndex; // lord index in GameData.lords
        this.neighbors = neighbors;
        this.stats[1] = population;
        this.stats[0] = maxPopulation;
        this.stats[2] = commerce;
        this.stats[3] = agriculture;
        this.stats[4] = floodControl;
        this.stats[5] = defense;
        this.stats[6] = grain;
        this.stats[7] = rule;
        this.stats[8] = gold;
        this.stats[9] = troops;
        this.stats[10] = 100;

        this.garrisonList = new ListMenu(this.game, (byte) 1);
        this.garrisonList.setSize(4, 5);

        // A first entry of -1 marks a city that starts with no units. Otherwise every entry is a
        // GameData.units index, and the array must not be empty.
        if (members[0] != -1) {
            for (int i = 0; i < members.length; i++) {
                String unitName = GameData.units[members[i]].name;
                this.garrisonList.addItem(unitName, members[i]);
            }
        }
        this.x = (short) x;
        this.y = (short) y;

        // Label goes to the right of cities on the left half, otherwise to the left.
        if (this.x < this.game.width / 2) {
            this.labelX = (short) (x + 8);
        } else {
            // With x 150 and charWidth 12 this gives 150 - 26 = 124, which leaves room for two
            // characters plus 2 pixels before the city.
            this.labelX = (short) (x - (GameFont.charWidth * 2 + 2));
        }
    }

    public boolean hasNeighbor(byte neighborIndex) {
        for (int i = 0; i < this.neighbors.length; i++) {
            if (this.neighbors[i] == neighborIndex)
                return true;
        }
        return false;
    }

    public void addGeneral(int memberIndex) {
        // Change Lord
        if (this.lordIndex != GameData.units[memberIndex].owner) {
            // The arriving unit's owner takes over the city and records it through addCity.
            this.lordIndex = GameData.units[memberIndex].owner;
            GameData.lords[this.lordIndex].addCity(this.index);
        }

        // Runs after the takeover, so it tests the new lord's general.
        if (memberIndex == GameData.lords[this.lordIndex].generalIndex)
            GameData.lords[this.lordIndex].capital = this.index;

        this.garrisonList.addItemFromData(memberIndex); // Add member to roster.
    }

    public void onMove(int enemyIndex, int attackerIndex) {

    }

    public void removeGeneral(int unitIndex) {
        this.garrisonList.removeItem((byte) unitIndex); // Remove unit from roster.
        if (this.garrisonList.items.size() == 0) {
            // City is now empty.
            GameData.lords[this.lordIndex].removeCity(this.index);
            this.lordIndex = -1;

        }
    }

}
