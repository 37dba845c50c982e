// lemang.server.Api: the data of the lemang REST server stand-in, kept in memory for the life of the process
// (started from seed.json), and its answers under /quickstart/api/v1. Rows refer to each other by id;
// members, admins, bookmarks and friends are id sets in rel:
// "gm7" members of association 7, "aa3" admins of activity 3, "gb7"/"ab3" users who bookmarked them, "uf1" friends.
package lemang.server;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import lemang.server.StubServer.Req;
import lemang.server.StubServer.Res;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers each request from in-memory state. handle picks get, post, put or delete by method, and
 * each of those tries its URL patterns in order and returns null when none fits, which handle
 * turns into a 404. Reads reshape copies of rows (user, subject, message, comment), so stored rows
 * keep plain ids, while writes change db, rel and last directly. Path parts arrive in r.seg, and
 * query parameters in r.q feed page() for filtering, sorting and paging.
 */
final class Api {
    /**
     * The three reference kinds, stored as plain ids on users, associations and activities.
     * register and PUT user/# read them from a body, and refs() expands them back into objects.
     */
    private static final String[] REFS = {"university", "area", "department"};
    /**
     * Fields fill() may copy from a body into an association, on create and on PUT. Any other key,
     * such as id, createdBy or a count, is ignored.
     */
    private static final List<String> GROUP_F = Arrays.asList("name", "shortName", "description", "groupType", "tags", "peopleLimit",
            "regionLimit", "otherLimit", "address", "contact", "linkUrl", "iconUrl", "createdDate", "university", "area", "department");
    /**
     * The same whitelist for activities. createdByGroup is kept as the id of an association.
     */
    private static final List<String> ACT_F = Arrays.asList("title", "description", "activityType", "activityGroup", "beginTime", "endTime",
            "isAllDay", "enrollBeginTime", "enrollEndTime", "tags", "peopleLimit", "regionLimit", "otherLimit", "address", "contact",
            "linkUrl", "iconUrl", "createdDate", "university", "area", "department", "createdByGroup");
    /**
     * Groups 1 to 5 are year, month, day, hour and minute, each with one or two digits except the
     * year. Group 6 holds optional seconds, and surrounding spaces are allowed.
     */
    private static final Pattern DATE = Pattern.compile("\\s*(\\d{4})-(\\d{1,2})-(\\d{1,2})\\s+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?\\s*");

    /**
     * Rows by kind, then by id. Each kind is a TreeMap, so all() returns rows in ascending id
     * order; comments() and the messages list reverse that to put the newest first.
     */
    private final Map<String, Map<Long, JSONObject>> db = new HashMap<>();
    /**
     * Id sets keyed by kind letter, relation letter and id. rel(key) creates a missing set on
     * first use, so a lookup never gives null.
     */
    private final Map<String, Set<Long>> rel = new HashMap<>();
    /**
     * Seeded with the highest id found per kind, and newId then adds 1: after a seed whose users
     * end at id 12, the first registered user gets 13.
     */
    private final Map<String, Long> last = new HashMap<>();    // last id given per kind (ids are never reused)
    final Map<String, byte[]> files = new HashMap<>();          // uploaded photos by resource path
    private final Set<String> seedPaths = new HashSet<>();      // resource paths the seed names: placeholder image
    private final Map<String, String> codes = new HashMap<>();  // "uid:phone" -> SMS code sent
    final List<JSONObject> records = new ArrayList<>();         // feedback, device info, SMS sent
    private final JSONObject seed;
    /**
     * Used only for the six-digit SMS codes.
     */
    private final Random random = new Random();
    /**
     * One counter for all uploads, incremented before use, so two photos for the same row still
     * get different paths (…-1.jpg, then …-2.jpg).
     */
    private int photoSeq;

