/*
 * Holds one picture entry parsed from a server reply, reading each field in a fixed order from the
 * token reader; accept marks the entry accepted locally.
 */
package unnamed;

public final class ItemData {
    public String name;
    public String description;
    public String thumbUrl;
    public int categoryId;
    public int pixId;
    public boolean isLocked;
    public boolean isAccepted;
    public boolean isFeatured;
    public boolean isActive;

    public ItemData(TokenReader reader) {
        pixId = reader.readInt();
        categoryId = reader.readInt();
        name = reader.readString();
        description = reader.readString();
        thumbUrl = reader.readString();
        isLocked = reader.readBoolean();
        isAccepted = reader.readBoolean();
        // Read and dropped so that the flags after it stay aligned with the reply.
        reader.readBoolean();
        isFeatured = reader.readBoolean();
        isActive = reader.readBoolean();
    }

    public final void accept() {
        isAccepted = true;
    }
}
