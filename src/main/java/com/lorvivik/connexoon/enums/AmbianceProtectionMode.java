/*
 * Converts an ambiance protection state between an integer code, a JSON token and a localized
 * label. fromValue and fromString decode, and toJSON and toString encode; every decoder falls back
 * to off on unknown input. toString reads Connexoon.CONTEXT, so that context must already be set.
 */
package com.lorvivik.connexoon.enums;

import android.text.TextUtils;

import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;

public enum AmbianceProtectionMode {
	on(0),
	off(1),
	notManaged(2);

	private int value;

	AmbianceProtectionMode(int _value) {
		value = _value;
	}

	public int getValue() {
		return value;
	}

	public static AmbianceProtectionMode fromValue(int _value) {
		for (AmbianceProtectionMode typeEnum : AmbianceProtectionMode.values()) {
			if (typeEnum.getValue() == _value) {
				return typeEnum;
			}
		}
		return off;
	}

	/**
	 * The match is against toJSON and ignores case. So "UNMANAGED" gives notManaged, "notManaged"
	 * matches nothing and gives off, and null or empty text also gives off.
	 */
	public static AmbianceProtectionMode fromString(String _value) {
		if (TextUtils.isEmpty(_value)) {
			return off;
		}
		for (AmbianceProtectionMode typeEnum : AmbianceProtectionMode.values()) {
			if (typeEnum.toJSON().equalsIgnoreCase(_value)) {
				return typeEnum;
			}
		}
		return off;
	}


	public String toJSON() {
		String modeJSON = "";
		switch (value) {
			case 0:
				modeJSON = "on";
				break;
			case 2:
				modeJSON = "unmanaged";
				break;
			case 1:
			default:
				modeJSON = "off";
				break;
		}
		return modeJSON;
	}

	/**
	 * Each case fetches the label from app resources, so the text follows the device language
	 * rather than the JSON token.
	 */
	@Override
	public String toString() {
		String modeRepr = "";
		switch (value) {
			case 0:
				modeRepr = Connexoon.CONTEXT.getString(R.string.connexoon_advancedactions_on);
				break;
			case 1:
				modeRepr = Connexoon.CONTEXT.getString(R.string.connexoon_advancedactions_off);
				break;
			case 2:
				modeRepr = Connexoon.CONTEXT.getString(R.string.connexoon_advancedactions_unmanaged);
				break;
		}
		return modeRepr;
	}


}
