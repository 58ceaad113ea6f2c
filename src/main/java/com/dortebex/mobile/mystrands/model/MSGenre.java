/*
 * Named genre that collects tracks, either whole Vectors at once or one at a time; it is not an
 * MSItem and has no id.
 */
package com.dortebex.mobile.mystrands.model;

import java.util.Vector;

public class MSGenre {

    private Vector trackList = null;

    // -----------------------------------------------------------------------
    // INSTANCE DATA MEMBERS
    // -----------------------------------------------------------------------
    public String  name = null;

    public MSGenre() {
        super();

        // The default constructor sets an empty name rather than null.
        this.name = "";
        trackList = new Vector();
    }

    public MSGenre(String name) {
        super();

        this.name = name;
        trackList = new Vector();
    }

    public Vector getTracks() {
        return trackList;
    }

    public void setTracks(Vector tracks) {
        trackList = tracks;
    }

    /**
     * The tracks are copied into the current list in order, and duplicates are kept.
     */
    public void AppendTracks(Vector tracks) {

        for (int i = 0; i < tracks.size(); i++) {
            trackList.addElement(tracks.elementAt(i));
        }
    }

    public void AppendTrack(MSTrack track) {

        trackList.addElement(track);
    }
}
