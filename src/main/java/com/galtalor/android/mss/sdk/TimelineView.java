/*
 * Draws a zoomable, draggable timeline of camera events: a ruler band on top, colored event bars
 * below it, a position indicator and a thin position thumb along the bottom edge. Touches go
 * through a GestureDetector into FlingManager, which turns pixel deltas into time offsets through
 * scrollTimelineView and then calculateView. calculateView clamps the position into the retention
 * range, centers a window of mTotalTime ms on it and recomputes the pixel-per-unit rates that
 * onDraw uses to choose a ruler scale. Event data is read from the camera data store at every
 * draw, keyed by the host's configured device. While the view is attached, a task polls every 500
 * ms and reports a user-driven position to the listener once it has stopped changing for over 750
 * ms; until then, outside position updates are ignored.
 */
package com.galtalor.android.mss.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.galtalor.android.mss.sdk.model.GaltalorTimelineEvent;
import com.galtalor.android.mss.sdk.model.GaltalorTimelineGenericEvent;
import com.galtalor.android.mss.sdk.model.GaltalorTimelineSequence;
import com.galtalor.android.mss.sdk.utils.DrawableHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Timeline of the camera events, with a time ruler and a scroller
 */
public class TimelineView extends View
{
    /**
     * Half-width and height, in px, of the downward triangle drawn on the ruler line at the
     * current position.
     */
    private final static int INDICATOR_TRIANGLE_SIZE = 15;

    /**
     * Height in px of the bottom strip holding the scroller; the event band stops this far above
     * the bottom edge.
     */
    private final static int SCROLLER_HEIGHT = 10;
    /**
     * The thumb is widened to this many px, because its computed width is normally zero.
     */
    private final static int SCROLLER_MIN_WIDTH = 30;

    /**
     * Opacity applied to most event colors, so 0.7 becomes an alpha byte of 178 in color_alpha.
     */
    private final static float EVENT_COLOR_ALPHA = 0.7f;

    /**
     * Lengths in px of the ruler tick marks, drawn upward from RULER_Y.
     */
    private final static int RULER_MARKER_SMALL = 7;
    private final static int RULER_MARKER_BIG = 15;

    /** Delay in ms after the end of the drag to be considered a move (not a scrolling) */
    private static final long DELAY_POSITION_STABLE = 750;

    /**
     * Unit conversions used for time stepping and for the pixel-per-unit rates; MS_PER_DAY is
     * 86,400,000.
     */
    private static final long MS_PER_SECOND = 1000;
    private static final long MS_PER_MINUTE = MS_PER_SECOND * 60;
    private static final long MS_PER_HOUR = MS_PER_MINUTE * 60;
    private static final long MS_PER_DAY = MS_PER_HOUR * 24;

    // Size with a minmum of 2dp
    private int m2dpPx;
    /**
     * Width of the pirmotion icon, used for all event icons: an icon is drawn only on bars wider
     * than this.
     */
    private int mIconSizePx;
    /**
     * Width of the upsell icon, or 400 px when no upsell drawable is set.
     */
    private int mIconUpsellSizePx;

    /** Y position of the ruler */
    private static final int RULER_Y = 90;

    /**
     * Cached from getWidth and getHeight in onSizeChanged; zero until the first layout, so all x
     * positions are 0 before that.
     */
    private int mWidth, mHeight; // View size

    /**
     * Pixels covered by one second, minute and hour at the current zoom; drawRuler compares them
     * against thresholds to pick a tick spacing.
     */
    private float mPixelPerSec;
    private float mPixelPerMin;
    private float mPixelPerHour;

    /**
     * Width of the visible window in ms, set by setZoom to between 60,000 (one minute) and
     * 86,400,000 (one day).
     */
    private long mTotalTime; // Max centered duration we can see

    /**
     * Time under the indicator; calculateView keeps it within mStartTimeGlobal to mNow and centers
     * the visible window on it.
     */
    private long mCurrentPositionTime; // Current position
    private long mStartTime; // Left part of the timeline
    private long mEndTime; // Right part of the timeline

    /**
     * mStartTimeGlobal and mNow bound every position and set the scale of the bottom scroller.
     */
    private long mStartTimeGlobal; // Start time of the cvr record time line (now minus the CVR span)
    private long mNow; // End time of the cvr record time line (= now)

    // Paint Objects
    private Paint mRulerPaint, mRulerLabelPaint, mRulerLabelPaintAMPM, mIndicatorPaint, mUpsellLabelPaint;
    private Paint mTimelineBgRulerPaint, mTimelineBgPaint;
    /**
     * One fill paint per event type, chosen in drawEvent by the event's type.
     */
    private Paint mEventPirmotionPaint, mEventSmokePaint, mEventPirPaint, mEventTagPaint,
            mEventShutterPaint;
    private Paint mSectionPaint;

    private Paint mScrollerPaint, mScrollerBgPaint;

    // Used for canvas drawing
    private RectF mRectF;
    private Rect mRect;

    /**
     * Icons decoded from the style's drawable attributes; any may be null, and a null icon is
     * simply not drawn.
     */
    private Bitmap mIconPirmotion;
    private Bitmap mIconSmoke;
    private Bitmap mIconShutter;
    private Bitmap mIconPir;
    private Bitmap mIconTag;
    private Bitmap mIconUpsell;

    /**
     * Drives fling motion; FlingManager reads its x offset frame by frame.
     */
    private Scroller mScroller;
    /**
     * Maps the linear zoom ratio in setZoom to an eased curve.
     */
    private DecelerateInterpolator mInterpolator;

    private GestureDetector mGesture;
    private SimpleDateFormat mFormatDate;

