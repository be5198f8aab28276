package unnamed;

/**
 * A form field whose entered value a command hands on under a field key (3000-3017).
 */
public interface Restorable {
    public Object getValue();
}
