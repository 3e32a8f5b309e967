/*
 * Stand-in for the tracking server (stubs/server), which the app cannot reach: the real one
 * commands the vehicles' trackers. A small HTTP server on 127.0.0.1 that answers the app's
 * requests from tracking-data.xml and from what it was sent, with only what the app's parsers
 * read. The app reaches it through NetworkConnection's jalvilix.server setting.
 *
 * Alone: java stubs/server/TrackingServer.java [port] [data file]
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TrackingServer implements HttpHandler {

    private static final String REFUSED = "<response><login>false</login></response>";
    private static final List<String> COMMANDS = Arrays.asList("start", "stop", "lock", "unlock",
            "windowup", "windown", "Arm", "Disarm", "Shutdown", "Restore");
    // Status attributes sent as <N>name</N><V>value</V> pairs
    private static final List<String> STATUS_VALUES = Arrays.asList("engine", "signal_strength",
            "battery_strength", "engine_rpm", "sats", "gps_lat", "gps_long", "gps_vel", "gps_alt", "gps_head");

    private final Document data;
    private final HttpServer http;
    private final Map<String, Map<String, String>> deviceTokens = new HashMap<>();
    private final Map<String, String> lastCommands = new HashMap<>();

    private TrackingServer(int port, File dataFile) throws Exception {
        data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/track/", this);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static TrackingServer start(int port, File dataFile) throws Exception {
        return new TrackingServer(port, dataFile);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/server/tracking-data.xml");
        TrackingServer server = start(port, dataFile);
        System.out.println("Tracking server stand-in on " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last command recorded for the unit, or null. */
    public synchronized String lastCommand(String unitId) {
        return lastCommands.get(unitId);
    }

    /** The user's registered push tokens, each with its "appName appVersion devicePhoneName". */
    public synchronized Map<String, String> deviceTokens(String username) {
        Map<String, String> tokens = deviceTokens.get(username);
        return tokens == null ? new HashMap<String, String>() : new HashMap<>(tokens);
    }

    /** A field of the unit as the next unit_list sends it. */
    public synchronized String unitField(String unitId, String tag) {
        return childText(findUnit(null, unitId), tag);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        String body;
        int status = 200;
        Element user = authenticate(query.get("username"), query.get("password"));
        if (user == null) {
            body = REFUSED;
        } else if (path.equals("/track/remote_latest_status.php")) {
            body = latestStatus(user, query);
        } else if (path.equals("/track/remote_sendcommands_secure.php")) {
            body = sendCommand(user, query);
        } else if (path.equals("/track/ajax/saveSettings.php")) {
            body = saveSettings(user, query);
        } else {
            status = 404;
            body = "<response><error>not found</error></response>";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private String latestStatus(Element user, Map<String, String> query) {
        String username = user.getAttribute("username");
        String command = query.get("command");
        if ("unit_list".equals(command)) {
            StringBuilder xml = new StringBuilder("<units>");
            for (Element unit : children(user, "Unit")) {
                xml.append("<Unit>");
                for (Element field : children(unit, null)) {
                    if (!field.getTagName().equals("status")) {
                        appendTag(xml, field.getTagName(), field.getTextContent());
                    }
                }
                xml.append("</Unit>");
            }
            return xml.append("</units>").toString();
        }
        if ("REGISTER_PUSH".equals(command)) {
            Map<String, String> tokens = deviceTokens.get(username);
            if (tokens == null) {
                tokens = new LinkedHashMap<>();
                deviceTokens.put(username, tokens);
            }
            tokens.put(query.get("device_token"), query.get("appName") + " " + query.get("appVersion")
                    + " " + query.get("devicePhoneName"));
            return "<response><registered>true</registered></response>";
        }
        if ("DEREGISTER_PUSH".equals(command)) {
            Map<String, String> tokens = deviceTokens.get(username);
            boolean removed = tokens != null && tokens.remove(query.get("device_token")) != null;
            return "<response><deregistered>" + removed + "</deregistered></response>";
        }
        Element unit = findUnit(user, query.get("unit"));
        if (command != null || unit == null) {
            return REFUSED;
        }
        Element state = children(unit, "status").get(0);
        StringBuilder xml = new StringBuilder("<status>");
        for (String name : STATUS_VALUES) {
            appendTag(xml, "N", name);
            appendTag(xml, "V", state.getAttribute(name));
        }
        appendTag(xml, "ST", state.getAttribute("address"));
        appendTag(xml, "ET", state.getAttribute("last_activity"));
        // The format that the app's Utils.getRelativeTime parses
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy h:mm:ss a", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("EST"));
        long updated = System.currentTimeMillis() - Long.parseLong(state.getAttribute("minutes_ago")) * 60000L;
        appendTag(xml, "D", format.format(new Date(updated)));
        return xml.append("</status>").toString();
    }

    private String sendCommand(Element user, Map<String, String> query) {
        String unitId = query.get("unit_id");
        String command = query.get("anywhere_command");
        boolean sent = findUnit(user, unitId) != null && COMMANDS.contains(command);
        if (sent) {
            lastCommands.put(unitId, command);
        }
        return "<response><sent>" + sent + "</sent></response>";
    }

    private String saveSettings(Element user, Map<String, String> query) {
        Element unit = findUnit(user, query.get("vid"));
        if (unit == null) {
            return "<response><saved>false</saved></response>";
        }
        setChildText(unit, "speedLimitAlertEnabled", "true".equals(query.get("speedLimitAlertEnabled")) ? "1" : "0");
        setChildText(unit, "speedLimit", query.get("speedLimit"));
        setChildText(unit, "speedLimitDelay", query.get("speedLimitDelay"));
        setChildText(unit, "speedLimitIsMetric", "true".equals(query.get("speedLimitIsMetric")) ? "1" : "0");
        return "<response><saved>true</saved></response>";
    }

    // The user whose password, or its lower-case hex MD5, matches; else null
    private Element authenticate(String username, String password) {
        if (username == null || password == null) {
            return null;
        }
        for (Element user : children(data.getDocumentElement(), "user")) {
            String stored = user.getAttribute("password");
            if (user.getAttribute("username").equals(username)
                    && (password.equals(stored) || password.equals(md5(stored)))) {
                return user;
            }
        }
        return null;
    }

    // The unit with this id among the user's units, or among all units when user is null
    private Element findUnit(Element user, String unitId) {
        NodeList units = (user == null ? data.getDocumentElement() : user).getElementsByTagName("Unit");
        for (int i = 0; i < units.getLength(); i++) {
            Element unit = (Element) units.item(i);
            if (childText(unit, "unit_id").equals(unitId)) {
                return unit;
            }
        }
        return null;
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (tag == null || ((Element) node).getTagName().equals(tag))) {
                list.add((Element) node);
            }
        }
        return list;
    }

    private static String childText(Element parent, String tag) {
        List<Element> found = children(parent, tag);
        return found.isEmpty() ? null : found.get(0).getTextContent();
    }

    private static void setChildText(Element parent, String tag, String text) {
        List<Element> found = children(parent, tag);
        Element child = found.isEmpty() ? (Element) parent.appendChild(parent.getOwnerDocument().createElement(tag))
                : found.get(0);
        child.setTextContent(text == null ? "" : text);
    }

    private static void appendTag(StringBuilder xml, String tag, String text) {
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        xml.append('<').append(tag).append('>').append(escaped).append("</").append(tag).append('>');
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                query.put(key, value);
            }
        }
        return query;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
