package unnamed;

/**
 * The packed node that AbstractFactory.createPackedNode makes: room for count numbers.
 */
public final class DefaultPackedNode implements PackedNode {
    private long[] values;
    private boolean flag;

    public DefaultPackedNode(int count, boolean flag) {
        this.values = new long[count];
        this.flag = flag;
    }
}
