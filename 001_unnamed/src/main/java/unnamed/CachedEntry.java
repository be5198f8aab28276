/*
 * Holds an index, flag byte, owner and source; getBytes returns the source's payload, not the data
 * field, which stays null.
 */
package unnamed;

public final class CachedEntry {
 public int index = -1; 
 public RouteTransaction owner; 
 public byte [] data;
 public byte flags;
 
 public ConnectionTask source;
 
 
 protected CachedEntry(int index, byte flags, RouteTransaction owner, ConnectionTask source) {
 this.index = index;
 this.flags = flags; 
 this.data = null;
 this.owner = owner;
 this.source = source;
 }
 
 public final byte [] getBytes() { 
 return source.payload; 
 }
 
}
