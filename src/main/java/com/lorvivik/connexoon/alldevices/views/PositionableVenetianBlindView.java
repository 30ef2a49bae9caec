/*
 * Draws an interactive venetian blind control and turns what it shows into a device command. The
 * left part shows a stick and ten slats that rotate together about one centre, and the right part
 * shows a slider whose vertical position is the closure. initializeWithAction turns a device state
 * or a stored action into the slider's y (mYRight) and the slat angle (rotation), then rebuilds
 * the matrices. Touches change those same two fields, and getCommand and getLabelActionGroup read
 * them back as percentages. The bitmaps loaded in init are used by drawing, touch handling and the
 * getters until clear drops them.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.PositionableVenetianBlind;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.CPositionableVenetianBlind;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.model.TouchLinearLayout;

import java.util.ArrayList;

/**
 * This custom view displays the positionable venetian blind widget.
 *
 */
public class PositionableVenetianBlindView extends View implements DeviceView {
    private static final boolean TOUCH_SENSITIVE = true;
    private static final String TAG = PositionableVenetianBlindView.class.getName();

    private static final int WIDHT_DP = -1; //match parent
    private static final int HEIGHT_DP = 255;

    /**
     * Fixed offset in degrees applied only to the stick's rotation; the slat matrices do not use
     * it.
     */
    private final float BASE_ANGLE = -30;
    private final float MAX_ANGLE_2 = - 90;
    private final int TOLERANCE = 4;
    /**
     * Pixel width added to the left bitmap's width to set the split between the left (angle) and
     * right (closure) touch zones.
     */
    private float PADDING_RIGHT;
    private final int FLECHE_HEIGHT_DP = 21;
    private float mFlecheHeight;

    private final float X_CENTER_ROTATION_DP = 73;
    /**
     * Pixel centre about which the stick and the slat stack rotate, converted from its dp constant
     * in init.
     */
    private float X_CENTER_ROTATION;
    private final float Y_CENTER_ROTATION_DP = 107;
    private float Y_CENTER_ROTATION;

    /**
     * Pixel offset of the stick bitmap's origin from the rotation centre, so the stick turns about
     * a point inside the image rather than its corner.
     */
    private float X_DECALAGE_SUPPORT;
    private final float X_DECALAGE_SUPPORT_DP = 11;
    private float Y_DECALAGE_SUPPORT;
    private final float Y_DECALAGE_SUPPORT_DP = 7;

    private float MARGIN_TOP_1ST_SLATE;
    private final float MARGIN_TOP_1ST_SLATE_DP = 0;
    private float mSpaceBetweenSlate;
    private final float SPACE_BETWEEN_SLATE_DP = 4;


    private final float PADDING_RIGHT_DP = 40;

    /**
     * Lower bound of rotation. With -90, the span |mMaxAngle - 90| used by both percent
     * conversions is 180 degrees.
     */
    private float mMaxAngle = MAX_ANGLE_2;

    /**
     * Slat angle in degrees, kept between mMaxAngle and 90. Slats are rotated by 450 - rotation,
     * so the default 90 gives 360 (no turn) and 0 gives a quarter turn.
     */
    private float rotation = 90;
    private Bitmap mLeft;//background
    private Bitmap mStick;
    private Bitmap mRightTop;
    private Bitmap mRightRS;
    private Bitmap mRightBackground;
    private Bitmap mSlate;

    private float mY = 0;
    private float mX = 0;


    /**
     * Y of the slider's bottom edge, since the slider is drawn at mYRight minus its height; it
     * includes the mFlecheHeight offset. It stays 0 until initializeWithAction or a right-hand
     * touch sets it.
     */
    private float mYRight;

    private Matrix mMatrix = new Matrix();


    /**
     * One matrix per slat; the array length is the number of slats drawn, and the 4.5 and 5
     * factors below centre exactly ten slats on Y_CENTER_ROTATION.
     */
    private Matrix[] mMatrixSlate = new Matrix[10];

    // paint used to draw the bitmaps
    private Paint mBitmapPaint;

    /**
     * Top and bottom bounds of the right background, in view pixels, used to map mYRight to a
     * closure percent.
     */
    private float positionTopRight;
    private float positionBottomRight;
    /**
     * Snap band at each end of the slider track: 3% of the right background's height.
     */
    private float heightRightTolerance;

    private final float TOLERANCE_RIGHT = (float) 0.03;

    private Device mDevice;
    boolean mNeedAskUserForPreferences = true;
    SteerType mSteerType = SteerType.SteerTypeExecution;

    public PositionableVenetianBlindView( Context context, AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
        init();
    }

