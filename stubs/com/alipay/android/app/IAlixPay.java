// Stand-in for the Alipay app's remote payment service interface (IAlixPay, an AIDL interface):
// only the calls that AlipayPayHelper$1 and AlipayPayHelper$3 make. Register a callback, pay with
// an order string, unregister.
package com.alipay.android.app;

import android.os.IBinder;
import android.os.RemoteException;

public interface IAlixPay {

    void a(IAlixPayCallback callback) throws RemoteException;

    String a(String orderInfo) throws RemoteException;

    void b(IAlixPayCallback callback) throws RemoteException;

    final class Stub {

        private Stub() {
        }

        /** Turns a bound service's binder into the interface; null if it is not one. */
        public static IAlixPay a(IBinder binder) {
            if (binder instanceof IAlixPay) {
                return (IAlixPay) binder;
            }
            return null;
        }
    }
}
