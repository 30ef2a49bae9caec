/*
 * Fetches the current weather and a five-day daily forecast for the setup manager's current user
 * location from OpenWeatherMap. It reports the temperature, a weather icon and the first
 * severe-weather alert to one registered IWeather listener. A call to getCurrentWeather starts a
 * RequestTask on the current-weather URL: its background step reads the body and resolves the
 * icon, and its post-execute step parses the temperature, then launches a second task on the
 * forecast URL, whose result is scanned for alert codes. The single shared instance holds the
 * latest temperature, icon, alert text and date, plus the running task so stopAlert can cancel it.
 */
package com.lorvivik.connexoon.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.drarefen.epos.manager.EPSetupManager;
import com.drarefen.epos.models.UserLocation;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.fragments.ConnexoonHomeFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weather helper provieds method to handle weather alert and weather icon, temperature.
 */
public class WeatherHelper {

    /**
     * The placeholders in braces are filled in by getWeatherURL; units=metric makes temperatures
     * arrive in degrees Celsius.
     */
    private String weatherURL = "https://api.openweathermap.org/data/2.5/{method}?units=metric&lang={lang}&appid={appid}";

    /** Setting (default shared preferences): another origin for the weather service (a stand-in's); unset, the one above. */
    public static final String PREF_WEATHER_SERVER = "weather_server";

    /**
     * Holds the most recently started task; the forecast task overwrites the current-weather one,
     * so stopAlert cancels whichever was started last.
     */
    private RequestTask asynchTask = null;

    private double temperature;

    private int icon;

    /**
     * Set by getIcon to the last drawable resource id it resolved, or -1.
     */
    private static int lastIcon;

    private static double lastTemp;

    private IWeather listener;

    private static WeatherHelper _instance;

    /**
     * Lazily creates one shared instance; after resetInstance the next call builds a fresh one
     * with no listener and no cached values.
     */
    public static WeatherHelper getInstance() {
        if (_instance == null) {
            _instance = new WeatherHelper();
        }
        return _instance;
    }

    public static void resetInstance() {
        _instance = null;
    }

    public double getTemperature() {
        return temperature;
    }

    public int getIcon() {
        return icon;
    }

    public void clearIcon() {
        icon = 0;
    }

    /**
     * With null, the stored numeric icon is used, so icon 10 gives .../img/w/10.png; a non-null
     * code is inserted as given.
     */
    public String getIconURL(String showIcon) {
        return "http://openweathermap.org/img/w/" + (showIcon == null ? String.valueOf(icon) : showIcon) + ".png";
    }

    public String getAlertDescription() {
        return alertDescription;
    }

    private String alertDescription;

    public String getAlertDate() {
        return alertDate;
    }

    private String alertDate;

    public void registerListener(IWeather listener) {
        this.listener = listener;
    }

    /** Only the registered listener is removed: a newer screen may have registered meanwhile. */
    public void unregisterListener(IWeather listener) {
        if (this.listener == listener)
            this.listener = null;
    }

    /**
     * Only the first request starts here; the forecast request follows from onPostExecute once
     * current weather arrives, so alerts are not fetched when that first result is empty or not
     * JSON.
     */
    public void getCurrentWeather() {
        handleWeather();
    }

    /**
     * Returns null when there is no current user location, no method, or a blank latitude or
     * longitude, and callers then start no request. Example: ("forecast/daily", 5) yields
     * .../2.5/forecast/daily?units=metric&lang=<device
     * language>&appid=...&cnt=5&lat=<lat>&lon=<lon>.
     */
    private String getWeatherURL(final String methodType, int forecastCount) {
        UserLocation currentUserLoc = EPSetupManager.getInstance().getCurrentUserLocation();
        if ((currentUserLoc == null) || (methodType == null)) {
            return null;
        }
        String language = Locale.getDefault().getLanguage();
        String weatherUrlFinal = weatherURL.replace("{method}", methodType).replace("{appid}", "YOUR_OPENWEATHERMAP_APP_ID").replace("{lang}", language) ;
        String server = PreferenceManager.getDefaultSharedPreferences(Connexoon.CONTEXT).getString(PREF_WEATHER_SERVER, null);
        if (!TextUtils.isEmpty(server)) {
            // Only the scheme and host are swapped, so the /data/2.5/ path and the query stay as
            // built.
            weatherUrlFinal = weatherUrlFinal.replace("https://api.openweathermap.org", server);
        }
        // A count of 0, as in the current-weather call, adds no cnt parameter.
        if (forecastCount > 0) {
            weatherUrlFinal += "&cnt=" + forecastCount;
        }
        if (TextUtils.isEmpty(currentUserLoc.getLatitude().trim()) || TextUtils.isEmpty(currentUserLoc.getLongitude().trim())) {
            return null;
        }
        // The coordinates are trimmed only for the emptiness check above; they are appended as
        // stored.
        weatherUrlFinal += "&lat=" + currentUserLoc.getLatitude() + "&lon=" + currentUserLoc.getLongitude();
        return weatherUrlFinal;
    }

