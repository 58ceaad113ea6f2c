package com.dortebex.mobile.openstrands;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.model.ApplicationData;
import com.dortebex.mobile.mystrands.model.MSAlbum;
import com.dortebex.mobile.mystrands.model.MSArtist;
import com.dortebex.mobile.mystrands.model.MSTrack;
import com.dortebex.mobile.mystrands.model.MSUser;
import com.dortebex.mobile.mystrands.util.Logger;
import com.dortebex.mobile.mystrands.util.Utilities;
import com.dortebex.mobile.mystrands.util.xml.MSDefaultHandler;
import com.dortebex.mobile.mystrands.util.xml.MSSAXParser;
import com.dortebex.mobile.openstrands.handlers.ListeningHistoryListHandler;
import com.dortebex.mobile.openstrands.handlers.MessageListHandler;
import com.dortebex.mobile.openstrands.handlers.OnlineUserListHandler;
import com.dortebex.mobile.openstrands.handlers.PlayEventListHandler;
import com.dortebex.mobile.openstrands.handlers.RecommendedUserListHandler;
import com.dortebex.mobile.openstrands.handlers.RelationsListHandler;
import com.dortebex.mobile.openstrands.handlers.SimpleAlbumListHandler;
import com.dortebex.mobile.openstrands.handlers.SimpleArtistListHandler;
import com.dortebex.mobile.openstrands.handlers.SimpleTrackListHandler;
import com.dortebex.mobile.openstrands.handlers.TagListHandler;
import com.dortebex.mobile.openstrands.handlers.UserLibraryHandler;
import com.dortebex.mobile.openstrands.handlers.UserListHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;
import javax.microedition.pki.CertificateException;

/**
 * This class is used to invoke OpenStrands API.
 */
public class OpenStrandsDelegateJ2ME implements OpenStrandsJ2ME {

	private static boolean locked = false;

	private static OpenStrandsDelegateJ2ME delegate = null;

	// Added to prevent pinging
	private static boolean NO_PING = true;

	private String serverURI = null;

	private String subscriberId = null;

	// TODO: If possible get rid of these in favor of local variables
	HttpsConnection conn = null;

	OutputStream os = null;

	InputStream is = null;

	InputStreamReader reader = null;

	StringBuffer response = null;

	public static final int CONNECTION_SUCCESS = 1;

	public static final int CONNECTION_FAILED = 2;

	public static final int CONNECTION_CANCELLED = 3;

	private int ConnectionState = 0;

	protected OpenStrandsDelegateJ2ME() {
	}

	/**
	 * Private Constructor. For more details read about Singleton Pattern.
	 */
	private OpenStrandsDelegateJ2ME(String serverURI, String subscriberId) {
		this.serverURI = serverURI;
		this.subscriberId = subscriberId;
		if (!NO_PING) {
			// Ping server
			ping();
		}
	}

	/**
	 * Return the singleton instance of this class. For more details read about
	 * Singleton Pattern.
	 * 
	 * @return OpenStrandsJ2ME
	 */
	public static synchronized OpenStrandsJ2ME getInstance(String urlString,
			String subscriberId) throws RuntimeException {
		if (delegate == null) {
			delegate = new OpenStrandsDelegateJ2ME(urlString, subscriberId);
		}
		return delegate;
	}

	public static void setNoPing(boolean noPing) {
		NO_PING = noPing;
	}

	public int getConnectionState() {
		return ConnectionState;
	}

	/**
	 * Returns a string buffer with formatted uri to be used by service request.
	 * This URI contains serverURI, endpoint and default parameters.
	 * 
	 * @param endpoint
	 *            The OpenStrands API's endpoint.
	 * 
	 * @return StringBuffer The uri in a string buffer.
	 */
	private StringBuffer getBaseURI(String endpoint) {
		StringBuffer result = new StringBuffer(serverURI + "/" + endpoint
				+ "?subscriberId=" + subscriberId
				+"&application=msmtest"
				+ "&websiteId=mobile");
		return result;
	}

	/**
	 * Returns the uri without its query string, which carries the credentials.
	 */
	private static String withoutQuery(String uriStr) {
		int queryStart = uriStr == null ? -1 : uriStr.indexOf('?');
		return queryStart >= 0 ? uriStr.substring(0, queryStart) : uriStr;
	}

