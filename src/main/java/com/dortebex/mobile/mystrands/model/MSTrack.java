/*
 * Models a music track and stores it as a versioned byte record for MIDP record stores.
 * toByteArray writes two version bytes, three big-endian 8-byte ids and ten length-prefixed
 * strings through RStorage, and byteArrayToSelf, used by the record constructor, reads them back
 * in the same order, so the two must change together. NeedsMsId and RecordSort read those raw
 * records at fixed offsets, so the field layout is their contract as well. sameTrackMaybe and
 * overlay let a caller spot two descriptions of one track and merge the second into the first.
 */
package com.dortebex.mobile.mystrands.model;

import com.dortebex.mobile.mystrands.model.musicsearch.MediaTag;
import com.dortebex.mobile.mystrands.util.Logger;
import com.dortebex.mobile.mystrands.util.Utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordFilter;

/** MSTrack - a class containing methods and constants necessary for
 * using a track item in the app.
 */
public class MSTrack extends MSItem {
    /**
     * Album and artist ids are persisted right after msId, in that order; RecordSort skips all
     * three to reach the strings.
     */
    public long albumMsId = NULL_ID;

    public long artistMsId = NULL_ID;

    public String albumName = MSItem.DEFAULT_ITEM_NAME;

    public String artistName = MSItem.DEFAULT_ITEM_NAME;

    public String genre = MSItem.DEFAULT_ITEM_NAME;

    public String year = "";

    public String comment = "";

    // Vector of String
    public Vector tags = new Vector();

    /**
     * Not written by toByteArray; it survives only in memory and through overlay.
     */
    public String albumContentURI = "";

    public String artistContentURI = "";

    public String rmClipURI = "";

    public String localURI = "";

    public String SmallCoverURI = "";

    /**
     * Stays -1 unless the track was built from a record, where the caller passes the record id.
     */
    public int recordStoreId = -1;

    /**
     * Neither this nor EndTime is part of the byte record.
     */
    public long CurrentServerTime;

    public long EndTime;

    // An unknown track is assumed to be an mp3
    static final String defaultContentType = "audio/mpeg";

    public MSTrack() {
    }

    /**
     * Name, album, artist and genre pass through nonBlankString, while year, comment and localURI
     * are stored as given.
     */
    public MSTrack(String name, String albumName, String artistName,
            String genre, String year, String comment,
            String localURI) {
        this.name = Utilities.nonBlankString(name);
        this.albumName = Utilities.nonBlankString(albumName);
        this.artistName = Utilities.nonBlankString(artistName);
        this.genre = Utilities.nonBlankString(genre);
        this.year = year;
        this.comment = comment;
        this.localURI = localURI;
    }

    public MSTrack(String name, String albumName,
            String artistName, String genre, String localURI) {
        this.name = Utilities.nonBlankString(name);
        this.albumName = Utilities.nonBlankString(albumName);
        this.artistName = Utilities.nonBlankString(artistName);
        this.genre = Utilities.nonBlankString(genre);
        this.localURI = localURI;
    }

    /**
     * Genre, year and comment keep their field defaults.
     */
    public MSTrack(String name, String albumName,
            String artistName, String localURI) {
        this.name = Utilities.nonBlankString(name);
        this.albumName = Utilities.nonBlankString(albumName);
        this.artistName = Utilities.nonBlankString(artistName);
        this.localURI = localURI;
    }

    public MSTrack(MediaTag tag, String localURI) {
        this.name = Utilities.nonBlankString(tag.getTitle());
        this.albumName = Utilities.nonBlankString(tag.getAlbum());
        this.artistName = Utilities.nonBlankString(tag.getArtist());
        this.genre = Utilities.nonBlankString(tag.getGenre());
        this.year = tag.getYear();
        this.comment = tag.getComment();
        this.localURI = localURI;
    }

    /**
     * The record id is not inside the bytes, so it is set separately after decoding.
     */
    public MSTrack(byte[] pickledTrack, int rsid) {
        byteArrayToSelf(pickledTrack);
        recordStoreId = rsid;
    }

