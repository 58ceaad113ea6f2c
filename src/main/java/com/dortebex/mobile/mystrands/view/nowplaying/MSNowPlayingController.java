/*
 * Builds the Now Playing screen and repaints it through the graphics obtained from the
 * MSNowPlaying instance. initController creates the positions and fonts managers first, because
 * every other manager reads controller.positions and controller.fonts while building its items. It
 * then asks each manager for its canvas items and keeps them in fields and in the buttons and
 * strings arrays. DrawNowPlaying paints everything and flushes once at the end. The per-area draw
 * methods, given a true flag, repaint only their own area over the background; the string and time
 * managers' threads use them this way. All draw methods synchronize on the controller, so those
 * threads and a full repaint do not interleave.
 */
package com.dortebex.mobile.mystrands.view.nowplaying;

import com.dortebex.mobile.mystrands.util.Logger;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MSNowPlayingController
{
    /** Used to denote that the Now Playing screen is ready to be drawn. */
    public static boolean readyToDraw = false;
    protected MSCanvasImageItem background = null;
    protected MSCanvasImageItem playButton = null;
    protected MSCanvasImageItem pauseButton = null;
    protected MSCanvasImageItem nextButton = null;
    protected MSCanvasImageItem volumeGauge = null;
    protected MSCanvasImageItem volumeIndicator = null;
    protected MSCanvasImageItem albumArt = null;
    protected MSCanvasStringItem currentTrack = null;
    protected MSCanvasStringItem currentArtist = null;
    protected MSCanvasStringItem nextTrack = null;
    protected MSCanvasStringItem nextArtist = null;
    protected MSCanvasStringItem time = null;
    protected MSNowPlayingButtonsManager buttonsManager = null;
    protected MSNowPlayingStringManager stringsManager = null;
    protected MSNowPlayingVolumeManager volumeManager = null;
    protected MSNowPlayingArtManager artManager = null;
    protected MSNowPlayingDisplayTimeManager timeManager = null;
    public int screenWidth;
    public int screenHeight;
    /**
     * Vector of MSTrack entries that the strings manager falls back to when the player reports no
     * current or next track; when it is null, updateInfo changes nothing.
     */
    public Vector playlist;
    public MSNowPlayingPositionsManager positions;
    public MSNowPlayingFontsManager fonts;
    /**
     * Filled by the buttons manager and drawn in array order.
     */
    public MSCanvasImageItem[] buttons;
    /**
     * Five items in a fixed order: current track, current artist, next track, next artist, then
     * the Now Playing header. The strings manager's setters write to these indexes.
     */
    public MSCanvasStringItem[] strings;
    public MSNowPlaying nowPlaying;
    private Object lock;
    /**
     * Taken once from nowPlaying in initController and used by every draw call.
     */
    private Graphics graphics;

    //******************************Constructors******************************
    public MSNowPlayingController(Vector aPlaylist, MSNowPlaying aNowPlaying)
    {
        // nowPlaying must be set before initController runs, which reads its graphics and passes
        // it to every item it creates.
        nowPlaying = aNowPlaying;
        playlist = aPlaylist;
        initController(nowPlaying.getWidth(), nowPlaying.getHeight());
    }

    /**
     * Takes the screen size directly instead of reading it from an MSNowPlaying instance.
     */
    public MSNowPlayingController(int aWidth, int aHeight)
    {
        initController(aWidth, aHeight);
    }

    //******************************Initializes******************************
    private void initController(int aWidth, int aHeight)
    {
        screenWidth = aWidth;
        screenHeight = aHeight;
        graphics = nowPlaying.getNowPlayingGraphics();
        positions = new MSNowPlayingPositionsManager(screenWidth, screenHeight);
        fonts = new MSNowPlayingFontsManager();
        // Order matters where one step reads another's result. initTexts fills strings before
        // starting the scrolling thread that calls drawTexts. initVolume assigns volumeGauge
        // before creating the indicator, which reads the gauge's height.
        initBackground();
        initButtons();
        initTexts();
        initTime();
        initVolume();
        initAlbumArt();
        // Set last so that DrawNowPlaying paints nothing until every item exists.
        readyToDraw = true;
    }

    private void initBackground()
    {
        background = new MSCanvasImageItem(nowPlaying, 0, 0, screenWidth, screenHeight,
                        "background");
    }

    private void initAlbumArt()
    {
        artManager = new MSNowPlayingArtManager(this);
        albumArt = artManager.createArtItem();
    }

    private void initButtons()
    {
        buttonsManager = new MSNowPlayingButtonsManager(this);
        buttons = buttonsManager.createButtonsGroup();
        // The unselected and selected updates are applied before the first paint; DrawNowPlaying
        // repeats updateSelected on each full repaint.
        buttonsManager.updateUnselected();
        buttonsManager.updateSelected();
    }

    private void initTexts()
    {
        stringsManager = new MSNowPlayingStringManager(this);
        strings = new MSCanvasStringItem[5];
        strings[0] = stringsManager.createTrackItem();
        strings[1] = stringsManager.createArtistItem();
        strings[2] = stringsManager.createNextTrackItem();
        strings[3] = stringsManager.createNextArtistItem();
        strings[4] = stringsManager.createNowPlayingItem();
        // Replaces the placeholder texts with the current and next track before the thread starts
        // scrolling them.
        stringsManager.updateInfo();
        stringsManager.start();
    }

    private void initTime()
    {
        timeManager = new MSNowPlayingDisplayTimeManager(this);
        time = timeManager.createDisplayTime();
    }

    private void initVolume()
    {
        volumeManager = new MSNowPlayingVolumeManager(this);
        volumeGauge = volumeManager.createVolumeGauge();
        volumeIndicator = volumeManager.createVolumeIndicator();
    }

    //******************************Draws******************************
    public synchronized void DrawNowPlaying()
    {
        Logger.debug("DrawNowPlaying called");

        // Items are drawn without flushing in painter's order, background first and everything
        // else over it, so the single flushGraphics below shows the finished frame.
        if (readyToDraw)
        {
			
            background.drawYourself(graphics);

            drawVolume(false);

            buttonsManager.updateSelected();
            drawButtons(false);
            drawTexts(false);

            drawAlbumArt(false);
            drawTime(false);
        }

                nowPlaying.flushGraphics();
    }

    public synchronized void drawVolume(boolean bFlush)
    {
        // With the flag, the background is restored under the gauge and indicator rectangles
        // before both are redrawn, and the indicator's flushing draw ends the update. Without it,
        // the items are drawn over whatever is there and the caller does the flush.
        if (bFlush)
        {
            drawBackground(volumeGauge.x, volumeGauge.y, volumeGauge.width, volumeGauge.height);
            drawBackground(volumeIndicator.x, volumeIndicator.y, volumeIndicator.width,
                volumeIndicator.height);
            volumeGauge.drawYourself(graphics);
            volumeIndicator.drawAndFlushYourself(graphics);
        }
        else
        {
            volumeGauge.drawYourself(graphics);
            volumeIndicator.drawYourself(graphics);
        }
    }

    /**
     * Copies the matching rectangle of the background image to the same place on screen, so one
     * item can be redrawn without repainting the frame. Transform 0 is Sprite.TRANS_NONE and
     * anchor 20 is Graphics.TOP | Graphics.LEFT. The clip is narrowed to that rectangle and stays
     * narrowed afterwards.
     */
    private void drawBackground(int aX, int aY, int aWidth, int aHeigh)
    {
        graphics.setClip(aX, aY, aWidth, aHeigh);
        graphics.drawRegion(background.getFinalImage(), aX, aY, aWidth, aHeigh, 0, aX, aY,
            20);
    }

    public synchronized void drawTexts(boolean bFlush)
    {
        // Each string's background is restored and the string redrawn; only the last item uses the
        // flushing draw, so the screen updates once per pass. The scrolling thread calls this on
        // every tick.
        if (bFlush)
        {
            for (int i = 0; i < strings.length; i++)
            {
                drawBackground(strings[i].x, strings[i].y, strings[i].width, strings[i].height);

                if (i < strings.length - 1)
                {
                    strings[i].drawYourself(graphics);
                }
                else
                {
                    strings[i].drawAndFlushYourself(graphics);
                }
            }
        }
        else
        {
            for (int i = 0; i < strings.length; i++)
            {
                strings[i].drawYourself(graphics);
            }
        }
    }

    public synchronized void drawButtons(boolean bFlush)
    {
        // Same pattern as drawTexts, applied to the button images.
        if (bFlush)
        {
            for (int i = 0; i < buttons.length; i++)
            {
                drawBackground(buttons[i].x, buttons[i].y, buttons[i].width,
                    buttons[i].height);

                if (i < buttons.length - 1)
                {
                    buttons[i].drawYourself(graphics);
                }
                else
                {
                    buttons[i].drawAndFlushYourself(graphics);
                }
            }
        }
        else
        {
            for (int i = 0; i < buttons.length; i++)
            {
                buttons[i].drawYourself(graphics);
            }
        }
    }

    public synchronized void drawAlbumArt(boolean bFlush)
    {
        if (bFlush)
        {
            drawBackground(albumArt.x, albumArt.y, albumArt.width, albumArt.height);
            albumArt.drawAndFlushYourself(graphics);
        }
        else
        {
            albumArt.drawYourself(graphics);
        }
    }

    /**
     * Called with true by the time manager's thread once per tick while the screen is shown.
     */
    public synchronized void drawTime(boolean bFlush)
    {
        if (bFlush)
        {
            drawBackground(time.x, time.y, time.width, time.height);
            time.drawAndFlushYourself(graphics);
        }
        else
        {
            time.drawYourself(graphics);
        }
    }

    /**
     * Returns true if the screen orientation is in portrait mode, false if it is
     * landscape.
     */
    public boolean isPortrait()
    {
        // A square screen counts as landscape.
        if (screenWidth < screenHeight)
        {
            return true;
        }

        return false;
    }

    /**
     * Refreshes the four track strings, and the art only when aDrawArt is set. The new texts
     * appear on the scrolling thread's next drawTexts. With aDrawArt false, the art is drawn
     * without restoring its background or flushing.
     */
    public void update(boolean aDrawArt)
    {
        stringsManager.updateInfo();

        if (aDrawArt)
        {
            artManager.updateArt();
        }

        drawAlbumArt(aDrawArt);
    }

    /**
     * Asks the art manager to repaint the album art.
     */
    public void specialArtUpdate()
    {
        artManager.repaintArt();
    }

    /**
     * Delegates to the time manager, which stops its counting thread; startTime starts a new one.
     */
    public void pauseTime()
    {
        timeManager.pauseTime();
    }

    public void setPlaylist(Vector aPlaylist)
    {
        playlist = aPlaylist;
    }

    public void startTime()
    {
        timeManager.continueTime();
    }

    /**
     * Ticks counted by the time manager since its last reset, one per loop of roughly a second.
     */
    public int getTime()
    {
        return timeManager.getIntTime();
    }
}
