/*
 * Draws a curtain track control whose visible curtain width follows a horizontal pixel position,
 * mX, and turns that position into a closure percentage command. initializeWithAction seeds the
 * percentages from the device or the action. onMeasure builds the drawing rectangles. Each touch
 * moves mX, clamps it and resizes those rectangles before the redraw. Until the user touches the
 * view, getCommand returns null, so an untouched view sends nothing, and clear restores that
 * untouched state.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.CurtainTrackUno;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.connexoon.utils.ImageCacheHelper;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.model.TouchLinearLayout;

import java.util.ArrayList;

/**
 * View d'un rail de rideau
 */
public class CurtainTrackView extends View implements DeviceView {

    private Rect mBackground; // Rectangle du backgrount (volet fermé)
    private Rect mVoletSourceRect; // taille du volet partent du haut de l'image image
    private Rect mVoletDestRect; // taille du volet partent du milieu de l'image


    private Paint mBackgroundPaint;
    private Paint mBitmapPaint;
    /**
     * Pixel x of the curtain's right edge and of the arrow; touch handling clamps it to the range
     * from defaultLeft to the curtain bitmap width.
     */
    private float mX;
    private Bitmap mCurtain;
    private Bitmap mUnknown;
    private Paint mLinePaint;
    private float rightEnd = 0;
    private int initPosition = -1; // position init de la vue initialised via la device
    private float defaultLeft;
    private Bitmap mArrow;
    private Bitmap mArrowRight;
    private Bitmap mArrowRightClose;
    /**
     * -1 means no known percentage, which shows the unknown-position image; otherwise it holds the
     * 0 to 100 value derived from mX.
     */
    private int position = -1;
    /**
     * Stays true until the first touch event, and while it is true getCommand returns null.
     */
    boolean isFirstTouch = true;
    SteerType mSteerType = SteerType.SteerTypeExecution;
    private float density;

    private static final int WIDHT_DP = 268; // Width in Dp
    private static final int HEIGHT_DP = 241; // Height in Dp

    public CurtainTrackView(Context context) {
        super(context);
        init(context);
    }

