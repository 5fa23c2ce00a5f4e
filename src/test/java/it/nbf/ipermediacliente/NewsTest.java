/*
 * Robolectric tests of the news list opened from the menu: load-more paging, row view recycling
 * across row types, filter buttons, links opened from post rows, and a server error shown instead
 * of a list. The helpers list, row and tap wrap the ListView. list waits for an exact row count,
 * so each step reads rows only after the expected block has arrived. Calling list again returns
 * the same view once its adapter holds the new count.
 */
package it.nbf.ipermediacliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import it.nbf.menu.NewsItem;

import org.junit.Test;

public class NewsTest extends AppTestBase {

    private static ListView list(NewsActivity news, int rows) {
        ListView list = news.findViewById(R.id.lst_news);
        // The condition is an exact count, not just a non-empty adapter. That way a caller waiting
        // for 11 rows is not satisfied while the earlier 6 are still shown.
        settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static NewsItem row(ListView list, int position) {
        return (NewsItem) list.getAdapter().getItem(position);
    }

    private static void tap(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // Builds the row view through the adapter before clicking, so the click handler gets a
        // real view instead of null.
        list.performItemClick(adapter.getView(position, null, list), position, position);
    }

    private NewsActivity openNews() {
        Intent intent = openFromMenu("News");
        assertEquals(NewsActivity.class.getName(), intent.getComponent().getClassName());
        return launch(NewsActivity.class, intent);
    }

    @Test
    public void loadMoreAppendsTheNextBlock() {
        NewsActivity news = openNews();
        ListView list = list(news, 6);
        // The last row of each block has row type N, and tapping it appends the next block. Six
        // rows become 11; tapping row 10 then gives 12, and the new last row has type S.
        assertEquals("N", row(list, 5).getRowType());
        tap(list, 5);
        list = list(news, 11);
        assertEquals("Orari festivi", row(list, 7).getTitle());
        assertEquals("N", row(list, 10).getRowType());
        tap(list, 10);
        list = list(news, 12);
        assertEquals("S", row(list, 11).getRowType());
    }

    @Test
    public void recycledRowsTakeTheLayoutOfTheirOwnType() {
        NewsActivity news = openNews();
        ListView list = list(news, 6);
        // One view is handed back as convertView for rows of different types. The asserts check
        // that getView adapts it each time: no top padding on the title for row 0, and a 40 dp
        // logo width for a filtered row. Without this the previous row's layout would be kept.
        View row = list.getAdapter().getView(5, null, list);
        row = list.getAdapter().getView(0, row, list);
        assertEquals(0, row.findViewById(R.id.newsrow_txtTitolo).getPaddingTop());
        row = list.getAdapter().getView(3, row, list);
        news.findViewById(R.id.news_btnFiltro3).performClick();
        list = list(news, 3);
        row = list.getAdapter().getView(1, row, list);
        assertEquals(news.dpToPx(40), row.findViewById(R.id.newsrow_logoLayout).getLayoutParams().width);
    }

    @Test
    public void filterButtonShowsOnlyItsPosts() {
        NewsActivity news = openNews();
        list(news, 6);
        news.findViewById(R.id.news_btnFiltro3).performClick();
        ListView list = list(news, 3);
        for (int i = 0; i < 3; i++) assertTrue(row(list, i).getSocialType().matches("0[67]"));
    }

    @Test
    public void postRowOpensItsLink() {
        NewsActivity news = openNews();
        ListView list = list(news, 6);
        // Rows 1 and 4 each start an ACTION_VIEW intent, one for a post link and one for an event
        // link.
        tap(list, 1);
        Intent view = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.facebook.com/107/posts/2001", view.getDataString());
        tap(list, 4);
        assertEquals("https://www.facebook.com/events/8801", shadowOf(news).getNextStartedActivity().getDataString());
    }

    @Test
    public void applicationErrorIsShownWithoutList() {
        login("mario", "rossi1");
        // Launched with explicit extras instead of through the menu. The server's message must
        // appear as an alert, and the list must get no adapter at all.
        NewsActivity news = launch(NewsActivity.class, new Intent().putExtra("TITOLO", "News").putExtra("PARAM02", "Eventi").putExtra("PARAM03", "05"));
        assertEquals("Nessuna news per questo filtro", alertMessage());
        assertNull(((ListView) news.findViewById(R.id.lst_news)).getAdapter());
    }
}
