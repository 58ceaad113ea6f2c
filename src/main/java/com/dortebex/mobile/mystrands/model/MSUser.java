/*
 * Holds profile data for a user item: country, affinity, profile sharing, influence and contact
 * flags, a photo link and an online status.
 */
package com.dortebex.mobile.mystrands.model;

public class MSUser extends MSItem {
    public static final short OFFLINE     = 0;

    public static final short ONLINE      = 1;

    public static final short UNAVAILABLE = 2;

    public static final short ERROR       = 3;

    public double affinity = -1.0;

    public String country = MSItem.DEFAULT_ITEM_NAME;

    public boolean shareProfile = false;

    public String thumbnailPhotoURI = "";

    public boolean isInfluence=false;

    public boolean isContact = false;

    /**
     * Starts as OFFLINE, one of the four status constants declared above.
     */
    public short onlineStatus = OFFLINE;

    public String category;

    public long CurrentServerTime;

    public long EndTime;
}
