/*
 * Plays a playlist of local tracks, one at a time, through MMAPI players, with a separate path
 * that streams one remote clip. Each start builds a new runnable on a new thread. That runnable
 * creates a Player for the track at the current index and reports the player's events to the
 * single observer set by SetPlayerObserver. At end of media the local player's event handler
 * advances the index, wraps it, or picks a random track, and then starts the next thread itself.
 * Streaming stops the local player without closing it and starts it again when the stream ends or
 * fails. Shuffling keeps the unshuffled list so that it can be restored.
 */
package com.dortebex.mobile.mystrands.player;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.ApplicationData;
import com.dortebex.mobile.mystrands.model.MSTrack;
import com.dortebex.mobile.mystrands.util.Logger;
import com.dortebex.mobile.mystrands.util.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Static-only facade over one local-file player thread and one streaming player thread. lockObj
 * guards the playlist, the index and the current thread reference. The control methods take the
 * local player thread's localLockObj before lockObj, the order its player events keep, so neither
 * waits on the other.
 */
public class MSPlayer {
	
	/**
	 * Playlist being played, with elements cast to MSTrack. currentTrackIdx indexes into it.
	 */
	private static Vector tracksToPlay = null;
	/**
	 * Order that unrandomizePlaylist restores. Each Play overload sets it to the same Vector as
	 * tracksToPlay, and randomizePlaylist sets it to the list as it was before the shuffle.
	 */
	private static Vector oldTracksToPlay = null;
	/**
	 * Stays -1 until a Play call sets it to 0.
	 */
	private static int currentTrackIdx = -1;
	/**
	 * Index the current track had before randomizePlaylist moved it to the front. Only
	 * randomizePlaylist writes it.
	 */
	private static int oldTrackIdx = -1;
	private static boolean isRepeat = false;
	private static boolean isRandom = false;
	/**
	 * Volatile so that isPlaying sees writes made on the player threads and in Restart.
	 */
	private static volatile boolean playing = false;
	/**
	 * Local runnable last started, or null after Stop. Its getPlayer reads the static player, so
	 * it returns whichever player the latest run created.
	 */
	private static MSPlayerThread currentPlayerThread = null;
	/**
	 * Streaming runnable last created by PlayStreaming. SetVolume reaches its player only while
	 * that static player is non-null.
	 */
	private static MSPlayerThreadStreaming currentPlayerThreadStreaming = null;
	private static Object lockObj = new Object();
	
	/**
	 * Resolved URI that the streaming runnable opens. PlayStreaming sets it before the thread
	 * starts.
	 */
	private static String strRMClipURI = null;
	
	/**
	 * Clip being streamed. While it is non-null, getCurrentTrackPlaying returns it instead of the
	 * playlist entry. A failed resolve, a null streaming player and cancelStreaming all clear it.
	 */
	public static MSTrack clip = null;
	
	/**
	 * Level on a 1..VolumeLevels scale, multiplied by VolumeLevels for VolumeControl. The default
	 * 1 gives 10, and 7 gives 70.
	 */
	private static int currentVolumeLevel = 1;
	private static final int VolumeLevels = 10;
	
	/**
	 * Set by Pause and cleared by Restart or a successful start in either run. While it is true,
	 * local STOPPED events are not reported as PlayerStopped, and the external-event methods leave
	 * the player alone.
	 */
	private static boolean isPaused = false;
	/**
	 * True from PlayStreaming until the stream ends, fails or is cancelled. While it is set,
	 * RestartExternalEvent does not resume the local player and local STOPPED events are not
	 * reported.
	 */
	private static boolean isInStreaming = false;
	
	/**
	 * Receives every player event. It is called without null checks, so it must be set before any
	 * play, pause or streaming call.
	 */
	private static MSPlayerObserver aPlayerObserver = null;
	/**
	 * Most recently started thread. killThread only drops this reference.
	 */
	private static Thread thread;
	
	/**
	 * Last local player event string, written by manageLocalPlayerEvent.
	 */
	public static String localPlayerState;
	public static int localState;
	/**
	 * Last streaming player event string, written by manageStreamingPlayEvent.
	 */
	public static String streamingPlayerState;
	
	/**
	 * Private so that no instances are made; all state is static.
	 */
	private MSPlayer() {
		
	}
	
	public static void SetPlayerObserver(MSPlayerObserver aObserver){
		aPlayerObserver = aObserver;
	}
	
	/**
	 * With repeat on, END_OF_MEDIA keeps the index, so the same track plays again.
	 */
	public static void setRepeat(boolean aRepeat){
		isRepeat = aRepeat;
	}
	
	public static boolean isRepeat(){
		return isRepeat;
	}

	public static boolean isRandom(){
		return isRandom;
	}
	
	public static boolean isPaused(){
		return isPaused;
	}
	
	public static void setPaused(boolean aIsPaused){
		isPaused = aIsPaused;
	}	

