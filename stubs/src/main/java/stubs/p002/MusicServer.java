package stubs.p002;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for part 002's music service and the user's PC behind it, on loopback. It speaks what
 * the part sends and parses: PWD (pairing: a validation code, then user and password once the
 * stand-in PC has taken the code), HASH (login: hash, session and the data and ping locations),
 * GET (the song database or a song, packet by packet: "DATA fid tid pkn total length" and the
 * bytes), PING (the completion report and the account counters) and NOP. Every answer is "\r\n"
 * lines that start with "STATUS code text". Its catalogue is a few short generated songs (an ID3
 * tag, with a cover for one album, then a WAV tone; "Echo Park" is an MP4 file with its tags and a
 * cover instead) and the database built from them in the part's file layout.
 */
public final class MusicServer implements HttpHandler {
    private static final String DATABASE_FID = "00000000-0000-0000-0000-000000000000";

    /** One song of the catalogue. */
    public static final class Song {
        public final String guid, title, artist, album;
        public final int track, seconds;
        public final byte[] file;

        Song(String title, String artist, String album, int track, int seconds) {
            this.guid = UUID.nameUUIDFromBytes(title.getBytes()).toString();
            this.title = title;
            this.artist = artist;
            this.album = album;
            this.track = track;
            this.seconds = seconds;
            this.file = title.equals("Echo Park") ? mp4File(this) : songFile(this);
        }
    }

    /** A paired or pairing handset, known by its subscriber number. */
    private static final class Device {
        String code;
        boolean paired;
        String user;
        String hash;
        String session;
        /**
         * This stub gives each handset a fixed allowance of 20 song downloads, whatever the
         * account. Only a PING that reports a completed download lowers it, and fetching the
         * database never counts against it.
         */
        int downloadsLeft = 20;
    }

