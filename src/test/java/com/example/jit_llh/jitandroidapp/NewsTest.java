/*
 * Robolectric tests cover the news tab: the paged list with pull-up and pull-down, the cached
 * first page shown offline, the banner, and the web address of the details page. The news helper
 * opens tab 1 and waits until the list holds more than its banner header row. pull sends one down
 * and one up touch event to the refresh layout, and ids reads the news id tagged on each row's
 * title. The list's count includes the header row, so a count of 6 means five news rows.
 */
package com.example.jit_llh.jitandroidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.volley.NetworkDispatcher;
import com.example.jit_llh.jitandroidapp.activity.InforDetailsActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J08 to J10: the news list, its banner and the details page. */
public class NewsTest extends AppTestSupport {

    @Test
    public void theListShowsPageZeroAppendsPagesOnPullUpAndRefreshesOnPullDown() {
        MainActivity main = news();
        // Counts the Volley network threads before any paging, for the check at the end.
        long dispatchers = dispatchers();
        ListView list = (ListView) main.findViewById(R.id.info_listView);
        // Page zero holds ids 12 down to 8, newest first.
        assertEquals("[12, 11, 10, 9, 8]", ids(list));
        assertTrue(texts(list.getChildAt(1)).containsAll(List.of("海运提单信息在线核验上线", "2023-06-26")));
        pull(main, -200);
        waitFor(() -> list.getCount() == 11);
        pull(main, -200);
        // Each pull-up appends one page, so the count goes from 6 to 11 to 13: five rows, five
        // more, then the last two.
        waitFor(() -> list.getCount() == 13);
        assertEquals("[12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1]", ids(list));
        pull(main, -200);
        // A third pull-up finds no further page, so it shows a toast and the adapter keeps 13
        // rows.
        waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(13, list.getAdapter().getCount());

        pull(main, 200);
        // Pull-down replaces the list with page zero, so the count drops back to 6.
        waitFor(() -> list.getCount() == 6);
        // Position 0 is the banner, so position 2 is the second news row, id 11.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("11", started(InforDetailsActivity.class).getStringExtra("news_id"));
        // Every page and banner request went through the queue that was already running.
        assertEquals(dispatchers, dispatchers());
    }

    @Test
    public void offlineTheListShowsTheCachedPage() throws Exception {
        // Loads the list online once, which fills the cache that the offline run reads.
        news();
        offline(() -> {
            ListView list = (ListView) news().findViewById(R.id.info_listView);
            // Offline the request fails with a toast, yet the list still shows the cached first
            // page.
            assertTrue(ShadowToast.showedToast("资讯数据请求失败"));
            assertEquals("[12, 11, 10, 9, 8]", ids(list));
        });
    }

    @Test
    public void theBannerShowsTheBannerItemsAndOpensTheOneShownWhenClicked() {
        ViewGroup banner = (ViewGroup) news().findViewById(R.id.info_banner);
        // Child 0 opens whichever item is shown. That is id 12 at first and id 9 after three more
        // seconds of looper time.
        waitFor(() -> texts(banner).contains("1/3"));
        banner.getChildAt(0).performClick();
        assertEquals("12", started(InforDetailsActivity.class).getStringExtra("news_id"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        banner.getChildAt(0).performClick();
        assertEquals("9", started(InforDetailsActivity.class).getStringExtra("news_id"));
    }

    @Test
    public void theDetailsPageLoadsTheItemsAddress() {
        InforDetailsActivity details = startWith(InforDetailsActivity.class, "news_id", "7");
        String url = shadowOf((WebView) details.findViewById(R.id.details_web)).getLastLoadedUrl();
        // The address is the url_Info_detail string with the id appended.
        assertEquals(app.getString(R.string.url_Info_detail) + "7", url);
        assertTrue(url.endsWith("/news/detail?id=7"));
    }

    /** The main screen on the news tab, once its list holds rows. */
    private MainActivity news() {
        MainActivity main = startWith(MainActivity.class);
        tab(main, 1);
        ListView list = (ListView) main.findViewById(R.id.info_listView);
        waitFor(() -> list.getCount() > 1);
        return main;
    }

    /** Drags on the pull layout, down (dy > 0) with the list at its top, up with it at its bottom. */
    private static void pull(MainActivity main, int dy) {
        ListView list = (ListView) main.findViewById(R.id.info_listView);
        // Selecting the first or last row puts the list at the edge that the drag direction needs.
        list.setSelection(dy > 0 ? 0 : list.getCount() - 1);
        // Lets the selection take effect before the touch events are sent.
        shadowOf(Looper.getMainLooper()).idle();
        View layout = main.findViewById(R.id.refresh_view);
        // Only a down event at y 300 and an up event at y 300 + dy are sent, with no move events
        // between them.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
    }

    /** The live network threads of the app's Volley queues. */
    private static long dispatchers() {
        // Counts every NetworkDispatcher thread in the JVM, so any queue started during the test
        // raises the count.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    /** The news ids of the rows as the list's adapter shows them, after the banner's header row. */
    private static String ids(ListView list) {
        List<Object> ids = new ArrayList<>();
        for (int i = 1; i < list.getCount(); i++) {
            // getView with no recycled view builds a fresh row, so the tag read comes straight
            // from the adapter's data.
            ids.add(list.getAdapter().getView(i, null, list).findViewById(R.id.info_title).getTag());
        }
        return ids.toString();
    }
}
