/*
 * Charge-centre exit callback that shows a fixed notice through PetBagPanel only when the order
 * check reports an exception; otherwise it does nothing.
 */
package com.cyraria;

import com.bridetra.platform.DkProCallbackListener.OnExitChargeCenterListener;
import com.fs.game.PetBagPanel;

/**
 * 订单校验回调接口
 */
final class OrderCheckListener implements OnExitChargeCenterListener {
    final StartScreen screen;

    OrderCheckListener(final StartScreen StartScreen) {
        this.screen = StartScreen;
    }

    @Override
    public final void doOrderCheck(final boolean hasOrderCheckException, final String orderId) {
        if (hasOrderCheckException) {
            PetBagPanel.getInstance().setMessage("订单已受理，验证成功后将自动为您充值，请注意查看。");
        }
    }
}
