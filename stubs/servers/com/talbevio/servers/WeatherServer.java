// Stand-in for OpenWeatherMap 2.5 and a reverse geocoder, on loopback (R.string.weather_url, R.string.geocoder_url).
// GET data/2.5/weather?q=<city> or ?lat=..&lon=.. (the queries GetWeatherTask sends; units=metric gives Celsius,
// imperial Fahrenheit, none Kelvin, lang picks the description) and GET reverse?lat=..&lon=..&format=json (the
// Nominatim-style query MGeocoder sends) answer from the places in weather.json beside it: the place named by q,
// or the nearest one to the coordinates. An unknown city gets OpenWeatherMap's 404.
// Run: main(port).
package com.talbevio.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherServer extends StubServer {
    public WeatherServer(int port) throws Exception {
        super(port, "weather.json");
    }

    public static void main(String[] args) throws Exception {
        new WeatherServer(Integer.parseInt(args[0]));
        System.out.println("weather on http://localhost:" + args[0] + "/");
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        int status = HttpURLConnection.HTTP_OK;
        String reply;
        try {
            JSONObject place = find(query);
            if (place == null) {
                status = query.containsKey("q") ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_BAD_REQUEST;
                reply = new JSONObject().put("cod", String.valueOf(status))
                        .put("message", status == HttpURLConnection.HTTP_NOT_FOUND ? "city not found" : "Nothing to geocode").toString();
            } else if (path.equals("/data/2.5/weather")) {
                reply = weather(place, query.get("units"), query.get("lang")).toString();
            } else if (path.equals("/reverse")) {
                reply = address(place).toString();
            } else {
                status = HttpURLConnection.HTTP_NOT_FOUND;
                reply = "unknown path " + path;
            }
        } catch (JSONException | NumberFormatException e) {
            status = HttpURLConnection.HTTP_BAD_REQUEST;
            reply = e.getMessage();
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, reply.getBytes(StandardCharsets.UTF_8));
    }

    /** The place named by q (the part before a comma), else the nearest to lat/lon, else null. */
    private JSONObject find(Map<String, String> query) throws JSONException {
        JSONArray places = data.getJSONArray("places");
        if (query.containsKey("q")) {
            String city = query.get("q").split(",")[0].trim();
            for (int i = 0; i < places.length(); i++) {
                if (places.getJSONObject(i).getString("name").equalsIgnoreCase(city)) {
                    return places.getJSONObject(i);
                }
            }
            return null;
        }
        if (!query.containsKey("lat") || !query.containsKey("lon")) {
            return null;
        }
        double lat = Math.toRadians(Double.parseDouble(query.get("lat")));
        double lon = Math.toRadians(Double.parseDouble(query.get("lon")));
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            double pLat = Math.toRadians(place.getDouble("lat"));
            double pLon = Math.toRadians(place.getDouble("lon"));
            // central angle between the two points (spherical law of cosines)
            double angle = Math.acos(Math.min(1, Math.sin(lat) * Math.sin(pLat)
                    + Math.cos(lat) * Math.cos(pLat) * Math.cos(lon - pLon)));
            if (angle < best) {
                best = angle;
                nearest = place;
            }
        }
        return nearest;
    }

    private static JSONObject weather(JSONObject place, String units, String lang) throws JSONException {
        double temp = place.getDouble("temp");
        if ("imperial".equals(units)) {
            temp = temp * 1.8 + 32;
        } else if (!"metric".equals(units)) {
            temp = temp + 273.15;
        }
        JSONObject descriptions = place.getJSONObject("description");
        String description = descriptions.optString(lang == null ? "en" : lang, descriptions.getString("en"));
        return new JSONObject()
                .put("coord", new JSONObject().put("lon", place.getDouble("lon")).put("lat", place.getDouble("lat")))
                .put("weather", new JSONArray().put(new JSONObject().put("id", place.getInt("id"))
                        .put("main", place.getString("main")).put("description", description)
                        .put("icon", place.getString("icon"))))
                .put("main", new JSONObject().put("temp", Math.round(temp * 100) / 100.0)
                        .put("humidity", place.getInt("humidity")))
                .put("sys", new JSONObject().put("country", place.getString("country_code")))
                .put("name", place.getString("name"))
                .put("cod", HttpURLConnection.HTTP_OK);
    }

    private static JSONObject address(JSONObject place) throws JSONException {
        return new JSONObject().put("lat", place.getDouble("lat")).put("lon", place.getDouble("lon"))
                .put("display_name", place.getString("name") + ", " + place.getString("country"))
                .put("address", new JSONObject().put("city", place.getString("name"))
                        .put("country", place.getString("country"))
                        .put("country_code", place.getString("country_code").toLowerCase()));
    }
}
