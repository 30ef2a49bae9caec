package com.lorvivik.connexoon_window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;
import com.lorvivik.connexoon.ui.external.jazzyviewpager.JazzyViewPager;
import com.lorvivik.connexoon_window.activities.CommercialActivity;
import com.lorvivik.connexoon_window.activities.LoginActivity;

import org.junit.Test;

/** The start of the app, and the product tour of a fresh install. */
public class StartTest extends AppTest {

    @Test
    public void freshInstallShowsTheTourWhoseLastSlideOpensTheLoginScreen() {
        launch();
        CommercialActivity tour = next(CommercialActivity.class);
        JazzyViewPager pager = tour.findViewById(R.id.pager);
        FragmentPagerAdapter slides = (FragmentPagerAdapter) pager.getAdapter();
        // the window app's eleven slides, each reached by a swipe
        assertEquals(11, slides.getCount());
        // Starts at 1, because the tour opens on slide 0.
        for (int page = 1; page < slides.getCount(); page++) {
            swipeLeft(pager);
            // A copy for the lambda, which needs an effectively final value.
            int expected = page;
            waitFor(() -> pager.getCurrentItem() == expected, 5);
            // isResumed shows that the swiped-to slide is active, not just created.
            assertTrue(slides.getItem(page).isResumed());
        }

        Fragment last = slides.getItem(slides.getCount() - 1);
        View ok = last.requireView().findViewById(R.id.intro_ok);
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        next(LoginActivity.class);
        // The tour finishes itself, so back from the login screen does not return to it.
        assertTrue(tour.isFinishing());
        // Once seen, the tour is not shown on later starts.
        assertFalse(LocalPreferenceManager.getInstance().showCommercialIfFirst());
    }

    @Test
    public void theTourMadeAgainOnAFrameSlideShowsThatSlide() {
        launch();
        CommercialActivity tour = next(CommercialActivity.class);
        JazzyViewPager pager = tour.findViewById(R.id.pager);
        // swiped to the sun protection's slide
        for (int page = 1; page <= SUN_SLIDE; page++) {
            swipeLeft(pager);
            int expected = page;
            waitFor(() -> pager.getCurrentItem() == expected, 5);
        }

        // the system makes the tour again: the same slide, with its title
        CommercialActivity again = recreate(tour);
        // The pager's position must survive the recreation.
        assertEquals(SUN_SLIDE, again.<JazzyViewPager>findViewById(R.id.pager).getCurrentItem());
        // the pager's adapter names each slide it adds after the pager and the slide's position
        Fragment sun = again.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + SUN_SLIDE);
        assertEquals(app.getString(R.string.connexoon_protection_sun),
                ((TextView) sun.requireView().findViewById(R.id.intro_pilotage_title)).getText().toString());
    }

    /** The window app's tour: its sun protection's slide (TIME, SUN, THERMIC, WINDOW are its last four). */
    private static final int SUN_SLIDE = 8;

    @Test
    public void onceTheTourWasSeenTheSplashOpensTheLoginScreen() {
        // Marks the tour as seen before the first launch.
        LocalPreferenceManager.getInstance().setCommercialFirstFalse();
        launch();
        next(LoginActivity.class);
    }

    /** A finger's swipe from right to left over the pager. */
    private static void swipeLeft(View pager) {
        long down = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // The finger travels from 90% to 10% of the width, 80% of the pager, which is far enough
        // to turn a page.
        float from = pager.getWidth() * 0.9f;
        float to = pager.getWidth() * 0.1f;
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves 10 ms apart. For example, step 5 is at from + (to - from) * 5 / 10,
            // halfway across.
            float x = from + (to - from) * step / 10;
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up event comes 10 ms after the last move, at 110 ms.
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, to, y, 0));
    }
}
