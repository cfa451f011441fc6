/*
 * Robolectric tests follow the app from the splash screen through the guide into the main screen,
 * then check how the header title, the header button and the shown fragment follow the chosen tab.
 * Each test starts an activity through AppTestSupport helpers and inspects the activity it asks to
 * start next. Where the screens post delayed work, the test advances the main looper by hand. The
 * shown helper counts a tab's fragment only when all three hold: it is found under its class-name
 * tag, it is visible, and its view sits directly in main_container.
 */
package com.example.jit_llh.jitandroidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.jit_llh.jitandroidapp.Cache.Caching;
import com.example.jit_llh.jitandroidapp.Cache.KeyList;
import com.example.jit_llh.jitandroidapp.activity.GuidePageActivity;
import com.example.jit_llh.jitandroidapp.activity.LoginActivity;
import com.example.jit_llh.jitandroidapp.activity.SettingActivity;
import com.example.jit_llh.jitandroidapp.activity.SplashActivity;
import com.example.jit_llh.jitandroidapp.fragment.MineFragment;
import com.example.jit_llh.jitandroidapp.fragment.SearchFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J01 to J04: the launch, the guide, the main tabs and the home tab. */
public class LaunchTest extends AppTestSupport {

    @Test
    public void firstLaunchOpensTheGuideOnceAndLaterLaunchesTheMainScreenAfterTheSplash() {
        // On this launch the splash opens the guide without any looper time passing, finishes
        // itself and stores the guide key, and the second launch below depends on that key.
        SplashActivity first = startWith(SplashActivity.class);
        started(GuidePageActivity.class);
        assertTrue(first.isFinishing());
        assertTrue(Caching.getCaching(app).Exist(KeyList.Key_guide));

        startWith(SplashActivity.class);
        // Nothing has started at 1400 ms and the main screen has started by 1500 ms, so the splash
        // delay must fall in that 100 ms window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        started(MainActivity.class);
    }

    @Test
    public void theGuideLeadsIntoTheMainScreen() {
        GuidePageActivity guide = startWith(GuidePageActivity.class);
        click(guide, R.id.guide_start);
        started(MainActivity.class);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void theHeaderFollowsTheTabAndItsButtonShowsOnlyOnMine() throws Exception {
        MainActivity main = startWith(MainActivity.class);
        TextView title = (TextView) main.findViewById(R.id.head_text_title);
        TextView button = (TextView) main.findViewById(R.id.head_button_right);
        assertEquals("首页", title.getText().toString());
        assertEquals(View.INVISIBLE, button.getVisibility());

        // Tab index 3 is 我的, the only tab that shows the header button. With no phone marked the
        // button opens login; after mark it opens settings.
        tab(main, 3);
        assertEquals("我的", title.getText().toString());
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("设置", button.getText().toString());
        button.performClick();
        started(LoginActivity.class);

        mark("13800000000");
        button.performClick();
        started(SettingActivity.class);

        tab(main, 1);
        assertEquals("资讯", title.getText().toString());
        assertEquals(View.INVISIBLE, button.getVisibility());
        // Whether the Mine fragment was removed or only hidden, shown returns null here, because a
        // hidden fragment fails the visibility check.
        assertTrue(shown(main, MineFragment.class) == null);
    }

    @Test
    public void theChosenTabSurvivesRecreation() {
        // The controller keeps hold of the activity so that it can be recreated the way a
        // configuration change would recreate it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        tab(controller.get(), 3);
        controller.recreate();
        // Runs the work that recreation posted, so the restored tab has been applied before the
        // header is read.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = controller.get();
        assertEquals("我的", ((TextView) main.findViewById(R.id.head_text_title)).getText().toString());
        assertEquals("设置", ((TextView) main.findViewById(R.id.head_button_right)).getText().toString());
        assertTrue(shown(main, MineFragment.class) != null);
    }

    @Test
    public void homeLeadsToTheSearchTab() {
        MainActivity main = startWith(MainActivity.class);
        click(main, R.id.home_search);
        // Runs whatever the search click posted before the header title and fragment are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("查询", ((TextView) main.findViewById(R.id.head_text_title)).getText().toString());
        assertFalse(shown(main, SearchFragment.class) == null);
    }

    /** The tab's fragment when it is the one shown in main_container, else null. */
    static Fragment shown(MainActivity main, Class<? extends Fragment> tab) {
        // The lookup uses the tab class's full name as the tag, so a fragment added under any
        // other tag is never found.
        Fragment fragment = main.getFragmentManager().findFragmentByTag(tab.getName());
        // getView is only reached after isVisible is true, and on Android that requires the
        // fragment's view to be attached, so the call cannot return null here.
        return fragment != null && fragment.isVisible() && fragment.getView().getParent() == main.findViewById(R.id.main_container) ? fragment : null;
    }
}
