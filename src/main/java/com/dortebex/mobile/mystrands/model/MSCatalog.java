package com.dortebex.mobile.mystrands.model;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.model.musicsearch.MusicSearch;
import com.dortebex.mobile.mystrands.model.musicsearch.VMMap;
import com.dortebex.mobile.mystrands.model.musicsearch.VMap;
import com.dortebex.mobile.mystrands.util.Logger;
import com.dortebex.mobile.mystrands.util.Utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * <p>Internal track repository for tracks.  All track registrations 
 * and searches should go through the MSCatalog.</p>
 * <p>This class provides an API on top the RMS that stores tracks, artists, and albums.
 * <ul>
 * <li>Each track is stored as a record in the RMS, and has indices for it's id number, artist, 
 * and album.
 * <li>The indices are all stored in memory.  They are built from the store on first use.
 * <li>The artist and album names for any track are converted into ids, and those ids are stored
 * in their respective tracks.
 * </ul></p>
 * <p>The class allows many clients to use the tracks without leaking memory.  Since
 * all track data going up to the library, on the main screens, and in playlists are stored 
 * in the RMS, there is no need to keep Track objects in memory.  All convienience functions
 * here tend to build Tracks and load them onto the heap.  This will always be transient.</p>
 * 
 */
public class MSCatalog
{
	//***********************************************************************
	//   Track ID Functions
	//***********************************************************************
	public static boolean hasTrackId(long msId)
	{
		getStateFromStore(); //ensure state before action
		
		Object i = trackIndex.getValue(new Long(msId));
		return (null != i);
	}
	public static MSTrack getTrackFromId(long msId)
	{
		return getTrackFromId(new Long(msId));
	}
	/**
	 * Returns null when the id is not indexed or the record cannot be read.
	 */
	public static MSTrack getTrackFromId(Long msIdObj)
	{
		getStateFromStore(); //ensure state before action
		
		MSTrack ret = null;
		Integer i = (Integer) trackIndex.getValue(msIdObj);
		if (null != i)
		{
			try
			{
				ret = getTrackByRsid(i.intValue());
			}
			catch (RecordStoreException e)
			{
				//fall through
			}
		}
		return ret;
	}
	
