package javax.microedition.a;

/**
 * The MIDlet: Display creates the game's MIDlet when the Activity starts.
 */
public abstract class a {

	/** startApp: shows the game's canvas. */
	public abstract void a();

	/** pauseApp. */
	public abstract void b();
}