	/**
	 * Remembers the clip so that getCurrentTrackPlaying reports it during the stream, then
	 * resolves and plays its rmClipURI. The clip must be non-null.
	 */
	public static void PlayStreaming(MSTrack aClipToPlay) {
		
		clip = aClipToPlay;
		
		PlayStreaming(clip.rmClipURI);
		
	}
	
	private static void PlayStreaming(final String rmClipURI){

		synchronized (lockObj) {
			boolean streamingPossible = false;
			
			if(rmClipURI.startsWith("http://")){
				strRMClipURI = MyStrandsController.communicator.makeBasicHttpGetRequest(rmClipURI);
				
				int index = strRMClipURI.indexOf("\r\n");
				if (index >= 0)
					strRMClipURI = strRMClipURI.substring(0,index);
				
				if(strRMClipURI.startsWith("rtsp://")){
					streamingPossible = true;
				}
				else{
					clip = null;
					MyStrandsController.aStreamingDialog.DismissDialog();
					MyStrandsController.showError(LocalizationSupport
	        						.getMessage("Streaming_failed!"));
					streamingPossible = false;
				}	
			}
			else {
					strRMClipURI = rmClipURI;
					streamingPossible = true;
			}
			
			if(streamingPossible){
				// The local player is only stopped, not closed, so the streaming runnable can call
				// start on it later to resume at the same media time.
				if (playing) {
					try {
						currentPlayerThread.getPlayer().stop();	
					} catch (MediaException ex) {
						ex.printStackTrace();
					}
	
				}
				isInStreaming = true;	
				Logger.debug("Va a crear el hilo de streaming!!!!!");
				// Passes the current local runnable, which may be null, so that the stream's end
				// and failure paths can resume it.
				currentPlayerThreadStreaming = new MSPlayerThreadStreaming(currentPlayerThread);
				killThread();
				thread = new Thread(currentPlayerThreadStreaming);
				thread.start();
			}		
		}
	}
	
	/**
	 * Replaces the playlist with this one track and starts it. The lock order, localLockObj before
	 * lockObj, matches playerUpdate's. Stop runs first so the old player is closed before a new
	 * one is made.
	 */
	public static void Play(MSTrack track) {
		synchronized (MSPlayerThread.localLockObj) {
		synchronized (lockObj) {
			try {
				if (playing) {
					Stop();
				}

				tracksToPlay = new Vector(1);
				tracksToPlay.addElement(track);
				// A new list is also the unshuffled one that unrandomizePlaylist goes back to.
				oldTracksToPlay = tracksToPlay;
				currentTrackIdx = 0;
				
				// The observer hears of the new list before the new thread starts.
				aPlayerObserver.PlaylistChanged(null);

				// The new thread's run synchronizes on localLockObj, which this method still
				// holds. The player is therefore created only after this method returns.
				currentPlayerThread = new MSPlayerThread(false);
				killThread();
				thread = new Thread(currentPlayerThread);
				thread.start();
				
			} catch (Throwable t) {
				Logger.error("MSPlayer.play: single track", t);
			}
		}
	}
	}
	
	/**
	 * With null, the current list and index are kept, which is how Play() resumes. A non-null list
	 * replaces both lists and resets the index to 0.
	 */
	public static void Play(Vector tracks) {
		synchronized (MSPlayerThread.localLockObj) {
		synchronized (lockObj) {
			try {
				
				Logger.debug("Play - Vector of tracks");
				
				if (playing) {
					Logger.debug("Esta playing en el Play Vector of tracks");
					Stop();
				}

				if(tracks != null){
					tracksToPlay = tracks;
					oldTracksToPlay = tracks;
					currentTrackIdx = 0;
				}
				
				aPlayerObserver.PlaylistChanged(null);
				
				currentPlayerThread = new MSPlayerThread(false);
				killThread();
				thread = new Thread(currentPlayerThread);
				thread.start();
				
			} catch (Throwable t) {
				Logger.error("MSPlayer.play: multiple tracks", t);
			}
		}
	}
	}

	/**
	 * Replaces both lists with the given playlist and starts from index 0, with no null check on
	 * the playlist.
	 */
	public static void Play(Vector playlist, String playlistName) {
		synchronized (MSPlayerThread.localLockObj) {
		synchronized (lockObj) {
			try {
				if (playing) {
					Stop();
				}

				tracksToPlay = playlist;
				oldTracksToPlay = playlist;
				currentTrackIdx = 0;
				
				aPlayerObserver.PlaylistChanged(null);
				
				currentPlayerThread = new MSPlayerThread(false);
				killThread();
				thread = new Thread(currentPlayerThread);
				thread.start();
				
			} catch (Throwable t) {
				Logger.error("MSPlayer.play: playlist", t);
			}
		}
	}
	}
	
	
	/**
	 * Plays the current tracks to play. If no current, starts where it stopped or first one
	 */
	public static void Play() {
		// A typed null selects Play(Vector). A bare Play(null) would be ambiguous with
		// Play(MSTrack).
		Vector v = null;
		
		Play(v);
	}
	
