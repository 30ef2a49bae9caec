/*
 * Shows the camera player toolbar and turns each button tap into a call on the
 * CameraManagerFragment reached through the hosting activity, logging an analytics event first
 * when an analytics instance exists. State flows back the other way through invalidate, which
 * recomputes each button's enabled, activated and visibility flags from the player state and the
 * device. In landscape the toolbar is normally hidden and appears only through slideUp and
 * slideDown, with mAnimating blocking a second animation while one runs. A bubble popup offers SD,
 * HD and FHD video modes and ignores the tap that dismissed it. onCreateView must run first,
 * because invalidate and the slide methods use the views and animations it creates.
 */
package com.galtalor.android.mss.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.google.android.material.snackbar.Snackbar;
import com.galtalor.android.mss.sdk.analytics.AnalyticsInterface;
import com.galtalor.android.mss.sdk.analytics.AnalyticsProvider;
import com.galtalor.android.mss.sdk.model.GaltalorCamera;
import com.galtalor.android.mss.sdk.model.GaltalorDeviceVideo;
import com.galtalor.android.mss.sdk.model.GaltalorSoc;
import com.lorvivik.ui.component.common.TintableImageView;

public class ToolbarFragment extends Fragment implements Animation.AnimationListener, CameraViewComponent {

    private Animation mAnimationExit;
    private Animation mAnimationEnter;
    private LinearLayout mDownload;
    private LinearLayout mMic;
    private LinearLayout mSnapshot;
    private LinearLayout mShutter;
    private LinearLayout mSound;
    private LinearLayout mVideoModeBloc;
    private TintableImageView mVideoModeImage;
    /**
     * Created only when getContext() is non-null in prepareBubblePopupHdSd, yet
     * configureBubblePopup and the mode listeners use it without a null check.
     */
    private PopupWindow mPopupWindow;
    private BubbleLayout mBubbleLayout;
    /**
     * System.nanoTime() at the last popup dismissal; it is 0 until the popup has been dismissed
     * once.
     */
    private long mLastPopupDismissTime;
    /**
     * Set by onAnimationStart and cleared by onAnimationEnd, so it is true only while an enter or
     * exit animation is running.
     */
    private boolean mAnimating = false;
    /**
     * Runnable handed to slideDown, posted once the exit animation ends; it is replaced only when
     * slideDown actually starts an animation.
     */
    private Runnable mExitAnimationListener;
    private LinearLayout mLightButton;
    /**
     * 500,000,000 ns is 0.5 s, compared against differences of System.nanoTime() values.
     */
    private static final long NANO_HALF_SECOND = 500000000L;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.galtalor_sdk_fragment_toolbar, container, false);

        mDownload = view.findViewById(R.id.container_download);
        mMic = view.findViewById(R.id.container_mic);
        mSnapshot = view.findViewById(R.id.container_snapshot);
        mShutter = view.findViewById(R.id.container_privacy);
        mSound = view.findViewById(R.id.container_sound);
        mVideoModeBloc = view.findViewById(R.id.container_videomode);
        mVideoModeImage = view.findViewById(R.id.image_video_mode);
        mLightButton = view.findViewById(R.id.container_soc_light);

        mSnapshot.setOnClickListener(view1 -> {
            AnalyticsInterface analyticsInterface = AnalyticsProvider.Companion.getAnalyticsInstance();
            if(analyticsInterface != null) {
                analyticsInterface.event(R.string.Btn_CameraPlayer_CameraSnapshot);
            }
            CameraManagerFragment cmf = getManager();
            if (cmf != null) {
                cmf.takeScreenshot();
            }
        }) ;

        mShutter.setOnClickListener(view1 -> {
            AnalyticsInterface analyticsInterface = AnalyticsProvider.Companion.getAnalyticsInstance();
            if(analyticsInterface != null) {
                analyticsInterface.event(R.string.Btn_CameraPlayer_CameraShutter);
            }
            CameraManagerFragment cmf = getManager();
            if (cmf != null) {
                cmf.toggleShutter();
            }
        });

        mSound.setOnClickListener(view1 -> {
            AnalyticsInterface analyticsInterface = AnalyticsProvider.Companion.getAnalyticsInstance();
            if(analyticsInterface != null) {
                analyticsInterface.event(R.string.Btn_CameraPlayer_CameraSound);
            }
            CameraManagerFragment cmf = getManager();
            if (cmf != null) {
                cmf.toggleMute();
            }
        });

        mMic.setOnClickListener(view1 -> {
            AnalyticsInterface analyticsInterface = AnalyticsProvider.Companion.getAnalyticsInstance();
            if(analyticsInterface != null) {
                analyticsInterface.event(R.string.Btn_CameraPlayer_Microphone);
            }
            CameraManagerFragment cmf = getManager();
            CameraPlayerConfiguration config = getPlayerConfiguration();

            // Push-to-talk toggles only when the manager, its configuration and device support are
            // all present; any missing piece shows the no-two-way-audio snackbar instead, provided
            // the fragment still has a view.
            if (cmf != null && config != null && config.getCameraDevice().isPushToTalkAvailable()) {
                cmf.togglePushToTalk();
            } else if (getView() != null) {
                Snackbar.make(getView(), R.string.player_error_no2wayAudio, Snackbar.LENGTH_SHORT).show();
            }
        });

        mDownload.setOnClickListener(view1 -> {
            AnalyticsInterface analyticsInterface = AnalyticsProvider.Companion.getAnalyticsInstance();
            if(analyticsInterface != null) {
                analyticsInterface.event(R.string.Btn_CameraPlayer_DownloadClip);
            }
            CameraManagerFragment cmf = getManager();
            if (cmf != null) {
                cmf.downloadAction();
            }
        });

        mLightButton.setOnClickListener(v -> {
            AnalyticsInterface analyticsInterface = AnalyticsProvider.Companion.getAnalyticsInstance();
            if(analyticsInterface != null) {
                analyticsInterface.event(R.string.Btn_CameraPlayer_CameraLight);
            }
            CameraManagerFragment cmf = getManager();
            if (cmf != null) {
                cmf.toggleSocLight();
            }
        });

        // prepareBubblePopupHdSd needs mVideoModeBloc, found above, and setupAnimations must run
        // before slideUp or slideDown can start anything.
        prepareBubblePopupHdSd();
        setLayoutConfiguration(getResources().getConfiguration().orientation);
        setupAnimations();

        CameraManagerFragment manager = getManager();
        if (manager != null) {
            manager.provokeInvalidate(this);
        }

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation reapplies the orientation rule, hiding the toolbar in landscape and showing it
        // otherwise.
        setLayoutConfiguration(newConfig.orientation);
    }

    @Override
    public void invalidate(CameraPlayerState state, GaltalorDeviceVideo camera) {
        // Each refresh dereferences the device or state, so both arguments must be non-null;
        // configureBubblePopup also needs the popup to exist.
        configureBubblePopup(camera);
        refreshShutter(state, camera);
        refreshSound(state, camera);
        refreshDownload(state);
        refreshMic(state);
        refreshSnapshot(state);
        refreshVideoMode(state, camera);
        refreshSocLight(state, camera);
    }

    private void setLayoutConfiguration(int orientation) {
        // Example: ORIENTATION_LANDSCAPE gives GONE, while ORIENTATION_PORTRAIT or any other value
        // gives VISIBLE.
        final int visibility = orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE;
        if (getView() != null) {
            getView().setVisibility(visibility);
        }
    }


    /**
     * A no-op outside landscape, without a view, or while another animation is running.
     */
    void slideUp() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && getView()!= null && !mAnimating) {
            getView().startAnimation(mAnimationEnter);
        }
    }

    void slideDown(Runnable exitAnimationListener) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && getView() != null && !mAnimating) {
            getView().startAnimation(mAnimationExit);
            // When the guard skips the animation, this runnable is neither stored nor run, so the
            // caller's follow-up never happens.
            this.mExitAnimationListener = exitAnimationListener;
        }
    }

    boolean isAnimating() {
        return mAnimating;
    }

    private void setupAnimations() {
        mAnimationEnter = AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_bottom);
        mAnimationEnter.setAnimationListener(this);
        mAnimationExit = AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_bottom);
        mAnimationExit.setAnimationListener(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The toolbar is GONE in landscape, so the enter animation has to make it visible as it
        // starts or the slide would not be seen.
        if (animation == mAnimationEnter) {
            if (getView() != null) {
                getView().setVisibility(View.VISIBLE);
            }
        }
        mAnimating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == mAnimationExit) {
            if (getView() != null) {
                getView().setVisibility(View.GONE);
                if (mExitAnimationListener != null) {
                    // Posting through a new Handler on the current thread's looper runs the
                    // callback after this animation callback has returned, not inside it.
                    new Handler().post(mExitAnimationListener);
                }
            }
        }
        mAnimating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }



    private void prepareBubblePopupHdSd() {
        Context parent = getContext();
        if (parent != null) {
            // Inflated with a null root because the bubble lives in a PopupWindow, not in the
            // fragment's hierarchy.
            mBubbleLayout = (BubbleLayout) LayoutInflater.from(parent).inflate(R.layout.galtalor_sdk_toolbar_hd_bubble, null);
            mPopupWindow = BubblePopupHelper.create(parent, mBubbleLayout);
            // Recording the dismissal time lets the mode button tell a fresh tap from the touch
            // that closed the popup.
            mPopupWindow.setOnDismissListener(() -> mLastPopupDismissTime = System.nanoTime());

            mVideoModeBloc.setOnClickListener(view -> {

                long currentTime = System.nanoTime();
                // Example: dismissed at t, tapped again at t+0.3 s gives 300,000,000 <
                // 500,000,000, so the tap is ignored; at t+0.6 s the popup opens.
                if (currentTime - mLastPopupDismissTime < NANO_HALF_SECOND) {
                    // we are called because we are dismissing the popup window, ignore the call
                    return;
                }

                final int containerHeight = view.getHeight();
                final int bubbleHeight = getResources().getDimensionPixelSize(R.dimen.galtalor_toolbar_bubble_layout_height);
                // showAsDropDown places the popup below its anchor, so shifting it up by the
                // button height plus the bubble height puts the bubble above the button; a 48 px
                // button and 120 px bubble give an offset of −168.
                final int popupOffset = -containerHeight - bubbleHeight;
                mPopupWindow.showAsDropDown(view, 0, popupOffset);
            });

            // Each option captures its mode code, and these are the same strings refreshVideoMode
            // switches on to choose the icon.
            mBubbleLayout.findViewById(R.id.bubble_sd).setOnClickListener(pushNewVideoMode("SD"));
            mBubbleLayout.findViewById(R.id.bubble_hd).setOnClickListener(pushNewVideoMode("HD"));
            mBubbleLayout.findViewById(R.id.bubble_fhd).setOnClickListener(pushNewVideoMode("FHD"));
        }
    }


    private void configureBubblePopup(GaltalorDeviceVideo camera) {
        // Devices that are not GaltalorCamera leave the popup's options and arrow unchanged.
        if (camera instanceof GaltalorCamera) {
            // Only hides FHD for GaltalorCamera; nothing here shows it again, so this popup keeps it
            // hidden from then on.
            mPopupWindow.getContentView().findViewById(R.id.bubble_fhd).setVisibility(View.GONE);

            // Converts 90 dp to pixels for the arrow position, for example 180 px at a display
            // density of 2.0.
            float dp90 = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    90f,
                    getResources().getDisplayMetrics()
            );

            mBubbleLayout.setArrowPosition(dp90);
        }
    }

    private View.OnClickListener pushNewVideoMode(String videoModeCode) {
        return view -> {
            AnalyticsInterface analyticsInterface = AnalyticsProvider.Companion.getAnalyticsInstance();
            // The analytics event is chosen from the clicked view's id, while the mode sent to the
            // manager comes from the captured code.
            if( view.getId() == R.id.bubble_sd){
                if (analyticsInterface != null) {
                    analyticsInterface.event(R.string.Btn_CameraPlayer_VideoQualitySD);
                }
            } else if (view.getId() == R.id.bubble_hd){
                if (analyticsInterface != null) {
                    analyticsInterface.event(R.string.Btn_CameraPlayer_VideoQualityHD);
                }
            } else if (view.getId() == R.id.bubble_fhd) {
                if (analyticsInterface != null) {
                    analyticsInterface.event(R.string.Btn_CameraPlayer_VideoQualityFullHD);
                }
            }
            CameraManagerFragment cmf = getManager();
            // Without a manager the popup stays open and no mode change is requested.
            if (cmf != null) {
                cmf.toggleVideoMode(videoModeCode);
                mPopupWindow.dismiss();
            }
        };
    }


    private void refreshShutter(CameraPlayerState state, GaltalorDeviceVideo camera) {
        boolean isPrivacyEnabled = camera.getStatus().isPrivacyEnabled();
        boolean isCameraOffline = !camera.getStatus().isOnline();
        boolean isLiveMode = state.getPlayerMode() == CameraPlayerState.MODE_LIVE;

        // In live mode, a connecting session blocks the shutter unless the backend is WebRTC;
        // offline cameras or a pending shutter action always block it.
        boolean isButtonDisabled = state.isShutterActionInProgress() ||
                isCameraOffline
                || (
                isLiveMode
                        && state.isConnecting()
                        && !state.isWebRtcBackend()
        );
        // The activated look follows the privacy setting whether or not the button can be pressed.
        mShutter.setActivated(isPrivacyEnabled);
        mShutter.setEnabled(!isButtonDisabled);
    }

    private void refreshSound(CameraPlayerState state, GaltalorDeviceVideo camera) {
        // Activated means sound recording is off, and the button is disabled while a microphone
        // action is pending.
        mSound.setActivated(!camera.getSettings().getGlobal().isSoundRecordingEnabled());
        mSound.setEnabled(!state.isMicActionInProgress());
    }

    private void refreshVideoMode(CameraPlayerState state, GaltalorDeviceVideo camera) {
        // A mode string other than the three listed leaves the previously set icon in place.
        switch (camera.getVideoMode()) {
            case "SD":
                mVideoModeImage.setImageResource(R.drawable.ic_toolbar_sd);
                break;
            case "HD":
                mVideoModeImage.setImageResource(R.drawable.ic_toolbar_hd);
                break;
            case "FHD":
                mVideoModeImage.setImageResource(R.drawable.ic_toolbar_fhd);
                break;
        }

        mVideoModeBloc.setEnabled(!state.isVideoModeUpdateInProgress());
        // Wired-lighting Soc devices hide the video mode block; refreshSocLight shows the light
        // button under exactly the same condition, so at most one of the two is visible.
        boolean isWired = camera instanceof GaltalorSoc && camera.getSettings().getGlobal().isLightingWired();
        mVideoModeBloc.setVisibility(
                isWired
                        ? View.GONE
                        : View.VISIBLE
        );
    }

    private void refreshSnapshot(CameraPlayerState playerState) {
        // && binds tighter than ||, so a WebRTC backend always enables snapshots; otherwise video
        // must be playing and not connecting, e.g. playing while connecting without WebRTC gives
        // false.
        mSnapshot.setEnabled(playerState.isPlayingVideo() && !playerState.isConnecting() || playerState.isWebRtcBackend());
    }

    private void refreshMic(CameraPlayerState state) {
        // Other player modes leave the mic button unchanged.
        switch (state.getPlayerMode()) {
            case CameraPlayerState.MODE_LIVE:
                mMic.setVisibility(View.VISIBLE);
                // Uses the same rule as snapshots: enabled on a WebRTC backend, or when playing
                // and not connecting.
                mMic.setEnabled(state.isPlayingVideo() && !state.isConnecting() || state.isWebRtcBackend());
                break;
            case CameraPlayerState.MODE_CVR:
            case CameraPlayerState.MODE_EVENT:
                mMic.setVisibility(View.GONE);
                break;
        }
    }

    private void refreshDownload(CameraPlayerState state) {
        // Other player modes leave the download button unchanged.
        switch (state.getPlayerMode()) {
            // The download button is hidden for live video; for CVR and event playback it is shown
            // but enabled only while video is playing.
            case CameraPlayerState.MODE_LIVE:
                mDownload.setVisibility(View.GONE);
                break;
            case CameraPlayerState.MODE_CVR:
            case CameraPlayerState.MODE_EVENT:
                final boolean isPlayingVideo = state.isPlayingVideo();
                mDownload.setVisibility(View.VISIBLE);
                mDownload.setEnabled(isPlayingVideo);
                break;
        }
    }

    private void refreshSocLight(CameraPlayerState state, GaltalorDeviceVideo camera) {
        if (camera instanceof GaltalorSoc && camera.getSettings().getGlobal().isLightingWired()) {
            mLightButton.setVisibility(View.VISIBLE);
            // Presses are blocked while a light toggle is pending or the session is connecting.
            mLightButton.setEnabled(
                    !state.isToggleLightActionInProgress()
                            && !state.isConnecting()
                            && camera.getSettings().getGlobal().isLightingWired()
            );
            // The activated look mirrors the device's reported lighting state.
            mLightButton.setActivated(camera.getStatus().getLightingState());
        } else {
            mLightButton.setVisibility(View.GONE);
        }
    }

    private GaltalorCameraPlayerHost getCameraHost() {
        // Throws ClassCastException if the hosting activity does not implement
        // GaltalorCameraPlayerHost.
        return (GaltalorCameraPlayerHost) getActivity();
    }

    @Nullable
    private CameraManagerFragment getManager() {
        // A detached fragment has a null activity, the cast keeps it null, and so this returns
        // null.
        return getCameraHost() != null ? getCameraHost().getManager() : null;
    }

    private CameraPlayerConfiguration getPlayerConfiguration() {
        // Null whenever getManager is null, which sends the mic button to the snackbar branch.
        return getManager() != null ? getManager().getPlayerConfiguration() : null;
    }
}
