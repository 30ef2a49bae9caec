/*
 * Custom view that draws a tilting window sash and lets the user drag a handle to pick a tilt of 0
 * to 20 degrees, which maps to a closure value sent as a device command. initializeWithAction
 * turns the device's closure position into an angle. moveWindowAtAngle recomputes the handle point
 * and the sash top edge from that angle and asks for a redraw. onTouchEvent feeds drag points
 * through movingCircle back into moveWindowAtAngle. For a PositionableWindowUno with no action,
 * the view starts in a ghosted first-touch state: it is drawn dashed and half transparent, and
 * getCommand returns null until one touch clears it.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableWindow;
import com.drarefen.epos.device.overkiz.PositionableWindowUno;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.model.TouchLinearLayout;

import java.util.ArrayList;

public class PositionableWindowView extends View implements DeviceView  {
    private static final  String TAG="PositionableTiltedWindowView";
    private static final boolean TOUCH_SENSITIVE = true;
    private boolean isUnoDevice = false;
    /**
     * True while the view shows the device's stored target in the ghosted style; set only in
     * initializeWithAction and cleared by the first touch.
     */
    private boolean isFirstTouch = false;

    private int HEIGHT=400;
    private int WIDTH=200;

    private int x1, y1;
    /**
     * rotationDegree holds the current tilt as a decimal string; getPosition parses it, so it must
     * always hold an integer.
     */
    private String rotationDegree,coordinatesX,coordinatesY;
    private Paint paint,paintDash;
    /**
     * Tilt in whole degrees, kept in 0..20 by movingCircle and used by onDraw to rotate the side
     * bars.
     */
    private int angle;
    private int left;
    private int right;
    private int top;
    private int bottom;
    private float cx;
    private float cy;
    private int radius;
    private double angleInRadians;
    /**
     * Set on ACTION_DOWN only when the press lands near the handle; ACTION_MOVE drags only while
     * it is true.
     */
    private boolean touchedInside;
    private int width,height;
    private int aboveLinestartX;
    private float aboveLinestartY;
    private int aboveLinestopX;
    private float aboveLinestopY;
    private int storeX,storeY;
    private int storeEndX,storeEndY;
    /**
     * Display density, used to scale dp offsets such as the 90dp/60dp frame extents and the 7dp
     * handle radius.
     */
    float density = 1;
    private Paint mPaintOn;
    private SteerType mSteerType = SteerType.SteerTypeExecution;
    private int centerWidth,centerHeight;
    private int initPosition = 0, initAngle = 0;
    /**
     * Snapshot of the handle point for the Uno target position, drawn instead of cx/cy while
     * isFirstTouch is set.
     */
    private float[] initCxCy = new float[2];
    private DashPathEffect dashEffect = null;
    /**
     * Direction from start to end in degrees, from atan2 in screen coordinates where y grows
     * downward; the result lies in -180..180.
     */
    public float getAngle(int startX, int startY, int mEndX, int mEndY) {
        double y1 = mEndY - startY;
        double x1 = mEndX - startX;
        double angle = Math.atan2(y1, x1);
        return (float) Math.toDegrees(angle);
    }

    /**
     * Tilt times 5, so 0..20 degrees gives 0..100, the inverse of the closure value: closure 30
     * gives angle (100-30)/5 = 14, which gives 70 here.
     */
    public int getPosition() {
        int ret = Integer.parseInt(rotationDegree);
        return ret*5;
    }

    @Override
    public String getLabelActionGroup() {
        String ret = "";
        // getPosition 100 means angle 20, shown as open; 0 means angle 0, shown as closed; other
        // values fill the template with the closure value 100 - position.
        if (getPosition() == 100) {
            ret = getResources().getString(R.string.vendor_common_common_js_commands_motor_open);
        } else if (getPosition() == 0) {
            ret = getResources().getString(R.string.vendor_common_common_js_commands_motor_close);
        } else {
            ret = getResources().getString(R.string.vendor_common_common_js_commands_motor_setat);
            ret = ret.replace("${pos}", (100 - getPosition()) + "");
        }
        return ret;
    }

    public PositionableWindowView(Context context) {
        super(context);
        init();
    }
    public PositionableWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public PositionableWindowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init() {
        paint = new Paint();
        paintDash = new Paint();
        // Geometry comes from the whole screen's display metrics, not from the view's measured
        // size, so the frame sits at a fixed screen-relative spot.
        density = Connexoon.CONTEXT.getResources().getDisplayMetrics().density;
        int h = Connexoon.CONTEXT.getResources().getDisplayMetrics().heightPixels;
        double w = (float) Connexoon.CONTEXT.getResources().getDisplayMetrics().widthPixels;
        double widthDivisor = 2.8;
        double heightDivisor = 2.3;
        this.centerWidth = (int) (w / widthDivisor);
        this.centerHeight = (int) (h / heightDivisor);
        // Frame is 150dp tall and 109dp wide around the computed center; bottom/right is the pivot
        // for every rotation.
        this.top = (int) (this.centerHeight- (90 * density));
        this.bottom = (int) (this.centerHeight+ (60 * density));
        this.left = (int) (this.centerWidth - (72 * density));
        this.right = (int) (this.centerWidth + (37 * density));
        this.radius = (int) (7 * density);
        this.angle=20;
        this.rotationDegree="0";
        this.cx = right;
        // Initial handle point sits 80px above the frame top, matching moveWindowAtAngle's radius
        // of (bottom - top + 80) at angle 0.
        this.cy = top-80;
        this.storeX=(int) this.cx;
        this.storeY=top-80;
        coordinatesX=String.valueOf(this.storeX);
        coordinatesY=String.valueOf(this.storeY);
        this.storeEndX=storeX+136;
        this.storeEndY=storeY+10;
        this.aboveLinestartX=left;
        this.aboveLinestartY=top;
        this.aboveLinestopX=right;
        this.aboveLinestopY=top;
    }
    @Override
    public View initializeWithAction(Device device, Action action, SteerType steerType) {
        mSteerType = steerType;
        // Default closure 50 maps to angle 10 when no branch below replaces it.
        int position = 50;
        if (device instanceof PositionableWindowUno) {
            isUnoDevice = true;
            PositionableWindowUno pw = (PositionableWindowUno) device;
            if (action != null) {
                position = pw.getClosurePositionFromAction(action);
            } else {
                // With no action, the Uno device's target closure state becomes the ghosted
                // initial angle; for example, target 40 gives (100-40)/5 = 12 degrees.
                initPosition = pw.getTargetClosureState();
                if (isUnoDevice) {
                    isFirstTouch = true;
                    initAngle = (100  - initPosition)/5;
                } else {
                    position = 0;
                }
            }
        } else {
            PositionableWindow pw = (PositionableWindow) device;
            if (action != null) {
                position = pw.getClosurePositionFromAction(action);
            } else {
                // Non-Uno devices with no action start from their current closure position.
                int currentPosition = pw.getCurrentClosurePosition();
                if (isUnoDevice) {
                    isFirstTouch = true;
                } else {
                    position = currentPosition;
                }
            }
        }

        // The handle is first moved to the target angle to capture its point into initCxCy, then
        // moved again below to the working angle.
        if (isUnoDevice && action == null)
        {
            moveWindowAtAngle(initAngle);
            initCxCy[0] = cx;
            initCxCy[1] = cy;
        }

        // Integer division truncates: closure 33 gives 67/5 = 13 degrees, so getCommand later
        // sends 100 - 65 = 35.
        this.angle = (100 - position) /5;
        moveWindowAtAngle(this.angle);

        return this;
    }

    private void moveWindowAtAngle(int angle) {
        this.rotationDegree = String.valueOf(angle);
        this.angleInRadians = Math.toRadians(angle);
        // The handle lies on a circle of radius (bottom - top + 80) around the pivot (right,
        // bottom); the angle is measured from vertical, turning toward +x.
        this.cx = (int) (right + ((bottom - top + 80) * Math.sin(this.angleInRadians)));
        this.cy = (int) (bottom - (bottom - top + 80) * Math.cos(this.angleInRadians));
        // Top edge of the sash is the frame top rotated about the bottom by the same angle; both
        // ends share one y, so it stays horizontal.
        this.aboveLinestartX = (int) (left + ((bottom - top) * Math.sin(this.angleInRadians)));
        this.aboveLinestopX = (int) (right + ((bottom - top) * Math.sin(this.angleInRadians)));
        this.aboveLinestartY = (int) (bottom - (bottom - top) * Math.cos(this.angleInRadians));
        this.aboveLinestopY = (int) (bottom - (bottom - top) * Math.cos(this.angleInRadians));
        invalidate();
    }

    private void movingCircle() {
        this.coordinatesX=String.valueOf(x1);
        this.coordinatesY=String.valueOf(y1);
        // The reference direction, straight up from the pivot, is -90 degrees, so the tilt equals
        // the drag direction + 90.
        float orign = getAngle(right, bottom, right, top);
        float moved = getAngle(right, bottom, x1, y1);
        this.angle = (((int) (moved - orign)));
        // Clamp to the drawn range: a drag up and to the right at 45 degrees gives 45, stored as
        // 20, and a drag up and to the left gives a negative value, stored as 0.
        if (this.angle < 0) {
            this.angle = 0;
        } else if (this.angle > 20) {
            this.angle = 20;
        }
        moveWindowAtAngle(this.angle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaintOn = new Paint();
        mPaintOn.setColor(Color.WHITE);
        mPaintOn.setTypeface(Typeface.SANS_SERIF);
        mPaintOn.setTextSize(10 * density);

        // Alpha 125 while isFirstTouch gives the ghosted look; the same rule is repeated after
        // each setColor because setColor resets alpha.
        paint.setColor(getResources().getColor(R.color.orange_shadow));
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(isFirstTouch ? 125 : 255);
        RectF rect = new RectF(this.left, this.top, this.right, this.bottom);
        canvas.drawRect(rect, paint);

        paint.setStrokeWidth(4);
        // Reference lines at 0 and 20 degrees mark the limits the handle can reach.
        canvas.drawLine(right, bottom, right, top-150, paint);

        //Draw static mobile line
        canvas.save();
        canvas.rotate(20, right, bottom);
        canvas.drawLine(right, bottom, right, top-150, paint);
        canvas.restore();


        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        // Same radius as the handle path, so the handle rides on this arc; in Android arc angles,
        // 265..295 spans 5 degrees either side of the 0..20 range around straight up.
        int r= (bottom-top)+80;
        RectF oval = new RectF(right - r , bottom - r , right +  r , bottom + r );
        canvas.drawArc(oval, 265, 30, false, paint);


        paint.setColor(getResources().getColor(R.color.orange));
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(isFirstTouch ? 125 : 255);
        if (isUnoDevice && isFirstTouch)
        {
            // In the ghosted state, the handle is drawn at the captured target point and skipped
            // when the target state is -1.
            if(initPosition!=-1)
            canvas.drawCircle(initCxCy[0], initCxCy[1], radius, paint);
        } else {
            canvas.drawCircle(cx, cy, radius, paint);
        }
        paint.setColor(getResources().getColor(R.color.white));
        paint.setTextSize(10 * density);

        canvas.save();
        paint.setColor(getResources().getColor(R.color.orange));
        paint.setAlpha(isFirstTouch ? 125 : 255);
        // The current-angle guide line appears only after the first touch.
        if(!isFirstTouch) {
            canvas.rotate(angle, right, bottom);
            canvas.drawLine(right, bottom + 3, right, top - 150, paint);
        }

        canvas.restore();
        // Draw main line
        paint.setColor(ContextCompat.getColor(Connexoon.CONTEXT, R.color.orange));
        paint.setStyle(isFirstTouch ? Paint.Style.STROKE : Paint.Style.FILL);
        paint.setStrokeWidth(11);
        paint.setAlpha(isFirstTouch ? 125 : 255);
        if (isFirstTouch)
        {
            // Ghosted state draws the sill, top edge and side bars as dashed strokes; the view
            // also switches to a software layer for this drawing.
            paint.setPathEffect(new DashPathEffect(new float[] { 10 * density, 10 * density }, 0));
            paint.setStyle(Paint.Style.STROKE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setLayerType(LAYER_TYPE_SOFTWARE, null);
            }
        }
        canvas.drawLine(right, bottom, left, bottom, paint);
        canvas.drawLine(aboveLinestartX,aboveLinestartY+5,aboveLinestopX,aboveLinestopY+5,paint);


        //------- Draw left bar --------------//
        canvas.save();
        // Both side bars rotate by the current angle about their own bottom points, so they stay
        // parallel to the guide line.
        canvas.rotate(angle, left, bottom);
        canvas.drawLine(left, bottom + 3, left, top, paint);
        canvas.restore();

// ----------- Draw right bar ---------------//
        canvas.save();
        canvas.rotate(angle, right, bottom);
        canvas.drawLine(right, bottom, right, top, paint);
        canvas.restore();

        // The paint is a shared field reused on every draw, so the dash effect and stroke style
        // are cleared before the next pass.
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (TOUCH_SENSITIVE) {
            // The first touch in the ghosted state only reveals the control and consumes the
            // event, so it never moves the handle.
            if(isFirstTouch) {
                isFirstTouch = false;
                invalidate();
                return true;
            }
            int touchTop,touchBottom,touchLeft,touchRight;
            int touchX, touchY;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The hit box extends radius + 30 + 20 px from the handle center on each side;
                    // at density 2 that is 14 + 50 = 64 px, with exclusive bounds.
                    touchTop=(int)(this.cy-this.radius-30);
                    touchBottom=(int)(this.cy+this.radius+30);
                    touchLeft=(int)(this.cx-this.radius-30);
                    touchRight=(int)(this.cx+this.radius+30);
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                    if ((touchX > touchLeft-20)
                            && (touchX < touchRight+20)) {
                        if ((touchY > touchTop-20) && (touchY < touchBottom+20)) {
                            touchedInside = true;
                        } else {
                            touchedInside = false;
                        }
                    } else {
                        touchedInside = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                    touchedInside = false;
                    Log.e("", touchX+" "+touchY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    x1 = (int) event.getX();
                    y1 = (int) event.getY();
                    if (touchedInside) {
                        movingCircle();
                        // The parent must be a TouchLinearLayout; this cast is made on every
                        // accepted move.
                        DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
                    }
                    break;
            }
        }
        // Returning true for every event keeps the whole gesture routed to this view, so later
        // moves and the up event arrive here.
        return true;
    }

    @Override
    public ArrayList<Command> getCommand() {
        // While still ghosted, the user has not chosen anything, so no command is produced.
        if(isFirstTouch) return null;
        ArrayList<Command> a = new ArrayList<Command>(1);
        // Sends the closure value, 100 - getPosition(); for example, angle 14 gives 100 - 70 = 30.
        Command cmd = DeviceCommandUtils.getCommandForClosureOrOpenClose(100-getPosition());
        a.add(cmd);
        return a;
    }

    /**
     * Does nothing here; the first-touch state is cleared only in onTouchEvent.
     */
    @Override
    public void consumeFirstTouch(boolean isTrue) {

    }

    @Override
    public void clear() {

    }

    @Override
    public void registerDeviceViewListener(IDeviceViewListener aDeviceViewListener) {
    }


}
