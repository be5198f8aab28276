package unnamed;

// This type represents an object that can be selected.
public interface Selectable extends MarkerItem
{
}
