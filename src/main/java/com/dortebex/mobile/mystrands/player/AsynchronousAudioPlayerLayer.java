package com.dortebex.mobile.mystrands.player;

import com.dortebex.mobile.mystrands.util.Logger;

/**
 * This class provides an asynchronous call to the MSPlayer
 * class methods. This means that every call should return immediately
 * and execute the methods in a separated thread.
 */
public class AsynchronousAudioPlayerLayer implements Runnable  {
	/**
	 * Static variable that defines the type of operation performed by the
	 * audio player layer in a separated thread.
	 */
	final static public int PLAY = 0;
	final static public int RESUME = 1;
	final static public int STOP = 2;
	final static public int NEXT = 3;
	final static public int PREVIOUS = 4;
	final static public int PAUSE = 5;
	final static public int CANCEL_STREAMING = 6;

	
	/**
	 * A separated thread that performed the audio player layer commands.
	 */
	private static Thread thread = null;

	/**
	 * The type of audio player command (see static variables declared).
	 */
	private int type = -1;
	
	/**
	 * Default constructor
	 */
	public AsynchronousAudioPlayerLayer() {
		// thread is static, so constructing any instance clears the reference shared by all of
		// them.
		thread = null;
	} 
	
	/**
	 * This method do the common action invocation needed to
	 * perform the defined action.
	 * 
	 * @param aType the type of action for the audio player layer
	 */
	private void executeAction(int aType) {
		thread = null;
		// Each command gets its own instance, so a later command cannot change the type that an
		// earlier thread's run() reads.
		AsynchronousAudioPlayerLayer action = new AsynchronousAudioPlayerLayer();
		action.type = aType;
		thread = new Thread(action);
		thread.start();
	}
	
	/**
	 * Asynchronous play method
	 */
	public void play() {
		executeAction(PLAY);
	}
	
	/**
	 * Asynchronous resume method
	 */
	public void resume() {
		executeAction(RESUME);
	}
	
	/**
	 * Asynchronous next method
	 */
	public void next() {
		executeAction(NEXT);
	}
	
	/**
	 * Asynchronous previous method
	 */
	public void previous() {
		executeAction(PREVIOUS);
	}

	/**
	 * Asynchronous stop method
	 */
	public void stop() {
		executeAction(STOP);
	}
	
	
	/**
	 * Asynchronous pause method
	 */
	public void pause() {
		executeAction(PAUSE);
	}
	/**
	 * Asynchronous cancelStreaming method
	 */
	public void cancelStreaming() {
		executeAction(CANCEL_STREAMING);
	}
	
	
	/**
	 * The runnable method that launches the defined method in type parameter.
	 */
	public void run() {
		Logger.debug("AsynchronousAudioPlayer: run method called ");
		// A type matching no case, including the initial -1, logs and does nothing.
		switch (type) {
		case STOP:
			MSPlayer.Stop();
			break;
		case PAUSE:
        	MSPlayer.Pause();
        	break;
		// RESUME is carried out by MSPlayer.Restart, not a call named resume.
		case RESUME:
        	MSPlayer.Restart();
        	break;
		case PLAY:
        	MSPlayer.Play();
        	break;
		case NEXT:
			MSPlayer.PlayNextTrack();
			break;
		case PREVIOUS:
			MSPlayer.PlayPreviousTrack();
			break;
		case CANCEL_STREAMING:
			MSPlayer.cancelStreaming();
			break;
		}
	}
}
