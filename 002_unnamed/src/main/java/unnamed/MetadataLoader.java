package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;

/**
 *  Used by the PlaybackControl to load metadata for ID3V2 and MP4 files.
 */
public final class MetadataLoader {
	/** Used to load ID3v2 tags for MP3s. */
	private Id3V2Parser binaryParser = new Id3V2Parser();
	/** Used to load metadata for MP4s */
	private Mp4Parser textParser = new Mp4Parser();
	/** The result of a successful parse of an MP3 or M4A file. */
	private MediaParser result = null;
	
	/**
	 *  Reads the start of the file and parses its metadata.
	 */
	private DataHandler callback = new DataHandler() {
		public void handle(
			String url, AbstractDataSource source) {
			source.fetch(url, this);
		}
		public void handleStream(Connection connection, InputStream stream) throws IOException {
			byte[] header = new byte[10];
			ParsingUtils.readFully(stream, header, 0, header.length);
			if ( Id3V2Parser.isId3Header(header) ) {
				int totalLength = Id3V2Parser.getTagLength(header);
				// Tags over 64 KB are skipped, and result stays null.
				if ( totalLength > 64 * 1024 ) {
					return;
				}
				byte[] buffer = new byte[totalLength];
				// The header is copied in so the buffer holds the whole tag from offset 0.
				System.arraycopy(header, 0, buffer, 0, header.length);
				ParsingUtils.readFully(stream, buffer, header.length, buffer.length - header.length);
				if ( binaryParser.parse(buffer) ) {
					result = binaryParser;
				}
			} else if ( Mp4Parser.isFtypHeader(header) ) {
				// For MP4, only a fixed 64 KB prefix is read.
				byte[] buffer = new byte[64 * 1024];
				System.arraycopy(header, 0, buffer, 0, header.length);
				ParsingUtils.readFully(stream, buffer, header.length, buffer.length - header.length);

				if ( textParser.parse(buffer) ) {
					result = textParser;
				}
			}
		}
	};
	
	/**
	 *  @return
	 *  <li> <code>result</code> of parsing the metadata if it could be parsed.
	 *  <li> null if the file does not contain a supported metadata format.
	 */
	public MediaParser parseUrl(String url) {
		// result is cleared first, so a load that parses nothing returns null rather than the
		// previous song's parser.
		result = null;
		CacheStore.fetch(url, callback, true);
		return result;
	}
	public MediaParser parse(byte[] buffer) {
		// Buffers shorter than the 10-byte header return null.
		if ( buffer != null && buffer.length >= 10 ) {
			if ( Id3V2Parser.isId3Header(buffer) ) {
				if ( binaryParser.parse(buffer) ) {
					return binaryParser;
				}
			} else if ( Mp4Parser.isFtypHeader(buffer) ) {
				if ( textParser.parse(buffer) ) {
					return textParser;
				}
			}
		}
		return null;
	}	
}
