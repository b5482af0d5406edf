package com.solsavel.samply_djsampler;

import static com.solsavel.samply_djsampler.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.BillingStandIn;
import com.sun.net.httpserver.HttpServer;

import freesound.FreesoundStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Native graphics give real pixels, which the waveform pixel checks need; the Config line puts
 * both nested shadows in place for every test here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {TabCloudSamplesTest.SizedDownloadManager.class, TabCloudSamplesTest.LegacyStorageRequest.class})
public class TabCloudSamplesTest {

    /** Android's cursor reads the size columns with getInt too; Robolectric's answers 0 there. */
    @Implements(DownloadManager.class)
    public static class SizedDownloadManager extends ShadowDownloadManager {
        /**
         * Counts every query from any thread; tests spin on it to know the app's polling thread
         * has looked again.
         */
        static final AtomicInteger queries = new AtomicInteger();
        /**
         * The thread behind the latest query, which the removal test joins; volatile because that
         * thread writes it and the test thread reads it.
         */
        static volatile Thread lastCaller;
        /**
         * The wrapped cursor last handed out, checked for being closed once the polling ends.
         */
        static volatile Cursor lastCursor;

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            lastCaller = Thread.currentThread();
            queries.incrementAndGet();
            // The assignment both records the wrapper and returns it, so the app gets the very
            // cursor the test later inspects.
            return lastCursor = new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(int column) {
                    // Only the status column keeps the normal getInt; every other column goes
                    // through getLong, so a total of 48213 bytes reads as 48213. A size above
                    // Integer.MAX_VALUE would wrap in the int cast.
                    return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(column) : (int) getLong(column);
                }
            };
        }
    }

    /**
     * An app targeting SDK 25 may download into any public folder, as on a device with legacy storage;
     * the size is unknown (-1) until the download starts, as on a device.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject DownloadManager.Request request;

        {
            // The instance initializer runs for each request shadow, so every new request reports
            // -1 until a test sets a size.
            setTotalSize(-1);
        }

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            // Makes the folder first, so the later copy into the destination file has somewhere to
            // go.
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            // Returns the real request, so the app's chained builder calls keep working.
            return request;
        }
    }

    private HttpServer server;
    private MainActivity main;
    private ShadowActivity.IntentForResult forSample;
    private ActivitySampleLoad sampleLoad;
    private ListView list;
    private SearchView search;

    /** Starts the stand-in and points www.freesound.org at it, for this JVM's https connections. */
    private void startFreesound(int searchesPerToken) throws IOException {
        server = FreesoundStandIn.start(0, searchesPerToken, new File("stubs/freesound/catalogue"));
        // The port goes into a system property because the handler below is installed only once
        // per JVM and has to reach each test's new server.
        System.setProperty("freesound.port", String.valueOf(server.getAddress().getPort()));
        // URL.setURLStreamHandlerFactory may be called only once per JVM and throws on a second
        // call, so this property marks that it has been done.
        if (System.getProperty("freesound.redirected") == null) {
            System.setProperty("freesound.redirected", "true");
            // Returning null for every protocol but https leaves the JVM's own handlers in place
            // for them, including the http this handler opens.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (!url.getHost().equals("www.freesound.org")) throw new IOException("No network here for " + url);
                    // Keeps the path and query (getFile returns both) but sends them over plain
                    // http to the local server.
                    return new URL("http", "localhost", Integer.getInteger("freesound.port"), url.getFile()).openConnection();
                }
            });
        }
        // AsyncTasks now run straight away on the thread that executes them, so a submitted search
        // has its results once the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every player source reports a 2000 ms duration and a 100 ms preparation delay; the
        // preview test idles exactly that delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 100));
    }

    // Each call builds a fresh MainActivity and sample picker, so the fields always point to the
    // latest ones. Long-clicking pad 0 starts the picker for a result, and the captured intent
    // starts it the same way. The idle lets the cloud tab at index 1 attach.
    private void openCloudTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.pads[0].performLongClick();
        forSample = shadowOf(main).getNextStartedActivityForResult();
        sampleLoad = Robolectric.buildActivity(ActivitySampleLoad.class, forSample.intent).setup().get();
        sampleLoad.getActionBar().selectTab(sampleLoad.getActionBar().getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        list = sampleLoad.findViewById(R.id.CloudMusicList);
        search = sampleLoad.findViewById(R.id.searchCloud);
    }

    private void search(String query) {
        // Submitting rather than only typing fires the search; the idle runs what it posted back.
        search.setQuery(query, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        // A null convertView builds a fresh row from the adapter's current state each time. That
        // is why the tests call row() again after each change, rather than keeping an older view.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int previewIcon(View row) {
        ImageView button = row.findViewById(R.id.cloudSamplesListRowPreview);
        // Gives the drawable's resource id, or 0 while the button is not visible, so 0 marks the
        // spinner's turn.
        return button.getVisibility() == View.VISIBLE ? shadowOf(button.getDrawable()).getCreatedFromResId() : 0;
    }

    @After
    public void stopFreesound() {
        // Only the server stops; the installed URL handler stays, and the next test's port
        // replaces the old one.
        if (server != null) server.stop(0);
    }

    @Test
    public void searchListsMatchesWithRecolouredWaveforms() throws IOException {
        startFreesound(100);
        openCloudTab();
        search("drum");
        // Three matches come from the catalogue files; the assertions here depend on that data.
        assertEquals(3, list.getCount());
        View kick = row(0);
        assertEquals("Deep Kick 01", text(kick, R.id.cloudSamplesListRowName));
        assertEquals("A short deep kick drum with a pitch drop, made for techno and house.", text(kick, R.id.cloudSamplesListRowDesc));
        assertEquals("1s", text(kick, R.id.cloudSamplesListRowDuration));
        assertEquals("kick,drum,techno,electronic,bass", text(kick, R.id.cloudSamplesListRowTags));
        assertEquals("A closed hi-hat, bright and very short, good for fast patterns in trance, techno and dubstep grooves alike; a one shot y ...",
                text(row(2), R.id.cloudSamplesListRowDesc));

        ImageView waveform = kick.findViewById(R.id.cloudSamplesListRowWaveform);
        // The waveform image arrives asynchronously, so the test waits until the view has a
        // drawable.
        waitFor(() -> waveform.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) waveform.getDrawable()).getBitmap();
        // Checks a pixel low in the image for the opaque colour 0xFF34495E and one near the top
        // for opaque white.
        assertEquals(0xFF34495E, bitmap.getPixel(2, 20));
        assertEquals(0xFFFFFFFF, bitmap.getPixel(2, 1));

        // The 420 s ambience loop is left out.
        search("long");
        assertEquals(1, list.getCount());
        // 125 seconds show as minutes and seconds: 125 = 2×60 + 5, giving "2m 5s".
        assertEquals("2m 5s", text(row(0), R.id.cloudSamplesListRowDuration));
    }

    @Test
    public void noResultsCloseButtonAndOffline() throws IOException {
        startFreesound(100);
        openCloudTab();
        search("zzz");
        TextView noResults = sampleLoad.findViewById(R.id.tvNoResults);
        assertEquals(View.VISIBLE, noResults.getVisibility());
        // The no-results text is picked from six messages, so any one of them passes.
        assertTrue(noResults.getText().toString().matches("No results, try harder.|Can't find anything, man.|Sorry, no results."
                + "|Dude, I've got no results.|Nothing for this query.|Nothing, absolutely nothing."));

        search("kick");
        assertEquals(1, list.getCount());
        // The platform's own close button is looked up by its resource name, since SearchView
        // keeps it internal.
        View close = search.findViewById(sampleLoad.getResources().getIdentifier("android:id/search_close_btn", null, null));
        close.performClick();
        // Closing clears both the list and the query text.
        assertEquals(0, list.getCount());
        assertEquals("", search.getQuery().toString());

        // A search still running when another is submitted and the list is closed fills nothing.
        List<Runnable> running = new ArrayList<>();
        // From here tasks are only queued, so both searches are still pending when the list is
        // closed. Running them afterwards checks that their late results are dropped.
        ShadowPausedAsyncTask.overrideExecutor(running::add);
        search("kick");
        search("snare");
        close.performClick();
        running.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getCount());

        ConnectivityManager connectivity = (ConnectivityManager) sampleLoad.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the tab sees the device as offline; the tab is reopened so
        // it checks at creation.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openCloudTab();
        // The tab's fragment is stored as the tab's tag; the message is the first child of its
        // view.
        ViewGroup tab = (ViewGroup) ((Fragment) sampleLoad.getActionBar().getTabAt(1).getTag()).getView();
        assertEquals("Please turn on internet connectivity.", ((TextView) tab.getChildAt(0)).getText().toString());
    }

    @Test
    public void quotaErrorMovesToTheNextTokenAndSavesIt() throws IOException {
        // One search per token: the second search runs into the quota. It has to come back with
        // results, which means a retry on the next token, and index 1 stored under "token_index".
        startFreesound(1);
        openCloudTab();
        search("kick");
        search("snare");
        assertEquals("Tight Snare", text(row(0), R.id.cloudSamplesListRowName));
        assertEquals(1, sampleLoad.getSharedPreferences("other", 0).getInt("token_index", 0));
    }

    @Test
    public void previewShowsSpinnerThenStopIcon() throws IOException {
        startFreesound(100);
        openCloudTab();
        search("kick");
        row(0).findViewById(R.id.cloudSamplesListRowPreview).performClick();
        // Straight after the click the player is still preparing, so the spinner shows and the
        // icon is hidden (0).
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.loadingSample).getVisibility());
        assertEquals(0, previewIcon(row(0)));
        // 100 ms matches the preparation delay set in startFreesound, after which the player plays
        // and shows the stop icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(R.drawable.ic_btn_stop, previewIcon(row(0)));
        row(0).findViewById(R.id.cloudSamplesListRowPreview).performClick();
        // A second click stops the preview and puts the preview icon back.
        assertEquals(R.drawable.ic_btn_preview, previewIcon(row(0)));
    }

    @Test
    public void downloadedSampleGoesOntoThePad() throws IOException {
        startFreesound(100);
        openCloudTab();
        search("snare");
        // Tapping the row queues a download with DownloadManager; request 0 below is that one.
        row(0).performClick();

        // The download manager's part: fetch the file and report it complete.
        DownloadManager downloads = (DownloadManager) sampleLoad.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        assertTrue(request.getUri().toString().endsWith("/data/previews/1002-hq.mp3"));
        File file = new File(request.getDestination().getPath());
        // The file name is the sample's title with the space replaced, in the public
        // "SamplyDownloads" folder.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory("SamplyDownloads"), "Tight_Snare.mp3"), file);
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        request.setTotalSize(file.length());
        request.setBytesSoFar(file.length());
        // The polling thread reads the sizes before the status: it sees the full size before the download completes.
        int queried = SizedDownloadManager.queries.get();
        while (SizedDownloadManager.queries.get() < queried + 2) Thread.onSpinWait();
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The dialog's progress reaches 100 only once the poll has seen bytes so far equal to the
        // total.
        waitFor(() -> sampleLoad.downloadingDialog != null && sampleLoad.downloadingDialog.getProgress() == 100);
        // The completion broadcast is what the picker reacts to; the idle delivers it.
        sampleLoad.sendBroadcast(new android.content.Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(sampleLoad.isFinishing());
        // Hands the picker's result to MainActivity, which the test must do itself because the two
        // activities were built separately.
        shadowOf(main).receiveResult(forSample.intent, shadowOf(sampleLoad).getResultCode(), shadowOf(sampleLoad).getResultIntent());
        main.pads[0].performClick();
        // Pad 0 now plays the downloaded file.
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), shadowOf(main.players[0]).getDataSource());
        assertTrue(main.players[0].isPlaying());
    }

    @Test
    public void removedDownloadEndsThePolling() throws Exception {
        startFreesound(100);
        openCloudTab();
        search("snare");
        // Records the count before the tap, so the loop below waits for the first poll of this
        // download.
        int queried = SizedDownloadManager.queries.get();
        row(0).performClick();
        while (SizedDownloadManager.queries.get() == queried) Thread.onSpinWait();
        DownloadManager downloads = (DownloadManager) sampleLoad.getSystemService(Context.DOWNLOAD_SERVICE);
        // Removing the request leaves later queries with nothing to find, which has to end the
        // polling.
        downloads.remove(shadowOf(shadowOf(downloads).getRequest(0)).getId());
        SizedDownloadManager.lastCaller.join(5000);
        // The polling thread must have stopped within 5 s and closed its last cursor.
        assertFalse(SizedDownloadManager.lastCaller.isAlive());
        assertTrue(SizedDownloadManager.lastCursor.isClosed());
    }

    @Test
    public void adsOfferRemovalWhichEndsUnpaid() throws IOException {
        startFreesound(100);
        android.content.SharedPreferences other = RuntimeEnvironment.getApplication().getSharedPreferences("other", 0);
        // Starts the counter at 2 so that this first search brings up the removal offer.
        other.edit().putInt("num_searches", 2).commit();
        openCloudTab();
        search("kick");
        MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
        // BillingStandIn answers unpaid, so the toast shows and no "remove" flag is saved.
        offer.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("The purchase did not complete.", ShadowToast.getTextOfLatestToast());
        assertFalse(sampleLoad.getSharedPreferences("inApp", 0).getBoolean("remove", false));

        // Counts 17 (a search, no ad) and 18 (a preview: an ad, then the offer again).
        other.edit().putInt("num_searches", 16).commit();
        openCloudTab();
        search("kick");
        // At 17 no new dialog appears; the latest is still the first offer.
        assertEquals(offer, ShadowDialog.getLatestDialog());
        row(0).findViewById(R.id.cloudSamplesListRowPreview).performClick();
        assertEquals(18, other.getInt("num_searches", 0));
        MaterialDialog again = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The preview raises the count to 18 and shows a new offer dialog instance.
        assertFalse(again == offer);

        // The paid flag is static, so it is set only around this click and reset before the next
        // test.
        BillingStandIn.setPaidForTest(true);
        again.getActionButton(DialogAction.POSITIVE).performClick();
        BillingStandIn.setPaidForTest(false);
        assertTrue(sampleLoad.getSharedPreferences("inApp", 0).getBoolean("remove", false));
        openCloudTab();
        search("kick");
        // With "remove" saved, a further search leaves the counter at 18.
        assertEquals(18, other.getInt("num_searches", 0));
    }
}