    /**
     * addTag - adds the given tag to our list of tags, if it isn't already
     * in the list.
     * @param tag The String to add
     * @return 0 or 1
     */
    public int addTag(String tag) {
        // Vector.contains compares with equals, so a tag differing only in case is added as a new
        // one.
        if (!tags.contains(tag)) {
            tags.addElement(tag);
            return 1;
        }
        return 0;
    }

    /**
     * addTags - add all tags from the given Vector, skipping any that
     * are already present.
     * @param tags The Vector of tags to add
     * @return the number of items added
     */
    public int addTags(Vector tags) {
        // Duplicates inside the given Vector count once, because the first copy is already present
        // when the second is checked.
        int ret = 0;
        for (int i=0; i<tags.size(); i++)
            ret += addTag((String)tags.elementAt(i));
        return ret;
    }

    /**
     * Returns text representation of object
     */
    public String toString() {
        // Gives "Name (Artist)", with blank name or artist replaced by nonBlankString.
        return toString(" (", false) + ")";
    }

    /**
     * Returns text representation of object using a non-standard separator
     */
    public String toString(String sep, boolean big) {
        StringBuffer b = new StringBuffer(Utilities.nonBlankString(name));
        if (big) {
            b.append(sep).append(Utilities.nonBlankString(artistName));
            // Unlike name and artist, album and genre are appended raw. For example toString(" -
            // ", true) gives "Song - Artist - Album - (Rock)".
            b.append(sep).append(albumName);
            if (! "".equals(genre))
                b.append(sep).append('(').append(genre).append(')');
        } else {
            b.append(sep).append(Utilities.nonBlankString(artistName));
        }
        return b.toString();
    }

    /**
     * Formats an id for fourFull: 42 gives ": 42", -5 gives ": Local-5", and -1 gives ": NULL".
     */
    private String id2s(long id) {
        String ret = null;
        if (id >= 0)
            ret = new StringBuffer().append(": ").append(id).toString();
        else if (id < -1)
            ret = new StringBuffer().append(": Local-").append((0-id)).toString();
        else
            ret = ": NULL";
        return ret;
    }

    public String fourFull() {
        StringBuffer b = new StringBuffer(120);
        b.append("Title: ").append(name).append(id2s(msId)).append('\n');
        b.append("Artist: ").append(artistName).append(id2s(artistMsId)).append('\n');
        b.append("Album: ").append(albumName).append(id2s(albumMsId)).append('\n');
        b.append("URI: ").append(localURI).append('\n');
        return b.toString();
    }

    private String stripHead(String uri) {
        if (0 == uri.indexOf("file://")) {
            return uri.substring("file://".length());
        }
        return uri;
    }

    /**
     * Restore the MSTrack from a byte-array
     */
    public void byteArrayToSelf(byte[] pickledTrack) {
        // Fields are read in exactly the order toByteArray writes them; if an IOException occurs,
        // the fields read so far keep their new values and the rest keep their old ones.
        ByteArrayInputStream bis = new ByteArrayInputStream(pickledTrack);
        byte[] storedVersion = new byte[2];

        try {
            try {
                bis.read(storedVersion, 0, 2);
                // Currently nothing to do since there is only one version

                msId = RStorage.readLong(bis);
                albumMsId = RStorage.readLong(bis);
                artistMsId = RStorage.readLong(bis);
                name = RStorage.readString(bis);
                artistName = RStorage.readString(bis);
                albumName = RStorage.readString(bis);
                genre = RStorage.readString(bis);
                year = RStorage.readString(bis);
                comment = RStorage.readString(bis);
                localURI = RStorage.readString(bis);
                if (!Utilities.isBlank(localURI))
                    localURI = new StringBuffer().append("file://").
                        append(localURI).toString();
                contentURI = RStorage.readString(bis);
                rmClipURI = RStorage.readString(bis);
                SmallCoverURI = RStorage.readString(bis);
            } finally {
                if (null != bis) bis.close();
            }
        } catch (IOException ioe) {
            Logger.error("impossible in byteArrayToSelf", ioe);
        }
    }

