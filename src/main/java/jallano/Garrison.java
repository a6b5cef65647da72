package jallano;

public class Garrison {
    public byte owner;
    public byte cityIndex;
    public String cityName;
    public byte[] targets;
    public byte[] members;
    public int state;
    public short speed;

    /**
     * targets and members stay null until setLists is called, and every add or remove needs them
     * set.
     */
    public Garrison(int n, int n2) {
        owner = (byte)n;
        cityIndex = (byte)n2;
        cityName = GameData.units[cityIndex].name;
        state = 0;
        speed = 5;
    }

    /**
     * The unit's level field records the owner; removeMember sets it back to -1.
     */
    public void addMember(int n) {
        GameData.units[n].level = owner;
        byte[] array = new byte[members.length + 1];
        int n2 = 0;
        while (n2 < members.length) {
            array[n2] = members[n2];
            ++n2;
        }
        array[members.length] = (byte)n;
        members = array;
    }

    /**
     * n must appear exactly once in members: if it is missing, copying overruns the shorter array;
     * if it is repeated, the array keeps a trailing 0.
     */
    public void removeMember(int n) {
        GameData.units[n].level = -1;
        int n2 = 0;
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

    /**
     * The arrays are stored as given, not copied.
     */
    public void setLists(byte[] targets, byte[] members, int state) {
        this.targets = targets;
        this.members = members;
        this.state = state;
    }

    public void addTarget(int n) {
        GameData.stages[n].lordIndex = owner;
        byte[] array = new byte[targets.length + 1];
        int n2 = 0;
        while (n2 < targets.length) {
            array[n2] = targets[n2];
            ++n2;
        }
        array[targets.length] = (byte)n;
        GameData.stages[n].lordIndex = owner;
        targets = array;
    }

    /**
     * The stage owner is cleared first, even if n is not listed; a sole remaining target stays in
     * the list.
     */
    public void removeTarget(int n) {
        GameData.stages[n].lordIndex = -1;
        int n2 = 0;
        if (targets.length == 1) {
            return;
        }
        int n3 = 0;
        while (n3 < targets.length) {
            if (targets[n3] == n) {
                byte[] array = new byte[targets.length - 1];
                int n4 = 0;
                while (n4 < targets.length) {
                    if (targets[n4] != n) {
                        array[n2] = targets[n4];
                        ++n2;
                    }
                    ++n4;
                }
                targets = array;
                break;
            }
            ++n3;
        }
    }

    public void setSpeed(int n) {
        speed = (short)n;
    }
}
