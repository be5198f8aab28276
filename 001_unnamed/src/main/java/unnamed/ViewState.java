/*
 * Holds a payload reference, an index and a flag; copyFrom overwrites all three.
 */
package unnamed;

final class ViewState {
	public TextLayoutSource payload;
	public int index;
	public boolean enabled;

	public final void copyFrom(ViewState src) {
		this.payload = src.payload;
		this.index = src.index;
		this.enabled = src.enabled;
	}
}
