package jallano;

public class GeneralData {
    public byte garrisonIndex;
    public boolean dead;
    public String name;
    public short charm;
    public short martial;
    public short strategy;
    public short politics;
    public short turnDay;
    public short lordIndex;
    public short cityIndex;
    public byte level;

    /**
     * Argument order puts level before cityIndex. Stats are narrowed to short, and garrisonIndex and
     * level to byte; Garrison stores the owner in level, or -1 when the unit is unassigned.
     */
    public GeneralData(int n, String name, int charm, int martial, int strategy, int politics, int turnDay, int lordIndex, int level, int cityIndex) {
        this.garrisonIndex = (byte)n;
        this.name = name;
        this.charm = (short)charm;
        this.martial = (short)martial;
        this.strategy = (short)strategy;
        this.politics = (short)politics;
        this.turnDay = (short)turnDay;
        this.lordIndex = (short)lordIndex;
        this.level = (byte)level;
        this.cityIndex = (short)cityIndex;
        dead = false;
    }
}
