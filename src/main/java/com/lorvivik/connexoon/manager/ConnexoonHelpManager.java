/*
 * Maps a country to a support phone number or a support email address. The no-argument getters
 * read the country from the setup manager's current user location and delegate to the string
 * overloads. Those overloads compare the name case-insensitively against fixed country names. They
 * return null for an empty name, a missing location or any unlisted country. The phone and email
 * lists cover different sets of countries, so a country can have one without the other.
 */
package com.lorvivik.connexoon.manager;

import android.text.TextUtils;

import com.drarefen.epos.manager.EPSetupManager;
import com.drarefen.epos.models.UserLocation;

public class ConnexoonHelpManager {
	/**
	 * Public and static, so any code can read or replace it; getinstance creates it only when it
	 * is null.
	 */
	public static ConnexoonHelpManager sInstance = null;

	public static ConnexoonHelpManager getinstance() {
		if (sInstance == null)
			sInstance = new ConnexoonHelpManager();

		return sInstance;
	}

	/**
	 * Null when the setup manager has no current user location, which the overloads then treat as
	 * an empty country.
	 */
	private String getCountryName() {
		UserLocation userlocation = EPSetupManager.getInstance().getCurrentUserLocation();
		if (userlocation != null) {
			return userlocation.getCountry();
		}
		return null;
	}

	public String getPhoneNumberForCountry() {
		String country = getCountryName();
		return getPhoneNumberForCountry(country);
	}

	/**
	 * Matching ignores case only, so the name must otherwise be exact. For example, "germany"
	 * returns Germany's number, while "France" returns null because France appears only in the
	 * email list.
	 */
	public String getPhoneNumberForCountry(String country) {
		String phoneNumberForCountry = null;

		if (TextUtils.isEmpty(country)) {
			return null;
		}
		// Each branch compares the full string, so a name with extra words or a different
		// spelling, such as "Netherlands" against "Netherland", falls through to null.
		if (country.equalsIgnoreCase("Germany")) {// Germany
			phoneNumberForCountry = "555-0101";
		} else if (country.equalsIgnoreCase("Austria")) {// Austria
			phoneNumberForCountry = "555-0102";
		} else if (country.equalsIgnoreCase("Switzerland")) {// switzerland
			phoneNumberForCountry = "555-0103";
		} else if (country.equalsIgnoreCase("Belgium")) {// Belgium
			phoneNumberForCountry = "555-0104";
		} else if (country.equalsIgnoreCase("Netherland")) {// Netherland
			phoneNumberForCountry = "555-0105";
		} else if (country.equalsIgnoreCase("Italy")) {// Italy
			phoneNumberForCountry = "555-0106";
		} else if (country.equalsIgnoreCase("Spain")) {// Spain
			phoneNumberForCountry = "555-0107";
		} else if (country.equalsIgnoreCase("Greece")) {// Greece
			phoneNumberForCountry = "555-0108";
		} else if (country.equalsIgnoreCase("Poland")) {// Poland
			phoneNumberForCountry = "555-0109";
		} else if (country.equalsIgnoreCase("Czech republic")) {// Czech
			phoneNumberForCountry = "555-0110";
		} else if (country.equalsIgnoreCase("Hungary")) {// Hungary
			phoneNumberForCountry = "555-0111";
		} else if (country.equalsIgnoreCase("Turkey")) {// Turkey
			phoneNumberForCountry = "555-0112";
		} else if (country.equalsIgnoreCase("Bulgaria")) {// Bulgaria
			phoneNumberForCountry = "555-0113";
		}
		return phoneNumberForCountry;
	}

	public String getEmailForCountry() {
		String country = getCountryName();

		return getEmailForCountry(country);
	}

	/**
	 * Same matching rules as the phone lookup. Denmark, Finland and Sweden share one address, and
	 * any country not listed returns null.
	 */
	public String getEmailForCountry(String country) {
		String emailForCountry = null;
		if (TextUtils.isEmpty(country)) {
			return null;
		}

		if (country.equalsIgnoreCase("France")) {// France
			emailForCountry = "forum.vendor.example";
		} else if (country.equalsIgnoreCase("Germany")) {// Germany
			emailForCountry = "customers.de@vendor.example";
		} else if (country.equalsIgnoreCase("Denmark") || country.equalsIgnoreCase("Finland") || country.equalsIgnoreCase("Sweden")) {// Denmark, finland, or sweden
			emailForCountry = "support.nordic@vendor.example";
		} else if (country.equalsIgnoreCase("Norway")) {// Norway
			emailForCountry = "info.no@vendor.example";
		} else if (country.equalsIgnoreCase("Italy")) {// Italy
			emailForCountry = "support.it@vendor.example";
		}
		return emailForCountry;
	}

}
