package unnamed;

/**
 * Marker parameter type for the public constructors of database helper classes.
 */
public final class CtorMarker
{
    /* empty */
}
