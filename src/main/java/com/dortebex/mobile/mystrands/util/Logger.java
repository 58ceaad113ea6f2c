package com.dortebex.mobile.mystrands.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Basic Logging to a file.  This class is not meant to be robust.
 */
public final class Logger {

	static FileConnection aConn = null;

	static OutputStreamWriter aOSWriter = null;

	static boolean loggerActive = false;
	
    // Non-instantiable
    private Logger() {
    	
    }
    
    public static final void init() {
    	// Logging only starts if SetLoggerActive(true) was called before init() and the log file
    	// opens. Otherwise every log method does nothing.
    	if ( loggerActive ) {
    		OutputStream aOS = null;
    		try {
    		String file = "file:///E:/" + "log.txt";
	    		// A missing log file is created first and an old one emptied, then written through
	    		// a single shared writer.
	    		aConn = (FileConnection) Connector.open(file); 
	    		if(!aConn.exists())
	    			aConn.create();
	    		else
	    			aConn.truncate(0);
				aOS = aConn.openOutputStream();
				aOSWriter = new OutputStreamWriter(aOS);
				loggerActive = true;
    		} catch (IOException ex) {
				ex.printStackTrace();
				loggerActive = false;
				}
    	}
    }
    
    public static final void SetLoggerActive(boolean _loggerActive) {
    	loggerActive =  _loggerActive;
    }
    public static final void end() {
    	// Only flushes and closes when active. Calling it twice closes the writer again.
    	if ( loggerActive ) {
    		try {
    			aOSWriter.flush();
    			aOSWriter.close();
    			aConn.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
    	}
    }
    
    /**
     * Log a debug message.
     */
    public static final void debug(String msg) {
        // debug and info go through out(), which flushes after each message. warn and error go
        // through err(), which does not.
        out(msg, true);
    }
    /**
     * Log a debug message.
     */
    public static final void debug(String msg,boolean newline) {
        out(msg, newline);
    }

    /**
     * Log a debug message and associated exception.
     */
    public static final void debug(String msg, Throwable t) {
        out(msg, t);
    }
    
    /**
     * Log an informational message.
     */
    public static final void info(String msg) {
        out(msg, true);
    }
    /**
     * Log an informational message.
     */
    public static final void info(String msg, boolean newline) {
        out(msg, newline);
    }

    /**
     * Log an informational message and associated exception.
     */
    public static final void info(String msg, Throwable t) {
        out(msg, t);
    }
    

    /**
     * Log a warning message.
     */
    public static final void warn(String msg) {
        err(msg, true);
    }
    /**
     * Log a warning message.
     */
    public static final void warn(String msg, boolean newline) {
        err(msg, newline);
    }

    /**
     * Log a warning message and associated exception.
     */
    public static final void warn(String msg, Throwable t) {
        err(msg, t);
    }
    

    /**
     * Log an error message.
     */
    public static final void error(String msg) {
        err(msg, true);
    }
    /**
     * Log an error message.
     */
    public static final void error(String msg, boolean newline) {
        err(msg, newline);
    }

    /**
     * Log an error message and associated exception.
     */
    public static final void error(String msg, Throwable t) {
        err(msg, t);
    }
    
    
    /**
     * static synchronized methods lock on the Logger class, so messages from different threads do
     * not interleave inside a line.
     */
    private static final synchronized void out(String msg, boolean newline) {
    	if ( loggerActive ) {
    		try {
    			if(newline) {
    				aOSWriter.write(msg);
    				aOSWriter.write("\n");
    			} else aOSWriter.write(msg);
    			// The flush makes each debug or info message reach the file at once rather than
    			// waiting for end().
    			aOSWriter.flush();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
    	}
    } 

    /**
     * The message and t.toString() go to the file on separate lines. The stack trace goes only to
     * standard error. The writer is not flushed here.
     */
    private static final synchronized void out(String msg, Throwable t) {
    	if ( loggerActive ) {
    		try {
    			aOSWriter.write(msg);
    			aOSWriter.write("\n");
    			aOSWriter.write(t.toString());
    			aOSWriter.write("\n");
    			t.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
    	}
    }

    /**
     * Warnings and errors stay buffered until a later out() call or end() flushes the writer.
     */
    private static final synchronized void err(String msg, boolean newline) {
    	if ( loggerActive ) {
    		try {
    			if(newline) {
    				aOSWriter.write(msg);
    				aOSWriter.write("\n");
    			} else aOSWriter.write(msg);
    		} catch (IOException ex) {
				ex.printStackTrace();
			}
    	}      
    }

    private static final synchronized void err(String msg, Throwable t) {
    	if ( loggerActive ) {
    		try {
    		aOSWriter.write(msg);
    		aOSWriter.write("\n");
    		aOSWriter.write(t.toString());
    		aOSWriter.write("\n");
			// The stack trace is printed to standard error, not written to the log file.
			t.printStackTrace();
    		} catch (IOException ex) {
    			ex.printStackTrace();
    		}
    	}
    }
}
