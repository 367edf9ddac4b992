package javax.microedition.lcdui;

/**
 * A store entry that is kept for the whole run: its value is an image or an animation.
 */
public final class p {
	public Object a;

	p(Object value) {
		this.a = value;
	}
}