    /**
     * Clearing marks the indices stale, so the next access reloads them from the now missing
     * store.
     */
    public static void DeleteTracksOfLibrary() {
    	MSCatalog.eraseRecordStore();
        MSCatalog.clearIndices();
    }
	public static boolean build() {
    	boolean result = false;

    	Logger.debug("MSCatalog.build(): Beginning Search for Tracks...");
    	
    	//clean current library
    	MSCatalog.eraseRecordStore();
        MSCatalog.clearIndices(); 

        Vector tracks = MusicSearch.searchForMSTracks();
        
        // The search may touch the catalog indices, so they are cleared and rebuilt from the now
        // empty store before any track is registered.
        MSCatalog.clearIndices();//clear to resync searchForMSTracks iteration
        MSCatalog.getStateFromStore();
        
        if (tracks != null) {
        	int size = tracks.size();
        	if ( size > 0 ){

        		//remove duplicated name tracks for resolving
        		Hashtable trackNames = new Hashtable(size);
        		MSTrack track;
        		for (int idx = 0; idx < tracks.size(); idx++) {
        			track = (MSTrack)tracks.elementAt(idx);
    				Object obj =  trackNames.get(track.name);
        			if(obj == null){
        				trackNames.put(track.name, new Object());
        				Logger.debug("adding-> name|album|artist:"+track.name+"|"+track.albumName+"|"+track.artistName);
        			}else{
        				// Removing shifts the later elements left, so idx is stepped back to test
        				// the element that moved into this slot.
        				tracks.removeElementAt(idx); //compact array
        				idx--;//next idx is a new element to be tested
        				Logger.debug("skipping-> name:"+track.name);
        			}
        		}

        		//resolve reduced list of tracks
        		Logger.debug("MSCatalog.build(): ResolveTracks Begin...");
        		if(MyStrandsController.communicator.resolveTracks(tracks)){
        			Logger.debug("MSCatalog.build(): ResolveTracks Success!!!");
        		}else{
        			Logger.debug("MSCatalog.build(): ResolveTracks: Not resolved");
        		}

        		//register scanned (and maybe resolved) tracks into catalog
        		for (int idx = 0; idx < tracks.size(); idx++) {
        			track = (MSTrack)tracks.elementAt(idx);
        			if(MSCatalog.register(track)){
        				Logger.debug("MSCatalog.build(): track registered.");
        				Logger.debug("... "+track.fourFull());
        			}else{
        				Logger.debug("MSCatalog.build(): track already reg.");
        				Logger.debug("... "+track.fourFull());
        			}
        		}

        	}//end if(size>0)
        	// True even when the search found no tracks; false only when the search returned null.
        	result = true;
        }else{
        	Logger.debug("ApplicationData: tracks was null");
        }

		return result;
	}
	public static Vector getAllTracks()
	{
		getStateFromStore(); //ensure state before action
		
		Vector ids = trackIndex.getKeys();
		Vector ret = new Vector(ids.size());
		for (int i = 0; i < ids.size(); i++)
		{
			Long tid = (Long) ids.elementAt(i);
			MSTrack t = getTrackFromId(tid.longValue());
			if (null != t)
				ret.addElement(t);
			else
				Logger.error("TrackID with no track???: "+tid);
		}
		return ret;
	}
	public static Vector getAllTrackIds()
	{
		getStateFromStore(); //ensure state before action
		return trackIndex.getKeys();		
	}
	/**
	 * Never returns null: an unknown id gives an empty vector, and tracks that cannot be read are
	 * left out.
	 */
	public static Vector getTracksFromArtistId(long msId)
	{
		getStateFromStore(); //ensure state before action
		
		Vector ret = null;
		Vector v = artistIndex.getValues(new Long(msId));
		if (null != v)
		{
			ret = new Vector(v.size());
			for (int i = 0; i < v.size(); i++)
			{
				int rsid = ((Integer) v.elementAt(i)).intValue();
				MSTrack tmp = null;
				try
				{
					tmp = getTrackByRsid(rsid);
				}
				catch (RecordStoreException e)
				{
					//fall through
				}
				if (null != tmp)
					ret.addElement(tmp);
			}
		}
		else
		{
			ret = new Vector();
		}

		return ret;
	}
	/**
	 * The artist name comes from the first track found for each id.
	 */
	public static Vector getAllArtists()
	{
		getStateFromStore(); //ensure state before action
		
		Vector ids = artistIndex.getKeys();
		Vector ret = new Vector(ids.size());
		for (int i = 0; i < ids.size(); i++)
		{
			Long aid = (Long) ids.elementAt(i);
			Vector t = getTracksFromArtistId(aid.longValue());
			if (null != t && t.size() > 0)
			{
				MSTrack tmpTrack = (MSTrack) t.elementAt(0);
				MSArtist art = new MSArtist(tmpTrack.artistName, aid.longValue());
				ret.addElement(art);
			}
			else
				Logger.error("ArtistID with no tracks: "+aid);
		}
		return ret;
	}
	/**
	 * Never returns null: an unknown id gives an empty vector, and tracks that cannot be read are
	 * left out.
	 */
	public static Vector getTracksFromAlbumId(long msId)
	{
		getStateFromStore(); //ensure state before action
		
		Vector ret = null;
		Vector v = albumIndex.getValues(new Long(msId));
		if (null != v)
		{
			ret = new Vector(v.size());
			for (int i = 0; i < v.size(); i++)
			{
				int rsid = ((Integer) v.elementAt(i)).intValue();
				MSTrack tmp = null;
				try
				{
					tmp = getTrackByRsid(rsid);
				}
				catch (RecordStoreException e)
				{
					//fall through
				}
				if (null != tmp)
					ret.addElement(tmp);
			}
		}
		else
		{
			ret = new Vector();
		}
		return ret;
	}
	public static Vector getAllAlbums()
	{
		getStateFromStore(); //ensure state before action
		
		Vector ids = albumIndex.getKeys();
		Vector ret = new Vector(ids.size());
		for (int i = 0; i < ids.size(); i++)
		{
			Long aid = (Long) ids.elementAt(i);
			Vector t = getTracksFromAlbumId(aid.longValue());
			if (null != t && t.size() > 0)
			{
				MSTrack tmpTrack = (MSTrack) t.elementAt(0);
				MSAlbum alb = new MSAlbum(tmpTrack.albumName, tmpTrack.artistName, aid.longValue());
				ret.addElement(alb);
			}
			else
				Logger.error("Album ID with no tracks: "+aid);
		}
		return ret;
	}
	/**
	 * Album ids whose names are equal ignoring case are merged into one entry, even across
	 * artists. Order follows albumIndex keys; no sorting is done here.
	 */
	public static Vector getAllAlbumsShortedByName() {
		getStateFromStore(); //ensure state before action
		
		Vector ids = albumIndex.getKeys();
		Vector ret = new Vector(ids.size());
		for (int i = 0; i < ids.size(); i++) {
			Long aid = (Long) ids.elementAt(i);
			Vector t = getTracksFromAlbumId(aid.longValue());
			if (null != t && t.size() > 0) {
				MSTrack tmpTrack = (MSTrack) t.elementAt(0);
				MSAlbum alb = new MSAlbum(tmpTrack.albumName, tmpTrack.artistName, aid.longValue());
				//Solo para el caso de que existan msid distintos para un mismo album.
				//Envio la posicion del album en el vector.
				int pos = ExistsAlbumInList(alb, ret);	
				if (pos != -1) {//El album ya ha sido agregado.
					((MSAlbum) ret.elementAt(pos)).AppendTracks(t);
				} else {
					alb.setTracks(t);
					ret.addElement(alb);
				}
			} else
				Logger.error("Album ID with no tracks: "+aid);
		}
		return ret;
	}
	//Devuelve la posicion del album en la lista, o -1 si no existe
	public static int ExistsAlbumInList (MSAlbum aAlbum,Vector albums) {
		int pos = -1;
		MSAlbum aux = null;
		for (int i = 0; i < albums.size(); i++)  {
			aux = (MSAlbum)albums.elementAt(i);
			if (aux.name.equalsIgnoreCase(aAlbum.name)) {
				pos = i;
				break;
			}	
		}
		return pos;
	}
	/**
	 * Artist ids whose names are equal ignoring case are merged into one entry. Order follows
	 * artistIndex keys.
	 */
	public static Vector getAllArtistsShortedByName() {
		getStateFromStore(); //ensure state before action
		
		Vector ids = artistIndex.getKeys();
		Vector ret = new Vector(ids.size());
		for (int i = 0; i < ids.size(); i++) {
			Long aid = (Long) ids.elementAt(i);
			Vector t = getTracksFromArtistId(aid.longValue());
			if (null != t && t.size() > 0) {
				MSTrack tmpTrack = (MSTrack) t.elementAt(0);
				MSArtist art = new MSArtist(tmpTrack.artistName, aid.longValue());
				//Solo para el caso de que existan msid distintos para un mismo artist.
				//Envio la posicion del artist en el vector.
				int pos = ExistsArtistInList(art, ret);	
				if (pos != -1) {//El artist ya ha sido agregado.
					((MSArtist) ret.elementAt(pos)).AppendTracks(t);
				} else {
					art.setTracks(t);
					ret.addElement(art);
				}
			} else
				Logger.error("Artist ID with no tracks: "+aid);
		}
		return ret;
	}
	//Devuelve la posicion del artist en la lista, o -1 si no existe
	public static int ExistsArtistInList (MSArtist aArtist, Vector artists) {
		int pos = -1;
		MSArtist aux = null;
		for (int i = 0; i < artists.size(); i++) {
			aux = (MSArtist)artists.elementAt(i);
			if (aux.name.equalsIgnoreCase(aArtist.name)) {
				pos = i;
				break;
			}	
		}
		return pos;
	}
	/**
	 * Genres are grouped ignoring case; the first track seen for a genre sets how its name is
	 * spelled.
	 */
	public static Vector getAllGenres()
	{
		getStateFromStore(); //ensure state before action
		
		//Todos los generos de todos los tracks que se encuentran en el almacen local...
		Vector ids = trackIndex.getKeys();
		Vector genres = new Vector();
		for (int i = 0; i < ids.size(); i++)
		{
			Long tid = (Long) ids.elementAt(i);
			MSTrack track = getTrackFromId(tid.longValue());
			if (null != track) {
				int pos = ExistsGenreInList(track.genre,genres);
				if (pos == -1) { //El Genero no existe, entonces lo agrego a la lista de generos
					MSGenre aNewGenre = new MSGenre(track.genre);
					aNewGenre.getTracks().addElement(track);	
					genres.addElement(aNewGenre);
				} else { //El Genero existe, entonces agrego el track a la lista de tracks
					MSGenre aGenre = (MSGenre) genres.elementAt(pos);
					aGenre.AppendTrack(track);
				}	
			}
			else
				Logger.error("TrackID with no track???: "+tid);
		}
		return genres;
	}
	//Devuelve la posicion del genero en la lista, o -1 si no existe
	public static int ExistsGenreInList (String name,Vector genres) {
		int pos = -1;
		MSGenre aux = null;
		for (int i = 0; i < genres.size(); i++)  {
			aux = (MSGenre)genres.elementAt(i);
			if (aux.name.equalsIgnoreCase(name)) {
				pos = i;
				break;
			}	
		}
		return pos;
	}
	public static MSTrack getTrackByRsid(int rsid) throws RecordStoreException
	{
		MSTrack ret = null;
		byte[] rb = getRecord(rsid);
		if (null != rb)
			ret = new MSTrack(rb, rsid);
		return ret;
	}

