/*
 * Reads an ID3v1 tag, the fixed 128-byte block at the end of an audio file, into an ID3Tag. The
 * FileConnection entry point opens a stream, skips everything except the last 128 bytes and hands
 * off to the stream overload. That overload checks for the "TAG" marker and slices the block into
 * fixed-width fields with readBytesAsString and convertBytesToString. A short skip or a missing
 * marker yields null rather than an exception. The genre table maps a numeric genre code to a name
 * through genreByteToString.
 */
package com.dortebex.mobile.mystrands.model.musicsearch;

import com.dortebex.mobile.mystrands.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.file.FileConnection;

public class ID3Tag extends MediaTag {

    public static final boolean streamSkipFails = true;

    
    private static final int V1TAG_SIZE = 128;
    private static final String V1MARK = "TAG";
    private static final String TYPE_NAME = "id3";

    public String getTypeName() {
        return TYPE_NAME;
    }

    public boolean superclassOf(MediaTag t) {
        return (t instanceof ID3Tag);
    }

    /**
     * The skip count is the file size minus 128, so only the trailing block is read; the finally
     * clause closes the stream even when parsing throws.
     */
    public static MediaTag readTag(FileConnection fc) throws IOException {
        DataInputStream fs = fc.openDataInputStream();
        try {
            return readTag(fs, fc.fileSize() - V1TAG_SIZE);
        } finally {
            fs.close();
        }
    }

    public static MediaTag readTag(DataInputStream fs, long skipbytes) throws IOException
    {
        String title = null;
        String artist = null;
        String album = null;
        String year = null;
        String comment = null;
        byte genre = 0x00;
        byte trackNo = 0;

        long skipped = 0L;
        // skipBytes takes an int, so counts beyond Integer.MAX_VALUE go through skip(long)
        // instead; either path may skip fewer bytes than asked.
        if (skipbytes > Integer.MAX_VALUE) {
            skipped = fs.skip(skipbytes);
        } else {
            skipped = fs.skipBytes((int)skipbytes); 
        }
        // Skipping fewer bytes than requested means the stream ended early, which is reported as
        // no tag (null) rather than as an error.
        if (skipped < skipbytes)
            return null;
        
        byte[] tagBuf = new byte[V1TAG_SIZE];
        // A single read must fill all 128 bytes; a partial read throws instead of being retried.
        if (V1TAG_SIZE > fs.read(tagBuf))
            throw new IOException("Data unavailable while reading ID3V1 tag");
        // Field layout within the block, in order: 3-byte marker, title 30, artist 30, album 30,
        // year 4, comment 30, genre 1, which sums to 3+30+30+30+4+30+1 = 128.
        InputStream bis = new ByteArrayInputStream(tagBuf);
        //read mark
        String tagP = readBytesAsString(bis, V1MARK.length());
        if (!tagP.equals(V1MARK))
            return null;

        title = readBytesAsString(bis, 30);
        artist = readBytesAsString(bis, 30);
        album = readBytesAsString(bis, 30);
        year = readBytesAsString(bis, 4);
        byte bcomment[] = new byte[30];
        trackNo = 0;
        bis.read(bcomment, 0, 30);
        // In ID3v1.1 the comment's byte 28 is zero and byte 29 holds the track number; with a
        // plain v1 tag the track stays 0.
        if (bcomment[28] == 0) {
            //id3 v1.1 tag
            trackNo = (byte) (bcomment[29] & 0xFF);
        }

        // convertBytesToString stops at the first zero byte, so in a v1.1 tag the comment ends at
        // or before byte 28 and never includes the track byte.
        comment = convertBytesToString(bcomment, 30);

        // The last byte of the block is the genre; the cast to byte turns values 128 to 255 into
        // negatives, for example 255 becomes -1.
        genre = (byte) bis.read();

        ID3Tag ret = new ID3Tag();
        ret.setTitle(title);
        ret.setArtist(artist);
        ret.setAlbum(album);
        ret.setYear(year);
        ret.setComment(comment);
        ret.setGenre(genre);
        ret.setTrack(trackNo);
        return ret;
    }



