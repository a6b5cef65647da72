package jallano;

public class GeneralData {
    public byte kind;
    public boolean hidden;
    public String name;
    public short strength;
    public short intelligence;
    public short politics;
    public short command;
    public short charisma;
    public short loyalty;
    public short morale;
    public byte level;

    /**
     * Argument order puts level before morale. Stats are narrowed to short, and kind and level to
     * byte; Garrison stores the owner in level, or -1 when the unit is unassigned.
     */
    public GeneralData(int n, String name, int strength, int intelligence, int politics, int command, int charisma, int loyalty, int level, int morale) {
        this.kind = (byte)n;
        this.name = name;
        this.strength = (short)strength;
        this.intelligence = (short)intelligence;
        this.politics = (short)politics;
        this.command = (short)command;
        this.charisma = (short)charisma;
        this.loyalty = (short)loyalty;
        this.level = (byte)level;
        this.morale = (short)morale;
        hidden = false;
    }
}
