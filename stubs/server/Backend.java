/*
 * Stand-in for the app's own backend (the InterfaceAddress.Api paths it calls, plus insertLink),
 * part of the replacement server: users, profiles, friendships, address books, nearby users,
 * feedback and saved links, all in memory. Parameter names and reply shapes are those the app's
 * callers send and read.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.ReplacementServer.Fail;
import server.ReplacementServer.Req;

final class Backend {

    /** utils.ConstantUtil.SYS_ID: the app's own account, a friend of every user. */
    static final long SYS_ID = 200400666668L;

    private final ReplacementServer server;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, User> byMobile = new HashMap<>();
    /** "a>b" while user a follows user b; both directions make a friendship. */
    private final Set<String> follows = new HashSet<>();
    /** Each user's uploaded address book: {name, phone}. */
    private final Map<Long, List<String[]>> contacts = new HashMap<>();
    private final Map<Long, Set<Long>> hidden = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final Map<Long, JsonObject> links = new LinkedHashMap<>();
    private long nextUserId = 10001;
    private long nextLinkId = 1;

    private static final class User {
        long id;
        String mobile;
        String nick;
        int gender;
        String avatar = "";
        String email = "";
        String title = "";
        double latitude;
        double longitude;
        boolean located;
        boolean positionOn = true;
        String picWidth = "0";
        String picHeight = "0";
        String picType = "0";
        /** The code of the login that created the user, until a new code is asked: a replay still answers 0. */
        String firstCode;
    }

    Backend(ReplacementServer server) {
        this.server = server;
        User sys = new User();
        sys.id = SYS_ID;
        sys.mobile = "";
        sys.nick = "TouchYo";
        users.put(SYS_ID, sys);
    }

    /** Answers one app call: the reply body, or null for a path the app's backend does not have. */
    String handle(String path, Req r) {
        switch (path) {
            case "/api/login/codeConfirm.api":
                return ok(login(r));
            case "/api/user/selectUserInfo.api":
                return ok(info(user(r.id("user_id"))));
            case "/api/user/modifyUserName.api":
                user(r.id("user_id")).nick = r.need("nick_name");
                return ok(info(user(r.id("user_id"))));
            case "/api/user/modifyUserTitle.api":
                user(r.id("user_id")).title = r.get("title") == null ? "" : r.get("title");
                return ok(info(user(r.id("user_id"))));
            case "/api/user/modifyUserGender.api":
                user(r.id("user_id")).gender = (int) r.id("gender");
                return ok(info(user(r.id("user_id"))));
            case "/api/user/updateUserLocation.api":
                User located = user(r.id("user_id"));
                located.latitude = r.number("latitude");
                located.longitude = r.number("longitude");
                located.located = true;
                return ok(info(located));
            case "/api/upload/uploadUserLogo.api":
                return ok(avatar(r));
            case "/api/user/modifyUserControlInfo.api":
                return ok(permission(r));
            case "/api/user/getFriendList.api":
                return ok(friendList(user(r.id("user_id")).id));
            case "/api/link/queryBadge.api":
                return ok(badge(user(r.id("userid")).id));
            case "/infoUp/upLoadContacts.api":
                return ok(uploadContacts(r));
            case "/social/getFriendsListWithStatus1.api":
                return ok(contactRows(user(r.id("user_id")).id, false));
            case "/social/queryAllContacts.api":
                return ok(contactRows(user(r.id("user_id")).id, true));
            case "/social/follow.api":
                return ok(follow(r));
            case "/social/reFollow.api":
                return ok(accept(r));
            case "/social/cancleFollow.api":
                return ok(unfollow(r));
            case "/api/link/insertuserobj.api":
                return ok(hide(r));
            case "/api/link/selectFriendbyMob.api":
                return search(r).toString();
            case "/social/getFriendsInTheSameCity.api":
                return ok(nearby(r));
            case "/api/link/insertSuggest.api":
                return ok(feedback(r));
            case "/api/link/insertLink.api":
                return ok(insertLink(r));
            case "/api/link/selectLink.api":
                return ok(selectLinks(user(r.id("userid")).id));
            case "/api/link/deleteLink.api":
                return ok(deleteLinks(r));
            default:
                return null;
        }
    }

    private static String ok(JsonElement obj) {
        return ReplacementServer.ok(obj);
    }

    private User user(long id) {
        User u = users.get(id);
        if (u == null) {
            throw new Fail("no such user " + id);
        }
        return u;
    }

    /** Compares phone numbers by their digits, the last 11 of them (a +86 prefix is dropped). */
    static String phone(String number) {
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        return digits.length() > 11 ? digits.substring(digits.length() - 11) : digits;
    }

    private JsonObject login(Req r) {
        String mobile = phone(r.need("mobile"));
        String code = r.need("code");
        if (!code.equals(server.cloud.code(mobile))) {
            throw new Fail("wrong verification code");
        }
        User u = byMobile.get(mobile);
        if (u == null) {
            u = new User();
            u.id = nextUserId++;
            u.mobile = mobile;
            u.nick = mobile;
            u.firstCode = code;
            users.put(u.id, u);
            byMobile.put(mobile, u);
            follows.add(u.id + ">" + SYS_ID);
            follows.add(SYS_ID + ">" + u.id);
        }
        JsonObject obj = new JsonObject();
        obj.addProperty("type", code.equals(u.firstCode) ? 0 : 1);
        obj.add("userInfo", profile(u));
        return obj;
    }

    void codeRequested(String mobile) {
        User u = byMobile.get(mobile);
        if (u != null) {
            u.firstCode = null;
        }
    }

    private JsonObject info(User u) {
        JsonObject obj = new JsonObject();
        obj.add("userInfo", profile(u));
        return obj;
    }

    /** The fields bean.UserProfile reads, userProfile and userMobile always present. */
    private JsonObject profile(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.id);
        o.addProperty("nick_name", u.nick);
        o.addProperty("lid", 0);
        o.addProperty("gender", u.gender);
        o.addProperty("avatar", u.avatar);
        o.addProperty("email", u.email);
        JsonObject profile = new JsonObject();
        profile.addProperty("title", u.title);
        profile.addProperty("latitude", u.latitude);
        profile.addProperty("longitude", u.longitude);
        o.add("userProfile", profile);
        JsonObject mobile = new JsonObject();
        mobile.addProperty("mobile", u.mobile);
        o.add("userMobile", mobile);
        return o;
    }

    private JsonObject avatar(Req r) {
        User u = user(r.id("user_id"));
        byte[] data = r.files.get("file");
        if (data == null || data.length == 0) {
            throw new Fail("missing file");
        }
        u.avatar = "/files/" + server.store(data, r.fileNames.get("file"));
        u.picWidth = r.get("width") == null ? "0" : r.get("width");
        u.picHeight = r.get("height") == null ? "0" : r.get("height");
        u.picType = r.get("type") == null ? "0" : r.get("type");
        return info(u);
    }

    /** type 0 is the position switch: param 0 hides the user from nearby lists, 1 shows them. */
    private JsonObject permission(Req r) {
        User u = user(r.id("user_id"));
        if (r.id("type") != 0) {
            throw new Fail("unknown permission type " + r.get("type"));
        }
        u.positionOn = r.id("param") != 0;
        JsonObject obj = new JsonObject();
        obj.addProperty("data", true);
        return obj;
    }

    /** 1 addable, 2 they follow me, 3 friends, 4 I follow them; as seen by me. */
    private int status(long me, long other) {
        boolean out = follows.contains(me + ">" + other);
        boolean in = follows.contains(other + ">" + me);
        return out && in ? 3 : out ? 4 : in ? 2 : 1;
    }

    private JsonObject friendList(long me) {
        JsonArray list = new JsonArray();
        for (User u : users.values()) {
            if (u.id != me && status(me, u.id) == 3) {
                list.add(profile(u));
            }
        }
        JsonObject obj = new JsonObject();
        obj.add("friendList", list);
        return obj;
    }

    /** "1" while someone waits for me to accept their follow request. */
    private JsonObject badge(long me) {
        String badge = "0";
        for (User u : users.values()) {
            if (u.id != me && status(me, u.id) == 2) {
                badge = "1";
            }
        }
        JsonObject obj = new JsonObject();
        obj.addProperty("badge", badge);
        return obj;
    }

    private JsonObject uploadContacts(Req r) {
        long me = user(r.id("user_id")).id;
        List<String[]> book = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(r.need("contactsJSON")).getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            String number = c.has("phone") ? c.get("phone").getAsString() : "";
            String name = c.has("phone_user") && !c.get("phone_user").isJsonNull() ? c.get("phone_user").getAsString() : "";
            if (!phone(number).isEmpty()) {
                book.add(new String[]{name.isEmpty() ? number : name, number});
            }
        }
        contacts.put(me, book);
        JsonObject obj = new JsonObject();
        obj.addProperty("count", book.size());
        return obj;
    }

    /**
     * My address book matched to registered users (status as seen by me, 0 = not registered). The
     * add-friends list (all = false) leaves out hidden users and adds the users I have a follow
     * relation with who are not in the book, so a request from a stranger can be accepted.
     */
    private JsonArray contactRows(long me, boolean all) {
        JsonArray rows = new JsonArray();
        Set<Long> seen = new HashSet<>();
        Set<Long> hide = all ? Collections.<Long>emptySet() : hidden.getOrDefault(me, Collections.<Long>emptySet());
        for (String[] c : contacts.getOrDefault(me, Collections.<String[]>emptyList())) {
            User u = byMobile.get(phone(c[1]));
            if (u != null && (u.id == me || hide.contains(u.id) || !seen.add(u.id))) {
                continue;
            }
            rows.add(row(me, u, c[0], c[1]));
        }
        for (User u : users.values()) {
            if (!all && u.id != me && u.id != SYS_ID && !seen.contains(u.id) && !hide.contains(u.id)
                    && status(me, u.id) != 1) {
                rows.add(row(me, u, u.nick, u.mobile));
            }
        }
        return rows;
    }

    /** One bean.AddFriends: profile fields, status, a non-empty sort title, book name and number. */
    private JsonObject row(long me, User u, String name, String number) {
        JsonObject o;
        if (u != null) {
            o = profile(u);
        } else {
            User unknown = new User();
            unknown.mobile = number;
            unknown.nick = name;
            o = profile(unknown);
        }
        char first = name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
        o.addProperty("status", u == null ? 0 : status(me, u.id));
        o.addProperty("title", first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
        o.addProperty("addressListName", name);
        o.addProperty("mobileNumber", number);
        return o;
    }

    /** from_userid asks to follow to_userid; the target's installations get a push. */
    private JsonObject follow(Req r) {
        long from = user(r.id("from_userid")).id;
        long to = user(r.id("to_userid")).id;
        if (from == to) {
            throw new Fail("cannot follow oneself");
        }
        if (follows.add(from + ">" + to)) {
            JsonObject data = new JsonObject();
            data.addProperty("action", "com.ds.intent.action.PUSH_NOTIFICATION_OPEN");
            data.addProperty("badge", "true");
            server.cloud.pushToUser(String.valueOf(to), data);
        }
        return statusReply(from, to);
    }

    /** from_userid accepts the follow request of to_userid: both are friends. */
    private JsonObject accept(Req r) {
        long from = user(r.id("from_userid")).id;
        long to = user(r.id("to_userid")).id;
        if (!follows.contains(to + ">" + from)) {
            throw new Fail("no follow request from " + to);
        }
        follows.add(from + ">" + to);
        return statusReply(from, to);
    }

    /** Ends the friendship (and any request) between the two users, both ways. */
    private JsonObject unfollow(Req r) {
        long from = user(r.id("from_userid")).id;
        long to = user(r.id("to_userid")).id;
        follows.remove(from + ">" + to);
        follows.remove(to + ">" + from);
        return statusReply(from, to);
    }

    private JsonObject statusReply(long me, long other) {
        JsonObject obj = new JsonObject();
        obj.addProperty("status", status(me, other));
        return obj;
    }

    private JsonObject hide(Req r) {
        long me = user(r.id("userid")).id;
        long other = user(r.id("objid")).id;
        hidden.computeIfAbsent(me, k -> new HashSet<>()).add(other);
        return new JsonObject();
    }

    /**
     * Search by phone number: a bare array of bean.CheckFriends. zone is "<country code>_<my id>";
     * a number nobody registered answers one row with status 0 and the number as username.
     */
    private JsonArray search(Req r) {
        String mobile = phone(r.need("mobile"));
        String zone = r.get("zone") == null ? "" : r.get("zone");
        long me = parseId(zone.substring(zone.indexOf('_') + 1));
        JsonArray result = new JsonArray();
        User u = byMobile.get(mobile);
        if (u != null && u.id == me) {
            return result;
        }
        JsonObject o = u == null ? userinfo(new User()) : userinfo(u);
        o.addProperty("userid", u == null ? "" : String.valueOf(u.id));
        o.addProperty("status", u == null ? "0" : String.valueOf(status(me, u.id)));
        o.addProperty("username", u == null ? mobile : u.nick);
        result.add(o);
        return result;
    }

    /** The user's name and avatar picture as search results and saved links carry them. */
    private JsonObject userinfo(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("username", u.nick == null ? "" : u.nick);
        o.addProperty("picid", u.avatar);
        o.addProperty("width", u.picWidth);
        o.addProperty("height", u.picHeight);
        o.addProperty("type", u.picType);
        o.addProperty("tag", "");
        return o;
    }

    /** Located users with the position switch on within `distance` km, nearest first. */
    private JsonArray nearby(Req r) {
        long me = user(r.id("user_id")).id;
        double lat = r.number("latitude");
        double lng = r.number("longitude");
        double limit = r.get("distance") == null ? Double.MAX_VALUE : r.number("distance");
        List<Object[]> found = new ArrayList<>();
        for (User u : users.values()) {
            double km = distanceKm(lat, lng, u.latitude, u.longitude);
            if (u.id != me && u.located && u.positionOn && km <= limit) {
                found.add(new Object[]{km, u});
            }
        }
        found.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
        JsonArray list = new JsonArray();
        for (Object[] f : found) {
            User u = (User) f[1];
            JsonObject o = profile(u);
            o.addProperty("distance", (Double) f[0]);
            o.addProperty("latitude", u.latitude);
            o.addProperty("longitude", u.longitude);
            list.add(o);
        }
        return list;
    }

    /** Great-circle distance (haversine) in kilometres. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0088 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private JsonObject feedback(Req r) {
        String entry = user(r.id("userid")).id + ": " + r.need("suggestContent");
        if (!feedback.contains(entry)) {
            feedback.add(entry);
            System.out.println("Feedback from " + entry);
        }
        return new JsonObject();
    }

    /** Saves a link (the fields bean.Collection reads back); the same url and objectid again updates it. */
    private JsonObject insertLink(Req r) {
        long me = user(r.id("userid")).id;
        String url = r.need("url");
        String objectid = r.get("objectid") == null ? "" : r.get("objectid");
        JsonObject link = null;
        for (JsonObject l : links.values()) {
            if (l.get("userid").getAsString().equals(String.valueOf(me)) && l.get("url").getAsString().equals(url)
                    && l.get("objectid").getAsString().equals(objectid)) {
                link = l;
            }
        }
        if (link == null) {
            link = new JsonObject();
            link.addProperty("id", String.valueOf(nextLinkId));
            links.put(nextLinkId++, link);
        }
        link.addProperty("userid", String.valueOf(me));
        link.addProperty("url", url);
        link.addProperty("objectid", objectid);
        for (String key : new String[]{"urlTitle", "urlImage", "urlContext", "fromWeb", "flog"}) {
            link.addProperty(key, r.get(key) == null ? "" : r.get(key));
        }
        link.addProperty("dateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        JsonObject obj = new JsonObject();
        obj.addProperty("id", link.get("id").getAsString());
        return obj;
    }

    /**
     * The user's saved links, newest first; userinfo is the user named by objectid (who shared
     * the link) when there is one, else the saving user.
     */
    private JsonObject selectLinks(long me) {
        JsonArray list = new JsonArray();
        for (JsonObject l : links.values()) {
            if (l.get("userid").getAsString().equals(String.valueOf(me))) {
                JsonObject item = l.deepCopy();
                User from = users.get(parseId(l.get("objectid").getAsString()));
                item.add("userinfo", userinfo(from != null ? from : users.get(me)));
                list.add(item);
            }
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            newestFirst.add(list.get(i));
        }
        JsonObject obj = new JsonObject();
        obj.add("list", newestFirst);
        return obj;
    }

    /** user_id with id deletes that link; a bare userid deletes all of that user's links. */
    private JsonObject deleteLinks(Req r) {
        boolean all = r.get("id") == null;
        String owner = String.valueOf(user(r.id(all ? "userid" : "user_id")).id);
        int deleted = 0;
        for (Iterator<JsonObject> it = links.values().iterator(); it.hasNext(); ) {
            JsonObject l = it.next();
            if (l.get("userid").getAsString().equals(owner) && (all || l.get("id").getAsString().equals(r.get("id")))) {
                it.remove();
                deleted++;
            }
        }
        JsonObject obj = new JsonObject();
        obj.addProperty("deleted", deleted);
        return obj;
    }

    private static long parseId(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
