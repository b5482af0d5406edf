/*
 * Lists the sample packs saved in a Realm database, returns the pack the user picks to the calling
 * activity, and handles renaming, deleting, exporting and importing packs. A pack is one Saved row
 * plus Samples rows (one per button) and Sets rows, all tied together only by the same name
 * string, so rename and delete change all three tables inside one transaction. Export runs as a
 * background task that writes seven text files (one value per line), zips them together with the
 * audio files they point to, and renames the archive to .samply. Import starts from the
 * ImportExplorer result. It unzips an archive into a folder and parses the same text files into
 * this activity's shared arrays, and save turns those arrays into new Realm rows. updateArrayList
 * brings the name list and the adapter back in step after each change.
 */
package com.solsavel.samply_djsampler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ActivitySetLoad extends AutoOrientationActivity {

    ListView savedView;
    FloatingActionMenu floatingActionMenu;
    FloatingActionButton exportPack, importPack;
    /**
     * Latest query of every Saved row. updateArrayList replaces it, and so does the import task
     * when it rebuilds the list.
     */
    RealmResults<Saved> saveds;
    /**
     * Pack names in display order, with "Default preset" always first. The import task also checks
     * this list for name clashes before it saves.
     */
    ArrayList<String> arrayList;
    /**
     * Raw ArrayAdapter that holds its own copy of the names. Filtering and refilling act on that
     * copy, not on arrayList.
     */
    ArrayAdapter arrayAdapter;
    /**
     * Pack name captured on a long press. The rename, load and delete callbacks read it later,
     * after the dialog has closed over it, so nothing may change it while the action dialog is
     * open.
     */
    String floatingString;
    /**
     * Set by the export button. The next row tap exports that pack instead of returning it, and
     * the tap handler then clears the flag.
     */
    boolean exporting;
    /**
     * Per-button import buffers split in two halves. The UP arrays hold buttons 0–47 at the same
     * index, and the Down arrays hold buttons 48–95 at index button − 48, so button 50 lives in
     * slot 2 of each Down array.
     */
    String setUP[] = new String[48];
    String setDown[] = new String[48];
    String titleUP[] = new String[48];
    String titleDown[] = new String[48];
    /**
     * Six per-set slots filled by import. save writes all six as Sets rows, however many lines the
     * set files actually had.
     */
    String setTitle[] = new String[6];
    int setColor[] = new int[6];
    /**
     * Button colors as ints and volumes as floats, split into the same two 48-slot halves as the
     * sample paths.
     */
    int bcUP[] = new int[48];
    int bcDown[] = new int[48];
    float volumeUP[] = new float[48];
    float volumeDown[] = new float[48];
    /**
     * Looping flags per button, same split. A flag is true only if its exported line read exactly
     * "true".
     */
    boolean loopingUp[] = new boolean[48];
    boolean loopingDown[] = new boolean[48];
    /**
     * Number of Samples rows save creates. The import task sets it to the common line count of the
     * five button files before it calls save.
     */
    int limit = 0;
    /**
     * Realm instance for the UI thread, used by the list, rename and delete. Each background task
     * opens and closes its own instance, because a Realm instance belongs to the thread that
     * opened it.
     */
    Realm realm;

    /**
     * Binds the views, opens the Realm, fills the list and attaches the filter, tap, long-press
     * and button listeners. All later work happens in those callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_list);

        savedView = (ListView) findViewById(R.id.list);
        exportPack = (FloatingActionButton) findViewById(R.id.exportPack);
        importPack = (FloatingActionButton) findViewById(R.id.importPack);

        floatingActionMenu = (FloatingActionMenu) findViewById(R.id.fabMenu);

        // The export button starts nothing by itself. It only arms export mode and asks the user
        // to tap a pack.
        exportPack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exporting = true;
                Toast.makeText(ActivitySetLoad.this, "Choose the pack you want to export.", Toast.LENGTH_SHORT).show();
                // The menu is closed with animation so the list is uncovered for the choice that
                // follows.
                if (floatingActionMenu.isOpened())
                    floatingActionMenu.close(true);
            }
        });

        // Request code 5 marks the ImportExplorer result. onActivityResult checks for the same
        // code before it starts an import.
        importPack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ActivitySetLoad.this, ImportExplorer.class);
                startActivityForResult(i, 5);
                if (floatingActionMenu.isOpened())
                    floatingActionMenu.close(true);
            }
        });

        // Default configuration. Both background tasks build the same default, so every instance
        // works on the same database file.
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder().build();
        realm = Realm.getInstance(realmConfiguration);

        arrayList = new ArrayList<>();

        // This runs before the adapter exists, so only arrayList is filled here. The null check
        // inside updateArrayList skips the adapter step on this first call.
        updateArrayList();


        // The adapter keeps its own copy of arrayList, which its filter replaces. updateArrayList
        // hands every later change on to it.
        arrayAdapter = new ArrayAdapter<String>(this, R.layout.setlist_row, new ArrayList<String>(arrayList));

        savedView.setAdapter(arrayAdapter);

        EditText editText = (EditText) findViewById(R.id.loadListFilter);
        // Every keystroke filters again on the current text. updateArrayList reads the same field,
        // so a refilled list keeps the filter the user typed.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The filter works on the adapter's copy of the names and updates the ListView
                // when it finishes.
                ActivitySetLoad.this.arrayAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Positions come from the adapter's filtered rows, so getItemAtPosition gives the name
        // actually shown at the tapped row, even while a filter hides others.
        savedView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                if (exporting) {
                    // The flag is cleared right after the task starts, so each press of the export
                    // button exports exactly one pack.
                    new export(ActivitySetLoad.this, savedView, (String) savedView.getItemAtPosition(position)).execute();
                    exporting = false;
                } else {
                    // Normal mode: the tapped name goes back to the caller as the "packName" extra
                    // with RESULT_OK, and the activity closes.
                    Intent returnIntent = new Intent();
                    String selectedString = (String) savedView.getItemAtPosition(position);
                    returnIntent.putExtra("packName", selectedString);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        });

        // A long press opens the action dialog for every row except "Default preset", which has no
        // Realm rows to rename or delete. Returning true consumes the long click, so the normal
        // tap handler is not triggered as well.
        savedView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                floatingString = (String) savedView.getItemAtPosition(position);
                if (!floatingString.equals("Default preset")) {
                    // RENAME is the positive button, LOAD the negative and DELETE the neutral, and
                    // each is handled in its own callback below.
                    new MaterialDialog.Builder(ActivitySetLoad.this).title("Choose Action").positiveText("RENAME").negativeText("LOAD").neutralText("DELETE")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                                    // The input callback does nothing. The new name is read from
                                    // the input field when the RENAME button is pressed.
                                    new MaterialDialog.Builder(ActivitySetLoad.this).title("Rename").inputType(InputType.TYPE_CLASS_TEXT).input("Pack name", null, new MaterialDialog.InputCallback() {
                                        @Override
                                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {

                                        }
                                    }).positiveText("RENAME").negativeText("CANCEL").onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // The typed text is taken exactly as entered, with no
                                            // trimming, so "Drums " and "Drums" count as different
                                            // names.
                                            final String newName = dialog.getInputEditText().getText().toString();
                                            // A rename goes ahead only if no Saved row already
                                            // uses the new name. Names are the only link between a
                                            // pack's rows, so two packs with one name would merge
                                            // their Samples and Sets.
                                            Saved s = realm.where(Saved.class).equalTo("name", newName).findFirst();
                                            if (s == null) {
                                                realm.beginTransaction();
                                                // The Saved row and every Samples and Sets row with
                                                // the old name get the new name in one transaction,
                                                // which keeps the three tables linked.
                                                Saved rename = realm.where(Saved.class).equalTo("name", floatingString).findFirst();
                                                rename.setName(newName);
                                                RealmResults<Samples> results = realm.where(Samples.class).equalTo("name", floatingString).findAll();
                                                // The loop runs from the last index down. If the
                                                // live results drop rows whose name no longer
                                                // matches, the rows still to visit keep their
                                                // indices.
                                                for (int i = results.size() - 1; i >= 0; i--) {
                                                    results.get(i).setName(newName);
                                                }
                                                RealmResults<Sets> setsRealmResults = realm.where(Sets.class).equalTo("name", floatingString).findAll();
                                                // The same backward walk renames the pack's set
                                                // rows.
                                                for (int i = setsRealmResults.size() - 1; i >= 0; i--) {
                                                    setsRealmResults.get(i).setName(newName);
                                                }
                                                realm.commitTransaction();
                                                dialog.dismiss();
                                                // The list is rebuilt only after the commit, so the
                                                // new name comes from the stored Saved rows.
                                                updateArrayList();
                                                arrayAdapter.notifyDataSetChanged();
                                            } else {
                                                Toast.makeText(ActivitySetLoad.this, "Set with this name already exists.", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                        }
                                    }).show();
                                }
                            }).
                            onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // LOAD returns the long-pressed name to the caller exactly as
                                    // a plain tap would.
                                    Intent returnIntent = new Intent();

                                    Log.i("STRING NAME", floatingString);
                                    returnIntent.putExtra("packName", floatingString);
                                    setResult(RESULT_OK, returnIntent);
                                    finish();
                                }
                            }).
                            onNeutral(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Deletion is immediate, with no confirmation. The list is
                                    // then rebuilt so the row disappears.
                                    removeSet(floatingString);
                                    updateArrayList();
                                    arrayAdapter.notifyDataSetChanged();
                                }
                            }).show();
                }
                return true;
            }
        });
    }

    /**
     * Deletes the Saved row named s and every Samples and Sets row with the same name, in one
     * transaction on the UI-thread Realm. Callers pass a name taken from the list, which is built
     * from Saved rows.
     */
    public void removeSet(String s) {
        realm.beginTransaction();
        Saved saved = realm.where(Saved.class).equalTo("name", s).findFirst();
        saved.deleteFromRealm();
        RealmResults<Samples> results = realm.where(Samples.class).equalTo("name", s).findAll();
        // Deleting shrinks the results, so the walk goes from the end down and the rows still to
        // delete keep their indices.
        for (int i = results.size() - 1; i >= 0; i--) {
            results.get(i).deleteFromRealm();
        }
        RealmResults<Sets> setsRealmResults = realm.where(Sets.class).equalTo("name", s).findAll();
        for (int i = setsRealmResults.size() - 1; i >= 0; i--) {
            setsRealmResults.get(i).deleteFromRealm();
        }
        realm.commitTransaction();
    }

    /**
     * Rebuilds arrayList from every Saved row in query order, after the fixed default entry, then
     * refills the adapter if it exists.
     */
    public void updateArrayList() {
        saveds = realm.where(Saved.class).findAll();
        arrayList.clear();
        // "Default preset" is always row 0 and is never stored in Realm.
        arrayList.add("Default preset");
        // Each stored pack adds one row, so the list has one more row than the Saved table has
        // rows.
        for (Saved saved : saveds) {
            arrayList.add(saved.getName());
        }
        if (arrayAdapter != null) {
            // The adapter's rows are refilled and filtered again by the text in the filter field.
            arrayAdapter.clear();
            arrayAdapter.addAll(arrayList);
            arrayAdapter.getFilter().filter(((EditText) findViewById(R.id.loadListFilter)).getText());
        }
    }

    /**
     * Only a RESULT_OK answer with request code 5 starts an import. It reads the archive path and
     * the pack name from the "path" and "name" extras. The printed lines only trace the flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("RESULT");
        if (resultCode == RESULT_OK) {
            System.out.println("OK");
            switch (requestCode) {
                case 5:
                    System.out.println("UNPACKING");
                    // The import runs in the background. Its onPostExecute refreshes the list once
                    // it has finished.
                    new packImport(ActivitySetLoad.this, data.getStringExtra("path"), data.getStringExtra("name")).execute();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes one pack's buttons and sets to text files and zips them together with the sample
     * audio. The archive is then renamed to .samply. succeeded carries the outcome to
     * onPostExecute.
     */
    public class export extends AsyncTask<Void, Void, Void> {

        Activity activity;
        String name;
        ListView savedView;
        /**
         * Starts true, and any caught I/O failure in either phase sets it to false.
         */
        boolean succeeded = true;
        /**
         * Absolute path of the final .samply file, shown in the success toast.
         */
        String exPath;
        /**
         * The progress dialog is built in the constructor on the UI thread, and the task shows it
         * before the background work and dismisses it afterwards.
         */
        ProgressDialog dialog;

        public export(Activity activity, ListView savedView, String name) {
            this.activity = activity;
            this.savedView = savedView;
            this.name = name;
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            // This runs on the UI thread before doInBackground, so the dialog is visible for the
            // whole export.
            dialog.setMessage("Exporting pack...");
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The dialog is dismissed only if it is still showing.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // succeeded stays true unless an I/O step failed. exPath is set only on the zipping
            // path.
            if (succeeded) {
                Toast.makeText(activity, "Successfully exported sample pack to: " + exPath, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, "Could not export the sample pack. Please try again or contact us.", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Runs on a worker thread, so it opens its own Realm and closes it at the end on both the
         * success and the failure path.
         */
        @Override
        protected Void doInBackground(Void... params) {
            RealmConfiguration realmConfiguration = new RealmConfiguration.Builder().build();
            Realm newRealm = Realm.getInstance(realmConfiguration);
            File sampleNames, buttonColors, buttonTitles, sampleVolumes, sampleLoops, setTitles, setColors;
            FileOutputStream streamNames, streamColors, streamTitles, streamVolumes, streamLoops, streamSTitles, streamSColors;
            // The staging folder sits under Samply on external storage and is named after the
            // calling thread's CPU time in milliseconds (SystemClock.currentThreadTimeMillis), not
            // the wall-clock time.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Samply/" + SystemClock.currentThreadTimeMillis() + "/";
            File pathFile = new File(path);
            // mkdirs also creates the Samply parent folder the first time.
            if (!pathFile.isDirectory()) {
                pathFile.mkdirs();
            }
            // Seven text files with one value per line. Import treats line n of every button file
            // as button n, so each of the five button files gets exactly one line per Samples row,
            // in the same order.
            sampleNames = new File(path, "sampleNames.txt");
            buttonColors = new File(path, "buttonColors.txt");
            buttonTitles = new File(path, "buttonTitles.txt");
            sampleVolumes = new File(path, "sampleVolumes.txt");
            sampleLoops = new File(path, "sampleLoops.txt");
            setTitles = new File(path, "setTitles.txt");
            setColors = new File(path, "setColors.txt");
            ArrayList<File> fileList = new ArrayList<File>();

            try {

                streamNames = new FileOutputStream(sampleNames);
                streamColors = new FileOutputStream(buttonColors);
                streamTitles = new FileOutputStream(buttonTitles);
                streamVolumes = new FileOutputStream(sampleVolumes);
                streamLoops = new FileOutputStream(sampleLoops);
                streamSTitles = new FileOutputStream(setTitles);
                streamSColors = new FileOutputStream(setColors);
                // Only the samples of the chosen pack, matched by name. The loop position becomes
                // the line number in every button file.
                RealmResults<Samples> samples = newRealm.where(Samples.class).equalTo("name", name).findAll();
                for (int sampleIndex = 0; sampleIndex < samples.size(); sampleIndex++) {
                    Samples s = samples.get(sampleIndex);
                    // The stored URL is used as a file path. Only its final name component goes
                    // into sampleNames, and import joins it to its own extraction folder.
                    File f = new File(s.getURL());
                    // Each audio file that exists is added once, so two buttons that share a file
                    // give one zip entry. Files that are missing on disk stay out of the archive
                    // but are still named in sampleNames.
                    if (f.exists() && !fileList.contains(f)) {
                        fileList.add(f);
                    }
                    // A button without a file name writes "--" instead of an empty line, so the
                    // line counts stay aligned. For a URL "" the name is "", which writes "--",
                    // and import turns that back into "".
                    if (!f.getName().isEmpty() && !f.getName().equals("")) {
                        streamNames.write((f.getName() + "\n").getBytes());
                    } else {
                        streamNames.write("--\n".getBytes());
                    }
                    streamColors.write((s.getColor() + "\n").getBytes());
                    // Titles are checked after trimming, so a title of spaces also becomes "--".
                    // Non-blank titles are written untrimmed.
                    if (!s.getTitle().trim().isEmpty() && !s.getTitle().equals("")) {
                        streamTitles.write((s.getTitle() + "\n").getBytes());
                    } else {
                        streamTitles.write("--\n".getBytes());
                    }
                    // The volume is written as Java prints a float (for example "0.75"), and the
                    // loop flag as "true" or "false". Import reads them back with Float.parseFloat
                    // and an exact "true" match.
                    streamVolumes.write((s.getVolume() + "\n").getBytes());
                    streamLoops.write((s.getLooping() + "\n").getBytes());
                }
                // One title line and one color line per Sets row of the pack. Empty titles get the
                // same "--" placeholder.
                RealmResults<Sets> setsRealmResults = newRealm.where(Sets.class).equalTo("name", name).findAll();
                for (int i = 0; i < setsRealmResults.size(); i++) {
                    if (!setsRealmResults.get(i).getTitle().equals("") && !setsRealmResults.get(i).getTitle().isEmpty()) {
                        streamSTitles.write((setsRealmResults.get(i).getTitle() + "\n").getBytes());
                    } else {
                        streamSTitles.write("--\n".getBytes());
                    }
                    streamSColors.write((setsRealmResults.get(i).getColor() + "\n").getBytes());
                }
                // Every stream is closed before zipping, so the text files are complete on disk
                // when they are read back.
                streamNames.close();
                streamColors.close();
                streamTitles.close();
                streamVolumes.close();
                streamLoops.close();
                streamSColors.close();
                streamSTitles.close();
                // The seven text files are appended after the audio files, so they become the last
                // zip entries.
                fileList.add(sampleNames);
                fileList.add(buttonColors);
                fileList.add(buttonTitles);
                fileList.add(sampleVolumes);
                fileList.add(sampleLoops);
                fileList.add(setTitles);
                fileList.add(setColors);

            } catch (FileNotFoundException e) {
                // Any file error clears succeeded. That skips zipping and makes onPostExecute show
                // the failure toast.
                succeeded = false;
                e.printStackTrace();
            } catch (IOException e) {
                succeeded = false;
                e.printStackTrace();
            }
            // Zipping runs only if all seven text files were written.
            if (succeeded) {
                // The archive is first written as <pack name>.zip directly in the Samply folder,
                // next to the staging folder.
                File zipFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Samply/", name + ".zip");
                ZipOutputStream zipOutputStream = null;
                try {
                    zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile));

                    for (int i = 0; i < fileList.size(); i++) {

                        // Each file is copied in 1024-byte chunks into its own entry. The entry
                        // holds only the bare file name, so the archive is flat.
                        byte[] buffer = new byte[1024];
                        FileInputStream fileInputStream = new FileInputStream(fileList.get(i));
                        zipOutputStream.putNextEntry(new ZipEntry(fileList.get(i).getName()));
                        int length;
                        // read returns the count of bytes actually filled, and only that many are
                        // written. The loop stops at end of file.
                        while ((length = fileInputStream.read(buffer)) > 0) {
                            zipOutputStream.write(buffer, 0, length);
                        }
                        // Each entry is closed before the next one opens, and the input file is
                        // closed right after.
                        zipOutputStream.closeEntry();
                        fileInputStream.close();
                    }
                    zipOutputStream.close();
                } catch (FileNotFoundException e) {
                    succeeded = false;
                    e.printStackTrace();
                } catch (IOException e) {
                    succeeded = false;
                    e.printStackTrace();
                }
                // The finished zip is renamed to <pack name>.samply in the same folder. This
                // rename and the cleanup below run even if zipping set succeeded to false.
                File zipOutputFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Samply/", name + ".samply");
                zipFile.renameTo(zipOutputFile);

                exPath = zipOutputFile.getAbsolutePath();
                // The staging folder is emptied file by file and then removed. Only the seven text
                // files were created in it.
                if (pathFile.isDirectory()) {
                    for (File textFile : pathFile.listFiles()) textFile.delete();
                    pathFile.delete();
                }
            }
            newRealm.close();
            return null;
        }
    }

    /**
     * Background task that unpacks an archive into a folder named after the pack, parses its text
     * files into the activity's shared arrays, and saves them as a new pack through save. It sets
     * succeeded only after the save, so any early return reports failure.
     */
    public class packImport extends AsyncTask<Void, Void, Void> {

        /**
         * Starts false and turns true only after the pack has been saved.
         */
        boolean succeeded = false;
        /**
         * path is the archive to read. name is the extraction folder name and the starting point
         * for the new pack's name.
         */
        String path, name;
        Activity activity;
        ProgressDialog dialog;

        public packImport(Activity activity, String path, String name) {
            this.path = path;
            this.name = name;
            this.activity = activity;
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Importing pack...");
            dialog.show();
        }

        /**
         * On success the list is refreshed on the UI thread, and the adapter picks up the
         * arrayList contents the background step rebuilt.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (succeeded) {
                Toast.makeText(activity, "Successfully imported the sample pack.", Toast.LENGTH_LONG).show();
                updateArrayList();
                arrayAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(activity, "Could not import the sample pack. Please try again or contact us.", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The archive path comes unchanged from the ImportExplorer result.
            File samplePack = new File(path);
            // Extraction folder Samply/<name>/. The imported Samples rows point at audio files
            // inside it, so it stays in place after import and only the text files are deleted
            // from it.
            String exportPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Samply/" + name + "/";
            File exportFile = new File(exportPath);
            if (!exportFile.isDirectory()) {
                exportFile.mkdirs();
            }
            // If the archive is missing, extraction is skipped and the checks on the text files
            // below decide the outcome.
            if (samplePack.exists()) {
                System.out.println("EXISTS");

                InputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(samplePack.getAbsolutePath());
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                    // The stream is buffered and read as a zip, one entry at a time in archive
                    // order.
                    ZipInputStream zipInputStream = new ZipInputStream(bufferedInputStream);
                    ZipEntry zipEntry;
                    byte[] buffer = new byte[1024];
                    int count;

                    while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                        String filename = zipEntry.getName();

                        // Directory entries only create folders, and nothing is written for them.
                        if (zipEntry.isDirectory()) {
                            File fmd = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Samply/" + filename);
                            fmd.mkdirs();
                            continue;
                        }

                        // File entries are written at the extraction folder plus the entry name.
                        // An exported archive has flat entry names, so its files land directly in
                        // the pack folder.
                        File outFile = new File(exportPath + filename);
                        // skip entries that would end up outside the pack folder
                        if (!outFile.getCanonicalPath().startsWith(exportFile.getCanonicalPath() + File.separator)) {
                            zipInputStream.closeEntry();
                            continue;
                        }

                        // An existing file with the same name is overwritten.
                        FileOutputStream fileOutputStream = new FileOutputStream(outFile);

                        // Within an entry, read returns -1 at the entry's end, which ends the copy
                        // for that file only.
                        while ((count = zipInputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, count);
                        }

                        fileOutputStream.close();
                        zipInputStream.closeEntry();
                    }

                    zipInputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            // These are the same seven file names the export writes, now looked up in the
            // extraction folder.
            File sampleNames = new File(exportPath + "sampleNames" + ".txt");
            File buttonColors = new File(exportPath + "buttonColors" + ".txt");
            File buttonTitles = new File(exportPath + "buttonTitles" + ".txt");
            File sampleVolumes = new File(exportPath + "sampleVolumes" + ".txt");
            File sampleLoops = new File(exportPath + "sampleLoops" + ".txt");
            File setTitles = new File(exportPath + "setTitles" + ".txt");
            File setColors = new File(exportPath + "setColors" + ".txt");
            // Import proceeds only when the five per-button files exist. The set title and set
            // color files are opened below as well, and the import fails without them.
            if (sampleNames.exists() && buttonColors.exists() && buttonTitles.exists() && sampleVolumes.exists() && sampleLoops.exists()) {
                // One line counter per file. The five button counters are compared after parsing
                // to confirm the files line up.
                int line = 0;
                int lineBC = 0;
                int lineBT = 0;
                int lineSV = 0;
                int lineSL = 0;
                int lineSET = 0;
                int lineSEC = 0;
                try {
                    FileInputStream inputStreamSN = new FileInputStream(sampleNames);
                    FileInputStream inputStreamBC = new FileInputStream(buttonColors);
                    FileInputStream inputStreamBT = new FileInputStream(buttonTitles);
                    FileInputStream inputStreamSV = new FileInputStream(sampleVolumes);
                    FileInputStream inputStreamSL = new FileInputStream(sampleLoops);
                    FileInputStream inputStreamSET = new FileInputStream(setTitles);
                    FileInputStream inputStreamSEC = new FileInputStream(setColors);
                    // Each file gets its own Scanner. hasNext followed by nextLine reads one value
                    // per line.
                    Scanner readerSN = new Scanner(new InputStreamReader(inputStreamSN));
                    Scanner readerBC = new Scanner(new InputStreamReader(inputStreamBC));
                    Scanner readerBT = new Scanner(new InputStreamReader(inputStreamBT));
                    Scanner readerSV = new Scanner(new InputStreamReader(inputStreamSV));
                    Scanner readerSL = new Scanner(new InputStreamReader(inputStreamSL));
                    Scanner readerSET = new Scanner(new InputStreamReader(inputStreamSET));
                    Scanner readerSEC = new Scanner(new InputStreamReader(inputStreamSEC));
                    while (readerSN.hasNext()) {
                        String sampleName = readerSN.nextLine();
                        if (line < 48) {
                            if (!sampleName.equals("--") && !sampleName.isEmpty()) {
                                setUP[line] = exportPath + sampleName;
                            } else {
                                setUP[line] = "";
                            }
                        } else {
                            if (!sampleName.equals("--") && !sampleName.isEmpty()) {
                                setDown[line - 48] = exportPath + sampleName;
                            } else {
                                setDown[line - 48] = "";
                            }
                        }
                        line++;
                    }
                    // Titles use the same 48-slot split, and the "--" placeholder turns back into
                    // an empty title.
                    while (readerBT.hasNext()) {
                        String buttonTitle = readerBT.nextLine();
                        if (lineBT < 48) {
                            if (!buttonTitle.equals("--") && !buttonTitle.isEmpty()) {
                                titleUP[lineBT] = buttonTitle;
                            } else {
                                titleUP[lineBT] = "";
                            }
                        } else {
                            if (!buttonTitle.equals("--") && !buttonTitle.isEmpty()) {
                                titleDown[lineBT - 48] = buttonTitle;
                            } else {
                                titleDown[lineBT - 48] = "";
                            }
                        }
                        lineBT++;
                    }
                    while (readerBC.hasNext()) {
                        int buttonColor = Integer.parseInt(readerBC.nextLine());
                        if (lineBC < 48) {
                            bcUP[lineBC] = buttonColor;
                        } else {
                            bcDown[lineBC - 48] = buttonColor;
                        }
                        lineBC++;
                    }
                    // Volumes are parsed as floats with the same split, reversing the float text
                    // the export wrote.
                    while (readerSV.hasNext()) {
                        float sampleVolume = Float.parseFloat(readerSV.nextLine());
                        if (lineSV < 48) {
                            volumeUP[lineSV] = sampleVolume;
                        } else {
                            volumeDown[lineSV - 48] = sampleVolume;
                        }
                        lineSV++;
                    }

                    // Only a line that is exactly "true" sets looping. Any other text, including
                    // "TRUE", gives false.
                    while (readerSL.hasNext()) {
                        boolean sampleLoop;
                        if (readerSL.nextLine().equals("true")) {
                            sampleLoop = true;
                        } else {
                            sampleLoop = false;
                        }
                        if (lineSL < 48) {
                            loopingUp[lineSL] = sampleLoop;
                        } else {
                            loopingDown[lineSL - 48] = sampleLoop;
                        }
                        lineSL++;
                    }
                    // Set titles fill setTitle by line index, with "--" turned back into an empty
                    // title. The printed lines only trace the values.
                    while (readerSET.hasNext()) {
                        String setT = readerSET.nextLine();
                        System.out.println(setT);
                        if (!setT.equals("--") && !setT.isEmpty()) {
                            setTitle[lineSET] = setT;
                        } else {
                            setTitle[lineSET] = "";
                        }
                        System.out.println(lineSET + setTitle[lineSET]);
                        lineSET++;
                    }

                    // Set colors fill setColor by line index.
                    while (readerSEC.hasNext()) {
                        setColor[lineSEC] = Integer.parseInt(readerSEC.nextLine());
                        lineSEC++;
                    }
                    // Only the FileInputStreams are closed here. The Scanners wrapping them are
                    // not closed separately.
                    inputStreamSN.close();
                    inputStreamBC.close();
                    inputStreamBT.close();
                    inputStreamSL.close();
                    inputStreamSV.close();
                    inputStreamSEC.close();
                    inputStreamSET.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                // All five button files must have the same line count. For example, five files of
                // 96 lines each pass, with limit 96. If one has 95 lines, the pack is rejected
                // with succeeded false and nothing is saved. The two set files are not compared.
                if (lineBC == lineBT && lineBT == lineSL && lineSL == lineSV && lineSV == line) {
                    // Name clashes with the current list are resolved by appending numbers one
                    // after another. "Drums" becomes "Drums 1", and if that is also taken, "Drums
                    // 1 2", since each try builds on the previous name.
                    String packname = name;
                    int i = 1;
                    while (arrayList.contains(packname)) {
                        packname = packname + " " + i;
                        i++;
                    }
                    // save creates one Samples row per counted line.
                    limit = lineBC;
                    // This worker thread uses its own Realm for the save and for the list rebuild,
                    // and closes it after both.
                    Realm newRealm = Realm.getInstance(new RealmConfiguration.Builder().build());
                    save(packname, newRealm);
                    // The list is rebuilt here from the new Realm results. onPostExecute then
                    // hands the names on to the adapter on the UI thread.
                    arrayList.clear();
                    arrayList.add("Default preset");
                    saveds = newRealm.where(Saved.class).findAll();
                    for (Saved saved : saveds) {
                        arrayList.add(saved.getName());
                    }
                    // Only the seven text files are removed. The extracted audio files stay,
                    // because the new Samples URLs point at them.
                    sampleNames.delete();
                    sampleLoops.delete();
                    sampleVolumes.delete();
                    buttonColors.delete();
                    buttonTitles.delete();
                    setTitles.delete();
                    setColors.delete();
                    newRealm.close();
                    // Reached only after save and the list rebuild, so a failure before this point
                    // leaves succeeded false.
                    succeeded = true;
                } else {
                    succeeded = false;
                }
            }
            return null;
        }
    }

    /**
     * Writes one Saved row, limit Samples rows for buttons 0 to limit − 1, and six Sets rows, all
     * named packName, in one transaction on the Realm passed in. All values come from the shared
     * import arrays, so the parsing step must run first.
     */
    private void save(String packName, Realm newRealm) {
        newRealm.beginTransaction();
        Saved saved = newRealm.createObject(Saved.class);
        saved.setName(packName);
        // Each button number takes its values from one array slot. Buttons 0–47 read the UP arrays
        // at the same index, and buttons 48–95 read the Down arrays at button − 48. A button of 96
        // or more matches no case and keeps only its button number and name.
        for (int button = 0; button < limit; button++) {
            Samples s = newRealm.createObject(Samples.class);
            s.setButton(button);
            s.setName(packName);
            switch (button) {
                case 0: {
                    s.setURL(setUP[0]);
                    s.setTitle(titleUP[0]);
                    s.setColor(bcUP[0]);
                    s.setVolume(volumeUP[0]);
                    s.setLooping(loopingUp[0]);
                    break;
                }
                case 1: {
                    s.setURL(setUP[1]);
                    s.setTitle(titleUP[1]);
                    s.setColor(bcUP[1]);
                    s.setVolume(volumeUP[1]);
                    s.setLooping(loopingUp[1]);
                    break;
                }
                case 2: {
                    s.setURL(setUP[2]);
                    s.setTitle(titleUP[2]);
                    s.setColor(bcUP[2]);
                    s.setVolume(volumeUP[2]);
                    s.setLooping(loopingUp[2]);
                    break;
                }
                case 3: {
                    s.setURL(setUP[3]);
                    s.setTitle(titleUP[3]);
                    s.setColor(bcUP[3]);
                    s.setVolume(volumeUP[3]);
                    s.setLooping(loopingUp[3]);
                    break;
                }
                case 4: {
                    s.setURL(setUP[4]);
                    s.setTitle(titleUP[4]);
                    s.setColor(bcUP[4]);
                    s.setVolume(volumeUP[4]);
                    s.setLooping(loopingUp[4]);
                    break;
                }
                case 5: {
                    s.setURL(setUP[5]);
                    s.setTitle(titleUP[5]);
                    s.setColor(bcUP[5]);
                    s.setVolume(volumeUP[5]);
                    s.setLooping(loopingUp[5]);
                    break;
                }
                case 6: {
                    s.setURL(setUP[6]);
                    s.setTitle(titleUP[6]);
                    s.setColor(bcUP[6]);
                    s.setVolume(volumeUP[6]);
                    s.setLooping(loopingUp[6]);
                    break;
                }
                case 7: {
                    s.setURL(setUP[7]);
                    s.setTitle(titleUP[7]);
                    s.setColor(bcUP[7]);
                    s.setVolume(volumeUP[7]);
                    s.setLooping(loopingUp[7]);
                    break;
                }
                case 8: {
                    s.setURL(setUP[8]);
                    s.setTitle(titleUP[8]);
                    s.setColor(bcUP[8]);
                    s.setVolume(volumeUP[8]);
                    s.setLooping(loopingUp[8]);
                    break;
                }
                case 9: {
                    s.setURL(setUP[9]);
                    s.setTitle(titleUP[9]);
                    s.setColor(bcUP[9]);
                    s.setVolume(volumeUP[9]);
                    s.setLooping(loopingUp[9]);
                    break;
                }
                case 10: {
                    s.setURL(setUP[10]);
                    s.setTitle(titleUP[10]);
                    s.setColor(bcUP[10]);
                    s.setVolume(volumeUP[10]);
                    s.setLooping(loopingUp[10]);
                    break;
                }
                case 11: {
                    s.setURL(setUP[11]);
                    s.setTitle(titleUP[11]);
                    s.setColor(bcUP[11]);
                    s.setVolume(volumeUP[11]);
                    s.setLooping(loopingUp[11]);
                    break;
                }
                case 12: {
                    s.setURL(setUP[12]);
                    s.setTitle(titleUP[12]);
                    s.setColor(bcUP[12]);
                    s.setVolume(volumeUP[12]);
                    s.setLooping(loopingUp[12]);
                    break;
                }
                case 13: {
                    s.setURL(setUP[13]);
                    s.setTitle(titleUP[13]);
                    s.setColor(bcUP[13]);
                    s.setVolume(volumeUP[13]);
                    s.setLooping(loopingUp[13]);
                    break;
                }
                case 14: {
                    s.setURL(setUP[14]);
                    s.setTitle(titleUP[14]);
                    s.setColor(bcUP[14]);
                    s.setVolume(volumeUP[14]);
                    s.setLooping(loopingUp[14]);
                    break;
                }
                case 15: {
                    s.setURL(setUP[15]);
                    s.setTitle(titleUP[15]);
                    s.setColor(bcUP[15]);
                    s.setVolume(volumeUP[15]);
                    s.setLooping(loopingUp[15]);
                    break;
                }
                case 16: {
                    s.setURL(setUP[16]);
                    s.setTitle(titleUP[16]);
                    s.setColor(bcUP[16]);
                    s.setVolume(volumeUP[16]);
                    s.setLooping(loopingUp[16]);
                    break;
                }
                case 17: {
                    s.setURL(setUP[17]);
                    s.setTitle(titleUP[17]);
                    s.setColor(bcUP[17]);
                    s.setVolume(volumeUP[17]);
                    s.setLooping(loopingUp[17]);
                    break;
                }
                case 18: {
                    s.setURL(setUP[18]);
                    s.setTitle(titleUP[18]);
                    s.setColor(bcUP[18]);
                    s.setVolume(volumeUP[18]);
                    s.setLooping(loopingUp[18]);
                    break;
                }
                // Button 19 reads slot 19 of the UP arrays. The case number and the index are the
                // same throughout the first half.
                case 19: {
                    s.setURL(setUP[19]);
                    s.setTitle(titleUP[19]);
                    s.setColor(bcUP[19]);
                    s.setVolume(volumeUP[19]);
                    s.setLooping(loopingUp[19]);
                    break;
                }
                case 20: {
                    s.setURL(setUP[20]);
                    s.setTitle(titleUP[20]);
                    s.setColor(bcUP[20]);
                    s.setVolume(volumeUP[20]);
                    s.setLooping(loopingUp[20]);
                    break;
                }
                case 21: {
                    s.setURL(setUP[21]);
                    s.setTitle(titleUP[21]);
                    s.setColor(bcUP[21]);
                    s.setVolume(volumeUP[21]);
                    s.setLooping(loopingUp[21]);
                    break;
                }
                case 22: {
                    s.setURL(setUP[22]);
                    s.setTitle(titleUP[22]);
                    s.setColor(bcUP[22]);
                    s.setVolume(volumeUP[22]);
                    s.setLooping(loopingUp[22]);
                    break;
                }
                case 23: {
                    s.setURL(setUP[23]);
                    s.setTitle(titleUP[23]);
                    s.setColor(bcUP[23]);
                    s.setVolume(volumeUP[23]);
                    s.setLooping(loopingUp[23]);
                    break;
                }
                case 24: {
                    s.setURL(setUP[24]);
                    s.setTitle(titleUP[24]);
                    s.setColor(bcUP[24]);
                    s.setVolume(volumeUP[24]);
                    s.setLooping(loopingUp[24]);
                    break;
                }
                case 25: {
                    s.setURL(setUP[25]);
                    s.setTitle(titleUP[25]);
                    s.setColor(bcUP[25]);
                    s.setVolume(volumeUP[25]);
                    s.setLooping(loopingUp[25]);
                    break;
                }
                case 26: {
                    s.setURL(setUP[26]);
                    s.setTitle(titleUP[26]);
                    s.setColor(bcUP[26]);
                    s.setVolume(volumeUP[26]);
                    s.setLooping(loopingUp[26]);
                    break;
                }
                case 27: {
                    s.setURL(setUP[27]);
                    s.setTitle(titleUP[27]);
                    s.setColor(bcUP[27]);
                    s.setVolume(volumeUP[27]);
                    s.setLooping(loopingUp[27]);
                    break;
                }
                case 28: {
                    s.setURL(setUP[28]);
                    s.setTitle(titleUP[28]);
                    s.setColor(bcUP[28]);
                    s.setVolume(volumeUP[28]);
                    s.setLooping(loopingUp[28]);
                    break;
                }
                case 29: {
                    s.setURL(setUP[29]);
                    s.setTitle(titleUP[29]);
                    s.setColor(bcUP[29]);
                    s.setVolume(volumeUP[29]);
                    s.setLooping(loopingUp[29]);
                    break;
                }
                case 30: {
                    s.setURL(setUP[30]);
                    s.setTitle(titleUP[30]);
                    s.setColor(bcUP[30]);
                    s.setVolume(volumeUP[30]);
                    s.setLooping(loopingUp[30]);
                    break;
                }
                case 31: {
                    s.setURL(setUP[31]);
                    s.setTitle(titleUP[31]);
                    s.setColor(bcUP[31]);
                    s.setVolume(volumeUP[31]);
                    s.setLooping(loopingUp[31]);
                    break;
                }
                case 32: {
                    s.setURL(setUP[32]);
                    s.setTitle(titleUP[32]);
                    s.setColor(bcUP[32]);
                    s.setVolume(volumeUP[32]);
                    s.setLooping(loopingUp[32]);
                    break;
                }
                case 33: {
                    s.setURL(setUP[33]);
                    s.setTitle(titleUP[33]);
                    s.setColor(bcUP[33]);
                    s.setVolume(volumeUP[33]);
                    s.setLooping(loopingUp[33]);
                    break;
                }
                case 34: {
                    s.setURL(setUP[34]);
                    s.setTitle(titleUP[34]);
                    s.setColor(bcUP[34]);
                    s.setVolume(volumeUP[34]);
                    s.setLooping(loopingUp[34]);
                    break;
                }
                case 35: {
                    s.setURL(setUP[35]);
                    s.setTitle(titleUP[35]);
                    s.setColor(bcUP[35]);
                    s.setVolume(volumeUP[35]);
                    s.setLooping(loopingUp[35]);
                    break;
                }
                case 36: {
                    s.setURL(setUP[36]);
                    s.setTitle(titleUP[36]);
                    s.setColor(bcUP[36]);
                    s.setVolume(volumeUP[36]);
                    s.setLooping(loopingUp[36]);
                    break;
                }
                case 37: {
                    s.setURL(setUP[37]);
                    s.setTitle(titleUP[37]);
                    s.setColor(bcUP[37]);
                    s.setVolume(volumeUP[37]);
                    s.setLooping(loopingUp[37]);
                    break;
                }
                case 38: {
                    s.setURL(setUP[38]);
                    s.setTitle(titleUP[38]);
                    s.setColor(bcUP[38]);
                    s.setVolume(volumeUP[38]);
                    s.setLooping(loopingUp[38]);
                    break;
                }
                // Button 39 reads slot 39 of the UP arrays.
                case 39: {
                    s.setURL(setUP[39]);
                    s.setTitle(titleUP[39]);
                    s.setColor(bcUP[39]);
                    s.setVolume(volumeUP[39]);
                    s.setLooping(loopingUp[39]);
                    break;
                }
                case 40: {
                    s.setURL(setUP[40]);
                    s.setTitle(titleUP[40]);
                    s.setColor(bcUP[40]);
                    s.setVolume(volumeUP[40]);
                    s.setLooping(loopingUp[40]);
                    break;
                }
                case 41: {
                    s.setURL(setUP[41]);
                    s.setTitle(titleUP[41]);
                    s.setColor(bcUP[41]);
                    s.setVolume(volumeUP[41]);
                    s.setLooping(loopingUp[41]);
                    break;
                }
                case 42: {
                    s.setURL(setUP[42]);
                    s.setTitle(titleUP[42]);
                    s.setColor(bcUP[42]);
                    s.setVolume(volumeUP[42]);
                    s.setLooping(loopingUp[42]);
                    break;
                }
                case 43: {
                    s.setURL(setUP[43]);
                    s.setTitle(titleUP[43]);
                    s.setColor(bcUP[43]);
                    s.setVolume(volumeUP[43]);
                    s.setLooping(loopingUp[43]);
                    break;
                }
                case 44: {
                    s.setURL(setUP[44]);
                    s.setTitle(titleUP[44]);
                    s.setColor(bcUP[44]);
                    s.setVolume(volumeUP[44]);
                    s.setLooping(loopingUp[44]);
                    break;
                }
                case 45: {
                    s.setURL(setUP[45]);
                    s.setTitle(titleUP[45]);
                    s.setColor(bcUP[45]);
                    s.setVolume(volumeUP[45]);
                    s.setLooping(loopingUp[45]);
                    break;
                }
                case 46: {
                    s.setURL(setUP[46]);
                    s.setTitle(titleUP[46]);
                    s.setColor(bcUP[46]);
                    s.setVolume(volumeUP[46]);
                    s.setLooping(loopingUp[46]);
                    break;
                }
                // Button 47 is the last one served by the UP arrays. From the next case on, the
                // index drops by 48.
                case 47: {
                    s.setURL(setUP[47]);
                    s.setTitle(titleUP[47]);
                    s.setColor(bcUP[47]);
                    s.setVolume(volumeUP[47]);
                    s.setLooping(loopingUp[47]);
                    break;
                }
                case 48: {
                    s.setURL(setDown[0]);
                    s.setTitle(titleDown[0]);
                    s.setColor(bcDown[0]);
                    s.setVolume(volumeDown[0]);
                    s.setLooping(loopingDown[0]);
                    break;
                }
                // Button 49 reads slot 1 of the Down arrays, because 49 − 48 = 1.
                case 49: {
                    s.setURL(setDown[1]);
                    s.setTitle(titleDown[1]);
                    s.setColor(bcDown[1]);
                    s.setVolume(volumeDown[1]);
                    s.setLooping(loopingDown[1]);
                    break;
                }
                case 50: {
                    s.setURL(setDown[2]);
                    s.setTitle(titleDown[2]);
                    s.setColor(bcDown[2]);
                    s.setVolume(volumeDown[2]);
                    s.setLooping(loopingDown[2]);
                    break;
                }
                case 51: {
                    s.setURL(setDown[3]);
                    s.setTitle(titleDown[3]);
                    s.setColor(bcDown[3]);
                    s.setVolume(volumeDown[3]);
                    s.setLooping(loopingDown[3]);
                    break;
                }
                case 52: {
                    s.setURL(setDown[4]);
                    s.setTitle(titleDown[4]);
                    s.setColor(bcDown[4]);
                    s.setVolume(volumeDown[4]);
                    s.setLooping(loopingDown[4]);
                    break;
                }
                case 53: {
                    s.setURL(setDown[5]);
                    s.setTitle(titleDown[5]);
                    s.setColor(bcDown[5]);
                    s.setVolume(volumeDown[5]);
                    s.setLooping(loopingDown[5]);
                    break;
                }
                case 54: {
                    s.setURL(setDown[6]);
                    s.setTitle(titleDown[6]);
                    s.setColor(bcDown[6]);
                    s.setVolume(volumeDown[6]);
                    s.setLooping(loopingDown[6]);
                    break;
                }
                case 55: {
                    s.setURL(setDown[7]);
                    s.setTitle(titleDown[7]);
                    s.setColor(bcDown[7]);
                    s.setVolume(volumeDown[7]);
                    s.setLooping(loopingDown[7]);
                    break;
                }
                case 56: {
                    s.setURL(setDown[8]);
                    s.setTitle(titleDown[8]);
                    s.setColor(bcDown[8]);
                    s.setVolume(volumeDown[8]);
                    s.setLooping(loopingDown[8]);
                    break;
                }
                case 57: {
                    s.setURL(setDown[9]);
                    s.setTitle(titleDown[9]);
                    s.setColor(bcDown[9]);
                    s.setVolume(volumeDown[9]);
                    s.setLooping(loopingDown[9]);
                    break;
                }
                case 58: {
                    s.setURL(setDown[10]);
                    s.setTitle(titleDown[10]);
                    s.setColor(bcDown[10]);
                    s.setVolume(volumeDown[10]);
                    s.setLooping(loopingDown[10]);
                    break;
                }
                case 59: {
                    s.setURL(setDown[11]);
                    s.setTitle(titleDown[11]);
                    s.setColor(bcDown[11]);
                    s.setVolume(volumeDown[11]);
                    s.setLooping(loopingDown[11]);
                    break;
                }
                case 60: {
                    s.setURL(setDown[12]);
                    s.setTitle(titleDown[12]);
                    s.setColor(bcDown[12]);
                    s.setVolume(volumeDown[12]);
                    s.setLooping(loopingDown[12]);
                    break;
                }
                case 61: {
                    s.setURL(setDown[13]);
                    s.setTitle(titleDown[13]);
                    s.setColor(bcDown[13]);
                    s.setVolume(volumeDown[13]);
                    s.setLooping(loopingDown[13]);
                    break;
                }
                case 62: {
                    s.setURL(setDown[14]);
                    s.setTitle(titleDown[14]);
                    s.setColor(bcDown[14]);
                    s.setVolume(volumeDown[14]);
                    s.setLooping(loopingDown[14]);
                    break;
                }
                // Button 63 reads slot 15 of the Down arrays, because 63 − 48 = 15.
                case 63: {
                    s.setURL(setDown[15]);
                    s.setTitle(titleDown[15]);
                    s.setColor(bcDown[15]);
                    s.setVolume(volumeDown[15]);
                    s.setLooping(loopingDown[15]);
                    break;
                }
                case 64: {
                    s.setURL(setDown[16]);
                    s.setTitle(titleDown[16]);
                    s.setColor(bcDown[16]);
                    s.setVolume(volumeDown[16]);
                    s.setLooping(loopingDown[16]);
                    break;
                }
                case 65: {
                    s.setURL(setDown[17]);
                    s.setTitle(titleDown[17]);
                    s.setColor(bcDown[17]);
                    s.setVolume(volumeDown[17]);
                    s.setLooping(loopingDown[17]);
                    break;
                }
                case 66: {
                    s.setURL(setDown[18]);
                    s.setTitle(titleDown[18]);
                    s.setColor(bcDown[18]);
                    s.setVolume(volumeDown[18]);
                    s.setLooping(loopingDown[18]);
                    break;
                }
                case 67: {
                    s.setURL(setDown[19]);
                    s.setTitle(titleDown[19]);
                    s.setColor(bcDown[19]);
                    s.setVolume(volumeDown[19]);
                    s.setLooping(loopingDown[19]);
                    break;
                }
                case 68: {
                    s.setURL(setDown[20]);
                    s.setTitle(titleDown[20]);
                    s.setColor(bcDown[20]);
                    s.setVolume(volumeDown[20]);
                    s.setLooping(loopingDown[20]);
                    break;
                }
                case 69: {
                    s.setURL(setDown[21]);
                    s.setTitle(titleDown[21]);
                    s.setColor(bcDown[21]);
                    s.setVolume(volumeDown[21]);
                    s.setLooping(loopingDown[21]);
                    break;
                }
                case 70: {
                    s.setURL(setDown[22]);
                    s.setTitle(titleDown[22]);
                    s.setColor(bcDown[22]);
                    s.setVolume(volumeDown[22]);
                    s.setLooping(loopingDown[22]);
                    break;
                }
                case 71: {
                    s.setURL(setDown[23]);
                    s.setTitle(titleDown[23]);
                    s.setColor(bcDown[23]);
                    s.setVolume(volumeDown[23]);
                    s.setLooping(loopingDown[23]);
                    break;
                }
                case 72: {
                    s.setURL(setDown[24]);
                    s.setTitle(titleDown[24]);
                    s.setColor(bcDown[24]);
                    s.setVolume(volumeDown[24]);
                    s.setLooping(loopingDown[24]);
                    break;
                }
                case 73: {
                    s.setURL(setDown[25]);
                    s.setTitle(titleDown[25]);
                    s.setColor(bcDown[25]);
                    s.setVolume(volumeDown[25]);
                    s.setLooping(loopingDown[25]);
                    break;
                }
                case 74: {
                    s.setURL(setDown[26]);
                    s.setTitle(titleDown[26]);
                    s.setColor(bcDown[26]);
                    s.setVolume(volumeDown[26]);
                    s.setLooping(loopingDown[26]);
                    break;
                }
                case 75: {
                    s.setURL(setDown[27]);
                    s.setTitle(titleDown[27]);
                    s.setColor(bcDown[27]);
                    s.setVolume(volumeDown[27]);
                    s.setLooping(loopingDown[27]);
                    break;
                }
                case 76: {
                    s.setURL(setDown[28]);
                    s.setTitle(titleDown[28]);
                    s.setColor(bcDown[28]);
                    s.setVolume(volumeDown[28]);
                    s.setLooping(loopingDown[28]);
                    break;
                }
                case 77: {
                    s.setURL(setDown[29]);
                    s.setTitle(titleDown[29]);
                    s.setColor(bcDown[29]);
                    s.setVolume(volumeDown[29]);
                    s.setLooping(loopingDown[29]);
                    break;
                }
                case 78: {
                    s.setURL(setDown[30]);
                    s.setTitle(titleDown[30]);
                    s.setColor(bcDown[30]);
                    s.setVolume(volumeDown[30]);
                    s.setLooping(loopingDown[30]);
                    break;
                }
                case 79: {
                    s.setURL(setDown[31]);
                    s.setTitle(titleDown[31]);
                    s.setColor(bcDown[31]);
                    s.setVolume(volumeDown[31]);
                    s.setLooping(loopingDown[31]);
                    break;
                }
                case 80: {
                    s.setURL(setDown[32]);
                    s.setTitle(titleDown[32]);
                    s.setColor(bcDown[32]);
                    s.setVolume(volumeDown[32]);
                    s.setLooping(loopingDown[32]);
                    break;
                }
                case 81: {
                    s.setURL(setDown[33]);
                    s.setTitle(titleDown[33]);
                    s.setColor(bcDown[33]);
                    s.setVolume(volumeDown[33]);
                    s.setLooping(loopingDown[33]);
                    break;
                }
                case 82: {
                    s.setURL(setDown[34]);
                    s.setTitle(titleDown[34]);
                    s.setColor(bcDown[34]);
                    s.setVolume(volumeDown[34]);
                    s.setLooping(loopingDown[34]);
                    break;
                }
                case 83: {
                    s.setURL(setDown[35]);
                    s.setTitle(titleDown[35]);
                    s.setColor(bcDown[35]);
                    s.setVolume(volumeDown[35]);
                    s.setLooping(loopingDown[35]);
                    break;
                }
                case 84: {
                    s.setURL(setDown[36]);
                    s.setTitle(titleDown[36]);
                    s.setColor(bcDown[36]);
                    s.setVolume(volumeDown[36]);
                    s.setLooping(loopingDown[36]);
                    break;
                }
                case 85: {
                    s.setURL(setDown[37]);
                    s.setTitle(titleDown[37]);
                    s.setColor(bcDown[37]);
                    s.setVolume(volumeDown[37]);
                    s.setLooping(loopingDown[37]);
                    break;
                }
                case 86: {
                    s.setURL(setDown[38]);
                    s.setTitle(titleDown[38]);
                    s.setColor(bcDown[38]);
                    s.setVolume(volumeDown[38]);
                    s.setLooping(loopingDown[38]);
                    break;
                }
                // Button 87 reads slot 39 of the Down arrays, because 87 − 48 = 39.
                case 87: {
                    s.setURL(setDown[39]);
                    s.setTitle(titleDown[39]);
                    s.setColor(bcDown[39]);
                    s.setVolume(volumeDown[39]);
                    s.setLooping(loopingDown[39]);
                    break;
                }
                case 88: {
                    s.setURL(setDown[40]);
                    s.setTitle(titleDown[40]);
                    s.setColor(bcDown[40]);
                    s.setVolume(volumeDown[40]);
                    s.setLooping(loopingDown[40]);
                    break;
                }
                case 89: {
                    s.setURL(setDown[41]);
                    s.setTitle(titleDown[41]);
                    s.setColor(bcDown[41]);
                    s.setVolume(volumeDown[41]);
                    s.setLooping(loopingDown[41]);
                    break;
                }
                case 90: {
                    s.setURL(setDown[42]);
                    s.setTitle(titleDown[42]);
                    s.setColor(bcDown[42]);
                    s.setVolume(volumeDown[42]);
                    s.setLooping(loopingDown[42]);
                    break;
                }
                case 91: {
                    s.setURL(setDown[43]);
                    s.setTitle(titleDown[43]);
                    s.setColor(bcDown[43]);
                    s.setVolume(volumeDown[43]);
                    s.setLooping(loopingDown[43]);
                    break;
                }
                case 92: {
                    s.setURL(setDown[44]);
                    s.setTitle(titleDown[44]);
                    s.setColor(bcDown[44]);
                    s.setVolume(volumeDown[44]);
                    s.setLooping(loopingDown[44]);
                    break;
                }
                case 93: {
                    s.setURL(setDown[45]);
                    s.setTitle(titleDown[45]);
                    s.setColor(bcDown[45]);
                    s.setVolume(volumeDown[45]);
                    s.setLooping(loopingDown[45]);
                    break;
                }
                case 94: {
                    s.setURL(setDown[46]);
                    s.setTitle(titleDown[46]);
                    s.setColor(bcDown[46]);
                    s.setVolume(volumeDown[46]);
                    s.setLooping(loopingDown[46]);
                    break;
                }
                // Button 95 is the last button with a case. It reads slot 47, the final slot of
                // the Down arrays.
                case 95: {
                    s.setURL(setDown[47]);
                    s.setTitle(titleDown[47]);
                    s.setColor(bcDown[47]);
                    s.setVolume(volumeDown[47]);
                    s.setLooping(loopingDown[47]);
                    break;
                }

            }
        }

        // Always six Sets rows, one per setTitle slot, whatever the set files held. Slots this
        // import did not fill keep their earlier contents, which start as null for titles and 0
        // for colors.
        for (int i = 0; i < setTitle.length; i++) {
            Sets s = newRealm.createObject(Sets.class);
            s.setName(packName);
            s.setTitle(setTitle[i]);
            s.setColor(setColor[i]);
        }

        // A single commit stores the Saved row, the Samples rows and the Sets rows together.
        newRealm.commitTransaction();
    }
}