	public static boolean isLocalMsId(long msId)
	{
		// Every id from getNextAutoMsId is -2 or lower, so this marks ids made on the device; -1
		// is kept to mean "unresolved".
		return (msId <= -2);
	}

	public static boolean isValidMsId(long msId)
	{
		return Utilities.isValidMsId(msId);
	}


	
	//*********************************************************************************
	//  EnumerateTracks Support 
	//   Essentially allow consumers to avoid heap-overloading.
	//*********************************************************************************
	private static RecordStore recordStoreForEnumeration = null; //really only one user at a time.
	public static RecordEnumeration startEnumerateTracks() throws RecordStoreException
	{
		return startEnumerateTracks(null, null, false);
	}
	/**
	 * Only one enumeration can be open at a time, and starting a second throws. Returns null when
	 * the catalog store does not exist. stopEnumerateTracks must run even when the result is null,
	 * or the next start fails.
	 */
	public static RecordEnumeration startEnumerateTracks(RecordFilter rf, RecordComparator rc, 
			boolean keepUpdated) throws RecordStoreException
	{
		RecordEnumeration rse = null;
		if (null != recordStoreForEnumeration)
			throw new RecordStoreException("Close old before starting new.");
		try
		{
			recordStoreForEnumeration = RecordStore.openRecordStore(catalogName, false);
		}
		catch (RecordStoreNotFoundException e)
		{
			return null;
		}
		if (null != recordStoreForEnumeration)
			rse = recordStoreForEnumeration.enumerateRecords(rf, rc, keepUpdated);
		return rse;
	}
	/**
	 * Releases the shared store, so it belongs in a finally block. Close errors are ignored and
	 * may leave the store marked as open.
	 */
	public static void stopEnumerateTracks(RecordEnumeration rse)
	{
		try
		{
			if (null != rse)
				rse.destroy();
			if (null != recordStoreForEnumeration)
			{
				recordStoreForEnumeration.closeRecordStore();
				recordStoreForEnumeration = null;
			}
		}
		catch (RecordStoreException e)
		{
			//fall through
		}
	}
	
	
	