    public PositionableVenetianBlindView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        init();
    }

    public PositionableVenetianBlindView( Context context ) {
        super( context );
        init();
    }

    /**
     * This method initializes and loads parameters needed by this class
     */
    private void init() {
        // Every *_DP constant is multiplied by this density so the geometry scales with the
        // screen.
        final float density = getResources().getDisplayMetrics().density;

        // Height is fixed at 255 dp in pixels; the view sets its own LinearLayout params, so it
        // expects a LinearLayout parent.
        setLayoutParams( new LinearLayout.LayoutParams( WIDHT_DP, (int) (HEIGHT_DP * density) ) );

        PADDING_RIGHT = PADDING_RIGHT_DP * density;
        X_CENTER_ROTATION = X_CENTER_ROTATION_DP * density;
        Y_CENTER_ROTATION = Y_CENTER_ROTATION_DP * density;
        X_DECALAGE_SUPPORT = X_DECALAGE_SUPPORT_DP * density;
        Y_DECALAGE_SUPPORT = Y_DECALAGE_SUPPORT_DP * density;

        MARGIN_TOP_1ST_SLATE = MARGIN_TOP_1ST_SLATE_DP * density;
        mSpaceBetweenSlate = SPACE_BETWEEN_SLATE_DP * density;
        mFlecheHeight = FLECHE_HEIGHT_DP * density;

        // The bitmaps must load before the tolerance and slat matrices below, which read their
        // sizes.
        mLeft = DeviceImageHelper.getBitmapForResourceId( R.drawable.view_positionable_blind_background );
        mStick = DeviceImageHelper.getBitmapForResourceId( R.drawable.view_rs_orientable_controllable );
        mRightTop = DeviceImageHelper.getBitmapForResourceId( R.drawable.view_top_pvb );
        mRightRS = DeviceImageHelper.getBitmapForResourceId( R.drawable.view_pvb_2 );
        mRightBackground = DeviceImageHelper.getBitmapForResourceId( R.drawable.view_evb_background );
        mSlate = DeviceImageHelper.getBitmapForResourceId( R.drawable.slate_pvb );

        heightRightTolerance = mRightBackground.getHeight() * TOLERANCE_RIGHT;

        for ( int i = 0; i < mMatrixSlate.length; i++ ) {
            Matrix m = new Matrix();
            m.reset();

            // Stacks the slats around the centre: slat 0's top sits at Yc - 5h - 4.5s and slat 9's
            // bottom at Yc + 5h + 4.5s, so the stack is symmetric.
            final float positionY = Y_CENTER_ROTATION
                    - (4.5F * mSpaceBetweenSlate) - mSlate.getHeight() * 5
                    + i * (mSlate.getHeight() + mSpaceBetweenSlate);

            m.setTranslate( X_CENTER_ROTATION - mSlate.getWidth() / 2
                    , positionY );
            // Each slat is centred horizontally on X_CENTER_ROTATION and turned about its own
            // centre, not the shared one, so the stack keeps its spacing while tilting.
            m.postRotate( 360 - rotation + 90, X_CENTER_ROTATION,
                    positionY + mSlate.getHeight() * 0.5F );
            mMatrixSlate[i] = m;
        }

        mMatrix.reset();
        // The stick is placed by its offset and then turned about the shared centre by 330 -
        // rotation degrees; updateMatrix repeats this same setup after every angle change.
        mMatrix.setTranslate( X_CENTER_ROTATION - X_DECALAGE_SUPPORT
                , Y_CENTER_ROTATION - Y_DECALAGE_SUPPORT );
        mMatrix.postRotate( 360 + BASE_ANGLE - rotation, X_CENTER_ROTATION,
                Y_CENTER_ROTATION );

        positionTopRight = 0;
        // positionTopRight is 0, so the bottom bound equals the right background's height.
        positionBottomRight = positionTopRight + mRightBackground.getHeight();

        mBitmapPaint = new Paint( Paint.FILTER_BITMAP_FLAG );

    }

    @Override
    protected void onDraw( Canvas canvas ) {
        super.onDraw( canvas );
        final int x = 0;
        final int y = 0;

        // Draw order sets the overlap: mRightTop is drawn after the slider so it covers the slider
        // at the top stop, and the stick is drawn last, over the slats.
        canvas.drawBitmap( mLeft, x, y, mBitmapPaint );

        // All right-hand images are aligned to the right edge using the slider's width as their
        // left offset.
        canvas.drawBitmap( mRightBackground, getWidth() - mRightRS.getWidth(),
                positionTopRight, mBitmapPaint );

        canvas.drawBitmap( mRightRS, getWidth() - mRightRS.getWidth(),
                mYRight - mRightRS.getHeight(), mBitmapPaint );
        canvas.drawBitmap( mRightTop, getWidth() - mRightRS.getWidth(),
                positionTopRight, mBitmapPaint );

        for ( int i = 0 ; i < mMatrixSlate.length ; i++ ) {
            canvas.drawBitmap( mSlate, mMatrixSlate[ i ], mBitmapPaint );
        }
        canvas.drawBitmap( mStick, mMatrix, mBitmapPaint );

    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
    }

    @Override
    public View initializeWithAction( final Device device, final Action selectedAction,
                                      SteerType steerType ) {
        mSteerType = steerType;

        int percent = 0;
        int angle = 0;
        // The cast needs the device to be a PositionableVenetianBlind.
        PositionableVenetianBlind positionableVenetianBlind = (PositionableVenetianBlind) device;
        if ( selectedAction == null ) {
            percent = positionableVenetianBlind.getCurrentClosurePosition();
            angle = positionableVenetianBlind.getCurrentSlateOrientation();
        } else {
            percent = positionableVenetianBlind.getClosurePositionFromAction( selectedAction );
            angle = positionableVenetianBlind.getSlateOrientationFromAction( selectedAction );
        }
        // Flips the orientation before mapping: device orientation 100 gives angle 0 and rotation
        // 90; orientation 0 gives rotation 90 - 180 = -90.
        angle = 100 - angle;
        Log.i( TAG, "position " + percent );
        Log.i( TAG, "orientation " + angle );
        // Maps closure percent to slider y. For example, with a background 400 px high and a top
        // 100 px high, 50% gives 100 + mFlecheHeight + 300 * 50 / 100 = 250 + mFlecheHeight. The
        // 100% branch gives the same value as the linear formula.
        if ( percent == 100 ) {
            mYRight = positionBottomRight + mFlecheHeight;
        } else if ( percent == 0 ) {
            mYRight = positionTopRight  + mRightTop.getHeight() + mFlecheHeight;
        } else {
            mYRight = positionTopRight + mRightTop.getHeight() + mFlecheHeight
                    + ( ( ( mRightBackground.getHeight() - mRightTop.getHeight() )
                    * percent ) / 100 );
        }
        Log.i( TAG, "mYRight " + mYRight );
        // Example: angle 50 gives 90 - 0.5 * 180 = 0, so the slats turn a quarter turn.
        rotation = 90 - ( ( (float) angle / (float) 100 ) *
                Math.abs( (int) mMaxAngle - 90 ) );
        Log.i( TAG, "rotation " + rotation );
        updateMatrix();
        return this;
    }

    private void updateMatrix() {
        mMatrix.reset();
        mMatrix.setTranslate( X_CENTER_ROTATION - X_DECALAGE_SUPPORT
                , Y_CENTER_ROTATION - Y_DECALAGE_SUPPORT );
        mMatrix.postRotate( 360 + BASE_ANGLE - rotation, X_CENTER_ROTATION,
                Y_CENTER_ROTATION );

        for ( int i = 0; i < mMatrixSlate.length; i++ ) {
            Matrix m = mMatrixSlate[ i ];
            m.reset();
            final float positionY = Y_CENTER_ROTATION
                    - (4.5F * mSpaceBetweenSlate) - mSlate.getHeight() * 5
                    + i * (mSlate.getHeight() + mSpaceBetweenSlate);

            m.setTranslate( X_CENTER_ROTATION - mSlate.getWidth() / 2
                    , positionY );
            m.postRotate( 360 - rotation + 90, X_CENTER_ROTATION,
                    positionY + mSlate.getHeight() * 0.5F );
        }
    }

    /**
     * Get the position of the right part (between 0 and 100)
     *
     * @return
     */
    public int getPositionPercentRight() {
        int result = 0;
        // Exact float comparisons hit here because updatePositionRight and initializeWithAction
        // set these same snapped end values.
        if ( mYRight == positionBottomRight + mFlecheHeight ) {
            result = 100;
        } else if ( mYRight == positionTopRight  + mRightTop.getHeight() + mFlecheHeight ) {
            result = 0;
        } else {
            // Inverts the linear mapping and truncates: with the same 400/100 px images, y = 250 +
            // mFlecheHeight gives 150 * 100 / 300 = 50.
            result = (int) ( ( mYRight - positionTopRight - mRightTop.getHeight()
                    - mFlecheHeight ) * 100.0F / ( mRightBackground.getHeight()
                    - mRightTop.getHeight() ) );
        }
        return result;
    }

    /**
     * Get the angle of the left part (between 0 and 100)
     *
     * @return
     */
    public int getAnglePercent() {
        // The cast applies to the abs value before multiplying, so fractional degrees are dropped.
        // Rotation 0 gives 90 * 100 / 180 = 50, and rotation -90 gives 100.
        int result = (int) Math.abs( rotation - 90 ) * 100
                / Math.abs( (int) mMaxAngle - 90 );
        return result;
    }

    /**
     * This method manage the touch event and change the position of the elements
     * in function of position touch by user.
     */
    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        // Returning true for every event keeps the move and up events of the gesture coming to
        // this view.
        super.onTouchEvent( event );
        mY = event.getY();
        mX = event.getX();
        if ( mX < mLeft.getWidth() + PADDING_RIGHT ) {
            updatePositionLeft();
        } else {
            updatePositionRight();
        }
        invalidate();

        // The parent must be a TouchLinearLayout; the cast throws otherwise.
        DeviceHelper.setTouchNotify( ( (TouchLinearLayout) getParent() ) );

        return true;
    }


    /**
     * This method calculates the location of the stick.
     */
    private void updatePositionLeft() {

        // Touches left of the centre are ignored, so the angle from acos stays between 0 and 90
        // degrees.
        if ( mX < X_CENTER_ROTATION ) {
            return;
        }

        // cos = |dx| / distance, so acos gives the touch's elevation above the horizontal, rounded
        // to whole degrees. A touch with equal dx and dy gives 45.
        double hypothenuse = Math.sqrt( Math.pow( mX - X_CENTER_ROTATION, 2 )
                + Math.pow( mY - Y_CENTER_ROTATION, 2 ) );

        double coteOppose = Math.sqrt( Math.pow( mX - X_CENTER_ROTATION, 2 ) );
        double costinus = coteOppose / hypothenuse;

        float angle = (float) ( Math.round( Math.acos( costinus ) * 180 / Math.PI ) );
        rotation = angle;
        // Screen y grows downward, so a touch below the centre gives a negative rotation.
        if ( mY > Y_CENTER_ROTATION ) {
            rotation = -angle;
        }
        // Snaps to the limits within 4 degrees: with mMaxAngle -90 the threshold is -86, and at
        // the top anything above 86 becomes 90.
        if ( rotation < ( ( mMaxAngle > 0 ) ? mMaxAngle - 4 : mMaxAngle + 4 ) ) {
            rotation = mMaxAngle;
        }

        if ( rotation > 90 - 4 ) {
            rotation = 90;
        }
        updateMatrix();
    }

    /**
     * This method calculates the location of the slider.
     */
    private void updatePositionRight() {
        Log.i( TAG, "updatePositionRight " );
        // The raw touch y is kept between the two stops; any y inside or beyond a tolerance band
        // snaps to that stop, so the slider stays on the track.
        mYRight = mY;
        if ( mYRight <= positionTopRight + mRightTop.getHeight() + mFlecheHeight
                + heightRightTolerance ) {
            mYRight = positionTopRight + mRightTop.getHeight() + mFlecheHeight;
        } else if ( mYRight >= positionBottomRight + mFlecheHeight
                - heightRightTolerance ) {
            mYRight = positionBottomRight + mFlecheHeight;
        }
    }


    @Override
    public ArrayList<Command> getCommand() {

        ArrayList<Command> commands = new ArrayList<Command>( 1 );
        int closurePosition = getPositionPercentRight();
        // Undoes the flip made in initializeWithAction, so an unchanged view returns the
        // orientation it was loaded with.
        int slateOrientationPosition = 100 - getAnglePercent();

        commands.add( CPositionableVenetianBlind.getCommand( closurePosition,
                slateOrientationPosition ) );
        return commands;

    }

    @Override
    public void clear() {
        // onDraw, onTouchEvent and the position getters all read these bitmaps, so none of them
        // can run after this call.
        mLeft = null;
        mStick = null;
        mRightTop = null;
        mRightRS = null;
        mRightBackground = null;
        mSlate = null;
    }

    @Override
    public String getLabelActionGroup() {
        // Same orientation value that getCommand sends.
        String angle = "" + ( 100 - getAnglePercent() );

        // Closure 0 is labelled as open, 100 as close, and anything else as a set position; each
        // label adds the orientation.
        if ( getPositionPercentRight() == 0 ) {
            return getResources().getString( R.string.vendor_common_common_js_commands_motor_open )
                    + " - " +
                    getResources().getString(
                            R.string.vendor_common_common_js_commands_motor_orientation ).replace(
                            "${angle}", angle );
        } else if ( getPositionPercentRight() == 100 ) {
            return getResources().getString( R.string.vendor_common_common_js_commands_motor_close )
                    + " - " +
                    getResources().getString(
                            R.string.vendor_common_common_js_commands_motor_orientation )
                            .replace( "${angle}", angle );
        } else {
            return getResources().getString( R.string.vendor_common_common_js_commands_motor_setat )
                    .replace( "${pos}", "" + getPositionPercentRight() )
                    + " " +
                    getResources().getString(
                            R.string.vendor_common_common_js_commands_motor_orientation )
                    .replace( "${angle}", angle );
        }
    }


    @Override
    public void registerDeviceViewListener( IDeviceViewListener listener ) {

    }
    @Override
    public void consumeFirstTouch(boolean bool) {

    }
}