    public void stopAlert() {
        if (asynchTask != null) {
            asynchTask.cancel(true);
        }
    }

    private void handleWeather() {
        String urlStr = getWeatherURL("weather", 0);
        if (urlStr != null) {
            asynchTask = new RequestTask();
            asynchTask.execute(urlStr);
        }
    }

    /**
     * Asks for five daily entries, which parseForecastWeather scans for alerts.
     */
    private void handleWeatherAlerts() {
        String urlStr = getWeatherURL("forecast/daily", 5);
        if (urlStr != null) {
            asynchTask = new RequestTask();
            asynchTask.execute(urlStr);
        }
    }

    private void parseCurrentWeather(JSONObject jsonobject) {
        JSONObject jsonmain = jsonobject.optJSONObject("main");
        if (jsonmain == null) {
            return;
        }
        // A missing temp falls back to 0, and that 0 is still reported to the listener.
        temperature = jsonmain.optDouble("temp", 0);
        if (listener != null) {
            listener.didGetTemperature(temperature);
        }
    }

    private void parseForecastWeather(JSONObject jsonObject) {
        boolean isAlert = false;
        long alertDate = 0;
        String messageAlert = null;
        JSONArray listArray = jsonObject.optJSONArray("list");
        // An empty or absent list leaves the previously stored alert date and description
        // untouched.
        if ((listArray == null) || (listArray.length() <= 0)) {
            return;
        }
        // stop at the first day with an alert so its date and description are kept
        for (int day = 0; day < listArray.length() && !isAlert; day++) {
            JSONObject dayWeather = listArray.optJSONObject(day);
            if (dayWeather == null) {
                continue;
            }
            JSONArray weatherArray = dayWeather.optJSONArray("weather");
            // Taken from each day visited, so after the loop it belongs to the day where the scan
            // stopped.
            alertDate = dayWeather.optLong("dt");
            for (int i = 0; i < weatherArray.length(); i++) {
                JSONObject weatherInfo = weatherArray.optJSONObject(i);
                if (weatherInfo == null) {
                    continue;
                }
                int id = weatherInfo.optInt("id");
                // Overwritten for every entry, so when an alert breaks the loop it holds that
                // entry's description.
                messageAlert = weatherInfo.optString("description");
                // Example: id 771 fails this test but matches the 700–799 branch, so it counts as
                // an alert; id 502 matches neither, and the scan moves on.
                if (((id >= 212) && (id < 300)) || ((id >= 312) && (id < 400)) || ((id >= 522) && (id < 600)) || (id == 622)) {
                    isAlert = true;
                    break;
                } else if (((id >= 700) && (id < 800)) || ((id >= 900) && (id < 1000))) {
                    isAlert = true;
                    break;
                }
            }
        }
        // Without an alert, nothing is stored and the listener is not called.
        if (isAlert) {
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            // dt is in seconds since the epoch; multiplying by 1000 gives the milliseconds
            // Calendar expects.
            cal.setTimeInMillis(alertDate * 1000);
            java.text.DateFormat df = DateFormat.getDateFormat(Connexoon.CONTEXT);
            // Formatted with the device's short date format; the field is set here, not the local
            // long of the same name.
            this.alertDate = df.format(cal.getTime());
            alertDescription = messageAlert;
            if (listener != null) {
                listener.didGetAlertMessage(messageAlert, this.alertDate);
            }
        }
    }

    public interface IWeather {
        public void didGetAlertMessage(String msg, String date);
        public void didGetTemperature(double temperature);
        public void didGetIcon(Bitmap bitmap, String url);
    }

