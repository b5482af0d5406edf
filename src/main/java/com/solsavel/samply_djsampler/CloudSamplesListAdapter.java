/*
 * Shows cloud search results as list rows, each with a recoloured waveform image, a preview button
 * that streams audio through one shared MediaPlayer, and a row tap that downloads the full sample.
 * mPlayingPos and mIsPreparing record which row is previewing and whether the player is still
 * preparing. getView reads them to pick a spinner, stop icon or preview icon, and each state
 * change calls notifyDataSetChanged so rows redraw. A row tap registers the download receiver,
 * enqueues the file and starts a polling thread that reports progress to ActivitySampleLoad; on
 * completion the receiver returns the file path as that activity's result and finishes it, so the
 * context must be an ActivitySampleLoad.
 */
package com.solsavel.samply_djsampler;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Row data comes from the list passed to the constructor; resource id 0 is passed because getView
 * inflates its own row layout.
 */
public class CloudSamplesListAdapter extends ArrayAdapter<CloudSoundResult> {

    /**
     * One player is shared by every row, so starting a preview in one row replaces any preview in
     * another.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Position of the row that owns the current preview, or -1 when no row is previewing.
     */
    private int mPlayingPos;
    private DownloadManager mDownloadManager;
    /**
     * True between prepareAsync and onPrepared for the row in mPlayingPos; while it holds, getView
     * shows the spinner in place of the button.
     */
    private boolean mIsPreparing;
    /**
     * Id of the most recently enqueued download; the receiver and the polling thread both query by
     * this id, so a second row tap replaces it.
     */
    private long mEnqueue;
    /**
     * Fragment that holds the ad switch, the preview counter and the prefs the counter is saved
     * into.
     */
    private TabCloudSamples mParentFragment;
    /**
     * Built once in the constructor and registered again on each row tap; it unregisters itself on
     * the first completion broadcast it receives.
     */
    private BroadcastReceiver mBroadcastReceiver;

