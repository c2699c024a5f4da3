/*
 * Keeps a small settings store as an array of "key:value" strings, loaded from the first record of
 * a named RecordStore, where they lie as consecutive writeUTF strings. get and set work only on
 * the in-memory array while the store is open. saveDb writes the array back and closes the store,
 * after which get returns null and set does nothing. NfMain reads and writes the stored file path
 * this way and calls saveDb on exit; the closed flag makes the second call, from destroyApp,
 * return at once.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class rmsHandler {
    private RecordStore _rs;
    private String[] _db;
    /**
     * False when opening failed or after saveDb closed the store; each public method checks it
     * first.
     */
    private boolean we_are_opened = false;
    

    public rmsHandler( String db, int maxFields )
    {
        _db = new String[maxFields];
        byte[] data = null;
        int i = 0;
        
        try {
            // the second parameter specifies that the DB should be created
            // if it doesn't exist
            _rs = RecordStore.openRecordStore(db, true );
            we_are_opened = true;
        } catch ( RecordStoreException ex ) {
            ex.printStackTrace();
            we_are_opened = false;
        }
        
        // If opening failed, _rs is null, the call below throws, and the catch leaves every slot
        // null; a record holding more strings than maxFields stops at the overflow and keeps the
        // strings already read.
        try {
            //and then fill the _db array with the data from the DB
            RecordEnumeration re = _rs.enumerateRecords(null,null, true);
            // we always use the first record to serialize/deserialize
            if ( _rs.getNumRecords() > 0 )
            {
                data = re.nextRecord();
                if ( data != null )
                {
                    ByteArrayInputStream bin = new ByteArrayInputStream( data );
                    DataInputStream din = new DataInputStream( bin );
                    while ( din.available() > 0 )
                    {
                        _db[i] = din.readUTF();
                        i++;
                    }
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void saveDb()
    {
        if ( !we_are_opened )
            return;
        try {
            // use the same technique as in the constructor
            RecordEnumeration re = _rs.enumerateRecords(null,null, true);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream( bout );
            
            // Non-null slots are written from the highest index down and reloaded from slot 0 up,
            // so each save and reload packs entries together in reverse order.
            for (int i=_db.length; i > 0; i--)
            { // skip empty slots
                if( _db[i-1] != null)
                    dout.writeUTF( _db[i-1] );
            }
            dout.close();
            byte[] data = bout.toByteArray();
            
            // overwrite the first record if there is one, otherwise create it
            if (re.numRecords() > 0)
            {
                _rs.setRecord( re.nextRecordId(), data, 0, data.length );
            } else
            {
                _rs.addRecord( data, 0, data.length );
            }
            
            _rs.closeRecordStore();
            we_are_opened = false;
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        
    }
    
    public void set( String key, String val )
    {
        boolean weAlreadyHasOne = false;
        int elso = -1;
        
        if ( !we_are_opened )
            return;
        
        for (int i=_db.length; i > 0; i--)
        {
            
            String most = _db[i-1];
            
            if(most != null)
            {
                if (most.substring(0,most.indexOf(":")).equals(key) )
                {
                    // key found, overwrite its value
                    _db[i-1] = key+":"+val;
                    weAlreadyHasOne = true;
                    break;
                    
                }
                // The descending scan meets the highest used slot first, so a new key goes just
                // after it: with slots 0 to 2 used it goes into 3, and with an empty array into 0.
                if (elso == -1 && most != null)
                    elso = i - 1;
            }
        }
        if (!weAlreadyHasOne)
        {	// key not present yet, append it after the last used slot
            _db[elso + 1] = key+":"+val;
        }
    }
    
    public String get(String key, String ifnull) {
        String b = get(key);
        if(b == null)
            b = ifnull;
        return b;
    }
    
    public String get( String key )
    {
        if ( !we_are_opened )
            return null;
        
        // Scanning from the last slot down, the first entry whose key part matches wins, and the
        // text after its first colon is returned.
        for (int i=_db.length; i > 0; i--)
        {
            String most = _db[i-1];
            if ( most != null )
            {
                if ( most.substring(0,most.indexOf(":")).equals(key) )
                    return most.substring(most.indexOf(":")+1,most.length());
            }
        }
        
        return null;
    }

    
}
