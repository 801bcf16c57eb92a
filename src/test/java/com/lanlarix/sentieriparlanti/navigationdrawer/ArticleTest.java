/*
 * Robolectric tests that start the main screen with AppSteps.start and reach an article's
 * RecyclerView through the itinerary list and the itinerary detail's general-information button,
 * then check what the article shows and how its media behave. Every test but one uses
 * openGeneralInformation to get there. Media info for the shadow players is registered before
 * start, and createdPlayers is also called before start, so the players the app builds are
 * captured. Tests that edit the shared catalog do so after start and before opening the article,
 * so the article is built from the edited data.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.ArticleItems;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Catalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubs.CatalogServer;
import stubs.Device;

import static com.lanlarix.sentieriparlanti.navigationdrawer.AppSteps.idle;
import static com.lanlarix.sentieriparlanti.navigationdrawer.AppSteps.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: an article opened from an itinerary's detail shows its items; its audio plays in the audio console. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")   // a tall screen lays out every item of the article
public class ArticleTest {

    @Test
    public void articleButtonOpensTheArticleWithItsItems() throws Exception {
        TopContentActivity activity = AppSteps.start();
        // The catalog sent the article's items as 1, 2, 5, 3, 4: the article lists them by sequence order
        List<ArticleItems> arrived = AppController.getInstance().catalog.getArticles().get("art_2").getArticleItems();
        // Removing index 4 and inserting it at index 2 turns a list held as 1, 2, 3, 4, 5 into 1,
        // 2, 5, 3, 4. The list is changed in place, so the article built afterwards must sort by
        // sequence for the assertion below to pass.
        arrived.add(2, arrived.remove(4));
        RecyclerView items = openGeneralInformation(activity);

        // Texts are gathered child by child in layout order, so the assertion checks the order as
        // well as the contents; the tall screen keeps every row attached as a child.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++)
            shown.addAll(Device.texts(items.getChildAt(i)));
        assertEquals(Arrays.asList("General information",
                "Giro delle Tre Cime di Lavaredo: a trail through the UNESCO World Heritage Dolomites, from 2320 to 2454 metres.",
                "View along the trail: Giro delle Tre Cime di Lavaredo",
                "The Three Peaks at sunset",
                "Introduction: Giro delle Tre Cime di Lavaredo"), shown);
        // The action bar title must follow the opened article.
        assertEquals("General information", activity.getActionBarTitle().toString());
    }

    @Test
    public void audioItemPlaysInTheConsoleUntilClosed() throws Exception {
        // MediaInfo takes a duration of 60000 ms and a preparation delay of 0 ms, so the player
        // the intro item creates for this source prepares at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://ss.audio-stream.example:8800/stream/aud/itn1_generic_en.wav"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        TopContentActivity activity = AppSteps.start();
        RecyclerView items = openGeneralInformation(activity);
        View console = activity.findViewById(R.id.play_console);
        // The console stays collapsed at zero height until an audio item is played.
        assertEquals(0, console.getHeight());

        row(items, "Introduction: Giro delle Tre Cime di Lavaredo").findViewById(R.id.audioguide_button).performClick();
        idle(500);
        assertEquals(Arrays.asList("Introduction: Giro delle Tre Cime di Lavaredo"), Device.texts(console));
        // The open console is 44 dp tall, converted to pixels with the screen density; for
        // example, density 2 gives 88 px. The tolerance of 1 absorbs rounding.
        assertEquals(44 * activity.getResources().getDisplayMetrics().density, console.getHeight(), 1);
        ImageView playPause = (ImageView) console.findViewById(R.id.audioguide_console_play_pause);
        assertSameImage(android.R.drawable.ic_media_pause, playPause);   // prepared and playing

        // Tapping while playing must pause the player and swap the icon.
        playPause.performClick();
        assertSameImage(android.R.drawable.ic_media_play, playPause);    // paused
        // Closing the console must collapse it back to zero height.
        console.findViewById(R.id.audioguide_console_close).performClick();
        idle(500);
        assertEquals(0, console.getHeight());
    }

    @Test
    public void doneInThePictureZoomShowsTheArticleAgain() throws Exception {
        CatalogServer server = CatalogServer.start(0);   // serves the article's picture
        try {
            TopContentActivity activity = AppSteps.start();
            RecyclerView items = openGeneralInformation(activity);
            View picture = row(items, "View along the trail: Giro delle Tre Cime di Lavaredo").findViewById(R.id.article_picture);
            // Polls for up to 10 s of wall-clock time, idling 100 ms each round. If the listener
            // never appears, the click does nothing and the later lookups fail.
            long deadline = System.currentTimeMillis() + 10000;
            while (!picture.hasOnClickListeners() && System.currentTimeMillis() < deadline)
                idle(100);   // the picture can be zoomed once it has loaded (Picasso hands its results on after a delay of the looper clock)
            picture.performClick();
            idle(300);
            activity.findViewById(R.id.done_button).performClick();
            idle(300);
            // After Done, the container's last child must hold the article list again, so the zoom
            // view no longer sits on top.
            ViewGroup container = (ViewGroup) activity.findViewById(R.id.detail_container);
            assertNotNull(container.getChildAt(container.getChildCount() - 1).findViewById(R.id.article_items_list));
        } finally {
            // Stopping the server in finally keeps it from outliving a failed assertion.
            server.stop();
        }
    }

    @Test
    public void recreatedArticleShowsTheSameArticle() throws Exception {
        TopContentActivity activity = AppSteps.start();
        AppSteps.openSection(activity, "1");   // a talking-trail point's detail: it comes back too
        ListView points = ((StickyListHeadersListView) activity.findViewById(R.id.list_top_content).findViewById(R.id.list)).getWrappedList();
        // A point's picture opens its detail, and the history strip then opens that point's
        // article on top of it. Recreate must restore both layers.
        row(points, "Cappella degli Alpini").findViewById(R.id.fake_obspoint_main_picture).performClick();
        idle(300);
        row((ViewGroup) activity.findViewById(R.id.history_strip), activity.getString(R.string.history_and_sign)).performClick();
        idle(300);
        activity = AppSteps.recreate();
        // The title joins the history label and the point's name.
        assertEquals("History - Cappella degli Alpini", activity.getActionBarTitle().toString());
        assertNotNull(activity.findViewById(R.id.article_items_list));
    }

    @Test
    public void playTappedWhileTheAudioPreparesLetsItPlay() throws Exception {
        // A preparation delay of 1000 ms keeps the player preparing when play is tapped 100 ms
        // after the item's button.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://ss.audio-stream.example:8800/stream/aud/itn1_generic_en.wav"),
                new ShadowMediaPlayer.MediaInfo(60000, 1000));
        // Must run before start, so the listener sees the player the app creates for the audio.
        List<MediaPlayer> players = createdPlayers();
        TopContentActivity activity = AppSteps.start();
        RecyclerView items = openGeneralInformation(activity);
        row(items, "Introduction: Giro delle Tre Cime di Lavaredo").findViewById(R.id.audioguide_button).performClick();
        idle(100);
        activity.findViewById(R.id.audioguide_console_play_pause).performClick();   // still preparing
        // The most recently created player is taken as the one for this item.
        MediaPlayer audio = players.get(players.size() - 1);
        // With EMULATE, a start call while the player is preparing would put the shadow into its
        // error state. Still being in PREPARING shows that the app held the play request back.
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(audio).getState());   // not the error state
        // 1500 ms passes the 1000 ms preparation delay, so preparation completes and the held-back
        // play starts.
        idle(1500);
        assertTrue(audio.isPlaying());
    }

    @Test
    public void videoPlayerIsReleasedWhenTheScreenGoes() throws Exception {
        // Every source gets 60 s with no preparation delay, so the video item's source prepares
        // without being registered by name.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = createdPlayers();
        TopContentActivity activity = AppSteps.start();
        RecyclerView items = openGeneralInformation(activity);
        row(items, "The Three Peaks at sunset").findViewById(R.id.audioguide_button).performClick();
        idle(500);
        ShadowMediaPlayer video = shadowOf(players.get(players.size() - 1));
        assertEquals(ShadowMediaPlayer.State.STARTED, video.getState());
        // Two back presses leave the article and the itinerary detail. The player must keep
        // running until the activity itself is destroyed.
        activity.onBackPressed();   // back to the itinerary list: the video plays on
        activity.onBackPressed();
        idle(300);
        AppSteps.recreate();        // the main screen is destroyed
        // END is the shadow state after release, so destroying the screen must release the player.
        assertEquals(ShadowMediaPlayer.State.END, video.getState());
    }

    /** The players the app creates from now on, which emulate a real player's errors. */
    private static List<MediaPlayer> createdPlayers() {
        List<MediaPlayer> players = new ArrayList<>();
        // The listener runs for each player created after this call, including those the app
        // creates, and adds it to the returned list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // EMULATE makes calls made in the wrong player state behave as on a device instead of
            // following the shadow's default.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });
        return players;
    }

    @Test
    public void articleOpensWhenItsMediaAreMissingFromTheCatalog() throws Exception {
        TopContentActivity activity = AppSteps.start();
        Catalog catalog = AppController.getInstance().catalog;
        // Removes every item's key from the picture, video and audio maps, so no item finds its
        // media.
        for (ArticleItems item : catalog.getArticles().get("art_2").getArticleItems()) {
            catalog.getPictures().remove(item.getItemKey());
            catalog.getVideos().remove(item.getItemKey());
            catalog.getAudios().remove(item.getItemKey());
        }
        RecyclerView items = openGeneralInformation(activity);
        // All five rows must still be laid out, and the header row must still come first with only
        // its title.
        assertEquals(5, items.getChildCount());
        assertEquals(Arrays.asList("General information"), Device.texts(items.getChildAt(0)));
    }

    /** The itinerary list's first row → the itinerary's detail → its "general information" article button. */
    private static RecyclerView openGeneralInformation(TopContentActivity activity) throws Exception {
        ListView itineraries = (ListView) activity.findViewById(R.id.list_top_content).findViewById(android.R.id.list);
        row(itineraries, "Giro delle Tre Cime di Lavaredo").findViewById(R.id.itinerary_main_picture).performClick();
        idle(300);
        View buttons = activity.findViewById(R.id.detail_container).findViewById(R.id.itinerary_tab1_container_linear);
        // The button is found among the detail's buttons by its localized label.
        row((android.view.ViewGroup) buttons, activity.getString(R.string.general_info)).performClick();
        idle(300);
        return (RecyclerView) activity.findViewById(R.id.article_items_list);
    }

    private static void assertSameImage(int drawable, ImageView view) {
        // AppCompat loads the image through the view's themed context: compare the resource it was made from
        assertEquals(drawable, shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
