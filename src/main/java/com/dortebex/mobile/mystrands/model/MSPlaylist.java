/*
 * Playlists are stored as MIDP record-store records, each holding the playlist msId as an 8-byte
 * long, then the name, its own record id, a track count and the track ids. A static VMap named
 * listIndex maps msId to record id. getStateFromStore fills it from each record's first 8 bytes on
 * first use, and reCreateStateFromStore clears and rebuilds it. register picks an msId if the
 * current one is invalid, writes through toStorage and indexes the record id returned.
 * getPlaylistFromId loads through fromStorage, and auto-name suffixes live in a separate
 * one-record store.
 */
package com.dortebex.mobile.mystrands.model;

import com.dortebex.mobile.mystrands.model.musicsearch.VMap;
import com.dortebex.mobile.mystrands.util.Logger;
import com.dortebex.mobile.mystrands.util.Utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class MSPlaylist extends MSItem {
	
	/**
	 * Unless doStore is DO_NOT_STORE, the playlist is written and indexed at once through
	 * register, with an empty track list.
	 */
	public MSPlaylist(String name, int doStore) {
		this.name = name;
		if (DO_NOT_STORE != doStore) {
			register(this);
		}
	}
	
	/**
	 * Tracks are copied as msIds; with onlyLocal set, a track whose recordStoreId is negative is
	 * skipped.
	 */
	public MSPlaylist(String name, Vector v, boolean onlyLocal, int doStore) {
		this.name = name;
		selfFromMSTracks(v, onlyLocal);
		if (DO_NOT_STORE != doStore) {
			register(this);
		}
	}

	/**
	 * The last argument only tells this overload apart from the one above and must equal FROM_IDS;
	 * v must hold Long track ids.
	 */
	public MSPlaylist(String name, Vector v, boolean onlyLocal, int doStore, int useLongs) {
		if (FROM_IDS != useLongs) {
			throw new IllegalArgumentException("Must use FROM_IDS as last arg.");
		}
		this.name = name;
		selfFromTrackIds(v);
		if (DO_NOT_STORE != doStore) {
			register(this);
		}
	}

	/**
	 * Each id is resolved through MSCatalog, and an id with no matching track is dropped, so the
	 * result can be shorter than getTrackIds().
	 */
	public Vector getTracks() {
		Vector res = new Vector();
		for (int i = 0; i < tracks.size(); i++) {
			long msid = ((Long)tracks.elementAt(i)).longValue();
			MSTrack t = MSCatalog.getTrackFromId(msid);
			if (null != t) {
				res.addElement(t);
			}
		}
		return res;
	}
	
	/**
	 * Only tracks with a non-negative recordStoreId are kept; nothing is written to the record
	 * store here.
	 */
	public void setTracks(Vector v) {
		tracks.removeAllElements();
		selfFromMSTracks(v, true);
	}
	
	/**
	 * Returns the live internal vector, so changes made by the caller alter this playlist.
	 */
	public Vector getTrackIds() {
		return tracks;
	}

	public void replaceTracks(Vector v) {
		tracks.removeAllElements();
		selfFromTrackIds(v);
	}

	private int selfFromMSTracks(Vector v, boolean onlyLocal) {
		Enumeration e = v.elements();
		while (e.hasMoreElements()) {
			MSTrack t = (MSTrack)e.nextElement();
			if (false == onlyLocal || t.recordStoreId >= 0) {
				tracks.addElement(new Long(t.msId));
			}
		}
		return tracks.size();
	}
	
	private int selfFromTrackIds(Vector v) {
		Enumeration e = v.elements();
		while (e.hasMoreElements()) {
			tracks.addElement((Long)e.nextElement());
		}
		return tracks.size();
	}
	
	private int toStorage() {
		return toStorage(false);
	}
	
	/**
	 * Returns the record id written, 0 when an IOException or RecordStoreException is caught
	 * inside, or -1 if nothing was written; recursing limits the rewrite to a single retry.
	 */
	private synchronized int toStorage(boolean recursing) {
		int ret = -1;
		RecordStore rs = null;
		ByteArrayOutputStream os = null;
		boolean isNewList = (recordStoreId < 0);
		
		// A blank name becomes DEF_NAME_BASE followed by a new catalog auto id.
		if (Utilities.isBlank(name)) {
			name = DEF_NAME_BASE + MSCatalog.getNextAutoMsId();
		} 
		try {
			try {
				rs = RecordStore.openRecordStore(playlistCat, true, RecordStore.AUTHMODE_PRIVATE, false);
				if (null != rs) {
			    	os = new ByteArrayOutputStream();
			    	os = RStorage.writeLong(os, msId);
			    	os = RStorage.writeString(os, name);
			    	if (isNewList) {
			    		// The record stores its own id in its bytes, so the id is predicted before
			    		// addRecord.
			    		recordStoreId = rs.getNextRecordID(); 
			    	}
			    	os = RStorage.writeInt(os, recordStoreId);
			    	os = RStorage.writeInt(os, tracks.size());
			    	for (int i = 0; i < tracks.size(); i++) {
			    		os = RStorage.writeLong(os, ((Long)tracks.elementAt(i)).longValue());
			    	}
			    	byte[] bs = os.toByteArray();
			    	if (isNewList) {
			    		ret = rs.addRecord(bs, 0, bs.length);
			    		// If addRecord picked another id, the bytes hold the wrong one;
			    		// recordStoreId is now set, so the recursive call takes the setRecord path
			    		// and rewrites them.
			    		if (ret != recordStoreId) {
			    			Logger.error("Impossible. Record# " + ret + " != id# " + recordStoreId);
			    			recordStoreId = ret;
			    			if (false == recursing) {
				    			ret = toStorage(true);
			    			}
			    		}
			    	}
			    	else {
			    		ret = recordStoreId;
			    		rs.setRecord(recordStoreId, bs, 0, bs.length);
			    	}
				}
			}
			catch (IOException ioe) {
				// 0 counts as failure in register, which indexes only ids above 0.
				ret = 0;
			}
			catch (RecordStoreException rse) {
				ret = 0;
			}
			finally {
				if (null != rs) {
					rs.closeRecordStore();
				}
				if (null != os) {
					os.close();
				}
			}
		}
		catch (IOException ioe) {
			Logger.error("Very unlikely in MSPlaylist.toStorage", ioe);
		} 
		catch (RecordStoreException rse) {
			Logger.error("Unexpected in MSPlaylist.toStorage", rse);
		}
		return ret;
	}
	
	/**
	 * Unknown ids return at once, and record-store errors are swallowed.
	 */
	public static void removeList(long remId) {
		int rsid = rsidFromId(remId);
		if (-1 == rsid) {
			return;
		}
		RecordStore rs = null;
		try {
			try {
				rs = RecordStore.openRecordStore(playlistCat, false);
				if (null != rs) {
					rs.deleteRecord(rsid);
				}
				// The deleted msId is still in listIndex, so the index is rebuilt from the store.
				reCreateStateFromStore();
			}
			finally {
				if (null != rs) {
					rs.closeRecordStore();
				}
			}
		}
		catch (RecordStoreException rse) {
		}
	}
	
	private static byte[] getRecord(int rsid) throws RecordStoreException {
		RecordStore rs = null;
		byte[] ret = null;
		
		// Record ids start at 1, so an id of 0 or below returns null without opening the store.
		if (rsid <= 0) {
			return null;
		}
	
		try {
			rs = RecordStore.openRecordStore(playlistCat, false);
			if (null != rs) {
				ret = rs.getRecord(rsid);
			}
		}
		finally {
			if (null != rs) {
				rs.closeRecordStore();
			}
		}
		return ret;
	}
	
	/**
	 * Both overloads load the index first and return -1 for an msId that is not indexed.
	 */
	private static int rsidFromId(long msId) {
		getStateFromStore();
		Integer ii = (Integer)listIndex.getValue(new Long(msId));
		if (null == ii) {
			return -1;
		}
		return ii.intValue();
	}
	
	private static int rsidFromId(Long msIdObj) {
		getStateFromStore();
		Integer ii = (Integer)listIndex.getValue(msIdObj);
		if (null == ii) {
			return -1;
		}
		return ii.intValue();
	}
	
	private boolean fromStorage(long msId) {
		return fromStorage(new Long(msId));
	}
	/**
	 * The stored id is compared with the msId field, not the argument, so the field must already
	 * hold the wanted id; getPlaylistFromId sets it before calling.
	 */
	private boolean fromStorage(Long msIdObj) {
		ByteArrayInputStream is = null;
		boolean ret = true;
		
		int rsid = rsidFromId(msIdObj);
		if (rsid < 0) {
			return false;
		}
		try {
			try {
				byte[] bytes = getRecord(rsid);
				if (null == bytes) {
					return false;
				}
				is = new ByteArrayInputStream(bytes);
		    	long rmsid = RStorage.readLong(is);
		    	// A mismatch means the record under this index entry belongs to another playlist.
		    	if (rmsid != msId) {
		    		/* the index is stale, rebuild it */
		    		reCreateStateFromStore();
		    		msId = NULL_ID;
		    		return false;
		    	}
		    	else {
		    		msId = rmsid;
		    	}
		    	name = RStorage.readString(is);
		    	recordStoreId = RStorage.readInt(is);
		    	int vsize = RStorage.readInt(is);
		    	// Ids are appended to tracks without clearing it first, so this expects a fresh
		    	// instance.
		    	for (int i = 0; i < vsize; i++) {
		    		tracks.addElement(new Long(RStorage.readLong(is)));
		    	}
			}
			catch (RecordStoreException rse) {
				return false;
			}
			catch (IOException ioe) {
				return false;
			}
			finally {
				if (null != is) {
					is.close();
				}
			}
		}
		catch (IOException ioe) {
			Logger.error("Unexpected in MSPlaylist.fromStorage", ioe);
		}
		return ret;
	}
	
	public static String getNameFromId(long msId) {
		return getNameFromId(new Long(msId));
	}
	/**
	 * The record is not fully decoded; the name is read right after the 8-byte msId.
	 * DEFAULT_ITEM_NAME is returned when the id is unknown or the read fails.
	 */
	public static String getNameFromId(Long msIdObj) {
		String ret = MSItem.DEFAULT_ITEM_NAME;
		int rsid = rsidFromId(msIdObj);
		if (0 < rsid) {
			try {
				byte[] rec = getRecord(rsid);
				if (null != rec) {
					/* skip the leading 8-byte msId */
					byte[] tail = new byte[rec.length - 8];
					System.arraycopy(rec, 8, tail, 0, rec.length - 8);
					ret = RStorage.extractString(tail);
				}
			} 
			catch (RecordStoreException rse) {
				Logger.error("Unexpected in MSPlaylist.getNameFromId", rse);
			}
		}
		return ret;
	}
	
	/**
	 * The elements are Long msIds, not MSPlaylist objects.
	 */
	public static Vector getAllPlaylists() {
		getStateFromStore();
		return listIndex.getKeys(); 
	}

	public static MSPlaylist getPlaylistFromId(long msId) {
		getStateFromStore();
		// DO_NOT_STORE keeps this placeholder from being written before it is filled from storage.
		MSPlaylist ret = new MSPlaylist(DEFAULT_ITEM_NAME, DO_NOT_STORE);
		ret.msId = msId;
		if (false == ret.fromStorage(msId)) {
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Returns true only when toStorage returned a record id above 0.
	 */
	public static boolean register(MSPlaylist plist) {
		if (false == Utilities.isValidMsId(plist.msId)) {
			plist.msId = MSCatalog.getNextAutoMsId();
		}
		int rsid = plist.toStorage();
		if (rsid > 0) {
			listIndex.insert(new Long(plist.msId), new Integer(rsid));
		}
		return (rsid > 0);
	}
	/**
	 * Playlists are matched by exact name; if none is named ALL_LIST_NAME, one is built from every
	 * catalog track id and stored once through the explicit register call.
	 */
	public static void assureListAll() {
		boolean hasIt = false;
		
		getStateFromStore();
		Vector ids = listIndex.getKeys();
		for (int i = 0; i < ids.size(); i++) {
			String n = getNameFromId((Long)ids.elementAt(i));
			if (ALL_LIST_NAME.equals(n)) {
				hasIt = true;
				break;
			}
		}
		if (false == hasIt) {
			ids = MSCatalog.getAllTrackIds(); 
			MSPlaylist all = new MSPlaylist(ALL_LIST_NAME, ids, true, DO_NOT_STORE, FROM_IDS);
			register(all);
		}
	}
	
	/**
	 * Suffixes count down, so the first call gives "Playlist-1" and the second "Playlist-2".
	 */
	public static String nextAutoName() {
		return DEF_NAME_BASE + getNextAutoSuffix() ;
	}
	
	public static void dumpPlaylist(Long ll) {
		MSPlaylist p = getPlaylistFromId(ll);
		if (null == p)
			return;
		Vector tracks = p.getTracks();
		String sep = "";
		
		String d = "LIST: " + p.name + "(" + p.msId + ") [";
		for (int i = 0; i < tracks.size(); i++) {
			MSTrack t = (MSTrack)tracks.elementAt(i);
			d += sep + t.msId + ":" + t.toString(); 
			sep = ", ";
		}
		d += "]";
		Logger.debug(d);
	}


/***************** AUTO-COUNTER *****************/
	private static final int INITIAL_NAME_SUFFIX = -1;
	private static final String autoSuffixStore = "MSPlaylistSuffix";
	private static final int rsidOfSuffix = 1; 
	
	private static boolean indicesAreCurrent = false;
	private static VMap listIndex = new VMap();

	private static boolean reCreateStateFromStore() {
		indicesAreCurrent  = false;
		listIndex.clear();
		return getStateFromStore();
	}

	/**
	 * The counter is kept in record 1. When the store is empty the next record id is 1, so -1 is
	 * written and returned; later calls read the value, lower it by one, store it and return it.
	 * -1 is also returned on failure.
	 */
	public static int getNextAutoSuffix() {
		int ret = INITIAL_NAME_SUFFIX;
		byte[] b = null;
		RecordStore rs = null;
		try {
			try {
				rs = RecordStore.openRecordStore(autoSuffixStore, true, RecordStore.AUTHMODE_PRIVATE, false);
				if (null != rs) {
					int nrsid = rs.getNextRecordID();
					if (nrsid == rsidOfSuffix) {
						b = RStorage.intToBytes(ret);
						rs.addRecord(b, 0, 8);
					}
					else {
						b = rs.getRecord(rsidOfSuffix);
						ret = RStorage.bytesToInt(b, 0, 8) - 1;
						b = RStorage.intToBytes(ret);
						rs.setRecord(rsidOfSuffix, b, 0, 8);
					}
				}
			}
			finally {
				if (null != rs) {
					rs.closeRecordStore();
				}
			}
		}
		catch (RecordStoreException rse) {
			Logger.error("Exception while doing internal ID", rse);
		}
		
		return ret;
	}	

	/**
	 * A missing playlist store throws inside, which leaves ret false, so indicesAreCurrent stays
	 * false and the next call tries again.
	 */
	private static boolean getStateFromStore() {
		if (indicesAreCurrent) {
			return true;
		}
		RecordStore rs = null;
		boolean ret = true;
		try {
			try {
				byte[] bytes;
				rs = RecordStore.openRecordStore(playlistCat, false);
				RecordEnumeration e = rs.enumerateRecords(null, null, false);
				while(e.hasNextElement())
				{
					int rsid = e.nextRecordId();
					bytes = rs.getRecord(rsid);
					// The key is the msId that toStorage writes first in each record.
					listIndex.insert(new Long(RStorage.bytesToLong(bytes, 0, 8)), new Integer(rsid));
				}
			}
			catch (RecordStoreException rse) {
				ret = false;
			}
			finally {
				if (null != rs) {
					rs.closeRecordStore();
				}
			}
		}
		catch (RecordStoreException rse) {
			Logger.error("Unexpected in MSPlaylist.getStateFromStore", rse);
		} 
		indicesAreCurrent = ret;
		return ret;
	}

	/**
	 * Names are compared ignoring case, and name must not be null.
	 */
	public static boolean ExistsPlaylistName(String name){
		boolean exists = false;
		String aux = "";
		
		
		Vector playlists = getAllPlaylists();
		if(playlists != null){	
    		for(int idx = 0;idx<playlists.size();idx++){
    			aux = MSPlaylist.getNameFromId((Long)playlists.elementAt(idx));
    			if(name.equalsIgnoreCase(aux)){
    				exists = true;
    				break;
    			}
    		}
		}
		return exists;
	}
	
	/* Instance data and constants */
	private Vector tracks = new Vector();
	/**
	 * -1 marks a playlist not yet written; toStorage treats any negative value as new.
	 */
	private int recordStoreId = -1;
	
	public final static int DO_NOT_STORE = 0;
	public final static int DO_STORE = 1;
	/**
	 * Shares the value 1 with DO_STORE but is checked only by the FROM_IDS constructor.
	 */
	public final static int FROM_IDS = 1;
	
	private final static String DEF_NAME_BASE = "Playlist";
	private final static String DEF_PLAYLISTCATALOG_NAME = "MSplaylist";
	
	public static final String ALL_LIST_NAME = "All tracks";
	
	/**
	 * Name of the record store that holds playlist records.
	 */
	private static String playlistCat = DEF_PLAYLISTCATALOG_NAME;

}
