/*
 * Keeps at most a fixed number of entries in a Hashtable, with an array used as a ring that
 * records keys oldest first. put writes at the ring's next index, evicting the key found there or
 * throwing when overwriting is off; remove closes the gap. get, put, remove and clear hold one
 * lock.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class FixedCache implements ObjectCache
{
	private Hashtable	map;
	private Object[]	keys;
	private boolean		overwriteWhenFull;
	private int			nextIndex	= 0;
	private Object		lock		= new Object();

	public FixedCache(int size, boolean overwriteWhenFull)
	{
		this.overwriteWhenFull = overwriteWhenFull;
		this.keys = new Object[size];
		this.map = new Hashtable();
		this.nextIndex = 0;
		this.clear();
	}

	public final Object get(final Object key)
	{
		synchronized (this.lock) {
			return this.map.get(key);
		}
	}

	public final Object put(final Object key, final Object value)
	{
		try {
			Object evicted = null;

			synchronized (this.lock) {
				// A key already present is removed and inserted again, so it becomes the newest
				// entry.
				if (this.map.containsKey(key)) {
					this.remove(key);
					return this.put(key, value);
				}

				Object oldKey = this.keys[this.nextIndex];

				// An occupied slot means the ring is full; an exception is thrown unless overwriting
				// is allowed, else the oldest entry goes.
				if (oldKey != null) {
					if (!this.overwriteWhenFull) {
						throw new Exception("ICache is full");
					}
					evicted = this.map.remove(oldKey);
				}

				this.keys[this.nextIndex] = key;
				this.map.put(key, value);
				// With three slots, after a, b and c the index wraps to 0, where a sits, so the
				// next put evicts a.
				this.nextIndex += 1;
				if (this.nextIndex >= this.keys.length) {
					this.nextIndex = 0;
				}

				return evicted;
			}
		}
		catch (Throwable e) {
			// Rethrown unchanged, including the checked "ICache is full" exception.
			throw sneakyThrow(e);
		}
	}

	public final int size()
	{
		return this.map.size();
	}

	public final boolean contains(final Object key)
	{
		return this.map.containsKey(key);
	}

	public final Enumeration keys()
	{
		return this.map.keys();
	}

	public final Object remove(final Object key)
	{
		synchronized (this.lock) {
			int i = 0;

			
			while (i < this.keys.length) {
				if (!key.equals(this.keys[i])) {
					i += 1;
				}
				else {
					// Shifts the older keys one slot toward the removed one and frees the slot at
					// nextIndex: with [e,f,c,d] and nextIndex 2, removing f gives [d,e,null,c],
					// still oldest-first from c.
					if (i < this.nextIndex) {
					
					
						while (i > 0) {
							this.keys[i] = this.keys[i - 1];
							i -= 1;
						}
						this.keys[0] = this.keys[this.keys.length - 1];
						i = this.keys.length - 1;
						while (i > this.nextIndex) {
							this.keys[i] = this.keys[i - 1];
							i -= 1;
						}
					}
					else {
						
						
						while (i > this.nextIndex) {
							this.keys[i] = this.keys[i - 1];
							i -= 1;
						}
					}

					
					this.keys[this.nextIndex] = null;
					break;
				}
			}

			// An absent key leaves the ring unchanged and yields null from the map.
			return this.map.remove(key);
		}
	}

	public final void clear()
	{
		synchronized (this.lock) {
			this.nextIndex = 0;
			for (int i = 0; i < this.keys.length; i += 1) {
				this.keys[i] = null;
			}
			this.map.clear();
		}
	}

	// rethrows a checked exception unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
}
