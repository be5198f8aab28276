package unnamed;

// This interface represents an item with a count.
public interface Countable extends Item
{
    // Returns the counter value.
    public abstract int getCount();
}