    public CloudSamplesListAdapter(Context context, List<CloudSoundResult> samples, TabCloudSamples cloudtab) {
        super(context, 0, samples);

        mParentFragment = cloudtab;
        // -1 means no row owns the player yet, so every row starts with the preview icon.
        mPlayingPos = -1;
        mIsPreparing = false;

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Clearing the owner when playback ends lets the redraw put the preview icon back
                // on that row.
                mPlayingPos = -1;
                mIsPreparing = false;
                notifyDataSetChanged();
            }
        });

        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts here rather than in the click handler because the streamed
                // source is only ready once preparation finishes.
                mMediaPlayer.start();
                mIsPreparing = false;
                notifyDataSetChanged();
            }
        });



        /*Broadcast receiver for the download. This gets triggered when download is complete and
        * retrieves the path to the downloaded sample. This path is then sent back to the calling activity.*/
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    // Unregistering before the id is checked means one registration serves exactly
                    // one completion broadcast.
                    context.unregisterReceiver (mBroadcastReceiver);
                    DownloadManager.Query query = new DownloadManager.Query();
                    // The status read is that of mEnqueue, the latest download this adapter
                    // enqueued, not the id carried in the broadcast.
                    query.setFilterById(mEnqueue);
                    Cursor c = mDownloadManager.query(query);
                    // An empty cursor, such as for a removed download, skips straight to closing
                    // it.
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        // Only a successful download returns a result; any other status leaves the
                        // activity open.
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            Intent sample = new Intent();
                            Bundle backpack = new Bundle();
                            String fileUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            // Taking the path part of the parsed local URI gives the file system
                            // path that is passed back as "answer".
                            File mFile = new File(Uri.parse(fileUri).getPath());
                            backpack.putString("answer", mFile.getAbsolutePath());      //pass the absolute path onto the next handler
                            backpack.putString("name", fileUri);      //pass the file URI onto the next handler
                            sample.putExtras(backpack);

                            // Before KitKat a media-mounted broadcast triggers a rescan; from
                            // KitKat on the single file is scanned, so the sample shows up in
                            // media listings.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse(fileUri)));
                            } else {
                                MediaScannerConnection.scanFile(getContext(), new String[]{mFile.getPath()}, null, null);
                            }

                            ((ActivitySampleLoad)getContext()).setResult(Activity.RESULT_OK, sample);
                            ((ActivitySampleLoad)getContext()).finish();
                        }
                    }
                    c.close();
                }
            }
        };
    }


    /**
     * Stops only a preview that is actually playing; a player that is still preparing is not
     * touched here.
     */
    public void stopPlayer() {
        if ( (mMediaPlayer != null) && (mMediaPlayer.isPlaying() == true) ) {
            mMediaPlayer.stop();
        }
    }

    /**
     * Frees the shared player once the screen is gone.
     */
    public void releasePlayer() {
        // No new player is created afterwards, so this must be the last use of mMediaPlayer by
        // this adapter.
        mMediaPlayer.release();
    }

    /**
     * Passes straight through to ArrayAdapter.add, which appends the sample and refreshes the
     * list.
     */
    public void add(@Nullable CloudSoundResult sample) {
        super.add(sample);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        //get the data item for this position
        final CloudSoundResult sample = getItem(position);
        // Recycled rows are reused as they are, so every view below is reset on each call to clear
        // state left over from another position.
        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.sampleslist_cloud_row, parent, false);
        }

        final ImageView iwWaveform = (ImageView)convertView.findViewById(R.id.cloudSamplesListRowWaveform);
        TextView tvName = (TextView)convertView.findViewById(R.id.cloudSamplesListRowName);
        TextView tvDesc = (TextView)convertView.findViewById(R.id.cloudSamplesListRowDesc);
        TextView tvDur = (TextView)convertView.findViewById(R.id.cloudSamplesListRowDuration);
        TextView tvTags = (TextView)convertView.findViewById(R.id.cloudSamplesListRowTags);
        final ImageButton imageButton = (ImageButton) convertView.findViewById(R.id.cloudSamplesListRowPreview);
        final ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.loadingSample);

        tvName.setText(sample._short_name);
        tvDesc.setText(sample._desc);
        // Lengths over 60 seconds split into minutes and seconds with integer division: 125 gives
        // "2m 5s", while exactly 60 stays "60s".
        tvDur.setText(sample._length_sec > 60 ? (sample._length_sec / 60) + "m " + (sample._length_sec % 60) + "s" : sample._length_sec + "s");
        tvTags.setText(sample._tags);

        // Three cases: this row preparing shows the spinner, this row playing shows the stop icon,
        // and any other row shows the preview icon.
        if(mPlayingPos == position) {
            if (mIsPreparing) {
                progressBar.setVisibility(View.VISIBLE);
                imageButton.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                imageButton.setVisibility(View.VISIBLE);
                imageButton.setImageResource(R.drawable.ic_btn_stop);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setImageResource(R.drawable.ic_btn_preview);
        }

        // Receives the loaded waveform and recolours it before showing it in this row's image
        // view.
        Target target = new Target() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // A mutable copy is made because pixels are rewritten below and the loaded bitmap
                // may be immutable.
                Bitmap newBitmap = bitmap.copy(bitmap.getConfig(), true);
                int[] allpixels = new int[newBitmap.getHeight() * newBitmap.getWidth()];
                newBitmap.getPixels(allpixels, 0, newBitmap.getWidth(), 0, 0, newBitmap.getWidth(), newBitmap.getHeight());

                int replacementColor = Color.parseColor("#34495E");
                // Only exact opaque black pixels (0xFF000000) are replaced; anti-aliased or
                // semi-transparent dark pixels keep their colour.
                for (int i = 0; i < allpixels.length; i++)
                {
                    if (allpixels[i] == Color.BLACK) {
                        allpixels[i] = replacementColor;
                    }
                }

                newBitmap.setPixels(allpixels, 0, newBitmap.getWidth(), 0, 0, newBitmap.getWidth(), newBitmap.getHeight());
                iwWaveform.setImageBitmap(newBitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // Clears the image a recycled view still shows from its previous row while the new
                // waveform loads.
                iwWaveform.setImageDrawable(null);
            }
        };
        // Storing the target as the view's tag keeps a strong reference to it during the load,
        // since Picasso holds targets only weakly.
        iwWaveform.setTag(target);
        Picasso.with(getContext()).load(sample._waveform_URL).into(target);

        // A tap while audio plays stops it first; if the tapped row was the one playing this acts
        // as a toggle off, otherwise the tapped row's preview starts.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPlaying is false while preparing, so a tap during preparation skips this block
                // and goes straight to reset.
                if(mMediaPlayer.isPlaying() == true) {
                    mMediaPlayer.stop();
                    progressBar.setVisibility(View.GONE);
                    imageButton.setVisibility(View.VISIBLE);
                    imageButton.setImageResource(R.drawable.ic_btn_preview);

                    if(mPlayingPos == position) {
                        mPlayingPos = -1;
                        mIsPreparing = false;
                        notifyDataSetChanged();
                        return;
                    }
                }

                Uri myUri = Uri.parse(sample._preview_URL);
                try {
                    // reset returns the player to idle, so setDataSource is valid whether the
                    // player was stopped, completed or never used.
                    mMediaPlayer.reset();
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMediaPlayer.setDataSource(parent.getContext(), myUri);
                    // Asynchronous prepare keeps streaming off the UI thread; onPrepared later
                    // starts playback and clears mIsPreparing.
                    mMediaPlayer.prepareAsync();

                    imageButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    // The row state is set only after prepareAsync returns, so a thrown
                    // IOException skips it and the catch clears the owner instead.
                    mPlayingPos = position;
                    mIsPreparing = true;
                    notifyDataSetChanged();


                    if(!mParentFragment.disableAd) {
                        //Count the amount of cloud sound previews, then show the interstitial every 6th one
                        mParentFragment.totalSearches++;
                        SharedPreferences.Editor edd = mParentFragment.otherPrefs.edit();
                        edd.putInt("num_searches", mParentFragment.totalSearches);
                        // commit writes synchronously, so the new count is stored before the
                        // interstitial check below.
                        edd.commit();

                        if (mParentFragment.totalSearches % 6 == 0) {
                            mParentFragment.displayInterstitial();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // No row is previewing now.
                    mPlayingPos = -1;
                    mIsPreparing = false;
                    notifyDataSetChanged();
                }
            }
        });

        // Tapping the row itself, not its button, downloads the full sample and hands it back
        // through the receiver once the download completes.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receiver is registered before enqueueing so the completion broadcast cannot
                // arrive before anything is listening.
                getContext().registerReceiver(mBroadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                mDownloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);

                // The full-quality URL is the preview URL with every "lq" replaced by "hq".
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(sample._preview_URL.replace("lq", "hq")));
                request.allowScanningByMediaScanner();
                // Spaces and both slash kinds become underscores so the name is a single file
                // inside SamplyDownloads; "Kick / Snare" becomes "Kick___Snare.mp3".
                request.setDestinationInExternalPublicDir("SamplyDownloads", sample._short_name.replace(" ", "_").replace("/", "_").replace("\\", "_") + ".mp3");
                mEnqueue = mDownloadManager.enqueue(request);

                // Polls on a background thread to feed the progress dialog. It stops once the
                // status is successful or failed, or the download is gone.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The loop ends on success, failure or a missing download row; pending,
                        // running or paused downloads keep it polling.
                        boolean downloading = true;
                        while(downloading) {
                            DownloadManager.Query q = new DownloadManager.Query();
                            q.setFilterById(mEnqueue);

                            Cursor cursor = mDownloadManager.query(q);
                            if (!cursor.moveToFirst()) {
                                // The download was cancelled or removed: nothing left to poll.
                                cursor.close();
                                break;
                            }
                            int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            // The final status still falls through to one more progress report
                            // before the loop exits.
                            if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                                downloading = false;
                            }

                            // Multiplying by 100L does the arithmetic in long so large byte counts
                            // cannot overflow; 512000 of 2048000 bytes gives 25.
                            final int dl_progress = (int) ((bytes_downloaded * 100L) / bytes_total);

                            ((ActivitySampleLoad)getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((ActivitySampleLoad) getContext()).updateDownloadingDialog(dl_progress);
                                }
                            });
                            cursor.close();
                        }
                    }
                }).start();
            }
        });

        return convertView;
    }
}