    /**
     * Loads each listed kind from the seed. A kind missing from the seed gets an empty map, and a
     * row without a numeric id makes getLong throw, which fails construction.
     */
    Api(JSONObject seed) throws JSONException {
        this.seed = seed;
        for (String k : new String[]{"university", "area", "department", "user", "group", "activity", "message", "comment", "news"}) {
            db.put(k, new TreeMap<>());
            JSONArray a = seed.optJSONArray(k);
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                long id = o.getLong("id");
                db.get(k).put(id, o);
                // Keeps the highest seeded id per kind, whatever order the seed lists rows in.
                last.merge(k, id, Math::max);
                for (String r : new String[]{"members", "admins", "bookmarkedBy", "friends"}) {
                    // remove() both reads and deletes the relation array, so copies of the row
                    // served later never carry it; the set in rel becomes the only record of it.
                    JSONArray ids = (JSONArray) o.remove(r);
                    for (int j = 0; ids != null && j < ids.length(); j++) {
                        // The key is the kind's first letter, the relation's first letter and the
                        // row id: group 7 with "members" gives "gm7", and activity 3 with
                        // "bookmarkedBy" gives "ab3".
                        rel("" + k.charAt(0) + r.charAt(0) + id).add(ids.getLong(j));
                        // Friendship is stored both ways: seed user 1 listing friend 2 also adds 1
                        // to "uf2", so each side sees the other.
                        if (r.equals("friends")) rel("uf" + ids.getLong(j)).add(id);
                    }
                }
            }
        }
        // Runs after loading, over the whole seed including tags and system entries, to collect
        // the image paths the seed names.
        paths(seed);
    }

    /**
     * Walks arrays and objects recursively. A key ending in "Url" whose string value begins with
     * "/" is recorded; any other value is descended into, and strings and numbers end the walk.
     */
    private void paths(Object o) throws JSONException {
        if (o instanceof JSONArray) for (int i = 0; i < ((JSONArray) o).length(); i++) paths(((JSONArray) o).get(i));
        if (o instanceof JSONObject) for (Iterator<String> it = ((JSONObject) o).keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = ((JSONObject) o).get(k);
            if (k.endsWith("Url") && v instanceof String && ((String) v).startsWith("/")) seedPaths.add((String) v);
            else paths(v);
        }
    }

    boolean placeholder(String p) {
        // Also true for the "_large.jpg" form of a seed path: "/img/a_large.jpg" counts when
        // "/img/a.jpg" is in the seed.
        return seedPaths.contains(p) || p.endsWith("_large.jpg") && seedPaths.contains(p.replace("_large.jpg", ".jpg"));
    }

    // ---------------------------------------------------------------- requests

    /** Pattern segments: a literal or alternatives "a|b", "#" an id (may be negative), "*" anything. */
    private static boolean is(Req r, String pattern) {
        // Segment counts must be equal, so "activity/#" does not match "activity/3/members". split
        // drops trailing empty strings from the pattern.
        String[] p = pattern.split("/");
        if (p.length != r.seg.length) return false;
        // Per segment, "#" needs an optionally negative digit string and "*" takes anything;
        // otherwise one of the "|" alternatives must equal the segment exactly.
        // "association|activity/#" matches association/5 but not association/x.
        for (int i = 0; i < p.length; i++)
            if (p[i].equals("#") ? !r.seg[i].matches("-?\\d+") : !p[i].equals("*") && !Arrays.asList(p[i].split("\\|")).contains(r.seg[i])) return false;
        return true;
    }

    /**
     * Called only on segments that is() has matched as "#". A digit string beyond the long range
     * still makes parseLong throw NumberFormatException, which leaves handle.
     */
    private static long id(Req r, int i) { return Long.parseLong(r.seg[i]); }
    /** 'a' for activity, 'g' for association/group. */
    private static char k(Req r, int i) { return r.seg[i].startsWith("ac") ? 'a' : 'g'; }

    Res handle(Req r) throws Exception {
        // Methods other than the four, such as PATCH, get 405 without the path being looked at.
        Res res = r.method.equals("GET") ? get(r) : r.method.equals("POST") ? post(r) : r.method.equals("PUT") ? put(r)
                : r.method.equals("DELETE") ? delete(r) : err(405, "Method not allowed");
        // A null from the method handler means no pattern fitted; the 404 names the method and the
        // joined path.
        return res != null ? res : err(404, "No such request: " + r.method + " " + String.join("/", r.seg));
    }

    private Res get(Req r) throws Exception {
        // none is passed to page() where a list ignores the query: no filters, newest first, and,
        // with no page key, all rows on one page.
        Map<String, String> q = r.q, none = Collections.emptyMap();
        if (is(r, "university")) return ok(list(all("university")));
        // Areas or departments of one university are the rows of that kind whose university field
        // equals the id. An existing university with none gives an empty array.
        if (is(r, "university/#/areas|departments")) {
            if (row("university", id(r, 1)) == null) return err(404, "No such university");
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject o : all(r.seg[2].equals("areas") ? "area" : "department")) if (o.optLong("university") == id(r, 1)) l.add(o);
            return ok(list(l));
        }
        // Serves tag, tag/{clazz} and tag/{clazz}/{definedBy}, matching each given segment
        // case-insensitively against the seed's tags. getJSONArray throws if the seed has no tags
        // array.
        if (r.seg[0].equals("tag") && r.seg.length <= 3) {
            JSONArray a = new JSONArray(), tags = seed.getJSONArray("tags");
            for (int i = 0; i < tags.length(); i++) {
                JSONObject t = tags.getJSONObject(i);
                if ((r.seg.length < 2 || t.optString("clazz").equalsIgnoreCase(r.seg[1])) && (r.seg.length < 3 || t.optString("definedBy").equalsIgnoreCase(r.seg[2]))) a.put(t);
            }
            return ok(a);
        }
        // Served exactly as stored in the seed; a missing key makes seed.get throw.
        if (is(r, "system/version|adv|hotkeys")) return ok(seed.get(r.seg[1]));
        if (is(r, "system/news")) {
            List<JSONObject> l = new ArrayList<>();
            // Only news with a university is copied, with the id swapped for the university
            // object. Other news goes into the list as stored rows, which page() only serialises.
            for (JSONObject n : all("news")) l.add(n.has("university") ? copy(n).put("university", ref("university", n.optLong("university"))) : n);
            return ok(page(l, q));
        }
        // The trailing "q" form is answered like the plain list. k() reads "ac…" as activity and
        // anything else as association, and filters and sortType come from the query.
        if (is(r, "activity|association") || is(r, "activity|association/q")) {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject s : all(kind(k(r, 0)))) l.add(subject(k(r, 0), s, false));
            return ok(page(l, q));
        }
        // Detail and sub-lists of one association or activity. "activity/5/7" is caught here even
        // though it also fits the organisation pattern below, so an orgTypeName made only of
        // digits never reaches that pattern.
        if (is(r, "activity|association/#") || is(r, "activity|association/#/*")) {
            char k = k(r, 0);
            long sid = id(r, 1);
            JSONObject s = row(kind(k), sid);
            if (s == null) return err(404, "No such " + r.seg[0]);
            // Two segments means the detail shape, with members, admins and, for an activity, the
            // latest comment.
            if (r.seg.length == 2) return ok(subject(k, s, true));
            // The relation key is built from the kind letter and the first letter of members or
            // admins: the admins of association 7 give "ga7".
            if (is(r, "*/#/members|admins")) return ok(users(rel("" + k + r.seg[2].charAt(0) + sid)));
            if (is(r, "activity/#/comment")) {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject c : comments(sid)) l.add(comment(c));
                return ok(page(l, q));
            }
            // Any other third segment, such as association/7/comment, ends in the 404 from handle.
            return null;
        }
        if (is(r, "activity/*/#")) { // the activities and notices of an organisation ({orgTypeName}/{orgId}), no paging
            // Only the id decides; the orgTypeName segment may be any word.
            if (row("group", id(r, 2)) == null) return err(404, "No such organisation");
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject a : all("activity")) if (a.optLong("createdByGroup") == id(r, 2)) l.add(subject('a', a, false));
            return ok(page(l, none));
        }
        if (is(r, "user")) { // also the login search: 401 unless the Basic credentials match the searched login name
            String login = q.get("search_EQ_loginName");
            JSONObject u = login == null ? null : byLogin(login);
            // The check runs only when the searched login name belongs to a user. Then the Basic
            // login must equal it and the password must equal the stored one, or the answer is
            // 401. An unknown login name gets no 401: the search_EQ_loginName filter in page()
            // then finds nothing, and the page is empty.
            if (u != null && !(login.equals(r.user) && u.optString("password").equals(r.pwd))) return err(401, "Wrong login name or password");
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject o : all("user")) l.add(user(o));
            return ok(page(l, q));
        }
        // Past this line every path starts with user/{id}; anything else under user ends in the
        // 404 from handle.
        if (!is(r, "user/#") && !is(r, "user/#/*") && !is(r, "user/#/bookmark/*")) return null;
        long uid = id(r, 1);
        JSONObject u = row("user", uid);
        if (u == null) return err(404, "No such user");
        if (is(r, "user/#")) return ok(user(u));
        if (is(r, "user/#/friends")) return ok(users(rel("uf" + uid)));
        if (is(r, "user/#/messages")) {
            JSONArray a = new JSONArray();
            // A copy of all messages in id order, reversed so the newest comes first. The result
            // is a bare array, not paged.
            List<JSONObject> l = new ArrayList<>(all("message"));
            Collections.reverse(l);
            for (JSONObject m : l) if (m.optLong("to") == uid) a.put(message(m));
            return ok(a);
        }
        if (is(r, "user/#/associations|activities")) { // belongType 0: created (or, for an association, admin of); 1: joined
            // "associations" gives 'g' and "activities" gives 'a'.
            char k = r.seg[2].startsWith("as") ? 'g' : 'a';
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject s : all(kind(k))) {
                long sid = s.getLong("id");
                // Admins count as managing only for associations. A creator is added as a member
                // on create, but manage is tested first, so the creator's row gets belongType 0,
                // not 1.
                boolean manage = s.optLong("createdBy") == uid || k == 'g' && rel("ga" + sid).contains(uid);
                if (manage || rel(k + "m" + sid).contains(uid)) l.add(subject(k, s, false).put("belongType", manage ? 0 : 1));
            }
            return ok(page(l, none));
        }
        if (is(r, "user/#/bookmark/group|activity")) {
            // The segment's first letter is the kind letter: "group" gives 'g' and "activity"
            // gives 'a'.
            char k = r.seg[3].charAt(0);
            JSONArray a = new JSONArray();
            for (JSONObject s : all(kind(k)))
                if (rel(k + "b" + s.getLong("id")).contains(uid)) a.put(new JSONObject().put("id", s.get("id")).put("value", subject(k, s, false).put("belongType", 2)));
            // A fixed single-page envelope: every bookmark at once, with lastPage true.
            return ok(new JSONObject().put("content", a).put("lastPage", true).put("totalElements", a.length()));
        }
        return null;
    }

    private Res post(Req r) throws Exception {
        if (is(r, "user")) return register(r.json());
        if (is(r, "association|activity")) return create(k(r, 0), r.json());
        if (is(r, "system/device")) {
            JSONObject d = r.json();
            // A missing body still stores a record, with empty info.
            records.add(new JSONObject().put("kind", "device").put("date", now()).put("info", d == null ? new JSONObject() : d));
            return done("Device info saved");
        }
        // user/{uid}/request/{kind}/{subject id} sends an application to the creator as a message.
        if (is(r, "user/#/request/association|activity/#")) return apply(k(r, 3), id(r, 1), id(r, 4));
        if (is(r, "user/#/approve/association|activity/#")) { // an application answered by the creator
            char k = k(r, 3);
            // The last segment here is the application message's id, not the association or
            // activity id; the subject id comes from the message.
            JSONObject m = row("message", id(r, 4));
            if (m == null || !m.optString("category").equals(k == 'a' ? "ENROLLMENT_ACTIVITY" : "ENROLLMENT_ASSOCIATION")) return err(404, "No such application");
            // The applicant, who is the message's sender, joins.
            return join(m, k, m.optLong("sender"), "approved your application to join ");
        }
        // user/{inviter}/invite/{friend}/{kind}/{subject id}.
        if (is(r, "user/#/invite/#/association|activity/#")) return invite(k(r, 4), id(r, 1), id(r, 3), id(r, 5));
        if (is(r, "message/accept/association|activity/#")) {
            char k = k(r, 2);
            JSONObject m = row("message", id(r, 3));
            if (m == null || !m.optString("category").equals(k == 'a' ? "INVITATION_ACTIVITY" : "INVITATION_ASSOCIATION")) return err(404, "No such invitation");
            // The invited user, who is the message's recipient, joins.
            return join(m, k, m.optLong("to"), "accepted your invitation to join ");
        }
        if (is(r, "message/accept/friend/#")) return acceptFriend(id(r, 3));
        // Refusals are also routed from put(), so POST and PUT behave alike.
        if (is(r, "message/reject|disapprove/*/#")) return refuse(r);
        // bookmark/{uid}/{activity|group}/{subject id}. add returns false when the set already
        // holds the user, which gives 409.
        if (is(r, "bookmark/#/activity|group/#")) {
            char k = r.seg[2].charAt(0);
            if (row("user", id(r, 1)) == null || row(kind(k), id(r, 3)) == null) return err(404, "No such user or " + r.seg[2]);
            return rel(k + "b" + id(r, 3)).add(id(r, 1)) ? done("Bookmarked") : err(409, "Already bookmarked");
        }
        if (is(r, "activity/#/comment")) {
            JSONObject b = r.json();
            if (row("activity", id(r, 1)) == null) return err(404, "No such activity");
            // createdBy may be an id, a numeric string or an object with an id; refId turns each
            // into a long before the lookup.
            if (b == null || row("user", refId(b.opt("createdBy"))) == null) return err(400, "A comment with createdBy (a user) is needed");
            double rating = b.optDouble("rating", 0);
            // Written as a negation so that NaN fails too. A body without a rating counts as 0.
            if (!(rating >= 0 && rating <= 5)) return err(400, "rating must be 0 to 5");
            long cid = newId("comment");
            // The comment keeps createdBy as an id, plus an empty images array that upload()
            // appends to for comment/{id}/photo. A createdDate from the body is normalised by
            // date(); otherwise the current time is used.
            db.get("comment").put(cid, new JSONObject().put("id", cid).put("activity", id(r, 1)).put("title", b.optString("title", ""))
                    .put("content", b.optString("content", "")).put("rating", rating).put("createdBy", refId(b.opt("createdBy")))
                    .put("createdDate", b.has("createdDate") ? date(b.getString("createdDate")) : now()).put("images", new JSONArray()));
            // The body is the bare new id.
            return text(201, "" + cid);
        }
        // user/{id}/auth, user/{id}/photo and {activity|association|comment}/{id}/photo all go to
        // upload().
        if (is(r, "user/#/auth|photo") || is(r, "activity|association|comment/#/photo")) return upload(r);
        return null;
    }

    private Res put(Req r) throws Exception {
        // A partial update: fill() copies only the whitelisted keys the body has, and an explicit
        // null removes that field.
        if (is(r, "association|activity/#")) {
            char k = k(r, 0);
            JSONObject s = row(kind(k), id(r, 1)), b = r.json();
            if (s == null) return err(404, "No such " + r.seg[0]);
            if (b == null) return err(400, "Fields to change are needed");
            // A createdByGroup of 0, or none at all, passes; a positive one must name an
            // association.
            if (k == 'a' && refId(b.opt("createdByGroup")) > 0 && row("group", refId(b.opt("createdByGroup"))) == null) return err(400, "No such organisation");
            fill(s, b, k == 'a' ? ACT_F : GROUP_F);
            return ok(subject(k, s, false));
        }
        if (is(r, "activity|association/#/admin/#") || is(r, "activity|association/#/admin/#/cancel")) { // failures: the app toasts the body
            char k = k(r, 0);
            long sid = id(r, 1), uid = id(r, 3);
            // This block answers with text/plain bodies, unlike the JSON message envelope used
            // elsewhere.
            if (row(kind(k), sid) == null) return text(404, "No such " + r.seg[0]);
            Set<Long> admins = rel(k + "a" + sid);
            // Five segments means the /cancel form. Removing a user who is not an admin gives 404.
            if (r.seg.length == 5) return admins.remove(uid) ? text(200, "Admin removed") : text(404, "Not an admin");
            // Checks run in this order: membership, then duplicate, then the cap. A non-member
            // therefore gets 403 whatever the admin count.
            if (!rel(k + "m" + sid).contains(uid)) return text(403, "Only a member can become an admin");
            if (admins.contains(uid)) return text(409, "Already an admin");
            // At most five admins: with five already, the sixth request gets 403.
            if (admins.size() >= 5) return text(403, "Too many admins (at most 5)");
            admins.add(uid);
            return text(200, "Admin set");
        }
        if (is(r, "message/#/read")) {
            JSONObject m = row("message", id(r, 1));
            if (m == null) return err(404, "No such message");
            // Only UNREAD becomes READ. A DONE status is kept, so answered requests stay answered.
            if (m.optString("status").equals("UNREAD")) m.put("status", "READ");
            return ok(message(m));
        }
        if (is(r, "message/reject|disapprove/*/#")) return refuse(r);
        // Each remaining PUT path starts with user/{numeric id}; any other path returns null.
        if (!r.seg[0].equals("user") || r.seg.length < 2 || !r.seg[1].matches("-?\\d+")) return null;
        long uid = id(r, 1);
        // p is null both for a missing user and for a user without a profile.
        JSONObject u = row("user", uid), p = u == null ? null : u.optJSONObject("profile");
        if (is(r, "user/#/password/reset")) { // sends the password to the bound mobile (it is not changed)
            if (u == null) return err(404, "Log in first: no such account");
            if (p == null || !p.optBoolean("bindMobile") || p.optString("cell").isEmpty()) return err(400, "No mobile number is bound to this account");
            // The password goes out only as an SMS record; the response body never contains it.
            sms(p.getString("cell"), "Your lemang login " + u.optString("loginName") + " has the password " + u.optString("password"));
            // Masks every character that has at least four after it: "12345678" is shown as
            // "****5678".
            return done("Your password was sent to " + p.getString("cell").replaceAll(".(?=.{4})", "*"));
        }
        if (u == null) return err(404, "No such user");
        // A profile is created and stored on the user here, so the branches below can write into
        // p.
        if (p == null) u.put("profile", p = new JSONObject());
        if (is(r, "user/#")) {
            JSONObject b = r.json();
            if (b == null) return err(400, "Fields to change are needed");
            // Only the password and the three references change; loginName, name and any other
            // keys in the body are ignored.
            if (b.has("plainPassword")) {
                if (b.optString("plainPassword").isEmpty()) return err(400, "The password must not be empty");
                u.put("password", b.getString("plainPassword"));
            }
            // Each reference becomes a plain id, so an object {"id":4} and the number 4 store the
            // same thing.
            for (String k : REFS) if (b.has(k)) u.put(k, refId(b.get(k)));
            return ok(user(u));
        }
        if (is(r, "user/#/profile|contacts")) { // the app often sends no body (api.md B.7-1)
            JSONObject b = r.json();
            // A missing body changes nothing and still returns the user with 200.
            for (Iterator<String> it = b == null ? Collections.<String>emptyIterator() : b.keys(); it.hasNext(); ) {
                String k = it.next();
                // "contact" is stored on the user itself and other keys in the profile.
                // authStatus, bindMobile and cell are kept out, since only uploads and mobile
                // binding set them.
                if (k.equals("contact")) u.put(k, b.get(k));
                else if (!Arrays.asList("authStatus", "bindMobile", "cell").contains(k)) p.put(k, b.get(k));
            }
            return ok(user(u));
        }
        if (is(r, "user/#/feedback")) {
            // The feedback is the raw request text.
            if (r.text().isEmpty()) return err(400, "Feedback is empty");
            records.add(new JSONObject().put("kind", "feedback").put("user", uid).put("date", now()).put("text", r.text()));
            return done("Thank you for your feedback");
        }
        if (is(r, "user/#/mobile/*/authcode")) {
            // Accepts 5 to 15 digits with an optional leading '+'.
            if (!r.seg[3].matches("\\+?\\d{5,15}")) return err(400, "Not a mobile number");
            // Zero-padded to six digits, so a draw of 42 gives "000042". A new request for the
            // same user and number replaces the earlier code.
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(uid + ":" + r.seg[3], code);
            sms(r.seg[3], "Your lemang code is " + code);
            // The code is also returned in the response body.
            return text(200, code);
        }
        if (is(r, "user/#/mobile/*")) {
            String phone = r.seg[3];
            // A pending code for this user and number is required and is removed here, before the
            // duplicate check. A 409 below therefore still uses the code up, and the next try
            // needs a new one.
            if (codes.remove(uid + ":" + phone) == null) return err(403, "Ask for a code for this number first");
            for (JSONObject o : all("user")) {
                JSONObject op = o.optJSONObject("profile");
                // Another account already bound to the same number blocks this one. The identity
                // test o != u skips the user's own row.
                if (o != u && op != null && op.optBoolean("bindMobile") && phone.equals(op.optString("cell"))) return err(409, "This number is bound to another account");
            }
            p.put("cell", phone).put("bindMobile", true);
            return ok(user(u));
        }
        if (is(r, "user/#/friend/#")) { // a friend request, the text/plain body is its message
            long to = id(r, 3);
            if (row("user", to) == null) return err(404, "No such user");
            if (to == uid) return err(400, "You cannot befriend yourself");
            if (rel("uf" + uid).contains(to)) return err(409, "Already friends");
            // Only an unanswered request from this user to that one blocks; a request in the other
            // direction does not.
            if (pending("INVITATION_FRIEND", to, uid, 0, 0)) return err(409, "Request already sent");
            // The request becomes an INVITATION_FRIEND message to the target, and its id is the
            // response body. An empty text gets a default message.
            return text(200, "" + message(to, uid, "USER", "INVITATION_FRIEND", r.text().isEmpty() ? "wants to be your friend" : r.text(), 0, 0));
        }
        // The last segment is the friend-request message's id.
        if (is(r, "user/#/accept/friend/#")) return acceptFriend(id(r, 4));
        return null;
    }

    private Res delete(Req r) throws Exception {
        // Only the user named after "by" may delete, and only if they are the row's createdBy.
        if (is(r, "association|activity/#/by/#")) {
            char k = k(r, 0);
            long sid = id(r, 1);
            JSONObject s = row(kind(k), sid);
            if (s == null) return err(404, "No such " + r.seg[0]);
            if (s.optLong("createdBy") != id(r, 3)) return err(403, "Only the creator can delete it");
            db.get(kind(k)).remove(sid);
            // Drops the member, admin and bookmark sets of the deleted row.
            for (String x : new String[]{"m", "a", "b"}) rel.remove(k + x + sid);
            // Removes each message whose group or activity field, chosen by kind, equals the
            // deleted id.
            db.get("message").values().removeIf(m -> m.optLong(kind(k)) == sid);
            // An activity takes its comments with it. An association only unlinks the activities
            // it created, which remain as activities without an organisation.
            if (k == 'a') db.get("comment").values().removeIf(c -> c.optLong("activity") == sid);
            else for (JSONObject a : all("activity")) if (a.optLong("createdByGroup") == sid) a.remove("createdByGroup");
            return done("Deleted");
        }
        if (is(r, "activity/#/comment/#")) {
            JSONObject c = row("comment", id(r, 3));
            // The comment must belong to the activity in the path, or the answer is 404.
            if (c == null || c.optLong("activity") != id(r, 1)) return err(404, "No such comment");
            db.get("comment").remove(id(r, 3));
            return done("Deleted");
        }
        return null;
    }

    // ---------------------------------------------------------------- writes

    private Res register(JSONObject b) throws JSONException {
        if (b == null) return err(400, "A user is needed");
        // loginName and name are trimmed; the password is not.
        String login = b.optString("loginName").trim(), name = b.optString("name", "").trim(), pwd = b.optString("plainPassword");
        if (login.isEmpty() || pwd.isEmpty()) return err(400, "loginName and plainPassword are needed");
        if (name.isEmpty()) name = login;
        // loginName clashes ignoring case, but name clashes only on an exact match: an existing
        // login "Bob" blocks a new "bob", while an existing name "Bob" blocks only "Bob".
        for (JSONObject o : all("user")) if (o.optString("loginName").equalsIgnoreCase(login) || o.optString("name").equals(name)) return err(409, "This name is taken");
        long id = newId("user");
        // New users start with role "user", nickName set to the login name, authStatus 0 and no
        // bound mobile.
        JSONObject u = new JSONObject().put("id", id).put("loginName", login).put("name", name).put("password", pwd).put("registerDate", now())
                .put("roles", "user").put("profile", new JSONObject().put("nickName", login).put("authStatus", 0).put("bindMobile", false));
        // References missing from the body are stored as 0, which ref() later shows as id 0 with
        // an empty name.
        for (String k : REFS) u.put(k, refId(b.opt(k)));
        db.get("user").put(id, u);
        return text(201, "" + id); // bare digits: the app parses them as an int
    }

    private Res create(char k, JSONObject b) throws JSONException {
        // createdBy must resolve through refId to an existing user.
        if (b == null || row("user", refId(b.opt("createdBy"))) == null) return err(400, "A body with createdBy (a user) is needed");
        if (b.optString(k == 'a' ? "title" : "name").trim().isEmpty()) return err(400, (k == 'a' ? "title" : "name") + " is needed");
        if (k == 'a' && refId(b.opt("createdByGroup")) > 0 && row("group", refId(b.opt("createdByGroup"))) == null) return err(400, "No such organisation");
        long id = newId(kind(k)), by = refId(b.opt("createdBy"));
        JSONObject s = new JSONObject().put("id", id).put("createdBy", by).put("createdDate", now());
        // Defaults go in before fill(), so activityType, activityGroup, isAllDay and groupType
        // from the body override them. The same holds for createdDate, which is in both field
        // lists.
        if (k == 'a') s.put("activityType", "Activity").put("activityGroup", "Association").put("isAllDay", false);
        else s.put("groupType", "Association");
        fill(s, b, k == 'a' ? ACT_F : GROUP_F);
        db.get(kind(k)).put(id, s);
        rel(k + "m" + id).add(by); // the creator is the first member
        // 201 with the bare new id as text.
        return text(201, "" + id);
    }

    private Res apply(char k, long uid, long sid) throws JSONException {
        JSONObject u = row("user", uid), s = row(kind(k), sid);
        if (u == null || s == null) return err(404, "No such user or " + kind(k));
        String cat = k == 'a' ? "ENROLLMENT_ACTIVITY" : "ENROLLMENT_ASSOCIATION";
        // The creator or an existing member cannot apply.
        if (rel(k + "m" + sid).contains(uid) || s.optLong("createdBy") == uid) return err(409, "Already a member");
        // Looked up by sender rather than with pending(), which matches by recipient. Any
        // unanswered application from this user for this row blocks a second one.
        for (JSONObject m : all("message"))
            if (m.optString("category").equals(cat) && m.optLong("sender") == uid && m.optLong(kind(k)) == sid && !m.optString("status").equals("DONE")) return err(409, "Already applied");
        // The message goes to the creator, with the row id in the group or activity slot depending
        // on kind. A row without createdBy sends it to user 0.
        return text(200, "" + message(s.optLong("createdBy"), uid, "USER", cat, "asks to join " + title(s), k == 'g' ? sid : 0, k == 'a' ? sid : 0));
    }

    /** An application approved or an invitation accepted: `who` joins, and the message's sender is told. */
    private Res join(JSONObject m, char k, long who, String what) throws JSONException {
        // A DONE message was already approved, accepted or refused, so it cannot be used twice.
        if (m.optString("status").equals("DONE")) return err(409, "Already answered");
        long sid = m.optLong(kind(k));
        JSONObject s = row(kind(k), sid);
        Set<Long> members = rel(k + "m" + sid);
        if (s == null) return err(404, "It no longer exists");
        // A positive peopleLimit caps the member set. With a limit of 3 and 3 members, a fourth
        // user gets 403, while a user already inside passes and add changes nothing.
        if (s.optInt("peopleLimit") > 0 && members.size() >= s.optInt("peopleLimit") && !members.contains(who)) return err(403, "It is full");
        members.add(who);
        m.put("status", "DONE");
        // The notice goes back to the original sender, from the original recipient. For an
        // application the applicant hears from the creator; for an invitation the inviter hears
        // from the invitee.
        message(m.optLong("sender"), m.optLong("to"), "SYSTEM", "NOTIFICATION", what + title(s), k == 'g' ? sid : 0, k == 'a' ? sid : 0);
        return done("Done");
    }

    private Res invite(char k, long uid, long friend, long sid) throws JSONException {
        if (k == 'g' && sid == 0) // right after creating an org the app sends id 0 (api.md B.7-15): the inviter's newest org
            for (JSONObject g : all("group")) if (g.optLong("createdBy") == uid) sid = g.getLong("id");
        JSONObject s = row(kind(k), sid);
        if (s == null || row("user", uid) == null || row("user", friend) == null) return err(404, "No such user or " + kind(k));
        // Members and the creator cannot be invited.
        if (rel(k + "m" + sid).contains(friend) || s.optLong("createdBy") == friend) return err(409, "Already a member");
        String cat = k == 'a' ? "INVITATION_ACTIVITY" : "INVITATION_ASSOCIATION";
        // A from of 0 means any inviter: once anyone has an unanswered invitation out for this
        // friend and row, a second inviter also gets 409.
        if (pending(cat, friend, 0, k == 'g' ? sid : 0, k == 'a' ? sid : 0)) return err(409, "Already invited");
        // The invitation message's id is the response body.
        return text(200, "" + message(friend, uid, "USER", cat, "invites you to join " + title(s), k == 'g' ? sid : 0, k == 'a' ? sid : 0));
    }

    private Res acceptFriend(long mid) throws JSONException {
        JSONObject m = row("message", mid);
        // Besides having the right category, the request needs its requester to still exist.
        if (m == null || !m.optString("category").equals("INVITATION_FRIEND") || row("user", m.optLong("sender")) == null) return err(404, "No such friend request");
        if (m.optString("status").equals("DONE")) return err(409, "Already answered");
        long a = m.optLong("to"), b = m.optLong("sender");
        // Linked both ways, so each user's friend list shows the other; the sets ignore a link
        // that is already there.
        rel("uf" + a).add(b);
        rel("uf" + b).add(a);
        m.put("status", "DONE");
        // The requester is notified, with the accepting user as sender.
        message(b, a, "SYSTEM", "NOTIFICATION", "accepted your friend request", 0, 0);
        return done("Friends now");
    }

    /** message/reject/{association|activity|friend}/{id} (invitations), message/disapprove/{activity|association}/{id} (applications). */
    private Res refuse(Req r) throws JSONException {
        // The category comes from the verb and the kind: reject/friend gives INVITATION_FRIEND,
        // and disapprove/activity gives ENROLLMENT_ACTIVITY. A pairing no message has, such as
        // disapprove/friend, ends in 404.
        String cat = (r.seg[1].equals("reject") ? "INVITATION_" : "ENROLLMENT_") + r.seg[2].toUpperCase(Locale.ROOT);
        JSONObject m = row("message", id(r, 3));
        if (m == null || !m.optString("category").equals(cat)) return err(404, "No such message");
        if (m.optString("status").equals("DONE")) return err(409, "Already answered");
        // Marking DONE is all a refusal does: nobody joins and no notice is sent.
        m.put("status", "DONE");
        return done("Refused");
    }

    private Res upload(Req r) throws JSONException {
        // what is the first segment. Uploads to user/{id}/auth go under "auth", and every other
        // upload goes under its kind's name.
        String what = r.seg[0], dir = r.seg[2].equals("auth") ? "auth" : what;
        // Association rows live under "group"; f gathers the form fields.
        JSONObject o = row(what.equals("association") ? "group" : what, id(r, 1)), f = new JSONObject();
        if (o == null) return err(404, "No such " + what);
        byte[] img = null;
        for (Map.Entry<String, Object> e : StubServer.multipart(r).entrySet()) {
            // Only the first file part is kept, and later ones are skipped.
            if (e.getValue() instanceof byte[]) { if (img == null) img = (byte[]) e.getValue(); continue; }
            String v = ((String) e.getValue()).trim();
            // Text parts are taken as fields as they are. A part beginning with '{' is parsed as
            // JSON and its keys merged into f, and malformed JSON there throws out of upload.
            if (!v.startsWith("{")) { f.put(e.getKey(), v); continue; }
            JSONObject j = new JSONObject(v); // a part holding the JSON fields
            for (Iterator<String> it = j.keys(); it.hasNext(); ) { String x = it.next(); f.put(x, j.get(x)); }
        }
        if (img == null && r.ctype.startsWith("image/")) img = r.body;
        if (img == null || img.length == 0) return err(400, "A photo file is needed");
        // For example, the seventh upload of this process, for activity 3, gets
        // "/upload/activity/3-7.jpg".
        String path = "/upload/" + dir + "/" + id(r, 1) + "-" + (++photoSeq) + ".jpg";
        files.put(path, img);
        if (what.equals("user")) {
            JSONObject p = o.optJSONObject("profile");
            if (p == null) o.put("profile", p = new JSONObject());
            // Identity fields from the form go into the profile only when non-empty, so a blank
            // field keeps the old value.
            for (String k : new String[]{"fullName", "code", "gender"}) if (!f.optString(k).isEmpty()) p.put(k, f.getString(k));
            // An auth photo sets authStatus to 1 and keeps its path apart from the user's icon.
            if (dir.equals("auth")) p.put("authStatus", 1).put("authPhotoUrl", path);
            else p.put("iconUrl", path);
        } else if (what.equals("comment")) {
            // Appends to the images array that a comment row gets when it is posted.
            o.getJSONArray("images").put(new JSONObject().put("imageUrl", path));
        } else {
            o.put("iconUrl", path);
            // The same bytes are also stored under the "_large" name, for example
            // "/upload/activity/3-7_large.jpg".
            files.put(path.substring(0, path.length() - 4) + "_large.jpg", img); // api.md B.7-7
        }
        // The new path is returned as plain text, and its bytes are held in files under that key.
        return text(200, path);
    }

    // ---------------------------------------------------------------- shapes (api.md B.4)

    private JSONObject user(JSONObject u) throws JSONException {
        // Works on a copy, so the stored row keeps its password and plain reference ids.
        JSONObject o = refs(copy(u)), p = o.optJSONObject("profile");
        o.remove("password");
        if (p == null) o.put("profile", p = new JSONObject());
        // Fills in authStatus 0 and bindMobile false when the profile lacks them, so every served
        // user has both keys.
        p.put("authStatus", p.optInt("authStatus")).put("bindMobile", p.optBoolean("bindMobile"));
        return o;
    }

    private JSONArray users(Set<Long> ids) throws JSONException {
        JSONArray a = new JSONArray();
        // Ids without a user row are skipped. The order follows the set's insertion order.
        for (long id : ids) if (row("user", id) != null) a.put(user(row("user", id)));
        return a;
    }

    private JSONObject userOr0(long id) throws JSONException {
        JSONObject u = row("user", id);
        // An unknown creator or sender is shown as user 0 named "lemang", with an empty profile.
        return u != null ? user(u) : new JSONObject().put("id", 0).put("name", "lemang").put("profile", new JSONObject());
    }

    /** An association (k 'g') or an activity (k 'a'); detail adds members, admins and the latest comment. */
    private JSONObject subject(char k, JSONObject s, boolean detail) throws JSONException {
        long id = s.getLong("id");
        Set<Long> members = rel(k + "m" + id);
        // joinCount and memberCount are both the member set's size, and a creator added on create
        // counts.
        JSONObject o = refs(copy(s)).put("createdBy", userOr0(s.optLong("createdBy"))).put("joinCount", members.size())
                .put("memberCount", members.size()).put("bookmarkCount", rel(k + "b" + id).size());
        if (k == 'a') {
            JSONObject g = row("group", s.optLong("createdByGroup"));
            // The organisation summary, or null when there is none, which org.json's put treats as
            // removing the key.
            o.put("createdByGroup", g == null ? null : new JSONObject().put("id", g.get("id")).put("name", g.optString("name")).put("groupType", g.optString("groupType")));
            List<JSONObject> cs = comments(id);
            double sum = 0;
            for (JSONObject c : cs) sum += c.optDouble("rating", 0);
            // The average rating to one decimal: ratings 4, 5 and 5 give 14/3 = 4.667, times 10 is
            // 46.67, rounded to 47, so 4.7. No comments gives 0.
            o.put("commentCount", cs.size()).put("score", cs.isEmpty() ? 0 : Math.round(sum / cs.size() * 10) / 10.0);
            // comments() lists the newest first, so index 0 is the latest comment.
            if (detail && !cs.isEmpty())
                o.put("latestComment", new JSONObject().put("id", cs.get(0).get("id")).put("rating", cs.get(0).optDouble("rating", 0))
                        .put("title", cs.get(0).optString("title")).put("content", cs.get(0).optString("content")));
        }
        // Members and admins appear only in the detail shape, as full user objects.
        if (detail) o.put("members", users(members)).put("admins", users(rel(k + "a" + id)));
        return o;
    }

    private JSONObject comment(JSONObject c) throws JSONException {
        // createdBy becomes the user object; other fields stay as stored.
        return copy(c).put("createdBy", userOr0(c.optLong("createdBy")));
    }

    private JSONObject message(JSONObject m) throws JSONException {
        // The group and activity ids are expanded to summary shapes, or dropped when the row no
        // longer exists.
        JSONObject o = copy(m), g = row("group", m.optLong("group")), a = row("activity", m.optLong("activity"));
        // The recipient id is left out of the served message.
        o.remove("to");
        return o.put("sender", userOr0(m.optLong("sender"))).put("group", g == null ? null : subject('g', g, false))
                .put("activity", a == null ? null : subject('a', a, false));
    }

    /** The university/area/department ids become {id,name[,shortName]} (id 0, name "" when unknown). */
    private JSONObject refs(JSONObject o) throws JSONException {
        for (String k : REFS) o.put(k, ref(k, o.optLong(k)));
        return o;
    }

    private JSONObject ref(String kind, long id) throws JSONException {
        // An unknown id, or 0, gives {id 0, name ""}.
        JSONObject v = row(kind, id), x = v == null ? new JSONObject().put("id", 0).put("name", "") : copy(v);
        // Areas and departments carry a university id, which is dropped from the reference copy.
        x.remove("university");
        return x;
    }

    // ---------------------------------------------------------------- lists, paging, filters

    /** Page envelope. Filters search_{EQ|LIKE|GT|LT|GTE|LTE}_{field.path} and exsearch_LIKE_tags (any ';'-separated tag),
     *  sortType auto|createdDate|joinCount|topOrder, page (1-based) and page.size; without page, all rows. lastPage always. */
    private JSONObject page(List<JSONObject> items, Map<String, String> q) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        // Every filter must match, as checked by matches(), and rows are filtered before sorting
        // and paging.
        for (JSONObject o : items) if (matches(o, q)) l.add(o);
        // The default order and the tie-breaker: higher ids first.
        Comparator<JSONObject> newest = Comparator.comparingLong(o -> -o.optLong("id"));
        String sort = q.getOrDefault("sortType", "auto");
        // createdDate compares as text, which follows time order for the "yyyy-MM-dd HH:mm:ss"
        // strings that now() and date() produce. joinCount sorts high to low, with rows lacking it
        // counting as 0. topOrder sorts low to high, with rows lacking it last. Any other sortType
        // falls back to newest first.
        l.sort(sort.equals("createdDate") ? Comparator.comparing((JSONObject o) -> o.optString("createdDate")).reversed().thenComparing(newest)
                : sort.equals("joinCount") ? Comparator.comparingInt((JSONObject o) -> -o.optInt("joinCount")).thenComparing(newest)
                : sort.equals("topOrder") ? Comparator.comparingLong((JSONObject o) -> o.optLong("topOrder", Long.MAX_VALUE)).thenComparing(newest) : newest);
        // Without a page parameter, everything is one page sized to the row count, at least 1.
        // With one, page.size defaults to 10, and both page and size are at least 1.
        int total = l.size(), page = Math.max(1, num(q.get("page"), 1)), size = q.containsKey("page") ? Math.max(1, num(q.get("page.size"), 10)) : Math.max(1, total);
        // With 23 rows, page=3 and page.size=10 give from 20 and to 23, so lastPage is true and
        // number is 2. page=5 gives from = to = 23: empty content, with lastPage true.
        int from = Math.min(total, (page - 1) * size), to = Math.min(total, from + size);
        return new JSONObject().put("content", new JSONArray(l.subList(from, to))).put("lastPage", to >= total).put("firstPage", page == 1)
                .put("totalElements", total).put("size", size).put("number", page - 1);
    }

    private static boolean matches(JSONObject o, Map<String, String> q) {
        for (Map.Entry<String, String> e : q.entrySet()) {
            // Split into at most three parts, so the field path may hold underscores.
            // "search_EQ_profile.gender" gives search, EQ and profile.gender.
            String[] k = e.getKey().split("_", 3);
            // Keys such as page, page.size and sortType are not filters and are skipped.
            if (k.length < 3 || !k[0].equals("search") && !k[0].equals("exsearch")) continue;
            Object v = o;
            // Dotted paths walk nested objects; a step into something that is not an object gives
            // null.
            for (String f : k[2].split("\\.")) v = v instanceof JSONObject ? ((JSONObject) v).opt(f) : null;
            // A row without the field fails any filter on it.
            if (v == null || v == JSONObject.NULL) return false;
            String s = v.toString().toLowerCase(Locale.ROOT), want = e.getValue().toLowerCase(Locale.ROOT);
            boolean ok = false;
            // exsearch ignores the operator: any ';'-separated part of the value that contains the
            // wanted text matches. LIKE is a plain substring test, and both ignore case. EQ wants
            // the exact string, or for a number an equal numeric value, so a stored 3 matches
            // "3.0".
            if (k[0].equals("exsearch")) for (String t : s.split(";")) ok |= t.contains(want);
            else if (k[1].equals("LIKE")) ok = s.contains(want);
            else if (k[1].equals("EQ")) ok = v.toString().equals(e.getValue()) || v instanceof Number && want.matches("-?\\d+(\\.\\d+)?") && ((Number) v).doubleValue() == Double.parseDouble(want);
            else {
                int c;
                // GT, LT, GTE and LTE compare as numbers when both sides parse, and otherwise as
                // lower-case text; "10" GT "9" is true because it is compared numerically.
                try { c = Double.compare(Double.parseDouble(s), Double.parseDouble(want)); } catch (NumberFormatException x) { c = s.compareTo(want); }
                // An operator other than these four matches nothing, so the row is excluded.
                ok = k[1].equals("GT") ? c > 0 : k[1].equals("LT") ? c < 0 : k[1].equals("GTE") ? c >= 0 : k[1].equals("LTE") && c <= 0;
            }
            if (!ok) return false;
        }
        return true;
    }

    /** A bare array of rows without their internal university key. */
    private static JSONArray list(Collection<JSONObject> rows) throws JSONException {
        JSONArray a = new JSONArray();
        // Each row is copied, so removing university does not touch the store.
        for (JSONObject o : rows) { JSONObject c = copy(o); c.remove("university"); a.put(c); }
        return a;
    }

    // ---------------------------------------------------------------- store helpers

    private static String kind(char k) { return k == 'a' ? "activity" : "group"; }
    /**
     * Activities carry a title and associations a name.
     */
    private static String title(JSONObject s) { return s.has("title") ? s.optString("title") : s.optString("name"); }
    /**
     * A snapshot in ascending id order, so rows added or removed while a caller loops do not
     * change it.
     */
    private Collection<JSONObject> all(String kind) { return new ArrayList<>(db.get(kind).values()); }
    /**
     * Gives null for an unknown id.
     */
    private JSONObject row(String kind, long id) { return db.get(kind).get(id); }
    /**
     * Insertion-ordered sets, so member and admin lists come out in the order users were added.
     */
    private Set<Long> rel(String key) { return rel.computeIfAbsent(key, x -> new LinkedHashSet<>()); }
    /**
     * A kind with no rows yet starts at 1.
     */
    private long newId(String kind) { return last.merge(kind, 1L, Long::sum); }

    private JSONObject byLogin(String login) {
        // An exact, case-sensitive match, unlike the duplicate check in register, which ignores
        // case.
        for (JSONObject u : all("user")) if (u.optString("loginName").equals(login)) return u;
        return null;
    }

    private List<JSONObject> comments(long aid) { // newest first
        List<JSONObject> l = new ArrayList<>();
        // Inserting at index 0 while walking ascending ids puts the newest first.
        for (JSONObject c : all("comment")) if (c.optLong("activity") == aid) l.add(0, c);
        return l;
    }

    private long message(long to, long from, String type, String cat, String content, long gid, long aid) throws JSONException {
        long id = newId("message");
        // New messages start UNREAD. group and activity are set only for positive ids, and a null
        // put leaves the key out, so optLong reads it as 0 in pending().
        db.get("message").put(id, new JSONObject().put("id", id).put("to", to).put("status", "UNREAD").put("type", type).put("category", cat)
                .put("content", content).put("createdDate", now()).put("sender", from).put("group", gid > 0 ? gid : null).put("activity", aid > 0 ? aid : null));
        return id;
    }

    /** An unanswered message of this category to `to` (from `from` when not 0) about this association/activity. */
    private boolean pending(String cat, long to, long from, long gid, long aid) {
        // Matches group and activity exactly, with 0 standing for none, and ignores DONE messages.
        for (JSONObject m : all("message"))
            if (m.optString("category").equals(cat) && m.optLong("to") == to && !m.optString("status").equals("DONE")
                    && (from == 0 || m.optLong("sender") == from) && m.optLong("group") == gid && m.optLong("activity") == aid) return true;
        return false;
    }

    private void sms(String to, String text) throws JSONException {
        // SMS texts are only recorded in records; nothing is sent.
        records.add(new JSONObject().put("kind", "sms").put("to", to).put("date", now()).put("text", text));
    }

    /** Copies the allowed fields: references as ids, dates padded, icon paths kept relative. */
    private static void fill(JSONObject t, JSONObject b, List<String> fields) throws JSONException {
        for (String f : fields) {
            // Keys the body lacks are left unchanged.
            if (!b.has(f)) continue;
            Object v = b.get(f);
            if (v == JSONObject.NULL) { t.remove(f); continue; }
            // References become plain ids. beginTime, endTime, the two enroll times and
            // createdDate are normalised by date(). An iconUrl containing StubServer.RES keeps
            // only what follows its first occurrence.
            if (Arrays.asList("university", "area", "department", "createdByGroup").contains(f)) v = refId(v);
            else if (f.endsWith("Time") || f.equals("createdDate")) v = date(v.toString());
            else if (f.equals("iconUrl") && v.toString().contains(StubServer.RES)) v = v.toString().substring(v.toString().indexOf(StubServer.RES) + StubServer.RES.length());
            t.put(f, v);
        }
    }

    private static long refId(Object v) {
        // Accepts {"id":…}, a number or a numeric string. null, JSONObject.NULL (whose text "null"
        // does not parse) and other text give 0. Strings go through num, so only values in int
        // range survive.
        return v instanceof JSONObject ? ((JSONObject) v).optLong("id") : v instanceof Number ? ((Number) v).longValue() : v == null ? 0 : num(v.toString(), 0);
    }

    private static int num(String s, int dflt) {
        // Trims first; null, or text that is not an int, gives the default.
        try { return s == null ? dflt : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return dflt; }
    }

    /** "yyyy-M-d H:m[:s]" (the app sends unpadded whole-day times, B.7-9) to "yyyy-MM-dd HH:mm:ss". */
    static String date(String s) {
        Matcher m = DATE.matcher(s);
        // Text in any other format is returned trimmed but otherwise unchanged.
        if (!m.matches()) return s.trim();
        int[] n = new int[6];
        // Missing seconds become 0, so "2015-3-7 9:5" gives "2015-03-07 09:05:00".
        for (int i = 0; i < 6; i++) n[i] = m.group(i + 1) == null ? 0 : Integer.parseInt(m.group(i + 1));
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", n[0], n[1], n[2], n[3], n[4], n[5]);
    }

    /**
     * Local time, in the same layout date() outputs, so stored dates compare correctly as text.
     */
    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()); }
    /**
     * A deep copy made through the JSON text, so changes to the result never reach the stored row.
     */
    private static JSONObject copy(JSONObject o) throws JSONException { return new JSONObject(o.toString()); }
    private static Res ok(Object json) { return new Res(200, "application/json", json.toString()); }
    private static Res text(int code, String s) { return new Res(code, "text/plain", s); }
    /**
     * A 200 with the same {"message": …} envelope that errors use.
     */
    private static Res done(String msg) { return err(200, msg); }
    /**
     * The message is JSON-quoted, so quotes or backslashes in it still give valid JSON.
     */
    private static Res err(int code, String msg) { return new Res(code, "application/json", "{\"message\":" + JSONObject.quote(msg) + "}"); }
}
