/*
 * Robolectric tests of Act_news against a TestServer rule, covering three section ids: news with a
 * link and images, news without a link, and an id with no news. Each test opens the activity
 * through open, which waits for the loading dialog to close. The tests then check the shown
 * fields, the intents that taps start and the error dialog. One case instead passes a News object
 * directly and needs no request.
 */
package com.soltelio.impressionidugoni.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.soltelio.impressionidugoni.Data.News;
import com.soltelio.impressionidugoni.R;
import com.soltelio.impressionidugoni.TestServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class Act_newsTest {


    /**
     * A class rule, so one server starts before the first test and serves all of them.
     */
    @ClassRule
    public static final TestServer shop = new TestServer();

    /** Opens the news by section_id and waits until the loading dialog is gone. */
    private static Act_news open(long id) {
        // setup drives the activity through create, start and resume, so its request starts here.
        Act_news activity = Robolectric.buildActivity(Act_news.class,
                new Intent().putExtra("section_id", id)).setup().get();
        // The first dialog is the loading one (the answer may already have come during setup).
        Dialog loading = ShadowDialog.getShownDialogs().get(0);
        TestServer.await(() -> !loading.isShowing());
        return activity;
    }

    /**
     * Reads a TextView's current text by view id.
     */
    private static String text(Act_news activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loadedNewsShowsItsContentLinkAndImages() {
        Act_news activity = open(4361);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.news_layout).getVisibility());
        assertEquals("Nuova collezione estate", text(activity, R.id.news_txt_title));
        // The news date is shown as day/month/year.
        assertEquals("20/05/2024", text(activity, R.id.news_txt_date));
        assertTrue(text(activity, R.id.news_txt_content).startsWith("Sono arrivate le stampe"));

        activity.findViewById(R.id.news_layout_link).performClick();
        // getNextStartedActivity returns and removes the most recent started intent, so each tap
        // is checked on its own.
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://shop.example/collections/estate"), tab.getData());

        activity.findViewById(R.id.news_img).performClick();
        Intent images = shadowOf(activity).getNextStartedActivity();
        assertEquals(Act_image_fullscreen.class.getName(), images.getComponent().getClassName());
        // The full list of the news images, as URLs under the test server's base address, in
        // order.
        assertEquals(Arrays.asList(TestServer.baseUrl() + "/images/news_estate_1.png", TestServer.baseUrl() + "/images/news_estate_2.png"),
                images.getSerializableExtra("images"));

        // Reuses the started intent with curPos 1, so the viewer should open on the second image.
        Act_image_fullscreen viewer = Robolectric.buildActivity(Act_image_fullscreen.class,
                images.putExtra("curPos", 1)).setup().get();
        ViewPager pager = viewer.findViewById(R.id.image_fullscreen_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        viewer.findViewById(R.id.image_fullscreen_close).performClick();
        // The close button finishes the viewer.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void newsWithoutLinkOrImagesShowsTheRest() {
        Act_news activity = open(4363);

        assertEquals("Spedizione gratuita", text(activity, R.id.news_txt_title));
        assertEquals(View.GONE, activity.findViewById(R.id.news_layout_link).getVisibility());

        News plain = new News("Solo testo", "Nessuna immagine", null, new Date(0), null);
        // A News passed under "news" is shown without waiting for any loading dialog.
        activity = Robolectric.buildActivity(Act_news.class, new Intent().putExtra("news", plain)).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.news_layout).getVisibility());
        assertEquals("Solo testo", text(activity, R.id.news_txt_title));
    }

    @Test
    public void unknownNewsShowsTheErrorAndKeepsContentHidden() {
        Act_news activity = open(9999);

        // The latest dialog, shown after the loading one, must be the error alert.
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error instanceof AlertDialog && error.isShowing());
        assertEquals("content_not_found",
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // On error the content stays INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.news_layout).getVisibility());
    }
}
