package com.dortebex.mobile.mystrands;

import com.dortebex.mobile.mystrands.model.ApplicationData;
import com.dortebex.mobile.mystrands.model.MSAlbum;
import com.dortebex.mobile.mystrands.model.MSArtist;
import com.dortebex.mobile.mystrands.model.MSTrack;
import com.dortebex.mobile.mystrands.model.MSUser;
import com.dortebex.mobile.openstrands.OpenStrandsDelegateJ2ME;
import com.dortebex.mobile.openstrands.OpenStrandsJ2ME;

import java.util.Vector;

/**
 * 
 * Communicator
 * 
 * This class is the communicator with the (j2me) OpenStrandsAPI layer.
 *
 */
public class Communicator {
	
	private static OpenStrandsJ2ME openStrands = null;
	
    /**
     * Constructor
     */
    Communicator(String serverURI, String subscriberId) {
    	// openStrands is static, so this assignment replaces the API object for every
    	// Communicator; the last constructed one decides the server URI and subscriber id for all
    	// callers.
    	openStrands = OpenStrandsDelegateJ2ME.getInstance(serverURI,subscriberId);
	}
    

    public boolean ping() {
    	return openStrands.ping();
    }
    
    /**
     * Make a basic http get request
     * @param uriStr
     */
    public String makeBasicHttpGetRequest(String uriStr) {
    	return openStrands.makeBasicHttpGetRequest(uriStr);
    }
    
    /**
     * Cancel the current running HTTP request
     */
    public void CancelCurrentHttpRequest() {
    	openStrands.CancelCurrentHttpRequest();
    }
    /**
     * recommendTracks
     * recommendTracks by a given MSTrack
     */
    public Vector recommendTracks(MSTrack track) {
    	// The number of results is capped by ApplicationData.recommendationLimit, read on every
    	// call.
    	return	openStrands.recommendTracks(track, ApplicationData.recommendationLimit); 
    }
    
    /**
     * recommendTracks by a given list of MSTrack
     */
    public Vector recommendTracks(Vector tracks) {
    	return	openStrands.recommendTracks(tracks, ApplicationData.recommendationLimit); 
    }
    
    /**
     * Get the community tags for a given Track
     */
    public Vector getCommunityTags(MSTrack track) {
    	return openStrands.getCommunityTags(track);
 	
    }
    
    /**
     * recommendAlbums
     * Return the recommended Albums for a defined Album
     * @param album
     */
    public Vector recommendAlbums(MSAlbum album) {
    	return openStrands.recommendAlbums(album, ApplicationData.recommendationLimit);
    }
    
    /**
     * recommendArtists
     * Return the recommended Artists for a defined Artist
     * @param artist
     */
    public Vector recommendArtists(MSArtist artist) {
    	return openStrands.recommendArtists(artist, ApplicationData.recommendationLimit);
    }

    /**
     * Validate an user with emailadress(name) and password.
     */
	public MSUser validateUser(String username, String password) {
		return openStrands.validateUser(username,password);
	}

	/**
	 * Returns the current user relations
	 */
	public Vector getUserRelations() {
		// There is no logged-in check here, unlike addRelation; the stored credentials are sent as
		// they are.
		return openStrands.getUserRelations(ApplicationData.emailAddr,ApplicationData.password,ApplicationData.recommendationLimit);
	}

	/**
	 * isUserRelation
	 * @param aUser
	 */
	public boolean isUserRelation(MSUser aUser) {
		boolean res = false;
		Vector result = null;
		MSUser relation = null;
		MSUser user = ApplicationData.getUser();
		
		if (user != null) {
			// This fetches up to 200 relations, not recommendationLimit, so a relation past the
			// 200th returned entry is reported as false. Matching is by name only. The result is
			// false when no user is logged in or the server returns null.
			result = openStrands.getUserRelations(ApplicationData.emailAddr,ApplicationData.password,200);
			if (result != null) {
				int i=0;
				while (i<result.size()) {
					relation = (MSUser)result.elementAt(i);
					if (relation.name.equals(aUser.name)) {
						res = true;
						break;
					}
					i++;
				}
			}
		}
		return res;
	}
	
