import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

// One block of bytes per record store of the phone
public final class Storage {

    // ---
    // Replaces what the store holds; null leaves nothing stored
    public static void save( byte[] data, String name ) throws RecordStoreException {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreNotFoundException e) {
        }
        if( data == null )
            return;

        RecordStore store = RecordStore.openRecordStore(name, true);
        try {
            store.addRecord(data, 0, data.length);
        } finally {
            store.closeRecordStore();
        }
    }// save( byte[], String )

    // ---
    public static boolean exists( String name ){
        String names[] = RecordStore.listRecordStores();
        for( int i = 0; names != null && i < names.length; i++ ){
            if( names[i].equals(name) )
                return true;
        }
        return false;
    }// exists( String )

    // ---
    public static byte[] load( String name ) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            return store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
    }// load( String )

}
