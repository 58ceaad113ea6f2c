/*
 * Collects an MSUser for each PlayEvent element, with the id taken from its UserId attribute and
 * the times and affinity taken from child elements. ParsingState, set in startElement and reset on
 * every start tag, tells characters which field the incoming text goes to. That text is parsed as
 * soon as it arrives rather than at the end tag. The user is appended when PlayEvent closes.
 */
package com.dortebex.mobile.openstrands.handlers;

import com.dortebex.mobile.mystrands.model.ApplicationData;
import com.dortebex.mobile.mystrands.model.MSUser;
import com.dortebex.mobile.mystrands.util.xml.MSDefaultHandler;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class
 * Simple XML parser for handling a PlayEvent list.
 */
public final class PlayEventListHandler implements MSDefaultHandler {

	private final static String EL_PlayEvent = "PlayEvent";
	private final static String EL_BeginTime = "BeginTime";
	private final static String EL_EndTime = "EndTime";
	private final static String EL_CurrentServerTime = "CurrentServerTime";
	private final static String EL_Affinity = "Affinity";
    private final static String ATTR_UserId = "UserId";

	/**
	 * Only the starting capacity comes from ApplicationData.recommendationLimit; the Vector grows
	 * if more events arrive.
	 */
	public Vector users = new Vector(ApplicationData.recommendationLimit);
	
    private StringBuffer buffer = new StringBuffer();
    /**
     * Replaced at every PlayEvent start tag, so each list entry is a separate object.
     */
    private MSUser user = new MSUser();
    
    /**
     * 0 ignores text, 1 reads CurrentServerTime as a long, 2 reads EndTime as a long and 3 reads
     * Affinity as a double; e.g. "0.75" under Affinity sets affinity to 0.75.
     */
    private int ParsingState = 0;
    
    public void startDocument() {
    	users.removeAllElements();
    }

    public void endDocument() {
    	return;
    }

    public void startElement(String name, Hashtable attributes) {
        buffer.setLength(0); // clear out buffer
        
        ParsingState = 0;

        // <PlayEvent UserId="40218">
        if (EL_PlayEvent.equals(name)) {
            user = new MSUser();
            Enumeration e = attributes.keys();
            while (e.hasMoreElements()) {
                String attrName = (String) e.nextElement();
                String attrVal = (String) attributes.get(attrName);
                                
                if (attrName.equals(ATTR_UserId)) {
                	user.msId = Integer.parseInt(attrVal);
                } 
            }
        } else if (EL_CurrentServerTime.equals(name)) {
        	ParsingState = 1;
        } else if (EL_EndTime.equals(name)) {
            ParsingState = 2;
        } else if (EL_Affinity.equals(name)) {
        	ParsingState = 3;
        }

    }

    public void characters(String value) {
    	// Each chunk is parsed on its own; Long.parseLong and Double.parseDouble throw
    	// NumberFormatException on text that is not a number.
    	if (ParsingState == 1) {
    		user.CurrentServerTime = Long.parseLong(value);
    	} else if (ParsingState == 2) {
    		user.EndTime = Long.parseLong(value);
    	} else if (ParsingState == 3) {
    		user.affinity = Double.parseDouble(value);
    	}
    	buffer.append(value);
    }

    public void endElement(String name) {
        if (EL_PlayEvent.equals(name)) {
            users.addElement(user);
        }
    }
}
