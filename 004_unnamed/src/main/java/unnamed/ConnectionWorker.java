package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;
import javax.microedition.pki.Certificate;

/**
 * Opens the HTTP POST connection to the server on its own thread, so the transport can give up
 * when the network does not answer. The URL comes from the JAD setting Jalnetra-ServerURL.
 */
public final class ConnectionWorker extends Thread {
    private static final String DEFAULT_URL = "https://remote.example/mobileclient/hessianMobileClientRemoteModel";
    public HttpConnection connection;
    public String statusMessage = "";
    private HessianTransport transport;
    private boolean ready;

    public ConnectionWorker(HessianTransport transport) {
        this.transport = transport;
    }

    public final void run() {
        try {
            String url = HessianTransport.descriptorOf(transport).getProperty("Jalnetra-ServerURL");
            HttpConnection c = (HttpConnection) Connector.open(url != null ? url : DEFAULT_URL, Connector.READ_WRITE, true);
            c.setRequestMethod(HttpConnection.POST);
            c.setRequestProperty("Content-Type", "application/octet-stream");
            c.setRequestProperty("Connection", "close");
            connection = c;
            ready = true;
        } catch (IOException e) {
            statusMessage = e.getMessage() == null ? "" : e.getMessage();
        } catch (SecurityException e) {
            statusMessage = "Network access was denied.";
        }
    }

    public final boolean isReady() {
        return ready;
    }

    /** The server's certificate of an https connection, else null. */
    public final Certificate getCertificate() {
        try {
            if (connection instanceof HttpsConnection) {
                return ((HttpsConnection) connection).getSecurityInfo().getServerCertificate();
            }
        } catch (IOException e) {
            statusMessage = "The server certificate could not be read.";
        }
        return null;
    }
}
