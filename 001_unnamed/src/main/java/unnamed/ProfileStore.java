/*
 * Holds five profile records, each a TxNode made of an id byte (from recordIds at the same index)
 * followed by a list of string values. The constructor fills all five with defaults. Callers then
 * read or replace whole records by index, or read and change single values by record index and
 * value index. Out-of-range indexes are ignored, or answered with null or an empty string, rather
 * than raising.
 */
package unnamed;

public final class ProfileStore
{
    private static final byte[] recordIds =
    {
        83 /*'S'*/, 86 /*'V'*/, 85 /*'U'*/, 87 /*'W'*/, 82 /*'R'*/
    };
    private TxNode[] records;
    private ResourceProvider recordStore;

    /**
     * recordStore must be assigned before the records are built, because buildRecord takes each
     * node from it.
     */
    public ProfileStore(ResourceProvider recordStore1)
    {
        records = new TxNode[5];
        recordStore = null;
        recordStore = recordStore1;
        records[0] = createRecord(0, new String[] {
            "3", "0", "0", "1", "en_US", "NA"
        });
        records[1] = createRecord(1, new String[] {
            "0", "0", "0", "0", "0"
        });
        records[2] = createRecord(2, new String[] {
            "0", "0", "0", "0", "0", "0"
        });
        records[3] = createRecord(3, new String[] {
            "0", "0", "176", "220", "0", "0", "0", "0", "0", "0",
            "", "0", "0", "0", "", "", "", "0", "1.0.1", "0",
            "0", "0"
        });
        records[4] = createRecord(4, new String[] {
            "SprintPCS", "J2ME", "5.3.01", "Sprint_Sanyo_7500"
        });
    }

    public final TxNode getRecord(byte byte0)
    {
        return byte0 < 0 || byte0 >= records.length ? null : records[byte0];
    }

    public final TxNode[] getRecords()
    {
        // Returns the backing array itself, so changes made through it alter this store.
        return records;
    }

    public final void setRecord(int i, TxNode txnode)
    {
        if(i >= 0 && i < records.length)
        {
            records[i] = txnode;
        }
    }

    /**
     * Either index out of range gives an empty string; for example, value index 5 in a record with
     * 5 values gives "".
     */
    public final String getValue(byte byte0, byte byte1)
    {
        if(byte0 < records.length && byte0 >= 0)
        {
            if(byte1 < records[byte0].messageCount && byte1 >= 0)
            {
                return records[byte0].getMessage(byte1);
            } else
            {
                return "";
            }
        } else
        {
            return "";
        }
    }

    /**
     * Rebuilds the record only when the value actually changes. The value list is widened with
     * empty strings when needed, so setting index 5 in a record of 3 values yields 6 values with 3
     * and 4 empty. Any Throwable, such as one from an out-of-range record index or a null s,
     * leaves the record as it was.
     */
    public final void setValue(byte byte0, byte byte1, String s)
    {
        try
        {
            TxNode txnode = records[byte0];
            if(!s.equals(txnode.getMessage(byte1)))
            {
                // grow the value list when the index lies past its end
                int count = txnode.messageCount;
                if(count <= byte1)
                {
                    count = byte1 + 1;
                }
                String[] as = new String[count];
                for(int j = 0; j < count; j++)
                {
                    if(j >= txnode.messageCount)
                    {
                        as[j] = "";
                    } else
                    {
                        as[j] = txnode.getMessage(j);
                    }
                }

                as[byte1] = s;
                records[byte0] = buildRecord(recordIds[byte0], as);
            }
        }
        catch(Throwable throwable)
        {
            return;
        }
    }

    /**
     * Adds the id first and then each string in order; a null array gives a node holding only the
     * id.
     */
    private TxNode buildRecord(int i, String as[])
    {
        TxNode txnode = recordStore.getDefaultResource();
        txnode.addValue(i);
        if(as != null)
        {
            for(int j = 0; j < as.length; j++)
            {
                txnode.addMessage(as[j]);
            }

        }
        return txnode;
    }

    private TxNode createRecord(int i, String as[])
    {
        return buildRecord(recordIds[i], as);
    }
}
