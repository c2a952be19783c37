package feedsearch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the feed search web site that SearchAddFeedActivity reads. It searches a catalogue
 * of feeds (tab-separated lines: title, feed URL, site URL, icon file or empty, description) for
 * every word of the keyword and answers /feeds/?search=..&start=N with ten results a page and a
 * next-page link while more remain. Icon files lie beside the catalogue and are served under
 * /icons/. Run: java stubs/feedsearch/FeedSearchSite.java [port] [catalogue]
 */
public class FeedSearchSite {
    private final List<String[]> catalogue = new ArrayList<String[]>();
    private final Path iconDir;
    private HttpServer server;

    public FeedSearchSite(Path catalogueFile) throws IOException {
        iconDir = catalogueFile.toAbsolutePath().getParent();
        for (String line : Files.readAllLines(catalogueFile, StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                catalogue.add(line.split("\t", 5));
            }
        }
    }

    /** Starts listening on 127.0.0.1 (port 0 picks a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/feeds/", this::search);
        server.createContext("/icons/", this::icon);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private void search(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String[] words = param(query, "search").toLowerCase(Locale.ROOT).trim().split("\\s+");
        String start = param(query, "start");
        int first = start.isEmpty() ? 0 : Integer.parseInt(start);
        List<String[]> hits = new ArrayList<String[]>();
        for (String[] feed : catalogue) {
            String text = (feed[0] + " " + feed[4]).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) {
                all &= text.contains(w);
            }
            if (all) {
                hits.add(feed);
            }
        }
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        StringBuilder html = new StringBuilder("<html><body>\n<h1>Feed search</h1>\n");
        for (int i = first; i < Math.min(first + 10, hits.size()); i++) {
            String[] f = hits.get(i);
            String icon = f[3].isEmpty() ? "" : "<a href=\"" + escape(f[2]) + "\"><img src=\"" + host + "/icons/"
                    + escape(f[3]) + "\" alt=\"icon\" /></a>";
            html.append("<div class=\"result_item\">\n<a href=\"").append(escape(f[2])).append("\">")
                    .append(i + 1).append(".</a> <a href=\"").append(escape(f[2])).append("\" title=\"")
                    .append(escape(f[0])).append("\" class=\"result_title\">").append(escape(f[0]))
                    .append("</a>\n<p class=\"description\">").append(icon).append(escape(f[4]))
                    .append("<br /></p>\n<span class=\"url\">").append(escape(f[2])).append("</span> <a href=\"")
                    .append(escape(f[1])).append("\" title=\"Feed\" class=\"feed_url\">Feed</a>\n</div>\n");
        }
        if (first + 10 < hits.size()) {
            html.append("<a href=\"/feeds/?search=").append(param(query, "search").replace(" ", "+"))
                    .append("&amp;start=").append(first + 10).append("\" title=\"Next page.\">Next</a>\n");
        }
        byte[] body = html.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(ex, 200, body);
    }

    private void icon(HttpExchange ex) throws IOException {
        Path file = iconDir.resolve(Paths.get(ex.getRequestURI().getPath()).getFileName().toString());
        if (Files.isRegularFile(file)) {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            send(ex, 200, Files.readAllBytes(file));
        } else {
            send(ex, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path catalogue = Paths.get(args.length > 1 ? args[1] : "stubs/feedsearch/catalogue.tsv");
        new FeedSearchSite(catalogue).start(port);
        System.out.println("Feed search stand-in on http://127.0.0.1:" + port + "/feeds/");
    }
}