	//*****************************************************************************
	//   Catalog Side Task Assistants
	//*****************************************************************************
	public static final long INITIAL_AUTO_MSID = -2;
	/**
	 * A track that already has a record id is replaced in place. A track with an msId is skipped
	 * only when the track stored under that id looks the same. Otherwise it is stored under a
	 * fresh local id, which overwrites the msId it came with.
	 */
	public static boolean register(MSTrack track)
	{
		getStateFromStore(); //ensure state before action
		
		if (track.recordStoreId != -1)
		{
			return replaceTrack(track);
		}
		if (MSConstants.NULL_ID != track.msId) //track is resolved, try to get from cache by id 
		{
			//is msId unknown to the system?
			MSTrack mtrack = MSCatalog.getTrackFromId(track.msId);
			//same track does not replaced
			if (null != mtrack && mtrack.sameTrackMaybe(track))
				return false;
			
			track.msId = getNextAutoMsId(); //generate another id for forced resolve or case unresolved
			MSCatalog.fixOtherIds(track);
			return uncheckedInsertTrack(track);
		}
		
		//else, look for a track with the same name, 
		//	compare the artist and album name,
		//	if there is a match, then return false,
		//	otherwise, insert this one.
		
		RecordEnumeration rse = null;
		try
		{
			try
			{
				rse = MSCatalog.startEnumerateTracks();
				while (null != rse && rse.hasNextElement())
				{
					MSTrack mtrack = getTrackByRsid(rse.nextRecordId());
					if (null != mtrack && mtrack.sameTrackMaybe(track))
					{
						return false;
					}
				}
			}
			finally
			{
				MSCatalog.stopEnumerateTracks(rse);
			}
		}
		catch (Exception exc)
		{
			Logger.error("MSCatalog.insertTrack error",exc);
		}

		track.msId = getNextAutoMsId(); //set msId
		MSCatalog.fixOtherIds(track);
		return uncheckedInsertTrack(track);
	}
	
	
	private static void buildArtistAndAlbumLookups()
	{
		RecordStore rst = null;
		RecordStore rsb = null;
		RecordEnumeration et = null;
		RecordEnumeration eb = null;
		try
		{
			try
			{
				// The name stores are created empty on first use. Each record holds a name
				// followed by its id.
				rst = RecordStore.openRecordStore(artistIndexCat, true, 0, false);
				rsb = RecordStore.openRecordStore(albumIndexCat, true, 0, false);
				et = rst.enumerateRecords(null, null, false);
				eb = rsb.enumerateRecords(null, null, false);
				try
				{
					byte[] tb = null;
					ByteArrayInputStream s = null;
					try
					{
						while (et.hasNextElement())
						{
							tb = et.nextRecord();
							s = new ByteArrayInputStream(tb);
							String art = RStorage.readString(s);
							long aid = RStorage.readLong(s);
							artistNameIndex.insert(art, new Long(aid));
						}
					}
					finally
					{
						tb = null;
						if (null != s) 
							s.close();
					}
					byte[] bb = null;
					s = null;
					try
					{
						while (eb.hasNextElement())
						{
							bb = eb.nextRecord();
							s = new ByteArrayInputStream(bb);
							String alb = RStorage.readString(s);
							long aid = RStorage.readLong(s);
							albumNameIndex.insert(alb, new Long(aid));
						}
					}
					finally
					{
						bb = null;
						if (null != s)
							s.close();
					}
				}
				catch (Exception e)
				{
					Logger.error("aa-index build",e);
				}
			}
			finally
			{
				if (null != et)
					et.destroy();
				if (null != eb)
					eb.destroy();
				if (null != rst)
					rst.closeRecordStore();
				if (null != rsb)
					rsb.closeRecordStore();
			}
		}
		catch (RecordStoreException e)
		{
			Logger.error("buildA&Alookups",e);
		}
	}
	
