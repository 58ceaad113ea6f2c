package com.dortebex.mobile.mystrands.util;

import com.dortebex.mobile.mystrands.model.MSCatalog;
import com.dortebex.mobile.mystrands.model.MSItem;

import java.util.TimeZone;
import java.util.Vector;

/**
 * General utilities class.
 */
public class Utilities {
    
    /**
     * Check whether a string is blank (either null or empty).
     */
    public static boolean isBlank(String value) {
        return null == value || 0 == value.length();
    }
    
    /**
     * Check whether a Vector is blank (either null or empty).
     */
    public static boolean isBlank(Vector vector) {
        return null == vector || 0 == vector.size();
    }
    
    /**
     * Return the value if it is not blank; if blank, return the default title. 
     */
    public static String nonBlankString(String value) {
        // null or "" becomes MSItem.DEFAULT_ITEM_NAME, so callers always get text to display.
        return isBlank(value) ? MSItem.DEFAULT_ITEM_NAME : value;
    }
    
    /**
     * Append the contents of one Vector to another.
     */
    public static void appendVector(Vector from, Vector to) {
        // from must not be null and must not be the same Vector as to. Otherwise size() grows with
        // each add and the loop never ends.
        for (int idx=0 ; idx<from.size() ; idx++) {
            to.addElement(from.elementAt(idx));
        }
    }

    /**
     * Empty tokens are kept: "a,,b" gives ["a","","b"], "a," gives ["a",""], and "" gives [""]. s
     * must not be null.
     */
    public final static Vector split(String s, char delimiter) {
        Vector result = new Vector();
        
        int startIdx = 0;
        int delimiterIdx = 0;
        do {
            delimiterIdx = s.indexOf(delimiter, startIdx);
            String token;
            if (delimiterIdx >=0) {
                token = s.substring(startIdx, delimiterIdx);
            } else {
                token = s.substring(startIdx);
            }
            result.addElement(token);
            // After the last token delimiterIdx is -1, so startIdx becomes 0, but the loop exits
            // right after.
            startIdx = delimiterIdx + 1;
        } while (delimiterIdx != -1);
        
        return result;
    }
    
    /**
     * Strip out every character that is not an ASCII letter, digit or
     * space, and trim any leading or trailing whitespace.
     */
    public final static String alphaNumericize(String uncleanString) {
        StringBuffer buff = new StringBuffer(uncleanString.length());
        int idx;
        for (idx=0 ; idx<uncleanString.length() ; idx++) {
            char nextChar = uncleanString.charAt(idx);
            if (
                (' ' == nextChar) ||
                ('A' <= nextChar && nextChar <= 'Z') ||
                ('a' <= nextChar && nextChar <= 'z') ||
                ('0' <= nextChar && nextChar <= '9')) {
                buff.append(nextChar);
            }
        }
        // trim runs after filtering, so " a-b! " becomes "ab".
        return buff.toString().trim();
    }
    
