/*
 * Every exchange goes through handle. A GET only flips the admin switches under a lock on the
 * server object and echoes its path. Any other method is read to its length, decoded by Hessian
 * and then handled under that same lock, which guards the clients map, the counters and the
 * switches. Inside the lock the client is looked up by mobileClientId, and the signature, the
 * disabled switch and the required version are checked in that order before answer dispatches on
 * the request type to the transaction and list builders, which change the client's accounts and
 * fill the reply map. The reply is encoded by Hessian and signed with whichever key verify
 * matched, so the four unsigned request types get an unsigned answer, and any throwable becomes
 * HTTP 500.
 */
package stubs.p004;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the banking server of part 004 (the mobile banking client): one servlet on loopback
 * that takes a Hessian 1.0 call handleRequest(RemoteModelRequest) by HTTP POST, read to its
 * Content-Length (a POST without one answers 411), and answers a map {responseCode, parameters}. Requests other than 100, 210, 215 and 216 carry an FT-HMAC header,
 * an HMAC-SHA1 of the body with the key issued at initialization (request 100) or with the salt;
 * the answer is signed with the same key. A wrong signature answers 603, an unknown client 608,
 * a refused transaction 700 with its message.
 *
 * The bank keeps in memory two institutions with their support numbers and module configs, and
 * per client its accounts, billers, eBills, Pay Anyone payees of its banks, incoming payments
 * and history, which every request reads and changes: transfers, payments and accepted incoming
 * payments move money between balances.
 * Initialization code: 12345678 (reset code 87654321 re-initializes); activation code 11112222
 * adds the second bank. GET /unlock marks every locked client for unlock (request 210); GET
 * /offline makes the bank unreachable (HTTP 503) until GET /online; GET /release?version=V
 * releases client version V, and clients of another version are then offered it (601), or with
 * /release?version=V&required must take it first (607); GET /disable disables every client (604)
 * until GET /enable.
 * Usage: stubs.p004.BankServer [port] (default 8004).
 */
public final class BankServer implements HttpHandler {

    public static final String INIT_CODE = "12345678";
    public static final String RESET_CODE = "87654321";
    public static final String ACTIVATION_CODE = "11112222";

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, Client> clients = new HashMap<Long, Client>();
    private long nextClientId = 1000;
    private long cacheVersion = 1;
    private boolean unlockRequested;
    private boolean offline;
    /** The newest client version; older clients are told where to download it (601). */
    private String release = "1.0.0";
    /** Whether clients of another version must update before the bank serves them (607). */
    private boolean required;
    /** Whether the bank has disabled its clients (604). */
    private boolean disabled;