    /**
     * Serialize the MSTrack into a byte-array
     */
    public byte[] toByteArray() {
        // This is only the stream's starting capacity, which grows as needed. For example, lengths
        // 1, 2, 3 and a 9-character URI give 15 + 39 = 54.
        int size = name.length() + artistName.length() + albumName.length()
            + localURI.length()
            + (36 - "file://".length()
                    + 10);
        ByteArrayOutputStream buf = new ByteArrayOutputStream(size);
        try {
            try {
                // Writes both version bytes; NeedsMsId and RecordSort rely on these two bytes
                // coming before the ids.
                buf.write(currentMSTrackVersion); // Current Version
                buf = RStorage.writeLong(buf, msId);
                buf = RStorage.writeLong(buf, albumMsId);
                buf = RStorage.writeLong(buf, artistMsId);
                buf = RStorage.writeString(buf, name);
                buf = RStorage.writeString(buf, artistName);
                buf = RStorage.writeString(buf, albumName);
                buf = RStorage.writeString(buf, genre);
                buf = RStorage.writeString(buf, year);
                buf = RStorage.writeString(buf, comment);
                // Tags, album and artist content URIs, recordStoreId and the two time fields are
                // not written.
                buf = RStorage.writeString(buf, stripHead(localURI));
                buf = RStorage.writeString(buf, contentURI);
                buf = RStorage.writeString(buf, rmClipURI);
                buf = RStorage.writeString(buf, SmallCoverURI);
            } finally {
                buf.close();
            }
            return buf.toByteArray();
        } catch (IOException ioe) {
            Logger.error("Unlikely in MSTrack.toByteArray()", ioe);
        }
        // Callers receive null only when the write path raised an IOException.
        return null;
    }

    /**
     * Scores 10 for the same local file base name (only when this localURI is non-blank) and 10
     * for an equal name. A score of 20 matches and 0 does not. A score of exactly 10 becomes 16
     * only if both artist and album also agree, since one of them alone reaches only 13.
     */
    public boolean sameTrackMaybe(MSTrack other) {
        short matchcount = 0;
        if (! Utilities.isBlank(localURI) &&
                (Utilities.baseName(localURI).equals(
                    Utilities.baseName(other.localURI))))
            matchcount += 10;
        if ((null != name) && name.equals(other.name))
            matchcount += 10;
        if (matchcount > 10) return true;
        else if (matchcount < 10) return false;
        // Only one strong match: require artist and album to agree too
        if ((null != artistName) && artistName.equals(other.artistName))
            matchcount += 3;
        if ((null != albumName) && albumName.equals(other.albumName))
            matchcount += 3;
        return (matchcount > 15);
    }

    /**
     * Ids go through Utilities.betterId, and each listed field is copied only where this track's
     * value is blank. Year and comment are not touched.
     */
    public void overlay(MSTrack fromTrack) {
        msId = Utilities.betterId(msId, fromTrack.msId);
        albumMsId = Utilities.betterId(albumMsId, fromTrack.albumMsId);
        artistMsId = Utilities.betterId(artistMsId, fromTrack.artistMsId);
        if (Utilities.isBlank(albumContentURI))
            albumContentURI = fromTrack.albumContentURI;
        if (Utilities.isBlank(albumName))
            albumName = fromTrack.albumName;
        if (Utilities.isBlank(artistContentURI))
            artistContentURI = fromTrack.artistContentURI;
        if (Utilities.isBlank(artistName))
            artistName = fromTrack.artistName;
        if (Utilities.isBlank(genre))
            genre = fromTrack.genre;
        if (Utilities.isBlank(contentURI))
            contentURI = fromTrack.contentURI;
        if (Utilities.isBlank(localURI))
            localURI = fromTrack.localURI;
        if (Utilities.isBlank(name))
            name = fromTrack.name;
        if (Utilities.isBlank(rmClipURI))
            rmClipURI = fromTrack.rmClipURI;
        // The Vector is taken by reference, so both tracks then share one tag list.
        if (Utilities.isBlank(tags))
            tags = fromTrack.tags;
        if (Utilities.isBlank(SmallCoverURI))
            SmallCoverURI = fromTrack.SmallCoverURI;
    }

    /**
     * static factory to get a NeedsMsId filter
     */
    public static NeedsMsId needsMsIdFilter() {
        return new NeedsMsId();
    }

    /**
     * static factory to get a RecordSort comparator
     */
    public static RecordSort sortByField(String what) {
        return new RecordSort(what);
    }

