/*
 * Owns the single in-memory Config for the current login and keeps it in step with encrypted
 * preference storage. initialize first looks for a stored config under the login, then under its
 * lower-case form, then in a config.txt file under the login's folder, and copies a config found
 * in the file into preferences. It then stores the result, initializes AmbianceMetaDataCompat and
 * notifies the registered listener once. Each mutator creates a Config when needed, changes it and
 * saves it back, and clear drops both the config and the singleton.
 */
package com.lorvivik.connexoon.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.manager.EPOSManager;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.ConnexoonPaths;
import com.lorvivik.connexoon.ambiance.AmbianceEffect;
import com.lorvivik.connexoon.manager.AmbianceMetaDataCompat;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;
import com.lorvivik.connexoon.utils.FileUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager implements EPOSManager
{

	/**
	 * This path is fixed when the class loads, using the login current at that moment.
	 */
	public static final String FILE_PATH_LOGIN = ConnexoonPaths.FILE_PATH
	        + Connexoon.CurrentLogin + "/";

    private static ConfigManager sInstance = null;

    private ConfigInitializedListener mListener = null;

    private Config mConfig = null;
    private SharedPreferences sharedPreferences;

    /**
     * Creates the instance on the first call; clear resets sInstance, so the next call builds a
     * fresh manager with no config.
     */
    public static ConfigManager getInstance()
    {
        if (sInstance == null)
            sInstance = new ConfigManager();

        return sInstance;
    }
    
    public static interface ConfigInitializedListener
    {
    	/**
    	 * called when init load succedeed
    	 */
    	void onSuccess();
    }
    
    /**
     * Holds one listener at a time: a new registration replaces the old one, and initialize clears
     * it after notifying, so it must be registered again before each initialize.
     */
    public void registerListener(ConfigInitializedListener listener)
    {
    	mListener = listener;
    }

    
	@Override
	public void initialize()
	{

			// tentative de récupération de la config stockée dans les préférences
			Config config = getConfigFromPref(LocalPreferenceManager.getInstance().getCurrentLogin(), Connexoon.APP_NAME);
			
			if (config == null)
			{
				// nouvelle tentative dans les préférences avec le login en minuscules
				config = getConfigFromPref(LocalPreferenceManager.getInstance().getCurrentLogin().toLowerCase(), Connexoon.APP_NAME);
			}
			
			if (config == null)
			{
				Log.d("ConfigManager", "conf from pref is null");
				// tentative de récupération de la config stocké en mémoire
				config = getConfigFromMemory();
				if (config != null)
				{
					// sauvegarde de la config dans les préférences
					saveConfigToPref(config, LocalPreferenceManager.getInstance().getCurrentLogin(),
					        Connexoon.APP_NAME);
					Log.d("ConfigManager", "conf from memory " + config.getUserName());
				}
			}
			
			// Stores the result even when all three sources failed, which leaves getConfig null
			// until a mutator creates a config.
			setConfig(config);
			
			AmbianceMetaDataCompat.getInstance().init();

			if (mListener != null)
			{
				mListener.onSuccess();
			}

	    mListener = null;
	}

    @Override
    public void clear()
    {
        mConfig = null;
        ConfigManager.sInstance = null;
    }
	
	private void setConfig(Config config)
	{
		mConfig = config;
	}
	
	public Config getConfig()
	{
		return mConfig;
	}

	public boolean isFirstLaunch(Context appContext)
	{
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		// True while the firstLaunch flag is unset or still true, or when no user name is known;
		// in offline mode getUserName returns the demo name, so only the flag decides.
		return sharedPreferences.getBoolean("firstLaunch", true) || getInstance().getUserName() == null;
	}


	public void setFirstLaunch(Context appContext, boolean firstLaunch)
	{
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("firstLaunch", firstLaunch);
		// apply writes the preference asynchronously, so the new value is visible in memory at
		// once but may reach disk later.
		editor.apply();
	}
	
	public String getUserName()
	{
		if (EPOSAgent.isOffLine())
			return Connexoon.DEMO_USERNAME;

		if (mConfig != null)
			return mConfig.getUserName();

		return null;
	}

	public void setUserNameAndSaveToMemory(String userName)
	{
		if (mConfig == null)
			mConfig = new Config(Connexoon.APP_NAME);

		mConfig.setUserName(userName);
		saveConfig();
	}

	private void saveConfig()
	{
		saveConfig(mConfig);
	}


	public void saveConfig(Config config)
	{
		if(config != null)
			saveConfigToPref(config, LocalPreferenceManager.getInstance().getCurrentLogin(), Connexoon.APP_NAME);
	}
	
	
	public void saveAmbianceToMemory(AmbianceEffect ambianceEffect)
	{
		if (ambianceEffect == null)
			return;

		if (mConfig == null)
			mConfig = new Config(Connexoon.APP_NAME);

		// addAmbinaceEffect replaces any equal effect already present, so saving the same effect
		// twice keeps one entry.
		mConfig.addAmbinaceEffect(ambianceEffect);
		saveConfig();
	}
	
	public void removeAmbianceFromMemory(AmbianceEffect ambianceEffect)
	{
		if (ambianceEffect == null)
			return;

		if (mConfig == null)
			return;

		mConfig.removeAmbiance(ambianceEffect);
		saveConfig();
	}
	
	
	public void removeAmbianceFromMemory(int position)
	{

		if (mConfig == null)
			return;

		// Removes only the first effect at that position, then saves even when nothing was
		// removed.
		mConfig.removeAmbiance(position);
		saveConfig();
	}
	
	
	private void saveConfigToPref(Config config, String login, String referenceAppName)
	{
		if (config == null || TextUtils.isEmpty(login) || TextUtils.isEmpty(referenceAppName))
			return;

		// For app name A and login user1 the key is Auser1config; values are written through
		// saveCrypte and read back through getCrypte with the same key.
		LocalPreferenceManager.getInstance().saveCrypte(referenceAppName + login
		        + "config", config.toJSON());
	}

	/**
	 * Returns null for an empty login or app name, a missing entry, or text that is not valid
	 * JSON; the parse error is only printed.
	 */
	private Config getConfigFromPref(String login, String referenceAppName)
	{
		if(TextUtils.isEmpty(login) || TextUtils.isEmpty(referenceAppName))
			return null;
		
		String crypte = LocalPreferenceManager.getInstance().getCrypte(
		        referenceAppName + login + "config");

		if (TextUtils.isEmpty(crypte))
			return null;

		try
		{
			JSONObject obj = new JSONObject(crypte);

			Config config = new Config(obj);
			Log.d("ConfigManager", "username : " + config.getUserName());
			
			return config;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return null;
	}
	
	
	private Config getConfigFromMemory()
	{
		// Uses Connexoon.CurrentLogin at call time, unlike FILE_PATH_LOGIN, which kept the login
		// from class loading, and unlike the preference key, which uses LocalPreferenceManager's
		// login.
		File file = new File(ConnexoonPaths.FILE_PATH + Connexoon.CurrentLogin + "/config.txt");

		String configCrypte = FileUtils.getStringFromFile(file);

		if (TextUtils.isEmpty(configCrypte))
			return null;

		try
		{
			JSONObject configObj = new JSONObject(configCrypte);
			
			return new Config(configObj);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}

	}
	
	
	
}
