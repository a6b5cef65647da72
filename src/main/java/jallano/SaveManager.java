/*
 * Turns GameData's tables into one byte array with DataOutputStream and stores it as the single
 * record of a recreated record store. On load it reads record 1 back with DataInputStream into the
 * same tables. The layout is the date, the player lord and the rival lord indices, then for each
 * lord its city and member lists, action points and capital, then each unit, then each city's
 * lord, stats and garrison. No count is written for the lord, unit or city tables or for each
 * stats array. Load therefore relies on GameData holding the same sizes as when the save was made.
 */
package jallano;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Saves and loads the whole game state as one record in the store "jallano". load reads fields in
 * exactly the order save writes them, so any change must be made in both.
 */
public class SaveManager {
    public String storeName = "jallano";

    public boolean save() {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(outputStream);

        byte recordData[];
        try {
            output.writeInt(GameData.month);
            output.writeInt(GameData.year);
            // owner is written here and used by load as the index into GameData.lords. The
            // same holds for the rival lords.
            output.writeByte(GameData.playerLord.owner); // active lord
            output.writeUTF(GameData.playerLord.lordName);
            // writeByte keeps only the low 8 bits and load reads it back signed, so counts and
            // indices in this format must lie in 0 to 127.
            output.writeByte(GameData.rivalLords.length); // Number of rival lords.
            for (int i = 0; i < GameData.rivalLords.length; i++) { // Write out the rival lords.
                output.writeByte(GameData.rivalLords[i].owner);
            }
            for (int i = 0; i < GameData.lords.length; i++) {
                output.writeByte(GameData.lords[i].cities.length); // target city
                output.write(GameData.lords[i].cities); // index
                output.writeByte(GameData.lords[i].members.length);
                output.write(GameData.lords[i].members);
                output.writeShort(GameData.lords[i].actionPoints);
                output.writeInt(GameData.lords[i].capital);
            }

            for (int i = 0; i < GameData.units.length; i++) {
                output.writeBoolean(GameData.units[i].dead);
                output.writeShort(GameData.units[i].charm);
                output.writeShort(GameData.units[i].martial);
                output.writeShort(GameData.units[i].strategy);
                output.writeShort(GameData.units[i].politics);
                output.writeByte(GameData.units[i].owner);
                // writeUTF throws an IOException for a name over 65535 encoded bytes, which makes
                // save return false.
                output.writeUTF(GameData.units[i].name);
            }

            for (int i = 0; i < GameData.stages.length; i++) {
                output.writeByte(GameData.stages[i].lordIndex);
                // No count is written for stats; load reads as many ints as its own stats array
                // holds.
                for (int j = 0; j < GameData.stages[i].stats.length; j++) {
                    output.writeInt(GameData.stages[i].stats[j]);
                }
                byte stagesLength = (byte) GameData.stages[i].garrisonList.items.size();
                output.writeByte(stagesLength);
                for (int j = 0; j < stagesLength; j++) {
                    // Each roster value is stored as one byte, so unit indices in a garrison must
                    // fit that range.
                    output.writeByte((byte) GameData.stages[i].garrisonList.getValueAt(j));
                }
            }

        } catch (IOException x) {
            return false;
        }
        recordData = outputStream.toByteArray();
        try {
            // Deleting first leaves the new store holding only this record, which therefore gets
            // ID 1, the ID load reads. The exception raised when no store exists yet is ignored.
            RecordStore.deleteRecordStore(storeName);
        } catch (RecordStoreException x) {
        }
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            rs.addRecord(recordData, 0, recordData.length);
            rs.closeRecordStore();
        } catch (RecordStoreException x) {
            // Closes a store that was opened before addRecord or close failed, so it is not left
            // open.
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException e) {
                }
            }
            return false;
        }
        outputStream = null;
        output = null;
        rs = null;
        recordData = null;
        return true;
    }

    public boolean load() {
        RecordStore rs;

        byte[] data;
        try { // Open records.

            // With createIfNecessary false a missing store throws a RecordStoreException, so
            // having no save returns false.
            rs = RecordStore.openRecordStore(storeName, false);
            if (rs.getNumRecords() == 0) {
                rs.closeRecordStore();
                return false;
            }
            data = rs.getRecord(1);
            rs.closeRecordStore();

        } catch (RecordStoreException x) {
            return false;
        }

        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);

        DataInputStream input = new DataInputStream(inputStream);
        try {
            // Fields are assigned as they are read, so an error partway leaves GameData partly
            // overwritten; TitleScreen re-runs data.init after a failed load.
            GameData.month = input.readInt();
            GameData.year = input.readInt();
            byte playerIndex = input.readByte(); // active lord
            GameData.playerLord = GameData.lords[playerIndex];
            GameData.playerLord.lordName = input.readUTF();
            byte rivalCount = input.readByte(); // Number of rival lords.
            // rivalLords is rebuilt at the saved length and holds references into GameData.lords
            // rather than copies.
            GameData.rivalLords = new Garrison[rivalCount];
            byte rivalIndex;
            for (int i = 0; i < rivalCount; i++) {
                rivalIndex = input.readByte();
                GameData.rivalLords[i] = GameData.lords[rivalIndex];
            }
            for (int i = 0; i < GameData.lords.length; i++) {
                // Array sizes come from the count byte written just before each list.
                GameData.lords[i].cities = new byte[input.readByte()];
                input.read(GameData.lords[i].cities);
                GameData.lords[i].members = new byte[input.readByte()];
                input.read(GameData.lords[i].members);
                GameData.lords[i].actionPoints = input.readShort();
                GameData.lords[i].capital = input.readInt();
            }

            for (int i = 0; i < GameData.units.length; i++) {
                GameData.units[i].dead = input.readBoolean();
                GameData.units[i].charm = input.readShort();
                GameData.units[i].martial = input.readShort();
                GameData.units[i].strategy = input.readShort();
                GameData.units[i].politics = input.readShort();
                GameData.units[i].owner = input.readByte();
                GameData.units[i].name = input.readUTF();
            }

            for (int i = 0; i < GameData.stages.length; i++) {
                GameData.stages[i].lordIndex = input.readByte();
                for (int j = 0; j < GameData.stages[i].stats.length; j++) {
                    GameData.stages[i].stats[j] = input.readInt();
                }
                // Cleared first so the garrison ends up holding only the saved units.
                GameData.stages[i].garrisonList.clear();
                byte stagesLength = input.readByte();
                for (int j = 0; j < stagesLength; j++) {
                    GameData.stages[i].garrisonList.addItemFromData(input.readByte());
                }
            }
        } catch (Exception x) {
            return false;
        }

        inputStream = null;
        data = null;
        rs = null;
        input = null;
        return true;

    }

}
