/*
 * Fills and scrolls the text items of the Now Playing screen. The create methods lay out five
 * items against the controller's margins and font heights: the header and the current track and
 * artist stack down from the top, and the next track and artist stack up from the bottom. The
 * controller stores the items in a fixed order, and the setters index into it. updateInfo takes
 * the current and next tracks from the player, falling back to the playlist. start launches a
 * thread, kept in a static field, that scrolls long items and redraws them with a flush about
 * three times a second until stop clears the field.
 */
package com.dortebex.mobile.mystrands.view.nowplaying;

import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.MSTrack;
import com.dortebex.mobile.mystrands.player.MSPlayer;
import com.dortebex.mobile.mystrands.util.Logger;

/**
 * Handles all of the String portions of the Now Playing information.
 */
public class MSNowPlayingStringManager implements Runnable
{
    /**
     * Static, so only the most recently started manager's thread keeps running; run compares
     * itself against this field on every pass.
     */
    private static Thread thread = null;

    /**
     * 333 ms after integer division.
     */
    private static final int UPDATE_INTERVAL_MILLIS = 1000 / 3;
    private MSNowPlayingController controller;

    //******************************Constructors******************************
    public MSNowPlayingStringManager(MSNowPlayingController aController)
    {
        controller = aController;
    }

    //******************************Update******************************
    public synchronized void updateInfo()
    {
        // With no playlist, nothing changes and the items keep their previous text.
        if (controller.playlist != null)
        {
            MSTrack track = null;
            MSTrack nextTrack = null;

            // The player's track takes precedence; the playlist's first and second entries are
            // used only when the player reports none.
            track = MSPlayer.getCurrentTrackPlaying();

            if (track == null)
            {
                // trimToSize only shrinks the capacity, so the size checked next is unchanged.
                controller.playlist.trimToSize();

                if (controller.playlist.size() > 0)
                {
                    track = (MSTrack)controller.playlist.elementAt(0);
                }
            }

            if (track != null)
            {
                setCurrentTrackName(track.name);
                setCurrentArtistName(track.artistName);
            }

            nextTrack = MSPlayer.getNextTrackToPlay();

            // Example: with the player idle and three tracks in the playlist, entries 0 and 1 are
            // shown; a one-track playlist leaves nextTrack null.
            if ((nextTrack == null) && (controller.playlist.size() > 1))
            {
                nextTrack = (MSTrack)controller.playlist.elementAt(1);
            }

            if (nextTrack != null)
            {
                setNextTrackName(nextTrack.name);
                setNextArtistName(nextTrack.artistName);
            }
            else if (track != null)
            {
                setNextTrackName(track.name);
                setNextArtistName(track.artistName);
            }
        }
    }

    /**
     * Setter indexes 0 to 3 follow the order in which initTexts stores the items; the header at
     * index 4 has no setter.
     */
    public void setCurrentTrackName(String aString)
    {
        controller.strings[0].setString(aString);
    }

    public void setCurrentArtistName(String aString)
    {
        controller.strings[1].setString(aString);
    }

    public void setNextTrackName(String aString)
    {
        controller.strings[2].setString(aString);
    }

    public void setNextArtistName(String aString)
    {
        controller.strings[3].setString(aString);
    }

    //******************************Strings******************************
    public MSCanvasStringItem createNowPlayingItem()
    {
        int x = controller.positions.xLeftMargin;
        int y = controller.positions.yTopMargin;
        // Example on a 240-wide screen with margins at 15 and 225: xEnd is 225 minus 80, so the
        // header, track and artist items are each 130 wide.
        int xEnd = controller.positions.xRightMargin - (controller.screenWidth / 3);
        int width = xEnd - x;
        int height = controller.fonts.getNowPlayingFont().getHeight();
        // The header text is the localized Now_Playing message followed by a colon.
        return new MSCanvasStringItem(controller.nowPlaying, x, y, width, height,
                                      new StringBuffer().append(LocalizationSupport.getMessage(
                                              "Now_Playing")).append(":").toString(),
                                      controller.fonts.getNowPlayingFont(),
                                      controller.fonts.getNowPlayingColor(), true);
    }

