package unnamed;

/** The bytes that answer a plug-in's request. */
public interface ByteSource {
    byte[] getBytes();
}
