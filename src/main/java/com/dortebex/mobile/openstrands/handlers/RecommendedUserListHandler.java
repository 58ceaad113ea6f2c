package com.dortebex.mobile.openstrands.handlers;

import com.dortebex.mobile.mystrands.model.MSUser;
import com.dortebex.mobile.mystrands.util.xml.MSDefaultHandler;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** This class
 * simple XML parser for handling a RecommendedUser list.
 */
public class RecommendedUserListHandler implements MSDefaultHandler {

	private static String EL_RecommendedUser = "RecommendedUser";
	private static String EL_Affinity = "Affinity";
	
    private static String ATTR_UserId = "UserId";

    public Vector users = new Vector(3); // MSUser
    private MSUser user;
    private StringBuffer buffer = new StringBuffer();
    
    public void startDocument() {
    	// Clears users from any earlier parse.
    	users.removeAllElements();
    }

    public void endDocument() {
    	return;
    }

    public void startElement(String name, Hashtable attributes) {
        
        buffer.setLength(0);
        
        if (EL_RecommendedUser.equals(name)) {
        	// Affinity writes to this user, so it must appear inside a RecommendedUser.
        	user = new MSUser();
        	Enumeration e = attributes.keys();
        	while (e.hasMoreElements()) {
        	    String attrName = (String) e.nextElement();
        	    if (ATTR_UserId.equals(attrName)) {
        	    	String attrVal = (String) attributes.get(attrName);
        	    	// UserId must be a decimal int or parseInt throws NumberFormatException.
        	    	user.msId = Integer.parseInt(attrVal);
        	    }
        	}
        }
    }

    public void characters(String value) {               
        buffer.append(value);
    }

    public void endElement(String name) {
        if (EL_RecommendedUser.equals(name)) {
        	users.addElement(user);
        } else if (EL_Affinity.equals(name)) {
        	// Read at close, once all text chunks are buffered. Example: "0.857" gives 85.7,
        	// rounded to 86; "0.29" gives 28.999999999999996, rounded to 29.
        	double affinity = Double.parseDouble(buffer.toString());
        	// Multiply by 100 to save and display the integer as a percentage.
        	user.affinity = (int) (affinity * 100 + 0.5);
        }
    }
}
