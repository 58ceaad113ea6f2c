package com.dortebex.mobile.mystrands.model.musicsearch;

/**
 * A collection of attributes provided by a file, implemented as the MimeType
 * supports.
 *
 * Some experimentation is necessary to find out what's available in the different MimeTypes.
 */
public abstract class MediaTag
{
    /**
     * @return name of this type of tag (arbitrary)
     */
    public abstract String getTypeName();

    /**
     * @return true if this tag type is a superclass of (conforms with) the other tag.
     */
    public abstract boolean superclassOf(MediaTag other);

    // Accessors

    public String getAlbum()
    {
        return albumName;
    }

    public String getArtist()
    {
        return artistName;
    }

    public String getComment()
    {
        return comment;
    }

    public String getGenre()
    {
        return genreString;
    }

    public String getTitle()
    {
        return songTitle;
    }

    public String getTrack()
    {
        // The byte is returned as decimal text, e.g. 7 gives "7".
        return Integer.toString(track);
    }

    public String getYear()
    {
        return yearName;
    }

    // Mutators

    public void setAlbum(String s)
    {
        albumName = s;
    }

    public void setArtist(String s)
    {
        artistName = s;
    }

    public void setComment(String s)
    {
        comment = s;
    }

    public void setGenre(String s)
    {
        genreString = s;
    }

    public void setGenre(int g)
    {
        genreString = ID3Tag.genreByteToString(g);
    }

    public void setTitle(String s)
    {
        songTitle = s;
    }

    public void setTrack(String s)
    {
        // Throws NumberFormatException for text that is not a whole number in -128..127, e.g.
        // "200" or "3/12".
        track = Byte.parseByte(s);
    }

    public void setTrack(byte t)
    {
        track = t;
    }

    public void setYear(String s)
    {
        yearName = s;
    }

    // Fields

   private String songTitle = "";
   /**
    * All text fields start as empty strings, so getters return "" rather than null unless a setter
    * stores null.
    */
   private String artistName = "";
   private String albumName = "";
   private String yearName = "";
   private String comment = "";
   private String genreString = "";
   private byte track = 0;
}
