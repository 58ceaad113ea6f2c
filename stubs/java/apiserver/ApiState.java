package apiserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The in-memory state of the API server and the replies of its endpoints, each computed from
 * that state. Loaded from the seed file at start; what the app changes lasts until the server
 * stops (nothing is written to disk). All public entry points are synchronized on this object.
 */
final class ApiState {

    static final class Account {
        int id;
        String email, password, alias, country;
        final Map<Integer, String> contacts = new LinkedHashMap<Integer, String>(); // id -> category
        final Set<Integer> library = new LinkedHashSet<Integer>();
        int libraryId; // 0 = none yet
    }

    static final class Track {
        int id, artistId, albumId;
        String artist, album, title;
        boolean clip; // a preview clip: the seed's catalog tracks only, not those learned from libraries
    }

    static final class Message {
        int id, toId;
        String from, title, body;
        boolean read;
        long sent;
    }

    static final class Event {
        int userId, trackId;
        long start, end; // end 0 = playing now
        boolean visible = true;
    }

    /** A reply: status, content type and body (null body = none). */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Request parameters: query string and form body together; a name may repeat. */
    static final class Params {
        final Map<String, List<String>> map = new HashMap<String, List<String>>();

        void add(String name, String value) {
            List<String> l = map.get(name);
            if (l == null) {
                l = new ArrayList<String>();
                map.put(name, l);
            }
            l.add(value);
        }

        List<String> all(String name) {
            List<String> l = map.get(name);
            return l == null ? Collections.<String>emptyList() : l;
        }

        String get(String name) {
            List<String> l = map.get(name);
            return l == null || l.isEmpty() ? null : l.get(0);
        }
    }

    /** Endpoints that act for the user: wrong credentials give 401. */
    private static final Set<String> USER_CALLS = new HashSet<String>(java.util.Arrays.asList(
            "user/relations/list", "user/relations/add", "user/relations/delete", "user/match/tracks",
            "user/track/playing", "user/track/played", "user/library/new", "user/library/add",
            "user/library/clear", "user/messages/list", "user/message/send", "user/messages/markasread",
            "user/messages/delete"));

    private static final int MAX_LIMIT = 200, DEFAULT_LIMIT = 10;

    final String base; // https://localhost:PORT, the prefix of every link in the replies
    private final List<Account> accounts = new ArrayList<Account>();
    private final Map<Integer, Track> tracks = new TreeMap<Integer, Track>();
    private final Map<String, Integer> artistIds = new HashMap<String, Integer>();
    private final Map<String, Integer> albumIds = new HashMap<String, Integer>();
    private final Map<Integer, List<String>> tags = new TreeMap<Integer, List<String>>();
    private final List<Message> messages = new ArrayList<Message>();
    private final List<Event> events = new ArrayList<Event>();
    private int nextTrackId = 1001, nextArtistId = 301, nextAlbumId = 501, nextMessageId = 1, nextLibraryId = 1;

    ApiState(String base, File seed) throws IOException {
        this.base = base;
        load(seed);
    }

    // ---------------------------------------------------------------- seed