	public static boolean getStateFromStore() {
		return getStateFromStore(false);
	}
	private static void clearIndices() {

		artistNameIndex.clear();
		albumNameIndex.clear();
		
		trackIndex.clear();
		artistIndex.clear();
		albumIndex.clear();
		
		indicesAreCurrent = false;
	}	

	/**
	 * Every load clears the indices first, even without fromScratch, so tracks indexed while they
	 * were not current are not indexed twice. A missing catalog store counts as a failure and leaves
	 * indicesAreCurrent false, so every later call tries to load again. A failed index update
	 * lowers the return value but still marks the indices current.
	 */
	public static boolean getStateFromStore(boolean fromScratch)
	{
		//build the artist and album name maps from the store,
		//then index every track record of the catalog
		if ((!fromScratch) && indicesAreCurrent)
			return true;
		clearIndices();
		
		buildArtistAndAlbumLookups(); //build the map
					
		RecordStore rs = null;
		RecordEnumeration rse = null;
		boolean ret = true;
		boolean innerCheck = true;
		try
		{
			try
			{
				rs = RecordStore.openRecordStore(catalogName, false);
				rse = rs.enumerateRecords(null, null, false);
				while (rse.hasNextElement())
				{
					int rsid = rse.nextRecordId();
					byte[] tBytes = rs.getRecord(rsid);
					MSTrack t = new MSTrack(tBytes, rsid);
					innerCheck = updateIndices(t) && innerCheck;
					t = null; // free heap
				}
			}
			catch (RecordStoreException e)
			{
				ret = false;
			}
			finally
			{
				if (null != rse)
					rse.destroy();
				if (null != rs)
					rs.closeRecordStore();
			}
		}
		catch (RecordStoreException e)
		{
			Logger.error("Something happened",e);
		}
		indicesAreCurrent = ret;
		return ret && innerCheck;
	}


