/*
 * Stand-in for the PIN recovery server (https://pages.example/pin/retrieve), which can't be had.
 * It takes the form POST that PinRecoveryApi sends ("email", "pin", "lang") and, instead of
 * sending the e-mail, appends it to an outbox file (mbox format). It answers JSON {"code": n}:
 * 0 = the mail was written, 1 = it can't deliver to the address (malformed, or a domain it does
 * not serve), 2 = the mail could not be written. A request without e-mail or PIN gets HTTP 400.
 *
 * Run: java stubs/defaults/filehider/PinRecoveryServer.java PORT OUTBOX [DOMAIN...]
 * (no DOMAIN: every domain is served), then set the app's preference "pinRecoveryUrl" to
 * http://localhost:PORT/pin/retrieve.
 */
package defaults.filehider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PinRecoveryServer implements HttpHandler {

    private final File outbox;
    private final Set<String> domains = new HashSet<>();
    private HttpServer server;

    /**
     * domains: the mail domains this server delivers to; empty means all.
     */
    public PinRecoveryServer(File outbox, String... domains) {
        this.outbox = outbox;
        for (String domain : domains) {
            this.domains.add(domain.toLowerCase(Locale.ROOT));
        }
    }

    /**
     * Listens on localhost; port 0 picks a free one. Returns the port.
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/pin/retrieve", this);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
            String email = form.get("email");
            String pin = form.get("pin");
            if (email == null || email.isEmpty() || pin == null || pin.isEmpty()) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            int code;
            if (!canDeliver(email)) {
                code = 1;
            } else {
                try {
                    writeMail(email, pin, form.get("lang"));
                    code = 0;
                } catch (IOException e) {
                    System.err.println("can't write " + outbox + ": " + e);
                    code = 2;
                }
            }
            byte[] body = ("{\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    private boolean canDeliver(String email) {
        int at = email.indexOf('@');
        if (at <= 0 || at != email.lastIndexOf('@') || email.matches(".*\\s.*")) {
            return false;
        }
        String domain = email.substring(at + 1).toLowerCase(Locale.ROOT);
        if (!domain.matches("[a-z0-9-]+(\\.[a-z0-9-]+)+")) {
            return false;
        }
        return domains.isEmpty() || domains.contains(domain);
    }

    private synchronized void writeMail(String email, String pin, String lang) throws IOException {
        Date now = new Date();
        StringBuilder mail = new StringBuilder();
        mail.append("From pin-recovery@localhost ")
                .append(new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy", Locale.US).format(now)).append('\n');
        mail.append("From: pin-recovery@localhost\n");
        mail.append("To: ").append(email).append('\n');
        mail.append("Date: ").append(new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(now)).append('\n');
        mail.append("Subject: Your vault PIN\n");
        if (lang != null && !lang.isEmpty()) {
            mail.append("Content-Language: ").append(lang.replace('_', '-')).append('\n');
        }
        mail.append('\n');
        mail.append("Your vault PIN is: ").append(pin).append("\n\n");
        try (OutputStream out = new FileOutputStream(outbox, true)) {
            out.write(mail.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        while ((length = in.read(buffer)) != -1) {
            body.write(buffer, 0, length);
        }
        return body.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: PinRecoveryServer PORT OUTBOX [DOMAIN...]");
            System.exit(2);
        }
        PinRecoveryServer server = new PinRecoveryServer(new File(args[1]),
                Arrays.copyOfRange(args, 2, args.length));
        int port = server.start(Integer.parseInt(args[0]));
        System.out.println("PIN recovery stand-in on http://localhost:" + port + "/pin/retrieve, outbox " + args[1]);
    }
}
