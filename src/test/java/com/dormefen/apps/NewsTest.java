/*
 * Robolectric tests of the news list, NewsActivity, and the article screen, NewsDetailActivity,
 * over the JSON file that the Firebase stub reads. open builds an activity through setup and then
 * idles the main looper, which is when the stub's posted query results reach the screen.
 * Navigation is followed by hand rather than through a back stack: the intent a tap starts is
 * popped with started and passed to open, which is how article reaches the detail screen from a
 * list row. The unreadable-data test points the stub at another file through the firebase.data
 * system property and resets it afterwards.
 */
package com.dormefen.apps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

/** The news list and the article screen on the sample data (nid -1, -2, -3). */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Query results are posted to the main looper, so without this idle the lists would still
        // be empty.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent started() {
        // Pops the next recorded start; null when nothing was started since the last call.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // Asks the adapter for a fresh row view instead of reading the ListView's children, so the
        // row need not be laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the news list's row, then opens the article screen with the intent that the tap starts. */
    private static NewsDetailActivity article(int position) {
        row(open(NewsActivity.class, null), R.id.list, position).performClick();
        // The popped intent carries the extras the row set, so the article screen opens as it
        // would after a real tap.
        return open(NewsDetailActivity.class, started());
    }

    @Test
    public void newsButtonOpensTheNews() {
        open(PagerActivity.class, null).findViewById(R.id.newsButton).performClick();
        assertEquals(NewsActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void listShowsOneRowPerArticleAndKeepsTheCount() {
        NewsActivity news = open(NewsActivity.class, null);
        assertEquals(3, ((ListView) news.findViewById(R.id.list)).getAdapter().getCount());
        View row = row(news, R.id.list, 1);
        assertEquals("Library hours extended for exams", text(row, R.id.titlenews));
        assertEquals("2026-12-15", text(row, R.id.newsdate));
        assertEquals("Evening Post", text(row, R.id.papername));
        // The row's nidholder text holds the article's nid: the second row is the article with nid
        // -2.
        assertEquals("-2", text(row, R.id.nidholder));
        // countstring holds the number of articles as text; the article screen later receives the
        // same value as countnews.
        assertEquals("3", news.countstring);
    }

    @Test
    public void listStopsListeningWhenDestroyed() {
        ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class).create().start().resume();
        NewsActivity news = controller.get();
        // Destroying before any idle means the posted query results find their listener already
        // removed and are dropped.
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) news.findViewById(R.id.list)).getAdapter().getCount());
        // With no delivery the list stays empty and the count stays at 0.
        assertEquals("0", news.countstring);
    }

    @Test
    public void rowImageIsTheBundledOneOnlyWhenImglinkIsEmpty() throws Exception {
        // Glide outlives each test: a new instance keeps loads that earlier tests left unfinished out.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        // tearDown is private and static, so it is reached by reflection and invoked with no
        // instance.
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        NewsActivity news = open(NewsActivity.class, null);
        ListView list = news.findViewById(R.id.list);
        ImageView remote = list.getChildAt(0).findViewById(R.id.imagenews);
        ImageView bundled = list.getChildAt(1).findViewById(R.id.imagenews);
        // Glide decodes on its own threads and delivers on the main one.
        for (int i = 0; i < 250 && bundled.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(bundled.getDrawable());
        // Row 0 has a non-empty imglink, so it must not receive the bundled image and its view
        // stays empty here.
        assertNull(remote.getDrawable());
    }

    @Test
    public void tappedRowOpensItsArticle() {
        NewsDetailActivity detail = article(1);
        // The tapped row passes its nid as a long, the article count string and its list position;
        // the -1 default makes a missing posi fail.
        assertEquals(-2L, detail.getIntent().getLongExtra("nid", 0));
        assertEquals("3", detail.getIntent().getStringExtra("countnews"));
        assertEquals(1, detail.getIntent().getIntExtra("posi", -1));
        View shown = ((ListView) detail.findViewById(R.id.listview)).getChildAt(0);
        assertEquals("Library hours extended for exams", text(shown, R.id.titlenews));
        assertEquals("2026-12-15", text(shown, R.id.newsdate));
        assertEquals("Evening Post", text(shown, R.id.papername));
        assertEquals("Public libraries stay open until ten in the evening during the exam season.",
                text(shown, R.id.detail));
        // The middle article has neighbours on both sides, so both buttons show.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.next).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.previous).getVisibility());
    }

    @Test
    public void nextAndPreviousMoveByOneNidAndHideAtTheEnds() {
        NewsDetailActivity middle = article(1);
        // From the middle article, next opens the list's first article and previous its last; at
        // each end the button that would go further is GONE.
        middle.findViewById(R.id.next).performClick();
        NewsDetailActivity first = open(NewsDetailActivity.class, started());
        assertEquals("Schools open a new science week", text(row(first, R.id.listview, 0), R.id.titlenews));
        assertEquals(View.GONE, first.findViewById(R.id.next).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.previous).getVisibility());

        middle.findViewById(R.id.previous).performClick();
        NewsDetailActivity last = open(NewsDetailActivity.class, started());
        assertEquals("Teachers' training course announced", text(row(last, R.id.listview, 0), R.id.titlenews));
        assertEquals(View.VISIBLE, last.findViewById(R.id.next).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.previous).getVisibility());
    }

    @Test
    public void shareSendsTheTitle() {
        article(1).findViewById(R.id.share).performClick();
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Only the title and the line break that follows it are checked; the rest of the shared
        // text is not.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Library hours extended for exams\n"));
    }

    @Test
    public void paperNameOpensTheSourceOnlyWhenThereIsALink() {
        NewsDetailActivity withLink = article(0);
        row(withLink, R.id.listview, 0).findViewById(R.id.papername).performClick();
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Article 0 has a source link, so tapping its paper name opens that address.
        assertEquals("https://news.example/science-week", view.getDataString());

        row(article(1), R.id.listview, 0).findViewById(R.id.papername).performClick();
        // Article 1 has no source link, so tapping its paper name must start nothing.
        assertNull(started());
    }

    @Test
    public void feedbackMailGoesToTheAppsAddressFromBothScreens() {
        // Both screens are built before the loop; article pops the start its row tap recorded, so
        // started inside the loop sees only the feedback intent.
        for (Activity screen : new Activity[]{open(NewsActivity.class, null), article(0)}) {
            screen.findViewById(R.id.feedback).performClick();
            Intent chooser = started();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertEquals("message/rfc822", mail.getType());
            // The recipient comes from the email string resource, and both screens must use it.
            assertArrayEquals(new String[]{screen.getString(R.string.email)},
                    mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        }
    }

    @Test
    public void backGoesToTheNewsThenHome() {
        article(0).onBackPressed();
        Intent toNews = started();
        assertEquals(NewsActivity.class.getName(), toNews.getComponent().getClassName());
        // Back from the list must lead to the launcher, not to the article it came from.
        open(NewsActivity.class, toNews).onBackPressed();
        Intent home = started();
        assertEquals(PagerActivity.class.getName(), home.getComponent().getClassName());
        // The mask keeps only the two flags under test: home must start in a new task that clears
        // the old one, so back cannot return to the news.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                home.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void unreadableDataLeavesTheListEmptyAndLogsWhy() {
        // Points the Firebase stub at a file that does not exist; the stub reads the property on
        // every query, so setting it before open is enough.
        System.setProperty("firebase.data", "missing.json");
        try {
            NewsActivity news = open(NewsActivity.class, null);
            assertEquals(0, ((ListView) news.findViewById(R.id.list)).getAdapter().getCount());
            // The progress bar stays visible because no data ever arrived.
            assertEquals(View.VISIBLE, news.findViewById(R.id.progressBar).getVisibility());
            // The logged message is the stub's error, which includes the read exception and with
            // it the missing file's name.
            assertTrue(ShadowLog.getLogsForTag("The read failed: ").get(0).msg.contains("missing.json"));
        } finally {
            // Cleared in finally so a failing assertion cannot leave later tests pointed at the
            // missing file.
            System.clearProperty("firebase.data");
        }
    }
}
