/*
 * Holds program-wide static state shared by the game: the player and world objects, server host
 * and port, the midlet, loader, display, connection and screen instances, flags, file paths and
 * the logger. GameMidlet's constructor fills in display, midlet and screen, so code that reads
 * those fields must run after it. initLogger must run before logger is used, and callers such as
 * Animation.loadTexture check logger for null first.
 */
package com.fs.game;

import com.fs.callbacks.ScreenController;
import com.fs.game.network.GameConnection;
import com.fs.game.screen.BaseScreen;
import com.fs.game.screen.BattleResultScreen;
import com.fs.game.screen.BottomBarScreen;
import com.fs.game.screen.StoryScene;

import java.io.File;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.microedition.lcdui.Display;

public final class GameConfig {
	public static int userLevel;
	public static int clientVersion;
	public static int cmdId;
	public static HeroInfo player;
	public static RewardInfo world;
	public static String serverHost;
	public static int serverPort;
	public static Logger logger;
	public static FileHandler logFileHandler;
	public static GameMidlet midlet;
	public static GameLoader screen;
	public static Display display;
	public static GameConnection connection;
	public static ScreenController session;
	public static BaseScreen uiManager;
	public static BottomBarScreen fontManager;
	public static StoryScene imageManager;
	public static BattleResultScreen soundManager;
	public static GrowableByteBuffer mainMenu;
	public static GrowableByteBuffer subMenu;
	public static NetEntry scene;
	public static boolean debugMode;
	public static boolean paused;
	public static boolean connected;
	public static String currentUser;
	public static int tick;
	/**
	 * Set once when the class is first initialised, so it records class load time.
	 */
	public static long startTime = System.currentTimeMillis();
	public static int flagNone = 0;
	public static int flagOne = 1;
	public static int flagTwo = 2;
	public static int flagFour = 4;
	public static int flagBit256 = 256;
	public static String externalDir = "/mnt/sdcard/cyraria.gacha/files/";
	/**
	 * Built from externalDir during static initialisation; assigning externalDir later does not
	 * change resourceDir.
	 */
	public static String resourceDir = externalDir + "res/";
	public static String internalDir = "/data/data/cyraria.gacha/files/";
	public static String prefix = "";
	public static int checksumKey = -1387048109;
	public static int sessionTimeout = 864000;

	/**
	 * Creates the log file's parent directory and the file if they are missing, then attaches an
	 * appending file handler to a named logger that logs every level. Any exception is printed and
	 * swallowed, so logger stays null if the failure comes before it is assigned.
	 */
	public static void initLogger() {
		try {
			String path = externalDir + "logfilepath.log";
			File file = new File(path);
			if(!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			if(!file.exists()) {
				file.createNewFile();
			}

			// The handler limit is about 204800 bytes per file, the file count is 1 and append
			// mode is on, so existing log content is kept across runs.
			logFileHandler = new FileHandler(path, 204800, 1, true);
			logger = Logger.getLogger("cyraria");
			logger.setLevel(Level.ALL);
			logger.addHandler(logFileHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
