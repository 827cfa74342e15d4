/*
 * Callbacks a MIDlet hands its commands and start and resume events to, each receiving the running
 * MIDlet instance.
 */
package app.pay;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public interface MidletCallback {

	public abstract boolean handleCommand(MIDlet midlet, Displayable dis, int cmdTy, String commandL, int priority);

	public abstract void onStart(MIDlet midlet);

	public abstract void onResume(MIDlet midlet);

}
