/*
 * Holds one login's app configuration: a user name, an app type and a list of ambiance effects. It
 * is built either from a type string or from a parsed JSON object. toJSON writes the same three
 * keys back as a hand-built string, so the JSON constructor can read its own output. Effects are
 * found and removed by their position field. Adding an effect first drops any entry equal to it,
 * so the list holds no duplicates by equals.
 */
package com.lorvivik.connexoon.config;

import com.drarefen.epos.sendable.Sendable;
import com.drarefen.epos.utils.JSONUtils;
import com.lorvivik.connexoon.ambiance.AmbianceEffect;
import com.lorvivik.connexoon.sendable.IMetaData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Config implements Sendable, IMetaData
{
	
	private String userName = null;
	private String appType = null;
	private List<AmbianceEffect> mEffects = new ArrayList<AmbianceEffect>();
	
	
	public Config(String type)
	{
		appType = type;
	}
	
	public Config(JSONObject jsonObject)
	{
		// org.json's optString returns an empty string when the key is missing, so appType is
		// never null here, while userName stays null through its explicit fallback.
		appType = jsonObject.optString("ConnexoonType");
		userName = jsonObject.optString("UserName", null);
		
		JSONArray effetcs = jsonObject.optJSONArray("AmbianceEffects");
		
		if (!(effetcs == null || effetcs.length() == 0))
		{
			for (int i = 0; i < effetcs.length(); i++)
			{
				AmbianceEffect ambianceEffect = new AmbianceEffect(effetcs.optJSONObject(i));
				addAmbinaceEffect(ambianceEffect);
			}
		}
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getAppType()
	{
		return appType;
	}

	public void setAppType(String appType)
	{
		this.appType = appType;
	}

	@Override
	public String toJSON()
	{
		boolean isFirst = true;
		String jsonLiteral = "{" + JSONUtils.formatParam("UserName",
		        userName, true);
		jsonLiteral += "\n";
		
		// The array is written only when it is non-empty, and it is closed with a comma because
		// ConnexoonType always follows it; with two effects the text reads UserName, then [e1,
		// e2], then ConnexoonType.
		if (mEffects != null && mEffects.size() != 0)
		{
			jsonLiteral += " \"AmbianceEffects\" : [  \n";
			for (AmbianceEffect ambianceEffect : mEffects)
			{
				if (!isFirst)
					jsonLiteral += ", \n";
				jsonLiteral += ambianceEffect.toJSON();
				isFirst = false;
			}
			jsonLiteral += " ], \n";
		}
		
		jsonLiteral += "\n";
		jsonLiteral += JSONUtils.formatParam("ConnexoonType",
        		appType, false);
        jsonLiteral += "}";

        return jsonLiteral;

	}
	
	/**
	 * Returns the first effect whose position matches, or null when none does or the list is
	 * empty.
	 */
	public AmbianceEffect getAmbianceEffectForPosition(int position)
	{
		if (mEffects != null && mEffects.size() != 0)
		{
			for (AmbianceEffect ambianceEffect : mEffects)
			{
				if (ambianceEffect.getPosition() == position)
					return ambianceEffect;
			}
		}

		return null;
	}

	public void setAmbianceEffects(List<AmbianceEffect> ambianceEffects)
    {
	    // Keeps the caller's list itself, so later changes through either reference are shared;
	    // passing null is why the add path can recreate the list.
	    this.mEffects = ambianceEffects;
    }
	
	public void addAmbinaceEffect(AmbianceEffect ambianceEffect)
	{
		if (ambianceEffect == null)
			return;
		
		if (mEffects == null)
			this.mEffects = new ArrayList<AmbianceEffect>();
		
		removeAmbiance(ambianceEffect);
		mEffects.add(ambianceEffect);
	}
	
	public void removeAmbiance(AmbianceEffect ambianceEffect)
	{
		if (ambianceEffect == null)
			return;
		
		if (mEffects.contains(ambianceEffect))
			mEffects.remove(ambianceEffect);
	}
	
	public void removeAmbiance(int position)
	{
		AmbianceEffect effect = getAmbianceEffectForPosition(position);
		if (effect == null)
			return;
		
		removeAmbiance(effect);
	}
}
