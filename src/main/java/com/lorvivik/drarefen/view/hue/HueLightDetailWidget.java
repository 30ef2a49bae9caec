/*
 * Hosts a light's detail panel: a radio group shows one of four sub-panels (recipes, presets,
 * color picker, color temperature), and this class listens to all of them. Each sub-panel callback
 * updates the shared color, hue, saturation and preview circle, then reports to one registered
 * listener. It reports through notifyOldValues with the current values, or through
 * reqNotifyTempValues with the saved underscore fields and the mode. The hide and lamp-image
 * setters only store flags that initialiseWithType reads, so they must be called before it.
 */
package com.lorvivik.drarefen.view.hue;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarefen.epos.device.EPOSDevicesStates;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.drarefen.utils.UiUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class HueLightDetailWidget extends RelativeLayout implements HueConstants,
        RadioGroup.OnCheckedChangeListener,
        HueLightRecetteWidgetListener,
        HueLightPresetsWidgetListener,
        HueLightColorWidgetListener,
        HueLightTemperatureWidgetListener {

    private HueLightWidgetType type = HueLightWidgetType.DimmerLight;
    private EPOSDevicesStates.HueLampType lampType;
    /**
     * String resource ids for the subtitle, indexed 0 recipes, 1 presets, 2 color, 3 white light;
     * the default single -1 gives an empty subtitle in every mode.
     */
    private int[] subtypeResources = {-1};

    /**
     * Current hue in whole degrees and saturation in percent, both recomputed from color by
     * updateHueAndSaturation on every color change.
     */
    private int hue;
    private int saturation;
    private int color;
    private int intensity = 0;

    /**
     * Set by the radio group branches and by setInitialMode, and read only by reqNotifyTempValues;
     * the presets branch leaves it as it was.
     */
    private EPOSDevicesStates.HueColorState mMode = EPOSDevicesStates.HueColorState.UNKNOWN;

    /**
     * Flags affecting UI (view) will not be forced if false
     */
    private boolean forceHideLamp = false;
    private boolean forceHideRadioButtons = false;


    private RadioGroup mRGroup;
    private RadioButton mRecette;
    private RadioButton mPresets;
    private RadioButton mColor;
    private RadioButton mTemp;
    private CircleImageView mHueLight;
    private HueLightDetailWidgetListener mListener;
    private ImageView mHueLightImage;
    /**
     * Drawable id from setHueLampImage, where -1 means none; when set, it replaces the lamp image
     * in initialiseWithType even if the lamp was hidden.
     */
    private int overrideLamp = -1;
    private TextView mSubTitle;

    //Recette, Presets and Light widgets
    private HueLightRecetteWidget mHueLightRecetteWidget;
    private HueLightPresetsWidget mHueLightPresetsWidget;
    private HueLightColorWidget mHueLightColorWidget;
    private HueTemperatureColorWidget mHueLightTemperatureWidget;

    //Save hue and saturation values
    private int _hue = 0;
    /**
     * Saved values sent by reqNotifyTempValues; temperature changes do not update _hue or
     * _saturation, so a temperature report carries the last hue and saturation saved by another
     * panel.
     */
    private int _saturation = 0;
    private int _color = Color.YELLOW;

    //Save CT values
    private int _temperatureColor = -1;

    public HueLightDetailWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public HueLightDetailWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HueLightDetailWidget(Context context) {
        super(context);
        init();
    }


    public void registerListener(HueLightDetailWidgetListener mListener) {
        this.mListener = mListener;
    }

    private void init() {
        final String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(infService);
        inflater.inflate(R.layout.controllable_huelight_detail, this, true);
        mRGroup = (RadioGroup) this.findViewById(R.id.radio_group_hue_detail);
        mRecette = (RadioButton) this.findViewById(R.id.hue_recette);
        mPresets = (RadioButton) this.findViewById(R.id.hue_presets);
        mColor = (RadioButton) this.findViewById(R.id.hue_color);
        mTemp = (RadioButton) this.findViewById(R.id.hue_whitelight);
        mHueLight = (CircleImageView) this.findViewById(R.id.huetype);
        mHueLightImage = (ImageView) findViewById(R.id.huetypeImage);
        mSubTitle = (TextView) findViewById(R.id.txt_hue_detail_subcontent_title);

        //recette, presets and light widgets
        mHueLightRecetteWidget = (HueLightRecetteWidget) this.findViewById(R.id.hueLightRecetteWidget);
        // typeUnknown unchecks all four recipe buttons and registers this class as the recipe
        // listener without sending any recipe callback.
        mHueLightRecetteWidget.setData(HueReceiptsType.typeUnknown, this);
        mHueLightPresetsWidget = (HueLightPresetsWidget) this.findViewById(R.id.hueLightPresetsWidget);
        mHueLightPresetsWidget.registerListener(this);
        mHueLightColorWidget = (HueLightColorWidget) this.findViewById(R.id.hueLightColorWidget);
        mHueLightColorWidget.register(this);
        mHueLightTemperatureWidget = (HueTemperatureColorWidget) this.findViewById(R.id.hueLightTempWidget);
        mHueLightTemperatureWidget.registerListener(this);

        mRGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, int checkedId) {

        setSubtitle(checkedId);

        // Shows the one sub-panel matching the checked button and hides the other three; an id
        // matching none of the four leaves the panels as they were.
        if (checkedId == R.id.hue_recette) {
            UiUtils.viewVisibility(VISIBLE, mHueLightRecetteWidget);
            UiUtils.viewVisibility(GONE, mHueLightPresetsWidget, mHueLightColorWidget, mHueLightTemperatureWidget);
            // The recipe panel sets CT mode just as the white-light panel does, so a later
            // temperature report carries CT.
            mMode = EPOSDevicesStates.HueColorState.CT;
        } else if (checkedId == R.id.hue_presets) {
            UiUtils.viewVisibility(VISIBLE, mHueLightPresetsWidget);
            UiUtils.viewVisibility(GONE, mHueLightRecetteWidget, mHueLightColorWidget, mHueLightTemperatureWidget);
        } else if (checkedId == R.id.hue_color) {
            UiUtils.viewVisibility(VISIBLE, mHueLightColorWidget);
            UiUtils.viewVisibility(GONE, mHueLightRecetteWidget, mHueLightPresetsWidget, mHueLightTemperatureWidget);
            mMode = EPOSDevicesStates.HueColorState.HS;
        } else if (checkedId == R.id.hue_whitelight) {
            UiUtils.viewVisibility(VISIBLE, mHueLightTemperatureWidget);
            UiUtils.viewVisibility(GONE, mHueLightRecetteWidget, mHueLightPresetsWidget, mHueLightColorWidget);
            mMode = EPOSDevicesStates.HueColorState.CT;
        }
    }

    /**
     * Records the light's values and sets up the panel for one widget type. Checking a radio
     * button inside the switch fires onCheckedChanged, which shows that button's sub-panel and
     * subtitle; subtypeResources is stored before the switch so that the subtitle comes from the
     * new array.
     */
    public void initialiseWithType(int color, int intensity, HueLightWidgetType type, EPOSDevicesStates.HueLampType lampType, int[] subtypeResources) {
        this.intensity = intensity;
        this.type = type;
        this.subtypeResources = subtypeResources;
        this.lampType = lampType;
        this.color = color;

        // These defaults apply to any type not listed below, such as DimmerLight: the color,
        // recipe and white-light buttons are visible, presets are hidden and nothing new is
        // checked.
        boolean isWhiteMode = true;
        boolean isPresetEnabled = false;
        boolean isColorModeEnabled = true;
        boolean isRecetteEnabled = true;

        switch (type) {
            case DimmerColorTemperatureLight:
                mPresets.setChecked(true);
                isRecetteEnabled = false;
                isColorModeEnabled = false;
                break;

            case DimmerRGBColouredLight:
                mColor.setChecked(true);
                isRecetteEnabled = false;
                isColorModeEnabled = true;
                isPresetEnabled = false;
                isWhiteMode = false;
                break;

            case DimmerHueSatOrCTLight:
                mColor.setChecked(true);
                isColorModeEnabled = true;
                isPresetEnabled = false;
                break;

            case DimmerHueSaturationLight:
                mColor.setChecked(true);
                isRecetteEnabled = false;
                isColorModeEnabled = true;
                isPresetEnabled = true;
                isWhiteMode = false;
                break;

            default:
                break;
        }

        mTemp.setVisibility(isWhiteMode ? VISIBLE : GONE);
        mRecette.setVisibility(isRecetteEnabled ? VISIBLE : GONE);
        mPresets.setVisibility(isPresetEnabled ? VISIBLE : GONE);
        mColor.setVisibility(isColorModeEnabled ? VISIBLE : GONE);

        // With the radio group hidden the user cannot switch panels, so the color panel is forced
        // as the one shown.
        if (forceHideRadioButtons) {
            UiUtils.viewVisibility(GONE, mRGroup);
            mColor.setChecked(true);
        }

        if (forceHideLamp) {
            mHueLightImage.setImageBitmap(null);
        } else {
            mHueLightImage.setImageBitmap(DeviceImageHelper.getImageForHueType(this.lampType, true));
        }

        // Runs after the hide check, so an override image shows even when hideLampType was called.
        if (overrideLamp != -1) {
            mHueLightImage.setImageBitmap(DeviceImageHelper.getBitmap(overrideLamp));
        }

        mHueLight.setFillColor(color);
        mHueLight.setBorderColor(Color.BLACK);
        mHueLight.setBorderWidth(5);

        mHueLightColorWidget.initialColor(color);
    }

    public void hideLampType() {
        forceHideLamp = true;
    }

    public void hideLampType(boolean hideLampType) {
        forceHideLamp = hideLampType;
    }

    public void hideOptions() {
        forceHideRadioButtons = true;
    }

    /**
     * Checking a button here fires onCheckedChanged, which shows the matching panel and sets mMode
     * again to the same value; UNKNOWN leaves the check state untouched.
     */
    public void setInitialMode(EPOSDevicesStates.HueColorState mode) {
        mMode = mode;
        switch (mMode) {
            case UNKNOWN:
                break;
            case HS:
                mColor.setChecked(true);
                break;
            case CT:
                mTemp.setChecked(true);
                break;
        }
    }

    /**
     * Example: with a three-element array and the white-light id, index 3 is out of range, so the
     * subtitle is cleared; a null array leaves the subtitle text as it was.
     */
    private void setSubtitle(int resId) {
        if (subtypeResources == null)
            return;

        int subtypeResId = -1;
        if (resId == R.id.hue_recette && subtypeResources.length > 0) {
            subtypeResId = subtypeResources[0];
        } else if (resId == R.id.hue_presets && subtypeResources.length > 1) {
            subtypeResId = subtypeResources[1];
        } else if (resId == R.id.hue_color && subtypeResources.length > 2) {
            subtypeResId = subtypeResources[2];
        } else if (resId == R.id.hue_whitelight && subtypeResources.length > 3) {
            subtypeResId = subtypeResources[3];
        }

        if (subtypeResId == -1) {
            mSubTitle.setText("");
        } else {
            mSubTitle.setText(subtypeResId);
        }
    }

    /**
     * Applies one of four fixed recipes, each setting a preview color, an intensity and a color
     * temperature; any other type, such as typeUnknown, keeps the current color, intensity and
     * saved temperature.
     */
    @Override
    public void onLightReceiptsSelected(HueReceiptsType type) {
        int color = this.color;
        int temp = _temperatureColor;


        switch (type) {
            case typeEnergise:
                color = Color.parseColor("#D5E1FF");
                intensity = 80;
                temp = 6473;
                break;

            case typeReading:
                color = Color.parseColor("#FFFCF8");
                intensity = 94;
                temp = 4034;
                break;

            case typeConcentrate:
                color = Color.parseColor("#E3EBFF");
                intensity = 86;
                temp = 5447;
                break;

            case typeRelax:
                color = Color.parseColor("#FEE0C7");
                intensity = 56;
                temp = 2428;
                break;

            default:
                break;
        }

        // changeLightColor also recomputes hue and saturation from the recipe color, and those are
        // the values saved and notified; the recipe temperature is saved, but notifyOldValues
        // sends -1 in its place.
        changeLightColor(color);

        if (mHueLightColorWidget != null) {
            mHueLightColorWidget.initialColor(this.color);
        }

        _hue = hue;
        _saturation = saturation;
        _color = color;
        _temperatureColor = temp;
        notifyOldValues();
    }

    /**
     * The hue and saturation from the presets panel are stored, but changeLightColor then
     * recomputes both from color, so the values saved and notified are the ones derived from the
     * color.
     */
    @Override
    public void onHueAndSaturationChanged(int hue, int saturation, int color) {

        this.hue = hue;
        this.saturation = saturation;

        changeLightColor(color);

        if (mHueLightColorWidget != null) {
            mHueLightColorWidget.initialColor(color);
        }

        _hue = hue;
        _saturation = saturation;
        _color = color;
        notifyOldValues();
    }

    /**
     * Clamps the reported temperature before saving it. Example: 2100 becomes 2000, 6450 becomes
     * 6500, and 3000 stays 3000; values from 2180 to 6400 are kept as given.
     */
    @Override
    public void onColorTemperatureChanged(int temp, int color) {

        changeLightColor(color);

        if (mHueLightColorWidget != null) {
            mHueLightColorWidget.initialColor(color);
        }

        _color = color;
        if (temp < 2180) {
            temp = 2000;
        } else if (temp > 6400) {
            temp = 6500;
        }

        _temperatureColor = temp;
        reqNotifyTempValues();
    }

    /**
     * The color panel calls this both during a drag and at its end; unlike the other callbacks, it
     * does not push the color back into the color panel.
     */
    @Override
    public void onColorChanged(int color) {

        changeLightColor(color);

        _hue = hue;
        _saturation = saturation;
        _color = color;
        notifyOldValues();
    }

    public void setHueLampImage(int resid) {
        overrideLamp = resid;
    }

    private void changeLightColor(int color) {
        this.color = color;
        updateHueAndSaturation(color);
        mHueLight.setFillColor(color);
    }

    /**
     * Both casts truncate: a hue of 197.8 becomes 197 and a saturation fraction of 0.955 becomes
     * 95.
     */
    private void updateHueAndSaturation(int color) {
        float[] hueValues = new float[3];
        Color.colorToHSV(color, hueValues);
        hue = (int) hueValues[0];
        saturation = (int) (hueValues[1] * 100);
        if (hue > 359) hue = 360;
    }

    /**
     * Reports the current hue, saturation, color and intensity with temperature -1, flag true and
     * mode UNKNOWN; recipe, preset and color changes here call it.
     */
    public void notifyOldValues() {
        if (mListener != null) {
            mListener.onHueLightChanged(hue, saturation, color, -1, true, EPOSDevicesStates.HueColorState.UNKNOWN, intensity);
        }
    }

    /**
     * Reports the saved underscore values, the current mode and the intensity with flag false;
     * only temperature changes here call it.
     */
    public void reqNotifyTempValues() {
        if (mListener != null) {
            mListener.onHueLightChanged(_hue, _saturation, _color, _temperatureColor, false, mMode, intensity);
        }
    }
}