	/**
	 * Returns a fixed placeholder when the catalog store does not exist.
	 */
	public static String listLibrary()
	{
		RecordStore rs = null;
		StringBuffer buf = null;
		RecordEnumeration rse = null;
		try
		{
			try
			{
				rs = RecordStore.openRecordStore(catalogName, false);
				if (null != rs)
				{
					rse = rs.enumerateRecords(null, null, false);
					if (null != rse)
					{
						buf = new StringBuffer(257);
						buf.append("TRACKS:\n");
						while (rse.hasNextElement())
						{
							int rsid = rse.nextRecordId();
							MSTrack t = new MSTrack(rs.getRecord(rsid), rsid);
							buf.append(t.fourFull()).append("======\n");
						}
					}
				}
			}
			finally
			{
				if (null != rse)
					rse.destroy();
				if (null != rs)
					rs.closeRecordStore();
			}
		}
		catch (RecordStoreException e)
		{
		}
		if (null != buf)
			return buf.toString();
		else
			return "-- nothing here --";
	}
	
	
	
	private static void eraseRecordStore()
	{
		try
		{
			// Opening with create first means the store exists and is closed before
			// deleteRecordStore runs, so deletion does not fail on a missing store.
			RecordStore rs = RecordStore.openRecordStore(catalogName, true);
			if (null != rs)
				rs.closeRecordStore();
			RecordStore.deleteRecordStore(catalogName);
		}
		catch (RecordStoreException e)
		{
			Logger.error("MSCatalog.eraseRecordStore: ",e);
		}
	}

