package com.solsavel.samply_djsampler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FolderBrowsersTest {

    private final File root = Environment.getExternalStorageDirectory();

    private File file(String path) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /** The names the rows show. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    private static void click(ListView list, String row) {
        list.performItemClick(null, rows(list).indexOf(row), 0);
    }

    @Test
    public void folderViewBrowsesAudioAndReturnsTheFile() throws IOException {
        File kick = file("Music/kick.wav");
        file("Music/notes.txt");
        file("Music/Loops/loop.aac");
        file("top.mp3");
        file("KICK.WAV");
        Activity folderView = Robolectric.buildActivity(FolderView.class).setup().get();
        assertEquals("Supported media files: 'MP3', 'WAV', 'AAC'.", ShadowToast.getTextOfLatestToast());
        ListView list = folderView.findViewById(R.id.folderListView);
        assertEquals(Set.of("Music", "top.mp3"), Set.copyOf(rows(list)));

        click(list, "Music");
        assertEquals(Set.of("...", "Loops", "kick.wav"), Set.copyOf(rows(list)));
        click(list, "Loops");
        assertEquals(List.of("...", "loop.aac"), rows(list));
        folderView.onBackPressed();
        assertEquals(Set.of("...", "Loops", "kick.wav"), Set.copyOf(rows(list)));
        click(list, "...");
        assertEquals(Set.of("Music", "top.mp3"), Set.copyOf(rows(list)));
        folderView.onBackPressed();
        assertTrue(folderView.isFinishing());

        Activity again = Robolectric.buildActivity(FolderView.class).setup().get();
        assertEquals(1, ShadowToast.shownToastCount());
        list = again.findViewById(R.id.folderListView);
        click(list, "Music");
        click(list, "kick.wav");
        Intent result = shadowOf(again).getResultIntent();
        assertEquals(kick.getAbsolutePath(), result.getStringExtra("path"));
        assertEquals("kick.wav", result.getStringExtra("name"));

        // Storage that can't be listed, as without the permission, shows no rows.
        ShadowEnvironment.setExternalStorageDirectory(new File(root, "unreadable").toPath());
        assertEquals(List.of(), rows(Robolectric.buildActivity(FolderView.class).setup().get().findViewById(R.id.folderListView)));
    }

    @Test
    public void importExplorerListsPacksAndReturnsTheNameWithoutExtension() throws IOException {
        File pack = file("Samply/set.v2.samply");
        file("Samply/kick.wav");
        file("Samply/old.SAMPLY");
        Activity explorer = Robolectric.buildActivity(ImportExplorer.class).setup().get();
        ListView list = explorer.findViewById(R.id.folderListView);
        assertEquals(List.of("Samply"), rows(list));
        click(list, "Samply");
        assertEquals(List.of("...", "set.v2.samply"), rows(list));
        click(list, "set.v2.samply");
        Intent result = shadowOf(explorer).getResultIntent();
        assertEquals(pack.getAbsolutePath(), result.getStringExtra("path"));
        assertEquals("set.v2", result.getStringExtra("name"));
    }
}