	/**
	 * Stops the playing	 
	 */
	public static void Stop() {
		// destroy is static and closes the static player, whatever runnable created it. It takes
		// localLockObj again, which is allowed because Java locks are reentrant.
		synchronized (MSPlayerThread.localLockObj) {
		synchronized (lockObj) {
			Logger.debug("MSPlayer.stop: Entry");
			try {
				if (currentPlayerThread != null) {
					// stop player thread here
					currentPlayerThread.destroy();
					currentPlayerThread = null;
				}
			} catch (Throwable t) {
				Logger.error("MSPlayer.stop: currentPlayerThread destruction", t); 
			} finally {
				// Cleared in finally, so a failing destroy still leaves the player marked as not
				// playing.
				playing = false;
			}
			Logger.debug("MSPlayer.stop: Exit");	
		}
	}
	}
	
	/**
	 * Stops the local player without closing it. MMAPI keeps the media time, so a later start
	 * resumes at the same point.
	 */
	public static void Pause(){
		if((isPaused == false)&&(currentPlayerThread != null)){
			try {
				// isPaused is set before stop, so the resulting STOPPED event is not reported to
				// the observer as PlayerStopped.
				isPaused = true;
				currentPlayerThread.getPlayer().stop();
				aPlayerObserver.LocalPlayerPaused();
			} catch (MediaException ex) {
				ex.printStackTrace();
			}				
		}
		
	}
	
	/**
	 * Acts only when paused. It resumes the existing player, or replays the current list from the
	 * current index through Play() when there is no runnable or start throws.
	 */
	public static void Restart(){
		Logger.debug("Restart: Entro en el Restart");
		if(isPaused == true){
			Logger.debug("Restart: isPaused true");
			try {
				if(currentPlayerThread != null){
					Logger.debug("Restart: currentPlayerThread != null");
					isPaused = false;
					playing = true;
					currentPlayerThread.getPlayer().start();
				}
				else {
					Logger.debug("Restart: currentPlayerThread == null");
					Play();
				}
			} catch (MediaException ex) {
				ex.printStackTrace();
				Logger.debug("Restart Exception: "+ ex.getMessage());
				Play();
			}					
		}		
	}
	
	/**
	 * Stops the local player only if it is STARTED, and leaves isPaused false so that
	 * RestartExternalEvent can resume it.
	 */
	public static void PauseExternalEvent(){
		if((isPaused == false)&&(currentPlayerThread != null)){
			try {
				if(currentPlayerThread.getPlayer().getState() == Player.STARTED){
					currentPlayerThread.getPlayer().stop();
		
				}
			} catch (MediaException ex) {
				ex.printStackTrace();
			}
			

					
		}
	}
	
	/**
	 * Skipped while the user has paused or while a stream is active, so it neither undoes a pause
	 * nor plays over the stream.
	 */
	public static void RestartExternalEvent(){
		if((isPaused == false)&&(isInStreaming == false)){
			try {
				if(currentPlayerThread != null &&
						currentPlayerThread.getPlayer()!=null &&
								currentPlayerThread.getPlayer().getState() != Player.STARTED ){
					currentPlayerThread.getPlayer().start();	
				}
			} catch (MediaException ex) {
				ex.printStackTrace();
			}					
		}		
	}
	
