/*
 * Draws a roller shutter that has two modes, a flat shutter and a tilted projected one, and turns
 * the user's drag into closure and projection commands. initializeWithAction reads the starting
 * closure percentage and projection from the device or from an existing action. onMeasure then
 * calls initRect, which builds every pixel rectangle and turns that percentage into the two
 * vertical positions mY and projectedMY. Each touch first goes to detectButtonTouch, which can
 * toggle the mode. Any other touch moves both Y values to the finger, clamps them in
 * updatePosition and stores the resulting percentage back into initialPercPos. getCommand,
 * getPosition and getLabelActionGroup read these fields back out.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableProjectionRollerShutter;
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

public class PositionableProjectionRollerShutterView extends View implements DeviceView
{

	/**
	 * draw calls drawBoth only while this is true, and it is a constant true.
	 */
	private static final boolean TOUCH_SENSITIVE = true;
	
	private final float ANGLE = 10.1f;
	
	// tangent of ANGLE degrees (10.1 degrees in radians)
	double tangente = Math.tan(0.17627826110933);
	
	/**
	 * Fraction of the full projected travel (middle bitmap height plus top height) that snaps to
	 * closed. With a 500 px total, any projectedMY of 480 or more becomes 500.
	 */
	private static final float TOLERANCE = 0.04f;
	/**
	 * Fraction of mFullRect.bottom that updateFlatPosition uses as a snapping margin at both ends
	 * of the flat travel.
	 */
	private static final float END_BEGING_TOLERANCE = 0.03f;
	
	
	private enum ProjectionState {
		ProjectionStateFlat,
		ProjectionStateProjected
	}
	
	/**
	 * Left margin in dp, added to the computed horizontal shift x of the projected shutter.
	 */
	private static int LEFT_OFFSET_BACKGROUND_DP = 25;
	
	/**
	 * Height in dp of the band kept between the top bitmap and the start of the shutter travel.
	 * initRect converts it to pixels.
	 */
	private static int FLECHE_HEIGHT_DP = 30;
	private static int PROJECTED_FLECHE_HEIGHT_DP = 30;
	
	/**
	 * Selects which mode is drawn and reported. initializeWithAction sets it from
	 * initialProjection, and each release on the orientation button toggles it. It stays null
	 * until initializeWithAction gets a non-null device.
	 */
	private ProjectionState currentProjectionState;
	
	private static final String TAG = PositionableProjectionRollerShutterView.class.getName();
	
	/**
	 * ********Elements graphiques *********
	 */
	
	private static final int HEIGHT_DP = 282;
	private static final int WIDHT_DP = 254;
	/**
	 * Height in dp of the flat shutter travel. Its pixel value becomes mFullRect.bottom.
	 */
	private static int BACKGROUND_HEIGHT_DP = 226;
	
	/**
	 * Only bottom is read: the flat travel span in pixels.
	 */
	private Rect mFullRect;
	private Rect mBackgroundRect;
	
	private Bitmap mVoletMiddle;
	private Bitmap mVoletClose;
	private Bitmap mTop;
	
	private Bitmap mProjectedTop;
	private Bitmap mProjectedVoletMiddle;
	
	private Bitmap mProjectionBackgroundFlat;
	private Bitmap mProjectionBackgroundProjected;
	
	
	/***
	 * Elements pour placer et redimensionner les elements
	 */
	private Rect mVoletDestRect;
	private Rect mTopRect;
	
	/**
	 * Takes the bottom mY rows of the middle bitmap, so the shutter seems to unroll from the top.
	 * With a 600 px bitmap and mY 200, rows 400 to 600 are drawn into the destination rows 0 to
	 * 200.
	 */
	private Rect mVoletSourceRect;
	private Rect mVoletCloseRect;
	
	private Rect mProjectedVoletDestRect;
	private Rect mProjectedVoletSourceRect;
	
	private Rect mTopProjREct;
	
	/**
	 * Hit area of the orientation button. It is 100 dp wide and starts 45 dp above the bottom of
	 * the background, and its 100 dp height runs past the view's bottom edge.
	 */
	private Rect mButtonOrientationRect;
	
	private Paint mBitmapPaint;
	/**
	 * True when the flat shutter is at its closed end. drawBoth then draws the closed bitmap, and
	 * getPosition returns 100 without computing.
	 */
	private boolean drawVoletClose = false;
	
	/**
	 * Y in pixels of the lower edge of the flat shutter, measured from the top of the view.
	 * projectedMY plays the same role in projected mode. A touch sets both to the same finger Y,
	 * and each is then clamped by its own rules.
	 */
	private float mY = 0;
	private float projectedMY = 0;

	
	private boolean isPressingButton = false;
	
	
	private int mFlecheHeight;
	private int mProjectedArrowHeight;
	private int mLeftOffset;
	
	/**
	 * Closure percentage, 0 to 100, that initRect turns into pixels. onTouchEvent writes the
	 * current getPosition here, so a later measure pass keeps the drag. A projection of exactly
	 * 100 means flat, and any other value means projected.
	 */
	private int initialPercPos = 0;
	private int initialProjection = 100;
	
	/**
	 * Horizontal offset of the projected shutter bitmap, recomputed from projectedMY.
	 */
	private int x = 0;
	
	float density = 1.0f;
	
	SteerType mSteerType = SteerType.SteerTypeExecution;

	/**
	 * Mode captured at initialization, which hasSameProjectionState compares against. hasAction
	 * records whether the view was initialized from an existing action.
	 */
	private ProjectionState oldProjState = null;
	private boolean hasAction = false;

	public PositionableProjectionRollerShutterView(Context context) {
		super(context);
		init();
	}
	
	public PositionableProjectionRollerShutterView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public PositionableProjectionRollerShutterView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	
	
	/**
	 * Field initializers run after the View super constructor and before init(), so getResources()
	 * already works here.
	 */
	private final int TEXT_WARNING_COLOR = getResources().getColor(R.color.lorvivik_device_gray);
	private final int TEXT_WARNING_SIZE_DP = 12;
	private TextPaint mTextwarningPaint;
	private StaticLayout mWarningLayout;
	private RectF mWarningTextRect;
	
	private boolean showWarning = false;
	
	/**
	 * p draws the two solid guide lines in projected mode. pAlpha draws the middle line in the
	 * same colour at alpha 128 of 255.
	 */
	Paint p;
	Paint pAlpha;
	
	/**
	 * Handles the orientation button. A press that starts inside the button keeps every later
	 * event until ACTION_UP or ACTION_CANCEL, and that ACTION_UP switches the state even if the finger has left the
	 * button. Returning true stops onTouchEvent from moving the shutter.
	 */
	public boolean detectButtonTouch(MotionEvent event) {
		if (mButtonOrientationRect.contains((int)event.getX(),(int)event.getY())
				&& event.getAction() == MotionEvent.ACTION_DOWN) 
		{
			isPressingButton = true;
			return true;
		}
		else if(event.getAction() == MotionEvent.ACTION_UP&&isPressingButton)
		{
            isPressingButton = false;
            if (currentProjectionState == ProjectionState.ProjectionStateFlat) {
                currentProjectionState = ProjectionState.ProjectionStateProjected;
            } else {
                currentProjectionState = ProjectionState.ProjectionStateFlat;
            }
            invalidate();
            return true;
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			isPressingButton = false;
			return false;
		}
		else if(event.getAction() == MotionEvent.ACTION_CANCEL && isPressingButton)
		{
			isPressingButton = false;
			return true;
		}
		else if (isPressingButton) 
			return true;
		
		// Events that did not start on the button fall through to the shutter logic.
		return false;
	}
	
	
	@Override
	public void draw(Canvas canvas)
	{
		 // super.draw runs first, so the view's own background sits under the shutter bitmaps.
		 super.draw(canvas);
		 
		 if (TOUCH_SENSITIVE) {
			 drawBoth(canvas);
		 }
	}
	
	
	/**
	 * Draws back to front: background, then the shutter body, then the top bitmap last so it
	 * covers the shutter's upper edge. Flat mode uses the rectangles from initRect.
	 */
	private void drawBoth(Canvas canvas) {
		this.density = getResources().getDisplayMetrics().density;
		
		if (currentProjectionState == ProjectionState.ProjectionStateFlat) {
			//Dessine le fond du volet
			canvas.drawBitmap(mProjectionBackgroundFlat,
					null,
					mBackgroundRect,
					mBitmapPaint);
			
			
			//Dessine le milieu du volet
			if(!drawVoletClose)
				canvas.drawBitmap(mVoletMiddle,
					mVoletSourceRect,
					mVoletDestRect,
					mBitmapPaint);
			else
				canvas.drawBitmap(mVoletClose,
						mVoletCloseRect,
						mVoletDestRect,
						mBitmapPaint);
			
			
			//Dessine le haut du volet
			canvas.drawBitmap(mTop,
					null,
					mTopRect,
					mBitmapPaint);
			
		} else {
			canvas.drawBitmap(mProjectionBackgroundProjected,
					null,
					mBackgroundRect,
					mBitmapPaint);
			
			// Two guide lines, offset in dp scaled by density: one slants from the top edge down
			// to the base, and the other is the horizontal base 7 dp below the projected bitmap's
			// height.
			canvas.drawLine(this.mProjectedVoletMiddle.getWidth() + 33*density, 0, this.mProjectedVoletMiddle.getWidth() - 9*density,
					this.mProjectedVoletMiddle.getHeight() + 7*density, p);
			
			canvas.drawLine(28*density, this.mProjectedVoletMiddle.getHeight() + 7*density, this.mProjectedVoletMiddle.getWidth() - 8*density,
					this.mProjectedVoletMiddle.getHeight() + 7*density, p);
			
			// A third, half-transparent line with the same slant, shifted left by about half the
			// bitmap width.
			canvas.drawLine(this.mProjectedVoletMiddle.getWidth() + 33*density - this.mProjectedVoletMiddle.getWidth()/2 + 17*density, 0, this.mProjectedVoletMiddle.getWidth() - 7*density - this.mProjectedVoletMiddle.getWidth()/2 + 17*density,
					this.mProjectedVoletMiddle.getHeight() + 7*density, pAlpha);
			
			// Drawn unscaled at x with its bottom edge at projectedMY, so a smaller projectedMY
			// pulls the bitmap up past the top of the view.
			canvas.drawBitmap(mProjectedVoletMiddle, x, projectedMY - mProjectedVoletMiddle.getHeight(), mBitmapPaint);
			
			canvas.drawBitmap(mProjectedTop,
					null,
					mTopProjREct,
					mBitmapPaint);

		}
	}
	
	
	/**
	 * True when the mode now equals the mode at initialization, so an even number of toggles also
	 * counts as unchanged.
	 */
	public boolean hasSameProjectionState() {
		if(oldProjState == currentProjectionState) {
            return true;
        } else {
            return false;
        }
	}
	
	
	/**
	 * @return the command
	 */
	public ArrayList<Command> getCommand() {
		ArrayList<Command> listCommand = new ArrayList<Command>();
		Command command = new Command();
		// Sends only the closure when the mode is unchanged and the view did not start from an
		// action. Otherwise it sends closure and projection together. Both branches replace the
		// Command created above.
		if (hasSameProjectionState() && !hasAction) 
		{
			command = DeviceCommandUtils.getCommandForClosure(getPosition());
		}
		else
		{
			command = DeviceCommandUtils.getCommandForClosureAndProjection(getPosition(), getProjection());
		}
		listCommand.add(command);
		
		return listCommand;
	}
	
	
	/**
	 * 0 gives the open string, 100 the close string, and any other value the set-at string with
	 * "${pos}" replaced by the number. A suffix chosen by the current mode follows.
	 */
	public String getLabelActionGroup() {
		String action = "";
		if ( getPosition() == 0) {
			action = getResources().getString(R.string.vendor_common_common_js_commands_motor_open);
		} else if (getPosition() == 100) {
			action = getResources().getString(R.string.vendor_common_common_js_commands_motor_close);
		} else {
			action = getResources().getString(R.string.vendor_common_common_js_commands_motor_setat).
					replace("${pos}", ""+getPosition());
		}
		
		if (currentProjectionState == ProjectionState.ProjectionStateProjected) {
			action = action + " - " + getResources().getString(R.string.vendor_common_common_js_commands_motor_folded);
		} else {
			action = action + " - " + getResources().getString(R.string.vendor_common_common_js_commands_motor_unfolded);
		}
		
		return action;
	}
	
	
	/**
	 * In flat mode, the distance of mY below the top-plus-arrow band is divided by the travel and
	 * truncated. With top 40, arrow 60, mFullRect.bottom 452 and mY 306: (306-40-60)*100/(452-40)
	 * = 20600/412 = 50. Projected mode uses the same formula with projectedMY, the projected arrow
	 * height and the projected travel, clamped to 0 and 100 at the ends.
	 */
	public int getPosition() {
		int value = 0;
		if (currentProjectionState == ProjectionState.ProjectionStateFlat) {
			if (mY <= this.mTop.getHeight() + this.mFlecheHeight)
				value = 0;
			else if (drawVoletClose)
				value = 100;
			else
				value = (int) (((mY - this.mTop.getHeight() - this.mFlecheHeight) * 100) / (this.mFullRect.bottom - this.mTop.getHeight()));
		} else {
			if (projectedMY <= this.mTop.getHeight() + this.mFlecheHeight)
				value = 0;
			else if (projectedMY >= this.mProjectedVoletMiddle.getHeight() + this.mTop.getHeight())
				value = 100;
			else
				value = (int) (((projectedMY - this.mTop.getHeight() - this.mProjectedArrowHeight) * 100) / (this.mProjectedVoletMiddle.getHeight() - this.mTop.getHeight()));
		}
		
		return value;
	}
	
	/**
	 * Gives 0 in projected mode and 100 otherwise, which matches initializeWithAction treating
	 * exactly 100 as flat.
	 */
	public int getProjection() {
		if (currentProjectionState == ProjectionState.ProjectionStateProjected) {
			return 0;
		} else {
			return 100;
		}
	}
	
	
	/**
	 * Fixes the layout size to WIDHT_DP by HEIGHT_DP in pixels, loads the bitmaps through
	 * ImageCacheHelper and prepares the paints. Geometry waits for onMeasure because it needs the
	 * measured size.
	 */
	private void init() 
	{	
		this.setLayoutParams(new LinearLayout.LayoutParams((int) (WIDHT_DP * getResources().getDisplayMetrics().density),
				(int) (HEIGHT_DP * getResources().getDisplayMetrics().density)));
		
		mProjectionBackgroundFlat = ImageCacheHelper.getBitmap(R.drawable.view_projection_background_flat);
		mProjectionBackgroundProjected = ImageCacheHelper.getBitmap(R.drawable.view_projection_background_projected);
		
		mTop = ImageCacheHelper.getBitmap(R.drawable.view_rs_haut);				
		mVoletMiddle = ImageCacheHelper.getBitmap(R.drawable.view_projection_shutter);
		mVoletClose = ImageCacheHelper.getBitmap(R.drawable.view_rs_volet_closed);				
		mProjectedTop = ImageCacheHelper.getBitmap(R.drawable.view_positionabletiltedrollershutter_header);
		
		mProjectedVoletMiddle = ImageCacheHelper.getBitmap(R.drawable.view_projection_tilted_shutter);	
		
			
		// fond volet
		mProjectionBackgroundFlat = ImageCacheHelper.getBitmap(R.drawable.view_projection_background_flat);
		
		// fond volet	
		mProjectionBackgroundProjected = ImageCacheHelper.getBitmap(R.drawable.view_projection_background_projected);	

		//Initialisation du Paint
		mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		
		/**
		 * WARNING projection
		 */
		
		float density = getResources().getDisplayMetrics().density;
		mTextwarningPaint = new TextPaint();
		mTextwarningPaint.setTextSize(TEXT_WARNING_SIZE_DP * density);
		mTextwarningPaint.setColor(TEXT_WARNING_COLOR);
		mTextwarningPaint.setTypeface(Typeface.SANS_SERIF);
		
		float density2 = Connexoon.CONTEXT.getResources().getDisplayMetrics().density;
		p = new Paint();
		p.setColor(Color.parseColor("#FABC6E"));
		p.setStrokeWidth(2 * density2);

		pAlpha = new Paint();
		pAlpha.setColor(Color.parseColor("#FABC6E"));
		pAlpha.setStrokeWidth(2 * density2);
		pAlpha.setAlpha(128);
		
	}



	/**
	 * A null device returns at once, leaving the position and mode as they were.
	 */
	@Override
	public View initializeWithAction(Device device, Action action, SteerType steerType)
	{
		mSteerType = steerType;
		
		if (device == null) {
            return this;
        }
		
		this.initialPercPos = 0;
		this.initialProjection = 100;
		
		// Any other Device type throws ClassCastException here.
		PositionableProjectionRollerShutter positionableProjectionRollerShutter = (PositionableProjectionRollerShutter) device;
		if (action == null) {
			initialPercPos = positionableProjectionRollerShutter.getCurrentClosurePosition();
			initialProjection = positionableProjectionRollerShutter.getCurrentProjection();
			hasAction = false;
		} else {
			initialPercPos = positionableProjectionRollerShutter.getClosurePositionFromAction(action);
			initialProjection = positionableProjectionRollerShutter.getProjectionFromAction(action);
			hasAction = true;
			if (initialProjection == 0) {
				showWarning = true;
			} else {
				showWarning = false;
			}
		}
		
		Log.i(TAG, "initialPercPos " + this.initialPercPos);
		Log.i(TAG, "initialProjection " + this.initialProjection);
		
		// Only exactly 100 selects flat; for example, 50 gives projected.
		if (initialProjection == 100) {
			currentProjectionState = ProjectionState.ProjectionStateFlat;
		} else {
			currentProjectionState = ProjectionState.ProjectionStateProjected;
		}
		
		this.oldProjState = this.currentProjectionState;
		this.showWarning = false;
		if (this.oldProjState == ProjectionState.ProjectionStateProjected) {
            showWarning();
        }
		return this;
	}
	
		
	/**
	 * Rebuilds all pixel geometry from the measured size and places both Y values from
	 * initialPercPos. It runs on every measure pass; a drag stores its position there, so a new
	 * measure keeps it.
	 */
	private void initRect(int parentWidth, int parentHeight) {
		
		float density = this.getResources().getDisplayMetrics().density;
		// Spans the full width and BACKGROUND_HEIGHT_DP in pixels; at density 2 the bottom is 452.
		mFullRect = new Rect(0, 0, 
				parentWidth,
				(int) Math.ceil((double) this.BACKGROUND_HEIGHT_DP  * getResources().getDisplayMetrics().density));
		
		mFlecheHeight = (int) Math.ceil((double) this.FLECHE_HEIGHT_DP * getResources().getDisplayMetrics().density);
		
		mProjectedArrowHeight = (int) Math.ceil((double) this.PROJECTED_FLECHE_HEIGHT_DP  * getResources().getDisplayMetrics().density);
		mLeftOffset = (int) Math.ceil((double) this.LEFT_OFFSET_BACKGROUND_DP  * getResources().getDisplayMetrics().density);

		mBackgroundRect  = new Rect(0, 0, parentWidth, parentHeight);

		// Right-aligned and as wide as the middle bitmap, so its right edge is parentWidth.
		mVoletDestRect = new Rect(parentWidth - mVoletMiddle.getWidth(), 0,
				parentWidth - mVoletMiddle.getWidth() + mVoletMiddle.getWidth(),
				(int) mY);
		
		mVoletSourceRect = new Rect(0, mVoletMiddle.getHeight()  - (int)mY,
				mVoletMiddle.getWidth(),
				mVoletMiddle.getHeight());

		mVoletCloseRect = new Rect(0, 0,
				mVoletClose.getWidth(),
				mVoletClose.getHeight());
		
		int buttonHeight = (int) (100 * density);
		
		mButtonOrientationRect = new Rect(0, (int)((this.mBackgroundRect.bottom - 45*density)), (int)(100*density),
				(int)((this.mBackgroundRect.bottom - 45*density)) + buttonHeight);
		
		mTopRect = new Rect(parentWidth - mVoletMiddle.getWidth(),
				0,
				parentWidth - mVoletMiddle.getWidth() + mVoletMiddle.getWidth(),
				mTop.getHeight());

		mTopProjREct = new Rect((int)(parentWidth - mVoletMiddle.getWidth() - 5*density),
				0,
				parentWidth - mVoletMiddle.getWidth() + mVoletMiddle.getWidth(),
				mTop.getHeight());
		
		
		Log.i(TAG, "initialPercPos " + this.initialPercPos);
		// 100 puts mY at mFullRect.bottom plus the arrow band, and 0 puts it at the arrow plus the
		// top; values between are linear. With top 40, arrow 60 and bottom 452, 50% gives
		// 0.5*412+100 = 306, which getPosition maps back to 50.
		if (initialPercPos == 100) {
			mY = mFullRect.bottom + mFlecheHeight + 0 * density ;
			drawVoletClose = true;
		} else if (initialPercPos == 0) {
			drawVoletClose = false;
			mY = mFlecheHeight + mTop.getHeight() + 0 * density;
		} else {
			drawVoletClose = false;
			mY = ((float) this.initialPercPos / 100f) * (mFullRect.bottom - mTop.getHeight()) + mTop.getHeight() + mFlecheHeight;
		}
		
		// The rectangles above were built from the old mY, so they are resynced to the new one.
		mVoletDestRect.bottom = (int) mY;
		mVoletSourceRect.top = mVoletMiddle.getHeight() - (int)mY;
		
		
		// 0 gives top plus arrow, 100 gives middle height plus top, and values between are linear
		// over the projected travel.
		if(initialPercPos == 0)

        {

            projectedMY = mTop.getHeight() + mFlecheHeight;

        }

		else if(initialPercPos == 100)

        {

            projectedMY = mProjectedVoletMiddle.getHeight() + mTop.getHeight();

        }


        else

        {

            projectedMY = (float) (initialPercPos)/(float)100 * (mProjectedVoletMiddle.getHeight() - mTop.getHeight()) + mTop.getHeight() + mProjectedArrowHeight;

        }


        // x grows as the shutter rises: tan(angle) times the distance from projectedMY up to the
        // closed end, plus the left offset. With middle 500, top 40 and projectedMY 340: 200*0.178
        // ≈ 35, then the offset is added. When fully closed, x is just the offset.
        x = (int) ((tangente * (mProjectedVoletMiddle.getHeight() - projectedMY + mTop.getHeight())));
        x = x + mLeftOffset;

        mProjectedVoletDestRect = new Rect(x,
                0,
                (int) (parentWidth*1.165),
                (int) (projectedMY)
        );
		
	}
	
	
	/**
	 * Geometry is rebuilt on every measure pass from the spec sizes, and the position is restored
	 * from initialPercPos.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		Log.i(TAG, "parentWidth " + parentWidth);
		Log.i(TAG, "parentHeight " + parentHeight);

		initRect(parentWidth, parentHeight); 
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Button events return early, so they never move the shutter.
		super.onTouchEvent(event);
        if (detectButtonTouch(event)) {
            DeviceHelper.setTouchNotify((TouchLinearLayout)(this.getParent()));
            return true;
        }
        // Both modes take the raw finger Y. The clamps in updatePosition then keep each one in
        // range.
        this.mY = event.getY();
        this.projectedMY = event.getY();

		updatePosition();
		initialPercPos = getPosition();

		//Redessine le volet
		invalidate();

		DeviceHelper.setTouchNotify((TouchLinearLayout)(this.getParent()));
		return true;
	}

	
	/**
	 * Near the bottom it snaps to closed, and near the top it snaps to open. With bottom 452,
	 * arrow 60, top 40 and a 0.03 tolerance, Y ≥ 498.44 closes and Y ≤ 113.56 opens.
	 * drawVoletClose is re-evaluated on every move.
	 */
	private void updateFlatPosition() {
		if(mY >= mFullRect.bottom * (1 - END_BEGING_TOLERANCE) + mFlecheHeight) {
			mY = mFullRect.bottom + mFlecheHeight;
			drawVoletClose = true;
		} else {
			drawVoletClose = false;
		}
		
		if(mY <= mFlecheHeight + mTop.getHeight() + mFullRect.bottom * END_BEGING_TOLERANCE)
		{
			mY = mFlecheHeight + mTop.getHeight();
		}
		
		mVoletDestRect.bottom = (int) mY;
		mVoletSourceRect.top = mVoletMiddle.getHeight() - (int)mY;
	}
	
	
	private void updatePosition() {
		// Each update works only on its own Y value and rectangle.
		updateProjectedPosition();
		updateFlatPosition();
	}
	
	
	/**
	 * Clamps to at least top plus arrow. Within TOLERANCE of the full projected height it snaps to
	 * closed, then x and the destination rectangle are recomputed.
	 */
	private void updateProjectedPosition() {
		if(projectedMY <= mTop.getHeight() + mProjectedArrowHeight)
			projectedMY = mTop.getHeight() + mProjectedArrowHeight;
		else if(projectedMY >= (mProjectedVoletMiddle.getHeight() + mTop.getHeight()) * (1 - TOLERANCE)) {
			projectedMY = mProjectedVoletMiddle.getHeight() + mTop.getHeight();
		}
		
		x = (int) ((tangente * (mProjectedVoletMiddle.getHeight() - projectedMY + mTop.getHeight())));
		x = x + mLeftOffset;

		mProjectedVoletDestRect.bottom = (int) (projectedMY);
		mProjectedVoletDestRect.left = x;
	}

	@Override
	public void registerDeviceViewListener(IDeviceViewListener listener)
	{

	}


	/**
	 * Drops the bitmap references. Measuring, drawing or getPosition after this dereferences these
	 * null fields.
	 */
	@Override
	public void clear()
	{
		this.mTop = null;
		this.mVoletMiddle = null;
		this.mVoletClose = null;
		this.mProjectionBackgroundFlat = null;
		this.mProjectionBackgroundProjected = null;
		this.mProjectedTop = null;
		this.mProjectedVoletMiddle = null;
			
	}

	private void showWarning() {
	}
	
	@Override
	public void consumeFirstTouch(boolean consume)
	{

	}

}
