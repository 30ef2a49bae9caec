/*
 * Runs a splash screen that chains Lottie animations and then decides where the app goes next.
 * onCreate queues INTRO and PROGRESS, drops PROGRESS unless stored credentials let it start an
 * auto-login, and plays the queue. Each animation end re-enters playLottieAnimation, which keeps
 * replaying PROGRESS until onLoginFinished sets initDone or the delayed timeout fires. When the
 * queue empties, getSplashInitType turns preference and login state into a destination, and
 * finishSplash calls one of the overridable start hooks. If the activity is paused at that moment,
 * the destination is stored and onResume performs it.
 */
package com.lorvivik.connexoon.activities

import android.animation.Animator
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.drarefen.epos.manager.InitManager
import com.drarefen.epos.models.EPError
import com.drarefen.epos.utils.StringUtils
import com.lorvivik.connexoon.Connexoon
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.extension.gone
import com.lorvivik.connexoon.extension.visible
import com.lorvivik.connexoon.manager.LocalPreferenceManager
import com.lorvivik.connexoon.manager.LoginManager
import com.lorvivik.connexoon.migration.TaHomaMigrationManager
import com.lorvivik.connexoon.utils.ActivityUtils
import android.widget.ImageView

open class ConnexoonSplashActivityNew : ConnexoonActivity(), Animator.AnimatorListener,
        LoginManager.LoginListener {

    /**
     * Set once the queue has run out, so onResume knows that a deferred destination is ready.
     */
    private var isAnimationEnded: Boolean = false
    private val mAnimationView1: LottieAnimationView by bind(R.id.animation_view1)
    private val mAnimationView2: LottieAnimationView by bind(R.id.animation_view2)
    /**
     * Destination saved when the splash ends while paused; it stays LOGIN_ACTIVITY until then.
     */
    private var splashFinisType = SplashInitType.LOGIN_ACTIVITY
    private val image: ImageView by bind(R.id.testtest)
    /**
     * Carries only the login timeout; onDestroy and the finish branch clear all its pending
     * callbacks.
     */
    private var mHandler: Handler = Handler()
    private var isPaused = false
    private var mAnimationList: ArrayList<SplashAnimation> = ArrayList(3)
    /**
     * Holds the same value as initSuccess, but onResume reads it to skip straight to the main
     * screen.
     */
    private var isAutoLoginSuccesfull = false
    /**
     * Set by onLoginFinished or by the timeout; together with initSuccess it chooses between
     * MAIN_ACTIVITY and LOGIN_ACTIVITY in getSplashInitType.
     */
    private var initDone = false
    private var initSuccess = false
    /**
     * Forces playLottieAnimation into its finish branch even while animations are still queued; it
     * is reset there and in onDestroy.
     */
    private var splashTimeout = false
    private var currentAnimationView: LottieAnimationView? =null

    enum class SplashAnimation {
        INTRO,
        PROGRESS,
    }


    enum class SplashInitType {
        COMMERCIAL,
        LOGIN_ACTIVITY,
        LOGIN,
        MAIN_ACTIVITY
    }


    /**
     * Called when the activity is first created.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.setDefaultOrientation(this)
setContentView(R.layout.activity_splash_kotlin)
        mAnimationList.add(SplashAnimation.INTRO)
        mAnimationList.add(SplashAnimation.PROGRESS)

        // Only the auto-login case keeps PROGRESS, and every other destination shows INTRO alone
        // and finishes when it ends. Because initDone is still false here, a user with stored
        // credentials and no pending commercial gets LOGIN.
        when(getSplashInitType()){
            SplashInitType.LOGIN_ACTIVITY->{ mAnimationList.remove(SplashAnimation.PROGRESS)}
            SplashInitType.COMMERCIAL->{ mAnimationList.remove(SplashAnimation.PROGRESS)}
            SplashInitType.MAIN_ACTIVITY->{ mAnimationList.remove(SplashAnimation.PROGRESS)}
            SplashInitType.LOGIN->{
                // The !! below holds because TextUtils.isEmpty treats null as empty, so both
                // values are non-empty here. Without valid credentials, PROGRESS is dropped and
                // the splash ends after INTRO.
                if (loginCredentialsValid()){
                    login(LocalPreferenceManager.getInstance().login!!, LocalPreferenceManager.getInstance().loginPassword!!)
                }else
                {
                    mAnimationList.remove(SplashAnimation.PROGRESS)
                }
            }
        }

        playLottieAnimation()
    }

    override fun onDestroy() {
        // Listeners are removed so that a late onAnimationEnd cannot restart the queue or navigate
        // from a dying activity.
        unregisterAnimation()
        splashTimeout=false
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    open fun clearNotification() {
        Connexoon.clearNotifications(this)
    }
    /**
     * Plays the head of the queue and is re-entered from onAnimationEnd. Example with auto-login:
     * INTRO plays and is removed. PROGRESS then plays, is re-inserted while initDone is false and
     * removed again, so the list stays [PROGRESS] across each replay. Once initDone is true,
     * PROGRESS is dropped and the next end finds the list empty.
     */
    private fun playLottieAnimation() {
        if (mAnimationList.isEmpty() || splashTimeout) {
            // Detaching listeners first stops a still-running animation from calling back into
            // this method after the splash has decided.
            unregisterAnimation()
            splashTimeout=false
            isAnimationEnded=true
            // Navigation is deferred while paused: the destination is recorded, and onResume
            // completes it.
            if(isPaused)
            {
                mHandler.removeCallbacksAndMessages(null)
                splashFinisType = getSplashInitType()
            }
            else
            {
                finishSplash(getSplashInitType())
                mHandler.removeCallbacksAndMessages(null)
            }

       }else{
            val animation = mAnimationList[0]
            animation.initView()
            when (animation) {
                SplashAnimation.INTRO -> {
                    mAnimationView1.addAnimatorListener(this)
                   mAnimationView1.playAnimation()
                    currentAnimationView=mAnimationView1
                }
                    SplashAnimation.PROGRESS -> {
                        if(!mAnimationView2.isAnimating) {
                            mAnimationView2.addAnimatorListener(this)
                            mAnimationView2.playAnimation()
                        }
                        currentAnimationView=mAnimationView2
                        // keep the progress animation queued until login init is done
                        if(!initDone)
                        {
                            mAnimationList.add(0,SplashAnimation.PROGRESS)
                        }
                    }

                else -> {
                }
            }
            // Removes the entry just played, or the copy inserted above while the login is
            // pending.
            mAnimationList.removeAt(0)
        }
    }


    /**
     * These start hooks are empty here, so finishSplash starts nothing unless a subclass overrides
     * them.
     */
    protected open fun startActivity() {

    }

    /**
     * Switches the views to match the animation about to play: INTRO shows the first view, while
     * PROGRESS hides the first and shows the second. Each view changes only when its current
     * visibility differs from the wanted state.
     */
    fun SplashAnimation.initView(){
                    when (this) {
                        SplashAnimation.INTRO -> {
                            if(mAnimationView1.visibility!= View.VISIBLE)
                                mAnimationView1.visible()
                        }
                        SplashAnimation.PROGRESS -> {
                            if(mAnimationView1.visibility== View.VISIBLE)
                               mAnimationView1.gone()
                            if(mAnimationView2.visibility!= View.VISIBLE)
                               mAnimationView2.visible()
                        }

                        else -> {
                        }
                    }
    }

    /**
     * Priority order: a pending commercial wins, then stored credentials, and otherwise the login
     * screen. With credentials, the result is LOGIN while the login is pending. Once initDone is
     * set, it becomes MAIN_ACTIVITY or LOGIN_ACTIVITY depending on initSuccess.
     */
    private fun getSplashInitType():SplashInitType{
        return when{
            LocalPreferenceManager.getInstance().showCommercialIfFirst() ->SplashInitType.COMMERCIAL
            autoConnectLogin()->{
                    if (initDone)
                    {
                        if(initSuccess)
                        {
                            SplashInitType.MAIN_ACTIVITY
                        }
                        else SplashInitType.LOGIN_ACTIVITY

                    }
                else SplashInitType.LOGIN

            }
            else -> SplashInitType.LOGIN_ACTIVITY
        }
    }

    override fun onAnimationStart(animation: Animator) {
    }

    /**
     * Each end advances the queue; besides the timeout, this is the only step that drives
     * playback.
     */
    override fun onAnimationEnd(animation: Animator?) {
        playLottieAnimation()

    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    /**
     * Back presses are ignored, so the splash cannot be left before it routes.
     */
    override fun onBackPressed() {}

    /**
     * Finishes the activity with action specified
     */
    fun finishSplash(type: SplashInitType) {
        // LOGIN and LOGIN_ACTIVITY both open the login screen. MAIN_ACTIVITY goes to the main
        // screen only when the migration status is UNKNOWN; otherwise the blocked-app dialog is
        // shown with startLoginActivity as its callback.
        when (type) {
            SplashInitType.COMMERCIAL -> startCommercialActivity()
            SplashInitType.MAIN_ACTIVITY -> {
                if (TaHomaMigrationManager.getMigrationStatus() == TaHomaMigrationManager.MigrateStatus.UNKNOWN) {
                    startActivity()
                } else {
                    TaHomaMigrationManager.showAppBlockedDialog(this) { this.startLoginActivity() }
                }
            }
            SplashInitType.LOGIN -> startLoginActivity()
            SplashInitType.LOGIN_ACTIVITY -> startLoginActivity()
            else -> {}
        }
    }

    protected open fun startCommercialActivity() {

    }

    protected open fun startLoginActivity() {

    }

    /**
     * Runs just before the login request, after the expiry flag and initDone have been reset.
     */
    protected open fun initBeforeLogin() {

    }



    private fun loginCredentialsValid(): Boolean {
        return !TextUtils.isEmpty(
            LocalPreferenceManager.getInstance().login
        ) && !TextUtils.isEmpty(
            LocalPreferenceManager.getInstance().loginPassword
        )
    }

    /**
     * Order matters here. The timeout is armed first, so a login that never answers still ends the
     * splash. initDone is cleared so that PROGRESS keeps looping until onLoginFinished or the
     * timeout sets it.
     */
    private fun login(login: String, password: String) {
        startSplashTimeOut()
        Connexoon.isExpired = false
        initDone = false
        initBeforeLogin()
        LoginManager.instance
            .startLogin(login, password, this as LoginManager.LoginListener, false)
    }

    private fun autoConnectLogin(): Boolean {
        return !StringUtils.isEmptyAny(
            LocalPreferenceManager.getInstance().login,
            LocalPreferenceManager.getInstance().loginPassword
        )
    }

    private fun startSplashTimeOut(){
        // The delay is 12 s when autoConnectLogin reports stored credentials, otherwise 5 s. The
        // callback marks init as done and forces the finish branch, so a timed-out login with
        // initSuccess still false routes to LOGIN_ACTIVITY.
        val timeout = if(autoConnectLogin())12*1000L else 5*1000L
        mHandler.postDelayed( {
           initDone=true
            splashTimeout=true
               unregisterAnimation()
                playLottieAnimation()
        }, timeout)
    }

    private fun unregisterAnimation(){
        mAnimationView1.removeAllAnimatorListeners()
        mAnimationView2.removeAllAnimatorListeners()
    }

    override fun getApplicationForGaltalor(): Application {
        return this@ConnexoonSplashActivityNew.application
    }

    override fun proceedWithLocalInit(): Boolean {
        return true
    }

    /**
     * Backs proceedWithLogin; subclasses override this to change the answer, and the default
     * allows the login.
     */
    open fun proceedWithLoginn(): Boolean {
        return  true
    }

    /**
     * Only records the outcome. At the next animation end PROGRESS is not re-queued, and the end
     * after that finishes the splash.
     */
    override fun onLoginFinished(success: Boolean, error: EPError?, initError: InitManager.InitError?) {
        initDone = true
        initSuccess = success
        isAutoLoginSuccesfull = success
    }
    override fun proceedWithLogin(): Boolean {
        return proceedWithLoginn()
    }

     override fun onPause() {
        super.onPause()
        isPaused=true
    }

    /**
     * Also runs right after onCreate. A successful auto-login goes straight to the main screen,
     * even if animations are still playing. Otherwise a destination is taken only after the queue
     * has finished, using the value stored while paused.
     */
    override fun onResume() {
        super.onResume()
        isPaused=false
        Log.i("TRACK_LOGIN","isAutoLoginSuccesfull "+isAutoLoginSuccesfull)
        Log.i("TRACK_LOGIN","splashFinisType "+splashFinisType)
        if(autoConnectLogin() && isAutoLoginSuccesfull)
        {
            Log.i("TRACK_LOGIN","INSIDE if splashFinisType "+SplashInitType.MAIN_ACTIVITY)
            finishSplash(SplashInitType.MAIN_ACTIVITY)
        }else
        {
            if (isAnimationEnded) {
                finishSplash(splashFinisType)
            }
        }

    }


}
