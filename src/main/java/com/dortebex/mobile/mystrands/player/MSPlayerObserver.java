package com.dortebex.mobile.mystrands.player;

/**
 * Interface to be implemented by presentation objects that need
 * to be notified when a player is started and stopped.
 */
public interface MSPlayerObserver {

	
    /**
     * Notifies the player has just started.
	 * @param streaming 
	 * @param playlist 
     */
    public void PlayerStarted(boolean streaming, Object [] playlist);

    /**
     * Notifies the player is deliberately been stopped by user action.
	 * @param streaming 
	 * @param playlist 
     */
    public void PlayerStopped(boolean streaming, Object []playlist);
    
    /**
     * Notifies the player has just finished playing.
	 * @param streaming 
	 * @param playlist 
     */
    public void PlayerFinished(boolean streaming, Object [] playlist);
    
    /**
     * Notifies the Player that the playlist has changed due to
     * adding or removal of tracks from the player.
     * @param playlist 
     */
    public void PlaylistChanged(Object[] playlist);
    
    /**
     * Notifies to the Player that an error has just occurred.
     * @param string 
     */
    public void PlayerError(String string);
    
    /**
     * Notifies when the LocalPlayer has just started.
     */
    public void LocalPlayerReady();
    
    /**
     * Notifies when the LocalPlayer has just started Playing.
     */
    public void LocalPlayerPlaying();
    
    /**
     * Notifies when the LocalPlayer has just Paused.
     */
    public void LocalPlayerPaused();
    
    /**
     * Notifies when the LocalPlayer has just stopped.
     */
    public void LocalPlayerStopped();

    /**
     * Notifies when the StreamingPlayer has just started.
     */
    public void StreamingPlayerReady();
    
    /**
     * Notifies when the StreamingPlayer has just started Playing.
     */
    public void StreamingPlayerPlaying();
    
    /**
     * Notifies when the StreamingPlayer has just Paused.
     */
    public void StreamingPlayerPaused();
    
    /**
     * Notifies when the StreamingPlayer has just stopped.
     */
    public void StreamingPlayerStopped();
    
    /**
     * Notifies when the a song streaming is canceled.
     */
    public void StreamingCanceled();
}
