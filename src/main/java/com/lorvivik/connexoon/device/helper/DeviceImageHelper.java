package com.lorvivik.connexoon.device.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import androidx.annotation.DrawableRes;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.Sensor;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.utils.ImageCacheHelper;
import com.lorvivik.drarefen.interfaces.IResourceName;

import java.util.Locale;

/**
 * The images of the devices. A device's images are drawables named after its widget:
 * "device_state_&lt;widget&gt;" ("sensor_&lt;widget&gt;" for a sensor), lower case, and the device classes
 * append their state ("_0", "_100", "_on"...). A name with no drawable gives the unknown device's image.
 */
public class DeviceImageHelper {

    /**
     * ARGB_8888 keeps an alpha channel, so the faded and tinted copies keep their transparent
     * parts.
     */
    public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * One shared filtering paint for drawing marks over device images.
     */
    public static Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /** Alpha of the image of a disabled (dead) device. */
    private static final int OPAQUE_ALPHA = 102;

    /** The base name of the device's images, e.g. device_state_positionablerollershutter. */
    public static String getDeviceDefaultResourceName(Device device) {
        // Locale.US keeps the lower-casing the same on every device locale, so the drawable name
        // does not change with the phone's language.
        return getDeviceResourceNameAppend(device, device.getWidget().toLowerCase(Locale.US));
    }

    /** The base name of another device kind's images, with the prefix of this device (device or sensor). */
    public static String getDeviceResourceNameAppend(Device device, String name) {
        // The prefix follows the class of this device, not the kind named by name.
        String prefix = device instanceof Sensor ? IResourceName.PREFIX_SENSOR_RESSOURCE_NAME : IResourceName.PREFIX_RESSOURCE_NAME;
        return prefix + name;
    }

    /** The drawable id of this name, 0 when there is none. */
    public static int getIdentifierForResourceName(String name) {
        // getIdentifier returns 0 when the app's package has no drawable of that name.
        return Connexoon.CONTEXT.getResources().getIdentifier(name, "drawable", Connexoon.CONTEXT.getPackageName());
    }

    public static Bitmap getBitmap(@DrawableRes int resId) {
        return ImageCacheHelper.getBitmap(resId);
    }

    /** The image of a drawable id; the unknown device's image for 0. */
    public static Bitmap getBitmapForResourceId(@DrawableRes int resId) {
        // 0 means no such drawable, and the unknown device's image is shown instead.
        if (resId == 0) {
            return getBitmap(R.drawable.device_unknown);
        }
        return getBitmap(resId);
    }

    public static Bitmap getBitmapForResourceName(String name) {
        return getBitmapForResourceId(getIdentifierForResourceName(name));
    }

    /** The image of this name, faded as for a device that does not answer. */
    public static Bitmap getOpaqueImage(String name) {
        Bitmap source = getBitmapForResourceName(name);
        // Drawing goes into a new bitmap of the same size, so the source bitmap is left unchanged.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), BITMAP_CONFIG);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // 102 of 255 draws the copy at 40% opacity.
        paint.setAlpha(OPAQUE_ALPHA);
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    /** Draws the dead battery mark in the top right corner of a sensor's image when the sensor is dead. */
    public static void checkDeadSensor(Canvas canvas, Sensor sensor) {
        if (!sensor.isSensorDead()) {
            return;
        }
        Bitmap mark = getBitmap(R.drawable.battery_dead);
        // The mark is right-aligned at the top. For example, a 120 px canvas and a 30 px mark give
        // x = 90, y = 0.
        canvas.drawBitmap(mark, canvas.getWidth() - mark.getWidth(), 0, mBitmapPaint);
    }

    /** The image of a Hue lamp's shape, white for the dark control views. */
    public static Bitmap getImageForHueType(EPOSDevicesStates.HueLampType type, boolean white) {
        // The name is the enum constant lower-cased. A type with no drawable gets the unknown
        // device's image.
        Bitmap image = getBitmapForResourceName("hue_type_" + type.name().toLowerCase(Locale.US));
        if (!white) {
            return image;
        }
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), BITMAP_CONFIG);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // SRC_IN keeps the image's alpha and replaces every colour with white, giving a white
        // silhouette.
        paint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(image, 0, 0, paint);
        return result;
    }

    /** The colour a Hue lamp shines in (see DimmerHueHelper). */
    public static int getImageColorForHueLamp(EPOSDevicesStates.HueColorState state, int hue, int saturation, int temperature) {
        return DimmerHueHelper.getImageColorForHueLamp(state, hue, saturation, temperature);
    }
}
