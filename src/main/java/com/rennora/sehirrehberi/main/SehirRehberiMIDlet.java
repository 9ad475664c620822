/*
 * Runs the map screen for the platform's application lifecycle. startApp creates the canvas once,
 * starts it and shows it, while destroyApp stops and releases it. exit runs destroyApp before
 * notifying the platform.
 */
package com.rennora.sehirrehberi.main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MapScreen;

public class SehirRehberiMIDlet extends MIDlet {
    public MapScreen.GameCanvas canvas;
    public void startApp() {
        // MapScreen'i başlat
        if (canvas == null) {
            canvas = new MapScreen.GameCanvas(this);
        }
        canvas.start();
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        canvas.stop();
        canvas = null;
        
    }
    
    public final void exit()
	{
		destroyApp(false);
		notifyDestroyed();
	}
}