    /**
     * Returns "" when fewer than size bytes remain, or on an IOException (which is logged), so
     * callers get an empty string rather than null. On the ByteArrayInputStream used by readTag,
     * available() is the exact count left, and the 128-byte block covers every field read.
     */
    public static String readBytesAsString(InputStream s, int size)
    {
        try
        {
            if(s.available()<size)
                return "";
            byte[] buf = new byte[size];
            s.read(buf,0,size);
            return convertBytesToString(buf, size);
        }
        catch(IOException x)
        {
            Logger.error("While reading a string: " + x.getMessage());
        }
        return "";
    }

    /**
     * Decodes buf[0..size) up to, but not including, the first zero byte, using the platform
     * default charset; for example, bytes 'A','B',0,'C' with size 4 give "AB". size must not
     * exceed buf.length.
     */
    public static String convertBytesToString(byte[] buf, int size)
    {
        int i=0;
        for(;i<size;i++)
        {
            if(buf[i]==0)
                break;
        }
        return new String(buf, 0, i);
    }

    /**
     * Pairs a numeric genre code with its display name.
     */
    private static class Genre
    {
        int key;
        String val;
        Genre(int key, String val)
        {
            this.key = key;
            this.val = val;
        }
    }
    /**
     * Entries run in key order from 0, and genreByteToString indexes the array by position, so
     * each entry's key must equal its index; new entries belong at the end.
     */
    private final static Genre[] genres =
    {
        new Genre(0,"Blues"),
        new Genre(1,"Classic Rock"),
        new Genre(2,"Country"),
        new Genre(3,"Dance"),
        new Genre(4,"Disco"),
        new Genre(5,"Funk"),
        new Genre(6,"Grunge"),
        new Genre(7,"Hip-Hop"),
        new Genre(8,"Jazz"),
        new Genre(9,"Metal"),
        new Genre(10,"New Age"),
        new Genre(11,"Oldies"),
        new Genre(12,"Other"),
        new Genre(13,"Pop"),
        new Genre(14,"R&B"),
        new Genre(15,"Rap"),
        new Genre(16,"Reggae"),
        new Genre(17,"Rock"),
        new Genre(18,"Techno"),
        new Genre(19,"Industrial"),
        new Genre(20,"Alternative"),
        new Genre(21,"Ska"),
        new Genre(22,"Death metal"),
        new Genre(23,"Pranks"),
        new Genre(24,"Soundtrack"),
        new Genre(25,"Euro-Techno"),
        new Genre(26,"Ambient"),
        new Genre(27,"Trip-hop"),
        new Genre(28,"Vocal"),
        new Genre(29,"Jazz+Funk"),
        new Genre(30,"Fusion"),
        new Genre(31,"Trance"),
        new Genre(32,"Classical"),
        new Genre(33,"Instrumental"),
        new Genre(34,"Acid"),
        new Genre(35,"House"),
        new Genre(36,"Game"),
        new Genre(37,"Sound Clip"),
        new Genre(38,"Gospel"),
        new Genre(39,"Noise"),
        new Genre(40,"Alt. Rock"),
        new Genre(41,"Bass"),
        new Genre(42,"Soul"),
        new Genre(43,"Punk"),
        new Genre(44,"Space"),
        new Genre(45,"Meditative"),
        new Genre(46,"Instrumental pop"),
        new Genre(47,"Instrumental rock"),
        new Genre(48,"Ethnic"),
        new Genre(49,"Gothic"),
        new Genre(50,"Darkwave"),
        new Genre(51,"Techno-Industrial"),
        new Genre(52,"Electronic"),
        new Genre(53,"Pop-Folk"),
        new Genre(54,"Eurodance"),
        new Genre(55,"Dream"),
        new Genre(56,"Southern Rock"),
        new Genre(57,"Comedy"),
        new Genre(58,"Cult"),
        new Genre(59,"Gangsta"),
        new Genre(60,"Top 40"),
        new Genre(61,"Christian Rap"),
        new Genre(62,"Pop/Funk"),
        new Genre(63,"Jungle"),
        new Genre(64,"Native American"),
        new Genre(65,"Cabaret"),
        new Genre(66,"New Wave"),
        new Genre(67,"Psychedelic"),
        new Genre(68,"Rave"),
        new Genre(69,"Showtunes"),
        new Genre(70,"Trailer"),
        new Genre(71,"Lo-Fi"),
        new Genre(72,"Tribal"),
        new Genre(73,"Acid Punk"),
        new Genre(74,"Acid Jazz"),
        new Genre(75,"Polka"),
        new Genre(76,"Retro"),
        new Genre(77,"Musical"),
        new Genre(78,"Rock & Roll"),
        new Genre(79,"Hard Rock"),
        new Genre(80,"Folk"),
        new Genre(81,"Folk-Rock"),
        new Genre(82,"National Folk"),
        new Genre(83,"Swing"),
        new Genre(84,"Fast Fusion"),
        new Genre(85,"Bebop"),
        new Genre(86,"Latin"),
        new Genre(87,"Revival"),
        new Genre(88,"Celtic"),
        new Genre(89,"Bluegrass"),
        new Genre(90,"Avantgarde"),
        new Genre(91,"Gothic Rock"),
        new Genre(92,"Progressive Rock"),
        new Genre(93,"Psychedelic Rock"),
        new Genre(94,"Symphonic Rock"),
        new Genre(95,"Slow Rock"),
        new Genre(96,"Big Band"),
        new Genre(97,"Chorus"),
        new Genre(98,"Easy Listening"),
        new Genre(99,"Acoustic"),
        new Genre(100,"Humour"),
        new Genre(101,"Speech"),
        new Genre(102,"Chanson"),
        new Genre(103,"Opera"),
        new Genre(104,"Chamber music"),
        new Genre(105,"Sonata"),
        new Genre(106,"Symphony"),
        new Genre(107,"Booty Bass"),
        new Genre(108,"Primus"),
        new Genre(109,"Porn groove"),
        new Genre(110,"Satire"),
        new Genre(111,"Slow Jam"),
        new Genre(112,"Club"),
        new Genre(113,"Tango"),
        new Genre(114,"Samba"),
        new Genre(115,"Folklore"),
        new Genre(116,"Ballad"),
        new Genre(117,"Power ballad"),
        new Genre(118,"Rhythmic soul"),
        new Genre(119,"Freestyle"),
        new Genre(120,"Duet"),
        new Genre(121,"Punk rock"),
        new Genre(122,"Drum Solo"),
        new Genre(123,"A cappella"),
        new Genre(124,"Euro-house"),
        new Genre(125,"Dance hall"),
        new Genre(126,"Goa"),
        new Genre(127,"Drum & Bass"),
        new Genre(128,"Club-House"),
        new Genre(129,"Hardcore"),
        new Genre(130,"Terror"),
        new Genre(131,"Indie"),
        new Genre(132,"BritPop"),
        new Genre(133,"Negerpunk"),
        new Genre(134,"Polsk Punk"),
        new Genre(135,"Beat"),
        new Genre(136,"Christian gangsta rap"),
        new Genre(137,"Heavy metal"),
        new Genre(138,"Black metal"),
        new Genre(139,"Crossover"),
        new Genre(140,"Contemporary Christian"),
        new Genre(141,"Christian Rock"),
        new Genre(142,"Merengue"),
        new Genre(143,"Salsa"),
        new Genre(144,"Thrash metal"),
        new Genre(145,"Anime"),
        new Genre(146,"JPop"),
        new Genre(147,"Synthpop"),


    };

    /**
     * Any code outside the table's range, 0 to 147, returns "Unknown"; a genre byte passed in as a
     * negative int, such as -1 from 255, falls into that case.
     */
    public static String genreByteToString(int k)
    {
        if(k<0 || k>=genres.length)
            return "Unknown";
        return genres[k].val;
    }


}
