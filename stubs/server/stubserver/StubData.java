/*
 * Data shipped with the stand-in for the app's three servers (see StubServer): users, panoramas,
 * comment threads and places, plus the in-memory state the server changes (registrations,
 * favourites, votes, posted comments). All of it is made up for this program.
 */
package stubserver;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

final class StubData {

    static final class User {
        int id; String handle, username, email, password;
        User(int id, String handle, String username, String email, String password) {
            this.id = id; this.handle = handle; this.username = username; this.email = email; this.password = password;
        }
    }

    static final class Pano {
        int id; String handle, title, description, type, place; float vMin, vMax;
        User author; double lat, lng; List<String> tags; int views; long created; boolean featured;
    }

    /** A Disqus thread; its identifier is the panorama handle. */
    static final class Topic {
        long id; String ident; Pano pano; List<Post> posts = new ArrayList<>();
    }

    static final class Post {
        long id; Topic topic; String authorName, authorUsername, avatar, message; long created; int likes, dislikes;
    }

    static final class Place {
        String id, description; double lat, lng; List<String> types;
        Place(String id, String description, double lat, double lng, String... types) {
            this.id = id; this.description = description; this.lat = lat; this.lng = lng; this.types = Arrays.asList(types);
        }
    }

    final List<User> users = new ArrayList<>();
    final List<Pano> panos = new ArrayList<>();
    final Map<String, Topic> topicsByIdent = new LinkedHashMap<>();
    final Map<Long, Topic> topicsById = new HashMap<>();
    final Map<Long, Post> postsById = new HashMap<>();
    final List<Place> places = new ArrayList<>();
    /** user id -> favourite panorama ids in the order they were added. */
    final Map<Integer, LinkedHashSet<Integer>> favourites = new HashMap<>();
    /** "<voter>|<post id>" -> the voter's current vote (-1, 0 or 1). */
    final Map<String, Integer> votes = new HashMap<>();
    long nextPostId = 700001;

    // handle, user name, e-mail, password
    private static final String[][] USERS = {
        {"jana-kralova", "Jana Kralova", "jana@example.com", "jana123"},
        {"tomas-novak", "Tomáš Novák", "tomas@example.com", "tomas123"},
        {"marie-dubois", "Marie Dubois", "marie@example.com", "marie123"},
        {"kenji-sato", "Kenji Sato", "kenji@example.com", "kenji123"},
        {"lucas-silva", "Lucas Silva", "lucas@example.com", "lucas123"},
    };