	/**
	 * Reads up to len bytes from the stream, growing the buffer only as data
	 * actually arrives.
	 */
	private static byte[] readBytes(InputStream in, int len) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		int remaining = len;
		while (remaining > 0) {
			int actual = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (actual == -1) {
				break;
			}
			out.write(chunk, 0, actual);
			remaining -= actual;
		}
		return out.toByteArray();
	}

	public void CancelCurrentHttpRequest() {
		if (ConnectionState == CONNECTION_SUCCESS) {
			ConnectionState = CONNECTION_CANCELLED;
		}
		try {
			if (is != null) {
				Logger.debug("Closing InputStream");
				is.close();
				is = null;
			}
			if (reader != null) {
				Logger.debug("Closing InputStreamReader");
				reader.close();
				reader = null;
			}
			if (os != null) {
				Logger.debug("Closing OutputStream");
				os.close();
				os = null;
			}
			if (conn != null) {
				Logger.debug("Closing Connection");
				conn.close();
				conn = null;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Do a make Http request give the passed in URI. The processed response is
	 * passed to the passed in MSDefaultHandler.
	 * 
	 * @param uriStr
	 *            URL Encoded complete uri.
	 * @param handler
	 *            the Handler to process the response.
	 * 
	 * @throws RuntimeException
	 */
	public void makeHttpRequest(String uriStr, MSDefaultHandler handler) {
		this.makeHttpRequest(uriStr, null, handler);

	}

	/**
	 * Do a make Http request give the passed in URI. The processed response is
	 * passed to the passed in MSDefaultHandler.
	 * 
	 * @param uriStr
	 *            URL Encoded complete uri.
	 * @param handler
	 *            the Handler to process the response.
	 * @return the response as a string buffer.
	 * 
	 * @throws RuntimeException
	 */
	synchronized public StringBuffer makeHttpRequest(String uriStr,
			String request, MSDefaultHandler handler) throws RuntimeException {
                
		Logger.debug("Thread " + Thread.currentThread().getName() + " sending: "
				+ "uri[" + withoutQuery(uriStr) + "] request["
				+ request + "]");

		ConnectionState = CONNECTION_SUCCESS;
		while (locked == true) {
			try {
				Logger.debug("makeHttpRequest --> Thread "
						+ Thread.currentThread().getName()
						+ " is going to wait");
				wait();
			} catch (InterruptedException ex) {
				Logger.debug("makeHttpRequest --> Thread "
						+ Thread.currentThread().getName() + " IE:[" + ex.toString() + "]");
				ex.printStackTrace();
			}
		}

		locked = true;
		Logger.debug("makeHttpRequest locked by Thread: "
				+ Thread.currentThread().getName());

		// Don't return the response of an earlier request
		response = null;

		// Wait until a new connection can be created.
		while (! MyStrandsController.canCreateConnection()) {
			Thread.yield();
		}
		try {
			try {
				// Open the connection.
				Logger.debug("Opening connection...");
				conn = (HttpsConnection) Connector.open(uriStr,	Connector.READ_WRITE);
				Logger.debug("connection open and in SETUP state");

				conn.setRequestProperty("Content-type",
						"application/x-www-form-urlencoded;charset=ISO-8859-1");
				conn.setRequestProperty("User-Agent",
						"Profile/MIDP-2.0 Configuration/CLDC-1.1");
				conn.setRequestProperty("Content-Language", "en-US");
				conn.setRequestMethod("POST");

				if (!Utilities.isBlank(request)) {
					conn.setRequestProperty("Content-Length", String.valueOf(request.length()));
					
					Logger.debug("antes de abrir el outputstream");
					os = conn.openOutputStream();
					Logger.debug("despues de abrir el outputstream");
					os.write(request.getBytes());
					os.flush();
					os.close();
				}

				Logger.debug("Requesting Response code...");
				int responseCode = conn.getResponseCode();

				if (responseCode != HttpConnection.HTTP_OK) {
					Logger.debug("Recieved Response Code [" + responseCode + "]");
				} else {
					Logger.debug("Response OK: Opening InputStream...");
					// There is a response, so open an input stream
					is = conn.openInputStream();
					Logger.debug("InputStream open; starting to process response");
					// get response
					int len = (int) conn.getLength();

					if (handler != null) {
						// using a handler
						Logger.debug("XML Mode: Processing response");
						reader = new InputStreamReader(is);
						MSSAXParser parser = new MSSAXParser(handler, reader);
						parser.parse();
						Logger.debug("XML Mode: Finished Processing response");
					} else {
						// not using a handler
						Logger.debug("String Mode: Processing response");
						if (len > 0) {
							Logger.debug("String Mode: len non-zero [" + len + "]");
							response = new StringBuffer();
							byte[] data = readBytes(is, len);
							response.append(new String(data));
						} else {
							Logger.debug("String Mode: len zero [" + len + "]");
							response = new StringBuffer(42);
							int ch;
							while ((ch = is.read()) != -1) {
								response.append((char) ch);
							}
						}
						Logger.debug("String Mode: Finished Processing response ["
								+ response.toString() + "]");
					}
				}
			} finally {
				if (is != null) {
					Logger.debug("Closing InputStream");
					is.close();
					is = null;
				}
				if (reader != null) {
					Logger.debug("Closing InputStreamReader");
					reader.close();
					reader = null;
				}
				if (os != null) {
					Logger.debug("Closing OutputStream");
					os.close();
					os = null;
				}
				if (conn != null) {
					Logger.debug("Closing Connection");
					conn.close();
					conn = null;
				}

				Runtime r = Runtime.getRuntime();
				Logger.debug("Done with OpenStrand request: Total mem ["
						+ r.totalMemory() + "] free [" + r.freeMemory() + "]");
				locked = false;
				Logger.debug("makeHttpRequest Unlocked by Thread: "
						+ Thread.currentThread().getName());

				this.notify();
				Logger.debug("makeHttpRequest notify called by Thread: "
						+ Thread.currentThread().getName());
			}
		} catch (CertificateException e) {
			if (ConnectionState != CONNECTION_CANCELLED) {
				ConnectionState = CONNECTION_FAILED;
			}
			String err = "Certificate Exception recieved" + " - reason["
					+ e.getReason() + "] message [" + e.getMessage() + "] issuer ["
					+ e.getCertificate().getIssuer() + "]";
			Logger.error(err, e);
			throw new RuntimeException(err);
		} catch (IOException e) {
			if (ConnectionState != CONNECTION_CANCELLED) {
				ConnectionState = CONNECTION_FAILED;
			}
			String err = "IOE[" + e.getMessage() + "]";
			Logger.error(err, e);
			locked = false;
		} catch (Exception e) {
			if (ConnectionState != CONNECTION_CANCELLED) {
				ConnectionState = CONNECTION_FAILED;
			}
			Logger.debug("Exception in makeHttpRequest: " + e.toString());
		}

		return response;
	}

	/**
	 * Do a basic HttpRequest to access some information outside the scope
	 * of the OpenStrands service. No Thread Safety is guaranteed.
	 */
	public String makeBasicHttpGetRequest(String uriStr) throws RuntimeException {
		HttpConnection conn = null;
		InputStream is = null;
		InputStreamReader reader = null;
		StringBuffer response = null;

		ConnectionState = CONNECTION_SUCCESS;
		try {
			try {
				// Open the connection.
				Logger.debug("Opening connection...");
				conn = (HttpConnection) Connector.open(uriStr, Connector.READ);
				Logger.debug("connection open and in SETUP state");

				conn.setRequestProperty("Content-type",
						"application/x-www-form-urlencoded;charset=ISO-8859-1");
				conn.setRequestProperty("User-Agent",
						"Profile/MIDP-2.0 Configuration/CLDC-1.1");
				conn.setRequestProperty("Content-Language", "en-US");
				conn.setRequestMethod("GET");

				int responseCode = conn.getResponseCode();

				if (responseCode != HttpConnection.HTTP_OK) {
					throw new IOException("Recieved Response Code [" + responseCode + "]");
				} else {
					Logger.debug("Response OK: Opening InputStream...");
					// There is a response, so open an input stream
					is = conn.openInputStream();
					Logger.debug("InputStream open; starting to process response");
					// get response
					int len = (int) conn.getLength();

					Logger.debug("String Mode: Processing response");
					if (len > 0) {
						Logger.debug("String Mode: len non-zero [" + len + "]");
						response = new StringBuffer();
						byte[] data = readBytes(is, len);
						response.append(new String(data));
					} else {
						Logger.debug("String Mode: len zero [" + len + "]");
						response = new StringBuffer(42);
						int ch;
						while ((ch = is.read()) != -1) {
							response.append((char) ch);
						}
					}
				}
			} finally {
				if (is != null) {
					Logger.debug("Closing InputStream");
					is.close();
					is = null;
				}
				if (reader != null) {
					Logger.debug("Closing InputStreamReader");
					reader.close();
					reader = null;
				}

				if (conn != null) {
					Logger.debug("Closing Connection");
					conn.close();
					conn = null;
				}

				Runtime r = Runtime.getRuntime();
				Logger.debug("Done with OpenStrand request: Total mem ["
						+ r.totalMemory() + "] free [" + r.freeMemory() + "]");
			}
		} catch (CertificateException e) {

			String err = "Certificate Exception recieved" + " - reason["
					+ e.getReason() + "] message [" + e.getMessage() + "] issuer ["
					+ e.getCertificate().getIssuer() + "]";
			Logger.error(err, e);
			throw new RuntimeException(err);
		} catch (IOException e) {
			String err = "IOE[" + e.getMessage() + "]";
			Logger.error(err, e);

			throw new RuntimeException(err);
		}
		return response.toString();

	}

	/**
	 * Issues the Open Strands ping method. You should use this method after
	 * your app starts to see if the network is available.
	 * 
	 * @return always true
	 * 
	 */
	public boolean ping() {
		String uri = getBaseURI("ping").toString();
		makeHttpRequest(uri, null);
		// TODO: make this a real check
		return true;
	}

	/**
	 * Get a list of recommended tracks for a track.
	 * 
	 * @param MSTrack
	 *                track: the track for recommendations
	 * 
	 * @return Vector of recommended MSTrack objects
	 */
	public Vector recommendTracks(MSTrack track, int maxRecommendations) {

		Vector tracks = new Vector(1);
		tracks.addElement(track);

		return recommendTracks(tracks, maxRecommendations);
	}

	/**
	 * Get a list of recommended tracks for a track list.
	 * 
	 * @param Vector
	 *                of MSTrack objects:
	 * 
	 * @return Vector of recommended MSTrack objects
	 */
	public Vector recommendTracks(Vector tracks, int maxRecommendations) {
		StringBuffer uri = getBaseURI("recommend/tracks");
		MSTrack track = null;

		for (int idx = 0; idx < tracks.size(); idx++) {
			track = (MSTrack) tracks.elementAt(idx);
			if (track.msId != -1) {
				uri.append("&id=" + track.msId);
			} else {
				// Tracks without an id are sent as artist|album|track
				String str = track.artistName + "|" + track.albumName + "|"
						+ track.name;
				uri.append("&name=" + Utilities.urlEncoder(str));
			}
		}
		uri.append("&max=" + maxRecommendations);

		SimpleTrackListHandler handler = new SimpleTrackListHandler();
		makeHttpRequest(uri.toString(), handler);

		return handler.tracks;
	}

	/**
	 * Get a list of recommended albums for an album.
	 * 
	 * @param MSAlbum
	 *                album: the album for recommendations
	 * 
	 * @return Vector of recommended MSAlbum objects
	 */
	public Vector recommendAlbums(MSAlbum album, int maxRecommendations) {

		StringBuffer uri = getBaseURI("recommend/albums");

		if (album.msId != -1) {
			uri.append("&id=" + album.msId);
		} else {
			String str = album.artistName + "|" + album.name;
			uri.append("&name=" + Utilities.urlEncoder(str));
		}
		uri.append("&max=" + maxRecommendations);

		SimpleAlbumListHandler handler = new SimpleAlbumListHandler();
		makeHttpRequest(uri.toString(), handler);

		return handler.albums;
	}

	/**
	 * Get a list of recommended artists for an artist. Note: Either MSI or
	 * name is required for the Artist object.
	 * 
	 * @param MSArtist
	 *                artist: the artist for recommendations
	 * 
	 * @return Vector of recommended MSArtist objects
	 */
	public Vector recommendArtists(MSArtist artist, int maxRecommendations)
			throws RuntimeException {
		StringBuffer uri = getBaseURI("recommend/artists");
		if (artist.msId != -1) {
			uri.append("&id=" + artist.msId);
		} else {
			uri.append("&name=");
			uri.append(Utilities.urlEncoder(artist.name));
		}
		uri.append("&max=" + maxRecommendations);

		SimpleArtistListHandler handler = new SimpleArtistListHandler();
		makeHttpRequest(uri.toString(), handler);

		return handler.artists;
	}

	/**
	 * Get the Community Tags for a passed in MSTrack.
	 * 
	 * @param MSTrack
	 *                track, the track whose tags are wanted.
	 * 
	 * @return Vector, a vector of Tags.
	 */
	public Vector getCommunityTags(MSTrack track) {
		StringBuffer uri = getBaseURI("lookup/track/tags");
		uri.append("&id=" + track.msId);

		TagListHandler handler = new TagListHandler();
		makeHttpRequest(uri.toString(), handler);
		return handler.tags;
	}

	/**
	 * Validates a user password. Returns user object retrieved if username
	 * password combination is valid.
	 * 
	 * @param String
	 *                username, the username to validate.
	 * @param String
	 *                password, password to validate.
	 * 
	 * @return the first user returned by the service, or null.
	 */
	public MSUser validateUser(String username, String password) {
		MSUser result = null;

		// TODO: MOVE THIS TO LIGHT WEIGHT HTTP PACKAGE
		// PUT EXCEPTIONS THERE
		StringBuffer uri = getBaseURI("user/validate");
		uri.append("&username=" + Utilities.urlEncoder(username));
		uri.append("&password=" + Utilities.urlEncoder(password));

		UserListHandler handler = new UserListHandler();
		makeHttpRequest(uri.toString(), handler);
		if (handler.users.size() > 0) {
			result = (MSUser) handler.users.elementAt(0);
		}
		return result;
	}

	/**
	 * Gets the user relations for the passed in username and password.
	 * As MSUser objects.
	 * 
	 * @param username
	 *                the email address of the username to authenticate.
	 * @param password
	 *                the password that authenticate as a valid password for
	 *                this username.
	 * 
	 * @return a vector of users (as MSUser objects) from the service or null
	 */
	public Vector getUserRelations(String username, String password,
			int maxUsers) {

		Vector result = null;

		StringBuffer uri = getBaseURI("user/relations/list");
		uri.append("&username=" + Utilities.urlEncoder(username));
		uri.append("&password=" + Utilities.urlEncoder(password));
		uri.append("&num=" + maxUsers);
		uri.append("&showAffinity=true");

		RelationsListHandler handler = new RelationsListHandler();
		makeHttpRequest(uri.toString(), handler);
		result = handler.users;
		return result;
	}

	/**
	 * Service to make a recommendation for other users based on a passed in
	 * user.
	 * 
	 * @param user
	 *                the user for recommendations.
	 * @param maxRecommendations
	 *                the maximum number of users to be returned in the
	 *                recommended set.
	 * 
	 * @return a vector of recommended MSUser objects.
	 */
	public Vector recommendUsers(MSUser user, int maxRecommendations) {

		StringBuffer uri = getBaseURI("recommend/users");

		uri.append("&id=" + user.msId);

		uri.append("&max=" + maxRecommendations);

		RecommendedUserListHandler handler = new RecommendedUserListHandler();
		makeHttpRequest(uri.toString(), handler);
		return handler.users;
	}

	/**
	 * Replaces the passed in users with the user data from the service,
	 * keeping their affinity and time fields.
	 * 
	 * @param Vector
	 *                users: MSUser objects to look up.
	 * 
	 * @return true
	 */
	public boolean lookupUsers(Vector users) {

		// TODO: use batch tags when available.
		boolean result = false;

		StringBuffer uri = getBaseURI("lookup/users");
		MSUser user = null;
		for (int idx = 0; idx < users.size(); idx++) {
			user = (MSUser) users.elementAt(idx);
			uri.append("&id=" + user.msId);
		}

		UserListHandler handler = new UserListHandler();
		makeHttpRequest(uri.toString(), handler);

		Logger.debug("Started Updating user data");
		// TEMPORARY UNTIL THE SERVICE RESPECTS the ORDER OF THE SEARCH
		// OR QUERYING THE ALIAS :)
		MSUser newUser = null;
		for (int idx = 0; idx < users.size(); idx++) {
			Logger.debug(idx + "...", false);
			user = (MSUser) users.elementAt(idx);
			newUser = (MSUser) handler.users.elementAt(idx);
			newUser.affinity = user.affinity;

			newUser.CurrentServerTime = user.CurrentServerTime;
			newUser.EndTime = user.EndTime;
			users.setElementAt(newUser, idx);
		}
		Logger.debug("");
		Logger.debug("Finished Updating user data");
		result = true;

		Logger.debug("lookupUsers Returning");
		return result;
	}

	/**
	 * Look up a user by email addr or alias.
	 * 
	 * @param String
	 *                aliasOrEmail, the user's email addr or alias.
	 * 
	 * @return the user or null.
	 */
	public MSUser lookupUser(String aliasOrEmail) {

		MSUser result = null;

		StringBuffer uri = getBaseURI("lookup/users");

		if (aliasOrEmail.indexOf('@') >= 0) {
			uri.append("&username=" + Utilities.urlEncoder(aliasOrEmail));
		} else {
			uri.append("&alias=" + Utilities.urlEncoder(aliasOrEmail));
		}

		UserListHandler handler = new UserListHandler();
		makeHttpRequest(uri.toString(), handler);
		if (handler.users != null && handler.users.size() > 0) {
			result = (MSUser) handler.users.elementAt(0);
		}

		return result;
	}

	/**
	 * Get the user affinity and store it in the comparison user.
	 * 
	 * @param MSUser
	 *                activeUser, complete MSUser object.
	 * @param MSUser
	 *                comparisonUser, complete MSUser object.
	 * 
	 * @return true if an affinity was received.
	 */
	public boolean getAffinity(MSUser activeUser, MSUser comparisonUser) {
		boolean result = false;

		StringBuffer uri = getBaseURI("recommend/users/weights");
		uri.append("&id1=" + activeUser.msId);
		uri.append("&id2=" + comparisonUser.msId);

		StringBuffer response = makeHttpRequest(uri.toString(), null,
				null);
		if (response != null && !Utilities.isBlank(response.toString())) {
			double affinity = Double.parseDouble(response.toString());
			if (affinity < 0.0) {
				affinity = 0.0;
			}
			comparisonUser.affinity = (int) (affinity * 100 + 0.5);
			result = true;
		}
		return result;
	}

	/**
	 * Add a relationship for the passed in username to the passed in user to
	 * add.
	 * 
	 * @param username
	 *                the user email address.
	 * @param password
	 *                the user password.
	 * @param userToAdd
	 *                the user to be added to the user's relationship set.
	 * 
	 * @return result true or false for success.
	 */
	public boolean addRelation(String username, String password, MSUser userToAdd) {
		boolean result = false;

		StringBuffer uri = getBaseURI("user/relations/add");
		uri.append("&username=" + Utilities.urlEncoder(username));
		uri.append("&password=" + Utilities.urlEncoder(password));
		uri.append("&category=" + Utilities.urlEncoder(userToAdd.category));
		uri.append("&id=" + userToAdd.msId);
		StringBuffer response = makeHttpRequest(uri.toString(), null, null);
		result = response != null;

		return result;
	}

	/**
	 * Remove a relationship for the passed in username and password to the
	 * passed in user to be removed.
	 * 
	 * @param String
	 *                username, the user email address.
	 * @param String
	 *                password, the user password.
	 * @param MSUser
	 *                userToRemove the user to be removed from the user's
	 *                relationship set.
	 * 
	 * @return result true or false for success.
	 */
	public boolean removeRelation(String username, String password,
			MSUser userToRemove) {
		boolean result = false;

		StringBuffer uri = getBaseURI("user/relations/delete");
		uri.append("&username=" + Utilities.urlEncoder(username));
		uri.append("&password=" + Utilities.urlEncoder(password));
		uri.append("&id=" + userToRemove.msId);
		StringBuffer response = makeHttpRequest(uri.toString(), null, null);
		result = response != null;

		return result;
	}

	/**
	 * Get the track play history for the passed in user.
	 * 
	 * @param MSUser
	 *                user: User Object whose listening history you want.
	 * 
	 * @return Vector of Track objects: the user listening history.
	 */
	public Vector getPlayHistory(MSUser user) {

		StringBuffer uri = getBaseURI("listening/history/user");
		uri.append("&id=" + user.msId);
		uri.append("&lookupTracks=true");
		uri.append("&showStatus=true");
		uri.append("&num=" + ApplicationData.recommendationLimit);
		ListeningHistoryListHandler handler = new ListeningHistoryListHandler();
		makeHttpRequest(uri.toString(), handler);
		return handler.tracks;

	}

	/**
	 * Lookup a list of trackMsids and get a list of track objects.
	 * 
	 * @param Vector
	 *                tracks: to get full track data
	 * 
	 * @return Vector of tracks
	 */
	public Vector lookupTracks(Vector tracks) {

		Logger.debug("lookupTracks Entry");
		StringBuffer uri = getBaseURI("lookup/tracks");

		MSTrack track = null;
		for (int idx = 0; idx < tracks.size(); idx++) {
			track = (MSTrack) tracks.elementAt(idx);
			uri.append("&id=" + track.msId);
		}

		SimpleTrackListHandler handler = new SimpleTrackListHandler();
		makeHttpRequest(uri.toString(), handler);
		MSTrack newTrack = null;
		for (int idx = 0; idx < tracks.size(); idx++) {
			track = (MSTrack) tracks.elementAt(idx);
			newTrack = (MSTrack) handler.tracks.elementAt(idx);

			newTrack.CurrentServerTime = track.CurrentServerTime;
			newTrack.EndTime = track.EndTime;
			tracks.setElementAt(newTrack, idx);
		}
		Logger.debug("lookupTracks Returning size["
				+ handler.tracks.size() + "]");
		return handler.tracks;
	}

	/**
	 * Service to see if one's tracks exist in the Open Strands database. The
	 * matched data is overlaid on the passed in tracks.
	 *
	 * @param String
	 *                username, the username of the user to authenticate.
	 * @param String
	 *                password, the password for this user.
	 * @param Vector
	 *                tracks to be resolved to open strands tracks.
	 * 
	 * @return true, or false when the service answered fewer tracks than sent
	 */

	public boolean resolveTracks(String username, String password, Vector tracks) {
		Logger.debug("resolveTracks Entry");
		StringBuffer uri = getBaseURI("user/match/tracks");
		StringBuffer body = new StringBuffer();
		uri.append("&username=" + Utilities.urlEncoder(username));
		uri.append("&password=" + Utilities.urlEncoder(password));

		MSTrack track = null;
		for (int idx = 0; idx < tracks.size(); idx++) {
			track = (MSTrack) tracks.elementAt(idx);
			if (idx == 0) {

				body.append("name=" + Utilities.urlEncoder(track.artistName + "|"
						+ track.albumName + "|" + track.name));
			} else {
				body.append("&name=" + Utilities.urlEncoder(track.artistName + "|"
						+ track.albumName + "|" + track.name));
			}
		}

		SimpleTrackListHandler handler = new SimpleTrackListHandler();
		makeHttpRequest(uri.toString(), body.toString(), handler);
		Logger.debug("resolveTracks Returning size[" + handler.tracks.size() + "]");
		if (handler.tracks.size() < tracks.size()) {
			// A failed request or a short reply leaves the tracks unresolved
			return false;
		}
		for (int idx = 0; idx < tracks.size(); idx++) {
			track = (MSTrack) tracks.elementAt(idx);
			MSTrack newTrack = (MSTrack) handler.tracks.elementAt(idx);

			track.overlay(newTrack);
		}

		return true;
	}

	/**
	 * Get the online status for the passed in user. This could use the batch
	 * tags service.
	 * 
	 * @param MSUser
	 *                user: User Object for whom to get the status. TODO: Fix
	 *                this.
	 * 
	 * @return true; the status is stored in the passed in user.
	 */
	public boolean getOnlineStatus(MSUser user) {

		Logger.debug("getOnlineStatus Entry");

		// TODO: use batch tags when available.
		StringBuffer uri = getBaseURI("online");

		user.onlineStatus = MSUser.UNAVAILABLE;
		uri.append("&userId=" + user.msId);
		OnlineUserListHandler handler = new OnlineUserListHandler();

		makeHttpRequest(uri.toString(), handler);
		if (handler.users.size() > 0) {
			MSUser returnedUser = (MSUser) handler.users
					.elementAt(0);
			user.onlineStatus = returnedUser.onlineStatus;
		} else {
			user.onlineStatus = MSUser.ERROR;
		}

		return true;
	}

	/**
	 * Returns the users that have played the specified track.
	 * 
	 * @param track
	 *                the track to check who is listening.
	 * 
	 * @return a vector of users.
	 */
	public Vector getWhosListening(MSTrack track, int maxUsers) {

		Logger.debug("getWhosListening Entry");
		StringBuffer uri = getBaseURI("listening/history/track");
		uri.append("&id=" + track.msId);
		uri.append("&max=" + maxUsers);

		uri.append("&username=" + Utilities.urlEncoder(ApplicationData.emailAddr));
		uri.append("&password=" + Utilities.urlEncoder(ApplicationData.password));

		uri.append("&lookupUsers=true");
		uri.append("&showAffinity=true");

		PlayEventListHandler handler = new PlayEventListHandler();
		makeHttpRequest(uri.toString(), handler);

		// Skip the user lookup if the request was cancelled
		if (MyStrandsController.communicator.getConnectionState() != OpenStrandsDelegateJ2ME.CONNECTION_CANCELLED) {
			lookupUsers(handler.users);
		}
		Logger.debug("getWhosListening Exit: users["
				+ handler.users.size() + "]");

		return handler.users;
	}

	/**
	 * Marks track as playing for the logged in user.
	 * 
	 * @param track
	 *                the track being played.
	 * 
	 */
	public boolean userTrackPlaying(String username, String password,
			MSTrack track, boolean userIsVisible) {

		Logger.debug("userTrackPlaying Entry");
		boolean result = false;

		StringBuffer uri = getBaseURI("user/track/playing");
		uri.append("&username=" + Utilities.urlEncoder(username));
		uri.append("&password=" + Utilities.urlEncoder(password));
		uri.append("&artistId=" + track.artistMsId);
		uri.append("&albumId=" + track.albumMsId);
		uri.append("&trackId=" + track.msId);
		uri.append("&isVisible=" + userIsVisible);

		StringBuffer response = makeHttpRequest(uri.toString(), null, null);
		if (response != null) {
			result = true;
		}

		Logger.debug("userTrackPlaying Exit: result[" + result + "]");

		return result;
	}

	/**
	 * Marks a track as played for the logged in user.
	 * 
	 * @param track
	 *                the track that was played.
	 * 
	 */
	public boolean userTrackPlayed(String username, String password,
			MSTrack track, long playStartTime, long playStopTime,
			boolean userIsVisible) {

		Logger.debug("userTrackPlayed Entry");
		boolean result = false;

		StringBuffer uri = getBaseURI("user/track/played");
		uri.append("&username=" + Utilities.urlEncoder(username));
		uri.append("&password=" + Utilities.urlEncoder(password));
		uri.append("&artistId=" + track.artistMsId);
		uri.append("&albumId=" + track.albumMsId);
		uri.append("&trackId=" + track.msId);
		uri.append("&isVisible=" + userIsVisible);
		uri.append("&currentTime=" + new Date().getTime());
		uri.append("&startTime=" + playStartTime);
		uri.append("&endTime=" + playStopTime);
		// Plays shorter than 30 seconds count as skips
		boolean isSkip = (playStopTime - playStartTime) < 30000 ? true : false;

		uri.append("&isSkip=" + isSkip);
		uri.append("&timeZone=" + Utilities.getRawTimeZoneOffset());
		uri.append("&isShuffle=false");
		StringBuffer response = makeHttpRequest(uri.toString(), null, null);
		if (response != null) {
			result = true;
		}

		Logger.debug("userTrackPlayed Exit: result[" + result + "]");
		return result;
	}

	/**
	 * Get's a new Open Strands user Library id.
	 * 
	 * @param String
	 *                username
	 * @param String
	 *                password
	 * Returns a new library id to be used with the add library tracks points.
	 */
	public long generateLibraryId(String username, String password) {
		Logger.debug("generateLibraryId Entry");
		// TODO: move to utility class.
		long libraryId = -1;

		StringBuffer uri = getBaseURI("user/library/new");
		uri.append("&username=" + Utilities.urlEncoder(username));
		uri.append("&password=" + Utilities.urlEncoder(password));
		UserLibraryHandler handler = new UserLibraryHandler();
		makeHttpRequest(uri.toString(), handler);
		libraryId = handler.libraryId;
		Logger.debug("generateLibraryId Exit: libraryId[" + libraryId + "]");

		return libraryId;
	}

	/**
	 * Adds tracks to the logged in user's library.
	 * 
	 * @param username
	 *                user email addr
	 * @param password
	 *                user password
	 * @param libraryId
	 *                a long that identifies the user's library.
	 * @param tracks
	 *                Vector of tracks.
	 * Posts conditions: returns true or false success.
	 */
	public boolean addTracksToUserLibrary(String username, String password,
			long libraryId, Vector tracks) {
		boolean result = false;
		StringBuffer uri = getBaseURI("user/library/add");
		StringBuffer body = new StringBuffer();
		uri.append("&username=" + Utilities.urlEncoder(username));
		uri.append("&password=" + Utilities.urlEncoder(password));
		uri.append("&libraryId=" + (libraryId));
		for (int idx = 0; idx < tracks.size(); idx++) {
			MSTrack track = (MSTrack) tracks.elementAt(idx);
			if (idx == 0) {
				body.append("trackId=" + track.msId);
			} else {
				body.append("&trackId=" + track.msId);
			}
		}

		StringBuffer response = makeHttpRequest(uri.toString(), body.toString(), null);
		result = response != null;
		Logger.debug("addTracksToUserLibrary Exit: result[" + result + "]");

		return result;

	}

	/**
	 * Clears out this user's library
	 * 
	 * @param username
	 *                user email addr
	 * @param password
	 *                user password
	 * @param libraryId
	 *                a long that identifies the user's library.
	 * 
	 */
	public boolean clearUserLibrary(String username, String password,
			long libraryId) {

		Logger.debug("clearUserLibrary Entry");

		boolean result = false;
		StringBuffer uri = getBaseURI("user/library/clear");

		uri.append("&username=" + Utilities.urlEncoder(username));
		uri.append("&password=" + Utilities.urlEncoder(password));
		uri.append("&libraryId=" + libraryId);

		StringBuffer response = makeHttpRequest(uri.toString(), null, null);
		result = response != null;
		Logger.debug("clearUserLibrary Exit: result[" + result + "]");

		return result;

	}

	/**
	 * Allow a user to Tag a track.
	 * 
	 * @param String
	 *                username, the user email addr.
	 * @param String
	 *                password, the user password.
	 * @param MSTrack
	 *                track, the track to be tagged.
	 * @param Vector
	 *                tags strings to be associated to this track.
	 * 
	 * @return result true or false.
	 */
	public boolean userTagTrack(String username, String password,
			MSTrack track, Vector tags) {

		Logger.debug("tagTrack Entry: tags [" + tags + "]");
		boolean result = false;

		StringBuffer uri = getBaseURI("user/tag/tracks");
		uri.append("&username=" + Utilities.urlEncoder(username));
		uri.append("&password=" + Utilities.urlEncoder(password));
		uri.append("&id=" + track.msId);
		for (int idx = 0; idx < tags.size(); idx++) {
			String tag = ((String) tags.elementAt(idx)).trim();
			if (!Utilities.isBlank(tag)) {
				uri.append("&tag=" + Utilities.urlEncoder(tag));
			}
		}
		StringBuffer response = makeHttpRequest(uri.toString(), null, null);
		result = response != null;
		Logger.debug("tagTrack Exit: result[" + result + "]");
		return result;

	}

	/**
	 * Get the Messages for the passed in user.
	 * 
	 * @param username
	 *                the email address of the username to authenticate.
	 * @param password
	 *                the password that authenticate as a valid password for
	 *                this username.
	 * 
	 * @return Vector of messages from the service or null
	 */
	public Vector getMessageList(String username, String password) {
		StringBuffer uri = getBaseURI("user/messages/list");

		uri.append("&username=" + Utilities.urlEncoder(username));
		uri.append("&password=" + Utilities.urlEncoder(password));

		MessageListHandler aHandler = new MessageListHandler();
		makeHttpRequest(uri.toString(), null, aHandler);

		return aHandler.messages;
	}

	/**
	 * Send message to a user.
	 * 
	 * @param username
	 *                the username.
	 * @param password
	 *                the password of the user.
	 * @param to
	 *                the user to send the message.
	 * @param title
	 *                the subject of the message.
	 * @param body
	 *                the body of the message.
	 * 
	 * @return true if a response was received
	 */
	public boolean sendMessage(String username, String password, String to,
			String title, String body) {
		boolean result = false;

		StringBuffer uri = getBaseURI("user/message/send");

		uri.append("&username=" + Utilities.urlEncoder(username));
		uri.append("&password=" + Utilities.urlEncoder(password));
		uri.append("&alias=" + Utilities.urlEncoder(to));
		uri.append("&title=" + Utilities.urlEncoder(title));
		uri.append("&body=" + Utilities.urlEncoder(body));

		StringBuffer response = makeHttpRequest(uri.toString(), null, null);
		result = response != null;

		return result;
	}

	/**
	 * Mark messages as read.
	 * 
	 * @param String
	 *                username
	 * @param String
	 *                password
	 * @param Vector
	 *                id's of the message.
	 * 
	 * @return true if ok
	 */
	public boolean markMessage(String username, String password,
			Vector messageIds) {
		boolean result = false;

		StringBuffer uri = getBaseURI("user/messages/markasread");

		uri.append("&username=" + Utilities.urlEncoder(username));
		uri.append("&password=" + Utilities.urlEncoder(password));

		Integer aux = null;
		for (int i = 0; i < messageIds.size(); i++) {
			aux = (Integer) messageIds.elementAt(i);
			uri.append("&id=" + aux.intValue());
		}

		StringBuffer response = makeHttpRequest(uri.toString(), null, null);
		result = response != null;

		return result;
	}

	/**
	 * Delete messages.
	 * 
	 * @param String
	 *                username
	 * @param String
	 *                password
	 * @param Vector
	 *                id's of the messages.
	 * 
	 * @return true if ok
	 */
	public boolean deleteMessage(String username, String password,
			Vector messageIds) {
		boolean result = false;

		StringBuffer uri = getBaseURI("user/messages/delete");

		uri.append("&username=" + Utilities.urlEncoder(username));
		uri.append("&password=" + Utilities.urlEncoder(password));

		Integer aux = null;
		for (int i = 0; i < messageIds.size(); i++) {
			aux = (Integer) messageIds.elementAt(i);
			uri.append("&id=" + aux.intValue());
		}

		StringBuffer response = makeHttpRequest(uri.toString(), null, null);
		result = response != null;

		return result;
	}

}
