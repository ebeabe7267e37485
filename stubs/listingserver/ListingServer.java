/*
 * Stand-in for the listing server that the app asks for its XML, which can't be had here. It
 * answers the same requests from the data file stubs/listingserver/apps.xml. The app reaches it
 * as its HTTP proxy (http.proxyHost/http.proxyPort), so it routes by the path whatever host the
 * request names. Run alone from the project's root: java stubs/listingserver/ListingServer.java PORT
 */
package listingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ListingServer {

    static final List<String> LIST_FIELDS = Arrays.asList("theid", "appid", "pic", "title",
            "lastchange", "genres", "rating", "ratingcount", "price_new", "price_old");
    static final List<String> DETAIL_FIELDS = Arrays.asList("appid", "pic", "title", "genres",
            "content", "rating", "ratingcount", "screenshotsURL", "coder", "version", "versionmin",
            "languages", "kbytes", "price_new", "price_old");

    private final List<Element> apps = new ArrayList<Element>();
    private final HttpServer server;

    /** Serves the data file on the loopback port given; 0 takes a free one. */
    public ListingServer(int port) throws Exception {
        NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("stubs/listingserver/apps.xml")).getElementsByTagName("itm");
        for (int i = 0; i < items.getLength(); i++) {
            apps.add((Element) items.item(i));
        }
        // Newest first; the sort is stable, so the file's order stays within a day.
        apps.sort(Comparator.comparing((Element app) -> field(app, "lastchange")).reversed());

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Listing server on port " + new ListingServer(Integer.parseInt(args[0])).getPort());
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String page = path.substring(path.lastIndexOf('/') + 1);
        byte[] body;
        String type = "text/xml; charset=utf-8";

        if (page.endsWith(".png")) {
            body = placeholder(page);
            type = "image/png";
        } else if (page.equals("appsdom.php")) {
            List<Element> found = new ArrayList<Element>();
            for (Element app : apps) {
                if (field(app, "apptype").equals(query.get("apptype")) && matches(app, query.get("search"))) {
                    found.add(app);
                }
            }
            body = list(found, query);
        } else if (page.equals("appsdomsimilar.php")) {
            Element base = find(null, query.get("appid"));
            List<Element> found = new ArrayList<Element>();
            for (Element app : apps) {
                if (base != null && app != base && field(app, "genres").equals(field(base, "genres"))
                        && matches(app, query.get("search"))) {
                    found.add(app);
                }
            }
            body = list(found, query);
        } else if (page.equals("appsdomdetail.php") || page.equals("appsdomdetailsimilar.php")) {
            Element app = find(query.get("id"), query.get("appid"));
            body = ("<apps>" + (app == null ? "" : item(app, DETAIL_FIELDS)) + "</apps>")
                    .getBytes(StandardCharsets.UTF_8);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }

        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The page that limit and start ask for, after the number of all matches. */
    private byte[] list(List<Element> found, Map<String, String> query) {
        int start = Integer.parseInt(query.getOrDefault("start", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "15"));
        StringBuilder xml = new StringBuilder("<apps><total>" + found.size() + "</total>");
        for (int i = start; i < Math.min(found.size(), start + limit); i++) {
            xml.append(item(found.get(i), LIST_FIELDS));
        }
        return xml.append("</apps>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The app sends "null" when it has no query; that, like an empty one, matches all. */
    private static boolean matches(Element app, String search) {
        return search == null || search.isEmpty() || search.equals("null")
                || field(app, "title").toLowerCase().contains(search.toLowerCase());
    }

    /** The app with that id (when one is given) and appid. */
    private Element find(String id, String appid) {
        for (Element app : apps) {
            if ((id == null || field(app, "theid").equals(id)) && field(app, "appid").equals(appid)) {
                return app;
            }
        }
        return null;
    }

    private static String item(Element app, List<String> fields) {
        StringBuilder xml = new StringBuilder("<itm>");
        for (Node n = app.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && fields.contains(n.getNodeName())) {
                String text = n.getTextContent();
                xml.append('<').append(n.getNodeName()).append('>')
                        .append(n.getNodeName().equals("content") ? "<![CDATA[" + text + "]]>"
                                : text.replace("&", "&amp;").replace("<", "&lt;"))
                        .append("</").append(n.getNodeName()).append('>');
            }
        }
        return xml.append("</itm>").toString();
    }

    private static String field(Element app, String name) {
        return app.getElementsByTagName(name).item(0).getTextContent();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /** A small solid square, its colour taken from the file name so that pictures tell apart. */
    private static byte[] placeholder(String name) throws java.io.IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
