/*
 * Keeps byte arrays keyed by Integer in a FixedCache and saves the whole cache as one record in an
 * RMS record store. put marks the cache dirty, and flush does nothing while it is clean. Otherwise
 * flush serialises every entry as a 4-byte key, a 4-byte length and then the bytes. It then adds
 * the first record or overwrites the first enumerated one. flush holds lock for the whole write,
 * and dirty is cleared only after the store has been written and closed.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class PersistentRecordCache
{

    public String storeName;
    public ObjectCache store;

    /*lock object used in flush operation */
    public Object lock = new Object();

    /**
     * Set by every put, even a failed one, and cleared only by a flush that completes.
     */
    public boolean dirty = false;
    public boolean loaded = false;

    protected PersistentRecordCache( String storeName, int size, boolean overwrite )
    {
        this.storeName = storeName;
        // The capacity and overwrite flag are handed to FixedCache, which decides what happens
        // when the cache is full.
        this.store = new FixedCache( size, overwrite );
    }

    public final byte[] get( Integer key )
    {
        return ( byte[] )store.get( key );
    }

    public final byte[] put( Integer key, byte[] v )
    {
        try {
            store.put( key, v );
            dirty = true;
        }
        catch( Throwable th ) {
            // A failed put still marks the cache dirty but returns null instead of v, so callers
            // can tell it failed.
            dirty = true;
            return null;
        }

        return v;
    }

    public final Enumeration keys()
    {
        return store.keys();
    }

    public final int size()
    {
        return store.size();
    }

    public final void flush()
    {
        long now = System.currentTimeMillis();
        TxNodeFactory.getInstance().getRootResource();

        synchronized ( lock ) {
            if ( !dirty ) {
                return;
            }
            else {
                RecordStore rs = null;
                try {
                    // Passing true creates the record store if it does not exist yet.
                    rs = RecordStore.openRecordStore( storeName, true );
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] idata, sdata;
                    Enumeration e = store.keys();

                    int idx = 0, c = store.size();
                    Integer key; byte[] v;
                    while ( e.hasMoreElements() ) {
                        // Each entry is written as key, length, then data. Example: key 7 with 3
                        // bytes produces 4 + 4 + 3 = 11 bytes. A null value writes length 0 and no
                        // data.
                        PackedNumberCodec.writeInt( idata = new byte[ 4 ], key = ( Integer )e.nextElement() );

                        v = ( byte[] )store.get( key );
                        int size = 0;
                        if ( v != null ) {
                            size = v.length;
                        }
                        PackedNumberCodec.writeInt( sdata = new byte[ 4 ], size );
                        baos.write( idata );
                        baos.write( sdata );
                        if ( size > 0 ) {
                            baos.write( v );
                        }
                    }

                    byte[] t1;
                    // An empty cache produces no bytes, so nothing is written, yet dirty is still
                    // cleared below.
                    if ( ( t1 = baos.toByteArray() ) != null && t1.length > 0 ) {
                        if ( rs.getNumRecords() == 0 ) {
                            rs.addRecord( t1, 0, t1.length );
                        }
                        else  {
                            // update existing
                            RecordEnumeration re = rs.enumerateRecords( null, null, false );
                            // Only the first enumerated record is replaced, so the store is
                            // expected to hold a single record.
                            if ( re.hasNextElement() ) {
                                rs.setRecord( re.nextRecordId(), t1, 0, t1.length );
                            }
                            re.destroy();
                        }
                    }

                    baos.close();
                    baos = null;

                    rs.closeRecordStore();

                    // Any exception skips this line, so the cache stays dirty and the next flush
                    // tries again.
                    dirty = false;

                    now = System.currentTimeMillis();
                }
                catch( Throwable t ) {
                    if ( rs != null ) {
                        try {
                            // The store is closed on failure, and any error from closing is
                            // ignored.
                            rs.closeRecordStore();
                        }
                        catch( Throwable eth ) {}
                    }
                }
            }
        }
    }
}
