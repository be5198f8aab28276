/*
 * Holds a named selection with an index, where -1 means none, and a dirty flag; setDirty notifies
 * an attached listener with event 65676 on every call, even when the flag does not change.
 */
package unnamed;

public final class Selection {
    public String name;
    public int index;
    public boolean dirty;
    public EventHandler listener;

    public Selection(String name) {
        this.name = name;
        this.index = -1;
        this.dirty = false;
        this.listener = null;
    }

    public final boolean hasIndex() {
        return index != -1;
    }

    public final boolean isIndex(int i) {
        return index == i;
    }

    public final void setDirty(boolean flag) {
        dirty = flag;
        if (listener != null) {
            listener.handleEvent(65676, null);
        }
    }
}