    /**
     * Returns all the user related to the defined one.
     */
	public Vector recommendUsers(MSUser user) {
        return openStrands.recommendUsers(user, ApplicationData.recommendationLimit);	
	}
	
	/**
	 * Completes the given users with additional information from the server.
	 */
	public boolean lookupUsers(Vector users) {
		return openStrands.lookupUsers(users);
	}
	
	/**
	 * Returns the user looking for the user by name.
	 */
	public MSUser lookupUser(String aliasOrEmail) {
		return openStrands.lookupUser(aliasOrEmail);
	}

	public boolean getAffinity(MSUser comparisonUser) {
		boolean result = false;
	
		MSUser activeUser = ApplicationData.getUser();
		if(activeUser != null) {
			// The affinity is computed against the logged-in user; the result is false when none
			// is set.
			result = openStrands.getAffinity(activeUser,comparisonUser);
		}
		return result;
	}
	
	/**
	 * Add user to the current relation of the user.
	 * @param userToAdd
	 */
	public boolean addRelation(MSUser userToAdd) {
		boolean result = false;
		
		// Like the other guarded calls, this returns false without a request when no user is
		// logged in. The credentials come from ApplicationData.emailAddr and password, not from
		// the user object.
		MSUser activeUser = ApplicationData.getUser();
		if (activeUser != null) {
			result = openStrands.addRelation(ApplicationData.emailAddr,ApplicationData.password,userToAdd);
		}
		return result;
	}
	
	/**
	 * remove user from the related user list
	 * @param userToRemove
	 */
	public boolean removeRelation(MSUser userToRemove) {
		boolean result = false;
		
		MSUser activeUser = ApplicationData.getUser();
		if (activeUser != null) {
			result = openStrands.removeRelation(ApplicationData.emailAddr,ApplicationData.password,userToRemove);
		}
		return result;		
	}

	/**
	 * Gets the play history
	 */
	public Vector getPlayHistory(MSUser user) {
		return openStrands.getPlayHistory(user);
	}
	
	/**
	 * Looks up the given tracks on the server.
	 */
	public Vector lookupTracks(Vector tracks) {
		return openStrands.lookupTracks(tracks);
	}
	
	/**
	 * Resolve the location of the tracks given into a vector of strings.
	 */
	public boolean resolveTracks(Vector tracks) {
		boolean result = false;

		//replace '|' in the track fields before sending them
		replacePipes(tracks);
		
		MSUser activeUser = ApplicationData.getUser();
		if (activeUser != null) {
			result = openStrands.resolveTracks(ApplicationData.emailAddr,ApplicationData.password,tracks);
		}
		return result;
	}

	/**
	 * Changes the caller's MSTrack objects in place: every '|' in name, artistName and albumName
	 * becomes '.', so "A|B" is sent as "A.B". All three fields must be non-null. setElementAt
	 * stores the same object again, so the Vector's size and order never change.
	 */
	private void replacePipes(Vector v) {
    	MSTrack currentTrack = null;
    	for(int i = 0; i < v.size(); i++) {
    		currentTrack = (MSTrack)v.elementAt(i);
    		if (currentTrack.name.indexOf("|") != -1) {
    			currentTrack.name = currentTrack.name.replace('|','.');
    		}
    		if (currentTrack.artistName.indexOf("|") != -1) {
    			currentTrack.artistName = currentTrack.artistName.replace('|','.');
    		}
    		if (currentTrack.albumName.indexOf("|") != -1) {
    			currentTrack.albumName = currentTrack.albumName.replace('|','.');
    		}
    		v.setElementAt(currentTrack,i);
    	}
    }
    
	/**
	 * Returns true if the user is considered as online by the system, else false.
	 */
	public boolean getOnlineStatus(MSUser user) {
		return openStrands.getOnlineStatus(user);
	}
	
