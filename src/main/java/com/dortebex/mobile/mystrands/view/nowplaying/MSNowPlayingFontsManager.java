/*
 * Creates the fonts and colours for the Now Playing text items once, at construction, and hands
 * them out through getters. The track, artist, album and next-item fonts all use the default face
 * in small italic. The header uses the static-text face in small plain, and the time uses the
 * static-text face with the default style at large size. Colours are fixed component values; next
 * track and next artist share one set, and time and header share another.
 */
package com.dortebex.mobile.mystrands.view.nowplaying;

import com.dortebex.mobile.mystrands.MyStrandsController;

import javax.microedition.lcdui.Font;

public class MSNowPlayingFontsManager
{
    private Font nowPlayingFont;
    private Font trackFont;
    private Font artistFont;
    private Font albumFont;
    private Font nextTrackFont;
    private Font nextArtistFont;
    private Font timeFont;
    private MSColor trackColor;
    private MSColor artistColor;
    private MSColor nextTrackColor;
    private MSColor nextArtistColor;
    private MSColor timeColor;
    private MSColor npColor;

    public MSNowPlayingFontsManager()
    {
        initFontsAndColors();
    }

    //******************************Inits******************************
    public void initFontsAndColors()
    {
        // Fonts built with the same face, style and size have the same height. This keeps the
        // next-artist item, whose height is taken from the next-track font, the same height as the
        // font it draws with.
        nowPlayingFont = Font.getFont(Font.FONT_STATIC_TEXT, Font.STYLE_PLAIN,
                                      Font.SIZE_SMALL);
        trackFont = Font.getFont(Font.getDefaultFont().getFace(), Font.STYLE_ITALIC,
                                 Font.SIZE_SMALL);
        artistFont = Font.getFont(Font.getDefaultFont().getFace(), Font.STYLE_ITALIC,
                                  Font.SIZE_SMALL);
        albumFont = Font.getFont(Font.getDefaultFont().getFace(), Font.STYLE_ITALIC,
                                 Font.SIZE_SMALL);
        nextTrackFont = Font.getFont(Font.getDefaultFont().getFace(), Font.STYLE_ITALIC,
                                     Font.SIZE_SMALL);
        nextArtistFont = Font.getFont(Font.getDefaultFont().getFace(), Font.STYLE_ITALIC,
                                      Font.SIZE_SMALL);
        timeFont = Font.getFont(Font.FONT_STATIC_TEXT, Font.getDefaultFont().getStyle(),
                                Font.SIZE_LARGE);

        MyStrandsController.display.numColors();

        // Each colour is passed as three hexadecimal components.
        trackColor = new MSColor(0xfa, 0xfa, 0xfa);
        artistColor = new MSColor(0xf5, 0xf5, 0xf5);
        nextTrackColor = new MSColor(0x84, 0xce, 0xf8);
        nextArtistColor = new MSColor(0x84, 0xce, 0xf8);
        timeColor = new MSColor(0xc8, 0xc8, 0xc8);
        npColor = new MSColor(0xc8, 0xc8, 0xc8);
    }

    //******************************Getters******************************
    public Font getNowPlayingFont()
    {
        return nowPlayingFont;
    }

    public Font getTrackFont()
    {
        return trackFont;
    }

    public Font getArtistFont()
    {
        return artistFont;
    }

    public Font getNextTrackFont()
    {
        return nextTrackFont;
    }

    public Font getNextArtistFont()
    {
        return nextArtistFont;
    }

    public Font getTimeFont()
    {
        return timeFont;
    }

    public MSColor getTrackColor()
    {
        return trackColor;
    }

    public MSColor getArtistColor()
    {
        return artistColor;
    }

    public MSColor getNextTrackColor()
    {
        return nextTrackColor;
    }

    public MSColor getNextArtistColor()
    {
        return nextArtistColor;
    }

    public MSColor getTimeColor()
    {
        return timeColor;
    }

    public MSColor getNowPlayingColor()
    {
        return npColor;
    }
}
