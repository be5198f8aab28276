package stubs.p009;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the licence server that part 009's purchase gate asks (PurchaseAct_CheckURL). It
 * always refuses: every check answers "0|accountId", the refusal code with the account id that
 * the gate keeps for its Buy link. The account id is given per device (subNo), or taken from the
 * request's uaid. The gate reads the body with available(), so each answer goes out in one
 * write, headers, Content-Length and body together. Listens on loopback only.
 */
public final class LicenceServer implements Runnable {

    private final ServerSocket socket;
    private final Map<String, Long> accounts = new HashMap<String, Long>();
    private long nextAccount = 1000;

    private LicenceServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts the server on the loopback port (0 picks a free one) in a daemon thread. */
    public static LicenceServer start(int port) throws IOException {
        LicenceServer server = new LicenceServer(port);
        Thread thread = new Thread(server, "licence-server");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        new LicenceServer(args.length > 0 ? Integer.parseInt(args[0]) : 8009).run();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
    }

    public void run() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                try {
                    answer(client);
                } finally {
                    client.close();
                }
            } catch (IOException e) {
                // a closed server ends the loop; a broken client is dropped
            }
        }
    }

    private void answer(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "US-ASCII"));
        String requestLine = in.readLine();
        String line;
        while ((line = in.readLine()) != null && line.length() > 0) {
            // headers are not needed
        }
        Map<String, String> query = new HashMap<String, String>();
        int q = requestLine == null ? -1 : requestLine.indexOf('?');
        if (q >= 0) {
            String raw = requestLine.substring(q + 1, requestLine.indexOf(' ', q));
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        String body = "0|" + account(query);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + body.length()
                + "\r\nConnection: close\r\n\r\n" + body).getBytes("US-ASCII"));
        out.flush();
    }

    private synchronized long account(Map<String, String> query) {
        if (query.containsKey("uaid")) {
            return Long.parseLong(query.get("uaid"));
        }
        String device = query.containsKey("subNo") ? query.get("subNo") : "";
        Long account = accounts.get(device);
        if (account == null) {
            account = Long.valueOf(nextAccount++);
            accounts.put(device, account);
        }
        return account.longValue();
    }
}
