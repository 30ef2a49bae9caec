// Stand-in for the weather service (an outside server, api.openweathermap.org, that can't be had here): answers, on
// 127.0.0.1 and a free port, the two requests WeatherHelper makes, GET data/2.5/weather (the current weather) and
// GET data/2.5/forecast/daily (one entry a day from today, "cnt" days), for the "lat"/"lon" given, from weather.json.
// The app reaches it through WeatherHelper's base-URL setting (WeatherHelper.PREF_WEATHER_SERVER).
package com.lorvivik.standin.weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Map;

public final class WeatherStandIn {
    private static HttpServer sServer;

    /** Starts the stand-in (stopping the one running) and returns its base URL, e.g. http://127.0.0.1:40124. */
    public static synchronized String start() {
        stop();
        try {
            JSONObject data = load();
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            sServer.createContext("/", exchange -> handle(exchange, data));
            sServer.start();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot start the weather stand-in", e);
        }
        return "http://127.0.0.1:" + sServer.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    private static JSONObject load() throws IOException, JSONException {
        try (InputStream in = WeatherStandIn.class.getResourceAsStream("weather.json")) {
            if (in == null) {
                throw new IOException("weather.json is not on the class path");
            }
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static void handle(HttpExchange exchange, JSONObject data) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            // Only lat and lon are checked, so this stub answers without an API key, whereas
            // OpenWeatherMap answers 401 when the appid parameter is missing or invalid.
            if (!query.containsKey("lat") || !query.containsKey("lon")) {
                status = 400;
                answer = new JSONObject().put("cod", "400").put("message", "Nothing to geocode");
            } else if (path.equals("/data/2.5/weather")) {
                // The file's values are sent as they stand, whatever the units and lang parameters
                // ask for, whereas OpenWeatherMap converts temperatures (kelvin by default,
                // Celsius for units=metric) and translates the descriptions.
                answer = new JSONObject(data.getJSONObject("current").toString())
                        .put("coord", coord(query)).put("dt", System.currentTimeMillis() / 1000L).put("cod", 200);
            } else if (path.equals("/data/2.5/forecast/daily")) {
                answer = forecast(data.getJSONArray("daily"), query);
            } else {
                status = 404;
                answer = new JSONObject().put("cod", "404").put("message", "Internal error");
            }
        } catch (JSONException | NumberFormatException e) {
            status = 400;
            answer = new JSONObject();
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The file's days from today on ("dt": noon UTC of the day, in s), at most "cnt" of them. */
    private static JSONObject forecast(JSONArray daily, Map<String, String> query) throws JSONException {
        int count = query.containsKey("cnt") ? Math.min(Integer.parseInt(query.get("cnt")), daily.length()) : daily.length();
        long today = LocalDate.now(ZoneOffset.UTC).atTime(12, 0).toEpochSecond(ZoneOffset.UTC);
        JSONArray list = new JSONArray();
        for (int day = 0; day < count; day++) {
            list.put(new JSONObject(daily.getJSONObject(day).toString()).put("dt", today + day * 86400L));
        }
        return new JSONObject().put("city", new JSONObject().put("coord", coord(query)))
                .put("cod", "200").put("cnt", count).put("list", list);
    }

    private static JSONObject coord(Map<String, String> query) throws JSONException {
        return new JSONObject().put("lat", Double.parseDouble(query.get("lat"))).put("lon", Double.parseDouble(query.get("lon")));
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length == 2 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }
}