    private void load(File seed) throws IOException {
        long now = System.currentTimeMillis();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8));
        try {
            String line;
            int n = 0;
            while ((line = in.readLine()) != null) {
                n++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|", -1);
                try {
                    seedLine(f, now);
                } catch (RuntimeException e) {
                    throw new IOException(seed + ":" + n + ": bad line: " + line + " (" + e + ")");
                }
            }
        } finally {
            in.close();
        }
    }

    private void seedLine(String[] f, long now) {
        String kind = f[0];
        if (kind.equals("account")) {
            Account a = new Account();
            a.id = Integer.parseInt(f[1]);
            a.email = f[2];
            a.password = f[3];
            a.alias = f[4];
            a.country = f[5];
            accounts.add(a);
        } else if (kind.equals("relation")) {
            need(byEmail(f[1])).contacts.put(need(byAlias(f[2])).id, f[3]);
        } else if (kind.equals("track")) {
            int id = Integer.parseInt(f[1]);
            addTrack(id, f[2], f[3], f[4]).clip = true;
            nextTrackId = Math.max(nextTrackId, id + 1);
        } else if (kind.equals("library")) {
            Account a = need(byEmail(f[1]));
            a.libraryId = nextLibraryId++;
            for (String id : f[2].split(",")) {
                a.library.add(need(tracks.get(Integer.valueOf(id.trim()))).id);
            }
        } else if (kind.equals("played") || kind.equals("playing")) {
            Event e = new Event();
            e.userId = need(byEmail(f[1])).id;
            e.trackId = need(tracks.get(Integer.valueOf(f[2]))).id;
            if (kind.equals("played")) {
                e.end = now - Long.parseLong(f[3]) * 60000L;
                e.start = e.end - 4 * 60000L;
            } else {
                e.start = now - 60000L;
            }
            events.add(e);
        } else if (kind.equals("tag")) {
            int id = need(tracks.get(Integer.valueOf(f[1]))).id;
            List<String> l = tags.get(id);
            if (l == null) {
                l = new ArrayList<String>();
                tags.put(id, l);
            }
            l.add(f[2]);
        } else if (kind.equals("message")) {
            Message m = new Message();
            m.id = nextMessageId++;
            m.toId = need(byEmail(f[1])).id;
            m.from = f[2];
            m.sent = now - Long.parseLong(f[3]) * 3600000L;
            m.read = Boolean.parseBoolean(f[4]);
            m.title = f[5];
            m.body = f[6];
            messages.add(m);
        } else {
            throw new IllegalArgumentException("unknown kind " + kind);
        }
    }

    private static <T> T need(T t) {
        if (t == null) {
            throw new IllegalArgumentException("refers to something not defined above");
        }
        return t;
    }

    private Track addTrack(int id, String artist, String album, String title) {
        Track t = new Track();
        t.id = id;
        t.artist = artist;
        t.album = album;
        t.title = title;
        String ak = artist.toLowerCase(Locale.ROOT), bk = ak + "|" + album.toLowerCase(Locale.ROOT);
        if (!artistIds.containsKey(ak)) {
            artistIds.put(ak, nextArtistId++);
        }
        if (!albumIds.containsKey(bk)) {
            albumIds.put(bk, nextAlbumId++);
        }
        t.artistId = artistIds.get(ak);
        t.albumId = albumIds.get(bk);
        tracks.put(id, t);
        return t;
    }

    // ---------------------------------------------------------------- look-ups

    private Account byId(Integer id) {
        for (Account a : accounts) {
            if (id != null && a.id == id) {
                return a;
            }
        }
        return null;
    }

    private Account byEmail(String email) {
        for (Account a : accounts) {
            if (a.email.equalsIgnoreCase(email == null ? "" : email.trim())) {
                return a;
            }
        }
        return null;
    }

    Account byAlias(String alias) {
        for (Account a : accounts) {
            if (a.alias.equalsIgnoreCase(alias == null ? "" : alias.trim())) {
                return a;
            }
        }
        return null;
    }

    private Account auth(Params p) {
        Account a = byEmail(p.get("username"));
        return a != null && a.password.equals(p.get("password")) ? a : null;
    }

    private static Integer parseId(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int limit(String s) {
        Integer n = parseId(s);
        return n == null ? DEFAULT_LIMIT : Math.max(1, Math.min(MAX_LIMIT, n));
    }

    /** The tracks an account knows: its library and its listening history. */
    private Set<Integer> tracksOf(Account a) {
        Set<Integer> s = new LinkedHashSet<Integer>(a.library);
        for (Event e : events) {
            if (e.userId == a.id) {
                s.add(e.trackId);
            }
        }
        return s;
    }

    /** Share of the two accounts' known tracks they have in common (0..1). */
    private double affinity(Account a, Account b) {
        if (a == null || b == null) {
            return 0;
        }
        Set<Integer> x = tracksOf(a), y = tracksOf(b), union = new HashSet<Integer>(x);
        union.addAll(y);
        x.retainAll(y);
        return union.isEmpty() ? 0 : (double) x.size() / union.size();
    }

    /** Events sorted most recent first (playing now counts as the most recent). */
    private List<Event> recentFirst(List<Event> l) {
        Collections.sort(l, (a, b) -> {
            long ka = a.end == 0 ? Long.MAX_VALUE : a.end, kb = b.end == 0 ? Long.MAX_VALUE : b.end;
            return ka != kb ? Long.compare(kb, ka) : Long.compare(b.start, a.start);
        });
        return l;
    }

    /**
     * Finds the catalog track for "artist|album|track" (case-insensitive, artist and title; the
     * album too when given and not "unknown"); adds it as a new track when asked to.
     */
    private Track match(String name, boolean create) {
        String[] f = name.split("\\|", -1);
        String artist = f.length >= 2 ? f[0].trim() : "";
        String album = f.length >= 3 ? f[1].trim() : "";
        String title = f[f.length - 1].trim();
        if (title.isEmpty()) {
            return null;
        }
        boolean albumGiven = !album.isEmpty() && !album.equalsIgnoreCase("unknown");
        for (Track t : tracks.values()) {
            if (t.artist.equalsIgnoreCase(artist) && t.title.equalsIgnoreCase(title)
                    && (!albumGiven || t.album.equalsIgnoreCase(album))) {
                return t;
            }
        }
        if (!create) {
            return null;
        }
        return addTrack(nextTrackId++, artist.isEmpty() ? "Unknown" : artist, albumGiven ? album : "Unknown", title);
    }

    // ---------------------------------------------------------------- links (also used by the page/image routes)

    Track track(int id) {
        return tracks.get(id);
    }

    boolean isAlbum(int id) {
        return albumIds.containsValue(id);
    }

    boolean isUser(int id) {
        return byId(id) != null;
    }

    List<Track> taggedWith(String tag) {
        List<Track> l = new ArrayList<Track>();
        for (Map.Entry<Integer, List<String>> e : tags.entrySet()) {
            for (String t : e.getValue()) {
                if (t.equalsIgnoreCase(tag)) {
                    l.add(tracks.get(e.getKey()));
                    break;
                }
            }
        }
        return l;
    }

    // ---------------------------------------------------------------- endpoints

    /** The reply to an API endpoint, or null when the endpoint is not one of the API's. */
    synchronized Reply handle(String ep, Params p) {
        long now = System.currentTimeMillis();
        StringBuilder x = new StringBuilder();
        if (ep.equals("user/validate")) {
            Account a = auth(p);
            x.append("<Users>");
            if (a != null) {
                user(x, "User", a, null);
            }
            return list(x, "Users");
        } else if (ep.equals("lookup/users")) {
            x.append("<Users>");
            if (!p.all("id").isEmpty()) {
                for (String id : p.all("id")) { // exactly one User per id, in order
                    Account a = byId(parseId(id));
                    if (a == null) {
                        x.append("<User/>");
                    } else {
                        user(x, "User", a, null);
                    }
                }
            } else {
                Account a = p.get("username") != null ? byEmail(p.get("username")) : byAlias(p.get("alias"));
                if (a != null) {
                    user(x, "User", a, null);
                }
            }
            return list(x, "Users");
        } else if (ep.equals("recommend/tracks")) {
            return recommend(p);
        } else if (ep.equals("lookup/track/tags")) {
            x.append("<Tags>");
            Integer id = parseId(p.get("id"));
            List<String> l = id == null ? null : tags.get(id);
            if (l != null) {
                for (String t : l) {
                    x.append("<Tag TagName=\"").append(esc(t)).append("\">");
                    leaf(x, "URI", base + "/web/tag/" + ApiServer.urlEncode(t));
                    x.append("</Tag>");
                }
            }
            return list(x, "Tags");
        } else if (ep.equals("lookup/tracks")) {
            x.append("<Tracks>");
            for (String id : p.all("id")) { // exactly one SimpleTrack per id, in order
                Integer i = parseId(id);
                simpleTrack(x, i == null ? null : tracks.get(i));
            }
            return list(x, "Tracks");
        } else if (ep.equals("listening/history/track")) {
            return whosListening(p, now);
        } else if (ep.equals("listening/history/user")) {
            Account who = byId(parseId(p.get("id")));
            List<Event> l = new ArrayList<Event>();
            for (Event e : events) {
                if (who != null && e.userId == who.id && e.visible) {
                    l.add(e);
                }
            }
            x.append("<PlayEvents>");
            int max = limit(p.get("num"));
            for (Event e : recentFirst(l)) {
                if (max-- <= 0) {
                    break;
                }
                Track t = tracks.get(e.trackId);
                x.append("<PlayEvent UserId=\"").append(e.userId).append("\"><SimpleTrack TrackId=\"").append(t.id)
                        .append("\" AlbumId=\"").append(t.albumId).append("\" ArtistId=\"").append(t.artistId).append("\"/>");
                times(x, e, now);
                x.append("</PlayEvent>");
            }
            return list(x, "PlayEvents");
        }
        if (!USER_CALLS.contains(ep)) {
            return null;
        }
        Account me = auth(p);
        if (me == null) {
            return status(401);
        }
        if (ep.equals("user/relations/list")) {
            x.append("<Relations>");
            int max = limit(p.get("num"));
            for (Map.Entry<Integer, String> c : me.contacts.entrySet()) {
                Account a = byId(c.getKey());
                if (a != null && max-- > 0) {
                    user(x, "Relation", a, c.getValue());
                }
            }
            return list(x, "Relations");
        } else if (ep.equals("user/relations/add")) {
            Account a = byId(parseId(p.get("id")));
            if (a == null) {
                return status(404);
            }
            if (a == me) {
                return status(400);
            }
            String cat = p.get("category");
            me.contacts.put(a.id, cat == null || cat.trim().isEmpty() ? "influences" : cat);
            return ok();
        } else if (ep.equals("user/relations/delete")) {
            Integer id = parseId(p.get("id"));
            return id != null && me.contacts.remove(id) != null ? ok() : status(404);
        } else if (ep.equals("user/match/tracks")) {
            x.append("<Tracks>");
            for (String name : p.all("name")) { // one SimpleTrack per name, in order
                simpleTrack(x, match(name, true));
            }
            return list(x, "Tracks");
        } else if (ep.equals("user/track/playing") || ep.equals("user/track/played")) {
            Integer tid = parseId(p.get("trackId"));
            if (tid == null || !tracks.containsKey(tid)) {
                return ok(); // an unresolved track: nothing to record
            }
            boolean playing = ep.equals("user/track/playing");
            Event ev = null;
            for (Iterator<Event> it = events.iterator(); it.hasNext();) {
                Event e = it.next();
                if (e.userId == me.id && e.end == 0) {
                    if (e.trackId == tid && ev == null) {
                        ev = e;
                    } else if (playing) {
                        e.end = now; // a new track starts: the one before has ended
                    }
                }
            }
            if (ev == null) {
                ev = new Event();
                ev.userId = me.id;
                ev.trackId = tid;
                events.add(ev);
            }
            ev.visible = !"false".equals(p.get("isVisible"));
            if (playing) {
                ev.start = now;
                ev.end = 0;
            } else {
                ev.end = time(p.get("endTime"), now);
                ev.start = Math.min(time(p.get("startTime"), ev.end), ev.end);
            }
            return ok();
        } else if (ep.equals("user/library/new")) {
            me.libraryId = nextLibraryId++;
            me.library.clear();
            return xml(x.append("<UserLibrary LibraryId=\"").append(me.libraryId).append("\"/>"));
        } else if (ep.equals("user/library/add") || ep.equals("user/library/clear")) {
            Integer lid = parseId(p.get("libraryId"));
            if (lid == null || me.libraryId == 0 || lid != me.libraryId) {
                return status(404);
            }
            if (ep.equals("user/library/clear")) {
                me.library.clear();
            }
            for (String id : p.all("trackId")) {
                Integer t = parseId(id);
                if (t != null && tracks.containsKey(t)) {
                    me.library.add(t);
                }
            }
            return ok();
        } else if (ep.equals("user/messages/list")) {
            List<Message> l = new ArrayList<Message>();
            for (Message m : messages) {
                if (m.toId == me.id) {
                    l.add(m);
                }
            }
            Collections.sort(l, (a, b) -> a.sent != b.sent ? Long.compare(b.sent, a.sent) : b.id - a.id);
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
            x.append("<Messages>");
            for (Message m : l) {
                x.append("<Message MessageId=\"").append(m.id).append("\" IsRead=\"").append(m.read).append("\">");
                leaf(x, "From", m.from);
                leaf(x, "Title", m.title);
                leaf(x, "SendDate", fmt.format(new Date(m.sent)));
                leaf(x, "Body", m.body);
                x.append("</Message>");
            }
            return list(x, "Messages");
        } else if (ep.equals("user/message/send")) {
            String to = p.get("alias");
            Account a = to != null && to.indexOf('@') >= 0 ? byEmail(to) : byAlias(to);
            if (a == null) {
                return status(404);
            }
            Message m = new Message();
            m.id = nextMessageId++;
            m.toId = a.id;
            m.from = me.alias;
            m.title = p.get("title") == null ? "" : p.get("title");
            m.body = p.get("body") == null ? "" : p.get("body");
            m.sent = now;
            messages.add(m);
            return ok();
        } else { // user/messages/markasread, user/messages/delete: the caller's own messages only
            Set<Integer> ids = new HashSet<Integer>();
            for (String id : p.all("id")) {
                Integer i = parseId(id);
                if (i != null) {
                    ids.add(i);
                }
            }
            for (Iterator<Message> it = messages.iterator(); it.hasNext();) {
                Message m = it.next();
                if (m.toId == me.id && ids.contains(m.id)) {
                    if (ep.equals("user/messages/delete")) {
                        it.remove();
                    } else {
                        m.read = true;
                    }
                }
            }
            return ok();
        }
    }

    private Reply recommend(Params p) {
        Set<Integer> given = new LinkedHashSet<Integer>();
        for (String id : p.all("id")) {
            Integer i = parseId(id);
            if (i != null && tracks.containsKey(i)) {
                given.add(i);
            }
        }
        for (String name : p.all("name")) {
            Track t = match(name, false);
            if (t != null) {
                given.add(t.id);
            }
        }
        final Map<Integer, Integer> shared = new HashMap<Integer, Integer>(); // track -> accounts
        for (Account a : accounts) {
            Set<Integer> known = tracksOf(a);
            if (!Collections.disjoint(known, given)) {
                for (Integer t : known) {
                    if (!given.contains(t)) {
                        Integer c = shared.get(t);
                        shared.put(t, c == null ? 1 : c + 1);
                    }
                }
            }
        }
        List<Integer> ranked = new ArrayList<Integer>(shared.keySet());
        Collections.sort(ranked, (a, b) -> !shared.get(a).equals(shared.get(b)) ? shared.get(b) - shared.get(a) : a - b);
        StringBuilder x = new StringBuilder("<Tracks>");
        int max = limit(p.get("max"));
        for (Integer t : ranked) {
            if (max-- <= 0) {
                break;
            }
            simpleTrack(x, tracks.get(t));
        }
        return list(x, "Tracks");
    }

    /** Who plays or played a track: the latest visible event of each account, most recent first. */
    private Reply whosListening(Params p, long now) {
        Integer tid = parseId(p.get("id"));
        Account me = auth(p); // optional here: it only gives the affinity
        List<Event> l = new ArrayList<Event>();
        for (Event e : events) {
            if (tid != null && e.trackId == tid && e.visible) {
                l.add(e);
            }
        }
        StringBuilder x = new StringBuilder("<PlayEvents>");
        Set<Integer> seen = new HashSet<Integer>();
        int max = limit(p.get("max"));
        for (Event e : recentFirst(l)) {
            if (max > 0 && seen.add(e.userId)) {
                max--;
                x.append("<PlayEvent UserId=\"").append(e.userId).append("\">");
                times(x, e, now);
                leaf(x, "Affinity", String.format(Locale.ROOT, "%.2f", affinity(me, byId(e.userId))));
                x.append("</PlayEvent>");
            }
        }
        return list(x, "PlayEvents");
    }

    private static long time(String s, long fallback) {
        try {
            long t = Long.parseLong(s.trim());
            return t > 0 ? t : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    // ---------------------------------------------------------------- XML

    private void user(StringBuilder x, String tag, Account a, String category) {
        x.append('<').append(tag).append(" UserId=\"").append(a.id).append('"');
        if (category != null) {
            x.append(" Category=\"").append(esc(category)).append('"');
        }
        x.append('>');
        leaf(x, "Alias", a.alias);
        leaf(x, "ShareProfile", "true");
        leaf(x, "Country", a.country);
        leaf(x, "ThumbnailPhoto", base + "/img/user/" + a.id + ".png");
        leaf(x, "URI", base + "/web/user/" + ApiServer.urlEncode(a.alias));
        x.append("</").append(tag).append('>');
    }

    private void simpleTrack(StringBuilder x, Track t) {
        if (t == null) {
            x.append("<SimpleTrack/>");
            return;
        }
        x.append("<SimpleTrack TrackId=\"").append(t.id).append("\" AlbumId=\"").append(t.albumId)
                .append("\" ArtistId=\"").append(t.artistId).append("\">");
        leaf(x, "TrackName", t.title);
        leaf(x, "AlbumName", t.album);
        leaf(x, "ArtistName", t.artist);
        leaf(x, "URI", base + "/web/track/" + t.id);
        leaf(x, "RmClipURI", t.clip ? base + "/clip/" + t.id : null);
        leaf(x, "SmallCoverURI", base + "/img/album/" + t.albumId + ".png");
        x.append("</SimpleTrack>");
    }

    private static void times(StringBuilder x, Event e, long now) {
        leaf(x, "BeginTime", String.valueOf(e.start));
        leaf(x, "EndTime", String.valueOf(e.end));
        leaf(x, "CurrentServerTime", String.valueOf(now));
    }

    /** A leaf element; an empty value gives an empty element (no text run to parse). */
    private static void leaf(StringBuilder x, String tag, String value) {
        if (value == null || value.isEmpty()) {
            x.append('<').append(tag).append("/>");
        } else {
            x.append('<').append(tag).append('>').append(esc(value)).append("</").append(tag).append('>');
        }
    }

    /** Escapes &amp; &lt; &gt; &quot;; anything outside printable ASCII becomes &#NNN;. */
    static String esc(String s) {
        StringBuilder b = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i += Character.charCount(s.codePointAt(i))) {
            int c = s.codePointAt(i);
            if (c == '&') {
                b.append("&amp;");
            } else if (c == '<') {
                b.append("&lt;");
            } else if (c == '>') {
                b.append("&gt;");
            } else if (c == '"') {
                b.append("&quot;");
            } else if (c < 32 && c != '\n' && c != '\r' && c != '\t') {
                continue; // not allowed in XML 1.0
            } else if (c > 126 || c < 32) {
                b.append("&#").append(c).append(';');
            } else {
                b.append((char) c);
            }
        }
        return b.toString();
    }

    private static Reply xml(StringBuilder x) {
        return new Reply(200, "text/xml", x.toString().getBytes(StandardCharsets.US_ASCII));
    }

    /** Closes a list opened with &lt;name&gt;; an empty list is written &lt;name/&gt;. */
    private static Reply list(StringBuilder x, String name) {
        if (x.length() == name.length() + 2) {
            x.setLength(x.length() - 1);
            return xml(x.append("/>"));
        }
        return xml(x.append("</").append(name).append('>'));
    }

    private static Reply ok() {
        return new Reply(200, "text/plain", "OK".getBytes(StandardCharsets.US_ASCII));
    }

    private static Reply status(int code) {
        return new Reply(code, "text/plain", null);
    }
}
