/*
 * Moves one request buffer over a raw socket and hands the decoded response to the listener.
 * Depending on the decoder's enabled flag it sends either a length-prefixed binary frame or a
 * hand-built HTTP POST. execute must run first because it opens the socket and the two streams
 * that readByte writes and reads. Both paths end in readPayload, which reads a 4-byte layout word
 * to choose between a chunked layout and a single block, each optionally passed through transform,
 * then stores the bytes on the transformer and calls onChanged. Progress goes to the listener as a
 * phase byte with 0 or 100, and the cancelled flag is checked between steps.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocketHttpTransport extends AbstractTransfer {
    private SocketConnection socket;

    public final void execute() throws IOException {
        // Opens read-write with timeouts requested, then zeroes the delay, linger and keepalive
        // options before taking the streams.
        this.socket = (SocketConnection)Connector.open(this.decoder.toUrl(), Connector.READ_WRITE, true);
        this.socket.setSocketOption(SocketConnection.DELAY, 0);
        this.socket.setSocketOption(SocketConnection.LINGER, 0);
        this.socket.setSocketOption(SocketConnection.KEEPALIVE, 0);
        this.output = this.socket.openOutputStream();
        this.input = this.socket.openInputStream();
    }

    public final void closeStreams() {
        // Base streams are closed before the socket. Nulling the field makes a repeated call do
        // nothing, and close errors are dropped.
        super.closeStreams();
        try {
            if (this.socket != null) {
                this.socket.close();
                this.socket = null;
            }
        } catch (Exception e) {
            // Close failures are ignored.
        }
    }

    /**
     * Sends the buffered binary request and reads the response.
     *
     * @return 0 on success, 1 if cancelled, 3 on write failure, 4 on read failure.
     */
    public final byte readByte() throws IOException, InterruptedException {
        // Resets the progress counters for this exchange; totalSize stays -1 until a response
        // length has been read.
        this.totalSize = -1;
        this.bytesRead = 0;

        boolean sendOk = false;
        boolean recvOk = false;

        if (this.decoder.enabled) {
            // Framed binary protocol.
            if (this.listener != null && !this.cancelled) {
                this.listener.onEvent((byte) 2, (byte) 0, this.target);
            }
            // Phase 2 events at 0 and 100 bracket the write, and cancellation is checked only
            // after the write has finished.
            sendOk = writeFrame(this.output, this.buffer);
            if (this.listener != null && !this.cancelled) {
                this.listener.onEvent((byte) 2, (byte) 100, this.target);
            }
            if (this.cancelled) {
                return 1;
            }
            if (sendOk) {
                if (this.listener != null && !this.cancelled) {
                    this.listener.onEvent((byte) 3, (byte) 0, this.target);
                }
                recvOk = readResponse(this.input);
                if (this.listener != null && !this.cancelled) {
                    this.listener.onEvent((byte) 4, (byte) 100, this.target);
                }
                if (this.cancelled) {
                    return 1;
                }
                // Returns 4 both when reading failed and when the response was malformed, because
                // readResponse reports either case as false.
                return recvOk ? (byte) 0 : (byte) 4;
            }
            return 3;
        }

        // Plain HTTP path.
        if (this.listener != null && !this.cancelled) {
            this.listener.onEvent((byte) 2, (byte) 0, this.target);
        }
        // The body follows the blank line unchanged, so Content-Length is the buffer length in
        // bytes.
        int length = this.buffer.length;
        String path = "/" + this.decoder.label + "/" + this.decoder.token;
        String header = "POST " + path + " HTTP/1.1\n" +
            "Host: " + this.decoder.host + "\n" +
            "Content-Length: " + length + "\n\n";
        byte[] headerBytes = header.getBytes();
        this.output.write(headerBytes);
        this.output.write(this.buffer);
        if (this.listener != null && !this.cancelled) {
            this.listener.onEvent((byte) 2, (byte) 100, this.target);
        }
        // This path has no write-failure code: an IOException from the writes propagates out of
        // readByte.
        if (this.cancelled) {
            return 1;
        }
        if (this.listener != null && !this.cancelled) {
            this.listener.onEvent((byte) 4, (byte) 0, this.target);
        }
        recvOk = readHttpResponse(this.input);
        if (this.listener != null && !this.cancelled) {
            this.listener.onEvent((byte) 4, (byte) 100, this.target);
        }
        return recvOk ? (byte) 0 : (byte) 4;
    }

    /**
     * Writes a length-prefixed frame: 4-byte little-endian length (with 0x03 in the high byte) + 8-byte timestamp + payload.
     */
    private static boolean writeFrame(OutputStream out, byte[] payload) {
        try {
            // The high byte carries 0x03 above the payload length, so the length has only 24 bits.
            // A 10-byte payload is prefixed 0A 00 00 03.
            int length = payload.length | 0x3000000;
            for (int i = 0; i < 4; i++) {
                out.write(length & 0xFF);
                length >>= 8;
            }
            long timestamp = System.currentTimeMillis();
            for (int i = 0; i < 8; i++) {
                // Each step writes the low byte of the shifted long, so the millisecond clock goes
                // out in little-endian order.
                out.write(((int) timestamp) & 0xFF);
                timestamp >>= 8;
            }
            out.write(payload);
            out.flush();
            return true;
        } catch (Exception e) {
            // Any write or flush error becomes false, which readByte reports as 3.
            return false;
        }
    }

    private boolean readResponse(InputStream in) {
        this.context.setTicks(System.currentTimeMillis());
        long last = 0;
        try {
            last = System.currentTimeMillis();
            byte[] lenBuf = new byte[4];
            if (readFully(in, lenBuf, 0, 4) != 4) {
                return false;
            }
            // The first 4 bytes give the size of everything that follows, and readPayload uses
            // that size as the bound for all later reads.
            int payloadLength = PackedNumberCodec.readInt(lenBuf, 0);
            if (this.listener != null && !this.cancelled) {
                this.listener.onEvent((byte) 3, (byte) 100, this.target);
            }
            if (this.listener != null && !this.cancelled) {
                this.listener.onEvent((byte) 4, (byte) 0, this.target);
            }
            this.totalSize = payloadLength;
            boolean ok = readPayload(in, payloadLength);
            long now = System.currentTimeMillis();
            return ok;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Handles both plain and multi-chunk length-prefixed payloads.
     */
    private boolean readPayload(InputStream in, int totalLength) throws IOException, InterruptedException {
        // Every payload starts with a 4-byte layout word, so the -1 sentinel or any length below 4
        // is rejected before reading.
        if (totalLength == -1 || totalLength < 4) {
            return false;
        }
        if (this.cancelled) {
            return false;
        }
        long last = 0;
        this.context.setTicks(System.currentTimeMillis());
        byte[] buf4 = new byte[4];

        int numRead = readFully(in, buf4, 0, 4);
        if (numRead == -1) {
            return false;
        }
        int decompressedLength = PackedNumberCodec.readInt(buf4, 0);
        // 983276845 and 983276846 select the chunked layout, while 983276846 and 983276847 select
        // compression. Any other value is treated as the first bytes of plain data.
        boolean compressed = decompressedLength == 983276846 || decompressedLength == 983276847;

        if (decompressedLength == 983276845 || decompressedLength == 983276846) {
            // Framed sub-chunk loop.
            int remaining = 4;
            while (remaining < totalLength && !this.cancelled) {
                last = System.currentTimeMillis();
                numRead = readFully(in, buf4, 0, 4);
                if (numRead == -1) {
                    return false;
                }
                int chunkLength = PackedNumberCodec.readInt(buf4, 0);
                remaining += 4;
                // A zero or negative chunk length consumes only its length word and delivers
                // nothing.
                if (chunkLength > 0) {
                    int chunkDecompressedLength = 0;
                    if (compressed) {
                        numRead = readFully(in, buf4, 0, 4);
                        if (numRead == -1) {
                            return false;
                        }
                        chunkDecompressedLength = PackedNumberCodec.readInt(buf4, 0);
                        remaining += 4;
                        if (chunkDecompressedLength < 0) {
                            return false;
                        }
                    }
                    // Rejects a chunk whose body would run past the declared total.
                    if (chunkLength > totalLength - remaining) {
                        return false;
                    }
                    byte[] chunk = new byte[chunkLength];
                    if (readFully(in, chunk, 0, chunkLength) == -1) {
                        return false;
                    }
                    remaining += chunkLength;
                    last = System.currentTimeMillis();
                    // Each chunk is delivered separately with true as the second argument.
                    // Cancellation after a chunk has been read returns true without delivering
                    // that chunk.
                    byte[] output = compressed ? transform(chunk, chunkDecompressedLength) : chunk;
                    last = System.currentTimeMillis();
                    this.transformer.data = output;
                    if (!this.cancelled) {
                        this.listener.onChanged(this.transformer, true);
                        last = System.currentTimeMillis();
                    } else {
                        return true;
                    }
                }
            }
            return true;
        }

        // Single-shot chunk path.
        byte[] output;
        if (compressed) {
            // A compressed single block has the layout word and a 4-byte size ahead of the data,
            // so it needs at least 8 bytes.
            if (totalLength < 8) {
                return false;
            }
            numRead = readFully(in, buf4, 0, 4);
            if (numRead == -1) {
                return false;
            }
            int decompressedSize = PackedNumberCodec.readInt(buf4, 0);
            if (decompressedSize < 0) {
                return false;
            }
            // Everything after those 8 bytes is compressed input.
            byte[] compressedData = new byte[totalLength - 8];
            if (readFully(in, compressedData, 0, compressedData.length) == -1) {
                return false;
            }
            output = transform(compressedData, decompressedSize);
        } else {
            // For an unrecognized layout word, the 4 bytes already read are the start of the data.
            // They are copied to the front and only the rest is read.
            if (numRead < 0 || numRead > totalLength) {
                return false;
            }
            byte[] data = new byte[totalLength];
            System.arraycopy(buf4, 0, data, 0, numRead);
            if (readFully(in, data, numRead, totalLength - numRead) == -1) {
                return false;
            }
            output = data;
        }

        this.transformer.data = output;
        if (!this.cancelled) {
            // A single block is delivered once, with false as the second argument.
            this.listener.onChanged(this.transformer, false);
        }
        return true;
    }

    /**
     * Scans raw HTTP response bytes for the Content-Length header and 200 OK status.
     */
    private boolean readHttpResponse(InputStream in) throws IOException, InterruptedException {
        // sb keeps every byte read, so the status line can be searched once the headers end.
        StringBuffer sb = new StringBuffer();
        String marker = "Content-Length:";
        StringBuffer lenSb = new StringBuffer();
        boolean markerSeen = false;
        boolean digitsSeen = false;
        int matchCount = 0;
        int crLfCount = 0;

        int b;
        while ((b = in.read()) != -1 && !this.cancelled) {
            char c = (char) b;
            sb.append(c);

            if (markerSeen) {
                // Collects one contiguous run of digits after the marker: the first digit starts
                // the run and each later digit must follow another digit. Spaces before the number
                // are skipped and digits after the run are ignored.
                if (Character.isDigit(c) && (!digitsSeen || Character.isDigit(sb.charAt(sb.length() - 2)))) {
                    digitsSeen = true;
                    lenSb.append(c);
                } else if (digitsSeen) {
                    // Counts newlines, skips carriage returns and resets on any other byte. Two in
                    // a row therefore mark the blank line ending the headers, with either CRLF or
                    // LF line ends.
                    if (b == '\n') {
                        ++crLfCount;
                    } else if (b == '\r') {
                        // carriage return, ignore
                    } else {
                        crLfCount = 0;
                    }
                    if (crLfCount == 2) {
                        String headers = sb.toString();
                        // The status is found by searching all collected header text for "200 OK".
                        // The Content-Length body is then parsed by readPayload with the same
                        // layouts as the framed path.
                        boolean ok = headers.indexOf("200 OK") != -1;
                        if (ok && !this.cancelled) {
                            int contentLength = Integer.parseInt(lenSb.toString().trim());
                            return readPayload(in, contentLength);
                        }
                        return false;
                    }
                }
            } else {
                // Matches the marker one byte at a time, and a mismatch restarts the count at
                // zero. End of stream or cancellation before the headers finish gives false.
                if (c == marker.charAt(matchCount)) {
                    ++matchCount;
                } else {
                    matchCount = 0;
                }
                if (matchCount == marker.length()) {
                    markerSeen = true;
                }
            }
        }
        return false;
    }

    protected final byte[] transform(byte[] compressed, int decompressedSize) throws IOException {
        // Fills decompressedSize bytes from an InputBuffer over the input. A negative read stops
        // early and leaves the rest of the array zero.
        byte[] out = new byte[decompressedSize];
        ByteArrayInputStream bais = new ByteArrayInputStream(compressed);
        InputBuffer ais = new InputBuffer(bais);
        int offset = 0;
        while (offset < decompressedSize) {
            int n = ais.read(out, offset, decompressedSize - offset);
            if (n < 0) {
                break;
            }
            offset += n;
        }
        ais.close();
        bais.close();
        return out;
    }
}
