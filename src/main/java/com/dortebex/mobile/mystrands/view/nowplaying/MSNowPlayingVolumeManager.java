/*
 * Holds the player's volume level and shows it as an indicator image moving along a gauge image in
 * the bottom-right corner. The constructor reads the level count and current volume from the
 * player and writes the volume back. The create methods scale both images by the layout percentage
 * and place them. IncreaseVolume and DecreaseVolume change the level by one, move the indicator
 * one step of gauge height, and repaint the volume area with a flush.
 */
package com.dortebex.mobile.mystrands.view.nowplaying;

import com.dortebex.mobile.mystrands.player.MSPlayer;

public class MSNowPlayingVolumeManager
{
    static final String GAUGE_IMAGE = "volumeGauge";
    static final String VOLUME_INDICATOR_IMAGE = "volumeIndicator";
    private MSNowPlayingController controller;
    private int volume;
    private int volumeLevels;
    private int width;
    private int height;
    private int currentIndicatorY;

    //******************************Constructors******************************
    public MSNowPlayingVolumeManager(MSNowPlayingController aController)
    {
        controller = aController;
        volumeLevels = MSPlayer.getVolumeLevels();
			
        volume = MSPlayer.getVolume();

        // Pushes the level just read back to the player before anything is drawn.
        MSPlayer.SetVolume(volume);
    }

    //******************************Creates Canvas Items******************************
    public MSCanvasImageItem createVolumeGauge()
    {
        MSCanvasImageItem volumeGauge = new MSCanvasImageItem(controller.nowPlaying, 0,
                0, controller.positions.percentage, GAUGE_IMAGE, false);
        // The image size is known only after construction, so the position is set afterwards,
        // putting the gauge's bottom-right corner on the right and bottom margins.
        volumeGauge.x = controller.positions.xRightMargin - volumeGauge.width;
        volumeGauge.y = controller.positions.yBottonMargin - volumeGauge.height;

        return volumeGauge;
    }

    public MSCanvasImageItem createVolumeIndicator()
    {
        MSCanvasImageItem volumeIndicator = new MSCanvasImageItem(controller.nowPlaying,
                0, 0, controller.positions.percentage, VOLUME_INDICATOR_IMAGE, false);
        volumeIndicator.x = controller.positions.xRightMargin - volumeIndicator.width;
        // The gauge must already be assigned to the controller, and volumeLevels must be nonzero.
        // For example, with 10 levels, volume 5 and a gauge 100 high, the indicator sits 50 pixels
        // above the bottom margin, and at the gauge's top at the highest level.
        volumeIndicator.y = controller.positions.yBottonMargin -
            ((volume * (controller.volumeGauge.height)) / volumeLevels);
        currentIndicatorY = volumeIndicator.y;

        return volumeIndicator;
    }

    public void IncreaseVolume()
    {
        // Volume stays between 0 and volumeLevels; a press past either end changes nothing and
        // draws nothing.
        if (volume < volumeLevels)
        {
            volume = volume + 1;

            MSPlayer.SetVolume(volume);

            // Each step moves the indicator by the gauge height divided by the level count in
            // whole pixels, for example 10 pixels for a 100-high gauge with 10 levels; moving up
            // means a smaller y.
            currentIndicatorY = currentIndicatorY -
                (controller.volumeGauge.height / volumeLevels);
            controller.volumeIndicator.y = currentIndicatorY;

            controller.drawVolume(true);
        }
    }

    public void DecreaseVolume()
    {
        if (volume > 0)
        {
            volume = volume - 1;

            MSPlayer.SetVolume(volume);

            currentIndicatorY = currentIndicatorY +
                (controller.volumeGauge.height / volumeLevels);
            controller.volumeIndicator.y = currentIndicatorY;

            controller.drawVolume(true);
        }
    }
}
