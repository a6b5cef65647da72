package jallano;

public class GeneralData {
    public byte index;
    public boolean dead;
    public String name;
    public short charm;
    public short martial;
    public short strategy;
    public short politics;
    public short joinYear;
    public short lordIndex;
    public short cityIndex;
    public byte owner;

    /**
     * Argument order puts owner before cityIndex. Stats are narrowed to short, and index and
     * owner to byte; Garrison stores the lord in owner, or -1 when the unit is unassigned.
     */
    public GeneralData(int index, String name, int charm, int martial, int strategy, int politics, int joinYear, int lordIndex, int owner, int cityIndex) {
        this.index = (byte)index;
        this.name = name;
        this.charm = (short)charm;
        this.martial = (short)martial;
        this.strategy = (short)strategy;
        this.politics = (short)politics;
        this.joinYear = (short)joinYear;
        this.lordIndex = (short)lordIndex;
        this.owner = (byte)owner;
        this.cityIndex = (short)cityIndex;
        dead = false;
    }
}
