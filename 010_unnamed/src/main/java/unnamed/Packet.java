package unnamed;

/**
 * A request ready to send with the location it concerns.
 */
public class Packet {
    public DataBuffer request;
    public DataBuffer location;

    public Packet(DataBuffer request, DataBuffer location) {
        this.request = request;
        this.location = location;
    }
}
