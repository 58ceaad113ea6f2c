/*
 * Artist item that owns a track list; the named constructor builds a per-artist contentURI from
 * msId.
 */
package com.dortebex.mobile.mystrands.model;

import java.util.Vector;

public class MSArtist extends MSItem {

    private Vector trackList = null;

    public MSArtist() {
        super();
        trackList = new Vector();
    }

    public MSArtist(String name, long msId) {
        super();

        this.name = name;
        this.msId = msId;
        // The URI is built from msId alone, so it is unique only as long as ids are unique.
        this.contentURI = "http://www.catalog.example/artist/" + msId;

        trackList = new Vector();
    }

    public Vector getTracks() {
        return trackList;
    }

    /**
     * The caller's Vector becomes the live list, so later changes are seen on both sides.
     */
    public void setTracks(Vector tracks) {
        trackList = tracks;
    }

    public void AppendTracks(Vector tracks) {

        for (int i = 0; i < tracks.size(); i++) {
            trackList.addElement(tracks.elementAt(i));
        }
    }

}
