// Stand-in for the callback type that the Alipay payment service (IAlixPay) registers. Its own
// type keeps IAlixPay.a(callback) apart from IAlixPay.a(String). No caller calls into it.
package com.alipay.android.app;

public interface IAlixPayCallback {
}
