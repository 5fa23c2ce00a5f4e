/*
 * Robolectric tests of the home screen. Each test logs in through the base-class helper, launches
 * HomeActivity with the returned intent, and checks one area: the banner pager and its dot
 * indicator, the news list with its filters and load-more row, or the offline check on resume. The
 * fields home and pager hold the current screen and its pager. Tests reassign them whenever they
 * relaunch the activity, so later steps must read the new references.
 */
package it.nbf.ipermediacliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ListView;

import it.nbf.menu.NewsItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeTest extends AppTestBase {

    private HomeActivity home;
    private ViewPager pager;

    /**
     * Asserts that the login intent targets HomeActivity before launching it. It then passes
     * settle the condition that the pager has an adapter, so later getCount and setCurrentItem
     * calls never meet a null adapter.
     */
    private void openHome() {
        Intent intent = login("mario", "rossi1");
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        home = launch(HomeActivity.class, intent);
        pager = home.findViewById(R.id.home_viewPager);
        settle(() -> pager.getAdapter() != null);
    }

    /**
     * Sends a down and then an up event 50 ms apart, moving 10 px right and 5 px up. The gesture
     * is small enough that the tests expect it to count as a tap on the current banner, not a
     * swipe.
     */
    private void tapBanner() {
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 110, 95, 0));
    }

    @Test
    public void bannersAreInThePagerWithOneDotEachAndSlideByThemselves() {
        openHome();
        assertEquals(3, pager.getAdapter().getCount());
        // A 300 by 40 bitmap gives the indicator a surface to draw on. The shadow canvas counts
        // one circle paint per page, so three banners must give three circles.
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888));
        home.findViewById(R.id.home_indicator).draw(canvas);
        assertEquals(3, shadowOf(canvas).getCirclePaintHistoryCount());
        assertEquals(0, pager.getCurrentItem());
        // The pager starts on item 0, and the awaited condition is a move to item 1 with no touch.
        // That move is the automatic slide.
        settle(() -> pager.getCurrentItem() == 1);

        // Relaunches with a different PARAM01 and expects the same auto-advance on the new screen.
        // It uses a new local, other, because the field pager still refers to the old screen's
        // view.
        home = launch(HomeActivity.class, home.getIntent().putExtra("PARAM01", "M|S|tre|S"));
        ViewPager other = home.findViewById(R.id.home_viewPager);
        settle(() -> other.getAdapter() != null && other.getCurrentItem() == 1);
    }

    @Test
    public void bannerTapOpensItsScreenOrItsLink() {
        openHome();
        tapBanner();
        // getNextStartedActivity takes the most recently started intent off the shadow's queue, so
        // each tap is checked before the next one.
        Intent screen = shadowOf(home).getNextStartedActivity();
        assertEquals(CouponActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("I tuoi coupon", screen.getStringExtra("TITOLO"));
        assertEquals("", screen.getStringExtra("PARAM02"));

        // A fresh launch gives a pager on item 0 again. setCurrentItem with false skips the scroll
        // animation, so the tap that follows lands on the chosen page.
        home = launch(HomeActivity.class, home.getIntent());
        pager = home.findViewById(R.id.home_viewPager);
        settle(() -> pager.getAdapter() != null);
        pager.setCurrentItem(1, false);
        tapBanner();
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.com/promo", link.getDataString());

        // The third banner opens the card detail screen with its own PARAM03, not a link.
        pager.setCurrentItem(2, false);
        tapBanner();
        screen = shadowOf(home).getNextStartedActivity();
        assertEquals(CardDetailActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("S|S|02|", screen.getStringExtra("PARAM03"));
    }

    @Test
    public void newsListShowsAndAFilterNarrowsIt() {
        openHome();
        ListView list = home.findViewById(R.id.lst_news);
        // Six rows must appear before any filter is applied, and the second filter button carries
        // its configured label.
        settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        assertEquals("Facebook", ((android.widget.Button) home.findViewById(R.id.home_btnFiltro2)).getText().toString());
        // The third filter must narrow the list to three rows, each with social type 06 or 07 as
        // matched by the regex 0[67].
        home.findViewById(R.id.home_btnFiltro3).performClick();
        settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) assertTrue(((NewsItem) list.getAdapter().getItem(i)).getSocialType().matches("0[67]"));
    }

    @Test
    public void newsWithoutFiltersLoadMore() {
        Intent intent = login("mario", "rossi1");
        // After PARAM05 is removed from the login intent, tapping position 5, the last of six
        // rows, must grow the list to 11 rows.
        intent.removeExtra("PARAM05");
        home = launch(HomeActivity.class, intent);
        ListView list = home.findViewById(R.id.lst_news);
        settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        list.performItemClick(null, 5, 5);
        settle(() -> list.getAdapter().getCount() == 11);
    }

    @Test
    public void offlineOnResumeOpensSettings() {
        Intent intent = login("mario", "rossi1");
        // setup() runs create, start and resume, so the screen's first resume happens while the
        // network is still present.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the next resume see no connection. Calling pause and then
        // resume re-runs onResume under that state.
        shadowOf(cm).setActiveNetworkInfo(null);
        controller.pause().resume();
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PreferenceActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.hasExtra("ERRDESCR"));
        // Besides starting settings with an ERRDESCR extra, the home screen must finish itself.
        assertTrue(controller.get().isFinishing());
    }
}
