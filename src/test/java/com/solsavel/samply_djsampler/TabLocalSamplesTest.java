/*
 * Tests the sample picker's local tab against a content provider that stands in for the media
 * store, with a shadow that counts metadata retrievers. Setup fills the audio table, gives some
 * paths a duration or an error, and opens the picker from pad 0. The tests check how rows are
 * listed, how search narrows them, how previews start, stop and switch, and how a tapped row comes
 * back onto the pad. The retriever count and the shadows' metadata are static, so setup resets the
 * count before each test.
 */
package com.solsavel.samply_djsampler;

import static com.solsavel.samply_djsampler.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Puts the counting shadow in place of the default MediaMetadataRetriever shadow for every test
 * here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TabLocalSamplesTest.CountedRetriever.class)
public class TabLocalSamplesTest {

    /** Counts the metadata retrievers made and not yet released. */
    @Implements(MediaMetadataRetriever.class)
    public static class CountedRetriever extends ShadowMediaMetadataRetriever {
        static int open;

        @Implementation
        protected void __constructor__() {
            // Each retriever constructed adds one; release takes it off again, so 0 means each one
            // made was released.
            open++;
        }

        @Implementation
        protected void release() {
            open--;
        }
    }

    /** Stands in for Android's media store: an audio table that answers the tab's SQL. */
    public static class AudioProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, which goes away with the provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The uri and the requested sort order are ignored; rows always come back in _id
            // order, which is the order they were inserted.
            return db.query("audio", projection, selection, selectionArgs, null, null, "_id");
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the table uri with the new row id appended, as a content provider insert
            // does.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("audio", null, values)));
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    private MainActivity main;
    private ShadowActivity.IntentForResult forSample;
    private ActivityController<ActivitySampleLoad> controller;
    private ActivitySampleLoad sampleLoad;
    private ListView list;

    @Before
    public void openTheLocalTab() {
        ContentProvider media = Robolectric.setupContentProvider(AudioProvider.class, MediaStore.AUTHORITY);
        // Each row is a path, a title and a duration in milliseconds; a null duration adds no
        // metadata for that path.
        String[][] audio = {{"/sdcard/Music/song.mp3", "Song", "45000"}, {"/sdcard/Beats/long.wav", "Long beat", "75000"},
                {"/sdcard/Music/voice.aac", "Voice", null}, {"/sdcard/Music/notes.ogg", "Notes", "1000"}, {"/sdcard/Music/broken.mp3", "Broken", null}};
        for (String[] row : audio) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, row[0]);
            values.put(MediaStore.Audio.Media.TITLE, row[1]);
            media.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (row[2] != null) ShadowMediaMetadataRetriever.addMetadata(row[0], MediaMetadataRetriever.METADATA_KEY_DURATION, row[2]);
        }
        // Reading metadata from broken.mp3 throws.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/Music/broken.mp3"), new RuntimeException("corrupt file"));
        // Every player reports a 45 s duration with no preparation delay, so a preview plays at
        // once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(45000, 0));
        // The count is static, so each test starts from 0.
        CountedRetriever.open = 0;

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.pads[0].performLongClick();
        forSample = shadowOf(main).getNextStartedActivityForResult();
        // The controller is kept so that a test can run the picker's lifecycle down to destroy.
        controller = Robolectric.buildActivity(ActivitySampleLoad.class, forSample.intent).setup();
        sampleLoad = controller.get();
        list = sampleLoad.findViewById(R.id.PhoneMusicList);
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int icon(View row) {
        return shadowOf(((ImageButton) row.findViewById(R.id.imageButton_preview)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsAudioWithTitleAndDuration() {
        // Five rows go in and four are listed. The durations are shown as text: 45000 ms gives
        // "45s" and 75000 ms gives 75 = 60 + 15, "1m 15s".
        assertEquals(4, list.getCount());
        assertEquals("Song", text(row(0), R.id.txtTitle));
        assertEquals("45s", text(row(0), R.id.txtDuration));
        assertEquals("1m 15s", text(row(1), R.id.txtDuration));
        assertEquals("---", text(row(2), R.id.txtDuration));
        assertEquals("---", text(row(3), R.id.txtDuration));
        assertEquals(0, CountedRetriever.open);
    }

    @Test
    public void searchNarrowsByPath() {
        ((SearchView) sampleLoad.findViewById(R.id.searchLocal)).setQuery("Beats", false);
        // The filter runs off the main thread, so the test waits. "Beats" matches long.wav's
        // folder, while the titles contain no "Beats".
        waitFor(() -> list.getCount() == 1);
        assertEquals("Long beat", text(row(0), R.id.txtTitle));
    }

    @Test
    public void previewPlaysStopsAndSwitches() {
        // The adapter has a single player, shared by every row.
        TabLocalSamples.MyCursorAdapter adapter = (TabLocalSamples.MyCursorAdapter) list.getAdapter();
        row(0).findViewById(R.id.imageButton_preview).performClick();
        assertTrue(adapter.mMediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_btn_stop, icon(row(0)));
        assertEquals(R.drawable.ic_btn_preview, icon(row(1)));

        row(1).findViewById(R.id.imageButton_preview).performClick();
        // Switching rows reuses the same player with the new file, and row 0 gets its preview icon
        // back.
        assertEquals(DataSource.toDataSource("/sdcard/Beats/long.wav"), shadowOf(adapter.mMediaPlayer).getDataSource());
        assertEquals(R.drawable.ic_btn_preview, icon(row(0)));
        assertEquals(R.drawable.ic_btn_stop, icon(row(1)));

        row(1).findViewById(R.id.imageButton_preview).performClick();
        // Clicking the row that is playing stops it.
        assertFalse(adapter.mMediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_btn_preview, icon(row(1)));

        // Back while a preview plays: the player goes with the screen.
        row(0).findViewById(R.id.imageButton_preview).performClick();
        sampleLoad.onBackPressed();
        controller.pause().stop().destroy();
        // The END state means the player was released once the screen was destroyed.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(adapter.mMediaPlayer).getState());
    }

    @Test
    public void tappedRowGoesOntoThePad() {
        // Tapping a row sets the picker's result and finishes it; the result is passed on by hand
        // below.
        row(1).performClick();
        assertTrue(sampleLoad.isFinishing());
        shadowOf(main).receiveResult(forSample.intent, shadowOf(sampleLoad).getResultCode(), shadowOf(sampleLoad).getResultIntent());
        // The pad takes the sample's title as its label.
        assertEquals("Long beat", main.pads[0].getText().toString());
        main.pads[0].performClick();
        assertEquals(DataSource.toDataSource("/sdcard/Beats/long.wav"), shadowOf(main.players[0]).getDataSource());
        assertTrue(main.players[0].isPlaying());
    }
}
