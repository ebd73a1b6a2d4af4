/*
 * A small working replacement for the eBlock Watch web service, which can't be
 * had here. JSON over HTTP on localhost (port 8080 by default, or the first
 * argument), state kept in memory. The texts that the real service would send
 * by SMS are only recorded in the outbox and printed.
 *
 * Billing stands in unpaid: asking for the "Paid" subscription (or opting in)
 * only puts the subscription text in the outbox; the user stays unsubscribed.
 * Only a test's own call of markSubscribed marks a user subscribed.
 */
package com.evrelix.eblockwatch.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

    static final String NOT_IN_A_COMMUNITY = "You are currently not in a community, please join a community";
    static final String SUBSCRIPTION_TEXT = "Reply Yes to subscribe to the eblockwatch Community Button service at R49 / month.";

    public static class User {
        public String username, name, surname, email, password, community, subscription, otp;
        public int id;
        public boolean subscribed;
        public final List<String[]> guardians = new ArrayList<String[]>(); // {Name, CellNumber}
    }

    private final Map<String, User> users = new LinkedHashMap<String, User>();
    public final List<String> communities = new ArrayList<String>();
    private final List<String> outbox = new ArrayList<String>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject answer;
                try {
                    answer = answer(exchange);
                } catch (JSONException e) {
                    answer = failure("Bad request: " + e.getMessage());
                }
                byte[] body = answer.toString().getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        System.out.println("eBlock Watch web service replacement on http://localhost:" + port);
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized User addUser(String username, String name, String surname, String email, String password) {
        User user = users.get(username);
        if (user == null) {
            user = new User();
            user.username = username;
            user.id = users.size() + 1;
            users.put(username, user);
        }
        user.name = name;
        user.surname = surname;
        user.email = email;
        user.password = password;
        return user;
    }

    public synchronized User user(String username) {
        return users.get(username);
    }

    /** Stands in for the user's "Yes" to the billing text; only a test calls it. */
    public synchronized void markSubscribed(String username) {
        users.get(username).subscribed = true;
    }

    public synchronized List<String> outbox() {
        return new ArrayList<String>(outbox);
    }

    private synchronized JSONObject answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath().toLowerCase();
        Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
        String body = read(exchange.getRequestBody());

        if (path.equals("/user/addupdateuser")) {
            return addUpdateUser(new JSONObject(body));
        }
        if (path.equals("/user/getusercommunities") && !isEmpty(query.get("searchPhrase"))) {
            return searchCommunity(query.get("searchPhrase"));
        }
        JSONObject fields = body.startsWith("{") ? new JSONObject(body) : null;
        String username = query.containsKey("username") ? query.get("username")
                : query.containsKey("userName") ? query.get("userName")
                : fields != null ? fields.optString("UserName")
                : body.startsWith("[") ? new JSONArray(body).getJSONObject(0).optString("UserName") : null;
        User user = users.get(username);
        if (user == null) {
            return failure("Unknown user " + username + ".");
        }

        if (path.equals("/user/login")) {
            return login(user, query.get("password"));
        } else if (path.equals("/user/getusersupportmembers")) {
            return new JSONObject().put("Success", true).put("Data", members(user.guardians));
        } else if (path.equals("/user/getmembersusersupports")) {
            List<String[]> supported = new ArrayList<String[]>();
            for (User each : users.values()) {
                for (String[] guardian : each.guardians) {
                    if (guardian[1].equals(user.username)) {
                        supported.add(new String[]{each.name + " " + each.surname, each.username});
                    }
                }
            }
            return new JSONObject().put("Success", true).put("Data", members(supported));
        } else if (path.equals("/user/getusercommunities")) {
            boolean inCommunity = user.community != null;
            return new JSONObject().put("Success", inCommunity).put("Community", inCommunity ? user.community : NOT_IN_A_COMMUNITY);
        } else if (path.equals("/user/optinrequest")) {
            sms(user.username, SUBSCRIPTION_TEXT);
            return new JSONObject().put("Success", true)
                    .put("Message", "A subscription request has been sent to " + user.username + ". Reply Yes to subscribe.");
        } else if (path.equals("/forgotpassword/forgotpassword")) {
            user.otp = String.valueOf(100000 + random.nextInt(900000));
            sms(user.username, "Your eblockwatch one-time PIN is " + user.otp);
            return new JSONObject().put("Success", true).put("Message", "A one-time PIN has been sent to " + user.username + ".");
        } else if (path.equals("/forgotpassword/resetpassword")) {
            if (user.otp == null || !user.otp.equals(query.get("otp"))) {
                return failure("The one-time PIN is not correct.");
            }
            user.otp = null;
            user.password = query.get("password");
            return new JSONObject().put("Success", true).put("Message", "Your password has been changed.");
        }

        // The calls below need a subscription
        if (!user.subscribed) {
            return failure("You are not subscribed to the Community Button service. Opt in to subscribe.").put("Subscribed", false);
        }
        if (path.equals("/user/updateusersupportmembers")) {
            JSONArray guardians = new JSONArray(body);
            user.guardians.clear();
            for (int i = 0; i < guardians.length(); i++) {
                JSONObject guardian = guardians.getJSONObject(i);
                user.guardians.add(new String[]{guardian.getString("Name"), guardian.getString("CellNumber")});
            }
            return success("Your " + user.guardians.size() + " guardians have been saved.");
        } else if (path.equals("/user/addcommunity")) {
            String community = fields.getString("Community");
            if (findCommunity(community, true) != null) {
                return failure("The community " + community + " already exists.").put("Subscribed", true);
            }
            communities.add(community);
            return success("The community " + community + " has been added.");
        } else if (path.equals("/user/updateusercommunities")) {
            String community = findCommunity(fields.getString("AsscociationName"), true);
            if (community == null) {
                return failure("There is no community called " + fields.getString("AsscociationName") + ".").put("Subscribed", true);
            }
            user.community = community;
            return success("You have joined " + community + ".");
        } else if (path.equals("/user/locate") || path.equals("/user/panic")) {
            if (user.guardians.isEmpty()) {
                return failure("You have no guardians to alert.").put("Subscribed", true);
            }
            String where = "https://maps.google.com/?q=" + query.get("lat") + "," + query.get("lon");
            String text = path.equals("/user/panic")
                    ? user.name + " " + user.surname + " needs help! Location: " + where
                    : user.name + " " + user.surname + " asked you to follow them: " + where;
            for (String[] guardian : user.guardians) {
                sms(guardian[1], text);
            }
            return success(user.guardians.size() + " guardians have been alerted.");
        }
        return failure("Unknown call " + path + ".");
    }

    private JSONObject addUpdateUser(JSONObject fields) throws JSONException {
        String username = fields.optString("Username");
        if (isEmpty(username) || isEmpty(fields.optString("Password"))) {
            return failure("A cell number and a password are needed.");
        }
        User user = addUser(username, fields.optString("Name"), fields.optString("Surname"),
                fields.optString("Email"), fields.optString("Password"));
        user.subscription = fields.optString("subscription");
        String message = "Your details have been saved.";
        if (user.subscription.equals("Paid") && !user.subscribed) {
            sms(username, SUBSCRIPTION_TEXT);
            message += " You will receive a text message requesting you to subscribe.";
        }
        return new JSONObject().put("Success", true).put("Message", message);
    }

    private JSONObject login(User user, String password) throws JSONException {
        if (!user.password.equals(password)) {
            return failure("The cell number or password is not correct.");
        }
        return new JSONObject().put("Success", true).put("id", user.id).put("Name", user.name)
                .put("Username", user.username).put("Surname", user.surname).put("Email", user.email)
                .put("Subscribed", user.subscribed).put("CityId", JSONObject.NULL)
                .put("SuburbId", JSONObject.NULL).put("ProvinceId", JSONObject.NULL);
    }

    private JSONObject searchCommunity(String phrase) throws JSONException {
        String community = findCommunity(phrase, false);
        if (community == null) {
            return failure("No community matches " + phrase + ".");
        }
        return new JSONObject().put("Success", true).put("Community", community);
    }

    /** The first community named so (whole), or whose name holds the phrase, ignoring case. */
    private String findCommunity(String phrase, boolean whole) {
        for (String community : communities) {
            if (whole ? community.equalsIgnoreCase(phrase) : community.toLowerCase().contains(phrase.toLowerCase())) {
                return community;
            }
        }
        return null;
    }

    private void sms(String number, String text) {
        outbox.add(number + ": " + text);
        System.out.println("SMS to " + number + ": " + text);
    }

    private static JSONArray members(List<String[]> people) throws JSONException {
        JSONArray data = new JSONArray();
        for (String[] person : people) {
            data.put(new JSONObject().put("Name", person[0]).put("CellNumber", person[1]));
        }
        return data;
    }

    private static JSONObject success(String message) throws JSONException {
        return new JSONObject().put("Success", true).put("Subscribed", true).put("Message", message);
    }

    private static JSONObject failure(String message) {
        try {
            return new JSONObject().put("Success", false).put("Message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    private static Map<String, String> parameters(String rawQuery) throws IOException {
        Map<String, String> parameters = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    parameters.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return parameters;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, read);
        }
        return body.toString("UTF-8");
    }
}
