// Stand-in for the news server that NewsLibrary GETs its list from (R.string.news_url), on loopback.
// GET /news?language=..&country=.. answers the entries of news.json beside it whose language and country (where
// an entry has one) match the request's, each with an imageLink to this server; GET /images/<id>.png answers
// that entry's picture, a plain PNG in its colour. Anything else gets 404.
// Run: main(port).
package com.talbevio.servers;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsServer extends StubServer {
    private static final String[] FILTERS = {"language", "country"};

    public NewsServer(int port) throws Exception {
        super(port, "news.json");
    }

    public static void main(String[] args) throws Exception {
        new NewsServer(Integer.parseInt(args[0]));
        System.out.println("news server on http://localhost:" + args[0] + "/");
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        byte[] body = null;
        try {
            if (path.equals("/news")) {
                body = list(query(exchange.getRequestURI().getRawQuery()), base).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                body = picture(path.substring("/images/".length(), path.length() - ".png".length()));
            }
        } catch (JSONException e) {
            body = null;
        }
        send(exchange, body == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, body);
    }

    private String list(Map<String, String> request, String base) throws JSONException {
        JSONArray news = data.getJSONArray("news");
        JSONArray found = new JSONArray();
        for (int i = 0; i < news.length(); i++) {
            JSONObject entry = news.getJSONObject(i);
            if (matches(entry, request)) {
                found.put(new JSONObject(entry.toString()).put("imageLink", base + "images/" + entry.getString("id") + ".png"));
            }
        }
        return found.toString();
    }

    private byte[] picture(String id) throws JSONException, IOException {
        JSONArray news = data.getJSONArray("news");
        for (int i = 0; i < news.length(); i++) {
            JSONObject entry = news.getJSONObject(i);
            if (entry.getString("id").equals(id)) {
                BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
                int rgb = Color.decode(entry.getString("color")).getRGB();
                for (int y = 0; y < image.getHeight(); y++) {
                    for (int x = 0; x < image.getWidth(); x++) {
                        image.setRGB(x, y, rgb);
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                return out.toByteArray();
            }
        }
        return null;
    }

    private static boolean matches(JSONObject entry, Map<String, String> request) {
        for (String field : FILTERS) {
            String asked = request.get(field);
            if (entry.has(field) && asked != null && !asked.isEmpty() && !entry.optString(field).equalsIgnoreCase(asked)) {
                return false;
            }
        }
        return true;
    }
}
