/*
 * Builds, for the terrace app only, a list that pairs each widget configuration's action-group OID
 * with an image source read from its metadata. A preset entry gets a bundled drawable picked by
 * its preset position, and any other entry gets a Uri parsed from the metadata. getThumbnail then
 * turns a Uri-based entry into a 400x400 bitmap.
 */
package com.lorvivik.connexoon.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.parser.ActionGroupMetaDataParser;
import com.lorvivik.connexoon.utils.ImageUtils;
import com.lorvivik.connexoon.widgets.WidgetConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * this helper is used to fill up fields in array {@link ActionGroupImageHelper.WidgetActionGroup}
 * from the widget configurations
 */
public class ActionGroupImageHelper {

    /**
     * Holds one image source per entry: resource entries keep uri null, and Uri entries keep
     * bitmapRes at -1.
     */
    public static class WidgetActionGroup {

        public WidgetActionGroup(String actionGroupOID, int bitmapRes) {
            this.actionGroupOID = actionGroupOID;
            this.bitmapRes = bitmapRes;
        }
        public WidgetActionGroup(String actionGroupOID, Uri uri) {
            this.actionGroupOID = actionGroupOID;
            this.uri = uri;
        }
        /**
         * -1 means the entry has no bundled drawable; callers should read getUri instead.
         */
        private int bitmapRes = -1;
        private Uri uri = null;
        private String actionGroupOID;
        public String getActionGroupOID() {
            return actionGroupOID;
        }

        public int getBitmapRes() {
            return bitmapRes;
        }

        public Uri getUri() {
            return uri;
        }
    }

    /**
     * Any app type other than TERRACE throws IllegalAccessError, and a null list returns null.
     * Otherwise each config becomes at most one entry, in input order.
     */
    public static List<WidgetActionGroup> AsignImagesForActionGroup(Connexoon.Type appType, boolean preHeat, List<WidgetConfig> widgetConfigs){
        if (appType != Connexoon.Type.TERRACE){
            throw new IllegalAccessError("Method specific for terrace");
        }
        if (widgetConfigs == null){
            return null;
        }
        List<WidgetActionGroup> actionGroups = null;
        if (widgetConfigs != null){
            actionGroups = new ArrayList<>();
            for (WidgetConfig widgetConfig : widgetConfigs) {
                String metaData = widgetConfig.getMetaData();
                if (ActionGroupMetaDataParser.isImagePreset(metaData)){
                    int imagePos = ActionGroupMetaDataParser.getImagePresetPosition(metaData);

                    // A preset whose position parses to -1 adds no entry, so the result can be
                    // shorter than widgetConfigs.
                    if (imagePos != -1){
                        // The preset position indexes ScenarionDefaultIconsRes directly, so it
                        // must lie in 0..19; position 3, for example, yields the party icon.
                        actionGroups.add(new WidgetActionGroup(widgetConfig.getOid(), ScenarionDefaultIconsRes[imagePos]));
                    }
                }else {
                    Uri uri = ActionGroupMetaDataParser.getUriFromMetaData(metaData);
                    actionGroups.add(new WidgetActionGroup(widgetConfig.getOid(), uri));
                }
            }
            return actionGroups;
        }
        return null;
    }

    /**
     * A null uri yields null without loading anything.
     */
    public static Bitmap getThumbnail(Context context, Uri uri){
        if (uri != null){
            return ImageUtils.getThumbnail(uri, 400,400);
        }else{
            return null;
        }
    }

    /**
     * Twenty drawables, indexed by the preset position stored in action-group metadata.
     */
    public static final int[] ScenarionDefaultIconsRes = new int[]{
            R.drawable.sl_icon_scenario_rain,
            R.drawable.sl_icon_scenario_candle,
            R.drawable.sl_icon_scenario_tea,
            R.drawable.sl_icon_scenario_party,
            R.drawable.sl_icon_scenario_storm,
            R.drawable.sl_icon_scenario_cheer,
            R.drawable.sl_icon_scenario_birthday,
            R.drawable.sl_icon_scenario_sunbathe,
            R.drawable.sl_icon_scenario_radio,
            R.drawable.sl_icon_scenario_coktail,
            R.drawable.sl_icon_scenario_barbecue,
            R.drawable.sl_icon_scenario_read,
            R.drawable.sl_icon_scenario_newspaper,
            R.drawable.sl_icon_scenario_play,
            R.drawable.sl_icon_scenario_diner,
            R.drawable.sl_icon_scenario_cardgame,
            R.drawable.sl_icon_scenario_1,
            R.drawable.sl_icon_scenario_2,
            R.drawable.sl_icon_scenario_3,
            R.drawable.sl_icon_scenario_4
    };
}