	/**
	 * Plays the next track to play, going back to the first one after the last
	 */
	public static boolean PlayNextTrack() {
		Logger.debug("MSPlayer.PlayNextTrack - start");
		boolean res = false;
		synchronized (MSPlayerThread.localLockObj) {
		synchronized (lockObj) {		
			try {
				// Wraps past the end: with 3 tracks, index 2 becomes 3 and then 0. Both branches
				// stop the old player and start a new thread. With a null list the increment is
				// undone and false is returned.
				currentTrackIdx ++;    
				if (tracksToPlay != null) {
					if (currentTrackIdx < 0 || 
					    currentTrackIdx >= tracksToPlay.size()) {
						
						
						Logger.debug("MSPlayer.PlayNextTrack - desde el principio");
						currentTrackIdx = 0;
						if (playing) {
							Stop();
						}

						currentPlayerThread = new MSPlayerThread(false);
						killThread();
						thread = new Thread(currentPlayerThread);
						thread.start();
						
						res = true;
					}
					else{
						Logger.debug("MSPlayer.PlayNextTrack - normal");
						if (playing) {
							Logger.debug("Esta playing en el PlayNextTrack");
							Stop();
						}

						currentPlayerThread = new MSPlayerThread(false);
						killThread();
						thread = new Thread(currentPlayerThread);
						thread.start();
					}
					res = true;
				}
				else {
					currentTrackIdx--;
					res = false;
				}
			} catch (Throwable t) {
				Logger.error("MSPlayer.next: single track", t);
			} 
		}
		}
		Logger.debug("MSPlayer.PlayNextTrack - end");
		return res;
		}		
		

	
	/**
	 * Steps back, wrapping below 0 to the last track: with 4 tracks, index 0 becomes -1 and then
	 * 3.
	 */
	public static boolean PlayPreviousTrack() {
		Logger.debug("MSPlayer.PlayPreviousTrack - start");
		boolean res = false;
		synchronized (MSPlayerThread.localLockObj) {
		synchronized (lockObj) {
			
			try {
				currentTrackIdx --;    
				if (tracksToPlay != null) {
					if (currentTrackIdx < 0) {
						currentTrackIdx = tracksToPlay.size()-1;
					}
					if (currentTrackIdx < tracksToPlay.size()) {
						if (playing) {
							Stop();
						}
	    
						res = true;
						currentPlayerThread = new MSPlayerThread(false);
						killThread();
						thread = new Thread(currentPlayerThread);
						thread.start();
					} else {
						// Reached only when the index is still at or past the list size. The
						// decrement is undone and nothing is started.
						currentTrackIdx++;
						res = false;
					}
				}
				else {
					currentTrackIdx++;
					res = false;
				}
			} catch (Throwable t) {
				Logger.error("MSPlayer.next: single track", t);
			} 
		}
		}
		Logger.debug("MSPlayer.PlayPreviousTrack - end");
		return res;
	}	
	
	
	/**
	 * Sets the volume to a value between 1 and VolumeLevels (inclusive) 
	 * 1 is lowest, VolumeLevels is maximum..  
	 * @param aVolumeLevel
	 */
	public static void SetVolume(int aVolumeLevel) {
		
		Logger.debug("SetVolume : " + aVolumeLevel);
		
		// Also stored in ApplicationData. The value is stored as given, with no clamping to
		// 1..VolumeLevels.
		currentVolumeLevel = aVolumeLevel;
		
		ApplicationData.volumeLevel = aVolumeLevel;
		
		if(currentPlayerThread != null){
			Player player = currentPlayerThread.getPlayer();
			if (player != null) {
				
				VolumeControl vc = (VolumeControl)
						player.getControl("VolumeControl");
				if (vc != null) {
					// Level 5 becomes 50. Players created later read currentVolumeLevel in their
					// run.
					vc.setLevel(aVolumeLevel * getVolumeLevels());
				}
			}			
		}
		if(currentPlayerThreadStreaming != null){
			Player player = currentPlayerThreadStreaming.getPlayer();
			if (player != null) {
				
				VolumeControl vc = (VolumeControl)
						player.getControl("VolumeControl");
				if (vc != null) {
					currentVolumeLevel = aVolumeLevel;
					vc.setLevel(aVolumeLevel * getVolumeLevels());
				}
			}			
		}		 				
	}
	
	
	public static int getVolumeLevels() {
		return VolumeLevels;
	}
	
	public static int getVolume() {
		Logger.debug("GetVolume : " + currentVolumeLevel);
		return currentVolumeLevel;
	}
	
	
	
	/**
	 * Returns the current track being played or NULL if nothing playing
	 * @return
	 */
	public static MSTrack getCurrentTrackPlaying() {
		// Without a clip, returns the playlist entry at the current index. Otherwise it falls
		// through to return clip, which is null on that path.
		synchronized (lockObj) {
			if (clip == null) {
				if (!Utilities.isBlank(tracksToPlay)) {
					return (MSTrack) tracksToPlay.elementAt(currentTrackIdx);
				}
			} else {
				return clip;
			}
		}
		return clip;
	}
	
	
	/**
	 * Returns the next track to play, the first one after the last, or NULL if there are no tracks
	 * @return
	 */
	public static MSTrack getNextTrackToPlay() {
		MSTrack result = null; // Default if null return
		
		synchronized (lockObj) {
			if (!Utilities.isBlank(tracksToPlay)) {
				// trimToSize only shrinks capacity. At the last index it wraps, so with 3 tracks
				// index 2 returns element 0.
				tracksToPlay.trimToSize();
				if (currentTrackIdx +1 < tracksToPlay.size()) {
					return (MSTrack) tracksToPlay.elementAt(currentTrackIdx +1);
				} else {
				    return (MSTrack) tracksToPlay.elementAt(0);
				}
			} else {
				return result;
			}
		}
	}

	/**
	 * Gets if thread player is running
	 * @return
	 */
	public static boolean isPlaying() {
		// Set by a successful start in either run and by Restart, and cleared by Stop.
		return playing;
	}
	
	public static boolean isInStreaming() {
		return isInStreaming;
	}	
		
	public static int getPlayerState(){
		if (currentPlayerThread!=null && currentPlayerThread.getPlayer()!=null){
			return currentPlayerThread.getPlayer().getState();
		}
		// -1 means no local player (no thread, or none created yet); otherwise the value is an MMAPI
		// Player state constant.
		return -1;
	}
	
	/**
	 * Internal class PlayerThread to run player
	 *
	 */
	private final static class MSPlayerThread implements Runnable, PlayerListener {

