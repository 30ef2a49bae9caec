/*
 * Drives a home screen of four scenario buttons (top-left, top-right, bottom-left, bottom-right,
 * numbered 1 to 4 in method arguments and 0 to 3 in the image lists) plus a home button.
 * Subclasses fill the per-slot images and name the scenario in each slot through empty hook
 * methods. A tap on a slot looks up its action groups and starts them through ActionGroupManager.
 * A long press toggles delete buttons, and edit mode toggles edit buttons. The home button either
 * opens condition groups or evaluates the house, with results relayed to an
 * AmbianceFragmentListener. Views are bound in onCreateView and filled and wired in
 * onActivityCreated, asynchronously for the TERRACE app type.
 */
package com.lorvivik.connexoon.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.ContactSensor;
import com.drarefen.epos.device.overkiz.LuminanceSensor;
import com.drarefen.epos.device.overkiz.TemperatureSensor;
import com.drarefen.epos.listeners.ConditionGroupListener;
import com.drarefen.epos.manager.ActionGroupManager;
import com.drarefen.epos.manager.CalendarRuleManager;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.manager.SetupTriggerManager;
import com.drarefen.epos.models.ActionGroup;
import com.drarefen.epos.models.CalendarRuleWeekly;
import com.drarefen.epos.models.ConditionGroupEvaluationStatus;
import com.drarefen.epos.models.Gateway;
import com.drarefen.epos.models.SetupTrigger;
import com.drarefen.epos.models.StaticDeviceStateCondition;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.conditionGroups.ConditionGroupFragment;
import com.lorvivik.connexoon.conditionGroups.LocalConditionGroupManager;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.device.interfaces.CHomeFragmentListener;
import com.lorvivik.connexoon.parser.ActionGroupMetaDataParser;
import com.lorvivik.connexoon.utils.AnimationUtils;
import com.lorvivik.connexoon.utils.ImageUtils;
import com.lorvivik.connexoon.utils.SortUtils;
import com.lorvivik.drarefen.BoxUpdateManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ConnexoonAmbianceFragment extends ConnexoonPagerFragment implements CHomeFragmentListener,
        View.OnClickListener, ConditionGroupListener, View.OnLongClickListener,
        LocalConditionGroupManager.ConditionGroupEvaluateListener {

    /**
     * These animations are static, so they are loaded once per process and shared by every
     * instance and every button. animExtend.hasEnded() in the touch listener therefore reflects
     * the last view that started it.
     */
    private final static Animation animScale = AnimationUtils.loadAnimation(Connexoon.CONTEXT, R.anim.anim_scale_widget);
    private final static Animation animExtend = AnimationUtils.loadAnimation(Connexoon.CONTEXT, R.anim.anim_extend);
    private final static Animation animReduce = AnimationUtils.loadAnimation(Connexoon.CONTEXT, R.anim.anim_reduce);
    public ImageButton mGps;
    protected ImageButton mHome;
    protected ImageView mLeftTop, mRightTop, mLeftBot, mRightBot;
    protected ImageView mLeftTopBackground, mRightTopBackground, mLeftBotBackground,
            mRightBotBackground;
    /**
     * Holds one drawable id per slot, in the order left-top, right-top, left-bottom, right-bottom,
     * with -1 for an empty slot. setImageForWidget in a subclass fills it. refreshWidgets and the
     * non-TERRACE path of onActivityCreated call get(0) to get(3) without a size check, so the
     * list needs four entries before they run.
     */
    protected List<Integer> mResources = new ArrayList<>();
    /**
     * onActivityCreated seeds this with four null entries. A non-null bitmap in a slot replaces
     * that slot's image with a background drawable, so a bitmap takes precedence over the resource
     * id.
     */
    protected List<Bitmap> mResourcesBitmap = new ArrayList<>();
    /**
     * Read and cleared only by resetEditImage, which does nothing while this is false.
     */
    protected boolean isLongPressEnabled = false;
    private ImageButton mDeleteRightBot, mDeleteLeftBot, mDeleteRightTop, mDeleteLeftTop;
    /**
     * True while the last onDeleteActivate pass showed at least one delete button. onBackPressed
     * checks it first, so Back closes the delete buttons before it leaves edit mode.
     */
    protected boolean deleteMode = false;
    protected RemoteViews remoteViews;
    private ImageButton mEditLeftTop, mEditRightTop, mEditLeftBot, mEditRightBot;
    /**
     * Flipped by onEditClick and reapplied by onActivityCreated. It is separate from mEditMode,
     * which the home-edit button, the home tap and Back use.
     */
    private boolean isInEditMode = false;
    private ProgressBar mProgressLT, mProgressRT, mProgressLB, mProgressRB;
    private InitImages mInitImage;
    private ImageButton mEdit;
    private ImageButton mTimer1, mTimer2;
    private boolean mEditMode = false;
    /**
     * Stays false until activateLongPress() is called. Until then onLongClick returns false on
     * TERRACE, so Android still delivers the normal click when the finger lifts.
     */
    private boolean activateLongPress = false;
    private String imei;
    /**
     * Collects condition group evaluation results until counter reaches cgSize. At that point they
     * are summarised in one toast and all three fields are reset.
     */
    private final List<ConditionGroupEvaluationStatus> mEvaluationStatus = new ArrayList<>();
    private int cgSize = -1;
    private int counter = 0;
    public AmbianceFragmentListener mListener = null;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the fragment. The delayed progress hides and the evaluation callbacks run through it.
     */
    private Handler mhandler = new Handler();
    /**
     * Stores a single listener and replaces any previous one. Every notify method checks for null,
     * so clearing it just silences the callbacks.
     */
    public void setListener(AmbianceFragmentListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view. Only view
        // references are taken here; images and listeners are set in onActivityCreated.
        View rootView = inflater.inflate(R.layout.fragment_widget, container, false);
        mHome = (ImageButton) rootView.findViewById(R.id.widget_home);
        mLeftTop = (ImageView) rootView.findViewById(R.id.widget_top_left);
        mRightTop = (ImageView) rootView.findViewById(R.id.widget_top_right);
        mLeftBot = (ImageView) rootView.findViewById(R.id.widget_bottom_left);
        mRightBot = (ImageView) rootView.findViewById(R.id.widget_bottom_right);
        mLeftTopBackground = (ImageView) rootView.findViewById(R.id.widget_top_left_background);
        mRightTopBackground = (ImageView) rootView.findViewById(R.id.widget_top_right_background);
        mLeftBotBackground = (ImageView) rootView.findViewById(R.id.widget_bottom_left_background);
        mRightBotBackground = (ImageView) rootView.findViewById(R.id.widget_bottom_right_background);
        mEditLeftTop = (ImageButton) rootView.findViewById(R.id.widget_edit_top_left);
        mEditRightTop = (ImageButton) rootView.findViewById(R.id.widget_edit_top_right);
        mEditLeftBot = (ImageButton) rootView.findViewById(R.id.widget_edit_bottom_left);
        mEditRightBot = (ImageButton) rootView.findViewById(R.id.widget_edit_bottom_right);

        mGps = (ImageButton) rootView.findViewById(R.id.widget_gps);
        mDeleteLeftTop = (ImageButton) rootView.findViewById(R.id.widget_delete_top_left);
        mDeleteRightTop = (ImageButton) rootView.findViewById(R.id.widget_delete_top_right);
        mDeleteLeftBot = (ImageButton) rootView.findViewById(R.id.widget_delete_bottom_left);
        mDeleteRightBot = (ImageButton) rootView.findViewById(R.id.widget_delete_bottom_right);

        mProgressLT = (ProgressBar) rootView.findViewById(R.id.progressLT);
        mProgressRT = (ProgressBar) rootView.findViewById(R.id.progressRT);
        mProgressLB = (ProgressBar) rootView.findViewById(R.id.progressLB);
        mProgressRB = (ProgressBar) rootView.findViewById(R.id.progressRB);

        mHome = (ImageButton) rootView.findViewById(R.id.widget_home);

        mEdit = (ImageButton) rootView.findViewById(R.id.imgbtn_edit);

        mTimer1 = (ImageButton) rootView.findViewById(R.id.widget_schedule1);
        mTimer2 = (ImageButton) rootView.findViewById(R.id.widget_schedule2);

        return rootView;
    }

    /**
     * Rebuilds the slot images without touching listeners, progress bars or edit state. Any delete
     * buttons left open would otherwise sit over the redrawn images.
     */
    public void refreshOnlyImages(){
        hideAllDelete();
        setImageForWidget();
        refreshWidgets();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read once per view creation. startActionGroupWithTrigger compares it against the phone
        // id stored in older action group metadata.
        imei = Connexoon.getImei();

        mEdit.setOnClickListener(this);
        // The edit button is only dimmed to 0.2 alpha while the box blocks device control. It
        // stays clickable, and onHomeEditClicked shows the blocking alert instead of entering edit
        // mode.
        mEdit.setAlpha(BoxUpdateManager.getInstance().blockDeviceControlOnly() ? 0.2f : 1.0f);

        mEditLeftTop.setVisibility(View.GONE);
        mEditRightTop.setVisibility(View.GONE);
        mEditLeftBot.setVisibility(View.GONE);
        mEditRightBot.setVisibility(View.GONE);

        hideAllDelete();

        // The four null placeholders keep get(0) to get(3) valid even when a subclass sets no
        // bitmaps.
        mResourcesBitmap.clear();
        mResourcesBitmap.add(null);
        mResourcesBitmap.add(null);
        mResourcesBitmap.add(null);
        mResourcesBitmap.add(null);

        // The GPS and both timer buttons start hidden; showTimer reveals the timers later.
        mGps.setVisibility(View.GONE);
        mTimer1.setVisibility(View.GONE);
        mTimer2.setVisibility(View.GONE);

        setImageForHome();

        mLeftTop.setScaleType(ImageView.ScaleType.CENTER);
        mRightTop.setScaleType(ImageView.ScaleType.CENTER);
        mLeftBot.setScaleType(ImageView.ScaleType.CENTER);
        mRightBot.setScaleType(ImageView.ScaleType.CENTER);
        // On TERRACE, images load through InitImages. It disables listeners and shows the progress
        // bars until setImageForWidget has run on a worker thread. Other app types load
        // synchronously and wire listeners at once.
        if (Connexoon.APP_TYPE == Connexoon.Type.TERRACE) {
            mLeftTop.setAdjustViewBounds(false);
            mRightTop.setAdjustViewBounds(false);
            mLeftBot.setAdjustViewBounds(false);
            mRightBot.setAdjustViewBounds(false);

            mInitImage = new InitImages();
            mInitImage.execute();
        } else {
            showWidgetProgress(false);
            setImageForWidget();

            // Resource ids are applied first. Any bitmap for the same slot then clears the image
            // and becomes the background, so the bitmap is what shows.
            if (mResources.get(0) != -1)
                mLeftTop.setImageResource(mResources.get(0));
            if (mResources.get(1) != -1)
                mRightTop.setImageResource(mResources.get(1));
            if (mResources.get(2) != -1)
                mLeftBot.setImageResource(mResources.get(2));
            if (mResources.get(3) != -1)
                mRightBot.setImageResource(mResources.get(3));

            if (mResourcesBitmap.get(0) != null) {
                mLeftTop.setImageBitmap(null);
                mLeftTop.setBackgroundDrawable(new BitmapDrawable(getResources(), mResourcesBitmap.get(0)));
            }
            if (mResourcesBitmap.get(1) != null) {
                mRightTop.setImageBitmap(null);
                mRightTop.setBackgroundDrawable(new BitmapDrawable(getResources(), mResourcesBitmap.get(1)));
            }
            if (mResourcesBitmap.get(2) != null) {
                mLeftBot.setImageBitmap(null);
                mLeftBot.setBackgroundDrawable(new BitmapDrawable(getResources(), mResourcesBitmap.get(2)));
            }
            if (mResourcesBitmap.get(3) != null) {
                mRightBot.setImageBitmap(null);
                mRightBot.setBackgroundDrawable(new BitmapDrawable(getResources(), mResourcesBitmap.get(3)));
            }
            setListeners();
        }
        // On TERRACE, mResources may still be empty here because the image task has not finished.
        // toggleEditMode then returns without touching any view.
        toggleEditMode(isInEditMode);
    }

    /**
     * Timer 1 hides the GPS button when it is shown, so the two do not appear together. Any timer
     * number other than 1 controls timer 2.
     */
    protected void showTimer(boolean show, int timer) {
        if (timer == 1) {
            if (mGps.getVisibility() != View.GONE && show) {
                mGps.setVisibility(View.GONE);
            }
            mTimer1.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            mTimer2.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only VISIBLE counts as shown; an INVISIBLE or GONE timer and any number other than 1 or 2
     * give false.
     */
    protected boolean isTimerShown(int timer) {

        switch (timer) {
            case 1:
                return mTimer1.getVisibility() == View.VISIBLE;
            case 2:
                return mTimer2.getVisibility() == View.VISIBLE;
            default:
                return false;
        }
    }

    /**
     * Shows or hides all four slot progress bars together.
     */
    private void showWidgetProgress(boolean show) {
        int mode = show ? View.VISIBLE : View.GONE;
        mProgressLT.setVisibility(mode);
        mProgressRT.setVisibility(mode);
        mProgressLB.setVisibility(mode);
        mProgressRB.setVisibility(mode);
    }

    /**
     * Connexoon.initAnim is process-wide and is never cleared in this class. The scale animation
     * therefore plays only on the first call that reaches here, which in refreshWidgets is the
     * first filled slot.
     */
    private void setAnim(View anim) {
        if (!Connexoon.initAnim) {
            anim.startAnimation(animScale);
            Connexoon.initAnim = true;
        }

    }

    /**
     * adjustViewBounds is switched on only for slots that have a resource. An empty slot (-1)
     * keeps its current image, which is the placeholder set through resetImage.
     */
    public void refreshWidgets() {
        if (mResources.get(0) != -1) {
            setAnim(mLeftTop);
            mLeftTop.setImageResource(mResources.get(0));
            mLeftTop.setAdjustViewBounds(true);
        } else {
            mLeftTop.setAdjustViewBounds(false);
        }
        if (mResources.get(1) != -1) {
            setAnim(mRightTop);
            mRightTop.setImageResource(mResources.get(1));
            mRightTop.setAdjustViewBounds(true);
        } else {
            mRightTop.setAdjustViewBounds(false);
        }
        if (mResources.get(2) != -1) {
            setAnim(mLeftBot);
            mLeftBot.setImageResource(mResources.get(2));
            mLeftBot.setAdjustViewBounds(true);
        } else {
            mLeftBot.setAdjustViewBounds(false);
        }
        if (mResources.get(3) != -1) {
            setAnim(mRightBot);
            mRightBot.setImageResource(mResources.get(3));
            mRightBot.setAdjustViewBounds(true);
        } else {
            mRightBot.setAdjustViewBounds(false);
        }

        // The array order matches the list indices 0 to 3, so imgs[i] is the view for
        // mResources.get(i) and mResourcesBitmap.get(i).
        ImageView imgs[] = {
                mLeftTop, mRightTop, mLeftBot, mRightBot
        };

        for (int i = 0; i < 4; i++) {
            if (mResourcesBitmap.get(i) != null) {
                imgs[i].setImageBitmap(null);
                imgs[i].setBackgroundDrawable(new BitmapDrawable(getResources(), mResourcesBitmap.get(i)));
                setAnim(imgs[i]);
            }
        }
    }

    /**
     * Wires taps, long presses and the press animation for the four slots, plus the edit, delete
     * and home buttons. InitImages calls it after loading so taps are re-enabled.
     */
    private void setListeners() {
        mEditLeftTop.setOnClickListener(this);
        mEditRightTop.setOnClickListener(this);
        mEditLeftBot.setOnClickListener(this);
        mEditRightBot.setOnClickListener(this);

        mDeleteLeftTop.setOnClickListener(this);
        mDeleteRightTop.setOnClickListener(this);
        mDeleteLeftBot.setOnClickListener(this);
        mDeleteRightBot.setOnClickListener(this);

        mLeftTop.setOnClickListener(this);
        mLeftBot.setOnClickListener(this);
        mRightTop.setOnClickListener(this);
        mRightBot.setOnClickListener(this);
        mLeftTop.setOnLongClickListener(this);
        mLeftBot.setOnLongClickListener(this);
        mRightTop.setOnLongClickListener(this);
        mRightBot.setOnLongClickListener(this);

        // One listener serves all four slots and maps each view id to its background view. An
        // unknown id falls back to the bottom-right background. It returns false so that click and
        // long-click handling still run after the animation.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                final View backgroundToAnimate;

                switch (v.getId()) {
                    case R.id.widget_top_left:
                        backgroundToAnimate = mLeftTopBackground;
                        break;

                    case R.id.widget_bottom_left:
                        backgroundToAnimate = mLeftBotBackground;
                        break;

                    case R.id.widget_top_right:
                        backgroundToAnimate = mRightTopBackground;
                        break;

                    case R.id.widget_bottom_right:
                        backgroundToAnimate = mRightBotBackground;
                        break;

                    default:
                        backgroundToAnimate = mRightBotBackground;
                        break;
                }

                // The background is deactivated on every touch event and reactivated only in the
                // delayed release branch below.
                backgroundToAnimate.setActivated(false);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.startAnimation(animExtend);
                    backgroundToAnimate.startAnimation(animExtend);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // If the extend animation is still running when the finger lifts, the reduce
                    // animation is posted 100 ms later instead of starting at once. Because
                    // animExtend is shared, another button starting it also affects this check.
                    if (animExtend.hasEnded()) {
                        backgroundToAnimate.startAnimation(animReduce);
                        v.startAnimation(animReduce);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.startAnimation(animReduce);
                                backgroundToAnimate.startAnimation(animReduce);
                                backgroundToAnimate.setActivated(true);
                            }
                        }, 100);

                    }
                }
                return false;
            }
        };
        mLeftTop.setOnTouchListener(touchListener);
        mLeftBot.setOnTouchListener(touchListener);
        mRightTop.setOnTouchListener(touchListener);
        mRightBot.setOnTouchListener(touchListener);
        mHome.setOnClickListener(this);
    }

    /**
     * Clears click and long-click handlers on the slots, their edit buttons and home. The delete
     * buttons and the touch animation listener stay attached, so slots still animate while images
     * load.
     */
    private void unregisterListeners() {
        mEditLeftTop.setOnClickListener(null);
        mEditRightTop.setOnClickListener(null);
        mEditLeftBot.setOnClickListener(null);
        mEditRightBot.setOnClickListener(null);
        mLeftTop.setOnClickListener(null);
        mLeftBot.setOnClickListener(null);
        mRightTop.setOnClickListener(null);
        mRightBot.setOnClickListener(null);
        mLeftTop.setOnLongClickListener(null);
        mLeftBot.setOnLongClickListener(null);
        mRightTop.setOnLongClickListener(null);
        mRightBot.setOnLongClickListener(null);
        mHome.setOnClickListener(null);
    }

    @Override
    public void onResume() {
        // The edit state is reapplied to the views before super.onResume(). On first attach
        // mResources is empty, so toggleEditMode returns before any view is touched.
        toggleEditMode(mEditMode);
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        toggleEditMode(mEditMode);
        super.onAttach(activity);
    }

    public void hideAllDelete() {
        mDeleteLeftTop.setVisibility(View.GONE);
        mDeleteRightTop.setVisibility(View.GONE);
        mDeleteLeftBot.setVisibility(View.GONE);
        mDeleteRightBot.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        // cancel(true) may interrupt the worker thread. A cancelled AsyncTask delivers onCancelled
        // instead of onPostExecute, so it will not call refreshWidgets on a destroyed view.
        if (mInitImage != null && !mInitImage.isCancelled()) {
            mInitImage.cancel(true);
        }

        // Only isInEditMode is reset; mEditMode survives into a recreated view and is reapplied in
        // onResume.
        isInEditMode = false;

        if (mProgressLB.getVisibility() == View.VISIBLE) {
            showWidgetProgress(false);
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Clears the batch size of the evaluation summary counted in
        // onConditionGroupEvaluatedEvent.
        cgSize = -1;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The first chain dispatches slot taps, edit buttons, home and the edit toggle. Delete
        // buttons are handled by the second chain below, so each view id reaches at most one
        // handler.
        if (v.getId() == R.id.widget_edit_top_left) {
            onEditLeftTopClicked();
        } else if (v.getId() == R.id.widget_edit_top_right) {
            onEditRightTopClicked();
        } else if (v.getId() == R.id.widget_edit_bottom_left) {
            onEditLeftBottomClicked();
        } else if (v.getId() == R.id.widget_edit_bottom_right) {
            onEditRightBottomClicked();
        } else if (v.getId() == R.id.widget_top_left) {
         onLeftTopClicked();
        } else if (v.getId() == R.id.widget_top_right) {
            onRightTopClicked();
        } else if (v.getId() == R.id.widget_bottom_left) {
            onLeftBottomClicked();
        } else if (v.getId() == R.id.widget_bottom_right) {
            onRightBottomClicked();
        } else if (v.getId() == R.id.widget_home) {
            // Home receives mEditMode, the flag flipped by the edit toggle button, not
            // isInEditMode.
            onHomeClicked(mEditMode);
        } else if (v.getId() == R.id.imgbtn_edit) {
            onHomeEditClicked();
        }

        // Each delete button asks the subclass for the slot's action group and deletes it, then
        // hides the button. The slot's progress bar is shown for 2000 ms as feedback. deleteMode
        // is cleared even if other delete buttons stay visible.
        if (v.getId() == R.id.widget_delete_top_left) {
            onDeleteClicked(1);
            if (mDeleteLeftTop.getVisibility() == View.VISIBLE) {
                mDeleteLeftTop.setVisibility(View.GONE);
                deleteMode = false;
                mProgressLT.setVisibility(View.VISIBLE);
                mhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgressLT.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        } else if (v.getId() == R.id.widget_delete_top_right) {
            onDeleteClicked(2);
            if (mDeleteRightTop.getVisibility() == View.VISIBLE) {
                mDeleteRightTop.setVisibility(View.GONE);
                deleteMode = false;
                mProgressRT.setVisibility(View.VISIBLE);
                mhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgressRT.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        } else if (v.getId() == R.id.widget_delete_bottom_left) {
            onDeleteClicked(3);
            if (mDeleteLeftBot.getVisibility() == View.VISIBLE) {
                mDeleteLeftBot.setVisibility(View.GONE);
                deleteMode = false;
                mProgressLB.setVisibility(View.VISIBLE);
                mhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgressLB.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        } else if (v.getId() == R.id.widget_delete_bottom_right) {
            onDeleteClicked(4);
            if (mDeleteRightBot.getVisibility() == View.VISIBLE) {
                mDeleteRightBot.setVisibility(View.GONE);
                deleteMode = false;
                mProgressRB.setVisibility(View.VISIBLE);
                mhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgressRB.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        }

    }

    @Override
    public boolean onLongClick(View v) {
        // On non-TERRACE app types the long press is consumed with true and does nothing, so no
        // click follows it.
        if (Connexoon.APP_TYPE != Connexoon.Type.TERRACE) {
            return true;
        }

        // After activateLongPress(), a long press runs the slot hook and then toggles every delete
        // button. It returns true even for an unmatched id so that no click fires.
        if (activateLongPress) {
            if (v.getId() == R.id.widget_top_left) {
                onLeftTopLongClicked();
                onDeleteActivate();
            } else if (v.getId() == R.id.widget_top_right) {
                onRightTopLongClicked();
                onDeleteActivate();
            } else if (v.getId() == R.id.widget_bottom_left) {
                onLeftBottomLongClicked();
                onDeleteActivate();
            } else if (v.getId() == R.id.widget_bottom_right) {
                onRightBottomLongClicked();
                onDeleteActivate();
            }

            return true;
        } else {
            return false;
        }
    }


    /**
     * Toggles the delete button of each slot for which isScenarioPresent returns an id, and empty
     * slots are skipped. For example, with scenarios in slots 1 and 3 and both buttons hidden,
     * both are shown and deleteMode ends true; a second pass hides both and deleteMode stays
     * false. A button that is INVISIBLE matches neither branch and is left alone.
     */
    private void onDeleteActivate() {
        deleteMode = false;
        for (int i = 1; i <= 4; i++) {
            if (isScenarioPresent(i) == null) {
                continue;
            }

            switch (i) {
                case 1:
                    if (mDeleteLeftTop.getVisibility() == View.VISIBLE) {
                        mDeleteLeftTop.startAnimation(animScale);

                        mDeleteLeftTop.setVisibility(View.GONE);

                    } else if (mDeleteLeftTop.getVisibility() == View.GONE) {
                        mDeleteLeftTop.setVisibility(View.VISIBLE);
                        mDeleteLeftTop.startAnimation(animScale);
                        deleteMode = true;
                    }
                    break;
                case 2:
                    if (mDeleteRightTop.getVisibility() == View.VISIBLE) {
                        mDeleteRightTop.startAnimation(animScale);
                        mDeleteRightTop.setVisibility(View.GONE);

                    } else if (mDeleteRightTop.getVisibility() == View.GONE) {
                        mDeleteRightTop.startAnimation(animScale);
                        mDeleteRightTop.setVisibility(View.VISIBLE);
                        deleteMode = true;
                    }
                    break;
                case 3:
                    if (mDeleteLeftBot.getVisibility() == View.VISIBLE) {
                        mDeleteLeftBot.startAnimation(animScale);
                        mDeleteLeftBot.setVisibility(View.GONE);

                    } else if (mDeleteLeftBot.getVisibility() == View.GONE) {
                        mDeleteLeftBot.setVisibility(View.VISIBLE);
                        mDeleteLeftBot.startAnimation(animScale);
                        deleteMode = true;
                    }
                    break;
                case 4:
                    if (mDeleteRightBot.getVisibility() == View.VISIBLE) {
                        mDeleteRightBot.startAnimation(animScale);
                        mDeleteRightBot.setVisibility(View.GONE);

                    } else if (mDeleteRightBot.getVisibility() == View.GONE) {
                        mDeleteRightBot.setVisibility(View.VISIBLE);
                        mDeleteRightBot.startAnimation(animScale);
                        deleteMode = true;

                    }
                    break;
            }

        }
    }

    @Override
    public void replaceFragment(Fragment fragment, boolean backstack) {
        // Every replacement from this fragment uses the left-right slide animation; the
        // one-argument overloads below add no back stack entry.
        super.replaceFragment(fragment, backstack, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
    }

    @Override
    public void addFragment(Fragment fragment, boolean backstack) {
        super.addFragment(fragment, backstack, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
    }

    public void replaceFragment(Fragment fragment) {
        replaceFragment(fragment, false);
    }

    public void addFragment(Fragment fragment) {
        addFragment(fragment, false);
    }

    /**
     * toggleEditMode receives the new state before the field flips. This flips isInEditMode, not
     * mEditMode.
     */
    @Override
    public void onEditClick() {
        toggleEditMode(!isInEditMode);
        isInEditMode = !isInEditMode;
    }

    /**
     * Enables the TERRACE long-press delete flow in onLongClick; nothing here turns it off again.
     */
    public void activateLongPress() {
        activateLongPress = true;
    }

    /**
     * Shows the add-scenario placeholder centred in the given slot view.
     */
    public void resetImage(ImageView imgView) {
        imgView.setScaleType(ImageView.ScaleType.CENTER);
        imgView.setImageResource(R.drawable.sl_icon_scenario_more);
    }

    /**
     * Restores a slot's selector background, which replaces any bitmap background set by
     * refreshWidgets. It hides the slot's edit button with INVISIBLE, keeping its layout space.
     * Only slot numbers 1 to 4 have an effect.
     */
    public void resetBackGround(int button) {
        switch (button) {
            case 1:
                mLeftTop.setBackgroundResource(R.drawable.selector_widget_button_left_top);
                mEditLeftTop.setVisibility(View.INVISIBLE);
                break;
            case 2:
                mRightTop.setBackgroundResource(R.drawable.selector_widget_button_right_top);
                mEditRightTop.setVisibility(View.INVISIBLE);
                break;
            case 3:
                mLeftBot.setBackgroundResource(R.drawable.selector_widget_button_left_bot);
                mEditLeftBot.setVisibility(View.INVISIBLE);
                break;
            case 4:
                mRightBot.setBackgroundResource(R.drawable.selector_widget_button_right_bot);
                mEditRightBot.setVisibility(View.INVISIBLE);
                break;

        }

    }

    /**
     * Only filled slots change, meaning a resource id other than -1 or a non-null bitmap. In edit
     * mode their edit button shows and the slot view is disabled, so a tap goes to the edit button
     * instead of launching. For example, resources [id, -1, -1, id] with no bitmaps give edit
     * buttons on left-top and right-bottom only. The home selected state picks the edit drawable
     * set up in setImageForHome.
     */
    public void toggleEditMode(boolean isEdit) {
        int editVisibility = isEdit ? View.VISIBLE : View.GONE;

        if (mResources.size() == 0) {
            return;
        }
        if (mResources.get(0) != -1 || mResourcesBitmap.get(0) != null) {
            mEditLeftTop.setVisibility(editVisibility);
            mLeftTop.setEnabled(!isEdit);
        }
        if (mResources.size() > 1 && (mResources.get(1) != -1 || (mResourcesBitmap.size() > 1 && mResourcesBitmap.get(1) != null))) {
            mEditRightTop.setVisibility(editVisibility);
            mRightTop.setEnabled(!isEdit);
        }
        if (mResources.size() > 2 && (mResources.get(2) != -1 || (mResourcesBitmap.size() > 2 && mResourcesBitmap.get(2) != null))) {
            mEditLeftBot.setVisibility(editVisibility);
            mLeftBot.setEnabled(!isEdit);
        }
        if (mResources.size() > 3 && (mResources.get(3) != -1 || (mResourcesBitmap.size() > 3 && mResourcesBitmap.get(3) != null))) {
            mEditRightBot.setVisibility(editVisibility);
            mRightBot.setEnabled(!isEdit);
        }
        mHome.setSelected(isEdit);

        if (isEdit) {
            mEdit.setImageResource(R.drawable.button_close_cross);
        } else {
            mEdit.setImageResource(R.drawable.sl_button_edit);
        }
    }

    /**
     * These edit and long-press hooks are empty here; onClick and onLongClick call them with the
     * slot already resolved.
     */
    protected void onEditLeftTopClicked() {
        // to be implemented by subclasses
    }

    protected void onEditRightTopClicked() {
        // to be implemented by subclasses
    }

    protected void onEditRightBottomClicked() {
        // to be implemented by subclasses
    }

    protected void onEditLeftBottomClicked() {
        // to be implemented by subclasses
    }

    protected void onLeftTopLongClicked() {
        // to be implemented by subclasses

    }

    protected void onRightTopLongClicked() {
        // to be implemented by subclasses

    }

    protected void onRightBottomLongClicked() {
        // to be implemented by subclasses
    }

    protected void onLeftBottomLongClicked() {
        // to be implemented by subclasses
    }

    /**
     * On TERRACE this runs from InitImages.doInBackground on a worker thread, so an override must
     * only fill mResources and mResourcesBitmap and must not touch views. Other paths call it on
     * the main thread.
     */
    protected void setImageForWidget() {
        // to be implemented by subclasses
    }

    /**
     * Called only for the WINDOW app type, before the slot's action groups are looked up.
     */
    protected void activateAmbianceEffect(int widget) {
        // to be implemented by subclasses
    }

    public boolean getEditMode() {
        return mEditMode;
    }

    /**
     * Only sets the flag; call toggleEditMode as well to update the views.
     */
    public void setEditMode(boolean mode) {
        mEditMode = mode;
    }

    /**
     * Puts the blue edit icon back on all four edit buttons, once per time isLongPressEnabled was
     * set.
     */
    public void resetEditImage() {
        if (!isLongPressEnabled) {
            return;
        }

        isLongPressEnabled = false;
        mEditLeftTop.setImageResource(R.drawable.sl_button_edit_blue);
        mEditRightTop.setImageResource(R.drawable.sl_button_edit_blue);
        mEditLeftBot.setImageResource(R.drawable.sl_button_edit_blue);
        mEditRightBot.setImageResource(R.drawable.sl_button_edit_blue);

    }

    @Override
    protected void onHomeEditClicked() {
        if (BoxUpdateManager.getInstance().blockDeviceControlOnly()){
            BoxUpdateManager.getInstance().showBoxBlockedDueToUpdateAlert(getActivity());
            return;
        }
        deleteMode = false;

        toggleEditMode(!mEditMode);
        mEditMode = !mEditMode;
        hideAllDelete();

    }

    /**
     * Each slot tap passes its slot number and its image and background views so that both can be
     * animated after launching.
     */
    protected void onRightBottomClicked() {
        startActionGroupWithTrigger(4, mRightBot, mRightBotBackground);
    }

    protected void onLeftBottomClicked() {
        startActionGroupWithTrigger(3, mLeftBot, mLeftBotBackground);
    }

    protected void onRightTopClicked() {
        startActionGroupWithTrigger(2, mRightTop, mRightTopBackground);
    }

    protected void onLeftTopClicked() {
        startActionGroupWithTrigger(1, mLeftTop, mLeftTopBackground);
        // Also runs performClick on the left-top background view; no click listener is set on that
        // view in this class.
        mLeftTopBackground.performClick();
    }

    protected void onHomeClicked(boolean isEditMode) {

        // In edit mode the condition group screen is pushed onto the back stack. On ACCESS,
        // onBackPressed then runs with mEditMode still set and takes the fragment out of edit mode
        // (or first closes delete mode).
        if (isEditMode) {
            openConditionGroup();
            if (Connexoon.APP_TYPE == Connexoon.Type.ACCESS) {
                if (getEditMode()) {
                    onBackPressed();
                }
            }
        } else {

            mHome.startAnimation(animScale);


            // The house is evaluated only when a listener is set. This fragment is passed as the
            // evaluate listener, so detailed results arrive later through onEvaluationSuccess and
            // onEvaluationFailed.
            if (mListener != null) {
                mListener.onHomeEvalutae(LocalConditionGroupManager.getInstance().evaluateHouse(this));
            }
        }

    }

    protected void openConditionGroup() {
        replaceFragment(new ConditionGroupFragment(), true);
    }

    /**
     * Returns the action group OID of a slot numbered 1 to 4, or null when the slot is empty. The
     * base class always returns null, so delete does nothing until a subclass overrides this.
     */
    protected String isScenarioPresent(int widget) {
        // to be implemented by subclasses
        return null;
    }

    protected void onDeleteClicked(int widget) {
        // A null OID means the slot is empty, so nothing is deleted.
        String deleteTriggerOid = isScenarioPresent(widget);
        if (deleteTriggerOid != null) {
            ActionGroupManager.getInstance().deleteActionGroup(deleteTriggerOid);
        }
    }

    /**
     * Get corresponding Action Group Objects
     */
    public List<ActionGroup> getActionGroupForPosition(int buttonNumber) {
        // Returns null only when there are no action groups at all; otherwise it returns a list
        // that may be empty or may hold null entries. startActionGroupWithTrigger treats null and
        // empty the same and skips null entries.
        List<ActionGroup> actionGroups = ActionGroupManager.getInstance().getActionGroups();
        if (actionGroups.size() == 0) {
            return null;
        }

        List<ActionGroup> groups = new ArrayList<>();


        // TERRACE picks by rank: groups the helper supports for this slot are sorted by creation
        // time and the one at index buttonNumber - 1 is taken. For example, with three supported
        // groups, button 2 gets the second in sorted order and button 4 gets an empty list.
        if (Connexoon.APP_TYPE == Connexoon.Type.TERRACE) {
            List<ActionGroup> traceGroups = new ArrayList<>();
            for (ActionGroup actionGroup : actionGroups) {
                if (Connexoon.AMBIANCE_HELPER.isSupportedByTerrace(actionGroup, buttonNumber)) {
                    traceGroups.add(actionGroup);
                }
            }
            if (traceGroups.size() > 1) {
                Collections.sort(traceGroups, new SortUtils.SortScenarioByCreationTime());
            }
            if (buttonNumber > 0 && traceGroups.size() > buttonNumber - 1) {

                groups.add(traceGroups.get(buttonNumber - 1));
            }

            return groups;
        }

        // ACCESS slots 1 and 2 each carry two scenarios, fetched with the flag true and then
        // false, so the list has two entries either of which may be null. Every other case yields
        // one entry.
        if (Connexoon.APP_TYPE == Connexoon.Type.ACCESS && (buttonNumber == 1 || buttonNumber == 2)) {
            String actionGroup = Connexoon.AMBIANCE_HELPER.getScenarioForPosition(buttonNumber, true);
            TextUtils.isEmpty(actionGroup);
            ActionGroup grp = ActionGroupManager.getInstance().getActionGroupById(actionGroup);
            groups.add(grp);

            String actionGroup2 = Connexoon.AMBIANCE_HELPER.getScenarioForPosition(buttonNumber, false);
            TextUtils.isEmpty(actionGroup2);
            ActionGroup grp1 = ActionGroupManager.getInstance().getActionGroupById(actionGroup2);
            groups.add(grp1);
            return groups;

        } else {
            String actionGroup = Connexoon.AMBIANCE_HELPER.getScenarioForPosition(buttonNumber);
            TextUtils.isEmpty(actionGroup);

            ActionGroup grp = ActionGroupManager.getInstance().getActionGroupById(actionGroup);
            groups.add(grp);
            return groups;
        }


    }

    /**
     * Keeps the if-then triggers whose condition names a device of the sensor kind for the given
     * type. A trigger without a condition block or device URL is skipped. TIMER, PRESENCE and
     * WEATHER never match, so they give an empty list.
     */
    public List<SetupTrigger> getAssosiatedTriggers(WidgetTrigType type) {
        List<SetupTrigger> list = new ArrayList<>();
        List<SetupTrigger> dataSets = SetupTriggerManager.getInstance().getAllIfThenTriggers();
        if (dataSets == null || dataSets.size() == 0) {
            return list;
        }

        for (SetupTrigger setupTrigger : dataSets) {
            StaticDeviceStateCondition condition = setupTrigger.getConditionBlock();
            if (condition == null) {
                continue;
            }

            String url = condition.getDeviceUrl();

            if (url != null) {
                Device device = DeviceManager.getInstance().getDeviceByUrl(url);
                // A null device fails every instanceof test, so an unknown URL simply excludes the
                // trigger.
                if (getInstanceForType(device, type)) {
                    list.add(setupTrigger);
                }
            }

        }
        return list;
    }

    /**
     * Maps LIGHT to LuminanceSensor, THERMIC to TemperatureSensor and WINDOW to ContactSensor;
     * every other type gives false.
     */
    private boolean getInstanceForType(Device device, WidgetTrigType type) {
        switch (type) {
            case LIGHT:
                if (device instanceof LuminanceSensor) {
                    return true;
                } else {
                    return false;
                }
            case THERMIC:
                if (device instanceof TemperatureSensor) {
                    return true;
                } else {
                    return false;
                }

            case WINDOW:
                if (device instanceof ContactSensor) {
                    return true;
                } else {
                    return false;
                }
            default:
                return false;

        }

    }


    /**
     * True only when a current gateway exists and reports the SCENARIO_AUTO_LAUNCHING function.
     */
    public boolean isTimeTrigerActivated() {
        Gateway gateway = GatewayManager.getInstance().getCurrentGateWay();
        if (gateway != null) {
           return gateway.haveFunction("SCENARIO_AUTO_LAUNCHING");
        }
        return false;
    }




    /**
     * Builds the home button background from the app type's drawables. A StateListDrawable uses
     * the first matching entry, so the selected (edit) drawable must come first. The empty state
     * set matches anything and must stay last.
     */
    private void setImageForHome() {
        StateListDrawable drawableCheck = new StateListDrawable();
        Resources res = getResources();
        int drawableForRes = -1;
        int drawableForResCheck = -1;

        if (Connexoon.APP_TYPE == Connexoon.Type.ACCESS) {
            drawableForRes = R.drawable.sl_button_access_home_check_edit;
            drawableForResCheck = R.drawable.sl_button_access_home_check;

        } else if (Connexoon.APP_TYPE == Connexoon.Type.TERRACE) {
            drawableForRes = R.drawable.sl_button_terrace_home_check_edit;
            drawableForResCheck = R.drawable.sl_button_terrace_home_check;

        } else if (Connexoon.APP_TYPE == Connexoon.Type.WINDOW) {
            drawableForRes = R.drawable.sl_button_window_home_check_edit;
            drawableForResCheck = R.drawable.sl_button_window_home_check;

        }
        drawableCheck.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_selected},
                res.getDrawable(drawableForRes));
        drawableCheck.addState(new int[]{android.R.attr.state_focused},
                res.getDrawable(drawableForResCheck));
        drawableCheck.addState(new int[]{},
                res.getDrawable(drawableForResCheck));

        ImageUtils.setBackgroundCompat(drawableCheck, mHome);
    }

    protected void startActionGroupWithTrigger(int buttonNumber, ImageView imgView, ImageView bkgd) {
        // On WINDOW the ambiance effect and the position callback fire before any lookup, even if
        // the slot turns out to have no action group.
        if (Connexoon.APP_TYPE == Connexoon.Type.WINDOW) {
            activateAmbianceEffect(buttonNumber);
            notifyOnScenarioSelected(buttonNumber);
        }
        List<ActionGroup> actionGroups = getActionGroupForPosition(buttonNumber);
        if (actionGroups == null || actionGroups.size() == 0) {
            return;
        }
        for (ActionGroup action : actionGroups) {
            if (action == null) {
                continue;
            }
            boolean launchActionGroup = true;

            // Metadata that is neither version 2 nor version 3 holds a phone id. Such a group is
            // launched only from the phone whose imei matches; otherwise the method returns at
            // that point.
            if (!ActionGroupMetaDataParser.isMetaDataVersion2(action.getMetadata())
                    && !ActionGroupMetaDataParser.isMetaDataVersion3(action.getMetadata())) {
                String phoneId = ActionGroupMetaDataParser.getPhoneId(action.getMetadata());
                if (phoneId == null || !phoneId.equals(imei)) {
                    // should not launch that action group
                    return;
                }
            }

            if (Connexoon.APP_TYPE == Connexoon.Type.ACCESS) {
                // On ACCESS a geofence-enabled group is not launched from a tap, and the method
                // returns here.
                if (ActionGroupMetaDataParser.isGeoFenceEnabled(action.getMetadata())) {
                    return;
                }
                // check if trigger launch to be considered
                if (buttonNumber == 1 || buttonNumber == 2) {
                    // On ACCESS slots 1 and 2, a group marked with position "down" is scheduled
                    // with its stored delay instead of starting at once. Home screen widgets are
                    // told about the delay when Connexoon.widgets is set.
                    String position = ActionGroupMetaDataParser.getInternalPosition(action.getMetadata());
                    if (position != null && position.equals("down")) {
                        launchActionGroup = false;
                        int delay = ActionGroupMetaDataParser.getScheduledTime(action.getMetadata());
                        ActionGroupManager.getInstance().startScheduleActionGroup(action.getActionGroupOID(), delay);

                        // should show a visual representation for action group with delay
                        if (Connexoon.APP_TYPE == Connexoon.Type.ACCESS) {
                            if (Connexoon.widgets) {
                                notifyWidgets(buttonNumber, delay, R.drawable.ic_launcher);
                            }
                        }
                    }
                }
            }

            // Every group not diverted above starts immediately with a delay of 0.
            if (launchActionGroup) {
                launch(action.getActionGroupOID());
            }
        }

        // animate image
        animate(imgView);
        animate(bkgd);
    }

    /**
     * Starts the group with no delay and reports its OID to the listener; an empty OID is not
     * reported.
     */
    private void launch(String oid) {
        ActionGroupManager.getInstance().startScheduleActionGroup(oid, 0);
        notifyOnScenarioSelected(oid);
    }

    /**
     * Stops the scheduled action groups
     */
    private void stopActionGroupWithTrigger(List<ActionGroup> actionGroups) {
        // Stops only groups whose phone id matches this device and whose scheduled time is above
        // 0. The first group with another phone id ends the method, and timer 1 then stays as it
        // is.
        Log.d("tag", "stop schedule action group");
        for (ActionGroup group : actionGroups) {
            (new ActionGroupMetaDataParser()).parse(group.getMetadata());
            String phoneId = ActionGroupMetaDataParser.getPhoneId(group.getMetadata());
            if (phoneId != null && phoneId.equals(imei)) {
                Log.d("tag", "" + ActionGroupMetaDataParser.getScheduledTime(group.getMetadata()));
                if (ActionGroupMetaDataParser.getScheduledTime(group.getMetadata()) > 0) {
                    ActionGroupManager.getInstance().stopScheduleActionGroup(group.getActionGroupOID());

                }
            } else {
                return;
            }

        }
        mTimer1.setVisibility(View.GONE);

    }

    public void animate(ImageView imgView) {
        imgView.startAnimation(animScale);
    }

    /**
     * Hook called on ACCESS for a delayed launch when Connexoon.widgets is set, with the slot, the
     * delay and a drawable id.
     */
    public void notifyWidgets(int buttonNumber, int delay, int resourceId) {
        // to be implemented by subclasses
    }

    /**
     * Moves every weekly calendar rule's start to today and sets its random time range. The range
     * is 900 when presence simulation is on and -1 when it is off.
     */
    public void updateCalendarRuleWithPresenceSimulation(
            boolean presence) {

        Calendar currentCal = Calendar.getInstance();

        List<CalendarRuleWeekly> weeklyList = CalendarRuleManager.getInstance().getAllCalendarRuleWeekly();
        if (weeklyList == null || weeklyList.size() == 0) {
            return;
        }

        // Iterates over a copy, so updates made through CalendarRuleManager during the loop cannot
        // change the list being walked.
        List<CalendarRuleWeekly> listItems = new ArrayList<CalendarRuleWeekly>(weeklyList.size());
        listItems.addAll(weeklyList);

        for (CalendarRuleWeekly item : listItems) {
            CalendarRuleWeekly updatedRule;
            try {
                // Each rule is cloned before editing and the clone is sent to the manager.
                // Calendar.MONTH is zero-based, so January (0) is stored as 1. A rule that cannot
                // be cloned is logged and skipped.
                updatedRule = (CalendarRuleWeekly) item.clone();
                updatedRule.setStartDay(currentCal.get(Calendar.DATE));
                updatedRule.setStartMonth(currentCal.get(Calendar.MONTH) + 1);
                updatedRule.setStartYear(currentCal.get(Calendar.YEAR));
                updatedRule.setRandomTimeRange(presence ? 900 : -1);
                Log.d("test", updatedRule.getOid());
                CalendarRuleManager.getInstance().updateCalendarRuleWeekly(updatedRule);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * notify the listener that a scenario was selected
     */
    public void notifyOnScenarioSelected(String oidAction) {
        // Null or empty OIDs are not reported.
        if (mListener != null&&!TextUtils.isEmpty(oidAction)) {
            mListener.onScenarioClicked(oidAction);
        }
    }

    public void notifyOnScenarioSelected(int sceanarioPosition) {
        if (mListener != null) {
            mListener.onScenarioClicked(sceanarioPosition);
        }
    }


    /**
     * request to disable a geo fence
     */
    public void notifyDeactivateFence() {
        if (mListener != null) {
            mListener.onDeactivateGeoFenceRequest();
        }
    }

    /**
     * Callbacks for the hosting screen. The two evaluation callbacks are posted through mhandler,
     * and the others run on the caller's thread.
     */
    public interface AmbianceFragmentListener {
        void onDeactivateGeoFenceRequest();

        void onHomeEvalutae(boolean status);

        void onConEvaluationSuccess(String dialogTitle);

        void onConEvaluationFailed(List<String> message, String dialogTitle);

        void onScenarioClicked(String oidAction);

        void onScenarioClicked(int positionAction);
    }

    /**
     * Creation, update and deletion events of condition groups are ignored here; only evaluation
     * events are counted.
     */
    @Override
    public void onConditionGroupCreatedEvent(String oid) {

    }

    @Override
    public void onConditionGroupUpdatedEvent(String oid) {

    }

    @Override
    public void onConditionGroupEvaluatedEvent(
            ConditionGroupEvaluationStatus evaluationStatus, String message) {
        // Each event is counted and kept until counter equals cgSize. The summary is then FAILED
        // if the first status matching either substring contains FAILED, or NO if it contains NO.
        // For example, statuses OK, NO, FAILED give NO because the scan stops at the first match.
        // With no match the summary is empty.
        counter++;
        mEvaluationStatus.add(evaluationStatus);
        if (counter == cgSize) {
            String status = "";
            for (ConditionGroupEvaluationStatus eval : mEvaluationStatus) {
                if (eval.getEvaluationStatus().contains("FAILED")) {
                    status = "FAILED";
                    break;
                } else if (eval.getEvaluationStatus().contains("NO")) {
                    status="NO";
                    break;
                }
            }
            // All three batch fields reset so the next batch starts from zero.
            mEvaluationStatus.clear();
            counter = 0;
            cgSize = -1;

            Toast.makeText(Connexoon.CONTEXT, "Status : " + status, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConditionGroupDeletedEvent(String oid) {

    }

    @Override
    public boolean onBackPressed() {
        // check if in delete mode

        if (deleteMode) {
            deleteMode = false;
            hideAllDelete();
            toggleEditMode(false);
            return true;
        } else if (mEditMode) {
            toggleEditMode(false);
            mEditMode = false;
            return true;
        } else
            return super.onBackPressed();

    }


    /**
     * Only LIGHT, THERMIC and WINDOW map to sensor classes in getInstanceForType.
     */
    public enum WidgetTrigType {
        TIMER, PRESENCE, LIGHT, WINDOW, WEATHER, THERMIC
    }

    /**
     * Non-static inner task, so it holds the fragment until it finishes. onPreExecute and
     * onPostExecute run on the main thread, and doInBackground runs setImageForWidget on a worker
     * thread. Listeners are always restored at the end unless the task was cancelled.
     */
    public class InitImages extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            unregisterListeners();
            showWidgetProgress(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Checked before loading so that a task cancelled before it began skips
            // setImageForWidget.
            if (isCancelled()) {
                return false;
            }
            setImageForWidget();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (isCancelled()) {
                return;
            }
            showWidgetProgress(false);
            // isVisible() is checked so refreshWidgets() only runs while the fragment is on
            // screen. setListeners() runs in either case.
            if (result && !isCancelled() && isVisible()) {
                refreshWidgets();
            }
            setListeners();
        }
    }

    @Override
    public void onEvaluationSuccess(ConditionGroupEvaluationStatus evaluationStatus, final String message) {
        // Posted through mhandler so the listener runs on the handler's thread whatever thread
        // reports the result. Only the message is forwarded.
        mhandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener!=null){
                    mListener.onConEvaluationSuccess(message);
                }
            }
        });

    }

    @Override
    public void onEvaluationFailed(final List<String> evaluationStatus, final String message) {
        // Same hand-off as onEvaluationSuccess; the failure list and the title are passed on
        // unchanged.
        mhandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener!=null){
                    mListener.onConEvaluationFailed(evaluationStatus,message);
                }
            }
        });

    }

    /**
     * Fence disabling is ignored by this fragment.
     */
    @Override
    public void onDisableFence() {

    }
}
