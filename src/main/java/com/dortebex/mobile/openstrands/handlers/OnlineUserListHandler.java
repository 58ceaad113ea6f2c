/*
 * Reads an online-user XML reply into MSUser objects in users, each with its UserId and an online
 * status. An OnlineUser start tag creates the user and reads the id. Status text gathers in buffer
 * and is mapped when Status closes, and the user joins the list when OnlineUser closes.
 */
package com.dortebex.mobile.openstrands.handlers;

import com.dortebex.mobile.mystrands.model.MSUser;
import com.dortebex.mobile.mystrands.util.xml.MSDefaultHandler;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** This class
 * simple XML parser for handling a OnlineUser list. 
 */
public class OnlineUserListHandler implements MSDefaultHandler {

	private static String EL_OnlineUser = "OnlineUser";
	private static String EL_Status = "Status";
	
    private static String ATTR_UserId = "UserId";

    /**
     * Emptied in startDocument and filled in document order.
     */
    public Vector users = new Vector(3); // MSUser
    private MSUser user;
    private StringBuffer buffer = new StringBuffer();
    
    public void startDocument() {
    	users.removeAllElements();
    }

    public void endDocument() {
    	return;
    }

    public void startElement(String name, Hashtable attributes) {
        
        buffer.setLength(0);
        
        if (EL_OnlineUser.equals(name)) {
        	user = new MSUser();
        	Enumeration e = attributes.keys();
        	while (e.hasMoreElements()) {
        	    String attrName = (String) e.nextElement();
        	    if (ATTR_UserId.equals(attrName)) {
        	    	String attrVal = (String) attributes.get(attrName);
        	    	// Integer.parseInt throws NumberFormatException if UserId is not a number.
        	    	user.msId = Integer.parseInt(attrVal);
        	    }
        	}
        }
    }

    public void characters(String value) {               
        buffer.append(value);
    }

    public void endElement(String name) {
        // The match is exact and case-sensitive: only "Online" gives ONLINE, while "online",
        // "Away" or empty text give OFFLINE.
        if (EL_Status.equals(name)) {
        	// 1 = online, 0 = offline
        	if (buffer.toString().equals("Online"))
        		user.onlineStatus = MSUser.ONLINE;
        	else
        		user.onlineStatus = MSUser.OFFLINE;
        } else if (EL_OnlineUser.equals(name)) {
        	users.addElement(user);
        }
    }
}