	private static void removeIndices(MSTrack oldt)
	{
		int rsid = oldt.recordStoreId;
		trackIndex.removeKey(new Long(oldt.msId));
		artistIndex.removeKeyAndValue(new Long(oldt.artistMsId), new Integer(rsid));
		albumIndex.removeKeyAndValue(new Long(oldt.albumMsId), new Integer(rsid));
	}

	
	private static synchronized boolean uncheckedInsertTrack(MSTrack track)
	{
		// get state from store
		getStateFromStore();
		
		boolean ret = false;
		RecordStore rs = null;
		try
		{
			try
			{
				rs = RecordStore.openRecordStore(catalogName, true, 0, false);
				if (null != rs)
				{
					// The record id is predicted and set on the track before it is serialized, so
					// the stored bytes and the indices use the same id. If addRecord returns a
					// different id, that record is deleted and the insert fails.
					int rsid = rs.getNextRecordID();
					track.recordStoreId = rsid;
					byte[] tbuf = track.toByteArray();
					
					// make sure the rsid matches and catch a dupe possibility
					int checkid = rs.addRecord(tbuf, 0, tbuf.length);
					ret = true;
					if (checkid != rsid)
					{
						ret = false;
						rs.deleteRecord(checkid);
					}
					else
					{
						updateIndices(track);
					}
				}
			}
			finally
			{
				if (null != rs)
					rs.closeRecordStore();
			}
		}
		catch (RecordStoreException e)
		{
			ret = false;
		}
		return ret;
	}

	
	/**
	 * Record ids below zero return false. If the record is gone, the track's own index entries are
	 * removed and it goes through register as a new track.
	 */
	private static boolean replaceTrack(MSTrack newt)
	{
		//get rsid from track
		//  replace the record currently in the store and update state
		//  if invalid record id, register it as a new track
		boolean ret = true;
		RecordStore rs = null;
		
		int rsid = newt.recordStoreId;
		if (0 > rsid)
		{
			return false; //a new track can't replace a current one
		}
		
		try
		{
			try
			{
				rs = RecordStore.openRecordStore(catalogName, false);
				if (null != rs)
				{
					MSTrack oldt = null;
					try
					{
						byte[] oldb = rs.getRecord(rsid);
						oldt = new MSTrack(oldb, rsid);
						oldb = null;
					}
					catch (InvalidRecordIDException e)
					{
						// if this exception is thrown, just use the track as new
						removeIndices(newt);
						newt.recordStoreId = -1;
						oldt = null;
						return MSCatalog.register(newt);
					}
					byte[] newb = newt.toByteArray();
					// The record is written before the old track's index entries are removed, so
					// those entries are found by the old track's ids, not the new ones.
					rs.setRecord(rsid, newb, 0, newb.length);
					if (null != oldt)
					{
						removeIndices(oldt);
						oldt = null;
					}
					updateIndices(newt);
				}
			}
			finally
			{
				if (null != rs)
					rs.closeRecordStore();
			}
		}
		catch (RecordStoreException e)
		{
			ret = false;
		}
		catch (SecurityException e)
		{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * The artist and album checks assume insert returns the key's new value count. A count that
	 * does not grow by exactly one makes the result false, but the entries are still added.
	 */
	private static boolean updateIndices(MSTrack t){
		//Primero me fijo si tiene un valido msId
		if(MSConstants.NULL_ID == t.msId){
			t.msId = getNextAutoMsId(); //new entry for all caches
		}
		boolean r = trackIndex.insert(new Long(t.msId), new Integer(t.recordStoreId));
		Long arI = new Long(t.artistMsId);
		int tmp = artistIndex.valueCount(arI);
		r &= ((tmp+1)==artistIndex.insert(arI, new Integer(t.recordStoreId)));
		Long alI = new Long(t.albumMsId);
		tmp = albumIndex.valueCount(alI);
		r &= ((tmp+1)== albumIndex.insert(alI, new Integer(t.recordStoreId)));
		return r;
	}	

	private MSCatalog() {}
	
	
	/**
	 * Opens and closes the store on every read, so loops over many tracks pay this cost once per
	 * track.
	 */
	private static byte[] getRecord(int rsid) throws RecordStoreException
	{
		byte[] ret = null;
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore(catalogName, false);
			if (null != rs)
			{
				ret = rs.getRecord(rsid);
			}
		}
		finally
		{
			if (null != rs)
				rs.closeRecordStore();
		}
		return ret;
	}
	
	/**
	 * Appends a record for each call. Write and store errors are ignored, so the name may then
	 * exist only in memory until the next clear.
	 */
	private static void writeNameIndex(String cat, String name, long id) 
	{
		RecordStore rs = null;
		try
		{
			try
			{
				rs = RecordStore.openRecordStore(cat, true, 0, false);
				if (null != rs)
				{
					ByteArrayOutputStream b = new ByteArrayOutputStream();
					try
					{
						try
						{
							b = RStorage.writeString(b, name);
							b = RStorage.writeLong(b, id);
							byte[] bb = b.toByteArray();
							rs.addRecord(bb, 0, bb.length);
						}
						finally
						{
							if (null != b)
								b.close();
						}
					} 
					catch (IOException exc)
					{
						//unlucky trying to write
					}
				}
			}
			finally
			{
				if (null != rs)
					rs.closeRecordStore();
			}
		}
		catch (RecordStoreException e)
		{
			//controlled on puprose
		}
	}

	/**
	 * Only artist and album ids that are neither valid nor local are replaced. A known name reuses
	 * its stored id. A new name takes the next counter value, is kept in memory and is also
	 * written to its name store, so a rebuild maps it to the same id. Example: a new track with a
	 * new artist and a new album takes -5 for itself, -6 for the artist and -7 for the album.
	 */
	private static void fixOtherIds(MSTrack t)
	{
		if (!isValidMsId(t.artistMsId) && !isLocalMsId(t.artistMsId))
		{
			if (artistNameIndex.hasKey(t.artistName))
			{
				t.artistMsId = ((Long) artistNameIndex.getValue(t.artistName)).longValue();
			}
			else
			{
				long nextAid = getNextAutoMsId();
				t.artistMsId = nextAid;
				artistNameIndex.insert(t.artistName, new Long(nextAid));
				writeNameIndex(artistIndexCat, t.artistName, nextAid);
			}
		}
		if (!isValidMsId(t.albumMsId) && !isLocalMsId(t.albumMsId))
		{
			if (albumNameIndex.hasKey(t.albumName))
			{
				t.albumMsId = ((Long) albumNameIndex.getValue(t.albumName)).longValue();
			}
			else
			{
				long nextAid = getNextAutoMsId();
				t.albumMsId = nextAid;
				albumNameIndex.insert(t.albumName, new Long(nextAid));
				writeNameIndex(albumIndexCat, t.albumName, nextAid);
			}
		}
	}
	
	/**
	 * Hands out local ids from a counter kept in record 1 of its own store. The first call creates
	 * that record and returns -2; each later call decrements and stores it, so calls return -2,
	 * -3, -4 and so on. If the store cannot be opened, -2 is returned without being stored.
	 */
	public static long getNextAutoMsId()
	{
		long ret = INITIAL_AUTO_MSID;
		
		//
		//  lookup, or create, then update
		//

		byte[] b = null;
		RecordStore rs = null;

		try
		{
			try
			{
				rs = RecordStore.openRecordStore(autoMsIdCatalog, true, 0, false);
				//look in the store
				//	if no record 1, write initial value and return it
				//  else get the value, subtract one, write it, return it (so the higher the userId number, the older they are!)
				if (null != rs)
				{
					int nrsid = rs.getNextRecordID();
					// A new record store gives out id 1 first, so a next id of 1 means the counter
					// record has never been written.
					if (nrsid == rsidOfAutoMsId)
					{
						// has never been set, intialize
						b = RStorage.longToBytes(ret);
						rs.addRecord(b, 0, 8);
					}
					else
					{
						// has been set, decrement and write back
						b = rs.getRecord(rsidOfAutoMsId);
						ret = RStorage.bytesToLong(b, 0, 8);
						--ret; // bigger numbers are older
						b = RStorage.longToBytes(ret);
						rs.setRecord(rsidOfAutoMsId, b, 0, 8);
					}
				}
			}
			finally
			{
				if (null != rs)
					rs.closeRecordStore();
			}
		}
		catch (RecordStoreException e)
		{
			Logger.error("Exception while doing internal ID", e);
		}
		
		return ret;
	}
	
	
	
	//******************************************************************
	// 
	//			Private Members
	//
	//******************************************************************
	
	private static VMap trackIndex = new VMap();
	private static VMMap artistIndex = new VMMap();
	private static VMMap albumIndex = new VMMap();
	private static VMap artistNameIndex = new VMap();
	private static VMap albumNameIndex = new VMap();
	
	//variable to check if you can use the cached indices
	// it is possible to disable by setting false, and calling getStateFromStore
	private static boolean indicesAreCurrent = false;
	
	/**
	 * The counter must stay at this record id, since getNextAutoMsId reads it at 1 and uses a next
	 * id of 1 to detect first use.
	 */
	private static final int rsidOfAutoMsId = 1;
	
	private static final String DEF_MSCATALOG_NAME = "MSCat";
	private static String catalogName = DEF_MSCATALOG_NAME;

	private static final String DEF_AUTO_MSID_CAT_NAME = "LMSID";
	private static String autoMsIdCatalog = DEF_AUTO_MSID_CAT_NAME;
	
	private final static String artistIndexCat = "MSArtistCat"; 
	private final static String albumIndexCat =  "MSAlbumCat";
}
