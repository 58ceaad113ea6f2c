/*
 * Derives the Now Playing layout anchors from the screen size. Margins are one sixteenth on each
 * side, the button group's vertical centre sits at 19/28 of the height with the time row above it,
 * and a percentage sets the image scale.
 */
package com.dortebex.mobile.mystrands.view.nowplaying;

public class MSNowPlayingPositionsManager
{
    //Major elements of the UI can be moved by changing these values.
    static final String DEFAULT_ART_IMAGE = "defaultAlbum";
    public int xLeftMargin;
    public int xRightMargin;
    public int yTopMargin;
    public int yBottonMargin;
    public int xTime;
    public int yTime;
    public int percentage;
    public int buttonsGroupCenterY;

    //******************************Inits******************************
    public MSNowPlayingPositionsManager(int aScreenWidth, int aScreenHeight)
    {
        // Example for 240x320: margins at 15 and 225 across and at 20 and 300 down; the button
        // centre is at 217 and the time at x 15, y 145.
        xLeftMargin = aScreenWidth / 16;
        yTopMargin = aScreenHeight / 16;
        yBottonMargin = aScreenHeight - (aScreenHeight / 16);
        xRightMargin = aScreenWidth - (aScreenWidth / 16);

        buttonsGroupCenterY = 19 * aScreenHeight / 28;

        xTime = xLeftMargin;
        yTime = buttonsGroupCenterY - (buttonsGroupCenterY / 3);
        percentage = 100;

        // Landscape scales by height against 240, portrait or square by width against 320: 320x240
        // gives 100, and 240x320 gives 75.
        if (aScreenWidth > aScreenHeight)
        {
            percentage = ((100 * aScreenHeight) / 240);
        }
        else
        {
            percentage = ((100 * aScreenWidth) / 320);
        }
    }
}
