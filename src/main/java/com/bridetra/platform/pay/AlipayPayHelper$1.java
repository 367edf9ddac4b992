/*
 * Receives the payment service binding for its outer helper, publishing the bound interface under
 * the helper's lock and clearing it on disconnect.
 */
package com.bridetra.platform.pay;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

class AlipayPayHelper$1 implements ServiceConnection {
    final AlipayPayHelper outer;

    AlipayPayHelper$1(AlipayPayHelper helper) {
        this.outer = helper;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Setting the reference and notifying under the same lock means a thread woken from wait()
        // on that lock sees the new interface.
        synchronized (this.outer.lock) {
            this.outer.alixPay = IAlixPay.Stub.a(service);
            // Wake up the payment thread waiting for the bound service
            this.outer.lock.notify();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.outer.alixPay = null;
    }
}
