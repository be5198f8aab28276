/*
 * A named group of MenuItems read from a TokenReader as a name, a count, then that many items.
 */
package unnamed;

public final class MenuGroup {
    public String name;
    private MenuItem[] group;
    public int count;

    public MenuGroup(final TokenReader tokenReader) {
        this.group = null;
        this.name = tokenReader.readString();
        this.count = tokenReader.readInt();
        if (this.count > 0) {
            this.group = new MenuItem[this.count];
            for (int i = 0; i < this.count; ++i) {
                this.group[i] = new MenuItem(tokenReader);
            }
        }
    }

    /**
     * With a count of zero or less the array stays null, so getItem then throws.
     */
    public final MenuItem getItem(final int index) {
        return this.group[index];
    }
}
