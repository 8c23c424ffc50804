package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Save slots kept in the MIDP record store. loadSlot leaves the slot's text in value, or "null"
 * when the slot holds nothing.
 */
public final class RecordStoreManager {
    private static final String STORE = "save";
    public String value;

    public final void loadSlot(int slot) throws GameException {
        this.value = "null";
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            try {
                if (slot <= store.getNumRecords()) {
                    byte[] data = store.getRecord(slot);
                    if (data != null && data.length > 0) {
                        this.value = new String(data, "UTF-8");
                    }
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            throw new GameException(e.toString());
        }
    }

    public final void saveSlot(int slot, String text) throws GameException {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            try {
                byte[] data = text.getBytes("UTF-8");
                // Record ids start at 1 and are never reused, so empty records fill the gap.
                while (store.getNumRecords() < slot) {
                    store.addRecord(null, 0, 0);
                }
                store.setRecord(slot, data, 0, data.length);
                this.value = text;
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            throw new GameException(e.toString());
        }
    }

    public final void resetRecords() throws GameException {
        try {
            RecordStore.deleteRecordStore(STORE);
        } catch (RecordStoreException e) {
            // nothing was saved yet
        }
    }
}