    // handle | title | type (vlookatmin/vlookatmax for cylindrical) | author | lat | lng | place |
    // tags | views | date | featured | comment count | description
    private static final String[] PANOS = {
        "old-town-square-prague|Old Town Square at Dusk|spherical|jana-kralova|50.0875|14.4213|Old Town Square, Prague, Czechia|prague,square,night,architecture|15420|2015-11-03|1|27|The astronomical clock tower and the Tyn church lit up just after sunset.",
        "charles-bridge-morning|Charles Bridge in the Morning Fog|spherical|tomas-novak|50.0865|14.4114|Charles Bridge, Prague, Czechia|prague,bridge,river,fog|23810|2016-02-14|1|32|Empty bridge, statues and the river Vltava under a thick morning fog.",
        "prague-castle-courtyard|Prague Castle Third Courtyard|cylindrical:-30:30|jana-kralova|50.0903|14.4005|Prague Castle, Prague, Czechia|prague,castle,architecture|9875|2014-07-21|0|4|The cathedral front seen from the middle of the third courtyard.",
        "brno-freedom-square|Freedom Square, Brno|spherical|tomas-novak|49.1951|16.6083|Freedom Square, Brno, Czechia|brno,square,city|3120|2016-05-30|0|2|A busy afternoon on the main square of Brno.",
        "vienna-stephansplatz|Stephansplatz and the Cathedral|spherical|marie-dubois|48.2085|16.3731|Stephansplatz, Vienna, Austria|vienna,cathedral,architecture|11230|2015-06-11|1|6|The tiled roof of the cathedral above the square.",
        "eiffel-tower-trocadero|Eiffel Tower from Trocadero|spherical|marie-dubois|48.8616|2.2893|Trocadero, Paris, France|paris,tower,landmark|31250|2015-09-02|1|12|The classic view across the Seine from the Trocadero terrace.",
        "louvre-pyramid-night|Louvre Pyramid by Night|cylindrical:-25:25|marie-dubois|48.8610|2.3358|Louvre, Paris, France|paris,museum,night,architecture|18740|2016-01-19|0|3|The glass pyramid glowing in the Napoleon courtyard.",
        "colosseum-arena|Inside the Colosseum|spherical|lucas-silva|41.8902|12.4922|Colosseum, Rome, Italy|rome,history,landmark|27600|2014-10-05|1|9|Standing on the rebuilt arena floor, looking up at the tiers.",
        "times-square-crowd|Times Square Crowd|spherical|kenji-sato|40.7580|-73.9855|Times Square, New York, United States|new york,square,night,city|21005|2015-12-31|0|5|Screens and crowds a few hours before midnight.",
        "shibuya-crossing|Shibuya Crossing|spherical|kenji-sato|35.6595|139.7005|Shibuya, Tokyo, Japan|tokyo,street,city,night|19990|2016-04-08|1|7|The scramble crossing in full flow, seen from the middle of the road.",
        "fushimi-inari-gates|Fushimi Inari Torii Gates|cylindrical:-20:20|kenji-sato|34.9671|135.7727|Fushimi Inari, Kyoto, Japan|kyoto,shrine,forest|8640|2014-11-22|0|1|A tunnel of orange gates on the path up the hill.",
        "sydney-opera-house|Sydney Opera House Forecourt|spherical|lucas-silva|-33.8568|151.2153|Sydney Opera House, Sydney, Australia|sydney,harbour,landmark,architecture|14300|2015-03-17|0|3|The sails of the opera house and the harbour bridge behind.",
        "copacabana-beach|Copacabana Beach at Noon|spherical|lucas-silva|-22.9711|-43.1822|Copacabana, Rio de Janeiro, Brazil|rio de janeiro,beach,sea|12780|2016-06-25|1|2|Sand, sea and the wave-pattern promenade.",
        "table-mountain-summit|Table Mountain Summit|cylindrical:-35:35|lucas-silva|-33.9628|18.4098|Table Mountain, Cape Town, South Africa|cape town,mountain,nature|2150|2016-07-09|0|0|The flat top of the mountain with the city far below.",
        "thingvellir-rift|Thingvellir Rift Valley|spherical|jana-kralova|64.2559|-21.1299|Thingvellir, Iceland|iceland,nature,rift|5400|2015-08-14|0|1|Walking between two continental plates.",
        "petrin-lookout|Petrin Lookout Tower|spherical|tomas-novak|50.0835|14.3951|Petrin Hill, Prague, Czechia|prague,tower,park|4410|2016-03-27|0|2|The small steel tower on the hill above the Lesser Town.",
    };

    private static final String[] COMMENTERS = {
        "Jana Kralova", "Tomáš Novák", "Marie Dubois", "Kenji Sato", "Lucas Silva",
        "Pavel H.", "Anna", "traveller88", "Sofia R.", "Mike T.",
    };

    private static final String[] MESSAGES = {
        "Beautiful light, thank you for sharing!",
        "I was standing right there last summer.",
        "The stitching is perfect, I can't find a single seam.",
        "Which camera did you use for this one?",
        "Wow, it feels like being there.",
        "Great place, a bit crowded in the afternoon though.",
        "The sky looks amazing in this panorama.",
        "Adding this to my list of places to visit.",
        "Could you shoot the same spot at night?",
        "Love the details when you zoom in.",
        "Amazing work as always.",
        "It looks so different in winter.",
        "How long did it take to take all the photos?",
        "One of my favourite places in the world.",
        "Fantastic view, well done!",
        "Nice, but the tripod shadow is visible at the bottom.",
    };