    public BankServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        BankServer bank = new BankServer(args.length > 0 ? Integer.parseInt(args[0]) : 8004);
        System.out.println("bank server on http://127.0.0.1:" + bank.port() + "/mobileclient");
    }

    // ---- the bank's data

    static final class Account {
        long id;
        long institution;
        String name;
        int kind;
        boolean credit;
        long cents;

        Account(long id, long institution, String name, int kind, long cents) {
            this.id = id;
            this.institution = institution;
            this.name = name;
            this.kind = kind;
            this.credit = kind == 3;
            this.cents = cents;
        }
    }

    static final class Client {
        long id;
        byte[] authenticationKey;
        byte[] encryptionKey;
        byte[] salt;
        List<Long> institutions = new ArrayList<Long>();
        Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
        Map<Long, List<Map<String, Object>>> entries = new HashMap<Long, List<Map<String, Object>>>();
        Map<Long, Object[]> bills = new LinkedHashMap<Long, Object[]>();
        Map<Long, Object[]> credits = new LinkedHashMap<Long, Object[]>();
        boolean lockedOut;
    }

    private static final Object[][] INSTITUTIONS = {
        { 1L, "First Bank", "8005550100", "Banking with First Bank: balances, transfers and bill pay on your phone." },
        { 2L, "Second Bank", "8005550200", "Second Bank mobile: your accounts wherever you are." } };

    private static final Object[][] BILLERS = { { 21L, 1L, "Power Co" }, { 22L, 1L, "Water Works" }, { 23L, 2L, "Phone Co" } };

    /** Pay Anyone payees: id, institution, first and last name, phone number. */
    private static final Object[][] PAYEES = { { 51L, 1L, "Bob", "Jones", "5550100200" }, { 52L, 2L, "Dana", "Lee", "5550100300" } };

    private Client newClient() {
        Client c = new Client();
        c.id = nextClientId++;
        c.authenticationKey = bytes(20);
        c.encryptionKey = bytes(20);
        c.salt = bytes(16);
        c.institutions.add(1L);
        addAccounts(c, 1L);
        c.bills.put(31L, new Object[] { 21L, "Power Co", 8250L, "12/31/2026", 1L });
        c.credits.put(41L, new Object[] { "Alice Smith", 2500L, 1L });
        c.credits.put(42L, new Object[] { "Carol White", 1200L, 1L });
        clients.put(c.id, c);
        return c;
    }

    private void addAccounts(Client c, long institution) {
        long base = institution * 10;
        put(c, new Account(base + 1, institution, institution == 1 ? "Checking" : "Everyday", 1, 150000));
        put(c, new Account(base + 2, institution, institution == 1 ? "Savings" : "Reserve", 2, 500000));
        if (institution == 1) {
            put(c, new Account(base + 3, institution, "Visa Card", 3, 25000));
        }
        entry(c, base + 1, "Opening deposit", 150000);
    }

    private static void put(Client c, Account a) {
        c.accounts.put(a.id, a);
        c.entries.put(a.id, new ArrayList<Map<String, Object>>());
    }

    private static void entry(Client c, long account, String description, long cents) {
        Map<String, Object> e = new HashMap<String, Object>();
        e.put("date", new java.text.SimpleDateFormat("M/d/yyyy").format(new java.util.Date()));
        e.put("amount", money(cents));
        e.put("description", description);
        c.entries.get(account).add(0, e);
    }

    // ---- HTTP

    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (exchange.getRequestMethod().equals("GET")) {
                String path = exchange.getRequestURI().getPath();
                synchronized (this) {
                    unlockRequested |= path.equals("/unlock");
                    offline = path.equals("/offline") || (offline && !path.equals("/online"));
                    String query = exchange.getRequestURI().getQuery();
                    if (path.equals("/release") && query != null && query.startsWith("version=")) {
                        required = query.endsWith("&required");
                        release = query.substring("version=".length(), query.length() - (required ? 9 : 0));
                    }
                    disabled = path.equals("/disable") || (disabled && !path.equals("/enable"));
                }
                reply(exchange, (path + " done\n").getBytes("UTF-8"), null);
                return;
            }
            if (offline) {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            String length = exchange.getRequestHeaders().getFirst("Content-Length");
            if (length == null) {
                exchange.sendResponseHeaders(411, -1);
                exchange.close();
                return;
            }
            byte[] body = new byte[Integer.parseInt(length)];
            new java.io.DataInputStream(exchange.getRequestBody()).readFully(body);
            Map<String, Object> request = Hessian.readCall(body);
            int type = ((Number) request.get("requestType")).intValue();
            @SuppressWarnings("unchecked")
            Map<String, Object> params = (Map<String, Object>) request.get("parameters");
            Map<String, Object> answer = new HashMap<String, Object>();
            byte[] key = null;
            int code;
            synchronized (this) {
                Client client = null;
                Object id = params.get("mobileClientId");
                if (id != null) {
                    client = clients.get(((Number) id).longValue());
                }
                boolean signed = type != 100 && type != 210 && type != 215 && type != 216;
                if (signed && client == null) {
                    code = 608;
                } else {
                    if (signed) {
                        key = verify(client, body, exchange.getRequestHeaders().getFirst("FT-HMAC"));
                    }
                    boolean outdated = signed && !release.equals(params.get("clientVersion"));
                    if (signed && key == null) {
                        code = 603;
                    } else if (signed && disabled) {
                        code = 604;
                    } else if (outdated && required) {
                        code = 607;
                        answer.put("downloadURL", "http://127.0.0.1:" + port() + "/download/" + release);
                    } else {
                        code = answer(type, params, client, answer);
                        if (code == 600 && outdated) {
                            code = 601;
                            answer.put("downloadURL", "http://127.0.0.1:" + port() + "/download/" + release);
                        }
                    }
                }
            }
            Map<String, Object> response = new HashMap<String, Object>();
            response.put("responseCode", code);
            response.put("parameters", answer);
            reply(exchange, Hessian.writeReply(response), key);
        } catch (Throwable e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private void reply(HttpExchange exchange, byte[] body, byte[] key) throws IOException {
        if (key != null) {
            exchange.getResponseHeaders().add("FT-HMAC", Base64.getEncoder().encodeToString(hmac(key, body)));
        }
        exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().add("Connection", "close");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The key the body was signed with: the issued key, or the salt before the PIN opened it. */
    private static byte[] verify(Client client, byte[] body, String header) {
        if (header == null) {
            return null;
        }
        byte[] sent = Base64.getDecoder().decode(header.trim());
        for (byte[] key : new byte[][] { client.authenticationKey, client.salt }) {
            if (java.util.Arrays.equals(sent, hmac(key, body))) {
                return key;
            }
        }
        return null;
    }

    // ---- requests

    private int answer(int type, Map<String, Object> p, Client c, Map<String, Object> out) {
        switch (type) {
            case 100: {
                String code = (String) p.get("initializationCode");
                if (!INIT_CODE.equals(code) && !RESET_CODE.equals(code)) {
                    out.put("mobileClientId", 0L);
                    out.put("errorMessage", "The initialization code is not valid.");
                    return 600;
                }
                Client n = newClient();
                out.put("mobileClientId", n.id);
                out.put("authenticationKey", n.authenticationKey);
                out.put("encryptionKey", n.encryptionKey);
                out.put("salt", n.salt);
                return 600;
            }
            case 101:
                return 600;
            case 200:
                institutions(c, out);
                accounts(c, out);
                return 600;
            case 201:
                return transfer(c, p, out);
            case 203:
                return payAnyone(c, p, out);
            case 206:
                return payBill(c, p, out);
            case 208:
                return acceptCredit(c, p, out);
            case 209:
            case 211:
                institutions(c, out);
                accounts(c, out);
                out.put("billPayPayeeList", billers(c));
                out.put("billList", bills(c));
                out.put("p2pPayeeList", payees(c));
                out.put("p2pPaymentCreditList", credits(c));
                // a full refresh (211) sends every bank's module config and logos, an update only those asked for
                if (type == 211 || Boolean.TRUE.equals(p.get("needModuleConfigList"))) {
                    out.put("moduleConfigList", moduleConfigs(c));
                }
                if (type == 211 || Boolean.TRUE.equals(p.get("needLogos"))) {
                    out.put("logoList", logos(c));
                }
                return 600;
            case 210: {
                boolean unlock = c != null && unlockRequested;
                out.put("isClientMarkedForUnlock", unlock);
                if (unlock) {
                    c.lockedOut = false;
                } else {
                    // a client that stays locked shows the support numbers of its banks
                    institutions(c, out);
                }
                return 600;
            }
            case 212: {
                Account a = c.accounts.get(((Number) p.get("accountId")).longValue());
                if (a == null) {
                    return error(out, "The account was not found.");
                }
                Map<String, Object> h = new HashMap<String, Object>();
                h.put("accountId", a.id);
                h.put("accountName", a.name);
                h.put("balance", money(a.cents));
                h.put("status", c.entries.get(a.id).isEmpty() ? "empty" : "ok");
                h.put("timestamp", System.currentTimeMillis());
                h.put("entries", new ArrayList<Object>(c.entries.get(a.id)));
                out.put("midletAccountHistory", h);
                return 600;
            }
            case 213:
                institutions(c, out);
                return 600;
            case 214: {
                if (!ACTIVATION_CODE.equals(p.get("contentActivationCode"))) {
                    out.put("contentActivation", 0L);
                    return 600;
                }
                if (!c.institutions.contains(2L)) {
                    c.institutions.add(2L);
                    addAccounts(c, 2L);
                }
                out.put("contentActivation", 2L);
                return 600;
            }
            case 215: {
                List<Object> list = new ArrayList<Object>();
                for (int i = 0; i < INSTITUTIONS.length; i++) {
                    Map<String, Object> m = new HashMap<String, Object>();
                    m.put("id", INSTITUTIONS[i][0]);
                    m.put("name", INSTITUTIONS[i][1]);
                    m.put("ordinal", i);
                    m.put("logoData", png(32, 16, i == 0 ? Color.BLUE : Color.GREEN));
                    list.add(m);
                }
                out.put("contentProviderInfo", list);
                return 600;
            }
            case 216: {
                long id = ((Number) p.get("financialInstitutionId")).longValue();
                for (Object[] inst : INSTITUTIONS) {
                    if ((Long) inst[0] == id) {
                        Map<String, Object> d = new HashMap<String, Object>();
                        d.put("financialInstitutionId", id);
                        d.put("informationText", inst[3]);
                        d.put("informationPhoneNumber", phone((String) inst[2]));
                        out.put("contentProviderDetail", d);
                        return 600;
                    }
                }
                return error(out, "Unknown provider.");
            }
            default:
                return 606;
        }
    }

    private static int error(Map<String, Object> out, String message) {
        out.put("errorMessage", message);
        return 700;
    }

    private int transfer(Client c, Map<String, Object> p, Map<String, Object> out) {
        @SuppressWarnings("unchecked")
        Map<String, Object> t = (Map<String, Object>) p.get("transfer");
        Account from = c.accounts.get(((Number) t.get("fromAccountId")).longValue());
        Account to = c.accounts.get(((Number) t.get("toAccountId")).longValue());
        long cents = cents(t.get("amount"));
        if (from == null || to == null || from == to) {
            return error(out, "The transfer accounts are not valid.");
        }
        if (!from.credit && from.cents < cents) {
            return error(out, "Insufficient funds in " + from.name + ".");
        }
        move(c, from, -cents, "Transfer to " + to.name);
        move(c, to, cents, "Transfer from " + from.name);
        Map<String, Object> h = history(from.institution, "Transfer", cents);
        h.put("fromAccountNickname", from.name);
        h.put("toAccountNickname", to.name);
        return done(c, h, out);
    }

    private int payBill(Client c, Map<String, Object> p, Map<String, Object> out) {
        @SuppressWarnings("unchecked")
        Map<String, Object> b = (Map<String, Object>) p.get("billPayment");
        long billerId = ((Number) b.get("billerId")).longValue();
        long billId = ((Number) b.get("billId")).longValue();
        String biller = null;
        for (Object[] row : BILLERS) {
            if ((Long) row[0] == billerId) {
                biller = (String) row[2];
            }
        }
        Account from = payingAccount(c, ((Number) b.get("fromAccountId")).longValue(), ((Number) b.get("financialInstitutionId")).longValue());
        long cents = cents(b.get("amount"));
        if (biller == null || from == null) {
            return error(out, "The biller or the account is not valid.");
        }
        if (from.cents < cents) {
            return error(out, "Insufficient funds in " + from.name + ".");
        }
        move(c, from, -cents, "Payment to " + biller);
        if (billId != 0) {
            c.bills.remove(billId);
        }
        Map<String, Object> h = history(from.institution, billId != 0 ? "Pay Bill" : "Pay Biller", cents);
        h.put("billPayPayeeName", biller);
        h.put("fromAccountNickname", from.name);
        return done(c, h, out);
    }

    private int payAnyone(Client c, Map<String, Object> p, Map<String, Object> out) {
        @SuppressWarnings("unchecked")
        Map<String, Object> t = (Map<String, Object>) p.get("p2pPayment");
        Account from = payingAccount(c, ((Number) t.get("fromAccountId")).longValue(), ((Number) t.get("financialInstitutionId")).longValue());
        long cents = cents(t.get("amount"));
        long payeeId = ((Number) t.get("p2pPayeeId")).longValue();
        Object number = ((Map<?, ?>) t.get("payeePhoneNumber")).get("number");
        String payee = null;
        for (Object[] row : PAYEES) {
            if (c.institutions.contains(row[1]) && ((Long) row[0] == payeeId || row[4].equals(number))) {
                payee = row[2] + " " + row[3];
            }
        }
        if (payee == null) {
            return error(out, "The payee is not valid.");
        }
        if (from == null || from.cents < cents) {
            return error(out, "The payment cannot be made from this account.");
        }
        move(c, from, -cents, "Payment to " + payee);
        Map<String, Object> h = history(from.institution, "Pay Anyone", cents);
        h.put("payAnyonePayee", payee);
        h.put("fromAccountNickname", from.name);
        return done(c, h, out);
    }

    private int acceptCredit(Client c, Map<String, Object> p, Map<String, Object> out) {
        Object[] credit = c.credits.remove(((Number) p.get("p2pPaymentId")).longValue());
        Account to = c.accounts.get(((Number) p.get("toAccountId")).longValue());
        if (credit == null || to == null) {
            return error(out, "The payment is no longer available.");
        }
        move(c, to, (Long) credit[1], "Payment from " + credit[0]);
        Map<String, Object> h = history(to.institution, "Pay Anyone Credit", (Long) credit[1]);
        h.put("payAnyonePayee", credit[0]);
        h.put("toAccountNickname", to.name);
        return done(c, h, out);
    }

    /** The chosen account, or the institution's checking account when none was chosen (-1). */
    private static Account payingAccount(Client c, long accountId, long institution) {
        if (accountId != -1) {
            return c.accounts.get(accountId);
        }
        for (Account a : c.accounts.values()) {
            if (a.institution == institution && a.kind == 1) {
                return a;
            }
        }
        return null;
    }

    private static void move(Client c, Account a, long cents, String description) {
        a.cents += a.credit ? -cents : cents;
        entry(c, a.id, description, cents);
    }

    private Map<String, Object> history(long institution, String type, long cents) {
        Map<String, Object> h = new HashMap<String, Object>();
        h.put("financialInstitutionId", institution);
        h.put("transactionType", type);
        h.put("amount", String.format("$%d.%02d", cents / 100, cents % 100));
        h.put("createdDate", System.currentTimeMillis());
        h.put("confirmationNumber", "C" + (100000 + random.nextInt(900000)));
        h.put("description", type + " of " + h.get("amount") + ".");
        return h;
    }

    private int done(Client c, Map<String, Object> history, Map<String, Object> out) {
        out.put("transactionHistory", history);
        accounts(c, out);
        return 600;
    }

    // ---- lists

    private void institutions(Client c, Map<String, Object> out) {
        List<Object> list = new ArrayList<Object>();
        for (Object[] inst : INSTITUTIONS) {
            if (c == null || c.institutions.contains(inst[0])) {
                Map<String, Object> m = new HashMap<String, Object>();
                m.put("financialInstitutionId", inst[0]);
                m.put("displayName", inst[1]);
                m.put("supportNumber", phone((String) inst[2]));
                m.put("isPrimaryFinancialInstitution", (Long) inst[0] == 1L);
                list.add(m);
            }
        }
        out.put("financialInstitutionList", list);
    }

    private void accounts(Client c, Map<String, Object> out) {
        List<Object> list = new ArrayList<Object>();
        for (Account a : c.accounts.values()) {
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("id", a.id);
            m.put("name", a.name);
            m.put("financialInstitutionId", a.institution);
            m.put("kind", a.kind);
            m.put("isCredit", a.credit);
            m.put("linked", false);
            m.put("canReceive", true);
            List<Object> targets = new ArrayList<Object>();
            for (Account b : c.accounts.values()) {
                if (b != a && b.institution == a.institution && !a.credit) {
                    targets.add(b.id);
                }
            }
            m.put("transferTargets", targets);
            m.put("balance", money(a.cents));
            list.add(m);
        }
        out.put("accountList", list);
        out.put("timestamp", System.currentTimeMillis());
        out.put("cacheVersion", cacheVersion++);
        out.put("dst", 0L);
    }

    private static List<Object> billers(Client c) {
        List<Object> list = new ArrayList<Object>();
        for (Object[] row : BILLERS) {
            if (c.institutions.contains(row[1])) {
                Map<String, Object> m = new HashMap<String, Object>();
                m.put("id", row[0]);
                m.put("financialInstitutionId", row[1]);
                m.put("name", row[2]);
                list.add(m);
            }
        }
        return list;
    }

    private static List<Object> bills(Client c) {
        List<Object> list = new ArrayList<Object>();
        for (Iterator<Map.Entry<Long, Object[]>> i = c.bills.entrySet().iterator(); i.hasNext();) {
            Map.Entry<Long, Object[]> e = i.next();
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("id", e.getKey());
            m.put("billerId", e.getValue()[0]);
            m.put("billerName", e.getValue()[1]);
            m.put("amount", money((Long) e.getValue()[2]));
            m.put("dueDate", e.getValue()[3]);
            m.put("financialInstitutionId", e.getValue()[4]);
            list.add(m);
        }
        return list;
    }

    private static List<Object> payees(Client c) {
        List<Object> list = new ArrayList<Object>();
        for (Object[] row : PAYEES) {
            if (c.institutions.contains(row[1])) {
                Map<String, Object> m = new HashMap<String, Object>();
                m.put("id", row[0]);
                m.put("financialInstitutionId", row[1]);
                m.put("firstName", row[2]);
                m.put("lastName", row[3]);
                m.put("phoneNumber", phone((String) row[4]));
                list.add(m);
            }
        }
        return list;
    }

    private static List<Object> credits(Client c) {
        List<Object> list = new ArrayList<Object>();
        for (Map.Entry<Long, Object[]> e : c.credits.entrySet()) {
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("p2pPaymentId", e.getKey());
            m.put("financialInstitutionId", e.getValue()[2]);
            m.put("fromName", e.getValue()[0]);
            m.put("amount", money((Long) e.getValue()[1]));
            m.put("paymentCreatedDate", new java.text.SimpleDateFormat("M/d/yyyy").format(new java.util.Date()));
            m.put("toAccountId", 0L);
            List<Object> valid = new ArrayList<Object>();
            for (Account a : c.accounts.values()) {
                if (a.institution == (Long) e.getValue()[2] && !a.credit) {
                    valid.add(a.id);
                }
            }
            m.put("validToAccountIds", valid);
            m.put("clientTransactionId", 0L);
            m.put("creationDate", System.currentTimeMillis());
            list.add(m);
        }
        return list;
    }

    private static List<Object> moduleConfigs(Client c) {
        List<Object> list = new ArrayList<Object>();
        for (Long inst : c.institutions) {
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("financialInstitutionId", inst);
            for (String key : new String[] { "balances", "history", "transfer", "billPay", "eBills", "payAnyone", "accountSelect" }) {
                m.put(key, true);
            }
            m.put("minTransfer", money(1));
            m.put("maxTransfer", money(inst == 1L ? 250000 : 100000));
            list.add(m);
        }
        return list;
    }

    /** Header (2) and footer (1) logos of each bank, and the unassigned splash logo (4). */
    private static List<Object> logos(Client c) {
        List<Object> list = new ArrayList<Object>();
        long id = 1;
        for (Long inst : c.institutions) {
            list.add(logo(id++, inst, 2, 24, 24, inst == 1L ? Color.BLUE : Color.GREEN));
            list.add(logo(id++, inst, 1, 120, 8, Color.GRAY));
        }
        list.add(logo(id, 0, 4, 64, 32, Color.ORANGE));
        return list;
    }

    private static Map<String, Object> logo(long id, long inst, int type, int w, int h, Color color) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("id", id);
        m.put("financialInstitutionId", inst);
        m.put("type", type);
        m.put("imageData", png(w, h, color));
        return m;
    }

    private static byte[] png(int w, int h, Color color) {
        try {
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(color);
            g.fillRect(0, 0, w, h);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- values

    static Map<String, Object> money(long cents) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("dollars", Math.abs(cents) / 100);
        m.put("cents", Math.abs(cents) % 100);
        m.put("sign", cents < 0 ? -1 : 1);
        return m;
    }

    static long cents(Object money) {
        Map<?, ?> m = (Map<?, ?>) money;
        long cents = ((Number) m.get("dollars")).longValue() * 100 + ((Number) m.get("cents")).longValue();
        return ((Number) m.get("sign")).intValue() < 0 ? -cents : cents;
    }

    private static Map<String, Object> phone(String number) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("number", number);
        return m;
    }

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    static byte[] hmac(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
