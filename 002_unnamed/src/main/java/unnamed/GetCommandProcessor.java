package unnamed;

import com.lanbedex.midlet.Remix;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;

/**
 * Responsible for downloading a song packet by packet.
 */
public class GetCommandProcessor extends Command {
  /**
   * The maximum size, in bytes, of a packet.
   */
  private final static int MAX_PACKET_SIZE =
      AppProperties.requireInt("Mspot-MaxPacketSize");

  /**
   * The optimal packet size, in bytes. Defaults to the maximum packet size.
   */
  private static final int OPTIMAL_PACKET_SIZE =
      AppProperties.getInt("Mspot-OptimalPacketSize", MAX_PACKET_SIZE);

  /**
   * One buffer is shared by every instance. Each chunk is asserted to be no larger than it, and
   * onData must consume the bytes before the next DATA line overwrites them.
   */
  private static final byte[] buffer = new byte[MAX_PACKET_SIZE];

  /**
   * The next free transaction ID.
   */
  private static int transactionCounter = 1;

  /**
   * URL requested for this song, without the packet parameters.
   */
  private String requestUrl = null;

  /**
   * The current packet number, starting from 0.
   */
  private int packetNumber = 0;

  /**
   * The transaction id of this download.
   */
  private int transactionId = transactionCounter++;

  /**
   * The total file size, used to determine when the whole file has been
   * received; -1 if it is unknown after a WAIT.
   */
  private int totalSize = 0;

  /**
   * The chunk size of the current response.
   */
  private int chunkSize = 0;

  /**
   * Bytes received so far.
   */
  private int bytesReceived = 0;

  public DatabaseDownloadListener listener = null;

  private static final String IMAGE_SIZE =
      AppProperties.requireString("Mspot-ImageSize");

  private static final String SUPPORTED_CODECS =
      AppProperties.requireString("Mspot-SupportedCodecs");

  private static final String BITRATE = String.valueOf(32768);
  
  /**
   * Set when the download failed or was aborted.
   */
  public boolean aborted = false;

  /**
   * Executes the download command for the given message. The listener of
   * the message is told when the download finishes or fails.
   *
   * @param helper the download message
   */
  public void handle(DownloadMessage helper) {
    // Progress is reset and the file id is published for DebugScreen and SyncIndicator.
    DownloadThread.downloadProgress = 0;
    DownloadThread.currentHash = helper.name;
    Remix.remixAssert((helper.name != null),
        "GetCommand.execute(): Required field fileId is null");

    Remix.remixAssert((helper.callback != null),
        "GetCommand.execute(): Required field helper is null");

    // This is the base URL for every packet request; sendRequest appends the packet parameters.
    this.requestUrl = (Remix.getInstance().config.get(
        "LOCATION DATA") + "GET?CMD=GET&FID=" + helper.name);

    this.listener = helper.callback;

    sendRequest();
  }

  public void reset() {
    super.reset();
    requestUrl = null;
    packetNumber = 0;
    transactionId = 0;
    totalSize = 0;
    chunkSize = 0;
    bytesReceived = 0;
    listener = null;
    aborted = false;
  }

  /**
   * Sends requests until the whole file has been received.
   */
  private void sendRequest() {
    while (true) {
    // The packet number and last status are published for DebugScreen. SyncIndicator reads
    // lastStatusCode 200 while a command of type 4 runs.
    DownloadThread.lastPacketNumber = packetNumber;
    DownloadThread.lastStatusCode = super.statusCode;

    StringBuffer sb = new StringBuffer();
    // For packet 0 of transaction 1 this appends &PKN=0&TID=1, followed by both packet size
    // limits.
    sb.append(requestUrl)
      .append("&PKN=").append(packetNumber)
      .append("&TID=").append(transactionId)
      .append("&PKS=").append(MAX_PACKET_SIZE)
      .append("&OPTPKS=").append(OPTIMAL_PACKET_SIZE);
    // The checks below read aborted, totalSize and bytesReceived, which isSuccess and handleLine
    // set while this response is handled.
    CacheStore.fetch(sb.toString(), this, true);

    // An aborted download closes the song through onStart and returns before lastStatusCode is
    // updated again.
    if (aborted) {
      listener.onStart();
      return;
    } else if (totalSize != -1 && bytesReceived >= totalSize) {
      listener.onFinished();
      break;
    }
    // otherwise request the next packet
    }

    DownloadThread.lastStatusCode = super.statusCode;
  }

  public final void handleStream(Connection conn, InputStream in) throws IOException {
    super.handleStream(conn, in);
  }

  /**
   * Checks the status code of the response. Error codes 404, 654 and 698
   * are reported to the listener; any other unknown code aborts the download.
   */
  public boolean isSuccess() {
    // handle the status code
    switch (super.statusCode) {
      // 698, 654 and 404 set aborted through showMessage but still return true, so the response
      // body is read. Any other code aborts and returns false.
      case 698:
        showMessage("Out of sequence error", 698);
        return true;

      case 654:
        showMessage("No transactions remaining", 654);
        return true;

      case 200:
        return true;

      case 404:
        showMessage("File not found on PC", 404);
        return true;

      default:
        // we got some kind of error code.
        aborted = true;
        return false;
    }
  }

