import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * String records kept in the MIDP record store of the given name, which is created when missing.
 * What is stored survives a restart of the game.
 */
public final class SaveStore {

    /** Set by readRecords to the number of records it found. */
    public int recordCount = 0;

    public RecordStore store = null;

    public SaveStore(String name) {
        try { store = RecordStore.openRecordStore(name, true); }
        catch (RecordStoreException e) { }
    }

    /** Returns every record, oldest first. Record ids grow with each addRecord. */
    public String[] readRecords() {
        Vector found = new Vector();

        try {
            int next = store.getNextRecordID();
            for (int id = 1; id < next; id++) {
                try { found.addElement(new String(store.getRecord(id))); }
                catch (InvalidRecordIDException e) { }
            }
        } catch (RecordStoreException e) { }

        String[] records = new String[found.size()];
        found.copyInto(records);
        recordCount = records.length;
        return records;
    }

    public void addRecord(String record) {
        byte[] data = record.getBytes();
        try { store.addRecord(data, 0, data.length); }
        catch (RecordStoreException e) { }
    }

    public void deleteRecords() {
        try {
            RecordEnumeration e = store.enumerateRecords(null, null, false);
            while (e.hasNextElement()) { store.deleteRecord(e.nextRecordId()); }
            e.destroy();
        } catch (RecordStoreException e) { }
    }
}
