package unnamed;

import com.lanbedex.midlet.Remix;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;

/**
 * Logs in with the paired account: sends the stored hash and the user and password of the message
 * (PasswordCommand's auth message) or of the config, and stores the hash, the session and the data
 * and ping locations that the server hands back.
 */
public final class HashHandler extends Command {
    private String username;
    private String password;

    public final boolean isSuccess() {
        return super.statusCode == 200;
    }

    public final void handle(DownloadMessage message) {
        this.username = message.value != null ? message.value : Remix.getInstance().config.get("USERNAME");
        this.password = message.extra != null ? message.extra : Remix.getInstance().config.get("PASSWORD");
        CacheStore.fetch(Remix.getInstance().config.get("LOCATION HOME") + "HASH?CMD=HASH", this, true);
    }

    public final boolean prepare(Connection connection) throws IOException {
        super.prepare(connection);
        HttpConnection con = (HttpConnection) connection;
        String hash = Remix.getInstance().config.get("X-MSPOT-HASH");
        if (hash != null) {
            con.setRequestProperty("X-MSPOT-HASH", hash);
        }
        if (this.username != null && this.password != null) {
            con.setRequestProperty("X-MSPOT-USR", this.username);
            con.setRequestProperty("X-MSPOT-PWD", this.password);
        }
        return true;
    }

    /**
     * STATUS, "SETID X-MSPOT-HASH h", "SETID X-MSPOT-SESSION s" and "LOCATION DATA|PING url".
     */
    public final boolean handleLine(Tokenizer tokenizer, InputStream in) {
        String token = tokenizer.nextToken();
        if (token.equals("STATUS")) {
            super.statusCode = Integer.parseInt(tokenizer.nextToken());
            super.statusMessage = tokenizer.remainingText();
        } else if (token.equals("SETID")) {
            String id = tokenizer.nextToken();
            if (id.equals("X-MSPOT-HASH")) {
                Remix.getInstance().config.putAndSave("X-MSPOT-HASH", tokenizer.nextToken());
            } else if (id.equals("X-MSPOT-SESSION")) {
                Remix.getInstance().config.put("SESSION", tokenizer.nextToken());
            }
        } else if (token.equals("LOCATION")) {
            String kind = tokenizer.nextToken();
            Remix.getInstance().config.put("LOCATION " + kind, tokenizer.nextToken());
        }
        return true;
    }

    /**
     * The session is set up: the song database is brought up to date next.
     */
    public final void onComplete() {
        DownloadThread.configLoaded = true;
        DownloadThread.setOnline(1);
        DownloadThread.sendClientInfo();
    }

    public final void reset() {
        super.reset();
        this.username = null;
        this.password = null;
    }
}