    private final HttpServer server;
    private final List<Song> songs = new ArrayList<Song>();
    private final Map<String, List<Song>> playlists = new LinkedHashMap<String, List<Song>>();
    private final Map<String, Device> devices = new HashMap<String, Device>();
    private final Random random = new Random();
    private final String dbName = UUID.randomUUID().toString();
    private final int dbVersion = 1;
    /**
     * Built once in the constructor, so taking a song out through songs() makes its GET answer
     * 404, but the database bytes and their name and version stay as they were.
     */
    private final byte[] database;
    /** Song ids whose download the handset reported complete. */
    public final List<String> completed = Collections.synchronizedList(new ArrayList<String>());
    /** The commands received, in order ("PWD", "HASH", "GET", "PING", "NOP"). */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());

    private MusicServer(int port) throws IOException {
        songs.add(new Song("Amber Sky", "Aurora Lane", "First Light", 1, 3));
        songs.add(new Song("Blue Hour", "Aurora Lane", "First Light", 2, 2));
        songs.add(new Song("Dawn Chorus", "Aurora Lane", "Night Drive", 1, 2));
        songs.add(new Song("Copper Wire", "Brass Tacks", "Copper", 1, 3));
        songs.add(new Song("Echo Park", "Brass Tacks", "Copper", 2, 2));
        songs.add(new Song("Field Notes", "Cello Club", "Strings Attached: Live at the Old Harbour Hall", 1, 2));
        playlists.put("Favourites", list(0, 3, 5));
        playlists.put("Road Trip", list(2, 4));
        database = buildDatabase();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
    }

    private List<Song> list(int... indexes) {
        List<Song> result = new ArrayList<Song>();
        for (int i : indexes) {
            result.add(songs.get(i));
        }
        return result;
    }

    /** Starts the server on the loopback port (0 picks a free one). */
    public static MusicServer start(int port) throws IOException {
        MusicServer s = new MusicServer(port);
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18002);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The catalogue; a song taken out of it is no longer found (404). */
    public List<Song> songs() {
        return songs;
    }

    /** Whether the user's PC is reachable; without it a GET is answered 650. */
    public volatile boolean pcConnected = true;

    /** Ends every session, as the service does after a while (651 until the next login). */
    public synchronized void expireSessions() {
        for (Device device : devices.values()) {
            device.session = null;
        }
    }

    public void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            answer(exchange, body);
        } catch (RuntimeException e) {
            body.reset();
            line(body, "STATUS 699 " + e);
        }
        byte[] bytes = body.toByteArray();
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized void answer(HttpExchange exchange, ByteArrayOutputStream out) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String subscriber = header(exchange, "x-up-subno", "anonymous");
        commands.add(path.substring(path.lastIndexOf('/') + 1));
        if (path.endsWith("/PWD")) {
            Device device = devices.get(subscriber);
            if (device == null || "yes".equals(query.get("NEWPWD"))) {
                device = new Device();
                // The validation code is a random number from 1000 to 9999. In this stub nothing
                // waits for a PC to confirm it: the next PWD from the same subscriber pairs the
                // handset.
                device.code = String.valueOf(1000 + random.nextInt(9000));
                devices.put(subscriber, device);
                line(out, "STATUS 200 OK");
                line(out, "SETID X-MSPOT-PWD " + device.code);
            } else {
                // The stand-in PC has taken the validation code by the time the handset asks again.
                device.paired = true;
                device.user = "user" + subscriber;
                line(out, "STATUS 200 OK");
                line(out, "SETID X-MSPOT-USR " + device.user);
                line(out, "SETID X-MSPOT-PWD " + device.code);
            }
            return;
        }
        if (path.endsWith("/HASH")) {
            Device device = devices.get(subscriber);
            String hash = header(exchange, "X-MSPOT-HASH", null);
            boolean byPassword = device != null && device.paired && device.user.equals(header(exchange, "X-MSPOT-USR", ""))
                    && device.code.equals(header(exchange, "X-MSPOT-PWD", ""));
            boolean byHash = device != null && device.hash != null && device.hash.equals(hash);
            if (!byPassword && !byHash) {
                line(out, "STATUS 601 Unknown account");
                return;
            }
            if (device.hash == null) {
                device.hash = UUID.randomUUID().toString();
            }
            device.session = Long.toHexString(random.nextLong());
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            line(out, "STATUS 200 OK");
            line(out, "SETID X-MSPOT-HASH " + device.hash);
            line(out, "SETID X-MSPOT-SESSION " + device.session);
            line(out, "LOCATION DATA " + base);
            line(out, "LOCATION PING " + base);
            return;
        }
        Device device = devices.get(subscriber);
        if (device == null || device.session == null || !device.session.equals(header(exchange, "X-MSPOT-SESSION", ""))) {
            line(out, "STATUS 651 Session expired");
            return;
        }
        if (path.endsWith("/NOP")) {
            line(out, "STATUS 200 OK");
        } else if (path.endsWith("/PING")) {
            String report = read(exchange.getRequestBody());
            if (report.startsWith("REPORT COMPLETE ")) {
                completed.add(report.substring("REPORT COMPLETE ".length()).trim());
                device.downloadsLeft = Math.max(0, device.downloadsLeft - 1);
            }
            line(out, "STATUS 200 OK");
            line(out, "TRANSACTION_LIMIT REMAINING " + device.downloadsLeft);
            // The expiry and booster-pack lines are fixed text in this stub; they do not depend on
            // the account.
            line(out, "TRANSACTION_LIMIT EXP 2027-01-31");
            line(out, "BOOSTER_PACK REMAINING 0");
        } else if (path.endsWith("/GET")) {
            get(exchange, query, device, out);
        } else {
            line(out, "STATUS 405 Unknown command");
        }
    }

    private void get(HttpExchange exchange, Map<String, String> query, Device device, ByteArrayOutputStream out) throws IOException {
        String fid = query.get("FID");
        if (!pcConnected) {
            line(out, "STATUS 650 PC not connected");
            return;
        }
        byte[] file;
        if (DATABASE_FID.equals(fid)) {
            String known = header(exchange, "X-MSPOT-DBVER", "");
            if (known.equals(dbName + "." + dbVersion)) {
                line(out, "STATUS 204 Up to date");
                return;
            }
            file = database;
        } else {
            Song song = null;
            for (Song s : songs) {
                if (s.guid.equals(fid)) {
                    song = s;
                }
            }
            if (song == null) {
                line(out, "STATUS 404 File not found");
                return;
            }
            if (device.downloadsLeft == 0) {
                line(out, "STATUS 654 No transactions remaining");
                return;
            }
            file = song.file;
        }
        int packet = Integer.parseInt(query.get("PKN"));
        int size = Integer.parseInt(query.get("PKS"));
        // Packets are cut as PKN times PKS: a 10000-byte file with PKS 4096 and PKN 2 gives start
        // 8192 and length 1808. A packet past the end gives start equal to the file length and an
        // empty DATA block, not an error status.
        int start = Math.min(file.length, packet * size);
        int length = Math.min(size, file.length - start);
        line(out, "STATUS 200 OK");
        line(out, "DATA " + fid + " " + query.get("TID") + " " + packet + " " + file.length + " " + length);
        out.write(file, start, length);
    }

    private static String header(HttpExchange exchange, String name, String otherwise) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? otherwise : value;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return result;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), "ISO-8859-1");
    }

    private static void line(ByteArrayOutputStream out, String text) {
        byte[] bytes = (text + "\r\n").getBytes();
        out.write(bytes, 0, bytes.length);
    }

    // ---- the song files: an ID3v2.3 tag, then a WAV tone of 8000 bytes a second ----

    static byte[] songFile(Song song) {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        textFrame(frames, "TIT2", song.title);
        textFrame(frames, "TPE1", song.artist);
        textFrame(frames, "TALB", song.album);
        textFrame(frames, "TRCK", String.valueOf(song.track));
        textFrame(frames, "TLEN", String.valueOf(song.seconds));
        textFrame(frames, "RXBR", "64000");
        if (song.album.equals("First Light")) {
            pictureFrame(frames);
        }
        byte[] tag = frames.toByteArray();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write('I');
        file.write('D');
        file.write('3');
        file.write(3);
        file.write(0);
        file.write(0);
        for (int shift = 21; shift >= 0; shift -= 7) {
            file.write((tag.length >> shift) & 0x7f);
        }
        file.write(tag, 0, tag.length);
        int samples = 8000 * song.seconds;
        writeAscii(file, "RIFF");
        le(file, 36 + samples, 4);
        writeAscii(file, "WAVEfmt ");
        le(file, 16, 4);
        le(file, 1, 2);
        le(file, 1, 2);
        le(file, 8000, 4);
        le(file, 8000, 4);
        le(file, 1, 2);
        le(file, 8, 2);
        writeAscii(file, "data");
        le(file, samples, 4);
        // The tone's pitch comes only from the title's first character, and the remainder is taken
        // before 220 is added: 'A' (65) gives 40 * 65 = 2600, 2600 % 440 = 400, so a pitch of 620.
        double pitch = 220 + 40 * song.title.charAt(0) % 440;
        for (int i = 0; i < samples; i++) {
            file.write(128 + (int) (60 * Math.sin(2 * Math.PI * pitch * i / 8000)));
        }
        return file.toByteArray();
    }

    private static void textFrame(ByteArrayOutputStream out, String id, String text) {
        byte[] value = text.getBytes();
        writeAscii(out, id);
        out.write(bigEndian(value.length + 1), 0, 4);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(value, 0, value.length);
    }

    /** A cover: a square of one colour, as a PNG. */
    private static byte[] cover(int rgb) {
        BufferedImage cover = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                cover.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(cover, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    /** The album's cover: an orange square, as a PNG in an APIC frame. */
    private static void pictureFrame(ByteArrayOutputStream out) {
        byte[] png = cover(0xff8000);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(0);
        writeAscii(body, "image/png");
        body.write(0);
        body.write(3);
        body.write(0);
        body.write(png, 0, png.length);
        writeAscii(out, "APIC");
        out.write(bigEndian(body.size()), 0, 4);
        out.write(0);
        out.write(0);
        out.write(body.toByteArray(), 0, body.size());
    }

    // ---- the MP4 song: ftyp, moov (mvhd with the length, then the tags in udta/meta/ilst), then an
    // mdat of silence of 8000 bytes a second ----

    static byte[] mp4File(Song song) {
        // mvhd version 0: no creation or modification time, timescale 1000, the duration in it,
        // rate 1.0, full volume, the identity matrix and the next track id
        ByteBuffer mvhd = ByteBuffer.allocate(100).putInt(12, 1000).putInt(16, 1000 * song.seconds).putInt(20, 0x10000)
                .putShort(24, (short) 0x100).putInt(36, 0x10000).putInt(52, 0x10000).putInt(68, 0x40000000).putInt(96, 2);
        byte[] ilst = atom("ilst", tag("\u00a9nam", 1, song.title.getBytes()), tag("\u00a9ART", 1, song.artist.getBytes()),
                tag("\u00a9alb", 1, song.album.getBytes()), tag("dura", 21, bigEndian(1000 * song.seconds)),
                tag("bitr", 21, bigEndian(64000)), tag("covr", 14, cover(0x0080ff)));
        return concat(atom("ftyp", "M4A ".getBytes(), bigEndian(0), "M4A mp42isom".getBytes()),
                atom("moov", atom("mvhd", mvhd.array()), atom("udta", atom("meta", new byte[4], ilst))),
                atom("mdat", new byte[8000 * song.seconds]));
    }

    /** An ilst item: its data atom holds the value's type (1 text, 14 PNG, 21 integer), a 0 locale and the value. */
    private static byte[] tag(String type, int dataType, byte[] value) {
        return atom(type, atom("data", bigEndian(dataType), new byte[4], value));
    }

    /** An MP4 atom: its size (header included), its type, its body. */
    private static byte[] atom(String type, byte[]... body) {
        byte[] content = concat(body);
        return concat(bigEndian(8 + content.length), type.getBytes(StandardCharsets.ISO_8859_1), content);
    }

    private static byte[] bigEndian(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes();
        out.write(bytes, 0, bytes.length);
    }

    /** Little-endian, as the part's ParsingUtils reads. */
    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((value >> (8 * i)) & 0xff);
        }
    }

    // ---- the song database: the files of a db1/ or db2/ folder, one after the other ----

    /** A list file entry: 2 bytes, the NUL-ended name with a short length, its children, a 0 link. */
    private static void listEntry(ByteArrayOutputStream out, String name, List<Integer> children) {
        byte[] bytes = name.getBytes();
        le(out, 2 + 2 + bytes.length + 1 + 2 + 4 * children.size() + 4, 2);
        le(out, bytes.length + 1, 2);
        out.write(bytes, 0, bytes.length);
        out.write(0);
        le(out, children.size(), 2);
        for (int child : children) {
            le(out, child, 4);
        }
        le(out, 0, 4);
    }

    /** An offset table: each entry an int offset, a name length byte and the name. */
    private static byte[] table(Map<String, Integer> sorted) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, Integer> e : sorted.entrySet()) {
            byte[] name = e.getKey().substring(0, e.getKey().indexOf('\0')).getBytes();
            le(out, e.getValue(), 4);
            out.write(name.length);
            out.write(name, 0, name.length);
        }
        return out.toByteArray();
    }

    private byte[] buildDatabase() {
        // maindb: the songs in title order
        ByteArrayOutputStream maindb = new ByteArrayOutputStream();
        Map<String, Integer> songAt = new HashMap<String, Integer>();
        TreeMap<String, Integer> byTitle = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
        TreeMap<String, Integer> byGuid = new TreeMap<String, Integer>();
        List<Song> ordered = new ArrayList<Song>(songs);
        Collections.sort(ordered, (a, b) -> a.title.compareToIgnoreCase(b.title));
        for (Song s : ordered) {
            int at = maindb.size();
            songAt.put(s.guid, at);
            byTitle.put(s.title + "\0" + s.guid, at);
            byGuid.put(s.guid + "\0", at);
            ByteArrayOutputStream e = new ByteArrayOutputStream();
            e.write(0);
            writeAscii(e, s.guid);
            e.write(0);
            for (String text : new String[] {s.title, s.artist, s.album}) {
                byte[] bytes = text.getBytes();
                le(e, bytes.length + 1, 2);
                e.write(bytes, 0, bytes.length);
                e.write(0);
            }
            e.write(0);
            e.write(s.track);
            le(e, s.seconds, 2);
            le(maindb, e.size() + 2, 2);
            maindb.write(e.toByteArray(), 0, e.size());
        }
        // albums, artists and playlists, each list in name order
        TreeMap<String, List<Song>> albums = new TreeMap<String, List<Song>>(String.CASE_INSENSITIVE_ORDER);
        TreeMap<String, List<String>> artists = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
        for (Song s : songs) {
            if (!albums.containsKey(s.album)) {
                albums.put(s.album, new ArrayList<Song>());
                if (!artists.containsKey(s.artist)) {
                    artists.put(s.artist, new ArrayList<String>());
                }
                artists.get(s.artist).add(s.album);
            }
            albums.get(s.album).add(s);
        }
        ByteArrayOutputStream albumList = new ByteArrayOutputStream();
        Map<String, Integer> albumAt = new HashMap<String, Integer>();
        TreeMap<String, Integer> albumTable = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<Song>> a : albums.entrySet()) {
            List<Integer> children = new ArrayList<Integer>();
            for (Song s : a.getValue()) {
                children.add(songAt.get(s.guid));
            }
            albumAt.put(a.getKey(), albumList.size());
            albumTable.put(a.getKey() + "\0", albumList.size());
            listEntry(albumList, a.getKey(), children);
        }
        ByteArrayOutputStream artistList = new ByteArrayOutputStream();
        TreeMap<String, Integer> artistTable = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> a : artists.entrySet()) {
            List<Integer> children = new ArrayList<Integer>();
            for (String album : a.getValue()) {
                children.add(albumAt.get(album));
            }
            artistTable.put(a.getKey() + "\0", artistList.size());
            listEntry(artistList, a.getKey(), children);
        }
        ByteArrayOutputStream playlistList = new ByteArrayOutputStream();
        TreeMap<String, Integer> playlistTable = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<Song>> p : playlists.entrySet()) {
            List<Integer> children = new ArrayList<Integer>();
            for (Song s : p.getValue()) {
                children.add(songAt.get(s.guid));
            }
            playlistTable.put(p.getKey() + "\0", playlistList.size());
            listEntry(playlistList, p.getKey(), children);
        }
        byte[][] lists = {artistList.toByteArray(), albumList.toByteArray(), playlistList.toByteArray(), table(byTitle),
            table(artistTable), table(albumTable), table(playlistTable), table(byGuid)};
        // master_header (58 bytes), maindb, index_header (52 bytes), then the lists in that order
        int maindbAt = 58;
        int[] at = new int[lists.length + 1];
        at[0] = maindbAt + maindb.size() + 52;
        for (int i = 0; i < lists.length; i++) {
            at[i + 1] = at[i] + lists[i].length;
        }
        ByteArrayOutputStream db = new ByteArrayOutputStream();
        writeAscii(db, dbName);
        db.write(0);
        le(db, dbVersion, 4);
        le(db, 0, 4);
        db.write(0);
        le(db, maindbAt, 4);
        le(db, maindbAt + maindb.size(), 4);
        le(db, 0, 4);
        db.write(maindb.toByteArray(), 0, maindb.size());
        for (int i = 0; i < 8; i++) {
            le(db, at[i], 4);
        }
        le(db, songs.size(), 4);
        le(db, artists.size(), 4);
        le(db, artists.size() + albums.size(), 4);
        le(db, playlists.size(), 4);
        le(db, at[8], 4);
        for (byte[] list : lists) {
            db.write(list, 0, list.length);
        }
        return db.toByteArray();
    }
}
