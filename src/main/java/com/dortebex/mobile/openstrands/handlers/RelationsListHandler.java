/*
 * Builds MSUser objects from a relations XML reply, one user for each Relation element. The
 * Relation start tag creates the user and reads its UserId and Category attributes. Text of the
 * nested Alias, ShareProfile, Country, ThumbnailPhoto and URI elements gathers in buffer and is
 * copied into the current user when each closes. The user is added at the Relation end tag, so
 * those fields belong to the last Relation opened.
 */
package com.dortebex.mobile.openstrands.handlers;

import com.dortebex.mobile.mystrands.model.MSUser;
import com.dortebex.mobile.mystrands.util.xml.MSDefaultHandler;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** This class
 * simple XML parser for handling a Relation list.
 */
public class RelationsListHandler implements MSDefaultHandler {

	private static String EL_Relation = "Relation";
	private static String EL_User = "User";
	private static String EL_Alias = "Alias";
	private static String EL_ShareProfile = "ShareProfile";
	private static String EL_Country = "Country";
	private static String EL_ThumbnailPhoto = "ThumbnailPhoto";
	private static String EL_URI = "URI";
	
    private static String ATTR_UserId = "UserId";
    /**
     * The attribute name looked for is "Category", and its text is stored as given, without
     * parsing.
     */
    private static String ATTR_CategoryId = "Category";
    private static String ATTR_UserAlias = "UserAlias";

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
        
        // Clearing at each start tag keeps one element's text out of the next, e.g. Country does
        // not start with the Alias text.
        buffer.setLength(0);
        
        if (EL_Relation.equals(name)) {
        	user = new MSUser();
        	Enumeration e = attributes.keys();
        	while (e.hasMoreElements()) {
        	    String attribName = (String) e.nextElement();
        	    if (ATTR_UserId.equals(attribName)) {
        	    	String userIdValue = (String) attributes.get(attribName);
        	    	user.msId =  Integer.parseInt(userIdValue);
        	    } else if (ATTR_CategoryId.equals(attribName)) {
        	    	String categoryValue = (String) attributes.get(attribName);
					user.category = categoryValue;
				} 
        	}        	
        }     
    }

    public void characters(String value) {               
        buffer.append(value);
    }

    public void endElement(String name) {
        if (EL_Relation.equals(name)) {
        	users.addElement(user);
        } else if (EL_Alias.equals(name)) {
        	user.name = buffer.toString();
        } else if (EL_ShareProfile.equals(name)) {
        	// True only for the exact text "true"; "TRUE", "1" or empty text give false.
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
