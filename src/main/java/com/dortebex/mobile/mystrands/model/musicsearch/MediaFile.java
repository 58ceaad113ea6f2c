package com.dortebex.mobile.mystrands.model.musicsearch;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;


/**
 * A representation of a file that potentially contains some media.
 * Implemented currently for mp3 files.
 */
public abstract class MediaFile
{
    /**
     * Attempts to create a file from an absolute path for reading meta tags.
     * Does not attempt conversion to relative path (args to constructor must
     * already be fully-qualified.)
     *
     * Open a FileConnection for that path.  FileConnection is closed
     * by close, by the constructor if the path has no file suffix, or by
     * exception in the constructor.
     *
     * @param absolutePath "/"-separated String specifying path from root of file system
     */
    public MediaFile(String absolutePath) throws RuntimeException, IOException
    {
        // Only RuntimeException is caught here; an IOException from open or close passes to the
        // caller as declared, with no field reset.
        try
        {
            // Careful to avoid null pointer exceptions in open and close.
            fileConnection = (FileConnection) Connector.open(absolutePath);
            int dotindex = absolutePath.lastIndexOf('.');
            if (dotindex > "file://".length())
                fileType = absolutePath.substring(dotindex+1).toLowerCase().intern();
            else
            {
                // With no suffix the connection is closed and dropped, so getConnection returns
                // null and fileType stays "".
                fileConnection.close();
                fileConnection = null;
            }
        }
        catch (RuntimeException x)
        {

            if (null != fileConnection)
            {
                fileConnection.close();
                fileConnection = null;
            }
            fileType = "";
            // Rethrow
            throw x;
        }
    }


    /**
     * Attempts to create a file from an already-opened file connection; derived classes
     * need to override this for more specific error handling.  If the connection is
     * null, or this is the constructor for a derived class that needs an
     * already-defined MediaFile in order to throw good exception, the derived
     * constructor should not call the MediaFile constructor.
     */
    public MediaFile(FileConnection connection)
    {
        setConnection(connection);  // just set the fields
    }


    /**
     * Read the tags from the file.
     * This is an abstract method because tags are arbitrary and you
     * know how much you care about them.
     *
     * @return false if there's a problem reading the file.
     */
    public abstract boolean readTags();

    public MediaTagSet getTags()
    {
        // Tags are read lazily on first request; if readTags leaves tagset null, each later call
        // reads again and still returns null.
        if (null == tagset)
            readTags();
        return tagset;
    }

    public String getFileType()
    {
        return fileType;
    }

    public FileConnection getConnection()
    {
        return fileConnection;
    }

    /**
     * Initialize this object to use a given connection.  The connection
     * is left open, and will be closed when this object is closed.  Make
     * sure to call close in order to make it available to other processes.
     */
    public void setConnection(FileConnection connection)
    {
        // The connection must be non-null. It is kept only when its name has a dot past index 0,
        // and the suffix keeps its case, so "a.MP3" gives "MP3"; otherwise the fields keep their
        // earlier values.
        String name = connection.getName();
        int dotindex = name.lastIndexOf('.');
        if (dotindex > 0)
        {
            fileType = name.substring(dotindex + 1);
            this.fileConnection = connection;
        }
    }


    /**
     * Applies Closeable idiom.
     */
    public void close() throws IOException
    {
        try
        {
            if (null != fileConnection)
                fileConnection.close();
        }
        finally
        {
            // Runs even when close throws, so a second close does nothing.
            fileConnection = null;
            fileType = "";
        }
    }

    // Fields
    protected FileConnection fileConnection = null;
    protected String fileType = "";
    protected MediaTagSet tagset = null;
}
