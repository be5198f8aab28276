package unnamed;

/**
 * Reads a route layer sent as packed bytes (reply 202): a TxNode whose value 1 is the zoom.
 */
public final class ShapeLoader {

    public static MapLayerData load(byte[] packet, PackedNumberCodec codec) {
        ShapeSet layer = new ShapeSet();
        TxNode node = TxNodeFactory.getInstance().getResourceFromBytes(packet);
        if (node != null && node.valueCount > 1) {
            layer.setZoom((int) node.getValue(1));
        }
        return layer;
    }
}
