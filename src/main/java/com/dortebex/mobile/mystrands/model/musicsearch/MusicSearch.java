package com.dortebex.mobile.mystrands.model.musicsearch;

import com.dortebex.mobile.mystrands.model.MSCatalog;
import com.dortebex.mobile.mystrands.model.MSTrack;
import com.dortebex.mobile.mystrands.util.Logger;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.ConnectionClosedException;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.io.file.IllegalModeException;

/**
 * Stores references to installed music files and the collected metadata
 * information associated with each of them.
 */
public class MusicSearch
{
    // -- Constants ------------------------------------

    private static final int SEARCH_MIN_FILE_SIZE = 1024;

    /**
     * Matched case-sensitively against the text after the last dot, so "a.MP3" is not accepted.
     */
    private static final String[] musicSuffixes = {"mp3",
                                                  "arm",
                                                  };


    // -- Fields ---------------------------------------

    // Found music files.  The keys are file URIs and the values are
    // descriptive strings built from the tags of that file.
    private static VMMap files = new VMMap();

    /**
     * Only searchForMSTracks clears this; a plain search() call appends to the tracks already
     * held.
     */
    private static Vector msTrackVector = new Vector();

    // Working variables
    private static FileConnection fcon = null;

    // Directories that remain to be searched
    private static Vector dirs = new Vector(3);
    /**
     * dirs is used as a FIFO queue: pushDir appends and popDir advances this index, so directories
     * are visited breadth-first. -1 means nothing taken yet.
     */
    private static int dirsIndex = -1; // index of the last element taken


    // -- Methods --------------------------------------

    /**
     * URIs of all files found.
     */
    public static Enumeration allFiles()
    {
        return files.getKeys().elements();
    }

    /**
     * MSTrack objects for all files found within files map.
     */
    public static Vector searchForMSTracks()
    {
       // Cleared first so it holds only this run's tracks; the same Vector is returned every time,
       // so a caller's earlier result changes too.
       msTrackVector.removeAllElements();
       search();
       return msTrackVector;
    }

    /**
     * Find files, and their most relevant available tags, in all the
     * places that this search would know where to look.
     */
    public static void search()
    {
        // Clear
        if (hasDir())
            dirs.removeAllElements();
        clearFiles();

        Enumeration roots = FileSystemRegistry.listRoots();
        String auxRoot="";
        while (roots.hasMoreElements())
        {
            auxRoot = (String)roots.nextElement();
            // A root such as "e/" becomes "/e/"; pushDir adds a trailing "/" when missing.
            pushDir("/" + auxRoot);
        }

        // search(String) pushes subdirectories while this loop runs, so it ends only when no
        // unvisited directory remains.
        while (hasDir())
            search(popDir());

        if (hasDir())
            dumpDirs("Search POST-CONDITION: non-empty Dirs.");
    }


    /**
     * List URL's under the location indicated.
     *
     * Directories found are pushed for later searching.  Files of one
     * of the accepted types are opened and tested for size >= SEARCH_MIN_FILE_SIZE;
     * if true, then added to files and MSTrack info is recorded.
     */
    public static void search(String relDirPath)
    throws IllegalArgumentException
    {
        String uri = "file://" + relDirPath.trim();
        if (uri.charAt(uri.length() - 1) != "/".charAt(0))
        {
            String err = "MusicSearch.search: Impossible: Called search on file: "+uri;
            Logger.error(err);
            throw new IllegalArgumentException(err);
        }

        try {
        try
        {
            if (null != fcon)
                fcon.close();
            try
            {
                fcon = (FileConnection) Connector.open(uri, Connector.READ);
                // Missing, unreadable or hidden directories are skipped; the finally block still
                // closes the connection.
                if (!fcon.exists() || !fcon.canRead() || fcon.isHidden())
                    return;
            }
            catch (IllegalArgumentException e)
            {
                String m = e.getMessage();
                // Only this message is treated as a skip; any other IllegalArgumentException is
                // rethrown and then logged by the catch of Exception below.
                if (null != m && m.startsWith("Uri is not valid"))
                    return;
                throw e;
            }
            Enumeration contents = fcon.list();
            String name = null;
            while (contents.hasMoreElements())
            {
                try
                {
                    name = (String)contents.nextElement();
                    // list() returns names relative to the directory, with directories ending in
                    // "/"; e.g. "/e/" + "Music/" + "a.mp3" gives "/e/Music/a.mp3".
                    name = fcon.getPath() //<< get parent path
                            + fcon.getName() //<< get parent name
                            + name;
                    if ("/".equals(name.substring(name.length()-1)))
                    {
                        // Queued rather than recursed into, so stack depth does not grow with
                        // directory depth.
                        pushDir(name); //<< don't drill down: just push resource on stack for later
                    }
                    else
                        maybeSaveFile(name); //<< maybe save the file (if bigger than threshold, supported audio format)
                }
                catch (Exception e)
                {
                    // One failing entry is logged and the rest of the listing is still processed.
                    Logger.error("Exception in search considering path \""+uri+"\"", e);
                }
            }
            return;
        }
        catch (ConnectionClosedException e)
        {
            Logger.error("CCE in search,  processing \""+uri+"\"", e);
            return;
        }
        catch (IllegalModeException e)
        {
            Logger.error("IME in search, processing \""+uri+"\"", e);
            return;
        }
        catch (IOException e)
        {
            Logger.error("IOE in search, processing \""+uri+"\"", e);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.error("Other in search, processing \""+uri+"\"", e);
            return;
        }
        finally
        {
            // Closes the shared connection on every path, including the early returns; an
            // IOException from close reaches the outer catch.
            if (fcon!=null)
            {
                fcon.close();
                fcon = null;
            }
        }
        } catch (IOException e) {
            Logger.error("IOE in search outer", e);
        }
    }