  /**
   * Reads one line of the response and processes its command.
   *
   * @param tokens the tokenized line
   * @param in the input stream holding any packet data
   */
  public final boolean handleLine(Tokenizer tokens, InputStream in) {
    String command = tokens.nextToken();

    // A STATUS line holds the code, and the rest of the line is the server time.
    if (command.equals("STATUS")) {
      super.statusCode = Integer.parseInt(tokens.nextToken());
      super.statusMessage = tokens.remainingText();
    } else if (command.equals("DATA")) {
      // Token order on a DATA line is one skipped token, the TID, another skipped token, the total
      // size and the chunk size. The chunk bytes follow in the stream.
      tokens.nextToken();

      final int tid = Integer.parseInt(tokens.nextToken());   // TID is next token.
      Remix.remixAssert((tid == this.transactionId), 
          "GetCommand.handleResponse(): Server response transaction ID "
              + "does not match expected transaction ID.");

      tokens.nextToken();

      totalSize = Integer.parseInt(tokens.nextToken());
      chunkSize = Integer.parseInt(tokens.nextToken());
      
      Remix.remixAssert(chunkSize <= MAX_PACKET_SIZE,
          "GetCommand.handleResponse(): chunk larger than buffer");
      
      // read the server data into the buffer
      if (!forceRead(in, buffer, chunkSize)) {
        return false;
      }

      listener.onData(buffer, chunkSize);
      bytesReceived += chunkSize;
      // 25000 of 100000 bytes gives a progress of 25.
      DownloadThread.downloadProgress = (int) ((float) bytesReceived / (float) totalSize * 100.0f);
      // The packet number advances only after a complete chunk, so the next request asks for the
      // following packet.
      ++packetNumber;
    } else if (command.equals("WAIT")) {
      // the server asks us to wait the given number of seconds
      long duration = Long.parseLong(tokens.nextToken());

      try {
        // The duration is in seconds. An interrupt ends the sleep early.
        Thread.currentThread().sleep(duration * 1000);
      } catch (InterruptedException ignore) {}

      // With nothing received, a size of 0 would make sendRequest treat 0 >= 0 as finished. -1
      // keeps it requesting instead.
      if (totalSize == 0) {
        totalSize = -1;
      }
    } else {
      new StringBuffer().append("GetCommand.handleResponse(): Unknown response: ").append(command).toString();
    }
    return true;
  }

  /**
   * Reads exactly size bytes into the buffer, trying up to 3 times. If that
   * fails, the download thread is switched to state 2.
   */
  public final boolean forceRead(InputStream inputStream, byte[] buffer, int size) {
    // try to load the data 3 times
    int retries = 3;
    // The count survives retries, so a later attempt resumes where the previous one stopped.
    int totalBytesRead = 0;

    // A return value of -1 means we've reached the end of the stream
    while (--retries >= 0) {
      try {
        int currBytesRead;
        // The hash request is checked before every read. A read of -1 ends the attempt, and an
        // IOException is logged and retried.
        do {
          // abort if requested
          if (DownloadThread.isHashRequested()) {
            aborted = true;
            return false;
          }
        } while ((currBytesRead = inputStream.read(buffer, totalBytesRead, size - totalBytesRead)) != -1 
            && (totalBytesRead += currBytesRead) < size);
        if (totalBytesRead >= size) {
          return true;
        }
      } catch (IOException e) {
        // log and continue if IOException
        Log.logException("GetCommandProcessor.forceRead()", e);
      }
    }

    // Reached only after all three attempts fail.
    DownloadThread.setOnline(2);
    return false;
  }

  /**
   * Adds request properties for image size, codecs and bitrate to a connection.
   */
  public boolean prepare(Connection conn) throws IOException {
    // The base request setup runs before the extra headers are added.
    super.prepare(conn);

    HttpConnection httpConn = (HttpConnection) conn; 

    httpConn.setRequestProperty("X-MSPOT-IMGSIZE", IMAGE_SIZE);
    // The codec and image size come from application properties; the bitrate is always "32768".
    httpConn.setRequestProperty("X-MSPOT-CODEC", SUPPORTED_CODECS);
    httpConn.setRequestProperty("X-MSPOT-BITRATE", BITRATE);

    return true;
  }

  public void onComplete() {
    if (aborted) {
      return;
    }
  }

  /**
   * Reports the error code to the listener and aborts the download.
   */
  public final void showMessage(String errorMessage, int errorCode) {
    // The listener hears about the error before aborted is set. DownloadTask.onHttpError shows the
    // alert.
    listener.onHttpError(errorCode);
    this.aborted = true;
  }
}
