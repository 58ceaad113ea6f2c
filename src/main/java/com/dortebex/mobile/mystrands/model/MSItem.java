package com.dortebex.mobile.mystrands.model;

import com.dortebex.mobile.mystrands.localization.LocalizationSupport;

/**
 * A model to warehouse the set of properties related to an item in our world
 */
public abstract class MSItem implements MSConstants {

    public static String DEFAULT_ITEM_NAME = LocalizationSupport.getMessage("unknown");
    
    public static final int AFFINITY_NONE = 0;
    public static final int AFFINITY_LOW = 1;
    public static final int AFFINITY_MED = 2;
    public static final int AFFINITY_HIGH = 3;
    
    // -----------------------------------------------------------------------
    // INSTANCE DATA MEMBERS
    // -----------------------------------------------------------------------
    public String              name         = DEFAULT_ITEM_NAME;
    public String              contentURI   = "";
    public long                msId         = NULL_ID;

}
