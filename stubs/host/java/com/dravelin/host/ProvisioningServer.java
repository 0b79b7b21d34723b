/*
 * Stand-in for the operator's provisioning and CDR web server, which can't be had here. A small
 * HTTP server on this machine answers from a data file (stubs/provisioning.properties): the
 * sign-in answer (key=value lines that SipAccountConfig reads) and the call records (the CDR XML
 * that CallLogsActivity.parseCalls reads) of the user in the URL.
 */
package com.dravelin.host;

import com.dravelin.app.config.AppConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ProvisioningServer {

    /** The settings handed out at sign-in, as the data file names them for each user. */
    private static final String[] SETTINGS = { "sipServer", "proxy", "expiry", "rtrp", "retries", "vpn", "ptime",
            "newkey", "en_pref", "pref", "sprt", "balance", "header", "footer" };

    private final Properties data = new Properties();
    private HttpServer server;
    private String baseUrl;

    /** Reads the data file at the given path. */
    public ProvisioningServer(String dataFile) throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data.load(in);
        }
    }

    /** Starts on a free port of 127.0.0.1, points AppConfig's URLs at it and returns its base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/login", exchange -> answer(exchange, "text/plain", login(params(exchange))));
        server.createContext("/cdr", exchange -> answer(exchange, "text/xml", cdr(params(exchange).get("user"))));
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        AppConfig.LOGIN_URL = baseUrl + "/login";
        AppConfig.WEBCDR_URL = baseUrl + "/cdr?user=u1s1er";
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    /** ok and the account's settings, inactive for an inactive brand, else refused. */
    private String login(Map<String, String> params) {
        String user = params.get("user");
        String password = data.getProperty(user + ".password");
        String pin = data.getProperty(user + ".brandpin");
        boolean known = password != null && password.equals(params.get("password")) && pin != null && pin.equals(params.get("brandpin"));
        String brand = known ? data.getProperty("brand." + pin) : null;
        if ("inactive".equals(brand)) {
            return "status=inactive\n";
        }
        if (!"active".equals(brand)) {
            return "status=refused\n";
        }
        StringBuilder answer = new StringBuilder("status=ok\n");
        for (String key : SETTINGS) {
            // A setting that the data file leaves out for the user is not handed out.
            String value = data.getProperty(user + "." + key);
            if (value != null) {
                answer.append(key).append('=').append(value).append('\n');
            }
        }
        answer.append("webcdr=").append(baseUrl).append("/cdr?user=u1s1er\n");
        return answer.toString();
    }

    /** The user's call records, <user>.call.1, .2, … in the data file, as CDR XML. */
    private String cdr(String user) {
        StringBuilder xml = new StringBuilder("<calls>");
        String record;
        for (int n = 1; user != null && (record = data.getProperty(user + ".call." + n)) != null; n++) {
            String[] f = record.split("\\|", 4);
            xml.append("<call><number>").append(escape(f[0])).append("</number><callStartDate>").append(escape(f[1]))
                    .append("</callStartDate><callStartTime>").append(escape(f[2])).append("</callStartTime><durationCost>")
                    .append(escape(f[3])).append("</durationCost></call>");
        }
        return xml.append("</calls>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> params(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void answer(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
