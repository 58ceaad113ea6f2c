package com.dortebex.mobile.mystrands.view.nowplaying;

/**
 * Simple Data Class for holding color data as RGB values
 */
public class MSColor {
    /** Red */
    public int r;
    /** Green */
    public int g;
    /** Blue */
    public int b;
    
    /**
     * Constructor
     * @param aR Red 0-255
     * @param aG Green  0-255
     * @param aB Blue  0-255
     */
    public MSColor(int aR, int aG, int aB) {
        // drawItem passes these values to Graphics.setColor, which rejects values outside 0-255.
        r = aR;
        g = aG;
        b = aB;
    }
}