    /**
     * Reused calendars in the camera's time zone, built lazily once a configuration is available.
     */
    private Calendar mStartTimeCalendar;
    private Calendar mRulerTextCalendar;

    /**
     * Hit area for the upsell icon; onTouchEvent opens the upsell only when a release lands inside
     * it.
     */
    private Rect mUpsellRect = null;

    /**
     * A simple interface for TimelineView listener
     */
    interface TimelineListener {
        void onScrolling(long t);
        void onNewUserPosition(long t);
    }

    private TimelineListener mListener;

    private String upsellTxt = "";

    public TimelineView(Context context)
    {
        super(context);
        init(context, null, 0);
    }

    public TimelineView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TimelineView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Reads colors and icons from the styled attributes, builds the paints and helpers, and then
     * configures a one-day range positioned at the current time. The scroller and interpolator
     * must exist before the final setTimelineConfiguration call, because setZoom uses both.
     */
    private void init(Context context, AttributeSet attrs, int defStyle)
    {
        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TimelineView, defStyle, 0);

        // Each color falls back to a plain default when the layout does not set the attribute.
        int bgColor = a.getColor(
                R.styleable.TimelineView_galtalor_bgColor,
                Color.WHITE);

        int bgRulerColor = a.getColor(
                R.styleable.TimelineView_galtalor_bgRulerColor,
                Color.WHITE);

        int indicatorColor = a.getColor(
                R.styleable.TimelineView_galtalor_indicatorColor,
                Color.BLACK);

        int rulerColor = a.getColor(
                R.styleable.TimelineView_galtalor_rulerColor,
                Color.GRAY);

        int rulerLabelColor = a.getColor(
                R.styleable.TimelineView_galtalor_rulerLabelColor,
                Color.BLACK);

        int pirmotionColor = a.getColor(
                R.styleable.TimelineView_galtalor_pirMotionColor,
                Color.GRAY);

        int smokeColor = a.getColor(
                R.styleable.TimelineView_galtalor_smokeColor,
                Color.GRAY);

        int tagColor = a.getColor(
                R.styleable.TimelineView_galtalor_tagColor,
                Color.GRAY);

        int shutterColor = a.getColor(
                R.styleable.TimelineView_galtalor_shutterColor,
                Color.GRAY);

        int sectionColor = a.getColor(
                R.styleable.TimelineView_galtalor_sectionColor,
                Color.LTGRAY);


        // Missing drawable attributes leave these icons null, which drawEvent checks before
        // drawing.
        mIconPirmotion = getBitmapFromStyle(a,
                R.styleable.TimelineView_galtalor_pirMotionDrawable);
        mIconSmoke = getBitmapFromStyle(a,
                R.styleable.TimelineView_galtalor_smokeDrawable);
        mIconShutter = getBitmapFromStyle(a,
                R.styleable.TimelineView_galtalor_shutterDrawable);
        mIconPir = getBitmapFromStyle(a,
                R.styleable.TimelineView_galtalor_pirDrawable);
        mIconTag = getBitmapFromStyle(a,
                R.styleable.TimelineView_galtalor_tagDrawable);

        // The size of the drawable defines the size of the overall Icon.
        mIconSizePx = (mIconPirmotion != null) ? mIconPirmotion.getWidth() : 100;

        Drawable upsellDrawable = a.getDrawable(R.styleable.TimelineView_galtalor_upsellDrawable);
        mIconUpsell = DrawableHelper.INSTANCE.getBitmapFromDrawable(upsellDrawable);

        // The size of the drawable defines the size of the overall Icon.
        mIconUpsellSizePx = (mIconUpsell != null) ? mIconUpsell.getWidth() : 400;




        // The TypedArray must be recycled after its last read; the upsell drawable has already
        // been turned into a bitmap at this point.
        a.recycle();

        // Init paint objects
        // Ruler lines
        mRulerPaint = new Paint();
        mRulerPaint.setColor(rulerColor);
        mRulerPaint.setStrokeWidth(1.0f);
        mRulerPaint.setAntiAlias(true);
        mRulerPaint.setStyle(Style.STROKE);

        // Ruler labels
        mRulerLabelPaint = new Paint();
        mRulerLabelPaint.setColor(rulerLabelColor);
        mRulerLabelPaint.setAntiAlias(true);
        mRulerLabelPaint.setStyle(Style.FILL);
        // Text sizes are given in sp, so labels follow the user's font scale.
        mRulerLabelPaint.setTextSize(sp_to_px(12));
        mRulerLabelPaint.setFakeBoldText(true);

        mRulerLabelPaintAMPM = new Paint();
        mRulerLabelPaintAMPM.setColor(rulerLabelColor);
        mRulerLabelPaintAMPM.setAntiAlias(true);
        mRulerLabelPaintAMPM.setStyle(Style.FILL);
        mRulerLabelPaintAMPM.setTextSize(sp_to_px(9));
        mRulerLabelPaintAMPM.setFakeBoldText(true);

        // Upsell Label
        mUpsellLabelPaint = new Paint();
        mUpsellLabelPaint.setColor(rulerLabelColor);
        mUpsellLabelPaint.setAntiAlias(true);
        mUpsellLabelPaint.setStyle(Style.FILL);
        mUpsellLabelPaint.setTextSize(sp_to_px(14));
        mUpsellLabelPaint.setTextAlign(Align.CENTER);
        mUpsellLabelPaint.setFakeBoldText(true);

        mScrollerPaint = constructPaintFilled(rulerLabelColor);
        mScrollerBgPaint = constructPaintFilled(rulerColor);

        mTimelineBgPaint = constructPaintFilled(bgColor);
        mTimelineBgRulerPaint = constructPaintFilled(bgRulerColor);

