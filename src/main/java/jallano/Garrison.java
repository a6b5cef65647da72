/*
 * Holds one lord's faction: the lord index, the lord's general, the city and member index lists,
 * the capital and action points. Adding or removing members and cities also updates the matching
 * entry in GameData.units or GameData.stages, so the faction lists and the global tables stay in
 * step. Each add or remove builds a new array one longer or one shorter and swaps it in.
 */
package jallano;

public class Garrison {
    public byte owner;
    public byte generalIndex;
    public String lordName;
    public byte[] cities;
    public byte[] members;
    public int capital;
    public short actionPoints;

    /**
     * cities and members stay null until setLists is called, and every add or remove needs them
     * set.
     */
    public Garrison(int n, int n2) {
        owner = (byte)n;
        generalIndex = (byte)n2;
        // The name is read from GameData.units at construction, so that table must already hold
        // this general.
        lordName = GameData.units[generalIndex].name;
        capital = 0;
        actionPoints = 5;
    }

    /**
     * The unit's owner field records the lord; removeMember sets it back to -1.
     */
    public void addMember(int n) {
        GameData.units[n].owner = owner;
        // Duplicates are not checked, so adding the same unit twice lists it twice.
        byte[] array = new byte[members.length + 1];
        int n2 = 0;
        while (n2 < members.length) {
            array[n2] = members[n2];
            ++n2;
        }
        array[members.length] = (byte)n;
        members = array;
    }

    public void removeMember(int n) {
        GameData.units[n].owner = -1;
        int n2 = 0;
        // The copy is one shorter and keeps every entry not equal to n, so n must appear exactly
        // once; for example, {3,7,9} minus 7 gives {3,9}.
        byte[] array = new byte[members.length - 1];
        int n3 = 0;
        while (n3 < members.length) {
            if (members[n3] != n) {
                array[n2] = members[n3];
                ++n2;
            }
            ++n3;
        }
        members = array;
    }

    public void setLists(byte[] cities, byte[] members, int capital) {
        this.cities = cities;
        this.members = members;
        this.capital = capital;
    }

    /**
     * Appends n to the end of cities and marks stage n with this faction's owner.
     */
    public void addCity(int n) {
        GameData.stages[n].lordIndex = owner;
        byte[] array = new byte[cities.length + 1];
        int n2 = 0;
        while (n2 < cities.length) {
            array[n2] = cities[n2];
            ++n2;
        }
        array[cities.length] = (byte)n;
        GameData.stages[n].lordIndex = owner;
        cities = array;
    }

    /**
     * The stage owner is cleared first, even if n is not listed; a sole remaining city stays in
     * the list.
     */
    public void removeCity(int n) {
        GameData.stages[n].lordIndex = -1;
        int n2 = 0;
        if (cities.length == 1) {
            return;
        }
        // The list is rebuilt only once n is found, so an unlisted n leaves cities as it was.
        int n3 = 0;
        while (n3 < cities.length) {
            if (cities[n3] == n) {
                byte[] array = new byte[cities.length - 1];
                int n4 = 0;
                while (n4 < cities.length) {
                    if (cities[n4] != n) {
                        array[n2] = cities[n4];
                        ++n2;
                    }
                    ++n4;
                }
                cities = array;
                break;
            }
            ++n3;
        }
    }

    public void setActionPoints(int n) {
        actionPoints = (short)n;
    }
}
