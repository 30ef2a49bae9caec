/*
 * Loads and saves the widget configuration, which is a WidgetGroup stored as JSON text in
 * configWidgets.txt under ConnexoonPaths.FILE_PATH plus a per-login folder. A lazily created
 * singleton holds the group passed to setWidgetGroup. save writes that group on a background
 * AsyncTask and calls the listener back on the main thread. Loading and saving both rewrite the
 * shared Connexoon.WidgetsLogin and FILE_PATH_WIDGET before touching the file, so the most recent
 * call decides which path those fields hold.
 */
package com.lorvivik.connexoon.widgets;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarefen.epos.manager.EPOSManager;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.ConnexoonPaths;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;
import com.lorvivik.connexoon.utils.FileUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnexoonWidgetManager implements EPOSManager {
    /**
     * When true, save returns at once whatever group is set, and the listener is not called.
     */
    public static boolean BLOCK_ALL = false;
    private static ConnexoonWidgetManager sInstance = null;
    /**
     * Rebuilt by each load and by each SaveEffect constructor, so it reflects whichever login or
     * folder was used last.
     */
    public String FILE_PATH_WIDGET = ConnexoonPaths.FILE_PATH + Connexoon.WidgetsLogin + "/configWidgets.txt";
    private WidgetGroup group = null;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static ConnexoonWidgetManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConnexoonWidgetManager();
        }
        return sInstance;
    }

    public WidgetGroup getConfigFromMemory() {
        // Reads the login from preferences first, so the path follows the account currently stored
        // rather than the last one used.
        Connexoon.WidgetsLogin = LocalPreferenceManager.getInstance().getCrypte("lqdoqsginConx");
        FILE_PATH_WIDGET = ConnexoonPaths.FILE_PATH + Connexoon.WidgetsLogin + "/configWidgets.txt";
        return getConfigFromMemory(Connexoon.WidgetsLogin);
    }

    public WidgetGroup getConfigFromMemory(String login) {
        return getConfigFromMemory(login, null);
    }

    /**
     * A non-null folder replaces only the folder part of the path, while WidgetsLogin is still set
     * to login; for example, login "a" with folder "b" reads FILE_PATH + "b/configWidgets.txt".
     * Returns null when the file text is null or empty, or when it does not parse as a JSON
     * object.
     */
    public WidgetGroup getConfigFromMemory(String login, String folder) {
        Connexoon.WidgetsLogin = login;
        FILE_PATH_WIDGET = ConnexoonPaths.FILE_PATH + ((folder == null) ? Connexoon.WidgetsLogin : folder) + "/configWidgets.txt";

        String json = FileUtils.getStringFromFile(new File(FILE_PATH_WIDGET));
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new WidgetGroup(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void initialize() {
    }

    @Override
    public void clear() {
    }

    public void setWidgetGroup(WidgetGroup group) {
        this.group = group;
    }

    public void save(WidgetSaveListener listener) {
        // The listener is not called when no group is set, when BLOCK_ALL is on, or when
        // Connexoon.widgets is false.
        if (group == null || BLOCK_ALL) {
            return;
        }
        if (Connexoon.widgets) {
            new SaveEffect(listener).execute();
        }
    }

    /**
     * AsyncTask saving the widget group to the local config file
     */
    private class SaveEffect extends AsyncTask<Void, Void, Void> {

        private WidgetSaveListener mListener = null;
        private String mPath = null;

        /**
         * The path is captured here on the calling thread, so later changes to FILE_PATH_WIDGET
         * cannot redirect this write.
         */
        public SaveEffect(WidgetSaveListener listener) {
            Connexoon.WidgetsLogin = LocalPreferenceManager.getInstance().getCrypte("lqdoqsginConx");
            FILE_PATH_WIDGET = ConnexoonPaths.FILE_PATH + Connexoon.WidgetsLogin + "/configWidgets.txt";
            mPath = FILE_PATH_WIDGET;
            mListener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Reads the outer group field when the task runs, so a group set after save() but
            // before the task starts is the one written.
            if (group != null) {
                FileUtils.saveToMemeory(mPath, group.toJSON());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread after the write. The reference is cleared afterwards so the
            // listener fires at most once.
            if (mListener != null) {
                mListener.onSaved();
            }
            mListener = null;
        }
    }

    public interface WidgetSaveListener {
        void onSaved();
    }
}
