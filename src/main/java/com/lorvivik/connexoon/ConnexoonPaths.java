package com.lorvivik.connexoon;

/**
 * Where the app keeps its files: the app's files directory, then one folder per login.
 */
public class ConnexoonPaths {

    /**
     * Read once, when the class loads. If CONTEXT is null at that moment, this stays "" for the
     * whole process.
     */
    public static final String FILE_PATH = Connexoon.CONTEXT == null ? "" : Connexoon.CONTEXT.getFilesDir().getAbsolutePath() + "/";
}