    public CurtainTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CurtainTrackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The fixed 268 x 241 dp size is converted to pixels, e.g. 536 x 482 px at density 2.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (WIDHT_DP * getResources().getDisplayMetrics().density), (int) (HEIGHT_DP * getResources().getDisplayMetrics().density));
        setLayoutParams(params);
        density = getResources().getDisplayMetrics().density;
        mCurtain = ImageCacheHelper.getBitmap(R.drawable.view_rts_curtain_2_pan_close);
        mUnknown = ImageCacheHelper.getBitmap(R.drawable.curtain_track_unknown_position);
        mArrowRight = ImageCacheHelper.getBitmap(R.drawable.ic_arrow_orange_right);
        mArrowRightClose = ImageCacheHelper.getBitmap(R.drawable.ic_arrow_orange_end_right);

        // Paint qui va servir
        mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(Color.parseColor("#FEF2DF"));  // TODO too specific color that should declared in the resources
        mLinePaint = new Paint();
        mLinePaint.setStrokeWidth(2 * density);
        mLinePaint.setColor(Connexoon.getColorFromRes(R.color.lorvivik_device_orange));
        // The curtain starts at its left limit of 30 dp (60 px at density 2), and that limit is
        // also what maps to 0 percent.
        mX = defaultLeft = 30 * density;
        mArrow = mArrowRight;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rectangles used here are only built in onMeasure, so drawing relies on a measure
        // pass having run first. The arrow sits at the initPosition percentage while the position
        // is unknown and untouched, and at mX otherwise.
        super.onDraw(canvas);
        // REtrac le volet

        canvas.drawRect(mBackground, mBackgroundPaint);
        // With no known position, the whole unknown image is drawn at the origin instead of the
        // stretched curtain slice.
        if (position == -1)
            canvas.drawBitmap(mUnknown, 0, 0, mBackgroundPaint);
        else
            canvas.drawBitmap(mCurtain, mVoletSourceRect, mVoletDestRect, mBitmapPaint);

        // Line Médiane
        canvas.drawLine(0, mVoletSourceRect.bottom / 2, mVoletSourceRect.right, mVoletSourceRect.bottom / 2, mLinePaint);

        // Bouton
        if (position == -1 && isFirstTouch)
            canvas.drawBitmap(mArrow, getMxForPositino(initPosition), mVoletSourceRect.bottom / 2 - (mArrow.getHeight() / 2), mBackgroundPaint);
        else
            canvas.drawBitmap(mArrow, mX, mVoletSourceRect.bottom / 2 - (mArrow.getHeight() / 2), mBackgroundPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Rebuilds all three rectangles on every measure pass from the current mX.
        initRect(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    private void initRect(int w, int h) {
        density = getResources().getDisplayMetrics().density;
        defaultLeft = 30 * density; // default offset == left
        // The right end and the background take the curtain bitmap's own pixel size, not the
        // measured size.
        rightEnd = mCurtain.getWidth();
        mBackground = new Rect(0, 0, (int) rightEnd, mCurtain.getHeight());
        mVoletDestRect = new Rect(0, 0, (int) mX, h);
        // The source is the rightmost mX pixels of the bitmap, so a larger mX reveals more
        // curtain; e.g. bitmap width 500 and mX 280 give left 220 and right 500.
        mVoletSourceRect = new Rect((int) rightEnd - (int) mX, 0, (int) rightEnd, mCurtain.getHeight());
    }

    private void updatePosition() {
        mArrow = mArrowRight;
        // Clamping keeps the derived percentage between 0 and 100.
        if (mX > mCurtain.getWidth())
            mX = mCurtain.getWidth();
        else if (mX < defaultLeft)
            mX = defaultLeft;

        // Only the moving edges change here, and the rest of each rectangle is kept from initRect.
        mVoletDestRect.right = (int) mX;
        mVoletSourceRect.left = mCurtain.getWidth() - (int) mX;
        position = getPosition();

        isFirstTouch = false; // let's inform the view that an evet touch has been decteted and the view must notify the owner device
        // The parent must be a TouchLinearLayout, or the cast throws ClassCastException.
        DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
    }

    private float getMxForPositino(int percentage) {
        // Maps a percentage onto the span from defaultLeft to the bitmap width; e.g. defaultLeft
        // 60, width 500 and 50 percent give 0.5 × 440 + 60 = 280.
        return ((percentage / 100f) * (mCurtain.getWidth() - defaultLeft)) + defaultLeft;
    }

    public int getPosition() {
        // This is the inverse of getMxForPositino, truncated toward zero; with the numbers above,
        // mX 280 gives (220 / 440) × 100 = 50.
        float position = (mX - defaultLeft) / (mCurtain.getWidth() - defaultLeft) * 100;
        return (int) position;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Every event of the gesture (down, move, up) moves the curtain to the finger's x, and
        // returning true keeps the rest of the gesture coming to this view.
        mX = event.getX();
        updatePosition();
        invalidate();
        return true;
    }

    @Override
    public String getLabelActionGroup() {
        return null;
    }

    @Override
    public void clear() {
        // Only the touch flag is reset, so getCommand returns null again while mX and position
        // keep their values.
        isFirstTouch = true;
    }


    @Override
    public void consumeFirstTouch(boolean consume) {
        // nothing to do here, this view does not need this param
    }

    @Override
    public ArrayList<Command> getCommand() {
        if (isFirstTouch)
            return null; // in case the user did not touch the view yet

        ArrayList<Command> list = new ArrayList<>();
        // Sends the truncated percentage derived from the current mX.
        list.add(DeviceCommandUtils.getCommandForClosureOrOpenClose(getPosition()));
        return list;
    }

    @Override
    public View initializeWithAction(Device device, Action action, SteerType steer) {
        // The device must be a CurtainTrackUno, or the cast throws.
        CurtainTrackUno curtainTrackUno = (CurtainTrackUno) device;
        // Without an action, the arrow starts at the device's target closure state; with one, it
        // starts at the action's closure position.
        initPosition = action == null ? curtainTrackUno.getTargetClosureState() : curtainTrackUno.getClosurePositionFromAction(action);
        // Without an action, position stays -1, so the unknown image and the initPosition arrow
        // show until the first touch.
        position = action == null ? -1 : curtainTrackUno.getClosurePositionFromAction(action);
        // mX is not clamped here; clamping only happens on a touch.
        mX = getMxForPositino(position);

        return this;
    }

    @Override
    public void registerDeviceViewListener(IDeviceViewListener listener) {
        // nothing to do here, this view does not need this param
    }
}