		/**
		 * Static, so every instance shares one player. getPlayer and destroy act on the player
		 * from the latest run, whatever instance they are called on.
		 */
		private static Player player = null;

		/**
		 * Track this runnable started, reported with its start time on STOPPED and END_OF_MEDIA.
		 */
		private MSTrack localTrack = null;
		/**
		 * Milliseconds from Date.getTime when the player started, or -1 before then.
		 */
		private long localPlayStartTime = -1L;
		/**
		 * Shared by all instances. It serializes run, destroy and playerUpdate, and the MSPlayer
		 * control methods take it before lockObj.
		 */
		private final static Object localLockObj = new Object();
		private InputStream fis = null;
		private FileConnection fileConn = null;
		
		/**
		 * Internal Class MSPlayerThread constructor
		 * @param isStreaming not used
		 */
		public MSPlayerThread(boolean isStreaming) {

		}

		/**
		 * Returns the thread player ref to world.
		 * @return Player
		 */
		public Player getPlayer() {
			return player;
		}
		
		/**
		 * Runs the MSPlayerThread thread
		 * 
		 * Plays the current track, moving on to the next one while a track cannot be played.
		 * 
		 */
		public void run() {
			MSTrack currTrack = null;
			// Stays true until a player starts, so the loop tries tracks from the current index
			// onwards.
			boolean errorPlaying = true;
			
			synchronized (localLockObj) {
				
				/*
				 * Incrementa el contador currentTrackIdx hasta que encuentre 
				 * una canción que sea utilizable en el reproductor.
				 */

				while (errorPlaying) {
					try {
						
						System.gc();
						// The Play, Stop and track-step methods also hold localLockObj, so they
						// cannot replace the list or index while this loop holds it.
						currTrack = (MSTrack) MSPlayer.tracksToPlay.elementAt(MSPlayer.currentTrackIdx);
						
						Logger.debug("MSPlayerThread.run: Creating player --> " + currTrack.localURI);
						player = Manager.createPlayer(currTrack.localURI);
						
						// The listener is added before start so that the STARTED event reaches
						// playerUpdate.
						player.addPlayerListener(this);
						// The player is realized first because MMAPI rejects getControl on an
						// unrealized player.
						player.realize();
						
						VolumeControl vc = (VolumeControl)
							player.getControl("VolumeControl");
						if (vc != null) {
							vc.setLevel(MSPlayer.currentVolumeLevel * MSPlayer.getVolumeLevels());
						}
							
						// Plays once, so END_OF_MEDIA arrives and playerUpdate moves on.
						player.setLoopCount(1);
						player.start();
						
						// These flags change only after start returns without an exception.
						playing = true;
						isPaused = false;
						
						errorPlaying = false;
						isInStreaming = false;							

						localPlayStartTime = new Date().getTime();
						localTrack = (MSTrack) MSPlayer.tracksToPlay.elementAt(MSPlayer.currentTrackIdx);
						Logger.debug("MSPlayerThread.run: Creating player 4");
						
					} catch (MediaException e) {
						Logger.error("MSPlayerThread.run: ME [" + currTrack.localURI + "]", e);
						// Closes the half-built player before the next track is tried.
						destroy();
					} catch (SecurityException e) {
						Logger.error("MSPlayerThread.run: SE [" + currTrack.localURI + "]", e);
						
						// Para sistemas que soportan el acceso a sistema de ficheros
						// controla si existe permiso para la lectura
						int val = MyStrandsController.midlet.checkPermission("javax.microedition.io.Connector.file.read");
						// checkPermission returns 1 only when the permission is granted. Otherwise
						// the observer gets an error, and run exits without trying further tracks.
						if (val != 1) {
							MSPlayer.aPlayerObserver.PlayerError(LocalizationSupport
					    		.getMessage("Read_user_data_not_allowed"));
							return;
						} else {
							destroy();
						}
						
					} catch (IOException e) {
						Logger.error("MSPlayerThread.run: IOE [" + currTrack.localURI + "]", e);
						destroy();
					} catch (Exception e) {
						Logger.error("MSPlayerThread.run: E [" + currTrack.localURI + "]", e);
						destroy();
					} catch (Throwable t) {
						Logger.error("MSPlayerThread.run: Throwable", t);
						destroy();
					}
					
					// Moves to the next track after a failure. With 3 tracks failing at index 2,
					// the index becomes 3, is set back to 2 and the loop ends with nothing
					// playing.
					if (errorPlaying) {
						Logger.error("MSPlayerThread.run: Error encountered while playing, trying next track bien joder");
						currentTrackIdx++;
						if(tracksToPlay == null){
							Logger.error("MSPlayerThread.run: no more tracks to play, done looping - es nulo");
							break; // no more tracks to try
						}
						else if (currentTrackIdx >= tracksToPlay.size()) {
							Logger.error("MSPlayerThread.run: no more tracks to play, done looping");
							// The index is left on the last track, not one past the end.
							currentTrackIdx = tracksToPlay.size() - 1;
							break; // no more tracks to try
						}
					}
					Logger.error("MSPlayerThread.run: Loopea!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				}
			}

			Logger.debug("MSPlayerThread.run: Exit");
		}

		/**
		 * Stops the player if it is STARTED and closes it unless it is UNREALIZED. The static
		 * player is nulled in the finally block even if stop or close fails. An unrealized player
		 * is only dropped.
		 */
		public static void destroy() {
			synchronized (localLockObj) {
				Logger.debug("MSPlayerThread.destroy: Entry");
				if (player != null) {
					try {
						if (player.getState() != Player.UNREALIZED) {
							if (player.getState() == Player.STARTED) {
								try {
									Logger.debug("MSPlayerThread.destroy: Stopping player");
									player.stop();
								} catch (MediaException e) {
									Logger.error("MSPlayer.destroy: while stopping", e);
								}
							}
							Logger.debug("MSPlayerThread.destroy: Closing player - state [" + player.getState() + "]");
							try {
								player.close();
							} catch (IllegalStateException e) {
								Logger.error("MSPlayer.destroy: close", e);
							}
						}
					} finally {
						player = null;
					}
				}
				Logger.debug("MSPlayerThread.destroy: Exit");
			}
			System.gc();
		}
		
		/**
		 * Maps events to observer calls: STARTED with null data goes to LocalPlayerReady,
		 * otherwise to LocalPlayerPlaying. STOPPED goes to LocalPlayerPaused and CLOSED to
		 * LocalPlayerStopped. Other events are only recorded. Event strings are compared by
		 * reference.
		 */
		private static void manageLocalPlayerEvent(String event, Object eventData){
			
			MSPlayer.localPlayerState = event;
			if (event == PlayerListener.STARTED) {
				if (eventData == null) {
					aPlayerObserver.LocalPlayerReady();
				} else {
					aPlayerObserver.LocalPlayerPlaying();
				}
			} else if (event == PlayerListener.STOPPED) {
				aPlayerObserver.LocalPlayerPaused();
			} else if (event == PlayerListener.CLOSED) {
				aPlayerObserver.LocalPlayerStopped();
			}
		}
		
		/**
		 * Runs on the player's event thread. It takes localLockObj and then lockObj, which is the
		 * order the control methods use.
		 */
		public void playerUpdate(Player player, String event, Object eventData) {
			synchronized (localLockObj) {
				Logger.debug("MSPlayerThread.playerUpdate: Entry [" + player.toString() + 
						" *" + event + "] [" + eventData + "]");

				Object[] params = new Object[2];
				
				if (event == PlayerListener.END_OF_MEDIA) {
					Logger.debug("MSPlayerThread.playerUpdate: END_OF_MEDIA event");
					
					// Closes the finished player before the index changes and the next thread
					// starts.
					synchronized (MSPlayer.lockObj) {
						destroy();
		
						if(!MSPlayer.isRepeat){
							MSPlayer.currentTrackIdx++;
						}
						
						if(MSPlayer.currentTrackIdx < MSPlayer.tracksToPlay.size()){
							MSPlayer.currentPlayerThread = new MSPlayerThread(false);
							MSPlayer.killThread();
							thread = new Thread(MSPlayer.currentPlayerThread);
							thread.start();
							
						}else{
							if(MSPlayer.isRandom){
								// The list is unrandomized before the index is drawn, so nextInt
								// covers the original list. For 5 tracks it yields 0..4, and
								// randomizePlaylist then moves that track to the front and resets
								// the index to 0. The index is first put back on the last track,
								// since unrandomizePlaylist looks up the track at it.
								MSPlayer.currentTrackIdx = MSPlayer.tracksToPlay.size() - 1;
								MSPlayer.unrandomizePlaylist();
								
								Random randGenerator = new Random();
								MSPlayer.currentTrackIdx = randGenerator.nextInt(MSPlayer.tracksToPlay.size());
								MSPlayer.randomizePlaylist();
								
							}
							else{
								// Without random mode, playback wraps to the first track.
								MSPlayer.currentTrackIdx = 0;
							}
							
							// The new thread blocks on localLockObj until this handler returns.
							MSPlayer.currentPlayerThread = new MSPlayerThread(false);
							MSPlayer.killThread();
							thread = new Thread(MSPlayer.currentPlayerThread);
							thread.start();
						}

						// Reports the finished track as [track, start time], using this runnable's
						// fields, after the next thread has already been started.
						params[0] = localTrack;
						params[1] = new Long(localPlayStartTime);
						
						aPlayerObserver.PlayerFinished(false, params);
					}
				} else if (event == PlayerListener.STOPPED) {
					// Reports only stops that Pause did not cause and that happened while no
					// stream was active.
					if(isPaused == false &&
							MSPlayer.isInStreaming == false){
						params[0] = localTrack;
						params[1] = new Long(localPlayStartTime);
						aPlayerObserver.PlayerStopped(false,params);
					}					
				}
				else if (event == PlayerListener.STARTED) {
					// Passes [playlist, track] to PlayerStarted.
					params[0] = tracksToPlay;
					params[1] = localTrack;
					aPlayerObserver.PlayerStarted(false,params);
				}
				// State callbacks run after the event-specific callbacks above, for every event.
				manageLocalPlayerEvent(event, eventData);
				Logger.debug("MSPlayerThread.playerUpdate: Exit");
			}
		}
	}
	
	/**
	 * Internal class PlayerThreadStreaming to run streaming player
	 *
	 */
	private final static class MSPlayerThreadStreaming implements Runnable, PlayerListener {

		/**
		 * Static like the local player, so getPlayer, destroy and cancelStreaming all act on the
		 * latest stream.
		 */
		private static Player player = null;

		/**
		 * Separate from the local lock, so stream events do not wait on the local player.
		 */
		private final static Object localLockObj = new Object();

		private InputStream fis = null;
		/**
		 * Local runnable that this stream resumes when it ends or fails.
		 */
		private MSPlayerThread localFilePlayerThread = null;
		
		/**
		 * Internal Class PlayerThread constructor
		 * @param aPlayer local file player thread to resume after streaming
		 */
		public MSPlayerThreadStreaming(MSPlayerThread aPlayer) {
			localFilePlayerThread = aPlayer;
		}

		/**
		 * Returns the thread player ref to world.
		 * @return Player
		 */
		public Player getPlayer() {
			return player;
		}
		
		/**
		 * Runs the internal playertread thread
		 * 
		 * Creates and starts the streaming player for strRMClipURI.
		 * 
		 */
		public void run() {
			
			synchronized (localLockObj) {
				try {					
					
					System.gc();

					Logger.debug("Va a hacer streaming de : " + strRMClipURI);
					player = Manager.createPlayer(strRMClipURI);
					// On a null player the clip is cleared, the local player is resumed and
					// PlayerFinished(true, [playlist, false]) is sent.
					if (player == null) {
						Logger.debug("PlayerStreaming run() Player == null");
						clip = null;
						MyStrandsController.aStreamingDialog.DismissDialog();	
						isInStreaming = false;						
						if (localFilePlayerThread != null){
							try {
								localFilePlayerThread.getPlayer().start();
							} catch (Exception ex) {

							}							
						}
						Boolean res = new Boolean(false);

						Object[] params = new Object[2];
						params[0] = tracksToPlay;
						params[1] = res;	
						
						aPlayerObserver.PlayerFinished(true, params);							
						Logger.debug("PlayerStreaming run() Player == null - Despues de PlayerFinished");
						return;
					}
					else{
						Logger.debug("PlayerStreaming run() Player != null");
						player.addPlayerListener(this);
						
						// start moves the player past REALIZED, so the realize call that follows
						// returns at once.
						player.prefetch();
						player.start();
						player.realize();

						// The volume is set only after start, so the stream begins at the device's
						// level until this line runs.
						VolumeControl vc = (VolumeControl) player
								.getControl("VolumeControl");
						if (vc != null) {
							vc.setLevel(MSPlayer.currentVolumeLevel * MSPlayer.getVolumeLevels());
						}
						
						playing = true;
						isPaused = false;

						Logger.debug("PlayerStreaming run() try end");
					}
					
				} catch (Exception e) {
					Logger.debug("PlayerStreaming run() Exception start: " + e.toString());	
					// cancelStreaming closes any player already created and notifies
					// StreamingCanceled. Its destroy re-enters localLockObj, which is allowed
					// because the lock is reentrant. The local player is then resumed and the
					// failure is reported with false.
					MSPlayer.cancelStreaming();
					isInStreaming = false;					
					if (localFilePlayerThread != null){
						try {
							localFilePlayerThread.getPlayer().start();
						} catch (Exception ex) {

						}							
					}	
					Boolean res = new Boolean(false);

					Object[] params = new Object[2];
					params[0] = tracksToPlay;
					params[1] = res;	
					
					aPlayerObserver.PlayerFinished(true, params);							
					Logger.debug("PlayerStreaming run() Exception end");	
				}
			}

			Logger.debug("MSPlayerThread.run: Exit");
		}

		/**
		 * Same steps as the local destroy, but for the streaming player and without System.gc.
		 */
		public static void destroy() {
			synchronized (localLockObj) {
				Logger.debug("MSPlayerThread.destroy: Entry");
				if (player != null) {
					try {
						if (player.getState() != Player.UNREALIZED) {
							if (player.getState() == Player.STARTED) {
								try {
									Logger.debug("MSPlayerThread.destroy: Stopping player");
									player.stop();
								} catch (MediaException e) {
									Logger.error("MSPlayer.destroy: while stopping", e);
								}
							}
							Logger.debug("MSPlayerThread.destroy: Closing player - state [" + player.getState() + "]");
							try {
								player.close();
							} catch (IllegalStateException e) {
								Logger.error("MSPlayer.destroy: close", e);
							}
						}
					} finally {
						player = null;
					}
				}
				Logger.debug("MSPlayerThread.destroy: Exit");
			}
		}
		
		public void playerUpdate(Player player, String event, Object eventData) {
			synchronized (localLockObj) {
				Logger.debug("MSPlayerThread.playerUpdate: Entry [" + event + "] [" + eventData + "]");
				
				// Observer state is updated before the end-of-media handling below.
				manageStreamingPlayEvent(event, eventData);
				if (event == PlayerListener.END_OF_MEDIA) {

					destroy();	
					isInStreaming = false;
					if (localFilePlayerThread != null){
						try {
							localFilePlayerThread.getPlayer().start();
						} catch (MediaException ex) {
							ex.printStackTrace();
						}							
					}	
		
					// True marks a stream that played to the end, while the failure paths pass
					// false.
					Boolean res = new Boolean(true);

					Object[] params = new Object[2];
					
					params[0] = tracksToPlay;
					params[1] = res;
					
					aPlayerObserver.PlayerFinished(true, params);
				} 
				else if (event == PlayerListener.STARTED) {
					// The streaming start is reported with null params.
					aPlayerObserver.PlayerStarted(true,null);
				}				

				Logger.debug("MSPlayerThread.playerUpdate: Exit");
			}
		}
	}
	
	
	/**
	 * Like the local mapping, but END_OF_MEDIA also maps to StreamingPlayerStopped.
	 */
	private static void manageStreamingPlayEvent(String event, Object eventData){
		
		MSPlayer.streamingPlayerState = event;
		if (event == PlayerListener.STARTED) {
			if (eventData == null) {
				aPlayerObserver.StreamingPlayerReady();
			} else {
				aPlayerObserver.StreamingPlayerPlaying();
			}
		} else if (event == PlayerListener.STOPPED) {
			aPlayerObserver.StreamingPlayerPaused();
		} else if (event == PlayerListener.CLOSED) {
			aPlayerObserver.StreamingPlayerStopped();
		} else if (event == PlayerListener.END_OF_MEDIA) {
			aPlayerObserver.StreamingPlayerStopped();
		}
	}
	
	
	
	/**
	 * Needs a non-null list and an index within it. The current track goes first and the rest are
	 * drawn at random, so [A,B,C,D] at index 2 becomes C followed by A, B and D in random order,
	 * with the index reset to 0.
	 */
	public static void randomizePlaylist() {
		synchronized (lockObj) {
		
		isRandom = true;
		
		// Works on a copy, so the removals below leave the list kept in oldTracksToPlay untouched.
		Vector v = new Vector(tracksToPlay.size());
		Enumeration enumeration = tracksToPlay.elements();
		while (enumeration.hasMoreElements()) {
			v.addElement(enumeration.nextElement());
		}
		v.trimToSize();

		// The pre-shuffle list is kept so that unrandomizePlaylist can restore it.
		oldTracksToPlay = tracksToPlay;
		Vector randomList = new Vector(tracksToPlay.size());

		oldTrackIdx = currentTrackIdx;		
		currentTrackIdx = 0;
		
		// Start with the current track, remove it and place it first
		randomList.addElement(v.elementAt(oldTrackIdx)); 
		// Removes the current track from the copy so it is not drawn again.
		v.removeElementAt(oldTrackIdx);
		
		// Fill up rest with random tracks
		int itemsRemaining = tracksToPlay.size() - 1; 
		int i = 0;
		Random randGenerator = new Random();
		// Each pass draws uniformly from the tracks still left and removes the one drawn. After
		// size minus 1 draws the copy is empty.
		while (itemsRemaining > 0) {
			i = randGenerator.nextInt(v.size());
			randomList.addElement(v.elementAt(i));
			v.removeElementAt(i);
			v.trimToSize();
			itemsRemaining--;
		}
		
		tracksToPlay = randomList;
		}
	}
	
	public static void unrandomizePlaylist() {
		synchronized (lockObj) {
			isRandom = false;
			Logger.debug("inside unrandomize");
			// Maps the index to the current track's position in the unshuffled list. indexOf uses
			// equals and returns the first match, or -1 when the track is absent.
			currentTrackIdx = oldTracksToPlay.indexOf(tracksToPlay.elementAt(currentTrackIdx));
			tracksToPlay = oldTracksToPlay;
			Logger.debug("tracksToPlay:");
			Logger.debug(tracksToPlay.toString());
			
			
		}
	}
	
	public MSPlayerObserver getAPlayerObserver() {
		return aPlayerObserver;
	}
	
	/**
	 * Kills the played thread
	 */
	private static void killThread() {
		// Only clears the reference. The old thread keeps running until its run returns.
		thread = null;
		System.gc();
	}
	
	public static void cancelStreaming() {
		// Does not resume the local player itself. The run exception path does that after calling
		// this.
		clip = null;
		MSPlayerThreadStreaming.destroy();
		isInStreaming = false;
		aPlayerObserver.StreamingCanceled();
	}
	
	
}
