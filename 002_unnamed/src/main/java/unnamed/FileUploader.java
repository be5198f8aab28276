package unnamed;

import com.lanbedex.midlet.Remix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Uploads a file with an HTTP POST request.
 */
public final class FileUploader extends DataHandler {
  /**
   * One 1 KB buffer is reused for every read of the copy.
   */
  private final byte[] buffer = new byte[1024];
  private FileConnection fileConnection;
  private InputStream fileStream;
  
  public FileUploader() {
    // Leaves both fields null, which upload asserts before opening a file.
    closeStreams();
  }
  
  /**
   * Uploads the file at fileUrl to cacheUrl. When it returns, the file has
   * been uploaded completely.
   *
   * @throws IOException if the file can not be opened or read
   */
  public final void upload(String cacheUrl, String fileUrl) throws IOException {
    // The finally block closes and nulls both fields, even on failure, so the next upload passes
    // this check.
    Remix.remixAssert((fileConnection == null && fileStream == null),
        "FileUploader.upload(): illegal state (probably not reset)");
    
    try {
      fileConnection = (FileConnection) Connector.open(fileUrl);
      fileStream = fileConnection.openInputStream();
      // writeTo asserts the file stream is open, so the request must complete before the finally
      // block closes it.
      CacheStore.fetch(cacheUrl, this, true);
    } finally {
      closeStreams();
    }
  }
  
  public final void handle(String loginUrl, AbstractDataSource dataSource) {
    dataSource.fetchRangeFromStart(loginUrl, this);
  }
  
  public final boolean prepare(Connection connection) throws IOException {
    Remix.remixAssert(connection instanceof HttpConnection,
        "FileUploader.handleConnection(): not an HTTP connection");
    HttpConnection conn = (HttpConnection) connection;
    // Uploads always use POST with the common command headers.
    conn.setRequestMethod(HttpConnection.POST);
    Command.addHeaders(conn);
    return true;
  }
  
  /**
   * Writes out the byte data from the file's input stream.
   */
  public final void writeTo(OutputStream os) throws IOException {
    Remix.remixAssert((fileConnection != null && fileStream != null),
        "FileUploader.handleData(): illegal state");
    // Copies the whole file; closing is left to upload's finally block.
    copyStream(fileStream, os);
  }
  
  /**
   * Copies all of the bytes from an InputStream into an OutputStream. The
   * input stream will not be closed.
   */
  private void copyStream(InputStream in, OutputStream out) throws IOException {
    int size;
    while ((size = in.read(buffer)) != -1) {
      out.write(buffer, 0, size);
    }
  }
  
  /**
   * Closes the internal streams.
   */
  private void closeStreams() {
    AbstractDataSource.close(fileStream);
    AbstractDataSource.close(fileConnection);
    fileStream = null;
    fileConnection = null;
  }
}
