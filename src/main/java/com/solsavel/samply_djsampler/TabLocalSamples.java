/*
 * Lists the device's mp3, wav and aac files from MediaStore, narrows the list as the user types,
 * and lets each row preview its file through one shared MediaPlayer. Tapping a row stops the
 * preview, returns the file path and title as the hosting activity's result and finishes that
 * activity. The floating button instead opens FolderView with request code 10, whose result goes
 * to the hosting activity. The adapter holds the playing row index so rebinding shows the stop
 * icon only on that row.
 */
package com.solsavel.samply_djsampler;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;

import java.io.IOException;

public class TabLocalSamples extends Fragment {
  /**
   * Kept as a field so onDestroyView can release its player and cursor.
   */
  MyCursorAdapter adapter;

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);

    //Hide the keyboard on tab activation
    if (isVisibleToUser) {
      try {
        // Both the view and the focused view can be null here; checking first avoids calling
        // getWindowToken on null.
        if( (getView() != null) && (getActivity().getCurrentFocus() != null) ) {
          InputMethodManager mImm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
          mImm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
          mImm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
      } catch( Exception e ) { Log.e("SamplyErr", "setUserVisibleHint: " , e); }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.tab1_localsamples, container, false);

    FloatingActionButton fab = (FloatingActionButton)rootView.findViewById(R.id.fab);
    fab.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Start the activity to browse files
          Intent i = new Intent(getActivity(), FolderView.class);
          getActivity().startActivityForResult(i, 10);
          // The actual result is returned in onActivityResult()
          //   in the hosting activity.
        }
    });

    // SimpleCursorAdapter fitting the XML structure of each list item
    ListView songView  = (ListView) rootView.findViewById(R.id.PhoneMusicList);
    Uri musicUri       = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    // The LIKE patterns match paths that end in those letters, e.g. "/sdcard/beats/kick.mp3"; the
    // TITLE column fills txtTitle.
    adapter = new MyCursorAdapter(
        getActivity().getApplicationContext(), R.layout.sampleslist_local_row,
        getActivity().getContentResolver().query(musicUri, null, MediaStore.Audio.Media.DATA+" like ? OR "+MediaStore.Audio.Media.DATA+" like ? OR "+MediaStore.Audio.Media.DATA+" like ? ", new String[]{"%mp3", "%wav", "%aac"}, null),
        new String[] {MediaStore.Audio.Media.TITLE},
        new int[] {R.id.txtTitle});

    // Builds a new cursor for each filter text; typed text is placed before the ending, so "kick"
    // matches any path containing "kick" and ending in mp3, wav or aac, folder names included.
    FilterQueryProvider provider = new FilterQueryProvider() {
        @Override public Cursor runQuery(CharSequence constraint) {
          Cursor cursor;
          if (TextUtils.isEmpty(constraint)) {
            cursor = getActivity().getContentResolver().query(musicUri, null, MediaStore.Audio.Media.DATA+" like ? OR "+MediaStore.Audio.Media.DATA+" like ? OR "+MediaStore.Audio.Media.DATA+" like ? ", new String[]{"%mp3", "%wav", "%aac"}, null);
          } else {
            String selection = MediaStore.Audio.Media.DATA+" like ? OR "+MediaStore.Audio.Media.DATA+" like ? OR "+MediaStore.Audio.Media.DATA+" like ? ";
            String[] selectionArgs = { "%"+constraint+"%mp3", "%"+constraint+"%wav", "%"+constraint+"%aac"};
            cursor = getActivity().getContentResolver().query(musicUri, null, selection, selectionArgs, null);
          } return cursor;
        }
    };

    adapter.setFilterQueryProvider(provider);
    songView.setTextFilterEnabled(true);
    songView.setAdapter(adapter);

    SearchView mSearch=(SearchView)rootView.findViewById(R.id.searchLocal);
    mSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      public boolean onQueryTextChange(String newText) {
        // Every keystroke re-runs the provider's query, and the adapter swaps in the resulting
        // cursor.
        adapter.getFilter().filter(newText);
        return false;
      }
      public boolean onQueryTextSubmit(String query) {
        // Moves focus off the search field; returning false leaves the default submit handling in
        // place.
        rootView.requestFocus();
        return false;
      }
    });

    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The preview player and the media cursor go with the list.
    adapter.mMediaPlayer.release();
    adapter.changeCursor(null);
  }

  public class MyCursorAdapter extends SimpleCursorAdapter {
    /**
     * Cursor position of the row now previewing, or -1 when nothing plays; bindView uses it to
     * choose the stop or preview icon.
     */
    private int mPlayingPos = -1;
    public MediaPlayer mMediaPlayer = new MediaPlayer();

      public MyCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          public void onCompletion(MediaPlayer mp) {
            // Playback ended: no row is playing anymore, refresh the icons
            mPlayingPos = -1;
            MyCursorAdapter.this.notifyDataSetChanged();
          }
        });
      }

      @Override public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        // Views are recycled, so the position is captured per bind and the click listener below is
        // replaced each time.
        final int position = cursor.getPosition();
        final ImageButton playButton = (ImageButton) view.findViewById(R.id.imageButton_preview);
        if( mPlayingPos == position ) {
          playButton.setImageResource(R.drawable.ic_btn_stop);
        } else {
          playButton.setImageResource(R.drawable.ic_btn_preview);
        }
        playButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            // If anything is playing it stops; a tap on the playing row ends here, while a tap on
            // another row falls through and starts that row's file.
            if( mMediaPlayer.isPlaying() ) {
              mMediaPlayer.stop();
              playButton.setImageResource(R.drawable.ic_btn_preview);
              if( mPlayingPos == position ) {
                // If the sample at this cursor position was playing, just stop.
                mPlayingPos = -1;
                // Refresh the whole adapter, rows outside the visible area included
                MyCursorAdapter.this.notifyDataSetChanged();
                return;
              }
            }

            try {
              // The adapter moves the shared cursor while binding other rows, so it must be
              // repositioned before reading the path.
              cursor.moveToPosition(position);
              // reset returns the player to idle, which setDataSource requires after a stop or a
              // completed playback.
              mMediaPlayer.reset();
              mMediaPlayer.setDataSource(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
              mMediaPlayer.prepare();
              mMediaPlayer.start();
              playButton.setImageResource(R.drawable.ic_btn_stop);
              mPlayingPos = position;
              // Refresh the whole adapter, rows outside the visible area included
              MyCursorAdapter.this.notifyDataSetChanged();
            } catch (IOException | RuntimeException e) {
              e.printStackTrace();
              // Nothing plays now, so no row keeps the stop icon.
              mPlayingPos = -1;
              MyCursorAdapter.this.notifyDataSetChanged();
            }
          }
        });

        // Duration textview view handling
        TextView tvDuration = (TextView) view.findViewById(R.id.txtDuration);

        // Length in whole seconds; 0 means unknown and shows "---".
        int aLen = 0;
        // NOTE: Reading the metadata on every bind is slow.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
          mmr.setDataSource(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
          String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
          // A null duration makes parseInt throw NumberFormatException, and an unreadable file
          // makes setDataSource throw a plain RuntimeException; the catch below handles both.
          aLen = Integer.parseInt(durationStr);
          // Milliseconds are rounded to seconds: 1499 gives 1 and 1500 gives 2.
          aLen = Math.round(aLen / 1000.f);
        } catch( RuntimeException err ) { Log.d("Samply", "Can't get local file duration.", err); }
        try {
          mmr.release();
        } catch( IOException err ) { Log.d("Samply", "Can't release the metadata retriever.", err); }
        if(aLen == 0) {
          tvDuration.setText("---");
        } else {
          // 42 seconds shows "42s"; 75 shows "1m 15s".
          tvDuration.setText(aLen < 60 ? aLen + "s" : aLen / 60 + "m " + aLen % 60 + "s");
        }

        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Stop player if running
            if (mMediaPlayer != null) {
              // The player is released for good here, which is acceptable only because the
              // activity finishes right after.
              if( mMediaPlayer.isPlaying() ) mMediaPlayer.reset();
              mMediaPlayer.release();
            }

            Intent sample;
            Bundle backpack;
            cursor.moveToPosition(position);

            // Return the selected file path and title to the calling activity
            sample = new Intent();
            backpack = new Bundle();
            backpack.putString("answer", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
            backpack.putString("name", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
            sample.putExtras(backpack);
            // The path goes under "answer" and the title under "name" for whoever started the
            // hosting activity.
            getActivity().setResult(Activity.RESULT_OK, sample);
            getActivity().finish();
          }
        });
      }
    }
}
