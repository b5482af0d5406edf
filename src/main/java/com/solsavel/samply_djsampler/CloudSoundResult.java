/*
 * Holds one cloud search result's fields for the list adapter to display.
 */
package com.solsavel.samply_djsampler;

public class CloudSoundResult {
    int _id;
    String _desc;
    int _length_sec;
    String _short_name;
    String _waveform_URL;
    String _preview_URL;
    String _tags;
}
