package com.dortebex.mobile.mystrands.model;

public interface MSConstants {

    public static final long    NULL_ID     = -1;

    // Property name for the artist
    public static final String ARTIST_NAME = "artistName";

}
