package com.drarefen.epos.manager;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.extension.RequestKt;
import com.drarefen.epos.models.DeviceStateHistoryValue;
import com.drarefen.epos.provider.device.EPDeviceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
 * The past values of sensor states (temperature, luminance, consumption) for the graphs: fetched by
 * {@link #startGetAllHistoryValues}, then read as they came or one value per hour, day or month. The per-period
 * lists give the mean of the period's values ("cumulate": the values are gathered into one) or, NoCumulate, the
 * period's last value (e.g. the reading of a meter at the end of the period). Each value carries the device's unit
 * (its core:MeasuredValueType). Listeners hear on the main thread when the values of a request are in.
 */
public class SensorHistoryValuesManager implements EPOSManager {
    private static final String TAG = SensorHistoryValuesManager.class.getSimpleName();
    private static SensorHistoryValuesManager sInstance;

    /** Told when the values of a device state are in. */
    public interface Listener {
        void onHistoryValuesReceived(String deviceUrl, String stateName);
    }

    /** The values by device URL and state name, in time order. */
    private final Map<String, List<DeviceStateHistoryValue>> mValues = new HashMap<>();
    /**
     * Not thread-safe; it is copied before the callbacks so a listener may unregister itself while
     * being called.
     */
    private final List<Listener> mListeners = new ArrayList<>();

    public static synchronized SensorHistoryValuesManager getInstance() {
        if (sInstance == null) {
            sInstance = new SensorHistoryValuesManager();
        }
        return sInstance;
    }

    private SensorHistoryValuesManager() {
        EPOSAgent.registerManager(this);
    }

    @Override
    public void initialize() {
    }

    @Override
    public void clear() {
        mValues.clear();
        mListeners.clear();
    }

    public void registerListener(Listener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(Listener listener) {
        mListeners.remove(listener);
    }

    private static String key(String deviceUrl, String stateName) {
        // deviceUrl "a" and stateName "b" give the key "a/b".
        return deviceUrl + "/" + stateName;
    }

    /** Fetches the values of the device's state between from and to (ms); they replace the ones kept for it. */
    public void startGetAllHistoryValues(final String deviceUrl, long from, long to, final String stateName) {
        RequestKt.<JSONArray>request(EPDeviceRequest.getStateHistory(deviceUrl, stateName, from, to), array -> {
            Device device = DeviceManager.getInstance().getDeviceByUrl(deviceUrl);
            // The unit is null when DeviceManager does not know the device.
            String unit = device == null ? null : device.getAttributeValue("core:MeasuredValueType");
            List<DeviceStateHistoryValue> values = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped.
                if (json != null) {
                    DeviceStateHistoryValue value = new DeviceStateHistoryValue(json);
                    value.setDeviceUnit(unit);
                    values.add(value);
                }
            }
            // Time order is needed by perPeriod, which closes a period when the start changes;
            // unsorted values would split one period into several entries.
            Collections.sort(values, (a, b) -> Long.compare(a.getWhen(), b.getWhen()));
            // Replaces the earlier values even when the answer is empty; a failed request keeps
            // them.
            mValues.put(key(deviceUrl, stateName), values);
            for (Listener listener : new ArrayList<>(mListeners)) {
                listener.onHistoryValuesReceived(deviceUrl, stateName);
            }
            return Unit.INSTANCE;
        }, (error, epError) -> {
            EPOSAgent.getLogger().e(TAG, "history of " + deviceUrl + " " + stateName + ": " + epError);
            return Unit.INSTANCE;
        });
    }

    /** The values as they came (empty before they are fetched). */
    public List<DeviceStateHistoryValue> getAllHistoryValues(String deviceUrl, String stateName) {
        List<DeviceStateHistoryValue> values = mValues.get(key(deviceUrl, stateName));
        // A copy, so callers cannot change the kept values.
        return values == null ? new ArrayList<>() : new ArrayList<>(values);
    }

    public List<DeviceStateHistoryValue> getDailyListForDevice(String deviceUrl, String stateName) {
        return perPeriod(deviceUrl, stateName, Calendar.DAY_OF_MONTH, true);
    }

    public List<DeviceStateHistoryValue> getMonthlyListForDevice(String deviceUrl, String stateName) {
        return perPeriod(deviceUrl, stateName, Calendar.MONTH, true);
    }

    public List<DeviceStateHistoryValue> getHourlyListForDeviceNoCumulate(String deviceUrl, String stateName) {
        return perPeriod(deviceUrl, stateName, Calendar.HOUR_OF_DAY, false);
    }

    public List<DeviceStateHistoryValue> getDailyListForDeviceNoCumulate(String deviceUrl, String stateName) {
        return perPeriod(deviceUrl, stateName, Calendar.DAY_OF_MONTH, false);
    }

    public List<DeviceStateHistoryValue> getMonthlyListForDeviceNoCumulate(String deviceUrl, String stateName) {
        return perPeriod(deviceUrl, stateName, Calendar.MONTH, false);
    }

    /**
     * One value per period (the period's start as its time): the mean of the period's values when cumulate, else its
     * last value.
     */
    private List<DeviceStateHistoryValue> perPeriod(String deviceUrl, String stateName, int period, boolean cumulate) {
        List<DeviceStateHistoryValue> result = new ArrayList<>();
        // -1 only until the first value; last != null keeps anything from being added before it.
        long periodStart = -1;
        float sum = 0;
        int count = 0;
        DeviceStateHistoryValue last = null;
        for (DeviceStateHistoryValue value : getAllHistoryValues(deviceUrl, stateName)) {
            long start = startOfPeriod(value.getWhen(), period);
            // A period closes on the first value of another period; periods without values get no
            // entry.
            if (start != periodStart && last != null) {
                // count is at least 1 here. Values 10, 20 and 30 in one day give 20.0 when
                // cumulate, else 30.0.
                result.add(periodValue(periodStart, cumulate ? sum / count : last.getValue(), last));
                sum = 0;
                count = 0;
            }
            periodStart = start;
            sum += value.getValue();
            count++;
            last = value;
        }
        if (last != null) {
            result.add(periodValue(periodStart, cumulate ? sum / count : last.getValue(), last));
        }
        return result;
    }

    private static DeviceStateHistoryValue periodValue(long start, float value, DeviceStateHistoryValue sample) {
        // The float is stored as its string, e.g. 20.0 as "20.0"; the unit comes from the period's
        // last value.
        return new DeviceStateHistoryValue(String.valueOf(value), start, sample.getDeviceUnit());
    }

    private static long startOfPeriod(long when, int period) {
        // The default time zone decides the periods, so a day with a DST change lasts 23 or 25
        // hours.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(when);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        // 14:37:12 on the 15th gives 14:00:00 for the hour, 00:00 on the 15th for the day, and
        // 00:00 on the 1st for the month.
        if (period != Calendar.HOUR_OF_DAY) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        }
        if (period == Calendar.MONTH) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }
}
