// Stand-in for the theme's backend that AsyncRequest POSTs to (R.string.theme_backend_url), on loopback.
// Answers getSurveys, sendSurvey, getPromoWidgetApps and the recommended-apps methods of RecommendedLibrary
// from theme_backend.json beside it, keeping the entries whose theme, locale, country and category (where an
// entry has one) match the request's; keeps the survey answers sent (in memory): a client's answered surveys
// are left out of its later getSurveys. An unknown method gets 404. GET icons/<name> serves the icon of that
// name from the icons folder beside it (the promo widgets' and the recommended apps' icons). GET impression/<name>
// (a recommended app's impression link) is answered 200 and kept.
// Run: main(port).
package com.talbevio.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeBackendServer extends StubServer {
    private static final String[] FILTERS = {"theme", "locale", "country", "category"};

    private final List<JSONObject> sentSurveys = new ArrayList<JSONObject>();
    private final List<String> impressions = new ArrayList<String>();

    public ThemeBackendServer(int port) throws Exception {
        super(port, "theme_backend.json");
    }

    public static void main(String[] args) throws Exception {
        new ThemeBackendServer(Integer.parseInt(args[0]));
        System.out.println("theme backend on http://localhost:" + args[0] + "/");
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring(1);
        if (method.startsWith("icons/")) {
            sendIcon(exchange, method);
            return;
        }
        if (method.startsWith("impression/")) {
            synchronized (this) {
                impressions.add(method.substring("impression/".length()));
            }
            send(exchange, HttpURLConnection.HTTP_OK, null);
            return;
        }
        int status = HttpURLConnection.HTTP_OK;
        String reply;
        try {
            reply = answer(method, new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (reply == null) {
                status = HttpURLConnection.HTTP_NOT_FOUND;
                reply = "unknown method " + method;
            }
        } catch (JSONException e) {
            status = HttpURLConnection.HTTP_BAD_REQUEST;
            reply = e.getMessage();
        }
        send(exchange, status, reply.getBytes(StandardCharsets.UTF_8));
    }

    // the impressions received, by name
    public synchronized List<String> impressions() {
        return new ArrayList<String>(impressions);
    }

    // the icons that the entries link to, from the icons folder beside this class
    private static void sendIcon(HttpExchange exchange, String path) throws IOException {
        try (InputStream in = ThemeBackendServer.class.getResourceAsStream(path)) {
            send(exchange, in == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, in == null ? null : in.readAllBytes());
        }
    }

    private synchronized String answer(String method, JSONObject request) throws JSONException {
        if (method.equals("sendSurvey")) {
            sentSurveys.add(request);
            return "{\"result\":\"ok\"}";
        }
        JSONArray entries = data.optJSONArray(method);
        if (entries == null) {
            return null;
        }
        JSONArray found = new JSONArray();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if (matches(entry, request)
                    && !(method.equals("getSurveys") && answered(request.optString("clientID"), entry.getString("id")))) {
                found.put(entry);
            }
        }
        if (method.equals("getSurveys")) {
            return new JSONObject().put("survey", found).toString();
        }
        if (method.equals("getPromoWidgetApps")) {
            return found.toString();
        }
        JSONObject byCategory = new JSONObject();
        for (int i = 0; i < found.length(); i++) {
            byCategory.append(found.getJSONObject(i).getString("category"), found.getJSONObject(i));
        }
        return byCategory.toString();
    }

    private static boolean matches(JSONObject entry, JSONObject request) {
        for (String field : FILTERS) {
            if (entry.has(field) && request.has(field) && !entry.optString(field).equals(request.optString(field))) {
                return false;
            }
        }
        return true;
    }

    private boolean answered(String clientID, String surveyID) {
        for (JSONObject sent : sentSurveys) {
            JSONArray surveys = sent.optJSONArray("surveys");
            for (int i = 0; surveys != null && sent.optString("clientID").equals(clientID) && i < surveys.length(); i++) {
                if (surveys.optJSONObject(i).optString("surveyID").equals(surveyID)) {
                    return true;
                }
            }
        }
        return false;
    }
}
