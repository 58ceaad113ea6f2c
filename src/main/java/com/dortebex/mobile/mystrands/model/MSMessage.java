/*
 * Plain data holder for one user message; sendDate stays null until it is set.
 */
package com.dortebex.mobile.mystrands.model;

public class MSMessage {

    public int          messageId         = 0;
    public boolean      isRead            = false;
    public String       from              = "";
    public String       title             = "";
    public String       sendDate            = null;
    public String       body              = "";
}
