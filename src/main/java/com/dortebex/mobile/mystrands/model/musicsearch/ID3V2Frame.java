/*
 * Abstract base for one ID3v2 frame, holding its ID, size, two flag bytes, text encoding code,
 * language and a Vector of decoded values. Subclasses supply the version-specific parts: reading
 * frame IDs, sizes and flags from a stream, deciding which IDs matter, parsing a frame, and
 * building artist, title, album, track and genre frames from a VMMap. The base class only stores
 * and exposes these shared fields.
 */
package com.dortebex.mobile.mystrands.model.musicsearch;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public abstract class ID3V2Frame {

        String ID = "";
        int size = 0;
        /**
         * Sized for two flag bytes; setFlags replaces this array reference rather than copying
         * into it.
         */
        byte[] flags = new byte[2];
        
        /**
         * Index into CHAR_ENCODING, 0 to 3, as set by setEncoding.
         */
        int encoding = 0;
        String language = "";
        Vector data = new Vector();

        public ID3V2Frame(String id,int size)
        {
                ID = id;
                this.size = size;
        }

        public abstract int readFrameSize(InputStream strm);

        public abstract void skipFlags(InputStream strm) throws IOException;
        
        public abstract String readFrameId(InputStream strm); 
        
        public abstract int textMinSize();

        abstract ID3V2Frame artistFrame(VMMap vmm);
        abstract ID3V2Frame titleFrame(VMMap vmm);
        abstract ID3V2Frame albumFrame(VMMap vmm);
        abstract ID3V2Frame trackFrame(VMMap vmm);
        abstract ID3V2Frame genreFrame(VMMap vmm);
        
        public abstract boolean interesting(String id);

        public abstract ID3V2Frame parse(InputStream strm, String id, int size);

        public Vector getData()
        {
                return data;
        }

        public int getEncoding()
        {
                return encoding;
        }
        
        /**
         * Requires encoding to be 0 to 3, since it indexes CHAR_ENCODING directly; encodingString
         * is the range-checked variant that returns "" instead.
         */
        public String getEncodingString()
        {
                return CHAR_ENCODING[encoding];
        }

        public byte[] getFlags()
        {
                return flags;
        }

        public String getID()
        {
                return ID;
        }

        String getLanguage()
        {
                return language;
        }

        int getSize()
        {
                return size;
        }

        void setData(
                        Vector amData)
        {
                data = amData;
        }

        void addData(
                        String amData)
        {
                data.addElement(amData);
        }

        void setEncoding(
                        int amEncoding)
        {
                encoding = amEncoding;
        }
        
        void setFlags(
                        byte[] amValue)
        {
                flags = amValue;
        }
        
        void setID(
                        String amID)
        {
                ID = amID;
        }
        
        void setLanguage(
                        String amLanguage)
        {
                language = amLanguage;
        }
        
        void setSize(
                        int amsize)
        {
                size = amsize;
        }
        
        /**
         * These codes are the indexes of CHAR_ENCODING; for example, UTF_8 = 3 selects "UTF-8", so
         * the array order must stay in step with them.
         */
        public static final int ISO_8859 = 0x00;
        public static final int UTF_16 = 0x01;
        public static final int UTF_16BE = 0x02;
        public static final int UTF_8 = 0x03;
        public static String[] CHAR_ENCODING = 
        {"ISO-8859-1","UTF-16","UTF-16BE","UTF-8"};

        public static String encodingString(int enc)
        {
                if(enc<0||enc>3) return "";
                return CHAR_ENCODING[enc];
        }
}
