package com.dortebex.mobile.mystrands.view.nowplaying;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * MSCanvasStringItem is a CanvasItem that print a 
 * FinalString in the given (x,y) coordinate in aContainerCanvas.
 * This item have support scroll the
 * FinalString if its painted width its greater than the given width.
 */

public final class MSCanvasStringItem extends MSCanvasItem  {
 
 /**
  * Inner data String
  */
 private String    fullString;
 
 /**
  * Actual font used to print the fullString
  */
 private Font    font;
 
 /**
  * Color used to print the FinalString
  */
 private MSColor color;
 
 /**
  * Namber of total scrolls needed to show the
  * FinalString in its width (string is longer than item width, for ex)
  */
 private int  numScrolls;

 /**
  * Current scroll that is being shown
  */
 private int  currentScrollNumber;
 
 /**
  * Visible characters [no scroll]
  */
 private int  visibleChars;
 
 /**
  * Saves if this item is scrollable
  */
 private boolean bScrollable;
 
 /**
  * Current scroll direction: if true the scroll position advances,
  * if false it goes back towards the beginning
  */
 private boolean bRightToLeftScroll = true;

 /**
  * Public constructor
  * @param aContainerCanvas  Canvas where the final string will be drawn
  * @param aXCoordinate X Coordinate in aContainerCanvas
  * @param aYCoordinate Y Coordinate in aContainerCanvas
  * @param aWidth Visible width of the string
  * @param aHeight Visible height of the string
  * @param aString Starting String
  * @param f Font used to pain
  * @param aColor Color of characters
  * @param aIsScrollable If true, string will be scrolled if needed.
  * if false. Greater strings than aWidth will be painted outside the
  * canvas.
  */
 public MSCanvasStringItem(GameCanvas aContainerCanvas , int aXCoordinate, int aYCoordinate, int aWidth
   , int aHeight, String aString, Font f, MSColor aColor, boolean aIsScrollable) {
  //Call super constructor
  super(aContainerCanvas , aXCoordinate, aYCoordinate, aWidth, aHeight);
  
  bScrollable = aIsScrollable;
  // A null aString throws here. calculateNumScrolls also needs a non-empty string, because it
  // divides by its length.
  fullString = new String(aString);
  font = f;
  color = aColor;
  calculateNumScrolls();
 }
 
 /**
  * Draw the item in Graphics context
  * @param g Graphics where the item will be draw
  */
 public void drawItem(Graphics g) {
  //Previous color
  int prevColor = g.getColor();
  // Only the color is restored afterward. The clip and font stay as set here.
  g.setClip(x,y,width,height);
  //Set our font to draw the FinalString
  g.setFont(font);
  //Draw item in the selected place
  g.setColor(color.r, color.g, color.b);
  //Draw the string with no new line char
  g.drawString(getVisibleString(),x,y,Graphics.TOP | Graphics.LEFT);
  //Return previous color
  g.setColor(prevColor);
 }
 
 /**
  * Scrolls the item in X direction, this method should be called
  * continuously to show that current scroll.
  */
 public void scroll() {
  //Verify that this component is scrollable
  if (bScrollable) {   
   //If current fullString has to be scrolled
   if ( needScroll() && (numScrolls > 0) ) { 
    //Current position is less than the total scrolls, and the string
    //as no been scrolled completed
    if ( (numScrolls >= currentScrollNumber) && (numScrolls < fullString.length()) ) {
     // Moves one character per call. Going back, the direction flips once the position returns to
     // 0.
     if (bRightToLeftScroll)
      currentScrollNumber++;
     else if (currentScrollNumber > 0) {
      currentScrollNumber--;
      if (currentScrollNumber == 0)
       bRightToLeftScroll = !bRightToLeftScroll;
     }
    } 
    //Scroll completed, move the string to other direction scrolling. Used in
    //small empirical final strings, where its desirable to show that the
    //string is the current final string, and not a begin or end of a longer one.
    else {
     //Change scroll direction
     bRightToLeftScroll = !bRightToLeftScroll;
     
     //Empirical scroll
     if (numScrolls < currentScrollNumber)
      currentScrollNumber--;
     else if (numScrolls > fullString.length())
      currentScrollNumber++;
     else
      currentScrollNumber = 0; 
    }
   }
   //Do not need to scroll, current position is begin
   else {
    // A string that fits is always drawn from its first character.
    currentScrollNumber = 0;
   }
  }
 }
 
 /**
  * Return the visible part of the string based in the string
  * and in the current scroll (X coordinate). 
  * Example: The string is: 'Hello World', and we see 'Hello'
  * That is the visible part of the String 
  * @return The visible part that will be drawn in the Graphics
  */
 public String getVisibleString() {
  String visibleString = null;
  //If string needs scroll
  if (needScroll() && bScrollable) {
   // currentScrollNumber + visibleChars must not pass the length of the padded string. With the
   // example in calculateNumScrolls, the position peaks at 19 and the substring ends at 29 of 30.
   visibleString = fullString.substring(currentScrollNumber, 
     (currentScrollNumber + visibleChars));
  }
  else {
   visibleString = fullString;
  }
  return visibleString;
 }
 
 /**
  * It doesnt necesary needs to return the visibleString !!
  * @return String full data used in this Item
  */
 public String getFullString() {
  return fullString;
 }
 
 /**
  * Resets scrolling to the start and recalculates, padding the new string if it is too wide.
  */
 public void setString(String aString) {
  fullString = aString;
  currentScrollNumber = 0;
  bRightToLeftScroll = true;
  calculateNumScrolls();
 }
 
 /**
  * If current string needs to be scrolled or everything is visible
  * @return true if string needs scrolling, false if everything is visible
  */
 public boolean needScroll() {
  //The string needs scroll when it is at least as wide as the item
  if (font.stringWidth(fullString) >= width) {
   return true;
  }
  else {
   return false;
  }
 }
 
 /**
  * Calculate the number of Scrolls (steps) that will be needed to show
  * the full string. This essencially depends in the width of the item and 
  * the length of the string. If it all fits in width, then no scroll are needed
  */
 private void calculateNumScrolls() {
  //Width in pixels of the complete string
  int stringWidth = font.stringWidth(fullString);
  
  //Average width that will have each char of String
  int pixelsPerChar = (stringWidth/fullString.length());
  
  //Number of visible chars without scrolling
  visibleChars = (width/pixelsPerChar);
  
  //Number of total scrolls
  numScrolls = fullString.length() - visibleChars - 2;
  
  // Example: 20 chars of 120 px in a 60 px item give 6 px per char, 10 visible chars and 20-10-2 =
  // 8 scrolls. Padding then makes 30 chars and 18 scrolls. After padding, needScroll stays true,
  // and getFullString returns the string with five spaces on each side.
  if (needScroll()) {
   fullString = "     " + fullString + "     ";
   numScrolls += 10;
  }
 }
 
 /**
  * Changes the font used to paint the string
  * @param aFont New font to set
  */
 public void setFont(Font aFont) {
  // The scroll starts again, counted for the new font, as for a new string.
  font = aFont;
  setString(fullString);
 }
}