        // Event colors get the 0.7 alpha so the ruler background shows through; the shutter color
        // keeps its own alpha.
        mEventPirmotionPaint = constructPaintFilled(event_color_alpha(pirmotionColor));
        mEventSmokePaint = constructPaintFilled(event_color_alpha(smokeColor));
        mEventPirPaint = constructPaintFilled(event_color_alpha(tagColor));
        mEventTagPaint = constructPaintFilled(event_color_alpha(tagColor));
        mEventShutterPaint = constructPaintFilled(shutterColor);

        mSectionPaint = constructPaintFilled(sectionColor);

        // Indicator Paint objects
        mIndicatorPaint = new Paint();
        mIndicatorPaint.setColor(indicatorColor);
        mIndicatorPaint.setStrokeWidth(1.0f);
        mIndicatorPaint.setAntiAlias(true);
        mIndicatorPaint.setStyle(Style.FILL_AND_STROKE);

        // Used for canvas drawing
        mRectF = new RectF();
        mRect = new Rect();

        // Scroller-Interpolator object
        mScroller = new Scroller(getContext());
        // FlingManager receives the scroll and fling callbacks that move the timeline.
        mGesture = new GestureDetector(getContext(), new FlingManager());
        mInterpolator = new DecelerateInterpolator();

        // Minimum event width in px
        m2dpPx = dp_to_px();

        // Position update task
        mStablePositionCalculationInProgress = false;

        upsellTxt = context.getString(R.string.player_gallery_upsell_moreEvents);

