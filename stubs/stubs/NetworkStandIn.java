// Stand-in for the internet: one local HTTP server that the JVM uses as its HTTP proxy and that
// answers, by host, for the post pages, short links, media files and the app's backend.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves from a data folder (see stubs/data):
 * <ul>
 * <li>www.instagram.com, instagram.com: /p/{id}/ is a post page rendered from posts.json.</li>
 * <li>ig.me: /{short} redirects (302) to http://www.instagram.com/p/{id}/.</li>
 * <li>media.example: /{name} is the file media/{name}.</li>
 * <li>backend.example: /instasave/version is version.json; /instasave/media/{id} is the post's
 * media info.</li>
 * </ul>
 * posts.json is an array of posts: id, short, username, profile_pic_url, likes, caption,
 * display_url, optional video_url (a video post) and optional children (an album; each child has
 * shortcode, display_url and optional video_url). It is read on every request. Links are http://,
 * since a plain proxy cannot open https. Anything else is 404, or 502 for other hosts.
 */
public class NetworkStandIn {

    private final HttpServer server;
    private final File dataDir;

    private NetworkStandIn(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /** Binds 127.0.0.1 on a free port and starts serving from dataDir. */
    public static NetworkStandIn start(File dataDir) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        NetworkStandIn standIn = new NetworkStandIn(server, dataDir);
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Routes this JVM's plain-http connections through this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    /** Stops serving and drops the proxy settings if they point here. */
    public void stop() {
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // Proxy requests name the host in the request line; direct ones only in Host.
            URI uri = exchange.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            }
            String path = uri.getPath().replaceAll("/{2,}", "/");
            switch (host.toLowerCase()) {
                case "www.instagram.com":
                case "instagram.com":
                    JsonObject post = path.matches("/p/[^/]+/?") ? findPost("id", path.split("/")[2]) : null;
                    if (post == null) {
                        send(exchange, 404, "text/plain", "no such post");
                    } else {
                        send(exchange, 200, "text/html; charset=utf-8", postPage(post));
                    }
                    break;
                case "ig.me":
                    JsonObject target = findPost("short", path.replaceAll("^/|/$", ""));
                    if (target == null) {
                        send(exchange, 404, "text/plain", "no such link");
                    } else {
                        exchange.getResponseHeaders().set("Location",
                                "http://www.instagram.com/p/" + text(target, "id") + "/");
                        exchange.sendResponseHeaders(302, -1);
                    }
                    break;
                case "media.example":
                    sendFile(exchange, new File(new File(dataDir, "media"), path.substring(1)));
                    break;
                case "backend.example":
                    if (path.matches("/instasave/version/?")) {
                        sendFile(exchange, new File(dataDir, "version.json"));
                    } else if (path.matches("/instasave/media/[^/]+/?")) {
                        JsonObject media = findPost("id", path.split("/")[3]);
                        if (media == null) {
                            send(exchange, 404, "text/plain", "no such media");
                        } else {
                            send(exchange, 200, "application/json; charset=utf-8", mediaInfo(media));
                        }
                    } else {
                        send(exchange, 404, "text/plain", "not found");
                    }
                    break;
                default:
                    send(exchange, 502, "text/plain", "unknown host " + host);
            }
        } finally {
            exchange.close();
        }
    }

    private JsonObject findPost(String key, String value) throws IOException {
        String json = new String(Files.readAllBytes(new File(dataDir, "posts.json").toPath()),
                StandardCharsets.UTF_8);
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject post = element.getAsJsonObject();
            if (value.equals(text(post, key))) {
                return post;
            }
        }
        return null;
    }

    /**
     * The page carries the post in og: meta tags and in a script's JSON. In the JSON the owner
     * comes before the caption, album children list __typename, shortcode, display_url then
     * video_url, and a trailing is_video follows them: the order the app's scraper reads in.
     */
    private static String postPage(JsonObject post) {
        JsonArray children = post.getAsJsonArray("children");
        JsonObject media = new JsonObject();
        media.addProperty("__typename", children != null ? "GraphSidecar" : typeName(post));
        media.addProperty("shortcode", text(post, "id"));
        media.addProperty("display_url", text(post, "display_url"));
        if (post.has("video_url")) {
            media.addProperty("video_url", text(post, "video_url"));
        }
        JsonObject owner = new JsonObject();
        owner.addProperty("username", text(post, "username"));
        owner.addProperty("profile_pic_url", text(post, "profile_pic_url"));
        media.add("owner", owner);
        JsonObject caption = new JsonObject();
        caption.addProperty("text", text(post, "caption"));
        media.add("edge_media_to_caption", edges(caption));
        if (children != null) {
            List<JsonObject> nodes = new ArrayList<>();
            for (JsonElement element : children) {
                JsonObject child = element.getAsJsonObject();
                JsonObject node = new JsonObject();
                node.addProperty("__typename", typeName(child));
                node.addProperty("shortcode", text(child, "shortcode"));
                node.addProperty("display_url", text(child, "display_url"));
                if (child.has("video_url")) {
                    node.addProperty("video_url", text(child, "video_url"));
                }
                nodes.add(node);
            }
            media.add("edge_sidecar_to_children", edges(nodes.toArray(new JsonObject[0])));
        }
        media.addProperty("is_video", post.has("video_url"));
        String description = post.get("likes").getAsInt() + " likes - @" + text(post, "username")
                + " on Instagram: \"" + text(post, "caption") + "\"";
        StringBuilder page = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">\n")
                .append("<title>").append(escape(text(post, "username"))).append("</title>\n")
                .append(meta("og:image", text(post, "display_url")));
        if (post.has("video_url")) {
            page.append(meta("og:video", text(post, "video_url")));
        }
        return page.append(meta("og:description", description))
                .append("</head><body>\n<script type=\"text/javascript\">window._sharedData = ")
                .append(new Gson().toJson(media))
                .append(";</script>\n</body></html>\n").toString();
    }

    /** {"edges":[{"node":node}, ...]} */
    private static JsonObject edges(JsonObject... nodes) {
        JsonArray list = new JsonArray();
        for (JsonObject node : nodes) {
            JsonObject wrapper = new JsonObject();
            wrapper.add("node", node);
            list.add(wrapper);
        }
        JsonObject edges = new JsonObject();
        edges.add("edges", list);
        return edges;
    }

    private static String typeName(JsonObject item) {
        return item.has("video_url") ? "GraphVideo" : "GraphImage";
    }

    private static String meta(String property, String content) {
        return "<meta property=\"" + property + "\" content=\"" + escape(content) + "\">\n";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The backend's media info, with the keys of the app's InstaPhoto2. */
    private static String mediaInfo(JsonObject post) {
        JsonObject info = new JsonObject();
        info.addProperty("id", text(post, "id"));
        info.addProperty("user_fullname", text(post, "username"));
        info.addProperty("caption", text(post, "caption"));
        info.addProperty("user_profile_picture", text(post, "profile_pic_url"));
        info.addProperty("type", post.has("video_url") ? "video" : "image");
        info.addProperty("image_url", text(post, "display_url"));
        if (post.has("video_url")) {
            info.addProperty("video_url", text(post, "video_url"));
        }
        return info.toString();
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null ? null : value.getAsString();
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "no such file");
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".png") ? "image/png"
                : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
