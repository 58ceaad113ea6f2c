/*
 * Declares the calls the client makes for recommendations, tags, users, relations, play history,
 * libraries and messages. Each method takes plain values or model objects such as tracks, albums,
 * artists and users. Each returns a Vector of results, a single model object, a boolean, a long
 * id, a String or an int. Calls that act on a user's own account take the user name and password
 * as arguments on each call. The long returned by generateLibraryId has the same type as the
 * aLibId taken by the library calls further down.
 */
package com.dortebex.mobile.openstrands;

import java.util.Vector;

public interface OpenStrandsJ2ME {

    /**
     * Takes no argument, so it can only act on whichever request is current; the contract gives no
     * way to name a particular one.
     */
    public void CancelCurrentHttpRequest();

    public String makeBasicHttpGetRequest(String fullurl);

    public boolean ping();

    /**
     * Overloaded: this form starts from a single track, the next from a Vector of artists, and
     * both bound the result count with aMaxNumber.
     */
    public Vector recommendTracks(com.dortebex.mobile.mystrands.model.MSTrack aTrack, int aMaxNumber);

    public Vector recommendTracks(Vector artists, int aMaxNumber);

    public Vector recommendAlbums(com.dortebex.mobile.mystrands.model.MSAlbum anAlbum, int aMaxNumber);

    public Vector recommendArtists(com.dortebex.mobile.mystrands.model.MSArtist anArtist, int aMaxNumber);

    public Vector getCommunityTags(com.dortebex.mobile.mystrands.model.MSTrack aTrack);

    public com.dortebex.mobile.mystrands.model.MSUser validateUser(String aUserName, String aPassword);

    public java.util.Vector getUserRelations(String aUserName, String aPassword, int aMaxNumber);

    public Vector recommendUsers(com.dortebex.mobile.mystrands.model.MSUser aUser, int aMaxNumber);

    /**
     * Takes the users in a Vector and returns only a boolean, whereas lookupTracks returns a
     * Vector.
     */
    public boolean lookupUsers(Vector someUsers);

    public com.dortebex.mobile.mystrands.model.MSUser lookupUser(String aUsername);

    public boolean getAffinity(com.dortebex.mobile.mystrands.model.MSUser aUser, com.dortebex.mobile.mystrands.model.MSUser anotherUser);

    public boolean addRelation(String aUserName, String aPassword, com.dortebex.mobile.mystrands.model.MSUser relatedUser);

    public boolean removeRelation(String aUserName, String aPassword, com.dortebex.mobile.mystrands.model.MSUser relatedUser);

    public Vector getPlayHistory(com.dortebex.mobile.mystrands.model.MSUser aUser);

    public Vector lookupTracks(Vector someTracks);

    public boolean resolveTracks(String aUserName, String aPassword, Vector someTracks);

    public boolean getOnlineStatus(com.dortebex.mobile.mystrands.model.MSUser aUser);

    public Vector getWhosListening(com.dortebex.mobile.mystrands.model.MSTrack aTrack, int aMaxNum);

    /**
     * userTrackPlaying and userTrackPlayed both take userIsVisible; only the played variant also
     * takes the play's start and stop times.
     */
    public boolean userTrackPlaying(String aUserName, String aPassword, com.dortebex.mobile.mystrands.model.MSTrack aTrack, boolean userIsVisible);

    public boolean userTrackPlayed(String aUserName, String aPassword, com.dortebex.mobile.mystrands.model.MSTrack aTrack, long playStartTime, long playStopTime, boolean userIsVisible);

    public long generateLibraryId(String aUserName, String aPassword);

    /**
     * aLibId has the long type that generateLibraryId returns, and clearUserLibrary takes the same
     * kind of id.
     */
    public boolean addTracksToUserLibrary(String aUserName, String aPassword, long aLibId, Vector someTracks);

    public boolean clearUserLibrary(String aUserName, String aPassword, long aLibId);

    public boolean userTagTrack(String aUserName, String aPassword, com.dortebex.mobile.mystrands.model.MSTrack aTrack, Vector someTags);

    public Vector getMessageList(String userName, String password);

    public boolean sendMessage(String userName, String password, String toUserName, String msgSubject, String msgBody);

    public boolean markMessage(String userName, String password, Vector msgIds);

    public boolean deleteMessage(String userName, String password, Vector msgIds);

    /**
     * Returns a plain int, and this contract defines no constants for its values.
     */
    public int getConnectionState();

}