        // One day of range, with the position at the current time; onAttachedToWindow replaces
        // this with the camera's retention span once a configuration is reachable.
        setTimelineConfiguration(1, System.currentTimeMillis());
    }

    /**
     * Checks a release against the upsell hit area first, then hands every event to the gesture
     * detector. A disabled view returns false without touching the detector, so it neither scrolls
     * nor flings.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int eventaction = event.getAction();

        if (eventaction == MotionEvent.ACTION_UP) {
            if (mUpsellRect != null && getCameraHost() != null) {
                if (mUpsellRect.contains((int) event.getX(), (int) event.getY())) {
                    getCameraHost().presentUpsell();
                }
            }
        }

        return isEnabled() && mGesture.onTouchEvent(event);
    }


    /**
     * Stores the new size and recomputes the pixel-per-unit rates for the current position, so the
     * ruler scale adapts to the width.
     */
    @Override
    protected void onSizeChanged(int width, int height, int old_width, int old_height)
    {
        super.onSizeChanged(width, height, old_width, old_height);

        mWidth = getWidth();
        mHeight = getHeight();

        calculateView(mCurrentPositionTime);
    }

    /**
     * Resets the range to the camera's retention span, ending at the current time, and starts the
     * position polling loop. Calling run directly checks once immediately and then schedules it
     * again every DELAY_UPDATE_POSITION ms.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if(getConfiguration() != null) {
            setTimelineConfiguration(getConfiguration().getCameraDevice().getCvrTimelineSpan(), System.currentTimeMillis());
        }

        mPositionUpdateTask.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops the self-rescheduling update task so it does not keep running after the view
        // leaves the window.
        removeCallbacks(mPositionUpdateTask);
    }

    private Paint constructPaintFilled(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Style.FILL);

        return paint;
    }

    /**
     * A resource id of 0 means the attribute is unset, so null is returned instead of decoding
     * anything.
     */
    private Bitmap getBitmapFromStyle(TypedArray a, int index) {
        int res = a.getResourceId(index, 0);
        if (res != 0) {
            return BitmapFactory.decodeResource(a.getResources(), res);
        }
        return null;
    }

    /**
     * Order sets the stacking: backgrounds, then the ruler and scroller, then events over the
     * band, and the indicator last so it stays on top.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        drawTimelineBackground(canvas);

        drawRuler(canvas);

        drawScroller(canvas);

        // Don't draw events in layout editor
        if (!isInEditMode()) {
            // Draw actual events
            drawEvents(canvas);
        }

        drawCurrentPositionTime(canvas);
    }

    /**
     * Fills the ruler band from 0 to RULER_Y and the event band from RULER_Y down to the scroller
     * strip.
     */
    private void drawTimelineBackground(Canvas canvas)
    {
        // Draw without the scroller space (SCROLLER_HEIGHT)
        mRectF.set(0, 0, mWidth, RULER_Y);
        canvas.drawRect(mRectF, mTimelineBgRulerPaint);

        mRectF.set(0, RULER_Y, mWidth, mHeight - SCROLLER_HEIGHT);
        canvas.drawRect(mRectF, mTimelineBgPaint);

        mRectF.set(RULER_Y, RULER_Y, RULER_Y, mHeight - SCROLLER_HEIGHT);
        canvas.drawRect(mRectF, mEventTagPaint);
    }

    /**
     * Because calculateView centers the window on mCurrentPositionTime, x lands at about
     * mid-width; the line runs from the triangle's tip down to the scroller strip.
     */
    private void drawCurrentPositionTime(Canvas canvas)
    {
        // Draw indicator
        if (is_visible(mCurrentPositionTime)) {
            int x = (int) x_dist(relative_dist(mStartTime, mCurrentPositionTime));
            canvas.drawLine(x, RULER_Y + INDICATOR_TRIANGLE_SIZE,
                    x, mHeight - SCROLLER_HEIGHT,
                    mIndicatorPaint);

            Path triangle = new Path();
            triangle.setFillType(Path.FillType.EVEN_ODD);
            triangle.moveTo(x - INDICATOR_TRIANGLE_SIZE, RULER_Y);
            triangle.lineTo(x + INDICATOR_TRIANGLE_SIZE, RULER_Y);
            triangle.lineTo(x, RULER_Y + INDICATOR_TRIANGLE_SIZE);
            triangle.close();

            canvas.drawPath(triangle, mIndicatorPaint);
        }
    }

    /**
     * Picks the finest tick spacing whose units are wide enough on screen. For example, with a
     * 1000 px width and a one-minute window, one second is about 16.7 px, so seconds are used.
     * With a one-day window, a minute is about 0.69 px and 15 minutes about 10.4 px, both under
     * their thresholds, while an hour is about 41.7 px, so hourly ticks are used. If no test
     * passes, only the base line is drawn.
     */
    private void drawRuler(Canvas canvas)
    {
        canvas.drawLine(0, RULER_Y, mWidth, RULER_Y, mRulerPaint);
        
        // Make sure the Ruler is drawn in function of the total time visible
        // We know the total time is 60000L at MIN and MS_PER_DAY at MAX
        if (mPixelPerSec >= 5) {

            drawRulerScale0(canvas);

        } else if (mPixelPerMin >= 10) {

            drawRulerScale1(canvas);

        } else if (mPixelPerMin * 15 >= 25) {

            drawRulerScale2(canvas);

        } else if (mPixelPerHour >= 20) {

            drawRulerScale3(canvas);

        }
    }

    /**
     * One tick per second starting at the minute containing mStartTime; count cycles 0 to 59 from
     * that minute start, so a big tick lands on each :00 and :30 and a label on each :00.
     */
    private void drawRulerScale0(Canvas canvas) {
        int count = 0;

        getStartTimeCalendar().setTimeInMillis(mStartTime);
        getStartTimeCalendar().set(Calendar.SECOND, 0);

        // Ticks before mStartTime get negative x and fall off the left edge; the loop ends at the
        // first tick at or past mEndTime.
        for (long t = getStartTimeCalendar().getTimeInMillis(); t < mEndTime; t += MS_PER_SECOND) {
            float x = x_dist(relative_dist(mStartTime, t));

            // Display a big marker every 30s, a small one every second
            if (count % 30 == 0) {
                canvas.drawLine(x, RULER_Y - RULER_MARKER_BIG, x, RULER_Y, mRulerPaint);
            } else {
                canvas.drawLine(x, RULER_Y - RULER_MARKER_SMALL, x, RULER_Y, mRulerPaint);
            }

            if (count % 60 == 0) {
                drawRulerText(canvas, x, t);
            }

            count = count == MS_PER_MINUTE / MS_PER_SECOND - 1 ? 0 : count + 1;
        }
    }

    /**
     * One tick per minute starting at the top of the hour containing mStartTime, with count
     * cycling 0 to 59 so count 0 is always on the hour.
     */
    private void drawRulerScale1(Canvas canvas) {
        int count = 0;

        // Fewer labels and markers when zoomed out
        boolean drawShortLabels = mPixelPerMin < 20;

        getStartTimeCalendar().setTimeInMillis(mStartTime);
        getStartTimeCalendar().set(Calendar.SECOND, 0);
        getStartTimeCalendar().set(Calendar.MINUTE, 0);

        for (long t = getStartTimeCalendar().getTimeInMillis(); t < mEndTime; t += MS_PER_MINUTE) {
            float x = x_dist(relative_dist(mStartTime, t));

            // Display a big marker every 5 min, a small one every min
            if (count % 5 == 0) {
                canvas.drawLine(x, RULER_Y - RULER_MARKER_BIG, x, RULER_Y, mRulerPaint);

                // Only display labels every 30 mins
                if (!drawShortLabels || count % 30 == 0) {
                    drawRulerText(canvas, x, t);
                }
            } else if (!drawShortLabels || count % 2 == 0) {
                canvas.drawLine(x, RULER_Y - RULER_MARKER_SMALL, x, RULER_Y, mRulerPaint);
            }

            count = count == MS_PER_HOUR / MS_PER_MINUTE - 1 ? 0 : count + 1;
        }
    }

    /**
     * Ticks every 15 minutes from the top of the hour; count is not reset, but since every fourth
     * step is on the hour, count % 4 == 0 marks hours and count % 2 == 0 marks half hours.
     */
    private void drawRulerScale2(Canvas canvas) {
        int count = 0;

        // Fewer labels when zoomed out
        boolean drawShortLabels = mPixelPerMin * 15 < 60;

        getStartTimeCalendar().setTimeInMillis(mStartTime);
        getStartTimeCalendar().set(Calendar.SECOND, 0);
        getStartTimeCalendar().set(Calendar.MINUTE, 0);

        for (long t = getStartTimeCalendar().getTimeInMillis(); t < mEndTime; t += 15 * MS_PER_MINUTE) {
            float x = x_dist(relative_dist(mStartTime, t));
            
            // Display a big marker every 30 min, a small one every 15 min
            if (count % 2 == 0) {
                canvas.drawLine(x, RULER_Y - RULER_MARKER_BIG, x, RULER_Y, mRulerPaint);

                // Only display labels every 60 mins
                if (!drawShortLabels || count % 4 == 0) {
                    drawRulerText(canvas, x, t);
                }
            } else {
                canvas.drawLine(x, RULER_Y - RULER_MARKER_SMALL, x, RULER_Y, mRulerPaint);
            }
            
            count++;
        }
    }

    /**
     * One tick per hour starting at midnight in the calendar's zone, with count cycling 0 to 23,
     * so big ticks fall at 0, 3, 6 … and short-mode labels at 0, 6, 12 and 18 o'clock.
     */
    private void drawRulerScale3(Canvas canvas) {
        int count = 0;

        // Fewer labels when zoomed out
        boolean drawShortLabels = mPixelPerHour < 60;

        getStartTimeCalendar().setTimeInMillis(mStartTime);
        getStartTimeCalendar().set(Calendar.SECOND, 0);
        getStartTimeCalendar().set(Calendar.MINUTE, 0);
        getStartTimeCalendar().set(Calendar.HOUR_OF_DAY, 0);

        for (long t = getStartTimeCalendar().getTimeInMillis(); t < mEndTime; t += MS_PER_HOUR) {
            float x = x_dist(relative_dist(mStartTime, t));

            // Display a big marker every 3 hours, a small one every hour
            if (count % 3 == 0) {
                canvas.drawLine(x, RULER_Y - RULER_MARKER_BIG, x, RULER_Y, mRulerPaint);

                // Only display labels every 6 hours
                if (!drawShortLabels || count % 6 == 0) {
                    drawRulerText(canvas, x, t);
                }
            } else {
                canvas.drawLine(x, RULER_Y - RULER_MARKER_SMALL, x, RULER_Y, mRulerPaint);
            }

            count = count == 23 ? 0 : count + 1;
        }
    }


    /**
     * Midnight is labeled with the day and month in "d MMM" form; other times are labeled as
     * HH:mm, or as hh:mm with AM or PM and a smaller paint when the device uses a 12-hour clock.
     * Each label is centered on x using its measured bounds and drawn with its baseline 25 px
     * above the ruler.
     */
    private void drawRulerText(Canvas canvas, float x, long t) {
        int h, m;
        String str;

        getRulerTextCalendar().setTimeInMillis(t);
        h = getRulerTextCalendar().get(Calendar.HOUR_OF_DAY);
        int hour12h = getRulerTextCalendar().get(Calendar.HOUR);
        // Calendar.HOUR reports 0 for noon and midnight, so it is shown as 12.
        hour12h = hour12h == 0 ? 12 : hour12h;
        int amPm = getRulerTextCalendar().get(Calendar.AM_PM);
        m = getRulerTextCalendar().get(Calendar.MINUTE);

        if (h == 0 && m == 0) {
            str = format_date(t);
            mRulerLabelPaint.getTextBounds(str, 0, str.length(), mRect);
            canvas.drawText(str, x - mRect.width() / 2f, RULER_Y - 25, mRulerLabelPaint);
        } else {
            if(DateFormat.is24HourFormat(getContext())) {
                str = String.format(getPlayerLocale(), "%02d", h) + ":" + String.format(getPlayerLocale(), "%02d",
                        m);
                mRulerLabelPaint.getTextBounds(str, 0, str.length(), mRect);
                canvas.drawText(str, x - mRect.width() / 2f, RULER_Y - 25, mRulerLabelPaint);
            }else{
                str = String.format(getPlayerLocale(), "%02d", hour12h) + ":" + String.format(getPlayerLocale(), "%02d",
                        m) + (amPm == Calendar.AM ? " AM" : " PM");
                mRulerLabelPaintAMPM.getTextBounds(str, 0, str.length(), mRect);
                canvas.drawText(str, x - mRect.width() / 2f, RULER_Y - 25, mRulerLabelPaintAMPM);
            }

        }
    }

    /**
     * startScroll is the share of the global range before the position and endScroll the share
     * after it, both in px. They add up to the full width, so the thumb's raw width is zero and
     * the minimum-width rule widens it around the position. For example, with width 1000 and the
     * position three quarters through the range, start is 750 and end is 250, and the thumb
     * becomes 735 to 765.
     */
    private void drawScroller(Canvas canvas)
    {
        long total = mNow - mStartTimeGlobal;
        long progress = mCurrentPositionTime - mStartTimeGlobal;

        float startScroll = (float) progress / (float) total * mWidth;
        float endScroll = (float) (mNow - mCurrentPositionTime) / (float) total * mWidth;

        // Draw scroller background
        mRectF.set(0, mHeight - SCROLLER_HEIGHT, mWidth, mHeight);
        canvas.drawRect(mRectF, mScrollerBgPaint);

        // Fix the minimum size of the Scroller
        float scrollerWidth = mWidth - startScroll - endScroll;
        if (scrollerWidth < SCROLLER_MIN_WIDTH) {
            startScroll -= (SCROLLER_MIN_WIDTH - scrollerWidth) / 2f;
            endScroll -= (SCROLLER_MIN_WIDTH - scrollerWidth) / 2f;
        }

        // Draw scroller back
        mRectF.set(startScroll, mHeight - SCROLLER_HEIGHT, mWidth - endScroll, mHeight);
        canvas.drawRect(mRectF, mScrollerPaint);
    }


    /**
     * Reads the device's sequences and events from the data store on every draw, converts the
     * window to seconds to match their timestamps, and draws only the items whose range meets the
     * window. Sequences are drawn first, so events paint over them.
     */
    private void drawEvents(Canvas canvas)
    {
        if (getConfiguration() == null) {
            return;
        }

        List<GaltalorTimelineEvent> sparseEvents = Galtalor.getData().getCameraEvents(getConfiguration().getCameraDevice().getDeviceId());
        List<GaltalorTimelineSequence> upsellEvents = Galtalor.getData().getCameraSequences(getConfiguration().getCameraDevice().getDeviceId());

        long startTimeSec = mStartTime/1000L;
        long endTimeSec = mEndTime/1000L;

        // Holes
        boolean hole = (sparseEvents.size() == 0) && (upsellEvents.size() == 0);

        // Upsell events
        for (GaltalorTimelineSequence upsellEvent : upsellEvents) {
            if (upsellEvent.includes(startTimeSec, endTimeSec)) {
                drawEvent(canvas, upsellEvent);
            }
        }

        // Sparse events
        for (GaltalorTimelineEvent sparseEvent : sparseEvents) {
            if (sparseEvent.includes(startTimeSec, endTimeSec)) {
                drawEvent(canvas, sparseEvent);
            }
        }

        // With no data while the camera is online and privacy is enabled, one shutter-closed bar
        // covering the whole range up to now is drawn.
        if (hole && getConfiguration().getCameraDevice().getStatus().isOnline() && getConfiguration().getCameraDevice().getStatus().isPrivacyEnabled()) {
            drawEvent(canvas, GaltalorTimelineEvent.newEmptyShutterClosedEvent((int) (mStartTimeGlobal/1000L), (int) (System.currentTimeMillis()/1000L)));
        }

        if (getConfiguration() != null){
            getConfiguration().getCameraDevice().getCvrTimelineSpan();
        }
    }

    /**
     * Event times are in seconds and the drawing math works in ms, so both ends are multiplied by
     * 1000.
     */
    private void drawEvent(Canvas canvas, GaltalorTimelineGenericEvent event)
    {
        long startTime = event.getStartTime() * 1000L;
        long endTime = event.getEndTime() * 1000L;

        drawEvent(canvas, event, startTime, endTime);
    }

    private void drawUpsellEvent(Canvas canvas, long startTime, long endTime)
    {
        float x1 = x_dist(relative_dist(mStartTime, startTime));
        float x2 = x_dist(relative_dist(mStartTime, endTime));

        float l = x2 - x1;
        if (l < m2dpPx) {
            x1 -= (m2dpPx - l) / 2.f;
            x2 += (m2dpPx - l) / 2.f;
        }

        Paint mEventPaint = mTimelineBgPaint;
        Bitmap mIcon = mIconUpsell;

        mRectF.set(x1, RULER_Y, x2, mHeight - SCROLLER_HEIGHT);
        canvas.drawRect(mRectF, mEventPaint);

        l = x2 - x1;

        if (l > mIconUpsellSizePx && mIcon != null) {
            // Center the drawn Bitmap
            x1 += (l - mIconUpsellSizePx) / 2f;
            float y = RULER_Y - mIcon.getHeight() / 2f + (getHeight() - SCROLLER_HEIGHT - RULER_Y) / 2f;

            canvas.drawBitmap(mIcon, x1, y, null);

            canvas.drawText(upsellTxt, x1 + mIconUpsellSizePx / 2f, RULER_Y + y + mIconUpsellSizePx, mUpsellLabelPaint);

            mUpsellRect = new Rect((int)x1, (int)y, (int)(x1+mIconUpsellSizePx), (int)(y+mIconUpsellSizePx));
        } else {
            // Do not draw the Bitmap
            mUpsellRect = null;
        }
    }

    /**
     * Maps the event's ms range to x positions, fills a bar across the event band in the paint for
     * its type, and centers the type's icon in the bar when the bar is wide enough.
     */
    private void drawEvent(Canvas canvas, GaltalorTimelineGenericEvent event, long startTime, long endTime)
    {
        // Convert timestamp in dates and to position
        float x1 = x_dist(relative_dist(mStartTime, startTime));
        float x2 = x_dist(relative_dist(mStartTime, endTime));

        // A bar narrower than 2dp is widened equally on both sides so short events stay visible;
        // for example, with 4 px for 2dp, a 0.5 px bar grows by 1.75 px on each side.
        float l = x2 - x1;
        if (l < m2dpPx) {
            x1 -= (m2dpPx - l) / 2.f;
            x2 += (m2dpPx - l) / 2.f;
        }

        // Paint depends on the sequence event type
        Paint mEventPaint = null;
        Bitmap mIcon = null;

        switch (event.getType())
        {
        case GaltalorTimelineGenericEvent.EVENT_TYPE_PIRMOTION:
            mEventPaint = mEventPirmotionPaint;
            mIcon = mIconPirmotion;
            break;
        case GaltalorTimelineGenericEvent.EVENT_TYPE_SMOKE:
            mEventPaint = mEventSmokePaint;
            mIcon = mIconSmoke;
            break;
        case GaltalorTimelineGenericEvent.EVENT_TYPE_SHUTTER_CLOSE:
            mEventPaint = mEventShutterPaint;
            mIcon = mIconShutter;
            break;
        case GaltalorTimelineGenericEvent.EVENT_TYPE_PIR:
            mEventPaint = mEventPirPaint;
            mIcon = mIconPir;
            break;
        case GaltalorTimelineGenericEvent.EVENT_TYPE_TAG:
            mEventPaint = mEventTagPaint;
            mIcon = mIconTag;
            break;
        // Unknown types are drawn in the section color with no icon.
        default:
            mEventPaint = mSectionPaint;
            break;
        }

        mRectF.set(x1, RULER_Y, x2, mHeight - SCROLLER_HEIGHT);
        canvas.drawRect(mRectF, mEventPaint);

        l = x2 - x1;
        // The icon is drawn only if the bar is strictly wider than the icon width. y places the
        // icon's center at the midpoint of the band between the ruler and the scroller strip.
        if (l > mIconSizePx && mIcon != null) {
            // Center the drawn Bitmap
            x1 += (l - mIconSizePx) / 2f;
            float y = RULER_Y - mIcon.getHeight() / 2f + (getHeight() - SCROLLER_HEIGHT - RULER_Y) / 2f;
            canvas.drawBitmap(mIcon, x1, y, null);
        }
    }

    /**
     * Strict bounds, so a time exactly on either edge counts as not visible.
     */
    private boolean is_visible(long t) {
        return mStartTime < t && t < mEndTime;
    }
    
    /**
     * Conputes the distance in % between time1 and time2
     * @param start reference time in ms (for example if we want the distance in % between start of timeline and time1)
     * @param time the time in ms we want the %
     * @return the distance relative to the visible total time
     */
    private float relative_dist(long start, long time) {
        // For example, with a 60,000 ms window, a time 15,000 ms after start gives 0.25, which
        // x_dist turns into 250 px on a 1000 px view.
        return (float) (time - start) / (float) mTotalTime;
    }

    /**
     * Compute the distance in % between pix and start of screen
     * @param pix pixel coordinate
     * @return the distance relative to the view width
     */
    private float relative_dist(float pix) {
        return (pix - 0) / (float) (mWidth);
    }

    /**
     * Returns the absolute pixel coordinate associated with a % relative to the screen size
     * @param time relative time (0 < time < max). 0 being the left and max being the right x relative to the screen.
     * @return absolute pixel coordinate (0 < rtn < mWidth) associated with time
     */
    private float x_dist(float time) {
        return time * (float) mWidth ;
    }

    /**
     * Inverse of relative_dist for times: it turns a fraction of the window into ms, truncated
     * toward zero.
     */
    private long time_dist(float time) {
        return (long) (time * mTotalTime);
    }

    private String format_date(long ms) {
        return getFormatDate().format(new Date(ms));
    }

    /**
     * Scroll the timelineView to a given time
     * @param distance in relative value between -1.0 and +1.0
     */
    private void scrollTimelineView(float distance) {
        // A positive distance moves the position later; GestureDetector reports distanceX as the
        // previous x minus the current x, so dragging left moves forward in time.
        long time = time_dist(distance);
        
        // Marks the position as user-driven; this blocks setCurrentPosition until the update task
        // has reported the settled position.
        mStablePositionCalculationInProgress = true;
        if (mListener != null) {
            // Reports the position from before this step, because calculateView has not run yet.
            mListener.onScrolling(mCurrentPositionTime);
        }

        calculateView(mCurrentPositionTime + time);
    }
    
    private int dp_to_px()
    {
        // Always converts a fixed 2dp, the minimum event bar width.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, getContext().getResources().getDisplayMetrics());
    }

    private int sp_to_px(int sp)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getContext().getResources().getDisplayMetrics());
    }


    private int event_color_alpha(int color)
    {
        return color_alpha(color);
    }

    /**
     * Replaces the alpha byte and keeps the RGB bits; for example, 0xFF808080 becomes 0xB2808080,
     * since 255 × 0.7 truncates to 178 (0xB2).
     */
    private int color_alpha(int color)
    {
        final int alpha = (int) (255 * EVENT_COLOR_ALPHA);

        return (color & 0x00ffffff) | (alpha << 24);
    }

    /**
     * Cached only once a configuration exists; before that, each call returns a new calendar in
     * the device zone, so the camera's zone is picked up later.
     */
    private Calendar getStartTimeCalendar() {
        if (mStartTimeCalendar == null) {
            if (getConfiguration() == null) {
                return new GregorianCalendar(TimeZone.getDefault());
            }
            mStartTimeCalendar = new GregorianCalendar(getConfiguration().getCameraDevice().getTimezone());
        }

        return mStartTimeCalendar;
    }

    /**
     * Same lazy rule as getStartTimeCalendar, but it also requires a manager before caching.
     */
    private Calendar getRulerTextCalendar() {
        if (mRulerTextCalendar == null) {
            if (getManager() == null || getConfiguration() == null) {
                return new GregorianCalendar(TimeZone.getDefault());
            }
            mRulerTextCalendar = new GregorianCalendar(getConfiguration().getCameraDevice().getTimezone());
        }

        return mRulerTextCalendar;
    }

    /**
     * The formatter is cached once a manager exists, using the player locale; before that, each
     * call returns a new default-locale formatter.
     */
    private SimpleDateFormat getFormatDate() {
        if (mFormatDate == null) {
            if (getManager() == null) {
                return new SimpleDateFormat("d MMM", Locale.getDefault());
            }
            mFormatDate = new SimpleDateFormat("d MMM", getPlayerLocale());
        }

        return mFormatDate;
    }

    private Locale getPlayerLocale() {
        return (getConfiguration() != null) ? getConfiguration().getLocale() : Locale.getDefault();
    }


    /**
     * Turns gesture callbacks into timeline scrolls; as a Runnable, it replays a fling one frame
     * at a time through post.
     */
    private class FlingManager extends SimpleOnGestureListener implements Runnable
    {
        /**
         * Scroller x from the previous fling frame; each frame scrolls by the change since then.
         */
        private int lastX;

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            scrollTimelineView(relative_dist(distanceX));
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // The fling starts at mid-width with velocity divided by 8 and x bounded to 0 through
            // mWidth, so one fling covers at most about half a width of scroller travel in either
            // direction.
            lastX = mWidth / 2;
            mScroller.fling(lastX, 0, (int) velocityX / 8, 0, 0, mWidth, 0, 0);

            post(this);

            return true;
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
            return true;
        }

        @Override
        public void run()
        {
            // A setZoom, or a clamp at mNow in calculateView, force-finishes the scroller, which
            // ends the frame loop here.
            if (mScroller.isFinished()) {
                return;
            }

            boolean more = mScroller.computeScrollOffset();
            int x = mScroller.getCurrX();

            // The pixel delta is amplified tenfold as a fraction of the width, so a fling moves
            // the timeline further than the scroller's own travel. A rightward fling increases x,
            // which gives a negative distance, so it moves back in time.
            float distance = relative_dist(lastX - x) * 10;
            scrollTimelineView(distance);
            lastX = x;

            if (more) {
                post(this);
            }
        }
    }

    // INTERNAL API (Package-Private with Java only)
    
    /**
     * Initialize the Timeline parameters.
     * @param dayCount Number of day of retention of CVR
     * @param positionTime The initial position in the timeline
     */
    void setTimelineConfiguration(int dayCount, long positionTime) {
        long now = System.currentTimeMillis();
        mStartTimeGlobal = now - dayCount * MS_PER_DAY;
        mNow = now; 
        mCurrentPositionTime = positionTime;

        mLastStablePosition = positionTime;

        setZoom(1f);
    }

    /**
     * Change the zoom factor to the new value
     * @param ratio between 0 and 1
     */
    void setZoom(float ratio) {
        // At ratio 1 the interpolation is 1 and the window is 60,000 ms; at ratio 0 it is 60,000 +
        // 86,340,000 = 86,400,000 ms, one day. Values in between follow the decelerate curve.
        mTotalTime = (long) (60000L + 86340000L * (1 - mInterpolator.getInterpolation(ratio)));

        // Stops any fling so it cannot keep moving the view at the old scale.
        mScroller.forceFinished(true);
        
        calculateView(mCurrentPositionTime);
    }

    /**
     * Outside updates, such as playback progress, are dropped while a user-driven move is still
     * settling, so they do not pull the view away from the user. mNow is refreshed first so the
     * range can reach the present.
     */
    void setCurrentPosition(long currentTime) {
        if (!mStablePositionCalculationInProgress) {
            mNow = System.currentTimeMillis();
            calculateView(currentTime);
        }
    }

    /**
     * Set the current position for the datetime picker
     */
    void setCurrentPositionFromPicker(long currentTime) {
        mNow = System.currentTimeMillis();
        mStablePositionCalculationInProgress = true;
        calculateView(currentTime);
    };

    void setTimelineListener(TimelineListener listener) {
        mListener = listener;
    }

    /**
     * Clamps value into mStartTimeGlobal to mNow, records when a user-driven move last changed the
     * position, centers the window on it, recomputes the pixel rates and requests a redraw.
     */
    private void calculateView(long value) {
        long v = (long) (mTotalTime / 2f);
        
        if (value > mNow) {
            // Reaching the present ends any running fling so it stops at mNow.
            mScroller.forceFinished(true);
            value = mNow;
        } else if (value < mStartTimeGlobal) {
            value = mStartTimeGlobal;
        }

        if (mStablePositionCalculationInProgress && mCurrentPositionTime != value) {
            // Each real change pushes back the moment the update task treats the position as
            // stable.
            mLastStablePositionUpdate = System.currentTimeMillis();
        }

        mCurrentPositionTime = value;
        mStartTime = mCurrentPositionTime - v;
        mEndTime = mCurrentPositionTime + v;

        // For example, 1000 px over a 60,000 ms window gives about 0.0167 px per ms, so 16.7 px
        // per second and 1000 px per minute.
        float pixPerMillisecond = (float) mWidth / (float) mTotalTime;
        
        mPixelPerSec = pixPerMillisecond * MS_PER_SECOND;
        mPixelPerMin = pixPerMillisecond * MS_PER_MINUTE;
        mPixelPerHour = pixPerMillisecond * MS_PER_HOUR;

        invalidate();
    }

    /**
     * The host is the view's Context itself, when that Context implements
     * GaltalorCameraPlayerHost.
     */
    private GaltalorCameraPlayerHost getCameraHost() {
        if (getContext() == null || !(getContext() instanceof GaltalorCameraPlayerHost)) {
            return null;
        }

        return (GaltalorCameraPlayerHost) getContext();
    }
    
    private CameraManagerFragment getManager() {
        if (getCameraHost() == null) {
            return null;
        }
        
        return getCameraHost().getManager();
    }

    private CameraPlayerConfiguration getConfiguration() {
        if (getManager() == null) {
            return null;
        }

        // Null whenever the context is not a GaltalorCameraPlayerHost or has no manager. Every caller
        // checks for this.
        return getManager().getPlayerConfiguration();
    }

    // Internal state

    /** Period in ms of the position update task */
    private static final long DELAY_UPDATE_POSITION = 500;
    /** Position of the user in the timeline as saved by the application last time it was updated */
    private long mLastStablePosition;
    /** Date of the last time we updated the position given to the Application */
    private long mLastStablePositionUpdate;
    /** True if we started a listener task on the position of the timeline */
    private boolean mStablePositionCalculationInProgress;

    /**
     * Runs every DELAY_UPDATE_POSITION ms while attached. It reports the position only if a
     * user-driven move is pending, the position differs from the last reported one, and it has not
     * changed for longer than DELAY_POSITION_STABLE. Reporting clears the flag, which lets
     * setCurrentPosition apply updates again.
     */
    private Runnable mPositionUpdateTask = new Runnable() {
        public void run() {
            if (mStablePositionCalculationInProgress &&
                    mLastStablePosition != mCurrentPositionTime && // If position has changed since last change && is stable
                    System.currentTimeMillis() - mLastStablePositionUpdate > DELAY_POSITION_STABLE) { // Enough time has elapsed
                mLastStablePosition = mCurrentPositionTime;
                mStablePositionCalculationInProgress = false;

                if (mListener != null) {
                    mListener.onNewUserPosition(mLastStablePosition);
                }
            }

            // It reschedules itself on every run, including runs that report nothing;
            // onDetachedFromWindow removes it.
            postDelayed(mPositionUpdateTask, DELAY_UPDATE_POSITION); // Reschedule
        }
    };
}
