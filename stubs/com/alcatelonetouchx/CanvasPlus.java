package com.alcatelonetouchx;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * Stand-in for the phone maker's CanvasPlus, which cannot be had: a plain MIDP GameCanvas, so the
 * game runs in MicroEmulator.
 */
public abstract class CanvasPlus extends GameCanvas {
    protected CanvasPlus(boolean suppressKeyEvents) {
        super(suppressKeyEvents);
    }
}
