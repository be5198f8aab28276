/*
 * Plain record of one song's fields; toString gives space-separated name=value pairs for all eight
 * fields.
 */
package unnamed;

public final class SongInfo {
	public byte type;
	public String songId;
	public String title;
	public String artist;
	public String album;
	public byte rating;
	public byte track;
	public short duration;

	public final String toString() {
		return "type=" + this.type + " " +
				"id=" + this.songId + " " +
				"title=" + this.title + " " +
				"artist=" + this.artist + " " +
				"album=" + this.album + " " +
				"rating=" + this.rating + " " +
				"track=" + this.track + " " +
				"duration=" + this.duration;
	}
}
