// Stand-in for the Bridetra platform SDK's Alipay payment helper (AlipayPayHelper): only the
// state that AlipayPayHelper$1 and AlipayPayHelper$3 read and write. It must hold no anonymous
// or inner classes, or javac would write its own AlipayPayHelper$1.class over the real one.
package com.bridetra.platform.pay;

import android.content.Context;
import android.content.ServiceConnection;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IAlixPayCallback;

public class AlipayPayHelper {

    static String TAG = "AlipayPayHelper";

    final Object lock = new Object();
    IAlixPay alixPay;
    IAlixPayCallback callback;
    boolean isPaying;
    Context context;
    ServiceConnection serviceConnection;
}