    public MSCanvasStringItem createTrackItem()
    {
        int x = controller.positions.xLeftMargin;
        // Leaves half a track-font line of space below the header.
        int y = controller.positions.yTopMargin +
            controller.fonts.getNowPlayingFont().getHeight() +
            (controller.fonts.getTrackFont().getHeight() / 2);

        //XRightMargin
        int xEnd = controller.positions.xRightMargin - (controller.screenWidth / 3);
        int width = xEnd - x;
        int height = controller.fonts.getTrackFont().getHeight();

        return new MSCanvasStringItem(controller.nowPlaying, x, y, width, height,
                                      "Track", controller.fonts.getTrackFont(),
                                      controller.fonts.getTrackColor(), true);
    }

    public MSCanvasStringItem createArtistItem()
    {
        int x = controller.positions.xLeftMargin;
        // Sits one track line below the track item, plus a gap of a quarter artist line.
        int y = controller.positions.yTopMargin +
            controller.fonts.getNowPlayingFont().getHeight() +
            (controller.fonts.getTrackFont().getHeight() / 2) +
            controller.fonts.getTrackFont().getHeight() +
            (controller.fonts.getArtistFont().getHeight() / 4);

        //XRightMargin
        int xEnd = controller.positions.xRightMargin - (controller.screenWidth / 3);
        int width = xEnd - x;
        int height = controller.fonts.getArtistFont().getHeight();

        return new MSCanvasStringItem(controller.nowPlaying, x, y, width, height,
                                      "Artist", controller.fonts.getArtistFont(),
                                      controller.fonts.getArtistColor(), true);
    }

    public MSCanvasStringItem createNextTrackItem()
    {
        int x = controller.positions.xLeftMargin;
        // Stacked upward from the bottom margin: the next-artist item takes the last line, then
        // comes a quarter-line gap, then this item.
        int y = controller.positions.yBottonMargin -
            controller.fonts.getNextArtistFont().getHeight() -
            (controller.fonts.getNextTrackFont().getHeight() / 4) -
            controller.fonts.getNextTrackFont().getHeight();
        // Both next items end at five eighths of the width, 150 on a 240-wide screen, the same
        // right edge as the time item.
        int xEnd = 5 * controller.screenWidth / 8;
        int width = xEnd - x;
        int height = controller.fonts.getNextTrackFont().getHeight();
        return new MSCanvasStringItem(controller.nowPlaying, x, y, width, height,
                                      "Next track",
                                      controller.fonts.getNextTrackFont(),
                                      controller.fonts.getNextTrackColor(), true);
    }

    public MSCanvasStringItem createNextArtistItem()
    {
        int x = controller.positions.xLeftMargin;
        int y = controller.positions.yBottonMargin -
            controller.fonts.getNextArtistFont().getHeight();
        int xEnd = 5 * controller.screenWidth / 8;
        int width = xEnd - x;
        // The height comes from the next-track font; the fonts manager builds both next fonts
        // alike, so the heights agree.
        int height = controller.fonts.getNextTrackFont().getHeight();
        return new MSCanvasStringItem(controller.nowPlaying, x, y, width, height,
                                      "Next artist",
                                      controller.fonts.getNextArtistFont(),
                                      controller.fonts.getNextArtistColor(), true);
    }

    //******************************Thread******************************
    public void run()
    {
        while (Thread.currentThread() == thread)
        {
            try
            {
                // The sleep comes first, so the first scroll happens a third of a second after
                // start.
                Thread.sleep(UPDATE_INTERVAL_MILLIS);

                // Scrolling and redrawing happen on every tick, even when nothing scrolled, which
                // also puts texts changed by updateInfo on screen.
                scroll();
                controller.drawTexts(true);
            }
            catch (InterruptedException ie)
            {
                // An interrupt is logged and the loop carries on.
                Logger.debug(
                    new StringBuffer().append(
                        "MSNowPlayingStringManager.run() exception:").append(ie.toString())
                                      .toString());
            }
        }
    }

    public void start()
    {
        // Replacing the static field ends any earlier thread at its next check.
        thread = new Thread(this);
        thread.start();
    }

    public void stop()
    {
        Logger.debug("MSNowPlayingStringManager.stop()");
        // run finishes its current sleep, scroll and redraw, then exits at the loop check.
        thread = null;
    }

    public void scroll()
    {
        // Only items whose needScroll returns true advance; the header is checked like the rest.
        for (int i = 0; i < controller.strings.length; i++)
        {
            if (controller.strings[i].needScroll())
            {
                controller.strings[i].scroll();
            }
        }
    }
}
