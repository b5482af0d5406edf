package com.solsavel.samply_djsampler;

import static com.solsavel.samply_djsampler.TestSupport.REALM;
import static com.solsavel.samply_djsampler.TestSupport.storePack;
import static com.solsavel.samply_djsampler.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ActivitySetLoadTest {

    private ActivitySetLoad setLoad;
    private ListView list;

    @Before
    public void storeTwoPacks() {
        TestSupport.clearStore();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        storePack("Club", "Kick", "", "Clap");
        storePack("Chill", "Pad");
        setLoad = Robolectric.buildActivity(ActivitySetLoad.class).setup().get();
        list = setLoad.findViewById(R.id.list);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) rows.add((String) list.getItemAtPosition(i));
        return rows;
    }

    private MaterialDialog longPress(String pack) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, rows().indexOf(pack), 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listFilterAndPickIntoMainActivity() {
        assertEquals(List.of("Default preset", "Club", "Chill"), rows());
        ((EditText) setLoad.findViewById(R.id.loadListFilter)).setText("Chi");
        waitFor(() -> rows().equals(List.of("Chill")));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(MainActivity.MENU_LOAD_PACK);
        Intent forPack = shadowOf(main).getNextStartedActivityForResult().intent;
        list.performItemClick(null, 0, 0);
        assertTrue(setLoad.isFinishing());
        assertEquals("Chill", shadowOf(setLoad).getResultIntent().getStringExtra("packName"));
        shadowOf(main).receiveResult(forPack, shadowOf(setLoad).getResultCode(), shadowOf(setLoad).getResultIntent());
        assertEquals("Pad", main.pads[0].getText().toString());
        assertEquals("Chill drums", main.setButtons[1].getText().toString());
    }

    @Test
    public void renameRefusesATakenNameRenamesEveryRowAndLoads() {
        assertNull(longPress("Default preset"));

        longPress("Club").getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        rename.getInputEditText().setText("Chill");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Set with this name already exists.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Default preset", "Club", "Chill"), rows());

        rename.getInputEditText().setText("Techno");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(List.of("Default preset", "Techno", "Chill"), rows());
        assertEquals(0, REALM.where(Samples.class).equalTo("name", "Club").findAll().size());
        assertEquals(3, REALM.where(Samples.class).equalTo("name", "Techno").findAll().size());
        assertEquals(6, REALM.where(Sets.class).equalTo("name", "Techno").findAll().size());

        longPress("Techno").getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("Techno", shadowOf(setLoad).getResultIntent().getStringExtra("packName"));
    }

    @Test
    public void deleteRemovesThePackAndItsRows() {
        longPress("Club").getActionButton(DialogAction.NEUTRAL).performClick();
        assertEquals(List.of("Default preset", "Chill"), rows());
        assertEquals(0, REALM.where(Samples.class).equalTo("name", "Club").findAll().size());
        assertEquals(0, REALM.where(Sets.class).equalTo("name", "Club").findAll().size());
        assertEquals(1, REALM.where(Samples.class).equalTo("name", "Chill").findAll().size());

        // While the filter shows some rows, a deleted pack leaves them too.
        ((EditText) setLoad.findViewById(R.id.loadListFilter)).setText("Ch");
        waitFor(() -> rows().equals(List.of("Chill")));
        longPress("Chill").getActionButton(DialogAction.NEUTRAL).performClick();
        waitFor(() -> rows().isEmpty());
    }

    @Test
    public void exportThenImportGivesBackThePack() throws Exception {
        File sample = new File(Environment.getExternalStorageDirectory(), "Music/kick.wav");
        sample.getParentFile().mkdirs();
        Files.write(sample.toPath(), new byte[] {1, 2, 3});
        REALM.beginTransaction();
        REALM.where(Samples.class).equalTo("name", "Club").findFirst().setURL(sample.getPath());
        REALM.commitTransaction();

        setLoad.findViewById(R.id.exportPack).performClick();
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        File archive = new File(Environment.getExternalStorageDirectory(), "Samply/Club.samply");
        assertEquals("Successfully exported sample pack to: " + archive.getPath(), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[] {"Club.samply"}, archive.getParentFile().list());

        setLoad.findViewById(R.id.importPack).performClick();
        ShadowActivity.IntentForResult explorer = shadowOf(setLoad).getNextStartedActivityForResult();
        assertEquals(ImportExplorer.class.getName(), explorer.intent.getComponent().getClassName());
        shadowOf(setLoad).receiveResult(explorer.intent, Activity.RESULT_OK,
                new Intent().putExtra("path", archive.getPath()).putExtra("name", "Club"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Default preset", "Club", "Chill", "Club 1"), rows());

        List<Samples> original = REALM.where(Samples.class).equalTo("name", "Club").findAll();
        List<Samples> imported = REALM.where(Samples.class).equalTo("name", "Club 1").findAll();
        assertEquals(original.size(), imported.size());
        for (int i = 0; i < original.size(); i++) {
            assertEquals(original.get(i).getTitle(), imported.get(i).getTitle());
            assertEquals(original.get(i).getColor(), imported.get(i).getColor());
            assertEquals(original.get(i).getVolume(), imported.get(i).getVolume(), 0f);
            assertEquals(original.get(i).getLooping(), imported.get(i).getLooping());
        }
        File unpacked = new File(Environment.getExternalStorageDirectory(), "Samply/Club/kick.wav");
        assertEquals(unpacked.getPath(), imported.get(0).getURL());
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(unpacked.toPath()));
        assertEquals("", imported.get(1).getURL());
        List<Sets> sets = REALM.where(Sets.class).equalTo("name", "Club 1").findAll();
        assertEquals("Club drums", sets.get(1).getTitle());
        assertEquals("", sets.get(2).getTitle());
        assertEquals(0xFF405062, sets.get(2).getColor());
    }

    private void assertRefused(String name, String[][] files) throws Exception {
        File archive = new File(Environment.getExternalStorageDirectory(), name + ".samply");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            for (String[] file : files) {
                zip.putNextEntry(new ZipEntry(file[0]));
                zip.write(file[1].getBytes());
            }
        }
        setLoad.findViewById(R.id.importPack).performClick();
        shadowOf(setLoad).receiveResult(shadowOf(setLoad).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("path", archive.getPath()).putExtra("name", name));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Could not import the sample pack. Please try again or contact us.", ShadowToast.getTextOfLatestToast());
        assertNull(REALM.where(Saved.class).equalTo("name", name).findFirst());
        assertFalse(rows().contains(name));
    }

    @Test
    public void archiveWithUnevenOrMissingFilesIsRefused() throws Exception {
        assertRefused("broken", new String[][] {{"sampleNames.txt", "--\n--\n"}, {"buttonColors.txt", "1\n"}, {"buttonTitles.txt", "A\n"},
                {"sampleVolumes.txt", "1.0\n"}, {"sampleLoops.txt", "false\n"}, {"setTitles.txt", "S\n"}, {"setColors.txt", "2\n"}});
        assertRefused("notes", new String[][] {{"notes.txt", "no pack here\n"}});
    }
}