    /**
     * A RecordFilter that returns true if the msid field is -1
     * or less, that is, the track has no MSID from the server yet.
     */
    public static class NeedsMsId
        implements RecordFilter {
        /**
         * Offset 2 skips the version bytes, and the next 8 bytes are msId, the first field
         * toByteArray writes.
         */
        public boolean matches(byte[] record) {
            // bytesToLong() uses network-ordering
            long msid = RStorage.bytesToLong(record, 2, 8);
            return (msid <= -1);
        }
    }

    /**
     * Sorts raw records by a chosen string field. s1 and s2 exist only during one compare call and
     * are cleared in its finally block.
     */
    public static class RecordSort
        implements RecordComparator {
        private String whatToCompare = "";
        private ByteArrayInputStream s1 = null;
        private ByteArrayInputStream s2 = null;

        public RecordSort() {
            whatToCompare = "name";
        }

        public RecordSort(String what) {
            if (null == what)
                what = "name";
            whatToCompare = what;
        }

        // Skip the version and the three ids (2 + 3 * 8 bytes)
        private void setStreams(byte[] record1, byte[] record2) {
            s1 = new ByteArrayInputStream(record1, 26, record1.length - 26);
            s2 = new ByteArrayInputStream(record2, 26, record2.length - 26);
        }

        /**
         * With check false, this only moves both streams past the name field so that later fields
         * can be read.
         */
        private int compareName(boolean check) {
            int ret = 0;
            try {
                String n1 = RStorage.readString(s1);
                String n2 = RStorage.readString(s2);
                if (check) {
                    ret = n1.compareTo(n2);
                    // Reduces compareTo to -1, 0 or 1, the values of the RecordComparator
                    // constants PRECEDES, EQUIVALENT and FOLLOWS.
                    ret = (ret > 0 ? 1 : (ret == 0 ? 0 : -1));
                }
            } catch (IOException ioe) {
                Logger.error("unlikely in RecordSort.compareName", ioe);
            }
            return ret;
        }

        private int compareAlbum(boolean check) {
            // Album comes after name and artist in the record, so both must be skipped first; this
            // call skips both.
            compareArtist(false);
            int ret = 0;
            try {
                String n1 = RStorage.readString(s1);
                String n2 = RStorage.readString(s2);
                if (check) {
                    ret = n1.compareTo(n2);
                    ret = (ret > 0 ? 1 : (ret == 0 ? 0 : -1));
                }
            } catch (IOException ioe) {
                Logger.error("unlikely in RecordSort.compareAlbum", ioe);
            }
            return ret;
        }

        private int compareArtist(boolean check) {
            // Artist is stored right after name, so the name field is skipped first.
            compareName(false);
            int ret = 0;
            try {
                String n1 = RStorage.readString(s1);
                String n2 = RStorage.readString(s2);
                if (check) {
                    ret = n1.compareTo(n2);
                    ret = (ret > 0 ? 1 : (ret == 0 ? 0 : -1));
                }
            } catch (IOException ioe) {
                Logger.error("unlikely in RecordSort.compareArtist", ioe);
            }
            return ret;
        }

        /**
         * The record stores are sorted by the indicated field.
         * Since record stores only written here, we can count
         * on it. ;-)
         */
        public int compare(byte[] record1, byte[] record2) {
            int ret = -1;
            try {
                try {
                    setStreams(record1, record2);
                    // Anything other than "artistName" or "albumName", including "name", sorts by
                    // name.
                    if (whatToCompare.equals("name"))
                        ret = compareName(true);
                    else if (whatToCompare.equals("artistName"))
                        ret = compareArtist(true);
                    else if (whatToCompare.equals("albumName"))
                        ret = compareAlbum(true);
                    else
                        ret = compareName(true);
                } finally {
                    if (null != s1) s1.close();
                    if (null != s2) s2.close();
                    s1 = null;
                    s2 = null;
                }
            } catch (IOException ioe) {
                Logger.error("unlikely in RecordSort.compare", ioe);
            }
            return ret;
        }
    }

    /**
     * The two bytes at the head of every record; the fixed offsets 2 and 26 used above depend on
     * this length staying two.
     */
    static final byte[] currentMSTrackVersion = {0,1};
}
