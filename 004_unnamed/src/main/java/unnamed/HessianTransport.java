/*
 * Sends one remote-model request per call over HTTP or HTTPS as a Hessian binary call and returns
 * the decoded reply. send starts a ConnectionWorker and polls it once a second until it holds a
 * connection. It then serializes the request, optionally signs it in an FT-HMAC header through the
 * PinManager, and posts it. On HTTP 200 it may check the server certificate while offline, reads
 * the whole body, checks the reply's FT-HMAC with the same signer, and decodes a HessianResponse
 * tagged with an authenticated flag. The LoadingScreen is driven through begin, progress and end
 * or reset calls, and the finally block closes streams and connection.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;
import javax.microedition.pki.Certificate;

public final class HessianTransport {

    /**
     * Issuer organization names accepted by the offline certificate check; each is matched as the
     * substring "O=" + name inside the issuer string, so an issuer containing "O=Equifax Secure
     * Inc." already matches the first entry.
     */
    private static final String[] trustedIssuers = {
        "Equifax",
        "Equifax Secure Inc.",
        "GeoTrust Inc.",
        "RSA Data Security, Inc.",
        "VeriSign Trust Network",
        "VeriSign, Inc."
    };

    /**
     * Selects the https connector name and enables the offline certificate check; set in the
     * constructor from the scheme of the fixed endpoint string.
     */
    private boolean useHttps;

    private LoadingScreen listener;
    private AppDescriptor descriptor;
    /**
     * True until a worker first becomes ready; while true and online, send waits up to 20 seconds
     * instead of 5.
     */
    private boolean firstAttempt;
    /**
     * Its encryptDeviceData call produces the HMAC bytes both for signing the outgoing body and
     * for checking the received body.
     */
    private PinManager signer;

    /**
     * Advances progress only when a listener is set; a successful send calls it three times:
     * connection ready, body read, body decoded.
     */
    private void notifyListener() {
        if (null != listener) {
            listener.advanceProgress();
        }
    }

    /**
     * Closes output, then input, then connection, skipping nulls; each IOException is swallowed so
     * one failing close does not prevent the later ones.
     */
    private static void closeQuietly(HttpConnection connection, OutputStream output, InputStream input) {
        if (output != null) {
            try {
                output.close();
            } catch (IOException ignore) {
            }
        }

        if (input != null) {
            try {
                input.close();
            } catch (IOException ignore) {
            }
        }

        if (connection != null) {
            try {
                connection.close();
            } catch (IOException ignore) {
            }
        }
    }

    public HessianTransport(LoadingScreen listener, AppDescriptor desc, PinManager p) {
        this.listener = listener;
        this.descriptor = desc;
        this.signer = p;
        this.firstAttempt = true;
        if ("https://remote.example/mobileclient/hessianMobileClientRemoteModel".startsWith("https")) {
            this.useHttps = true;
        }
    }

    /**
     * Static accessors exposing the descriptor and scheme flag to code holding an instance.
     */
    public static AppDescriptor descriptorOf(HessianTransport ft) {
        return ft.descriptor;
    }

    public static boolean isHttps(HessianTransport ft) {
        return ft.useHttps;
    }

    /**
     * Synchronized so one call at a time uses the shared firstAttempt flag and listener. Failures
     * leave as unchecked ConnectionException or NetworkErrorException, not IOException.
     */
    public final synchronized HessianResponse send(RemoteModelRequest request) {
        HttpConnection connection = null;
        OutputStream os = null;
        InputStream is = null;
        boolean error = true;

        if (null != listener) {
            listener.reset();
        }

        listener.beginBusy();

        try {
            ConnectionWorker cw = new ConnectionWorker(this);
            cw.start();

            String connector = "javax.microedition.io.Connector.http";
            if (useHttps) {
                connector = "javax.microedition.io.Connector.https";
            }

            int counts = 0;

            // When offline, first wait for the connector state to leave 0xFFFFFFFF or the worker
            // to become ready, one second per round for at most 60 rounds; a worker ready after 10
            // seconds ends the loop with counts 10. State 0 or a full 60 rounds aborts the send.
            if (!UiManager.getInstance().isOnline()) {
                while (descriptor.getConnectorState(connector) == 0xFFFFFFFF && !cw.isReady() && counts < 60) {
                    // An interrupted sleep aborts the send as a connection failure.
                    try {
                        Thread.sleep(1000);
                        counts++;
                    } catch (InterruptedException ie) {
                        ie.toString();
                        throw new ConnectionException();
                    }
                }

                if (descriptor.getConnectorState(connector) == 0) {
                    throw new ConnectionException();
                }

                if (counts == 60) {
                    throw new ConnectionException();
                }
            }

            // Second wait for the worker: 5 one-second rounds, or 20 on the first attempt while
            // online; if the first loop already saw the worker ready, this exits at once.
            counts = 0;
            int ceiling = 5;
            if (firstAttempt && UiManager.getInstance().isOnline()) {
                ceiling = 20;
            }
            while (!cw.isReady() && counts < ceiling) {
                try {
                    counts++;
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    ie.toString();
                    throw new ConnectionException();
                }
            }

            if (!cw.isReady()) {
                throw new ConnectionException();
            }

            // Cleared only once a worker became ready, so a timed-out first attempt keeps the
            // 20-second allowance for the next call.
            firstAttempt = false;

            connection = cw.connection;

            notifyListener();

            // Encodes the request in memory as a one-argument Hessian call to handleRequest, so
            // its exact bytes are known for Content-Length and the HMAC.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            HessianOutput writer = new HessianOutput(baos);
            writer.writeCallStart("handleRequest");
            writer.writeValue(request);
            writer.writeEnd();
            byte[] array = baos.toByteArray();

            // Requests of types 100 and 210 are sent without an HMAC signature
            if (request.isNotRejected() && request.requestType != 100 &&
                    request.requestType != 210) {
                // The signature covers exactly the bytes written below and is sent Base64-encoded.
                connection.setRequestProperty("FT-HMAC", Base64.encode(signer.encryptDeviceData(array)));
            }

            // The body is whole by now, and headers can be set until its stream is opened.
            connection.setRequestProperty("Content-Length", String.valueOf(array.length));
            os = connection.openOutputStream();
            os.write(array);

            int responseCode = connection.getResponseCode();

            String errorMessage = "";
            if (responseCode == HttpConnection.HTTP_OK) {
                // In offline mode the server certificate is validated before the response is accepted
                if (useHttps && !UiManager.getInstance().isOnline() && descriptor.isOfflineEnabled()) {
                    // With no certificate only the worker's status message is checked; any problem
                    // text or non-empty status aborts with error code 4.
                    Certificate cert = cw.getCertificate();
                    boolean fromTrustedSource = false;
                    if (cert != null) {
                        errorMessage += "";
                        String problems = new String();

                        for (int k=0; k<trustedIssuers.length; k++) {
                            if (cert.getIssuer().indexOf("O=" + trustedIssuers[k]) >= 0) {
                                fromTrustedSource = true;
                                break;
                            }
                        }
                        if (!fromTrustedSource) {
                            problems += "Certificate not issued from expected source.\n";
                        }

                        if (cert.getSubject().indexOf("CN=remote.example") < 0) {
                            problems += "Certificate has invalid subject host.\n";
                        }

                        // Validity is compared in milliseconds against the device clock; a
                        // certificate not yet valid also yields the expired message.
                        long now = System.currentTimeMillis();
                        if (now < cert.getNotBefore() || now > cert.getNotAfter()) {
                            problems += "Certificate expired.\n";
                        }

                        errorMessage += problems;
                    }

                    errorMessage += cw.statusMessage;

                    if (!errorMessage.equals("")) {
                        throw new NetworkErrorException(4, errorMessage + "The application is currently in offline mode.");
                    }
                }

                // Create some input stream on the connection and read ...
                is = connection.openInputStream();
                int totalBytesRead = 0;
                // getLength gives -1 when the server sends no length; the body is then read to EOF
                // in 1024-byte chunks and totalBytesRead set to its size, so the next loop does
                // nothing. With a known length, say 3000, that loop fills the exact-size array
                // until 3000 bytes arrive or EOF stops it.
                int bufferLength = (int) connection.getLength();
                byte[] respData;
                if (bufferLength < 0) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] chunk = new byte[1024];
                    int n;
                    while ((n = is.read(chunk)) != -1) {
                        body.write(chunk, 0, n);
                    }
                    respData = body.toByteArray();
                    bufferLength = respData.length;
                    totalBytesRead = bufferLength;
                } else {
                    respData = new byte[bufferLength];
                }
                int bytesRead;
                while ((bufferLength-totalBytesRead > 0) && ((bytesRead = is.read(respData, totalBytesRead, bufferLength-totalBytesRead)) != -1)) {
                    totalBytesRead += bytesRead;
                }

                // Types 100 and 210 count as authentic unchecked; other types are authentic only
                // if not rejected, the reply carries FT-HMAC, and its decoded bytes equal the HMAC
                // recomputed over the received body.
                boolean deviceAuthentic = false;

                if (request.requestType != 100
                        && request.requestType != 210) {
                    if (request.isNotRejected()) {
                        String hmc = connection.getHeaderField("FT-HMAC");
                        if (null != hmc) {
                            byte[] computedHash = signer.encryptDeviceData(respData);
                            byte[] decodedHmc = Base64.decode(hmc.trim());
                            deviceAuthentic = P2pPaymentCredit.equalBytes(decodedHmc, computedHash);
                        }
                    }
                } else {
                    deviceAuthentic = true;
                }

                notifyListener();

                ByteArrayInputStream bais = new ByteArrayInputStream(respData);
                HessianInput reader = new HessianInput(bais);
                // Expects a Hessian reply header, one map-valued object, then the end marker;
                // another top-level type throws ClassCastException.
                reader.readHeader();
                
                Hashtable resultStream = (Hashtable) reader.readObject();
                reader.readEnd();

                notifyListener();

                HessianResponse response = HessianResponse.fromHashtable(resultStream);
                response.put("authenticated", new Boolean(deviceAuthentic));
                // Cleared just before returning so the finally block ends the busy state instead
                // of resetting it.
                error = false;
                return response;
            } else {
                // Any status other than 200, redirects included, becomes a ConnectionException.
                connection.getResponseMessage();
                throw new ConnectionException();
            }
        } catch (IOException ex) {
            // IOExceptions from connecting, writing or reading are rethrown as ConnectionException
            // after the stack trace is printed.
            error = true;
            ex.printStackTrace();
            ex.toString();
            throw new ConnectionException();
        } finally {
            // error stays true on every exception path, so the listener is reset; only the
            // successful return ends it normally.
            if (error) {
                listener.resetBusy();
            } else {
                listener.endBusy();
            }

            closeQuietly(connection, os, is);
        }
    }
}
