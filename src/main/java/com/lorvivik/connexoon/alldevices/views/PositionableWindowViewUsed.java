/*
 * Draws a tilting window whose sash the user drags through 0 to 20 degrees, and turns that angle
 * into a closure command and a label. initializeWithAction sets the starting angle from the device
 * or the action. moveWindowAtAngle turns an angle into the handle point, the sash top edge and the
 * stored degree string, and onDraw draws from those fields without changing them. onTouchEvent
 * passes drag points to movingCircle, which clamps the angle and calls moveWindowAtAngle. While
 * isFirstTouch is set, the drawing is half transparent, getCommand yields null and the next touch
 * event only clears the flag.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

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

public class PositionableWindowViewUsed extends View implements DeviceView{

	private static final boolean	TOUCH_SENSITIVE	= true;
	private static final String	TAG				= "PositionableTiltedWindowView";
	/**
	 * left, top, right and bottom bound the frame rectangle in pixels, and every rotation pivots
	 * on the bottom-right corner (right, bottom). x1 and y1 hold the latest drag point for
	 * movingCircle.
	 */
	private int					left, top, right, bottom, x1, y1;
	private int					height, width, radius, aboveLinestartX, aboveLinestopX, storeX, storeY, storeEndX, storeEndY;

	/**
	 * cx and cy are the centre of the drag handle, and the aboveLine fields are the ends of the
	 * sash's top edge; moveWindowAtAngle rewrites all of them.
	 */
	private float				cx, cy, aboveLinestartY, aboveLinestopY;
	private int					centerWidth, centerHeight;

	private boolean				touchedInside;
	private String				rotationDegree, coordinatesX, coordinatesY;
	private boolean				isUnoDevice = false;
	private Paint				paint, mPaintOn;
	private Paint				paintDash;
	private boolean				isFirstTouch = false;
	/**
	 * angle is the current sash tilt in whole degrees, and each degree counts as five percent of
	 * position.
	 */
	private int					HEIGHT =400,WIDTH=200,angle;
	float density = 1.0f;
	private SteerType mSteerType = SteerType.SteerTypeExecution;
	/**
	 * initPosition and initCxCy hold a Uno device's target closure and the handle point for it,
	 * which is drawn faded until the first touch.
	 */
	private int initPosition = 0;
	private int initAngle = 0;
	private float[] initCxCy = new float[2];
	private double angleInRadians;
	private DashPathEffect dashEffect = null;
	
	public PositionableWindowViewUsed(Context context) {
		super(context);
		init();
	}

	public PositionableWindowViewUsed(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public PositionableWindowViewUsed(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Returns the direction from (x1, y1) to (x2, y2) in degrees, from -180 to 180, with y growing
	 * downward as on screen, so a point straight up from the pivot gives -90.
	 */
	public float getAngle(int x1, int y1, int x2, int y2) {
		double rad = Math.atan2(y2 - y1, x2 - x1);
		return (float) Math.toDegrees(rad);
	}

	@Override
	public String getLabelActionGroup() {
		// Position 100 (angle 20) reads as open and 0 reads as closed. Any other position puts 100
		// - position in place of ${pos}: angle 13 gives position 65 and the text 35.
		String name = null;
		if (getPosition() == 100) {
			name = getResources().getString(R.string.vendor_common_common_js_commands_motor_open);
		} else if (getPosition() == 0) {
			name = getResources().getString(R.string.vendor_common_common_js_commands_motor_close);
		} else {
			name = getResources().getString(R.string.vendor_common_common_js_commands_motor_setat).replace("${pos}", "" + (100 - getPosition()));
		}
		return name;
	}

	public int getPosition() {		
		// Maps degrees to percent in steps of five, so 0 gives 0 and 20 gives 100. init and
		// moveWindowAtAngle only store integer strings here.
		int newPosition= Integer.parseInt(rotationDegree)*5;
		return newPosition;		
	}

	public ArrayList<Command> getCommand() {
		// Until the first touch has been consumed, callers get null rather than an empty list.
		if(isFirstTouch)
			return null;

		ArrayList<Command> list = new ArrayList<Command>(1);
		// Closure is the complement of position, so full tilt (position 100) sends closure 0.
		Command commmand = DeviceCommandUtils.getCommandForClosureOrOpenClose(100-getPosition()) ;
		list.add(commmand);
		return list;
	}

	private void init() {
		paint = new Paint();
		paintDash = new Paint();
		// Geometry comes from the whole display's size and density, not from this view's measured
		// size.
		density = Connexoon.CONTEXT.getResources( ).getDisplayMetrics( ).density;
		float heightPixels = Connexoon.CONTEXT.getResources( ).getDisplayMetrics( ).heightPixels;
		float widthPixels = Connexoon.CONTEXT.getResources( ).getDisplayMetrics( ).widthPixels;

		// Example, a 1080x1920 screen at density 2: centerWidth is 385 and centerHeight is 834,
		// giving left 241, right 459, top 654, bottom 954 and a handle radius of 14.
		centerWidth = (int) (widthPixels/2.8) ;
		centerHeight = (int) (heightPixels/2.3) ;
		
		
		top = (int) (centerHeight - (90*density));
		bottom = (int) (centerHeight + (60*density));
		left = (int) (centerWidth - (72*density));
		right = (int) (centerWidth + (37*density));
		radius = (int) (7*density);
		angle = 20;
		rotationDegree="0";

		// The handle starts 80 px above the top-right corner, the same point moveWindowAtAngle
		// computes for angle 0.
		cx = right ;
		cy = top-80 ;
		storeX= (int)cx;
		storeY=(int)cy;
		coordinatesX =String.valueOf(storeX);
		coordinatesY =String.valueOf(storeY);
		storeEndX = storeX+136;
		storeEndY = storeY+10;
		
		aboveLinestartX = left ;
		aboveLinestartY = top ;
		aboveLinestopX = right ;
		aboveLinestopY = top ;		
	}

	public View initializeWithAction(Device device, Action action, SteerType mSteerType) {
		this.mSteerType = mSteerType;
		int currentPosition = 50;
		if(device instanceof PositionableWindowUno) {
			isUnoDevice = true;
			PositionableWindowUno positionableTiltedWindowUno =  (PositionableWindowUno)device;
			if (action != null) {
				 currentPosition =  positionableTiltedWindowUno.getClosurePositionFromAction(action);
			} else {
				 // For a Uno device without an action, the view starts in first-touch mode and
				 // initAngle turns the target closure into degrees: a target of 40 gives (100 -
				 // 40) / 5 = 12.
				 initPosition = positionableTiltedWindowUno.getTargetClosureState();
				if(isUnoDevice) {
					isFirstTouch = true;
					 initAngle = (100 - initPosition) / 5;
				} else {
					currentPosition = 0;
				}
			}
		} else {
			PositionableWindow positionableTiltedWindow =  (PositionableWindow)device;
			if(action != null) {
				currentPosition = positionableTiltedWindow.getClosurePositionFromAction(action);
			} else {
				int closurePosition = positionableTiltedWindow.getCurrentClosurePosition();
				if(isUnoDevice) {
					isFirstTouch = true;
				} else {
					// Without an action, the view starts from the device's current closure
					// position.
					currentPosition = closurePosition;
				}
			}
		}
		// Here the target angle is applied only to capture the faded handle point in initCxCy. The
		// next moveWindowAtAngle call then overwrites cx and cy with the live angle.
		if(isUnoDevice && action == null) {
			moveWindowAtAngle(initAngle);
			initCxCy[0] = cx;
			initCxCy[1] = cy;
		}
		// Integer division rounds down to whole degrees: position 33 gives (100 - 33) / 5 = 13,
		// which getPosition reads back as 65.
		angle = (100 - currentPosition)/5;
		moveWindowAtAngle(angle);
		return this;
	}

	private void moveWindowAtAngle(int angle) {
        this.rotationDegree = String.valueOf(angle);
        this.angleInRadians = Math.toRadians(angle);
        // The handle sits on a circle of radius (bottom - top + 80) around the pivot, with the
        // angle measured from vertical. With the example frame that radius is 380, so at 20
        // degrees the handle is about 130 px right of right and 357 px above bottom.
        this.cx = (int) (right + (bottom - top + 80) * Math.sin(angleInRadians));
        this.cy = (int) (bottom - (bottom - top + 80) * Math.cos(angleInRadians));
        // The top edge keeps the frame's width, and both ends shift by (bottom - top) * sin, so
        // the edge stays level.
        this.aboveLinestartX = (int) (left + (bottom - top) * Math.sin(angleInRadians));
        this.aboveLinestopX = (int) (right + (bottom - top) * Math.sin(angleInRadians));
        this.aboveLinestartY = (int) (bottom - (bottom - top) * Math.cos(angleInRadians));
        this.aboveLinestopY = (int) (bottom - (bottom - top) * Math.cos(angleInRadians));
        invalidate();
    }



	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		 mPaintOn = new Paint();
		mPaintOn.setColor(Color.WHITE);
		mPaintOn.setTypeface( Typeface.SANS_SERIF );
		mPaintOn.setTextSize( 10 * density );
		
		
				this.paint.setColor(getResources().getColor(R.color.orange_shadow));
				this.paint.setStyle(Style.FILL);
				paint.setAlpha(isFirstTouch ? 125 : 255);
				canvas.drawRect(new RectF(left, top, right, bottom), paint);
				paint.setStrokeWidth(4.0f);
				// Two guide lines from the pivot, one straight up and one rotated 20 degrees, mark
				// the ends of the allowed tilt range.
				canvas.drawLine(right, bottom, right, top - 150, paint);
				canvas.save();
				canvas.rotate(20.0f, right, bottom);
				canvas.drawLine(right, bottom, right, top - 150, paint);
				canvas.restore();
				paint.setStyle(Style.STROKE);					
				paint.setStrokeWidth(4.0f);
				// The arc uses the handle's radius around the pivot. Android measures arc angles
				// clockwise from three o'clock, so 265 to 295 spans from 5 degrees left of
				// vertical to 25 degrees right, just past both guide lines.
				canvas.drawArc(new RectF(right - (bottom - top + 80), bottom - (bottom - top + 80), right + (bottom - top + 80), bottom + (bottom - top + 80)), 265, 30, false, paint);
				this.paint.setColor(getResources().getColor(R.color.orange));
				this.paint.setStyle(Style.FILL);
				this.paint.setAlpha(isFirstTouch ?125 :255);
				// Before the first touch a Uno device shows only the faded handle at its target
				// point, and none at all when initPosition is -1.
				if(isUnoDevice && isFirstTouch) {
					if(initPosition != -1)
						canvas.drawCircle(initCxCy[0], initCxCy[1], radius,paint);
				} else {				
					canvas.drawCircle(cx, cy, radius,paint);
				}
				this.paint.setColor(getResources().getColor(R.color.white));	
				this.paint.setTextSize(10*density);			
					
					canvas.save();					
					this.paint.setColor(getResources().getColor(R.color.orange));
					paint.setAlpha(isFirstTouch ?125 :255);
					if(!isFirstTouch) {
						canvas.rotate(angle, right, bottom);
						canvas.drawLine(right, bottom + 3, right, top - 150, paint);
					}
					canvas.restore();
					
					paint.setColor(Connexoon.getColorFromRes(R.color.orange));					
					paint.setStyle(isFirstTouch ? Style.STROKE :Style.FILL);
					paint.setStrokeWidth(11.0f);				
					paint.setAlpha(isFirstTouch?125 :255);					
					canvas.drawLine(right, bottom, left, bottom, paint);
					canvas.drawLine(aboveLinestartX, aboveLinestartY + 5, aboveLinestopX, aboveLinestopY + 5, paint);
					// The sash sides rotate about their own bottom corners, which matches the sin
					// offsets moveWindowAtAngle gives the top edge.
					canvas.save();
					canvas.rotate(angle, left, bottom);
					canvas.drawLine(left, bottom + 3, left, top, paint);
					canvas.restore();					
					
					canvas.save();
					canvas.rotate(angle, right, bottom);
					canvas.drawLine(right, bottom, right, top, paint);
					canvas.restore();
					
					paint.setPathEffect(null);
					paint.setStyle(Style.FILL);		
				
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The first event after first-touch mode, whatever its action, only leaves that mode and
		// redraws. It is not handled as a press, so touchedInside keeps its earlier value for the
		// rest of that gesture.
		if(isFirstTouch)
		{			
			isFirstTouch = false;
			invalidate();
			return true;
		}

		int x, y, l, t, b, r;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The hit box reaches radius + 50 px on each side of the handle (30 here plus 20 in
			// the test), which is 64 px with radius 14.
			t = (int) ((cy-radius)-30);
			b = (int) ((cy+radius)+30);
			l = (int) ((cx-radius)-30);
			r = (int) ((cx+radius)+30);
			x = (int) event.getX();
			y = (int) event.getY();

			if (x > l - 20 && x < r + 20 && y > t - 20 && y < b + 20) {
				touchedInside = true;
			} else {
				touchedInside = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			x1 = (int) event.getX();
			y1 = (int) event.getY();
			// Drags move the sash only when the press began near the handle. The parent must be a
			// TouchLinearLayout, or the cast throws.
			if (touchedInside) {
				movingCircle();
				DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
			}
			break;

		case MotionEvent.ACTION_UP:
			x = (int) event.getX();
			y = (int) event.getY();
			touchedInside = false;
			Log.e("", x + " " + y);
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		default:
			break;
		}
		// Returning true for every action keeps the later MOVE and UP events of the gesture coming
		// to this view.
		return true;
	}

	private void movingCircle() {	
		coordinatesX =String.valueOf(x1);
		coordinatesY =String.valueOf(y1);		
	
	   // a is -90 (straight up from the pivot), so b - a is the touch's tilt from vertical,
	   // positive clockwise. A touch 20 degrees right of vertical gives b = -70 and angle 20, and
	   // a touch left of vertical comes out negative and is clamped to 0.
	   float a  = getAngle(right,bottom,right,top);
	   float b  = getAngle(right,bottom,x1,y1);
	   	  
	   int rotationDeg =  (int) (b - a); 
	   angle=rotationDeg;
		if(angle < 0) {
			angle = 0;
		} else if(angle > 20) {
			angle = 20;
		}
		moveWindowAtAngle(angle);
	}

	@Override
	public void clear() {

	}

	@Override
	public void registerDeviceViewListener(IDeviceViewListener deviceViewListener) {
		
	}

	@Override
	public void consumeFirstTouch(boolean isFirstTouch) {
		// Lets the host turn first-touch mode on or off. Turning it off makes getCommand build
		// commands and lets the next touch act normally.
		this.isFirstTouch = isFirstTouch;
	}
}
