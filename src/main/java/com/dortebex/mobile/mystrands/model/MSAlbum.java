package com.dortebex.mobile.mystrands.model;

import java.util.Vector;

public class MSAlbum extends MSItem {

    public long artistMsId = NULL_ID;
    public String artistName = MSItem.DEFAULT_ITEM_NAME;
    private Vector trackList = null;

    public MSAlbum() {
        super();
        trackList = new Vector();
    }

    public MSAlbum(String name, String artistName, long msId) {
        super();
        this.name = name;
        this.artistName = artistName;
        this.msId = msId;

        // Note not storing contentURI ;) ... making it up to be used as a unique
        // string which is maybe technically not correct
        this.contentURI = "http://www.catalog.example/album/" + msId;

        trackList = new Vector();
    }

    public Vector getTracks() {
        return trackList;
    }

    public void setTracks(Vector tracks) {
        trackList = tracks;
    }

    public void AppendTracks(Vector tracks) {

        for (int i = 0; i < tracks.size(); i++) {
            trackList.addElement(tracks.elementAt(i));
        }
    }

}
