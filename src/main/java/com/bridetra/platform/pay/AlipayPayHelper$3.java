/*
 * Runs one payment request off the calling thread. It waits on the helper's lock until the service
 * interface is set, registers the helper's callback, submits the order string, then unregisters
 * and unbinds. The result string, or the exception text on failure, goes to the given Handler
 * under the caller's message code, so both outcomes arrive the same way.
 */
package com.bridetra.platform.pay;

import android.os.Handler;
import android.os.Message;

class AlipayPayHelper$3 implements Runnable {
    final AlipayPayHelper outer;
    private final Handler handler;
    private final String orderInfo;
    private final int messageWhat;

    AlipayPayHelper$3(AlipayPayHelper helper, String str, int i, Handler handler) {
        this.outer = helper;
        this.orderInfo = str;
        this.messageWhat = i;
        this.handler = handler;
    }

    @Override
    public void run() {
        String str;
        try {
            // Wait until the payment service has been bound
            synchronized (this.outer.lock) {
                if (this.outer.alixPay == null) {
                    this.outer.lock.wait();
                }
            }
            this.outer.alixPay.a(this.outer.callback);
            str = this.outer.alixPay.a(this.orderInfo);
            PayLog.log(AlipayPayHelper.TAG, "After Pay: " + str);
            // The paying flag is cleared only on this success path; the catch branch leaves it
            // unchanged.
            this.outer.isPaying = false;
            this.outer.alixPay.b(this.outer.callback);
            this.outer.context.getApplicationContext().unbindService(this.outer.serviceConnection);
            Message message = new Message();
            message.what = this.messageWhat;
            message.obj = str;
            this.handler.sendMessage(message);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            // unbindService throws IllegalArgumentException for a connection that is not
            // registered, such as one already unbound before the failure, so that case is ignored
            // and the error message still gets sent.
            try {
                this.outer.context.getApplicationContext().unbindService(this.outer.serviceConnection);
            } catch (IllegalArgumentException ignored) {
            }
            Message message = new Message();
            message.what = this.messageWhat;
            message.obj = e.toString();
            this.handler.sendMessage(message);
            return;
        }
    }
}
