package unnamed;

/**
 * A tag parser that walks its data block by position.
 */
public abstract class AbstractTagParser extends MediaParser {
    public int position;
}
