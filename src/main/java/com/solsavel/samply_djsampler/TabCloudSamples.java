/*
 * Runs freesound.org text searches in the background and shows the parsed results in a list, with
 * an interstitial ad after every third search unless the "remove" flag in the "inApp" prefs is
 * set. The search view submits a query, which starts a SearchOnline task: the task clears the
 * list, fetches and parses JSON off the UI thread, then fills the adapter and updates the
 * counters. The fields are shared state between the UI callbacks and that task, including the
 * token index that rotates when a token hits the quota. The search count and token index live in
 * the "other" prefs, so they persist across launches. When no network is present at view creation,
 * the layout is replaced by a notice and no adapter, ads or listeners are set up.
 */
package com.solsavel.samply_djsampler;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabCloudSamples extends Fragment {

    private View             mRootView;
    private SearchView       mSearch;
    private ListView         samplesListView;
    private ProgressBar      mLoadingIcon;
    private TextView         mTVNoResults;
    /**
     * The last search started; its mQuery decides whether a new submit is a repeat, and it is
     * cancelled when replaced or cleared.
     */
    private SearchOnline     searchTask;
    private ArrayAdapter     samplesListViewAdapter;
    private InterstitialAd   interstitial;
    public SharedPreferences otherPrefs;
    /**
     * Completed searches counted only while ads are enabled; it drives both the every-third-search
     * interstitial and the ad-removal offer.
     */
    public int               totalSearches;
    /**
     * Three API tokens, tried in turn when the server answers 429.
     */
    private String[]         tokens = new String[3];
    /**
     * Index into tokens, always 0 to 2; advanced with wrap-around by the background task and saved
     * in onPostExecute.
     */
    private int              token_index;
    private int              token_index_onStart; //save token_index on start to see if it's changed
    public boolean           disableAd = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        //Hide the keyboard on tab activation
        if (isVisibleToUser) {
            try {
                // A null view or null focus throws here and the catch swallows it, so the second
                // hide is skipped when an earlier call fails.
                InputMethodManager mImm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                mImm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                mImm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),0);
            } catch( Exception e ) { Log.e("SamplyErr", "setUserVisibleHint: " , e); }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView    = inflater.inflate(R.layout.tab2_cloudsamples, container, false);
        mRootView        = rootView;
        mTVNoResults     = (TextView)rootView.findViewById(R.id.tvNoResults);
        mLoadingIcon     = (ProgressBar)rootView.findViewById(R.id.loadingIcon);

        mSearch=(SearchView) rootView.findViewById(R.id.searchCloud);
        // The magnifier icon is a platform-internal view reached only through its resource name,
        // so the lookup may find nothing, hence the null check below.
        int id = this.getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView ivIcon = (ImageView) mSearch.findViewById(id);

        if (ivIcon != null) ivIcon.setImageResource(R.drawable.ic_search);
        String[] mStrings = {"Search online: kick, snare, ...",
                "Search online: chord, loop, ...",
                "Search online: one shot, riser, ...",
                "Search online: techno, trance...",
                "Search online: dubstep, hip hop...",
                "Search online: vocals, melody..."};
        Random rnd = new Random();
        mSearch.setQueryHint(mStrings[rnd.nextInt(6)]);

        samplesListView   = (ListView) rootView.findViewById(R.id.CloudMusicList);

        if (!isNetworkAvailable()) {
            // Replace the whole layout with a notice
            LinearLayout ll = (LinearLayout)mRootView.getRootView();
            ll.removeAllViews();
            TextView tv = new TextView(getActivity());
            WindowManager.LayoutParams lparams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            lparams.gravity = Gravity.CENTER;
            tv.setLayoutParams(lparams);
            tv.setTextSize(18);
            tv.setGravity(Gravity.CENTER);
            tv.setText("Please turn on internet connectivity.");
            ll.addView(tv, lparams);
        } else {
            // Load number of total searches, the token index and the tokens themselves.
            // These are only read here, so changes in the prefs apply on the next launch.
            otherPrefs = getActivity().getSharedPreferences("other", Context.MODE_PRIVATE);
            totalSearches = otherPrefs.getInt("num_searches", 0);
            token_index = otherPrefs.getInt("token_index", 0);
            token_index_onStart = token_index;
            tokens[0] = "YOUR_FREESOUND_TOKEN_1";
            tokens[1] = "YOUR_FREESOUND_TOKEN_2";
            tokens[2] = "YOUR_FREESOUND_TOKEN_3";
            disableAd = getActivity().getSharedPreferences("inApp", 0).getBoolean("remove", false);

            if( !disableAd ) {
                // Init and load the ads
                interstitial = new InterstitialAd(getActivity());
                interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
                interstitial.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
                interstitial.setAdListener(new AdListener() {
                    // Will be called after displaying the ad.
                    @Override
                    public void onAdClosed() {
                        interstitial.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());

                        // Runs after each closed ad, so the activity must be an
                        // ActivitySampleLoad; with the offer on search 3 and every multiple of 18,
                        // that is searches 3, 18, 36 and so on.
                        if( totalSearches == 3 || (totalSearches%18 == 0) ) ((ActivitySampleLoad) getActivity()).offerRemovalOfAds();
                    }
                });
            }

            List<CloudSoundResult> samplesList = new ArrayList<>();
            samplesListViewAdapter = new CloudSamplesListAdapter(getActivity(), samplesList, this);
            samplesListView.setAdapter(samplesListViewAdapter);

            mSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    mRootView.requestFocus(); //Move focus elsewhere
                    mSearch.clearFocus();

                    //Only search if not executed already
                    if( (searchTask == null) || (!searchTask.mQuery.equals(query)) ) {
                        // An earlier search still running must not fill the list afterwards.
                        if( searchTask != null ) searchTask.cancel(true);
                        searchTask        = new SearchOnline();
                        searchTask.mQuery = mSearch.getQuery().toString();
                        searchTask.execute(searchTask.mQuery);
                    }
                    return true;
                }
            });

            id = mSearch.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView ivClose = (ImageView) mSearch.findViewById(id);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ensure no running task is executed.
                    if( searchTask != null ) {
                        searchTask.cancel(true);
                        searchTask.mQuery = "";
                    }

                    // Stop any player if running
                    ((CloudSamplesListAdapter)samplesListViewAdapter).stopPlayer();
                    // Clear the content of the list
                    samplesListViewAdapter.clear();
                    ((BaseAdapter) samplesListView.getAdapter()).notifyDataSetChanged();
                    mLoadingIcon.setVisibility(View.GONE);
                    mTVNoResults.setVisibility(View.GONE);
                    mSearch.setQuery("", false);
                }
            });
        }

        return rootView;
    }

    /**
     * onPreExecute clears the list and shows the spinner on the UI thread, doInBackground fetches
     * and parses, and onPostExecute publishes unless the task was cancelled, in which case
     * AsyncTask skips onPostExecute anyway.
     */
    private class SearchOnline extends AsyncTask<String, Void, CloudSoundResult[]> {
        public String mQuery = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Clear all contents, then show the loading indicator
            samplesListViewAdapter.clear();
            ((BaseAdapter) samplesListView.getAdapter()).notifyDataSetChanged();
            mLoadingIcon.setVisibility(View.VISIBLE);
            mTVNoResults.setVisibility(View.GONE);
        }

        @Override
        protected CloudSoundResult[] doInBackground(String... strings) {
            // Holds all the parsed CloudSoundResults
            List<CloudSoundResult> results = new ArrayList<>();

            HttpHandler sh = new HttpHandler();
            try {
                // Fetch response from freesound.org
                String jsonStr = null;
                // At most three attempts, so each token is tried once per search starting from the
                // current index; if all three return 429, whatever body the last attempt returned
                // is still parsed.
                for (int i=0; i<3; i++) {
                    // The query is URL-encoded, and the fields list limits each result to what is
                    // read below.
                    jsonStr = sh.makeServiceCall("https://www.freesound.org/apiv2/search/text/?query="+Uri.encode(strings[0])+"&fields=id,name,tags,duration,description,images,previews&token="+tokens[token_index]);
                    if( sh.lastResponseCode == 429 ) { // This token is exceeding its quota, try with the next one.
                        Log.d("Samply", "Exceeded FREESOUND quota with token_index " + token_index);
                        token_index++;
                        if( token_index > 2 ) token_index = 0;
                    } else break; // Any other result than 429, do not repeat.
                }

                // Parse the JSON Chunk
                if( jsonStr != null && !jsonStr.isEmpty() ) {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node called "results" containing page result objects.
                    JSONArray values = jsonObj.getJSONArray("results");

                    // Iterating through all the page results
                    for (int i = 0; i < values.length(); i++) {
                        if( isCancelled() ) break;
                        CloudSoundResult res = new CloudSoundResult();

                        // Get next item of the array.
                        JSONObject c = values.getJSONObject(i);

                        // Duration is rounded to whole seconds: 0.4 becomes 0 and is raised to 1,
                        // 300.4 becomes 300 and is kept, and 300.6 becomes 301 and the sample is
                        // skipped.
                        res._length_sec            = Math.round((float)c.getDouble("duration"));
                        if( res._length_sec == 0 ) res._length_sec = 1;
                        else if( res._length_sec > 300 ) continue; //Exclude samples too long

                        // get id and short name
                        res._id         = c.getInt("id");
                        res._short_name = c.getString("name");
                        // Each replace removes every occurrence anywhere in the name, so
                        // "kick.wav" becomes "kick"; only the listed spellings are matched, e.g.
                        // ".Wav" stays.
                        res._short_name = res._short_name.replace(".wav", "");
                        res._short_name = res._short_name.replace(".WAV", "");
                        res._short_name = res._short_name.replace(".mp3", "");
                        res._short_name = res._short_name.replace(".flac", "");
                        res._short_name = res._short_name.replace(".aif", "");

                        String desc = c.getString("description");
                        if( !desc.isEmpty() ) {
                            desc        = desc.replace("\n", "");
                            desc        = desc.replace("\r", "");
                            // A 121-character description becomes its first 120 characters plus "
                            // ...", 124 in all; line breaks are removed first, so they don't
                            // count.
                            if( desc.length() > 120 ) { // Max nr of characters for desc
                                res._desc = desc.substring(0, Math.min(desc.length(), 120));
                                res._desc += " ...";
                            } else res._desc = desc;
                        }

                        JSONObject images = c.getJSONObject("images");
                        res._waveform_URL = images.getString("waveform_m");

                        JSONObject previews = c.getJSONObject("previews");
                        res._preview_URL = previews.getString("preview-lq-mp3");

                        // Get tags
                        JSONArray tagsArray = c.getJSONArray("tags");
                        String tags = "";
                        // Tags are joined with commas until the text passes 36 characters; the tag
                        // that crosses the limit is kept whole with no trailing comma. For
                        // example, "kick,drum,electronic," (21) plus "minimal-techno" gives 35, so
                        // a comma follows; adding "loop" then gives 40 and the loop stops.
                        for (int j = 0; j < tagsArray.length(); j++) {
                            tags += tagsArray.getString(j);
                            if( tags.length() > 36 ) break;
                            if( j != tagsArray.length() - 1 ) tags += ",";
                        } res._tags = tags.toLowerCase();

                        results.add(res);
                    }
                } else {
                    Log.e(MainActivity.class.getSimpleName(), "Couldn't get json from server.");
                }
            } catch (final JSONException e) {
                Log.e(MainActivity.class.getSimpleName(), "Json parsing error: " + e.getMessage());
            }

            // results lives outside the try, so items parsed before a JSON error are still
            // returned; no response gives an empty array.
            return results.toArray(new CloudSoundResult[results.size()]);
        }

        // Called when server results have finished
        @Override
        protected void onPostExecute(CloudSoundResult[] results) {
            super.onPostExecute(results);
            if( !isCancelled() ) { // Only update if not cancelled
                // Save the new token_index if it has changed
                if (token_index != token_index_onStart) {
                    SharedPreferences.Editor edd = otherPrefs.edit();
                    edd.putInt("token_index", token_index);
                    edd.commit();
                }

                mLoadingIcon.setVisibility(View.GONE); // Stop loading animation
                // Add the results in the ListViewAdapter
                samplesListViewAdapter.clear();
                // The list was already cleared in onPreExecute; clearing again leaves only this
                // task's results.
                samplesListViewAdapter.addAll(results);
                ((BaseAdapter) samplesListView.getAdapter()).notifyDataSetChanged();

                // No results
                if (results.length == 0) {
                    String[] mStrings = {"No results, try harder.",
                            "Can't find anything, man.",
                            "Sorry, no results.",
                            "Dude, I've got no results.",
                            "Nothing for this query.",
                            "Nothing, absolutely nothing."};
                    Random rnd = new Random();
                    mTVNoResults.setText(mStrings[rnd.nextInt(6)]);
                    mTVNoResults.setVisibility(View.VISIBLE);
                }

                // Searches are counted and saved only while ads are on, so the counter stops
                // advancing after ads are removed.
                if( !disableAd ) {
                    // Increase number of total searches and save. Display ads if needed
                    totalSearches++;
                    SharedPreferences.Editor edd = otherPrefs.edit();
                    edd.putInt("num_searches", totalSearches);
                    edd.commit();
                    // Shows an ad on searches 3, 6, 9 and so on; onAdClosed then loads the next
                    // one.
                    if (totalSearches % 3 == 0) displayInterstitial();
                }
            }
        }
    }

    /**
     * Reports false when there is no active network as well as when it exists but is not
     * connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm   = (ConnectivityManager) this.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo      = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter exists only when the view was made online.
        if (samplesListViewAdapter != null) ((CloudSamplesListAdapter) samplesListViewAdapter).releasePlayer();
    }

    public void displayInterstitial() {
        // interstitial exists only when ads were enabled at view creation, so checking disableAd
        // first keeps the null interstitial from being touched.
        if (!disableAd && interstitial.isLoaded()) interstitial.show();
    }
}
