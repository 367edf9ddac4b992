// Stand-in for the Bridetra platform SDK's callback interfaces (DkProCallbackListener): written
// from the game's listener classes only.
package com.bridetra.platform;

public class DkProCallbackListener {

    public interface OnLoginProcessListener {
        void onLoginProcess(int callbackType);
    }

    // The misspelling "Lister" is the name the game uses.
    public interface OnUserLogoutLister {
        void onUserLogout();
    }

    public interface OnExitChargeCenterListener {
        void doOrderCheck(boolean hasOrderCheckException, String orderId);
    }
}
