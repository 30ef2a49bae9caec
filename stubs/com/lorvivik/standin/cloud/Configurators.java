// Stand-in for the device cloud (which can't be had here): pairing (config/...): the io, Hue, OpenDoors and
// Lorvivik Protect discoveries move the house's not-yet-paired devices into the setup (DeviceCreatedEvent each) and
// answer them. Called with the house's lock held.
package com.lorvivik.standin.cloud;

import com.lorvivik.standin.cloud.CloudStandIn.Failure;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

final class Configurators {
    private Configurators() {
    }

    /**
     * config/io/gateways/{id}/discoverActuators | discoverActuatorsWithOneWayRemote | discoverSensors | transferKey |
     * systemKey | revertToKey; config/hue/gateways/{id}/discoverBridges, config/hue/gateways/{id}/bridges/{address}/discoverDevices;
     * config/opendoors/discover {login,password,..} -> [{deviceAddress,deviceLabel}], config/opendoors/confirm
     * [candidates]; config/lorvivikprotect/token (POST {login,password} / GET), config/lorvivikprotect/sites,
     * config/lorvivikprotect/sites/{siteId}/discoverDevices.
     */
    static Object handle(House house, String method, List<String> path, String body) throws JSONException {
        String protocol = path.size() > 1 ? path.get(1) : "";
        int size = path.size();
        if ((protocol.equals("io") || protocol.equals("hue")) && size >= 5 && path.get(2).equals("gateways")) {
            String gatewayId = path.get(3);
            if (!gatewayId.equals(house.gateway.getString("gatewayId"))) {
                throw Api.notFound("gateway", gatewayId);
            }
            String prefix = protocol + "://" + gatewayId + "/";
            String action = path.get(size - 1);
            if (protocol.equals("io") && size == 5) {
                switch (action) {
                    case "discoverActuators":
                    case "discoverActuatorsWithOneWayRemote":
                        return pair(house, d -> d.optString("deviceURL").startsWith(prefix) && d.optInt("type") == 1);
                    case "discoverSensors":
                        return pair(house, d -> d.optString("deviceURL").startsWith(prefix) && d.optInt("type") == 2);
                    case "transferKey":
                    case "systemKey":
                    case "revertToKey":
                        return new JSONObject();
                    default:
                        break;
                }
            }
            if (protocol.equals("hue") && size == 5 && action.equals("discoverBridges")) {
                return pair(house, d -> d.optString("deviceURL").startsWith(prefix) && d.optString("widget").equals("HueBridge"));
            }
            if (protocol.equals("hue") && size == 7 && path.get(4).equals("bridges") && action.equals("discoverDevices")) {
                String bridge = prefix + path.get(5) + "/";
                return pair(house, d -> d.optString("deviceURL").startsWith(bridge));
            }
        }
        if (protocol.equals("opendoors") && size == 3 && method.equals("POST")) {
            if (path.get(2).equals("discover")) {
                // the cloud asks the partner's servers: its answer takes about a second, as a real one
                sleep(1000);
                checkAccount(house, "opendoors", new JSONObject(body));
                JSONArray candidates = new JSONArray();
                for (JSONObject device : house.notPaired) {
                    String url = device.getString("deviceURL");
                    if (url.startsWith("opendoors://")) {
                        candidates.put(new JSONObject().put("deviceAddress", url.substring(url.lastIndexOf('/') + 1))
                                .put("deviceLabel", device.optString("label")));
                    }
                }
                return candidates;
            }
            if (path.get(2).equals("confirm")) {
                JSONArray candidates = new JSONArray(body);
                List<String> addresses = new ArrayList<>();
                for (int i = 0; i < candidates.length(); i++) {
                    addresses.add(candidates.getJSONObject(i).optString("deviceAddress"));
                }
                return pair(house, d -> d.optString("deviceURL").startsWith("opendoors://")
                        && addresses.contains(d.optString("deviceURL").substring(d.optString("deviceURL").lastIndexOf('/') + 1)));
            }
        }
        if (protocol.equals("lorvivikprotect")) {
            JSONObject account = house.file.getJSONObject("partnerAccounts").getJSONObject("lorvivikprotect");
            if (size == 3 && path.get(2).equals("token")) {
                if (method.equals("POST")) {
                    checkAccount(house, "lorvivikprotect", new JSONObject(body));
                    // the camera API's tokens for the account (stubs/com/galtalor/standin/camera-api.json)
                    account.put("token", new JSONObject(account.getJSONObject("cameraTokens").toString()));
                }
                return token(account);
            }
            token(account);
            if (size == 3 && path.get(2).equals("sites")) {
                return account.getJSONArray("sites");
            }
            if (size == 5 && path.get(2).equals("sites") && path.get(4).equals("discoverDevices")) {
                String prefix = "galtalor://LORVIVIK_PROTECT-" + path.get(3) + "/";
                return pair(house, d -> d.optString("deviceURL").startsWith(prefix));
            }
        }
        throw Api.unknown(method, path);
    }

    /** The not-yet-paired devices that [which] selects join the setup; answers them. */
    private static JSONArray pair(House house, Predicate<JSONObject> which) throws JSONException {
        JSONArray paired = new JSONArray();
        for (JSONObject device : new ArrayList<>(house.notPaired)) {
            if (which.test(device)) {
                house.notPaired.remove(device);
                device.put("creationTime", System.currentTimeMillis());
                house.devices.add(device);
                house.event("DeviceCreatedEvent", "deviceURL", device.getString("deviceURL"));
                paired.put(device);
            }
        }
        return paired;
    }

    /** The partner account's login and password (house.json partnerAccounts), else 401 AUTHENTICATION_FAILED. */
    private static void checkAccount(House house, String partner, JSONObject credentials) throws JSONException {
        JSONObject account = house.file.getJSONObject("partnerAccounts").getJSONObject(partner);
        if (!account.getString("login").equalsIgnoreCase(credentials.optString("login"))
                || !account.getString("password").equals(credentials.optString("password"))) {
            throw new Failure(401, "AUTHENTICATION_FAILED", "Bad credentials");
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static JSONObject token(JSONObject account) {
        JSONObject token = account.optJSONObject("token");
        if (token == null) {
            throw new Failure(404, "UNKNOWN_OBJECT", "No Lorvivik Protect account linked");
        }
        return token;
    }
}
