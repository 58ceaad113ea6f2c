package com.dortebex.mobile.mystrands.view.nowplaying;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Canvas items are the base elements of a GameCanvas, they contains graphical elements to be
 * drawn in the canvas. This abstract class hold all the basic things of the components, a coordinate
 * x and y positions, a width, a height, if the item needs to be repainted or not. Also a reference
 * to the GameCanvas where this element is drawn.
 */
public abstract class MSCanvasItem  {
 
 /**
  * Coordenate x of the item
  */
 protected int x;

 /**
  * Coordenate y of the item
  */
 protected int y;
 
 /**
  * Width of the item
  */
 protected int width;
 
 /**
  * Height of the item
  */
 protected int height;
 
 /**
  * If the item needs to be repainted
  */
 protected boolean bRepaint;
 
 /**
  * GameCanvas reference where this item is drawn
  */
 protected GameCanvas canvas;
 
 /**
  * Constructor
  * @param aContainerCanvas GameCanvas where this item is drawn
  * @param aXCoordinate Coordinate X of the item 
  * @param aYCoordinate Coordinate Y of the item
  * @param aWidth Width of the item
  * @param aHeight Height of the item
  */
 public MSCanvasItem(GameCanvas aContainerCanvas , int aXCoordinate, int aYCoordinate, int aWidth, int aHeight) {
  canvas  = aContainerCanvas;
  x  = aXCoordinate;
  y  = aYCoordinate;
  width = aWidth;
  height = aHeight;
  //This element needs to be repainted
  bRepaint = true;
 }
 
 /**
  * Constructor
  * @param aContainerCanvas GameCanvas where this item is drawn
  * @param aXCoordinate Coordinate X of the item 
  * @param aYCoordinate Coordinate Y of the item
  */
 public MSCanvasItem(GameCanvas aContainerCanvas , int aXCoordinate, int aYCoordinate) {
  canvas  = aContainerCanvas;
  x  = aXCoordinate;
  y  = aYCoordinate;
  // Default size when none is given. setSize uses the same 10 as its fallback.
  width = 10;
  height = 10;
  //This element needs to be repainted
  bRepaint = true;
 }
 
 /**
  * Change the dimension of the item
  * @param aWidth New item width
  * @param aHeigh New item height
  */ 
 public void setSize(int aWidth, int aHeigh) {
  // Non-positive sizes fall back to 10, so width and height are always positive after this call.
  if (aWidth > 0)
   width = aWidth;
  else
   width = 10;
  if (aHeigh > 0)
   height = aHeigh;
  else
   height = 10;
 } 
 
 /**
  * This method is invoked for the own element to draw its content into aContainerCanvas's MIDP 2.0 
  * backbuffer.
  * @param g Reference to the aContainerCanvas's MIDP 2.0 backbuffer.
  */
 public void drawYourself(Graphics g) {
  drawItem(g);
 }
 
 /**
  * Draws the item into the backbuffer and then flushes the backbuffer to the screen.
  * @param g Reference to the aContainerCanvas's MIDP 2.0 backbuffer.
  */
 public void drawAndFlushYourself(Graphics g) {
  drawItem(g);
  // Pushes the GameCanvas off-screen buffer to the display. drawYourself leaves that to the
  // caller.
  canvas.flushGraphics();
 }
 
 /**
  * Draw the item in the specified Graphics context.
  * @param g Graphics where to draw the item
  */
 public abstract void drawItem(Graphics g);
 
}