    StubData() {
        for (String[] u : USERS) addUser(u[0], u[1], u[2], u[3]);
        long topicId = 5100001;
        int panoId = 101;
        for (String line : PANOS) {
            String[] f = line.split("\\|");
            Pano p = new Pano();
            p.id = panoId++;
            p.handle = f[0]; p.title = f[1];
            String[] type = f[2].split(":");
            p.type = type[0];
            p.vMin = type.length > 1 ? Float.parseFloat(type[1]) : -90f;
            p.vMax = type.length > 1 ? Float.parseFloat(type[2]) : 90f;
            p.author = userByHandle(f[3]);
            p.lat = Double.parseDouble(f[4]); p.lng = Double.parseDouble(f[5]);
            p.place = f[6];
            p.tags = Arrays.asList(f[7].split(","));
            p.views = Integer.parseInt(f[8]);
            p.created = LocalDate.parse(f[9]).atTime(10, 30).toEpochSecond(ZoneOffset.UTC) + p.id * 97L;
            p.featured = f[10].equals("1");
            p.description = f[12];
            panos.add(p);

            Topic t = new Topic();
            t.id = topicId++; t.ident = p.handle; t.pano = p;
            topicsByIdent.put(t.ident, t);
            topicsById.put(t.id, t);
            int count = Integer.parseInt(f[11]);
            for (int k = 0; k < count; k++) {
                String name = COMMENTERS[(k * 3 + p.id) % COMMENTERS.length];
                // comments follow the panorama's publication, 5 to 41 hours apart
                long when = p.created + (k + 1) * 3600L * (5 + (k * 7 + p.id) % 37);
                addPost(t, name, username(name), null, MESSAGES[(k * 5 + p.id) % MESSAGES.length], when,
                        (k * 3 + p.id) % 6, (k + p.id) % 3 == 0 ? 1 : 0);
            }
        }
        favourites.put(1, new LinkedHashSet<>(Arrays.asList(106, 110, 102)));

        places.add(new Place("pl-prague", "Prague, Czechia", 50.0755, 14.4378, "locality", "political"));
        places.add(new Place("pl-prachatice", "Prachatice, Czechia", 49.0130, 14.0000, "locality", "political"));
        places.add(new Place("pl-brno", "Brno, Czechia", 49.1951, 16.6068, "locality", "political"));
        places.add(new Place("pl-vienna", "Vienna, Austria", 48.2082, 16.3738, "locality", "political"));
        places.add(new Place("pl-paris", "Paris, France", 48.8566, 2.3522, "locality", "political"));
        places.add(new Place("pl-parma", "Parma, Province of Parma, Italy", 44.8015, 10.3279, "locality", "political"));
        places.add(new Place("pl-rome", "Rome, Metropolitan City of Rome, Italy", 41.9028, 12.4964, "locality", "political"));
        places.add(new Place("pl-newyork", "New York, NY, USA", 40.7128, -74.0060, "locality", "political"));
        places.add(new Place("pl-tokyo", "Tokyo, Japan", 35.6762, 139.6503, "administrative_area_level_1", "political"));
        places.add(new Place("pl-kyoto", "Kyoto, Kyoto Prefecture, Japan", 35.0116, 135.7681, "locality", "political"));
        places.add(new Place("pl-sydney", "Sydney NSW, Australia", -33.8688, 151.2093, "locality", "political"));
        places.add(new Place("pl-rio", "Rio de Janeiro, State of Rio de Janeiro, Brazil", -22.9068, -43.1729, "locality", "political"));
        places.add(new Place("pl-capetown", "Cape Town, South Africa", -33.9249, 18.4241, "locality", "political"));
        places.add(new Place("pl-reykjavik", "Reykjavik, Iceland", 64.1466, -21.9426, "locality", "political"));
        places.add(new Place("pl-porto", "Porto, Portugal", 41.1579, -8.6291, "locality", "political"));
        places.add(new Place("pl-charles-bridge", "Charles Bridge, Karlův most, Prague, Czechia", 50.0865, 14.4114, "establishment", "point_of_interest"));
    }

    static String username(String name) {
        return name.toLowerCase().replaceAll("[^a-z0-9]+", "");
    }

    User addUser(String handle, String username, String email, String password) {
        User u = new User(users.size() + 1, handle, username, email, password);
        users.add(u);
        return u;
    }

    Post addPost(Topic t, String name, String username, String avatar, String message, long created, int likes, int dislikes) {
        Post p = new Post();
        p.id = nextPostId++; p.topic = t; p.authorName = name; p.authorUsername = username; p.avatar = avatar;
        p.message = message; p.created = created; p.likes = likes; p.dislikes = dislikes;
        t.posts.add(p);
        postsById.put(p.id, p);
        return p;
    }

    User userByHandle(String handle) {
        for (User u : users) if (u.handle.equals(handle)) return u;
        return null;
    }

    User userByEmail(String email) {
        for (User u : users) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    User userByName(String name) {
        for (User u : users) if (u.username.equalsIgnoreCase(name.trim())) return u;
        return null;
    }

    Pano pano(int id) {
        for (Pano p : panos) if (p.id == id) return p;
        return null;
    }

    LinkedHashSet<Integer> favouritesOf(User u) {
        return favourites.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
    }
}
