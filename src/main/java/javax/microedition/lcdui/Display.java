package javax.microedition.lcdui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.fs.callbacks.ScreenController;
import com.fs.game.GameConfig;
import com.fs.game.GameMidlet;
import com.fs.game.tools.ResourceDownloader;

/**
 * The Activity that runs the game's MIDlet. The app supplies its hook a() and its platform session
 * b().
 */
public abstract class Display extends Activity {
	private static Display current;
	private GameMidlet midlet;

	/** The running Display of the MIDlet. */
	public static Display a(javax.microedition.a.a midlet) {
		return current;
	}

	/** The app's own start hook. */
	public abstract void a();

	/** A new platform session of the app. */
	public abstract ScreenController b();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		current = this;
		this.midlet = new GameMidlet();
		this.midlet.a();
		a();
	}

	/** Shows a view. */
	public void setCurrent(View view) {
		setContentView(view);
	}

	/** The app's session, initialised with the connection, the resource loader and the canvas. */
	public ScreenController createSession() {
		ScreenController session = b();
		session.init(GameConfig.connection, ResourceDownloader.getInstance(), GameConfig.screen);
		return session;
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.midlet.b();
		GameConfig.screen.pauseGame();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The game stays paused ("游戏暂停") until a tap resumes it.
		GameConfig.screen.onResume();
	}

	@Override
	public void onBackPressed() {
		GameConfig.screen.requestExit();
	}
}
