/*
 * Keeps the player's five best names and scores and a profile string in record 1 of one
 * RecordStore, loading them when constructed and writing them back on save. The record is the
 * profile string as UTF, then five pairs of UTF name and int score, so the constructor must read
 * in the order save writes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// The player's saved data: the top five and the "name::email::country::" record that the score
// form is filled in from. Both are kept in the one record of the "scores" RecordStore.
public final class PlayerProfile {

    String profileData;
    String[] names = {"---", "---", "---", "---", "---"};
    int[] scores = new int[5];

    PlayerProfile() {
        try {
            RecordStore store = RecordStore.openRecordStore("scores", true);
            // An empty store leaves the defaults of "---" and 0, and an exception partway keeps
            // what was read so far and the defaults for the rest.
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                profileData = in.readUTF();
                for (int i = 0; i < scores.length; i++) {
                    names[i] = in.readUTF();
                    scores[i] = in.readInt();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(profileData);
            for (int i = 0; i < scores.length; i++) {
                out.writeUTF(names[i]);
                out.writeInt(scores[i]);
            }
            byte[] data = bytes.toByteArray();

            RecordStore store = RecordStore.openRecordStore("scores", true);
            // The first record added gets ID 1, so later saves overwrite that one record instead
            // of adding more.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
