/*
 * Keeps string and string-vector preferences in an in-memory Hashtable and persists them as one
 * record in a record store. The private constructor runs load once, on the first getInstance call,
 * filling orderedKeys and map from the stored record if there is one. The put methods change only
 * memory; nothing is stored until save serializes the key list and every map entry and replaces
 * the whole record store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Lightweight persistence for simple key/value preferences backed by a record store.
 *
 * The ordered key list and the whole map are serialized into a single record, so preferences
 * survive restarts. The single instance is created lazily.
 */
public final class PrefsStore {

    /**
     * Used as a map key rather than a store name: save puts it in the map, and isFirstRun checks
     * whether it is present.
     */
    private static String storeName = "wlib-fs"; //$NON-NLS-1$
    /**
     * Marks serialized entries whose value is a Vector; load detects this prefix and strips it to
     * restore the original key.
     */
    private static String vectorKeyPrefix = "wlib.VectorKey:"; //$NON-NLS-1$
    /**
     * Name of the record store that holds the single serialized record; readRecord and writeRecord
     * both use it.
     */
    private static String prefsRecord = "wlib.prefs"; //$NON-NLS-1$
    private static PrefsStore instance = null;
    /**
     * Booleans are stored as these strings; getBoolean reads any stored value other than "0" as
     * true, so a stored "yes" reads as true.
     */
    private static String falseValue = "0"; //$NON-NLS-1$
    private static String trueValue = "1"; //$NON-NLS-1$

    private Vector orderedKeys;
    private Hashtable map;


    public static PrefsStore getInstance(){
        if(instance == null) instance = new PrefsStore();
        return instance;
    }


    public final void save(){
        ByteArrayOutputStream bytes = null;
        DataOutputStream buffers = null;
        Vector vec = null;
        String key;
        Object value;

        // mark the store as written before saving
        map.put(storeName, "NO"); //$NON-NLS-1$
        try{
            bytes = new ByteArrayOutputStream();
            buffers = new DataOutputStream(bytes);

            // The key list is written before the map so that load can read both back in the same
            // order.
            buffers.writeInt(orderedKeys.size());
            for(int i=0; i<orderedKeys.size(); i++){
                buffers.writeUTF((String)orderedKeys.elementAt(i));
            }
            buffers.writeInt(map.size());
            Enumeration keysenum = map.keys();
            while(keysenum.hasMoreElements()){
                key = (String)keysenum.nextElement();
                value = map.get(key);
                // vectors are stored under a tagged key so they can be restored as vectors
                if(value instanceof Vector){
                    // For example, key "names" holding ["a","b"] is written as the prefixed key,
                    // then 2, then "a" and "b".
                    key = vectorKeyPrefix + key;
                    vec = (Vector)value;
                    buffers.writeUTF(key);
                    buffers.writeInt(vec.size());
                    for(int i=0; i<vec.size(); i++){
                        buffers.writeUTF((String)vec.elementAt(i));
                    }
                } else {
                    buffers.writeUTF(key);
                    // Any value that is neither a Vector nor a String throws ClassCastException;
                    // the catch below then skips writeRecord, so the stored record is left
                    // unchanged.
                    buffers.writeUTF((String)value);
                }
            }
            writeRecord(bytes.toByteArray(), prefsRecord);
            buffers.close();
            bytes.close();
        } catch(Exception ex){ ex.printStackTrace(); }
    }


    /**
     * true if this is the first run, ie. the store has never been written.
     */
    public final boolean isFirstRun(){
        // Stays true until save has added the marker entry, either in this session or in a record
        // that load read back.
        if(map.get(storeName) == null) return true;
        return false;
    }


    public final void putBoolean(boolean value, String key){
        String str;
        if(value) str = trueValue;
        else str = falseValue;
        map.put(key, str);
    }


    public final void putInt(int value, String key){
        map.put(key, Integer.toString(value));
    }


    public final void putString(String value, String key){
        map.put(key, value);
    }


    public final void putVector(Vector v, String key){
        map.put(key, v);
    }


    public final Vector getVector(String key){
        return (Vector)map.get(key);
    }


    public final int getInt(String key, int defaultvalue){
        int value;
        String str;
        str = (String)map.get(key);
        // A stored string that is not a decimal integer makes parseInt throw
        // NumberFormatException, which this method does not catch.
        Integer i = (str == null) ? null : new Integer(Integer.parseInt(str));
        if(i == null) return defaultvalue;
        value = i;
        return value;
    }


    public final boolean getBoolean(String key, boolean defaultvalue){
        String value;
        boolean boolvalue;
        value = (String)map.get(key);
        Boolean b = (value == null) ? null : (value.equals(falseValue)) ? new Boolean(false) : new Boolean(true);
        if(b == null) return defaultvalue;
        boolvalue = b;
        return boolvalue;
    }


    public final String getString(String key, String defaultvalue){
        String value;
        value = (String)map.get(key);
        if(value == null) return defaultvalue;
        return value;
    }


    private void load(){
        orderedKeys = new Vector();
        map = new Hashtable();
        byte[] data = null;
        Vector vec = null;

        data = readRecord(prefsRecord);
        // With no stored record, the map stays empty, so isFirstRun returns true.
        if(data == null) return;
        ByteArrayInputStream bytes = new ByteArrayInputStream(data);
        DataInputStream buffers = new DataInputStream(bytes);

        try{
            int count = buffers.readInt();

            for(int i=0; i<count; i++){
                orderedKeys.addElement(buffers.readUTF());
            }
            count = buffers.readInt();
            for(int i=0; i<count; i++){
                String key = buffers.readUTF();
                if(key.startsWith(vectorKeyPrefix)){
                    int vQty = buffers.readInt();
                    vec = new Vector(vQty);
                    for(int j=0; j<vQty; j++){
                        vec.addElement(buffers.readUTF());
                    }
                    key = key.substring(vectorKeyPrefix.length());
                    map.put(key, vec);
                } else {
                    String value = buffers.readUTF();
                    map.put(key, value);
                }
            }
            // If the record is truncated or malformed, the catch below keeps whatever entries were
            // read before the failure.
            buffers.close();
            bytes.close();
        } catch(Exception ex){}
    }


    private static byte[] readRecord(String name){
        byte[] data = null;

        try{
            RecordStore rs;
            rs = RecordStore.openRecordStore(name, false);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            // Only the first record is read; writeRecord recreates the store with exactly one
            // record, so there is just one to read.
            data = re.nextRecord();
            rs.closeRecordStore();
        } catch(Exception ex){ data = null; }
        return data;
    }


    private static void writeRecord(byte[] output, String name){
        try{
            // remove an existing store first so the new record starts fresh
            try{
                // Deleting throws when the store does not exist yet, as on the first save; that
                // case is ignored.
                RecordStore.deleteRecordStore(name);
            } catch(Exception ex){}

            RecordStore rs;
            rs = RecordStore.openRecordStore(name, true);
            rs.addRecord(output, 0, output.length);
            rs.closeRecordStore();
        } catch(Exception ex){ ex.printStackTrace(); }
    }


    private PrefsStore(){
        super();
        // Loading in the constructor means getInstance always returns an instance whose map is
        // already filled.
        load();
    }


}
