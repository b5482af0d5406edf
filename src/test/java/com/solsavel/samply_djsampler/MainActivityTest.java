package com.solsavel.samply_djsampler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void howToUseOpensTitled() {
        shadowOf(main).clickMenuItem(MainActivity.MENU_HOW_TO);
        Intent howto = shadowOf(main).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Howto.class, howto).setup().get();
        assertEquals("How to use", screen.getTitle().toString());
    }

    @Test
    public void sampleFromSampleLoadPlaysAndStops() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        main.pads[3].performClick();
        assertEquals("Long press a pad to load a sample onto it.", ShadowToast.getTextOfLatestToast());
        main.setButtons[1].performClick();
        main.pads[3].performLongClick();
        ShadowActivity.IntentForResult forSample = shadowOf(main).getNextStartedActivityForResult();

        // The local tab's folder browser answers under request code 10; ActivitySampleLoad hands it on.
        ActivitySampleLoad sampleLoad = Robolectric.buildActivity(ActivitySampleLoad.class, forSample.intent).setup().get();
        sampleLoad.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult forFile = shadowOf(sampleLoad).getNextStartedActivityForResult();
        assertEquals(FolderView.class.getName(), forFile.intent.getComponent().getClassName());
        shadowOf(sampleLoad).receiveResult(forFile.intent, Activity.RESULT_OK,
                new Intent().putExtra("path", "/sdcard/kick.wav").putExtra("name", "kick.wav"));
        assertTrue(sampleLoad.isFinishing());
        shadowOf(main).receiveResult(forSample.intent, shadowOf(sampleLoad).getResultCode(), shadowOf(sampleLoad).getResultIntent());

        assertEquals("kick.wav", main.pads[3].getText().toString());
        main.pads[3].performClick();
        assertTrue(main.players[19].isPlaying());
        assertEquals(DataSource.toDataSource("/sdcard/kick.wav"), shadowOf(main.players[19]).getDataSource());
        main.pads[3].performClick();
        assertNull(main.players[19]);
        main.setButtons[0].performClick();
        assertEquals("", main.pads[3].getText().toString());
    }

    @Test
    public void loadPackPutsItsTitlesOnThePads() {
        TestSupport.clearStore();
        String[] titles = new String[18];
        java.util.Arrays.fill(titles, "");
        titles[17] = "Snare";
        TestSupport.storePack("Club", titles);

        shadowOf(main).clickMenuItem(MainActivity.MENU_LOAD_PACK);
        ShadowActivity.IntentForResult forPack = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivitySetLoad.class.getName(), forPack.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(forPack.intent, Activity.RESULT_OK, new Intent().putExtra("packName", "Club"));
        assertEquals("Club drums", main.setButtons[1].getText().toString());
        assertEquals("Set 3", main.setButtons[2].getText().toString());
        assertEquals(0xFF405062, ((ColorDrawable) main.setButtons[2].getBackground()).getColor());
        main.setButtons[1].performClick();
        assertEquals("Snare", main.pads[1].getText().toString());
        assertEquals(0xFF102030 + 17, ((ColorDrawable) main.pads[1].getBackground()).getColor());

        shadowOf(main).receiveResult(forPack.intent, Activity.RESULT_OK, new Intent().putExtra("packName", "Default preset"));
        assertEquals("", main.pads[1].getText().toString());
        assertEquals("Set 2", main.setButtons[1].getText().toString());
    }
}
