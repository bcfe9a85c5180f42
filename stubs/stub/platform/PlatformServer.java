/*
 * Stand-in for the game platform's server: the API that MgSdkOkHttp3RequestFactory calls (members,
 * game servers, top-up, cash-out, client update), its images and its web pages. It runs on loopback
 * for tests and the example game (point the manifest's id.co.raltatec.android.sdk.API_ADDRESS at
 * getUrl()), keeps its accounts in memory, and answers in the JSON shape of core.net.response.
 */
package stub.platform;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import id.co.raltatec.android.common.TError;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlatformServer {
    // TError numbers the SDK checks
    private static final int KErrNone = TError.KErrNone.Number(), KErrNotFound = TError.KErrNotFound.Number(),
            KErrArgument = TError.KErrArgument.Number(), KErrAlreadyExists = TError.KErrAlreadyExists.Number(),
            KErrNotReady = TError.KErrNotReady.Number(), KErrAccessDenied = TError.KErrAccessDenied.Number(),
            KErrPermissionDenied = TError.KErrPermissionDenied.Number();
    private static final int KErrEmailUsed = -52, KErrNotSupported = -405, KErrPending = -2202;
    private static final int KErrTooLong = -40, KErrTooShort = -50, KMinLength = 3, KMaxLength = 20;
    private static final int KPasswordChanged = -101, KWrongCode = -2201;
    private static final int KGooglePlay = 15;
    private static final int KLatestClientVersion = 2;
    // plain placeholder PNGs, one solid colour each: Google Play's channel icon and the other channels' (64x32),
    // and the members' pictures (64x64)
    private static final byte[] KGoogleIcon = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAEAAAAAgCAIAAAAt/+nTAAAANklEQVR42u3PQQkAAAgEsOufxRI2uww+hcEKLJn9TUBAQEBAQEBAQEBAQEBAQEBAQEBAQEDgqqAIaKaFaZYGAAAAAElFTkSuQmCC");
    private static final byte[] KChannelIcon = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAEAAAAAgCAIAAAAt/+nTAAAANklEQVR42u3PQQkAAAgEsOtfx4BeBp/CYAWWnbwWAQEBAQEBAQEBAQEBAQEBAQEBAQEBAYGrAqcWkMRfcK7fAAAAAElFTkSuQmCC");
    private static final byte[] KPicture = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAIAAAAlC+aJAAAAT0lEQVR42u3PQQkAAAgEsEtjaAOY0wi+hcEKLDX9WgQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQELguSnGFLnRx7mQAAAABJRU5ErkJggg==");

    private static final Object[][] KServers = { // id, server_id, number, name, under maintenance
            {1, 101, 1, "Andalas", false}, {2, 102, 2, "Borneo", false}, {3, 103, 3, "Celebes", true}};
    private static final Object[][] KRates = { // id, title, amount, currency, sku, in-game value
            {1, "100 Gold", 15000, "IDR", "gold_100", 100}, {2, "500 Gold", 65000, "IDR", "gold_500", 500},
            {3, "1200 Gold", 150000, "IDR", "gold_1200", 1200}};
    private static final Object[][] KOperators = { // dialing code, operator, nominal skus and labels
            {"+62", "Telkomsel", "tsel_10k", "Rp 10.000", "tsel_25k", "Rp 25.000"},
            {"+62", "Indosat", "isat_10k", "Rp 10.000"},
            {"+86", "China Mobile", "cmcc_10", "CNY 10"}};
    private static final String[] KQuestions = {"What username did you register with?",
            "What is the name of the first game server you played on?"};

    private static class Member {
        long id;
        String username, registeredUsername, password, email, token, fbToken, gpToken, firstServer;
        int walletBalance;
        Object[] lastServer;
        final List<String> topups = new ArrayList<>();
    }

    private static class Transaction {
        Member member;
        Object[] rate;
        boolean paid;
    }

    private final Gson mGson = new Gson();
    private final List<Member> mMembers = new ArrayList<>();
    private final List<String> mRetiredTokens = new ArrayList<>();
    private final Map<String, Transaction> mTransactions = new HashMap<>();
    private final Map<String, String> mNewPasswords = new HashMap<>();
    private HttpServer mServer;

    public void start() throws IOException {
        start(0);
    }

    /** Starts on the given loopback port, 0 for any free one. */
    public void start(int aPort) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", aPort), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange aExchange) throws IOException {
        String path = aExchange.getRequestURI().getPath();
        Map<String, String> in = parse(new String(aExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        in.putAll(parse(aExchange.getRequestURI().getRawQuery()));
        byte[] body;
        String type = "application/json";
        if (path.startsWith("/image/") && path.endsWith(".png")) {
            body = path.startsWith("/image/member_") ? KPicture
                    : path.startsWith("/image/channel_google") ? KGoogleIcon : KChannelIcon;
            type = "image/png";
        } else if (path.startsWith("/web/")) {
            body = web(path, in).getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            Map<String, Object> out = api(path, in);
            body = out == null ? null : mGson.toJson(out).getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) {
            aExchange.sendResponseHeaders(404, -1);
        } else {
            aExchange.getResponseHeaders().set("Content-Type", type);
            aExchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = aExchange.getResponseBody()) {
                os.write(body);
            }
        }
        aExchange.close();
    }

    private Map<String, Object> api(String aPath, Map<String, String> aIn) {
        if (aPath.equals("/member/register")) return register(aIn);
        if (aPath.equals("/member/login")) {
            Member m = find("username", aIn.get("username"));
            return m != null && m.password.equals(aIn.get("password")) ? member(m)
                    : result(KErrAccessDenied, "Wrong username or password");
        }
        if (aPath.equals("/member/auth/facebook") || aPath.equals("/member/auth/google")) {
            String kind = aPath.endsWith("facebook") ? "fb" : "gp";
            String socialToken = aIn.get(kind + "_token");
            if (socialToken == null) return result(KErrAccessDenied, "No sign-in token");
            Member m = find(kind, socialToken);
            if (m == null) {
                m = newMember(kind.toUpperCase() + (mMembers.size() + 1), UUID.randomUUID().toString(), null);
                if (kind.equals("fb")) m.fbToken = socialToken; else m.gpToken = socialToken;
            }
            return member(m);
        }
        if (aPath.equals("/member/secret-questions")) {
            Map<String, String> questions = new LinkedHashMap<>();
            for (int i = 0; i < KQuestions.length; i++) questions.put(String.valueOf(i + 1), KQuestions[i]);
            return result(KErrNone, "", "member", questions);
        }
        if (aPath.equals("/member/password/reset")) return resetPassword(aIn);
        if (aPath.equals("/client/update")) {
            int version = Integer.parseInt(aIn.getOrDefault("version_code", "0"));
            if (!"1".equals(aIn.get("platform")) || version >= KLatestClientVersion) {
                return result(KErrNotFound, "No newer version");
            }
            Map<String, Object> info = map("version", KLatestClientVersion, "description", "Bug fixes",
                    "required", false, "updated", System.currentTimeMillis() / 1000,
                    "file_path", getUrl() + "/client/" + aIn.get("package") + "-" + KLatestClientVersion + ".apk");
            return result(KErrNone, "A newer version is out", "info", info);
        }

        String token = aIn.get("token");
        Member m = find("token", token);
        if (m == null) {
            return mRetiredTokens.contains(token)
                    ? result(KErrPermissionDenied, "The password was changed", "additional_error_code", KPasswordChanged)
                    : result(KErrAccessDenied, "Unknown token");
        }
        switch (aPath) {
            case "/member/auth":
                return member(m);
            case "/member/update":
                return updateCredentials(m, aIn);
            case "/member/bind/facebook": {
                Member other = find("fb", aIn.get("fb_token"));
                if (other != null && other != m) return result(KErrAlreadyExists, "Facebook account is bound to another member");
                m.fbToken = aIn.get("fb_token");
                return member(m);
            }
            case "/member/bind/accountkit":
                return member(m);
            case "/server/list":
                return serverList(m);
            case "/server/select": {
                Object[] server = server(aIn.get("server_id"));
                if (server == null) return result(KErrNotFound, "No such server");
                if ((Boolean) server[4]) return result(KErrNotReady, "The server is under maintenance");
                m.lastServer = server;
                if (m.firstServer == null) m.firstServer = (String) server[3];
                return result(KErrNone, "");
            }
            case "/topup/channels": {
                List<Object> channels = new ArrayList<>();
                channels.add(map("label", "Google Play", "type", "default", "priority", 10,
                        "icon_url", getUrl() + "/image/channel_google.png"));
                channels.add(map("label", "Bank transfer", "type", "web", "priority", 5,
                        "url", getUrl() + "/web/topup?token=" + m.token, "icon_url", getUrl() + "/image/channel_bank.png"));
                return result(KErrNone, "", "channels", channels);
            }
            case "/topup/rates": {
                if (!String.valueOf(KGooglePlay).equals(aIn.get("procedure"))) return result(KErrNotSupported, "Not supported");
                List<Object> rates = new ArrayList<>();
                for (Object[] r : KRates) rates.add(rate(r));
                return result(KErrNone, "", "rates", rates);
            }
            case "/topup/init":
                return initTopup(m, aIn);
            case "/topup/express":
                return expressTopup(m, aIn);
            case "/cashout/operators": {
                List<Object> operators = new ArrayList<>();
                for (Object[] o : KOperators) {
                    if (!o[0].equals(aIn.get("dialing_code"))) continue;
                    List<Object> nominals = new ArrayList<>();
                    for (int i = 2; i < o.length; i += 2) nominals.add(map("sku", o[i], "label", o[i + 1]));
                    operators.add(map("name", o[1], "nominals", nominals));
                }
                return operators.isEmpty() ? result(KErrNotFound, "No operator for this number")
                        : result(KErrNone, "", "operators", operators);
            }
            case "/cashout/execute":
                if (server(aIn.get("server_id")) == null) return result(KErrNotFound, "No such server");
                for (Object[] o : KOperators) {
                    for (int i = 2; i < o.length; i += 2) {
                        if (o[0].equals(aIn.get("dialing_code")) && o[i].equals(aIn.get("sku"))) {
                            return result(KErrNone, o[i + 1] + " is on its way to " + o[0] + aIn.get("phone"));
                        }
                    }
                }
                return result(KErrNotFound, "No such nominal for this number");
            default:
                return null;
        }
    }

    private Map<String, Object> register(Map<String, String> aIn) {
        String username = aIn.get("username"), password = aIn.get("password"), email = aIn.get("email");
        if (username == null || password == null || username.isEmpty() || password.isEmpty()) {
            return result(KErrArgument, "Username and password are required");
        }
        if (Math.min(username.length(), password.length()) < KMinLength) return result(KErrTooShort, "Too short");
        if (Math.max(username.length(), password.length()) > KMaxLength) return result(KErrTooLong, "Too long");
        if (find("username", username) != null) return result(KErrAlreadyExists, "Username already exists");
        if (email != null && find("email", email) != null) return result(KErrEmailUsed, "E-mail already used");
        return member(newMember(username, password, email));
    }

    private Map<String, Object> updateCredentials(Member aMember, Map<String, String> aIn) {
        if (aIn.get("username") == null || aIn.get("password") == null) return result(KErrArgument, "Username and password are required");
        Member byName = find("username", aIn.get("username")), byEmail = find("email", aIn.get("email"));
        if (byName != null && byName != aMember) return result(KErrAlreadyExists, "Username already exists");
        if (byEmail != null && byEmail != aMember) return result(KErrEmailUsed, "E-mail already used");
        aMember.username = aIn.get("username");
        aMember.password = aIn.get("password");
        aMember.email = aIn.get("email");
        return member(aMember);
    }

    private Map<String, Object> resetPassword(Map<String, String> aIn) {
        Member m = find("email", aIn.get("email"));
        if (m == null) return result(KErrNotFound, "No member uses this e-mail");
        String question = aIn.get("question_id"), answer = aIn.get("answer");
        if (question == null) return result(KErrAccessDenied, "Answer a secret question");
        String expected = question.equals("1") ? m.registeredUsername : question.equals("2") ? m.firstServer : null;
        if (expected == null || answer == null || !expected.equalsIgnoreCase(answer.trim())) {
            return result(KErrArgument, "The answer is not right");
        }
        // a new password and a new token; the old token now reads as "password changed"
        m.password = UUID.randomUUID().toString().substring(0, 8);
        mRetiredTokens.add(m.token);
        m.token = UUID.randomUUID().toString();
        String code = UUID.randomUUID().toString();
        mNewPasswords.put(code, m.password);
        return result(KErrNone, "Your new password is waiting for you", "url", getUrl() + "/web/password?code=" + code);
    }

    private Map<String, Object> serverList(Member aMember) {
        List<Object> all = new ArrayList<>();
        Object[] recommended = null;
        int fewest = Integer.MAX_VALUE;
        for (Object[] s : KServers) {
            all.add(server(s));
            int players = 0;
            for (Member m : mMembers) if (m.lastServer == s) players++;
            if (!(Boolean) s[4] && players < fewest) {
                fewest = players;
                recommended = s;
            }
        }
        Map<String, Object> servers = map("list", all, "recommended", server(recommended));
        if (aMember.lastServer != null) servers.put("last", server(aMember.lastServer));
        return result(KErrNone, "", "servers", servers);
    }

    private Map<String, Object> initTopup(Member aMember, Map<String, String> aIn) {
        if (!String.valueOf(KGooglePlay).equals(aIn.get("procedure"))) return result(KErrNotSupported, "Not supported");
        for (Object[] r : KRates) {
            if (String.valueOf(r[0]).equals(aIn.get("denomination_id"))) {
                Transaction t = new Transaction();
                t.member = aMember;
                t.rate = r;
                String id = "TXN" + (mTransactions.size() + 1);
                mTransactions.put(id, t);
                return result(KErrNone, "", "txn_id", id);
            }
        }
        return result(KErrNotFound, "No such denomination");
    }

    // reference: "sku|order id|developer payload|purchase token|package"
    private Map<String, Object> expressTopup(Member aMember, Map<String, String> aIn) {
        Transaction t = mTransactions.get(aIn.get("txn_id"));
        String reference = aIn.getOrDefault("reference", "");
        if (t == null || t.member != aMember) {
            return result(KErrNotFound, "No such transaction", "errorCode", KWrongCode);
        }
        if (!reference.split("\\|")[0].equals(t.rate[4])) {
            return result(KErrArgument, "The purchase is for another item", "errorCode", -1);
        }
        if (t.paid) return result(KErrPending, "Already paid");
        t.paid = true;
        aMember.walletBalance += (Integer) t.rate[5];
        aMember.topups.add(t.rate[1] + " (" + t.rate[3] + " " + t.rate[2] + ")");
        return result(KErrNone, t.rate[1] + " added");
    }

    private String web(String aPath, Map<String, String> aIn) {
        Member m = find("token", aIn.get("token"));
        StringBuilder page = new StringBuilder("<html><body>");
        if (aPath.equals("/web/password")) {
            String password = mNewPasswords.remove(aIn.get("code"));
            page.append(password == null ? "This link is no longer valid." : "Your new password: " + password);
        } else if (aPath.equals("/web/support")) {
            page.append("<h1>Support</h1>").append(m == null ? "Guest" : "Member " + m.username);
        } else if (m == null) {
            page.append("Please log in.");
        } else if (aPath.equals("/web/profile")) {
            page.append("<h1>").append(m.username).append("</h1>").append(m.email == null ? "" : m.email)
                    .append("<br>Wallet: ").append(m.walletBalance);
        } else if (aPath.equals("/web/topup-history")) {
            page.append("<h1>Top-up history</h1>").append(m.topups.isEmpty() ? "None yet." : String.join("<br>", m.topups));
        } else {
            page.append("<h1>Bank transfer</h1>Transfer to the platform's account, quoting ").append(m.username);
        }
        return page.append("</body></html>").toString();
    }

    // -----------------------------------------
    // helpers
    // -----------------------------------------

    private Member newMember(String aUsername, String aPassword, String aEmail) {
        Member m = new Member();
        m.id = mMembers.size() + 1;
        m.username = m.registeredUsername = aUsername;
        m.password = aPassword;
        m.email = aEmail;
        m.token = UUID.randomUUID().toString();
        mMembers.add(m);
        return m;
    }

    private Member find(String aField, String aValue) {
        if (aValue == null) return null;
        for (Member m : mMembers) {
            String v = aField.equals("username") ? m.username : aField.equals("email") ? m.email
                    : aField.equals("token") ? m.token : aField.equals("fb") ? m.fbToken : m.gpToken;
            boolean named = aField.equals("username") || aField.equals("email");
            if (named ? aValue.equalsIgnoreCase(v) : aValue.equals(v)) return m;
        }
        return null;
    }

    private Object[] server(String aServerId) {
        for (Object[] s : KServers) if (String.valueOf(s[1]).equals(aServerId)) return s;
        return null;
    }

    private Map<String, Object> member(Member m) {
        return result(KErrNone, "", "member", map("id", m.id, "username", m.username, "fullname", m.username,
                "mg_token", m.token, "vip", false, "email", m.email, "temporary_guest", false,
                "wallet_balance", m.walletBalance, "image_url", getUrl() + "/image/member_" + m.id + ".png"));
    }

    private Map<String, Object> server(Object[] s) {
        return s == null ? null : map("id", s[0], "server_id", s[1], "number", s[2], "name", s[3],
                "under_maintenance", s[4], "address", "127.0.0.1", "version_code", 1);
    }

    private static Map<String, Object> rate(Object[] r) {
        return map("id", r[0], "title", r[1], "amount", r[2], "currency", r[3], "sku", r[4], "ingame_value", r[5]);
    }

    private static Map<String, Object> result(int aError, String aMessage, Object... aMore) {
        Map<String, Object> out = map("error", aError, "message", aMessage);
        out.putAll(map(aMore));
        return out;
    }

    private static Map<String, Object> map(Object... aNamesAndValues) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < aNamesAndValues.length; i += 2) out.put((String) aNamesAndValues[i], aNamesAndValues[i + 1]);
        return out;
    }

    private static Map<String, String> parse(String aForm) {
        Map<String, String> out = new HashMap<>();
        if (aForm == null || aForm.isEmpty()) return out;
        for (String pair : aForm.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }
}
