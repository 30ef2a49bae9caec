package com.lorvivik.connexoon;

/**
 * The servers the app can log in to, by position (the order of EnvironmentActivity's radio buttons): 0 prod,
 * 1 pre-prod, 2 recette, 3 dev, 4 showroom, 5 prelaunch, 6 comete, 7 dev5. An entry lists the server's
 * URLs, the one used first.
 */
public class ConnexoonServer {

    public static final String[] TAHOMA = {"https://ha101-1.overkiz.com"};
    public static final String[] PREPROD = {"https://ha102-1.overkiz.com"};
    public static final String[] RECETTE = {"https://std5-1.overkiz.com"};
    public static final String[] DEV = {"https://dev.vendor-cloud.example"};
    public static final String[] SHOWROOM = {"https://showroom.vendor-cloud.example"};
    public static final String[] PRELAUNCH = {"https://prelaunch.vendor-cloud.example"};
    public static final String[] COMETE = {"https://comete.vendor-cloud.example"};
    public static final String[] DEV5 = {"https://dev5.vendor-cloud.example"};

    /**
     * The index is the position, so this order must match the class comment and
     * EnvironmentActivity's buttons.
     */
    private static final String[][] SERVERS = {TAHOMA, PREPROD, RECETTE, DEV, SHOWROOM, PRELAUNCH, COMETE, DEV5};

    /** The position chosen in EnvironmentActivity. */
    public static int SELECTED_SERVER = 0;

    public static String[] getServerForPosition(int position) {
        // An out-of-range position, such as -1 or 8, gives the prod entry.
        return SERVERS[position >= 0 && position < SERVERS.length ? position : 0];
    }

    /** The position of a saved server URL, 0 for one that is none of the eight. */
    public static int getPositionForServer(String url) {
        for (int position = 0; position < SERVERS.length; position++) {
            if (contains(SERVERS[position], url)) {
                return position;
            }
        }
        // A null or unknown URL falls back to 0, which is prod.
        return 0;
    }

    public static boolean isProdServer(String url) {
        return contains(TAHOMA, url);
    }

    public static boolean isProdServer() {
        return Connexoon.isProdServer();
    }

    public static boolean isPreProdServer(String url) {
        return contains(PREPROD, url);
    }

    /** A server URL the app can use: an http(s) address. */
    public static boolean isValidVersion2URL(String url) {
        return url != null && (url.startsWith("https://") || url.startsWith("http://"));
    }

    private static boolean contains(String[] servers, String url) {
        for (String server : servers) {
            // The match is exact, so a trailing slash or different case makes a different URL.
            if (server.equals(url)) {
                return true;
            }
        }
        return false;
    }
}
