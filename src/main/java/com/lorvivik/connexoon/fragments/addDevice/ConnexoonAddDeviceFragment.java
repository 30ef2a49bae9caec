/*
 * Abstract base for the add-device screens. It declares the view hooks that subclasses fill
 * (title, description, image, step, buttons) and maps the two type enums to and from their string
 * keys. It also reads the current gateway from GatewayManager on each call, without caching it.
 */
package com.lorvivik.connexoon.fragments.addDevice;

import android.widget.Button;

import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.models.Gateway;
import com.lorvivik.connexoon.Tags;
import com.lorvivik.connexoon.fragments.ConnexoonFragment;

public abstract class ConnexoonAddDeviceFragment extends ConnexoonFragment implements Tags {

    /**
     * Each constant carries a lowercase string key, which fromState returns and fromString matches
     * against.
     */
    public enum FragmentType {
        ACTUATOR("actuator"), SENSOR("sensor"), HUE("hue"), OPENDOORS("opendoors"), LORVIVIK_PROTECT("lorvivik_protect"), UNKNOWN("");

        private String value;

        FragmentType(String key) {
            value = key;
        }

        /**
         * The loop finds the matching constant and returns its key; a null type returns UNKNOWN's
         * key.
         */
        public static String fromState(FragmentType type) {
            if (type != null) {
                FragmentType[] states = FragmentType.values();

                for (FragmentType state : states) {
                    if (type == state) {
                        return state.value;
                    }
                }
            }
            return UNKNOWN.value;
        }

        /**
         * Matching ignores case, so "SENSOR" and "sensor" both give SENSOR; null or unmatched text
         * gives UNKNOWN.
         */
        public static FragmentType fromString(String type) {
            if (type != null) {
                FragmentType[] states = FragmentType.values();

                for (FragmentType state : states) {
                    if (type.equalsIgnoreCase(state.value)) {
                        return state;
                    }
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Uses the same key mapping as FragmentType; TWO_WAY, ONE_WAY and NO_WAY keep distinct keys,
     * but getFragmentTypeForDeviceType folds all three into one fragment type.
     */
    public enum DeviceType {
        TWO_WAY("two_way"), ONE_WAY("one_way"), NO_WAY("no_way"), SENSOR("sensor"), HUE("hue"), UNKNOWN("");

        private String value;

        DeviceType(String key) {
            value = key;
        }

        public static String fromState(DeviceType type) {
            if (type != null) {
                DeviceType[] states = DeviceType.values();

                for (DeviceType state : states) {
                    if (type == state) {
                        return state.value;
                    }
                }
            }
            return UNKNOWN.value;
        }

        public static DeviceType fromString(String type) {
            if (type != null) {
                DeviceType[] states = DeviceType.values();

                for (DeviceType state : states) {
                    if (type.equalsIgnoreCase(state.value)) {
                        return state;
                    }
                }
            }
            return UNKNOWN;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Disable back button
        return true;
    }

    public abstract void setTitle(String text);

    public abstract void setTitle(int textResid);

    public abstract void setDescription(String text);

    public abstract void setImage(int imageResid);

    public abstract void setStep(int step);

    public abstract Button getOkButton();

    public abstract Button getCancelButton();

    public abstract void hideButtons();

    public Gateway getGateway() {
        return GatewayManager.getInstance().getCurrentGateWay();
    }

    /**
     * The three directional kinds map to ACTUATOR, while SENSOR and HUE map to their own types.
     * UNKNOWN falls out of the switch and also gets ACTUATOR. A null deviceType throws
     * NullPointerException when the switch reads it.
     */
    public FragmentType getFragmentTypeForDeviceType(DeviceType deviceType) {
        switch (deviceType) {
            case NO_WAY:
            case ONE_WAY:
            case TWO_WAY:
                return FragmentType.ACTUATOR;
            case SENSOR:
                return FragmentType.SENSOR;
            case HUE:
                return FragmentType.HUE;
        }

        // TODO manage better this case
        return FragmentType.ACTUATOR;
    }
}