	public Vector getWhosListening(MSTrack track) {
		return openStrands.getWhosListening(track, ApplicationData.recommendationLimit);
	}
	
	public boolean userTrackPlaying(MSTrack track) {
		boolean result = false;
		
		MSUser activeUser = ApplicationData.getUser();
		if(activeUser != null) {
			// userIsVisible is read on each call, so a change takes effect on the next event.
			result = openStrands.userTrackPlaying(ApplicationData.emailAddr, ApplicationData.password, track, ApplicationData.userIsVisible);
		}
		
	    return result;
	}
	
	public boolean userTrackPlayed(MSTrack track, long playStartTime, long playStopTime) {
		boolean result = false;
		
		MSUser activeUser = ApplicationData.getUser();
		if(activeUser != null) {
			result = openStrands.userTrackPlayed(ApplicationData.emailAddr, ApplicationData.password, track, playStartTime, playStopTime, ApplicationData.userIsVisible);
		}
		
	    return result;
	}

	/**
	 * Returns -1 without contacting the server when no user is logged in. Otherwise it passes the
	 * server's value through unchanged.
	 */
	public long generateLibraryId() {
		long result = -1;
		
		MSUser activeUser = ApplicationData.getUser();
		if(activeUser != null) {
			result = openStrands.generateLibraryId(ApplicationData.emailAddr, ApplicationData.password);
		}
		
	    return result;
	}
	
	public boolean addTracksToUserLibrary(Vector tracks) {
		boolean result = false;
		
		MSUser activeUser = ApplicationData.getUser();
		if(activeUser != null) {
			// ApplicationData.libraryId is passed as stored; this class never assigns it.
			result = openStrands.addTracksToUserLibrary(ApplicationData.emailAddr, ApplicationData.password, ApplicationData.libraryId, tracks);
		}
		
	    return result;		
	}

	public boolean clearUserLibrary() {
		boolean result = false;
		
		MSUser activeUser = ApplicationData.getUser();
		if(activeUser != null) {
			result = openStrands.clearUserLibrary(ApplicationData.emailAddr, ApplicationData.password, ApplicationData.libraryId);
		}
		
		return result;	
	}
	
	/**
	 * Add a track with some tags to the system as a community tag.
	 */
	public boolean userTagTrack(MSTrack track, Vector tags) {
		boolean result = false;
		
		MSUser activeUser = ApplicationData.getUser();
		if(activeUser != null) {
			result = openStrands.userTagTrack(ApplicationData.emailAddr, ApplicationData.password, track, tags);
		}
		
		return result;
	}
	
	/**
	 * Returns the messages of the current user.
	 */
	public Vector getUserMessages() {
		// There is no logged-in check; the stored credentials are sent even when no user is set.
		return openStrands.getMessageList(ApplicationData.emailAddr,ApplicationData.password);
	}
	
	/**
	 * Deletes a list of messages from the server for this user.
	 */
	public boolean deleteMessage(Vector aMessageIds) {
		return openStrands.deleteMessage(ApplicationData.emailAddr, ApplicationData.password, aMessageIds);
	}
	
	/**
	 * Send a message to the server that will be forwarded to the user (to)
	 */
	public boolean sendMessage(String to, String title, String body) {
		return openStrands.sendMessage(ApplicationData.emailAddr, ApplicationData.password, to, title, body);
	}
	
	public boolean markAsReadMessage(Vector aMessageIds) {
		return openStrands.markMessage(ApplicationData.emailAddr, ApplicationData.password, aMessageIds);
	}
	
	/**
	 * Could be used by the app to find out the current state of the client server.
	 * @return the current connection state
	 */
	public int getConnectionState() {
		return openStrands.getConnectionState();
	}

	/**
	 * Returns the underlying OpenStrands API object.
	 */
	public OpenStrandsJ2ME getOpenStrandsObject() {
		return openStrands;
	}
}
