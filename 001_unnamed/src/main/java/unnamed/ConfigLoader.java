/*
 * Unpacks a stored configuration record tree into flat integer parameters, a small integer table
 * and an eight-column table of 16-bit entries, and copies a few strings from it back into the
 * record cache. The constructor fetches record 46 from the RecordCache it is given and passes it
 * to loadConfig, which fills the fields. When that record comes back null, the values in the field
 * initialisers stay in place.
 */
package unnamed;

public final class ConfigLoader
{
	/**
	 * Built-in values used until a record is loaded. A successful load replaces this array with a
	 * fresh 44-slot one, so any slot the record does not supply becomes 0 instead of keeping its
	 * default here.
	 */
	public int[] parameters = 
    {
      1638400, 30720, 24576, 0, 4915200, 81920, 0, 0, 49152, 293, 
      40, 150, 1, 2, 0, 0, 40, 15, 250, 500, 
      250, 200, 1, 100, 8, 12, 5, 20, 200, 150, 
      75, 60, 135, 30, 250, 50000, 95, 0, 5, 5, 
      3, 3 };

	private int[] tableValues = 
    {
      30, 6, 10, 200, 100, 200, 100, 50, 500, 30, 
      75, 20, 90, 15, 40, 90 };

	/**
	 * Eight rows, one per 16-bit field of the type-20 binary block, each row holding that field
	 * for every record; stays null until such a block is read.
	 */
	private int[][] entries = (int[][])null;

	private RecordCache store;

	ConfigLoader(PackedNumberCodec imgLoader, RecordCache db)
	{
		int[] defaults = {0, 12, 4, -4, 100, 120, 150, 1, 0, 4, 3, 2};

		this.store = db;

		loadConfig(this.store.loadRecord(46), true);
	}

	private void loadConfig(TxNode root, boolean update)
	{
		if (root == null)
		{
			return;
		}

		// Allocated before anything is read, so every slot the record lacks reads 0; for example,
		// slots 18 to 41 stay 0 when the root has no children.
		this.parameters = new int[44];

		for (int i = 1; i <= 12; i++)
		{
			this.parameters[(i - 1)] = ((int)root.getValue(i));
		}

		// Values 13 to 18 are narrowed to a signed byte, so only the low eight bits survive and a
		// stored 200 becomes -56.
		for (int i = 13; i <= 18; i++)
		{
			this.parameters[(i - 1)] = 
        ((byte)(int)root
        .getValue(i));
		}

		TxNode configuration = null;

		// The first child holds the second block of settings; its values 1 to 24 map onto slots 18
		// to 41.
		if (root.childCount > 0)
		{
			configuration = root.getChild(0);

			for (int i = 19; i <= 22; i++)
			{
				this.parameters[(i - 1)] = ((int)configuration.getValue(i - 18));
			}
			for (int i = 23; i <= 28; i++)
			{
				this.parameters[(i - 1)] = 
          ((byte)(int)configuration
          .getValue(i - 18));
			}
			// Values 11 to 24 of the first child are copied as whole ints into slots 28 to 41 in
			// order.
			this.parameters[28] = (int)configuration.getValue(11);
			this.parameters[29] = (int)configuration.getValue(12);
			this.parameters[30] = (int)configuration.getValue(13);
			this.parameters[31] = (int)configuration.getValue(14);
			this.parameters[32] = (int)configuration.getValue(15);
			this.parameters[33] = (int)configuration.getValue(16);
			this.parameters[34] = (int)configuration.getValue(17);
			this.parameters[35] = (int)configuration.getValue(18);
			this.parameters[36] = (int)configuration.getValue(19);
			this.parameters[37] = (int)configuration.getValue(20);
			this.parameters[38] = (int)configuration.getValue(21);
			this.parameters[39] = (int)configuration.getValue(22);
			this.parameters[40] = (int)configuration.getValue(23);
			this.parameters[41] = (int)configuration.getValue(24);

			if (root.childCount > 1)
			{
				// Children after the first are told apart by their value 0. Unknown tags are
				// ignored, and a later child with the same tag overwrites what an earlier one set.
				for (int i = 1; i < root.childCount; i++)
				{
					TxNode node = null;

					node = root.getChild(i);

					int type = (int)node.getValue(0);
					int length = 0;

					if (type == 26)
					{
						// The table takes the child's value count minus the tag, so a child with 9
						// values yields an 8-entry table.
						this.tableValues = new int[node.valueCount - 1];

						for (int k = 0; k < node.valueCount - 1; k++)
						{
							this.tableValues[k] = 
                ((int)node.getValue(k + 1));
						}

					}
					else if (type == 16)
					{
						byte[] buff = null;

						length = node.valueCount - 1;
						buff = new byte[length];

						for (int k = 0; k < length; k++)
						{
							buff[k] = 
                ((byte)(int)node.getValue(k + 1));
						}

					}
					else if (type == 20)
					{
						if ((node.binary != null) && (node.binary.length > 0))
						{
							// Each record is 16 bytes holding eight 2-byte fields, so a 40-byte
							// block gives 40 >> 4 = 2 records and its last 8 bytes are ignored.
							// Field j of record k is read at offset k * 16 + 2 * j, which puts
							// field 3 of record 1 at byte 22.
							length = node.binary.length >> 4;
							this.entries = new int[8][length];

							for (int k = 0; k < length; k++)
							{
								this.entries[0][k] = 
                  PackedNumberCodec.readShort(
                  node.binary, k << 4);
								this.entries[1][k] = 
                  PackedNumberCodec.readShort(
                  node.binary, 
                  (k << 4) + 2);
								this.entries[2][k] = 
                  PackedNumberCodec.readShort(
                  node.binary, 
                  (k << 4) + 4);
								this.entries[3][k] = 
                  PackedNumberCodec.readShort(
                  node.binary, 
                  (k << 4) + 6);
								this.entries[4][k] = 
                  PackedNumberCodec.readShort(
                  node.binary, 
                  (k << 4) + 8);
								this.entries[5][k] = 
                  PackedNumberCodec.readShort(
                  node.binary, 
                  (k << 4) + 10);
								this.entries[6][k] = 
                  PackedNumberCodec.readShort(
                  node.binary, 
                  (k << 4) + 12);
								this.entries[7][k] = 
                  PackedNumberCodec.readShort(
                  node.binary, 
                  (k << 4) + 14);
							}

						}

					}
					else if (type == 53)
					{
						String retVersion = node.getMessage(0);
						String flRefreshInterval = node.getMessage(1);

						// The two strings go into group 3, slots 19 and 20, of the shared cache.
						this.store.setRecord((byte)3, 
              (byte)19, retVersion);
						this.store.setRecord((byte)3, 
              (byte)20, flRefreshInterval);
					}
				}
			}

		}

		// Slots 42 and 43 come from root values 19 and 20 only when the root has at least 21
		// values; otherwise they stay 0.
		if (root.valueCount >= 21)
		{
			this.parameters[42] = ((int)root.getValue(19));
			this.parameters[43] = ((int)root.getValue(20));
		}

		String locale = root.getMessage(0);

		// Message 0 of the root is stored in group 2, slot 0, whether or not the root has
		// children.
		this.store.setRecord((byte)2, (byte)0, locale);
	}
}
