// Stand-in for the Bridetra platform SDK's sign-in and billing service (DkPlatform): written from
// the game's calls only. No network, no UI; login always answers at once on the calling thread.
package com.bridetra.platform;

import android.app.Activity;

public class DkPlatform {

    /** The callback code the real platform uses for "login finished". */
    private static final int LOGIN_SUCCESS = 1021;

    private static DkPlatform instance;

    private boolean loggedIn;
    private String loginUid = "10001";
    private String sessionId = "stub-session";
    private int loginAnswer = LOGIN_SUCCESS;
    private boolean payAnswer;
    private String payOrderId = "";
    private int payMoney;
    private DkProCallbackListener.OnUserLogoutLister logoutListener;

    public static synchronized DkPlatform getInstance() {
        if (instance == null) {
            instance = new DkPlatform();
        }
        return instance;
    }

    public void init(Activity activity, DkPlatformSettings settings) {
    }

    public void dkSetScreenOrientation(int orientation) {
    }

    public void dkReleaseResource(Activity activity) {
    }

    /** The platform's account manager, where the user logs out: answers with the logout at once. */
    public void dkAccountManager(Activity activity) {
        loggedIn = false;
        if (logoutListener != null) {
            logoutListener.onUserLogout();
        }
    }

    public void dkSetOnUserLogoutListener(DkProCallbackListener.OnUserLogoutLister listener) {
        this.logoutListener = listener;
    }

    /** Lets a test fire the platform's logout callback. */
    public DkProCallbackListener.OnUserLogoutLister getLogoutListener() {
        return logoutListener;
    }

    /** Marks the user logged in (only for the success code) and answers the listener at once. */
    public void dkLogin(Activity activity, DkProCallbackListener.OnLoginProcessListener listener) {
        int code = loginAnswer;
        if (code == LOGIN_SUCCESS) {
            loggedIn = true;
        }
        if (listener != null) {
            listener.onLoginProcess(code);
        }
    }

    public boolean dkIsLogined() {
        return loggedIn;
    }

    /** Clears the login state; the logout listener is not called. */
    public void dkLogout(Activity activity) {
        loggedIn = false;
    }

    public String dkGetLoginUid() {
        return loginUid;
    }

    public String dkGetSessionId() {
        return sessionId;
    }

    /** Answers "not paid" unless a test has called setPayAnswer. */
    public void dkUniPayForCoin(Activity activity, int rate, String coinName, String ext,
            int money, String token, DkProCallbackListener.OnExitChargeCenterListener listener) {
        payMoney = money;
        if (listener != null) {
            listener.doOrderCheck(payAnswer, payOrderId);
        }
    }

    // Settings for tests; nothing in the game calls these.

    public void setLoginUid(String uid) {
        this.loginUid = uid;
    }

    public void setSessionId(String session) {
        this.sessionId = session;
    }

    /** The code dkLogin answers with; anything but 1021 is a refusal. */
    public void setLoginAnswer(int code) {
        this.loginAnswer = code;
    }

    /** The money of the last payment asked for (dkUniPayForCoin), 0 before any. */
    public int getPayMoney() {
        return payMoney;
    }

    /** What dkUniPayForCoin answers: doOrderCheck(paid, orderId). */
    public void setPayAnswer(boolean paid, String orderId) {
        this.payAnswer = paid;
        this.payOrderId = orderId == null ? "" : orderId;
    }
}
