/*
 * Builds MSUser objects from a user-list XML reply, one user for each User element. The User start
 * tag creates the user and reads its UserId. Text of Alias, ShareProfile, Country, ThumbnailPhoto
 * and URI gathers in buffer and is copied into the current user when each closes. The user joins
 * users when User closes.
 */
package com.dortebex.mobile.openstrands.handlers;

import com.dortebex.mobile.mystrands.model.MSUser;
import com.dortebex.mobile.mystrands.util.xml.MSDefaultHandler;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** This class
 * simple XML parser for handling a list of users. 
*/
public class UserListHandler implements MSDefaultHandler {

	private static String EL_User = "User";
	private static String EL_Alias = "Alias";
	private static String EL_ShareProfile = "ShareProfile";
	private static String EL_Country = "Country";
	private static String EL_ThumbnailPhoto = "ThumbnailPhoto";
	private static String EL_URI = "URI";
	
    private static String ATTR_UserId = "UserId";

    /**
     * Emptied in startDocument and filled in document order.
     */
    public Vector users = new Vector(3); // MSUser
    private StringBuffer buffer = new StringBuffer();
    private MSUser user = new MSUser();
    
    public void startDocument() {
    	users.removeAllElements();
    }

    public void endDocument() {
    	return;
    }

    public void startElement(String name, Hashtable attributes) {
        
        buffer.setLength(0);
        
        if (EL_User.equals(name)) {
        	// A fresh MSUser for each User element keeps list entries from sharing fields.
        	user = new MSUser();
        	Enumeration e = attributes.keys();
        	while (e.hasMoreElements()) {
        	    String attribName = (String) e.nextElement();
        	    if (ATTR_UserId.equals(attribName)) {
        	    	String userIdValue = (String) attributes.get(attribName);
        	    	// Integer.parseInt throws NumberFormatException on a non-numeric id.
        	    	user.msId =  Integer.parseInt(userIdValue);
        	    } 
        	}        	
        }     
    }

    public void characters(String value) {               
        buffer.append(value);
    }

    public void endElement(String name) {
        if (EL_User.equals(name)) {
        	users.addElement(user);
        } else if (EL_Alias.equals(name)) {
        	user.name = buffer.toString();
        } else if (EL_ShareProfile.equals(name)) {
        	// True only for the exact text "true"; "True", "1" or empty text give false.
        	user.shareProfile = buffer.toString().equals("true");
        } else if (EL_Country.equals(name)) {
        	user.country = buffer.toString();
        } else if (EL_ThumbnailPhoto.equals(name)) {
        	user.thumbnailPhotoURI = buffer.toString();
        } else if (EL_URI.equals(name)) {
        	user.contentURI = buffer.toString();
        }
    }
}
