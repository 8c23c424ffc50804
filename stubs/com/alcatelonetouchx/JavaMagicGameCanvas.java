package com.alcatelonetouchx;

/**
 * Stand-in for the phone maker's JavaMagicGameCanvas, which cannot be had: the plain canvas of
 * CanvasPlus, with releaseMemory asking the JVM to collect garbage.
 */
public abstract class JavaMagicGameCanvas extends CanvasPlus {
    protected JavaMagicGameCanvas(boolean suppressKeyEvents) {
        super(suppressKeyEvents);
    }

    public void releaseMemory() {
        System.gc();
    }
}
