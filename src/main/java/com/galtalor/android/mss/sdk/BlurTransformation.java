/*
 * Blurs a bitmap with RenderScript's Gaussian blur intrinsic at radius 15, using one RenderScript
 * context per instance. blur copies the input into a mutable ARGB_8888 bitmap, runs the intrinsic
 * from an input allocation into an output allocation, and writes the result back into that copy.
 */
package com.galtalor.android.mss.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurTransformation {
    private RenderScript rs;
    BlurTransformation(Context context) {
        rs = RenderScript.create(context);
    }
    Bitmap blur(Bitmap input) {
        Bitmap outputBitmap = input.copy(Bitmap.Config.ARGB_8888, true);
        Allocation tmpIn =  Allocation.createFromBitmap(rs, outputBitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
        Allocation tmpOut = Allocation.createTyped(rs, tmpIn.getType());
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.setRadius(15f);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        // The caller's bitmap is recycled here, so it must not be used after this call.
        input.recycle();
        return outputBitmap;
    }
}