    /**
     * A simple URL escape encoder for query strings.
     * <p>
     * Spaces become '+', letters, digits and a few punctuation characters
     * are kept, everything else is percent-escaped.  This is not an exact
     * percent-encoding implementation, but is close enough.
     * 
     * @param originalUrl
     * @return the encoded string, or null if encoding failed
     */
    public static String urlEncoder(String originalUrl) {
        
        // null and "" are returned unchanged rather than encoded.
        if (Utilities.isBlank(originalUrl)) {
            return originalUrl;
        }
        
        // Capacity assumes at most three output characters per input. Characters above 0xff give
        // longer escapes and the buffer grows.
        StringBuffer buff = new StringBuffer(originalUrl.length()*3);
        try{
            for (int idx=0 ; idx<originalUrl.length() ; idx++) {
                char nextChar = originalUrl.charAt(idx);
                
                // Kept as is: ',' through ';' except ':' (that is , - . / digits ;), ASCII
                // letters, '_', '?' and '='.
                if (' ' == nextChar) {
                    buff.append('+');
                } else if (
                    (':' != nextChar && ',' <= nextChar && nextChar <= ';') ||
                    ('A' <= nextChar && nextChar <= 'Z') ||
                    ('a' <= nextChar && nextChar <= 'z') ||
                    ('_' == nextChar) ||
                    ('?' == nextChar) ||
                    ('=' == nextChar)) {
                    // don't need to escape this character
                    buff.append(nextChar);
                } else {
                    // escape as %xx
                    buff.append('%');
                    // Escapes use the char value in lowercase hex, not its UTF-8 bytes. '\n' gives
                    // "%0a", '&' gives "%26", and 0xe9 gives "%e9".
                    if (nextChar > 0xf) {
                        buff.append(Integer.toHexString(nextChar));
                    } else {
                        buff.append("0" + Integer.toHexString(nextChar));
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return buff.toString();
    }

    
    // **************** UTILITY METHODS FOR DEALING WITH MYSTRANDS IDS ****************
    //
    // What do MyStrands ids mean?
    //    id < 0: unresolved, the identity is not known.
    //    0 .. MAX_LOCAL_ID: resolved ids.
    //    MAX_LOCAL_ID+1 and above: orphan ids.
    //    -1 is invalid.
    
    //  the boundary above which ids are orphans.
    private static final long MAX_LOCAL_ID = 999999999;   //999 million
    
    /** 
     * test a mystrand id to see if it is local 
     */
    public static boolean isLocalMsId(long id) {
    	return MSCatalog.isLocalMsId(id); 
    }

    /** 
     * test a mystrand id to see if it is resolved (has known identity)
     */
    public static boolean isResolvedMsId(long id) {
        return 0 <= id;
    }

    /** 
     * test a mystrand id to see if it is valid (-1 is invalid)
     */
    public static boolean isValidMsId(long id) {
        return id != -1L;
    }


    /** 
     * test a mystrand id to see if it might be remote, resolved, and not known locally
     */
    public static boolean isOrphanMsId(long id) {
        // Orphan means id >= 1,000,000,000. This check alone does not exclude local ids.
        return (MAX_LOCAL_ID + 1) <= id;
    }

    /** 
     * test a mystrand id to see if it might be ok to make recommendations for its id
     * (resolved and not an orphan).
     */
    public static boolean idCanGetRecommendations(long id) {
        // True only for ids 0 through 999,999,999.
        return Utilities.isResolvedMsId(id) && ! isOrphanMsId(id);
    }


    /** 
     * two ids come in, the highest ranked one goes out
     * invalid is lower than local, 
     * local is lower than orphan, 
     * orphan is lower than global
     */
    public static long betterId(long id1, long id2) {
        int w1,w2;
        
        // assign a scalar weight of goodness to each, and return the larger one.
        w1 = ! isValidMsId(id1) ? 0 : (isLocalMsId(id1) ? 1 : (isOrphanMsId(id1) ? 2 : 3));
        // Weights are invalid 0, local 1, orphan 2, otherwise 3. Local is tested before orphan, so
        // an id that is both weighs 1.
        w2 = ! isValidMsId(id2) ? 0 : (isLocalMsId(id2) ? 1 : (isOrphanMsId(id2) ? 2 : 3));
        
        // On equal weight id1 wins.
        return w2 > w1 ? id2 : id1;
    }

    /** 
     *  returns the trailing component of a URI.  
     *  returns "" if the string is null.   Otherwise, returns the same string if 
     *  it does not have a slash in it or nothing follows the last slash,
     *  else returns the substring after the rightmost file separator.
     *  
     * @param uri  
     * @return        whatever string is hanging around after the last possible slash
     */
    public static String baseName(String uri) {
        if (null == uri) {
            return "";
        }
        
        // Only the first character of FILESEP is searched. Adding FILESEP.length() steps just past
        // it.
        char sepchar = FILESEP.charAt(0);

        int sepIndex = uri.lastIndexOf(sepchar);
        
        // "a/b/c.mp3" gives "c.mp3". "a/b/" has nothing after the slash and is returned whole.
        if (sepIndex > -1 && (sepIndex + FILESEP.length()) < uri.length()) {
            return uri.substring(sepIndex+FILESEP.length());
        } else {
            // if there is no sep or no components after a sep, 
            // then the uri is just what it is
            return uri;
        }
    }
    public static final String FILESEP = "/";
    
	public static final String FILEPFX = "file://";

    
    // **************** END UTILITY METHODS FOR DEALING WITH MYSTRANDS IDS ****************
    
    public static String getRawTimeZoneOffset() {
		// Get the time zone offest.
		Logger.debug("Entry getRawTimeZoneOffset");
		// The raw offset leaves out daylight saving time.
		int offset = TimeZone.getDefault().getRawOffset();
		Logger.debug("offset millis [" + offset + "]");

		StringBuffer offsetStr = new StringBuffer();
		// TimeZone uses negative for west and positive for east
		if (offset < 0) {
			offsetStr.append("-");
			offset = -offset;
		}

		// Pads hours to two digits: -18000000 ms gives "-05:00", and 19800000 ms gives "05:30".
		if (offset < 10 * millisInHour) {
			offsetStr.append("0");
		}

		int hours = offset / millisInHour;
		int minutes = (offset % millisInHour) / millisInMinute;

		offsetStr.append(hours).append(":");
		if (minutes < 10) {
			offsetStr.append("0").append(minutes);
		} else {
			offsetStr.append(minutes);
		}
		Logger.debug("Leaving getRawTimeZoneOffset [" + offsetStr.toString()
				+ "]");
		return offsetStr.toString();
	}
	
	public static final int millisInMinute = 60 * 1000;
	public static final int millisInHour = 60 * millisInMinute;
	public static final int millisSkipThreshold = 30 * 1000;
}
