/*
 * Scroll list of RechargeReward tiers drawn by the RechargeScreen host's drawTierCard. A tap does
 * not go through the host; it calls GameConfig.session directly with the tapped tier.
 */
package com.fs.game.widget;

import com.fs.game.GameConfig;
import com.fs.game.reward.RechargeReward;
import com.fs.game.screen.RechargeScreen;
import javax.microedition.lcdui.h;

import java.util.List;

public final class InfoList extends ScrollArea {
    public final void setHost(RechargeScreen host) {
        this.host = host;
    }

    public final void setItems(List items, int selectedIndex) {
        this.items = items;
        // Only this call passes the entry count to setup, so a resized list needs setItems again.
        setup(items.size(), selectedIndex, true);
    }

    @Override
    public final void paintItem(h g, int i, int width, int width2) {
        RechargeReward t = (RechargeReward) this.items.get(i);
        // The row index is not passed on; drawTierCard gets only the tier and the two layout
        // values.
        host.drawTierCard(g, t, width, width2);
    }

    @Override
    public final void onItemClick(int i, int width) {
        RechargeReward t = (RechargeReward) this.items.get(i);
        // Each click issues a recharge with the tier's amount for GameConfig.player's id;
        // repeated clicks issue repeated calls.
        GameConfig.session.pay(GameConfig.player.playerId, t.amount);
    }

    private RechargeScreen host;
    private List items;
}
