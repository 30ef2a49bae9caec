package com.galtalor.android.mss.sdk.model;

/**
 * Message reporting that a requested video export can be downloaded. The url is "" when absent.
 */
public class WsMsgVideoDownloadReady extends WsMsg {
    public final static String KEY = "videoexportready";

    /**
     * The field name is the message's JSON key. The "" stays when the key is absent.
     */
    private String export_download_url = "";

    public String getExportDownloadUrl() {
        return export_download_url;
    }
}