    /**
     * If this file (assumedly an absolute file path) is deemed
     * worthy, then save it in the global enumeration "files"
     */
    private static void maybeSaveFile(String filePath)
    {
        FileConnection scon = null;
        String uri = null;
        try {
        try
        {
            uri = makeFileURI(filePath);

            boolean supported = false;
            String suffix = "";
            int dotIdx = uri.lastIndexOf('.');
            if (dotIdx > 0)
            {
                suffix = uri.substring(dotIdx + 1);
                int i = 0;
                while (!supported && i < musicSuffixes.length)
                    if (musicSuffixes[i++].equals(suffix))
                        supported = true;
            }
            if (!supported)
            {
                return;
            }

            scon = (FileConnection) Connector.open(uri, Connector.READ);
            // Files smaller than 1024 bytes are skipped.
            if (SEARCH_MIN_FILE_SIZE > scon.fileSize())
            {
                return;
            }

            // So far, only mp3 files are read.

            if (suffix.equals("mp3"))
            {
                // Tags are read through scon while it is open; scon is closed in the finally
                // below, not through the MediaFile.
                MediaFile f = new MP3File(scon);
                if (f.readTags())
                    addFile(uri, f.getTags());
            }

        }
        catch (IOException e)
        {
            Logger.error("IO Unable to open path \""+uri+"\"", e);
        }
        catch (IllegalArgumentException e)
        {
            Logger.error("IllArg Unable to open path \""+uri+"\"", e);
        }
        catch (Exception e)
        {
            Logger.error("Other Unable to open path \""+uri+"\"", e);
        }
        finally
        {
            if (scon != null)
            {
                scon.close();
                scon = null;
            }
        }
        } catch (IOException e) {
            Logger.error("IOE in maybeSave outer", e);
        }
    }

    private static String makeFileURI(String p)
    throws IllegalArgumentException
    {
        if (0 != p.indexOf("/"))
            throw new IllegalArgumentException("MakeURL needs absolute path");
        if (0 != p.indexOf("file://"))
            return "file://" + p.trim();
        return p.trim();
    }

    private static void dumpDirs(String s)
    {
        if (null != s)
            Logger.debug(" ==" + s + "==");
        Logger.debug("Dirs: size: " + dirs.size());
        if (-1 == dirsIndex)
            Logger.debug("i > (init)");
        for (int i = 0; i < dirs.size(); ++i)
            if (i == dirsIndex)
                Logger.debug("i > " + dirs.elementAt(i));
            else
                Logger.debug("    " + dirs.elementAt(i));
    }

    /**
     * If less than half the elements are in use after some have been used, then
     * squeeze out those that are no longer used, and reset dirsIndex to the start.
     */
    private static void maybeShrink()
    {
        // Shrinks once more than half the queue is used: size 10, dirsIndex 6 gives 12 > 10, and
        // elements 7..9 are kept, since element 6 was nulled, leaving 3 with dirsIndex reset to
        // -1.
        if (dirsIndex*2 > dirs.size())
        {
            Vector tmp = new Vector(dirs.size() - dirsIndex + 1);
            for (int i = dirsIndex; i < dirs.size(); ++i)
            {
                Object s = dirs.elementAt(i);
                if (null != s)
                    tmp.addElement(s);
            }
            dirs = tmp;
            dirsIndex = -1;
        }
    }

    private static boolean hasDir()
    {
        // True while an element exists after dirsIndex.
        return (dirs.size()-1 > dirsIndex);
    }

    private static void pushDir(String dir)
    {
        if (!dir.endsWith("/"))
            dir = dir + "/";
        dirs.addElement(dir);
    }
    private static String popDir()
    {
        if (dirs.size()-1  <=  dirsIndex)
            return null;
        String ret = (String)dirs.elementAt(++dirsIndex);
        // Nulled so maybeShrink drops it and the queue holds no reference to visited paths.
        dirs.setElementAt(null, dirsIndex);
        maybeShrink();
        return ret;
    }

    private static void clearFiles()
    {
        synchronized(files)
        {
            files.clear();
        }
    }

    private static void addFile(String f, MediaTagSet s)
    {
        synchronized(files)
        {
            // Each tag in the set adds five strings under the same URI and its own MSTrack; a set
            // of two tags gives ten values and two tracks.
            for (Enumeration tags=s.allTags(); tags.hasMoreElements(); )
            {
                MediaTag t = (MediaTag) tags.nextElement();

                files.insert(f, "Title: " + t.getTitle());
                files.insert(f, "Album: " + t.getAlbum());
                files.insert(f, "Artist: " + t.getArtist());
                files.insert(f, "Genre: " + t.getGenre());
                files.insert(f, "Track: " + t.getTrack());

                MSTrack mst = new MSTrack(t, f);
                msTrackVector.addElement(mst);
                MSCatalog.register(mst);
            }
        }
    }
}