    /**
     * Performs one GET per execution; the URL's path decides whether the body is treated as
     * current weather or as a forecast, and onPostExecute routes it to the matching parser.
     */
    class RequestTask extends AsyncTask<String, String, String> {

        private ConnexoonHomeFragment.RequestType requestType;

        @Override
        protected String doInBackground(String... params) {

            if (isCancelled() || (params.length == 0)) {
                return null;
            }
            String returnValue = null;
            String uri = params[0];

            // The current-weather URL contains /weather and the forecast/daily one does not, so
            // the path alone sets the type that onPostExecute switches on.
            if (uri.contains("/weather")) {
                requestType = ConnexoonHomeFragment.RequestType.WEATHER;
            } else {
                requestType = ConnexoonHomeFragment.RequestType.FORECAST;
            }
            StringBuilder buffer = new StringBuilder("");
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(uri);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.connect();
                inputStream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
            } catch (IOException e) {
                // On a read failure, whatever was read so far is kept; if nothing was read, the
                // empty string makes onPostExecute return early.
                e.printStackTrace();
            }
            returnValue = buffer.toString();

            // returnValue comes from the builder and is never null here; the icon bitmap is
            // decoded on this background thread rather than in onPostExecute.
            if ((returnValue != null) && (requestType == ConnexoonHomeFragment.RequestType.WEATHER)) {
                JSONObject jsonobject = null;
                try {
                    jsonobject = new JSONObject(returnValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return returnValue;
                }
                JSONArray arrayweather = jsonobject.optJSONArray("weather");
                if (arrayweather == null) {
                    return returnValue;
                }
                JSONObject jsonobjectweather = arrayweather.optJSONObject(0);
                if (jsonobjectweather == null) {
                    return returnValue;
                }
                String sIcon = jsonobjectweather.optString("icon");
                if (sIcon != null) {
                    // Strips the day/night letters: "10d" becomes "10", and "04n" becomes "04",
                    // which parses to 4 and maps to the cloud drawable.
                    String cleaner = sIcon.replaceAll("d","").replaceAll("n", "");
                    String url = getIconURL(cleaner);
                    try {
                        icon = Integer.parseInt(cleaner);
                        if (listener != null) {
                            listener.didGetIcon(getIcon(icon), url);
                        }
                    } catch (NumberFormatException e) {
                        // A missing icon gives "" from optString, which fails to parse; icon is
                        // reset to 0, and the listener gets a null bitmap because 0 has no
                        // drawable.
                        icon = 0;
                        e.printStackTrace();
                        if (listener != null) {
                            listener.didGetIcon(getIcon(icon), url);
                        }
                    }
                }

            }

            return returnValue;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null || result.length() == 0) {
                return;
            }
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // The WEATHER branch chains the forecast request, so every current-weather result that
            // parses as JSON triggers one forecast fetch.
            switch (requestType) {
                case WEATHER:
                    parseCurrentWeather(jsonObject);
                    handleWeatherAlerts();
                    break;
                case FORECAST:
                    parseForecastWeather(jsonObject);
                    break;
            }
        }
    }

    /**
     * Maps the numeric icon code to a drawable; codes 3 and 4 share the cloud image, and any other
     * unlisted code returns -1.
     */
    private int getIconRes(int id) {
        int resId = -1;
        switch (id) {
            case 1:  resId = R.drawable.sl_weather_icon_sun;
                break;
            case 2:  resId = R.drawable.sl_weather_icon_sun_cloud;
                break;
            case 3:
            case 4:  resId = R.drawable.sl_weather_icon_cloud;
                break;
            case 9:  resId = R.drawable.sl_weather_icon_drizzle;
                break;
            case 10: resId = R.drawable.sl_weather_icon_rain;
                break;
            case 11: resId = R.drawable.sl_weather_icon_thunder;
                break;
            case 13: resId = R.drawable.sl_weather_icon_snow;
                break;
            case 50: resId = R.drawable.sl_weather_icon_mist;
                break;
        }
        return resId;
    }

    /**
     * Returns null for unmapped ids such as 0, and records the resolved id in lastIcon either way.
     */
    public Bitmap getIcon(int id) {
        int resId = getIconRes(id);
        lastIcon = resId;
        return resId != -1 ? BitmapFactory.decodeResource(Connexoon.CONTEXT.getResources(), resId) : null;
    }

}
