/*
 * Stand-in for the app's REST backend (the server behind network.DrService): a small HTTP server
 * (com.sun.net.httpserver + Gson) with an in-memory store of users, follows, follow requests,
 * activity, mails and match history. Every call needs the "api_key" header holding the user_id
 * (the signed-in uid) of a stored user, else 401 with {"statusCode":401,"message":...}; only
 * POST user?update=0 creates a user for a new key. Wherever a user id is taken, the numeric id
 * and the user_id string are both accepted.
 * Run: java backend.BackendServer [port] (default 8089). Tests: start(port), reset().
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class BackendServer {

    private static class User {
        Integer id;
        String user_id, name, gender, coins, image;
        transient String one_signal_id;
        transient boolean is_private;
        transient Set<Integer> following = new LinkedHashSet<>();
    }

    private static class UserBody {
        String gender, name, image, one_signal_id, coins;
        boolean is_private;
    }

    private static class FollowRequest {
        String id;
        User requested_by;
        transient User to;
    }

    private static class ActivityEntry {
        String type;
        User user_profile_id;
        FollowRequest follow_request;
        transient User owner;
    }

    private static class Review {
        boolean accept;
    }

    private static class Mail {
        String mail_id, text, user_profile_id, sent_from_id;
        transient boolean read;
    }

    private static class MatchHistory {
        String user_profile_id, matched_with_id;
    }

    private static class ApiException extends Exception {
        final int status;

        ApiException(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Gson gson = new Gson();
    private final List<User> users = new ArrayList<>();
    private final List<FollowRequest> requests = new ArrayList<>();
    private final List<ActivityEntry> activities = new ArrayList<>();
    private final List<Mail> mails = new ArrayList<>();
    private final List<MatchHistory> matches = new ArrayList<>();
    private int nextRequestId = 1;

    private BackendServer(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
    }

    public synchronized void reset() {
        users.clear();
        requests.clear();
        activities.clear();
        mails.clear();
        matches.clear();
        nextRequestId = 1;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port + "/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = route(exchange);
        } catch (ApiException e) {
            status = e.status;
            answer = error(status, e.getMessage());
        } catch (JsonParseException e) {
            status = 400;
            answer = error(status, "Bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = error(status, String.valueOf(e));
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject error(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("statusCode", status);
        error.addProperty("message", message);
        return error;
    }

    private Object route(HttpExchange exchange) throws IOException, ApiException {
        String method = exchange.getRequestMethod();
        String[] p = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/+");
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String apiKey = exchange.getRequestHeaders().getFirst("api_key");
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");

        if (post && p.length == 1 && p[0].equals("user"))
            return createUpdateUser(apiKey, parse(body, UserBody.class), query.get("update"));

        User me = users.stream().filter(u -> u.user_id.equals(apiKey)).findFirst().orElse(null);
        if (me == null)
            throw new ApiException(401, "Unknown api key");

        if (p.length == 2 && p[0].equals("profile") && get)
            return profile(me, findUser(p[1]));
        if (p.length == 3 && p[0].equals("profile") && p[2].equals("follow") && post)
            return follow(me, findUser(p[1]));
        if (p.length == 3 && p[0].equals("profile") && p[2].equals("follow-request") && post)
            return requestFollow(me, findUser(p[1]));
        if (p.length == 2 && p[0].equals("follow-requests") && p[1].equals("new") && get)
            return yesNo(requests.stream().anyMatch(r -> r.to == me));
        if (p.length == 3 && p[0].equals("follow-requests") && p[2].equals("review") && post)
            return review(me, p[1], parse(body, Review.class));
        if (p.length == 3 && p[0].equals("mails") && p[1].equals("new") && get) {
            User user = findUser(p[2]);
            return yesNo(mails.stream().anyMatch(m -> !m.read && lookUp(m.user_profile_id) == user));
        }
        if (p.length == 1 && p[0].equals("mails") && post) {
            Mail mail = parse(body, Mail.class);
            if (mail.mail_id == null)
                throw new ApiException(400, "mail_id is required");
            mails.add(mail);
            return true;
        }
        if (p.length == 1 && p[0].equals("mails") && get) {
            List<Mail> mine = new ArrayList<>();
            for (Mail mail : mails)
                if (lookUp(mail.user_profile_id) == me)
                    mine.add(mail);
            Collections.reverse(mine);
            return mine;
        }
        if (p.length == 3 && p[0].equals("mails") && p[2].equals("read") && post) {
            for (Mail mail : mails)
                if (mail.mail_id.equals(p[1])) {
                    mail.read = true;
                    return 1;
                }
            throw new ApiException(404, "Mail not found");
        }
        if (p.length == 1 && p[0].equals("matches") && post) {
            matches.add(parse(body, MatchHistory.class));
            return true;
        }
        if (p.length == 1 && p[0].equals("matches") && get) {
            List<MatchHistory> mine = new ArrayList<>();
            for (MatchHistory match : matches)
                if (lookUp(match.user_profile_id) == me)
                    mine.add(match);
            Collections.reverse(mine);
            return mine;
        }
        if (p.length == 1 && p[0].equals("friends") && get) {
            List<User> friends = new ArrayList<>();
            for (Integer id : me.following)
                friends.add(users.get(id - 1));
            return friends;
        }
        if (p.length == 1 && p[0].equals("activity") && get) {
            List<ActivityEntry> mine = new ArrayList<>();
            for (ActivityEntry entry : activities)
                if (entry.owner == me)
                    mine.add(entry);
            Collections.reverse(mine);
            return mine;
        }
        if (p.length == 2 && p[0].equals("users") && p[1].equals("search") && get) {
            String name = query.getOrDefault("name", "").toLowerCase(Locale.ROOT);
            List<User> found = new ArrayList<>();
            for (User user : users)
                if (user != me && user.name != null && user.name.toLowerCase(Locale.ROOT).contains(name))
                    found.add(user);
            return found;
        }
        throw new ApiException(404, "No such call: " + method + " " + exchange.getRequestURI().getPath());
    }

    private User createUpdateUser(String apiKey, UserBody body, String update) throws ApiException {
        if (apiKey == null || apiKey.isEmpty())
            throw new ApiException(401, "Missing api key");
        User user = users.stream().filter(u -> u.user_id.equals(apiKey)).findFirst().orElse(null);
        if ("0".equals(update)) {
            if (user == null) {
                if (body.name == null || body.name.trim().isEmpty() || body.gender == null)
                    throw new ApiException(400, "name and gender are required");
                user = new User();
                user.id = users.size() + 1;
                user.user_id = apiKey;
                user.coins = body.coins != null ? body.coins : "0";
                users.add(user);
            }
            // A known key refreshes the profile fields; its coins are kept.
        } else if ("1".equals(update)) {
            if (user == null)
                throw new ApiException(401, "Unknown api key");
            if (body.coins != null)
                user.coins = body.coins;
        } else {
            throw new ApiException(400, "update must be 0 or 1");
        }
        if (body.name != null)
            user.name = body.name;
        if (body.gender != null)
            user.gender = body.gender;
        if (body.image != null)
            user.image = body.image;
        if (body.one_signal_id != null)
            user.one_signal_id = body.one_signal_id;
        user.is_private = body.is_private;
        return user;
    }

    private JsonObject profile(User me, User user) {
        JsonObject profile = gson.toJsonTree(user).getAsJsonObject();
        profile.addProperty("is_following", me.following.contains(user.id) ? 1 : 0);
        profile.addProperty("is_follow_requested", findRequest(me, user) != null ? 1 : 0);
        profile.addProperty("is_private", user.is_private ? 1 : 0);
        return profile;
    }

    private JsonObject follow(User me, User user) throws ApiException {
        if (user == me)
            throw new ApiException(400, "You cannot follow yourself");
        boolean followed;
        if (me.following.remove(user.id)) {
            activities.removeIf(a -> a.owner == user && a.user_profile_id == me && a.type.equals("follow"));
            followed = false;
        } else if (user.is_private) {
            throw new ApiException(403, "This profile is private; send a follow request");
        } else {
            me.following.add(user.id);
            ActivityEntry entry = new ActivityEntry();
            entry.type = "follow";
            entry.owner = user;
            entry.user_profile_id = me;
            activities.add(entry);
            followed = true;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", 1);
        answer.addProperty("followed", followed);
        return answer;
    }

    private JsonObject requestFollow(User me, User user) throws ApiException {
        if (user == me)
            throw new ApiException(400, "You cannot follow yourself");
        if (!me.following.contains(user.id) && findRequest(me, user) == null) {
            FollowRequest request = new FollowRequest();
            request.id = String.valueOf(nextRequestId++);
            request.requested_by = me;
            request.to = user;
            requests.add(request);
            ActivityEntry entry = new ActivityEntry();
            entry.type = "follow_request";
            entry.owner = user;
            entry.user_profile_id = me;
            entry.follow_request = request;
            activities.add(entry);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", 1);
        return answer;
    }

    private JsonObject review(User me, String requestId, Review review) throws ApiException {
        FollowRequest request = null;
        for (FollowRequest r : requests)
            if (r.id.equals(requestId) && r.to == me)
                request = r;
        if (request == null)
            throw new ApiException(404, "Follow request not found");
        requests.remove(request);
        final FollowRequest reviewed = request;
        activities.removeIf(a -> a.follow_request == reviewed);
        if (review.accept)
            request.requested_by.following.add(me.id);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", 1);
        answer.addProperty("followed", review.accept);
        return answer;
    }

    private FollowRequest findRequest(User from, User to) {
        for (FollowRequest r : requests)
            if (r.requested_by == from && r.to == to)
                return r;
        return null;
    }

    /** The user whose user_id or numeric id is the given string, or null. */
    private User lookUp(String id) {
        if (id == null)
            return null;
        for (User user : users)
            if (user.user_id.equals(id))
                return user;
        for (User user : users)
            if (user.id.toString().equals(id))
                return user;
        return null;
    }

    private User findUser(String id) throws ApiException {
        User user = lookUp(id);
        if (user == null)
            throw new ApiException(404, "User not found");
        return user;
    }

    private List<String> yesNo(boolean yes) {
        return Collections.singletonList(yes ? "yes" : "no");
    }

    private <T> T parse(String body, Class<T> type) throws ApiException {
        T value = gson.fromJson(body, type);
        if (value == null)
            throw new ApiException(400, "Missing body");
        return value;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null)
            return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }
}
