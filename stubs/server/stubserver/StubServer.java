/*
 * Stand-in for the three servers the app talks to, which cannot be reached here: its panorama API
 * (CitiesService), the Disqus comments API (DisqusService) and the Google Places API
 * (PlacesService). One small HTTP server on 127.0.0.1 does the real work on the data in StubData:
 * filters, search, paging, distances, bounding boxes, sign-in from the Authorization header,
 * sign-up, favourites per user, comment threads with cursor paging, votes, comment posting checked
 * against the Disqus single sign-on message (remote_auth), place autocomplete and details. It also
 * serves solid-colour PNG placeholders for cube faces, thumbnails and avatars. State is in memory.
 *
 *   panorama API  http://127.0.0.1:PORT            (/mapi/...)
 *   Disqus        http://127.0.0.1:PORT/disqus/api/3.0
 *   Places        http://127.0.0.1:PORT/places
 *   images        http://127.0.0.1:PORT/img/...    (addresses built from the request's Host header)
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import stubserver.StubData.Pano;
import stubserver.StubData.Place;
import stubserver.StubData.Post;
import stubserver.StubData.Topic;
import stubserver.StubData.User;

public final class StubServer {

    /** Equal to Environment.DISQUS_API_KEY_SECRET: the key remote_auth messages are signed with. */
    public static final String DISQUS_SECRET = "YOUR_DISQUS_API_KEY_SECRET";
    /** Equal to Environment.DISQUS_API_KEY_PUBLIC. */
    public static final String DISQUS_PUBLIC_KEY = "YOUR_DISQUS_API_KEY_PUBLIC";
    /** The api_key written into the paths of the app's DisqusService today. */
    public static final String DISQUS_PATH_KEY = "YOUR_DISQUS_API_KEY";
    public static final String DISQUS_PREFIX = "/disqus/api/3.0";
    public static final String PLACES_PREFIX = "/places";
    /** remote_auth timestamps may be this many seconds away from the server's clock. */
    static final long SSO_WINDOW_SECONDS = 2 * 3600;
    /** Face name -> colour of its placeholder image. */
    static final Map<String, Color> FACE_COLOURS = new LinkedHashMap<>();
    static {
        FACE_COLOURS.put("front", new Color(0xE53935)); FACE_COLOURS.put("right", new Color(0x43A047));
        FACE_COLOURS.put("back", new Color(0x1E88E5)); FACE_COLOURS.put("left", new Color(0xFDD835));
        FACE_COLOURS.put("up", new Color(0x00ACC1)); FACE_COLOURS.put("down", new Color(0x8E24AA));
    }
    private static final DateTimeFormatter DISQUS_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t;
    });
    private final String secret;
    private final Set<String> publicKeys;
    private final StubData data = new StubData();
    private final Map<String, byte[]> pngCache = new ConcurrentHashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /** A refusal: HTTP status, message and (for Disqus) its error code. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status, code;
        Fail(int status, int code, String message) { super(message); this.status = status; this.code = code; }
    }

    static Fail fail(int status, String message) { return new Fail(status, 0, message); }

    static final class Req {
        String method, path, base; Map<String, String> params = new HashMap<>(); HttpExchange ex;
        String param(String name) { return params.get(name); }
        String required(String name) {
            String v = params.get(name);
            if (v == null || v.trim().isEmpty()) throw fail(400, "Missing parameter: " + name);
            return v;
        }
        int intParam(String name, int def) {
            String v = params.get(name);
            if (v == null || v.isEmpty()) return def;
            try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { throw fail(400, "Bad number: " + name); }
        }
        double number(String name) {
            try { return Double.parseDouble(required(name).trim()); } catch (NumberFormatException e) { throw fail(400, "Bad number: " + name); }
        }
    }

    static final class Resp {
        final int status; final String type; final byte[] body;
        Resp(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    private StubServer(int port, String secret, String... publicKeys) throws IOException {
        this.secret = secret;
        this.publicKeys = new HashSet<>(Arrays.asList(publicKeys));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts on the port (0 = any free one); Disqus keys as in the app's Environment and DisqusService. */
    public static StubServer start(int port) {
        return start(port, DISQUS_SECRET, DISQUS_PUBLIC_KEY, DISQUS_PATH_KEY);
    }

    /** Starts with another remote_auth secret and set of accepted Disqus api_key values. */
    public static StubServer start(int port, String disqusSecret, String... disqusPublicKeys) {
        try {
            return new StubServer(port, disqusSecret, disqusPublicKeys);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the stub server on port " + port, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port(); }
    public String disqusUrl() { return baseUrl() + DISQUS_PREFIX; }
    public String placesUrl() { return baseUrl() + PLACES_PREFIX; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Panorama API: " + server.baseUrl());
        System.out.println("Disqus API:   " + server.disqusUrl());
        System.out.println("Places API:   " + server.placesUrl());
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req r = read(ex);
            if (r.path.startsWith("/img/")) {
                resp = image(r);
            } else {
                synchronized (data) {
                    if (r.path.startsWith(DISQUS_PREFIX + "/")) resp = disqus(r, r.path.substring(DISQUS_PREFIX.length()));
                    else if (r.path.startsWith(PLACES_PREFIX + "/")) resp = places(r, r.path.substring(PLACES_PREFIX.length()));
                    else resp = api(r);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            resp = json(500, error(e.toString()));
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(resp.body); }
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        r.path = ex.getRequestURI().getRawPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null && !host.isEmpty() ? host : "127.0.0.1:" + port());
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && type != null && type.startsWith("application/x-www-form-urlencoded")) {
            Map<String, String> form = new HashMap<>();
            parseForm(new String(body, StandardCharsets.UTF_8), form);
            form.forEach(r.params::putIfAbsent);
        }
        return r;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private Resp json(int status, Object body) {
        return new Resp(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> error(String message) {
        return map("error", map("message", message));
    }

    // ---------------------------------------------------------------- panorama API

    private Resp api(Req r) {
        try {
            String[] segments = r.path.replaceAll("^/+|/+$", "").split("/");
            if (segments.length < 2 || !segments[0].equals("mapi")) throw fail(404, "Not found");
            String resource = segments[1], item = segments.length > 2 ? segments[2] : null;
            if (resource.equals("explore") && segments.length == 2) return method(r, "GET", () -> explore(r));
            if (resource.equals("panoramas") && segments.length == 3) {
                switch (item) {
                    case "filter": return method(r, "GET", () -> filter(r));
                    case "location": return method(r, "GET", () -> around(r));
                    case "search": return method(r, "GET", () -> search(r));
                    case "tag": return method(r, "GET", () -> byTag(r));
                    case "favorites": return method(r, "GET", () -> list(r, favouriteList(auth(r, true)), null));
                    default: break;
                }
            }
            if (resource.equals("panoramas") && segments.length == 4 && segments[3].equals("favorite")) return favourite(r, item);
            if (resource.equals("users") && segments.length == 3 && item.equals("register")) return method(r, "POST", () -> register(r));
            if (resource.equals("users") && segments.length == 3 && item.equals("login")) return method(r, "POST", () -> login(r));
            if (resource.equals("users") && segments.length == 3) return method(r, "GET", () -> userInfo(r, item));
            if (resource.equals("users") && segments.length == 4 && segments[3].equals("panoramas")) return method(r, "GET", () -> {
                User u = userOrFail(item);
                return list(r, sorted(p -> p.author == u, byDate()), null);
            });
            throw fail(404, "Not found");
        } catch (Fail f) {
            return json(f.status, error(f.getMessage()));
        }
    }

    private interface Call { Map<String, Object> run(); }

    private Resp method(Req r, String method, Call call) {
        if (!r.method.equals(method)) throw fail(405, "Method not allowed: " + r.method);
        return json(200, call.run());
    }

    /** The user named by the Authorization header (Base64 of "email:password", newline allowed). */
    private User auth(Req r, boolean required) {
        String h = r.ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || h.trim().isEmpty()) {
            if (required) throw fail(401, "You must be signed in to do this");
            return null;
        }
        try {
            h = h.trim();
            if (h.regionMatches(true, 0, "Basic ", 0, 6)) h = h.substring(6).trim();
            String decoded;
            try {
                decoded = new String(Base64.getMimeDecoder().decode(h), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                throw fail(401, "Malformed credentials");
            }
            int colon = decoded.indexOf(':');
            if (colon <= 0) throw fail(401, "Malformed credentials");
            User u = data.userByEmail(decoded.substring(0, colon));
            if (u == null) throw fail(401, "No account with this e-mail address");
            if (!u.password.equals(decoded.substring(colon + 1))) throw fail(401, "Wrong password");
            return u;
        } catch (Fail f) {
            if (required) throw f;
            return null;
        }
    }

    private User userOrFail(String handle) {
        User u = data.userByHandle(handle);
        if (u == null) throw fail(404, "No such user: " + handle);
        return u;
    }

    private static Comparator<Pano> byDate() { return Comparator.comparingLong((Pano p) -> -p.created); }
    private static Comparator<Pano> byViews() { return Comparator.comparingInt((Pano p) -> -p.views); }

    private List<Pano> sorted(Predicate<Pano> which, Comparator<Pano> order) {
        return data.panos.stream().filter(which).sorted(order).collect(Collectors.toList());
    }

    /** One page (offset, limit) of the list, with panoramas_count = the list's total. */
    private Map<String, Object> list(Req r, List<Pano> all, Map<Pano, Double> distances) {
        int offset = r.intParam("offset", 0), limit = r.intParam("limit", 10);
        if (offset < 0 || limit < 1) throw fail(400, "offset must be >= 0 and limit >= 1");
        limit = Math.min(limit, 100);
        User me = auth(r, false);
        List<Object> page = new ArrayList<>();
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
            Pano p = all.get(i);
            page.add(panoJson(r, p, me, distances == null ? 0 : distances.get(p)));
        }
        return map("panoramas_count", all.size(), "panoramas", page);
    }

    private Map<String, Object> panoJson(Req r, Pano p, User me, double distance) {
        String img = r.base + "/img/";
        Map<String, Object> faces = new LinkedHashMap<>();
        for (String face : FACE_COLOURS.keySet()) faces.put(face, img + "face/" + p.id + "/" + face + ".png");
        return map("handle", p.handle, "panorama_id", p.id, "image_type", p.type,
                "vlookatmin", p.vMin, "vlookatmax", p.vMax,
                "isFavorite", me != null && data.favouritesOf(me).contains(p.id),
                "tags", p.tags, "horizontalFov", 360f,
                "url", img + "pano/" + p.id + ".png",
                "thumbnail_url", img + "thumb/" + p.id + ".png",
                "square_thumbnail_url", img + "square/" + p.id + ".png",
                "facebook_thumbnail_url", img + "fb/" + p.id + ".png",
                "location", map("lat", (float) p.lat, "lng", (float) p.lng, "title", p.place),
                "author", map("username", p.author.username, "handle", p.author.handle, "avatar", avatarUrl(r, p.author.handle)),
                "cube_faces", faces,
                "title", p.title, "description", p.description, "view_count", p.views,
                "distance", (float) distance, "created_at", p.created);
    }

    private static String avatarUrl(Req r, String name) {
        return r.base + "/img/avatar/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20") + ".png";
    }

    private Map<String, Object> filter(Req r) {
        switch (r.intParam("filter_id", -1)) {
            case 0: return list(r, sorted(p -> p.featured, byDate()), null);   // FEATURED
            case 1: return list(r, sorted(p -> true, byViews()), null);        // POPULAR
            case 2: return list(r, sorted(p -> true, byDate()), null);         // RECENT
            default: throw fail(400, "Unknown filter_id (0 featured, 1 popular, 2 recent)");
        }
    }

    static double haversineMetres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private Map<String, Object> around(Req r) {
        double lat = r.number("lat"), lng = r.number("lng");
        Map<Pano, Double> distances = new HashMap<>();
        for (Pano p : data.panos) distances.put(p, haversineMetres(lat, lng, p.lat, p.lng));
        return list(r, sorted(p -> true, Comparator.comparingDouble(distances::get)), distances);
    }

    /** Every word of the query must occur (case-insensitive) in the field(s) searched. */
    private Map<String, Object> search(Req r) {
        String by = r.required("by").trim().toLowerCase(Locale.ROOT);
        String query = r.param("query") == null ? "" : r.param("query").trim().toLowerCase(Locale.ROOT);
        if (!by.equals("tags") && !by.equals("author") && !by.equals("places"))
            throw fail(400, "Unknown search type (tags, author, places): " + by);
        if (query.isEmpty()) return list(r, new ArrayList<>(), null);
        String[] words = query.split("\\s+");
        return list(r, sorted(p -> {
            for (String w : words) {
                boolean hit;
                if (by.equals("tags")) hit = p.tags.stream().anyMatch(t -> t.contains(w)) || p.tags.contains(query);
                else if (by.equals("author")) hit = (p.author.username + " " + p.author.handle).toLowerCase(Locale.ROOT).contains(w);
                else hit = p.place.toLowerCase(Locale.ROOT).contains(w);
                if (!hit) return false;
            }
            return true;
        }, byViews()), null);
    }

    private Map<String, Object> byTag(Req r) {
        String tag = r.required("tag").trim();
        return list(r, sorted(p -> p.tags.stream().anyMatch(t -> t.equalsIgnoreCase(tag)), byDate()), null);
    }

    private List<Pano> favouriteList(User u) {
        List<Pano> out = new ArrayList<>();
        for (int id : data.favouritesOf(u)) out.add(0, data.pano(id));   // last added first
        return out;
    }

    private Resp favourite(Req r, String id) {
        if (!r.method.equals("POST") && !r.method.equals("DELETE")) throw fail(405, "Method not allowed: " + r.method);
        User u = auth(r, true);
        Pano p;
        try { p = data.pano(Integer.parseInt(id)); } catch (NumberFormatException e) { p = null; }
        if (p == null) throw fail(404, "No such panorama: " + id);
        if (r.method.equals("POST")) data.favouritesOf(u).add(p.id);
        else data.favouritesOf(u).remove(p.id);
        return json(200, map());
    }

    private Map<String, Object> register(Req r) {
        String email = r.required("email").trim(), name = r.required("name").trim(), password = r.required("password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail(400, "This is not a valid e-mail address");
        if (password.length() < 6) throw fail(400, "The password must have at least 6 characters");
        if (data.userByEmail(email) != null) throw fail(409, "An account with this e-mail address already exists");
        if (data.userByName(name) != null) throw fail(409, "This user name is already taken");
        String slug = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
        if (slug.isEmpty()) slug = "user";
        String handle = slug;
        for (int i = 2; data.userByHandle(handle) != null; i++) handle = slug + "-" + i;
        User u = data.addUser(handle, name, email, password);
        return map("username", u.username, "handle", u.handle);
    }

    private Map<String, Object> login(Req r) {
        User u = auth(r, true);
        return map("username", u.username, "handle", u.handle);
    }

    private Map<String, Object> userInfo(Req r, String handle) {
        User u = userOrFail(handle), me = auth(r, false);
        return map("handle", u.handle, "username", u.username, "email", me == u ? u.email : "",
                "author_id", u.id, "avatar", avatarUrl(r, u.handle));
    }

    /** Panoramas inside the box whose north-west and south-east corners are given. */
    private Map<String, Object> explore(Req r) {
        double nwLat = r.number("nwLat"), nwLng = r.number("nwLng"), seLat = r.number("seLat"), seLng = r.number("seLng");
        double north = Math.max(nwLat, seLat), south = Math.min(nwLat, seLat);
        List<Pano> inside = sorted(p -> p.lat >= south && p.lat <= north
                && (nwLng <= seLng ? p.lng >= nwLng && p.lng <= seLng : p.lng >= nwLng || p.lng <= seLng), byViews());
        User me = auth(r, false);
        List<Object> out = new ArrayList<>();
        for (Pano p : inside.subList(0, Math.min(100, inside.size()))) out.add(panoJson(r, p, me, 0));
        return map("locations_count", inside.size(), "locations", out);
    }

    // ---------------------------------------------------------------- Disqus

    private Resp disqus(Req r, String path) {
        try {
            String key = r.param("api_key");
            if (key == null || !publicKeys.contains(key)) throw new Fail(403, 5, "Invalid API key");
            switch (path) {
                case "/threads/details.json":
                    if (!r.method.equals("GET")) break;
                    return disqusOk(threadJson(r, thread(r)), null);
                case "/threads/listPosts.json":
                    if (!r.method.equals("GET")) break;
                    return listPosts(r);
                case "/posts/vote.json":
                    if (!r.method.equals("POST")) break;
                    return vote(r);
                case "/posts/create.json":
                    if (!r.method.equals("POST")) break;
                    return createPost(r);
                default:
                    throw new Fail(404, 1, "Endpoint resource not valid.");
            }
            throw new Fail(400, 7, "This endpoint does not accept " + r.method);
        } catch (Fail f) {
            return json(f.status, map("code", f.code == 0 ? 2 : f.code, "response", f.getMessage()));
        }
    }

    private Resp disqusOk(Object response, Object cursor) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (cursor != null) m.put("cursor", cursor);
        m.put("code", 0);
        m.put("response", response);
        return json(200, m);
    }

    private static Fail invalid(String what) { return new Fail(400, 2, "Invalid argument, '" + what + "'"); }

    private Topic thread(Req r) {
        String ident = r.param("thread:ident"), id = r.param("thread");
        Topic t = null;
        if (ident != null) {
            String forum = r.param("forum");
            if (forum == null || forum.isEmpty()) throw invalid("forum");
            t = data.topicsByIdent.get(ident);
        } else if (id != null) {
            try { t = data.topicsById.get(Long.parseLong(id.trim())); } catch (NumberFormatException ignored) { }
        }
        if (t == null) throw new Fail(400, 2, "Invalid argument, 'thread': Unable to find thread");
        return t;
    }

    private Map<String, Object> threadJson(Req r, Topic t) {
        return map("id", t.id, "forum", r.param("forum"), "identifiers", Arrays.asList(t.ident),
                "title", t.pano.title, "clean_title", t.pano.title, "link", r.base + "/pano/" + t.ident,
                "feed", r.base + DISQUS_PREFIX + "/threads/" + t.id + "/latest.rss",
                "author", String.valueOf(t.pano.author.id), "likes", 0, "dislikes", 0, "points", 0,
                "posts", t.posts.size(), "createdAt", DISQUS_TIME.format(Instant.ofEpochSecond(t.pano.created)),
                "raw_message", t.pano.description, "isClosed", false);
    }

    private Map<String, Object> postJson(Req r, Post p) {
        String avatar = p.avatar != null ? p.avatar : avatarUrl(r, p.authorUsername);
        Map<String, Object> size = map("cache", avatar, "permalink", avatar);
        return map("id", p.id, "thread", p.topic.id, "forum", r.param("forum"),
                "raw_message", p.message, "message", "<p>" + p.message.replace("&", "&amp;").replace("<", "&lt;") + "</p>",
                "author", map("name", p.authorName, "username", p.authorUsername, "isAnonymous", false,
                        "avatar", map("cache", avatar, "permalink", avatar, "small", size, "large", size)),
                "createdAt", DISQUS_TIME.format(Instant.ofEpochSecond(p.created)),
                "likes", p.likes, "dislikes", p.dislikes, "points", p.likes - p.dislikes,
                "isApproved", true, "isDeleted", false, "parent", null);
    }

    /** Newest first; cursor "<offset>:0:0" as DisqusPointer reads it (next/hasNext). */
    private Resp listPosts(Req r) {
        Topic t = thread(r);
        int limit = r.intParam("limit", 25);
        if (limit < 1 || limit > 100) throw invalid("limit");
        int offset = 0;
        String cursor = r.param("cursor");
        if (cursor != null && !cursor.isEmpty()) {
            try { offset = Integer.parseInt(cursor.split(":")[0]); } catch (NumberFormatException e) { throw invalid("cursor"); }
            if (offset < 0) throw invalid("cursor");
        }
        List<Post> posts = new ArrayList<>(t.posts);
        posts.sort(Comparator.comparingLong((Post p) -> -p.created).thenComparingLong(p -> -p.id));
        List<Object> page = new ArrayList<>();
        for (int i = offset; i < Math.min(posts.size(), offset + limit); i++) page.add(postJson(r, posts.get(i)));
        boolean hasNext = offset + limit < posts.size(), hasPrev = offset > 0;
        Map<String, Object> c = map("prev", hasPrev ? Math.max(0, offset - limit) + ":0:1" : null, "hasNext", hasNext,
                "next", hasNext ? (offset + limit) + ":0:0" : null, "hasPrev", hasPrev, "total", posts.size(),
                "id", offset + ":0:0", "more", hasNext);
        return disqusOk(page, c);
    }

    private Resp vote(Req r) {
        int vote;
        try { vote = Integer.parseInt(r.required("vote").trim()); } catch (RuntimeException e) { throw invalid("vote"); }
        if (vote < -1 || vote > 1) throw invalid("vote");
        Post p;
        try { p = data.postsById.get(Long.parseLong(r.required("post").trim())); } catch (RuntimeException e) { p = null; }
        if (p == null) throw invalid("post");
        String sso = r.param("remote_auth");
        Map<String, Object> who = sso == null ? null : ssoUser(sso);
        String voter = (who != null ? "sso:" + who.get("id") : "ip:" + r.ex.getRemoteAddress().getAddress().getHostAddress()) + "|" + p.id;
        int old = data.votes.getOrDefault(voter, 0);
        int likesDelta = (vote == 1 ? 1 : 0) - (old == 1 ? 1 : 0), dislikesDelta = (vote == -1 ? 1 : 0) - (old == -1 ? 1 : 0);
        p.likes += likesDelta;
        p.dislikes += dislikesDelta;
        data.votes.put(voter, vote);
        return disqusOk(map("id", String.valueOf(p.id), "vote", vote, "delta", vote - old,
                "likesDelta", likesDelta, "dislikesDelta", dislikesDelta,
                "likes", String.valueOf(p.likes), "dislikes", String.valueOf(p.dislikes), "post", postJson(r, p)), null);
    }

    private Resp createPost(Req r) {
        String sso = r.param("remote_auth");
        // Only remote_auth identifies the poster here, and a request without it is refused. Disqus
        // also accepts an OAuth access_token and, on forums that allow guests, anonymous posts
        // with author_name and author_email.
        if (sso == null || sso.trim().isEmpty()) throw new Fail(401, 4, "You must be authenticated to perform this action");
        Map<String, Object> who = ssoUser(sso);
        if (who == null) throw new Fail(401, 4, "You must be authenticated to perform this action (invalid remote_auth)");
        Topic t;
        try { t = data.topicsById.get(Long.parseLong(r.required("thread").trim())); } catch (RuntimeException e) { t = null; }
        if (t == null) throw invalid("thread");
        String message = r.param("message");
        if (message == null || message.trim().isEmpty()) throw invalid("message");
        String username = (String) who.get("username");
        Object avatar = who.get("avatar");
        // Any parent argument is ignored, and postJson always reports parent as null, so every
        // post is top-level. Disqus posts/create takes a parent post id and records the reply
        // under it.
        Post p = data.addPost(t, username, StubData.username(username),
                avatar instanceof String && !((String) avatar).isEmpty() ? (String) avatar : null,
                message.trim(), System.currentTimeMillis() / 1000, 0, 0);
        return disqusOk(postJson(r, p), null);
    }

    /**
     * Checks a remote_auth message "<base64 JSON> <hex HMAC-SHA1 of '<base64> <timestamp>'> <timestamp>"
     * and returns its user (id, username, email required), or null when it is not valid.
     */
    Map<String, Object> ssoUser(String message) {
        String[] parts = message.trim().split(" ");
        if (parts.length != 3) return null;
        try {
            long ts = Long.parseLong(parts[2].trim());
            if (Math.abs(System.currentTimeMillis() / 1000 - ts) > SSO_WINDOW_SECONDS) return null;
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] sig = mac.doFinal((parts[0] + " " + parts[2]).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : sig) hex.append(String.format("%02x", b));
            if (!hex.toString().equalsIgnoreCase(parts[1].trim())) return null;
            JsonObject o = new JsonParser().parse(new String(Base64.getMimeDecoder().decode(parts[0]), StandardCharsets.UTF_8)).getAsJsonObject();
            Map<String, Object> m = new HashMap<>();
            for (String k : new String[]{"id", "username", "email", "avatar"}) {
                if (o.has(k) && o.get(k).isJsonPrimitive()) m.put(k, o.get(k).getAsString());
            }
            for (String k : new String[]{"id", "username", "email"}) {
                if (m.get(k) == null || ((String) m.get(k)).trim().isEmpty()) return null;
            }
            return m;
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- Places

    private Resp places(Req r, String path) {
        boolean details = path.equals("/details/json");
        if (!details && !path.equals("/autocomplete/json")) return json(404, map("status", "NOT_FOUND"));
        Map<String, Object> out = new LinkedHashMap<>();
        if (details) out.put("html_attributions", new ArrayList<>());
        String key = r.param("key");
        // Any non-empty key is accepted here. Google also answers REQUEST_DENIED for a key it does
        // not recognise or that has no Places access, which this stub never does.
        if (key == null || key.trim().isEmpty()) {
            out.put("status", "REQUEST_DENIED");
            out.put("error_message", "This request needs an API key (parameter 'key').");
            if (!details) out.put("predictions", new ArrayList<>());
            return json(200, out);
        }
        if (details) {
            String id = r.param("placeid");
            Place found = null;
            for (Place p : data.places) if (p.id.equals(id)) found = p;
            if (id == null || id.isEmpty()) out.put("status", "INVALID_REQUEST");
            else if (found == null) out.put("status", "NOT_FOUND");
            else {
                // The result carries only these fields, and name is the text before the first
                // comma of the stored description. Google's details result has more fields, such
                // as address components and a viewport, and gives the place's own name.
                out.put("result", map("place_id", found.id, "name", found.description.split(",")[0],
                        "formatted_address", found.description, "types", found.types,
                        "geometry", map("location", map("lat", (float) found.lat, "lng", (float) found.lng))));
                out.put("status", "OK");
            }
            return json(200, out);
        }
        String input = r.param("input");
        if (input == null) {
            out.put("predictions", new ArrayList<>());
            out.put("status", "INVALID_REQUEST");
            return json(200, out);
        }
        String needle = input.trim().toLowerCase(Locale.ROOT);
        // Predictions here are case-insensitive substring matches on the whole description, with
        // prefix matches ranked first and at most five kept. Google honours parameters such as
        // location, radius, types and language, which this stub ignores.
        List<Place> hits = data.places.stream()
                .filter(p -> !needle.isEmpty() && p.description.toLowerCase(Locale.ROOT).contains(needle))
                .sorted(Comparator.comparingInt(p -> p.description.toLowerCase(Locale.ROOT).startsWith(needle) ? 0 : 1))
                .limit(5).collect(Collectors.toList());
        List<Object> predictions = new ArrayList<>();
        for (Place p : hits) {
            List<Object> terms = new ArrayList<>();
            int at = 0;
            for (String part : p.description.split(", ")) {
                terms.add(map("offset", at, "value", part));
                at += part.length() + 2;
            }
            predictions.add(map("description", p.description, "place_id", p.id, "reference", p.id,
                    "matched_substrings", Arrays.asList(map("offset", p.description.toLowerCase(Locale.ROOT).indexOf(needle), "length", needle.length())),
                    "terms", terms, "types", p.types));
        }
        out.put("predictions", predictions);
        out.put("status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK");
        return json(200, out);
    }

    // ---------------------------------------------------------------- images

    /** /img/face/ID/FACE.png, /img/{pano,thumb,square,fb}/ID.png, /img/avatar/NAME.png */
    private Resp image(Req r) {
        String[] parts = r.path.substring("/img/".length()).split("/");
        String kind = parts[0];
        Color colour = null;
        int w = 0, h = 0;
        if (kind.equals("face") && parts.length == 3) {
            Pano p = panoOf(parts[1]);
            colour = p == null ? null : FACE_COLOURS.get(parts[2].replace(".png", ""));
            w = h = 256;
        } else if (kind.equals("avatar") && parts.length == 2 && parts[1].endsWith(".png")) {
            String name = URLDecoder.decode(parts[1].substring(0, parts[1].length() - 4), StandardCharsets.UTF_8);
            colour = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.8f);
            w = h = 96;
        } else if (parts.length == 2) {
            Pano p = panoOf(parts[1]);
            int[] size = kind.equals("pano") ? new int[]{512, 256} : kind.equals("thumb") ? new int[]{256, 128}
                    : kind.equals("square") ? new int[]{128, 128} : kind.equals("fb") ? new int[]{240, 126} : null;
            if (p != null && size != null) {
                colour = Color.getHSBColor((p.id * 0.137f) % 1f, 0.55f, 0.75f);
                w = size[0]; h = size[1];
            }
        }
        if (colour == null) return new Resp(404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
        String cacheKey = colour.getRGB() + "/" + w + "x" + h;
        Color c = colour;
        int fw = w, fh = h;
        return new Resp(200, "image/png", pngCache.computeIfAbsent(cacheKey, k -> png(c, fw, fh)));
    }

    private Pano panoOf(String idPng) {
        try { return data.pano(Integer.parseInt(idPng.replace(".png", ""))); } catch (NumberFormatException e) { return null; }
    }

    static byte[] png(Color colour, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
