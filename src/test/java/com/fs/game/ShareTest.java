package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cyraria.wxapi.WXEntryActivity;
import com.fs.game.screen.MainMenuScreen;
import com.fs.game.tools.WeChatShare;
import com.fs.game.tools.WeiboShare;
import com.tencent.mm.sdk.openapi.BaseResp;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * Sharing to WeChat without WeChat installed shows the code's message; WeChat's answer with
     * errCode 0, handed to WXEntryActivity, marks the share done and shows "分享成功". A Weibo
     * share goes to Weibo's login, which the stand-in cancels: the game stops waiting.
     */
    @Test
    public void weChatAnswersAreShown() throws Exception {
        assertNotNull(StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10));
        WeChatShare.getInstance().shareInvite("mira");
        assertEquals("未安装微信，无法进行分享", flashText());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        BaseResp resp = new BaseResp();
        entry.onResp(resp);
        assertTrue(WeChatShare.getInstance().shared);
        assertEquals("分享成功", flashText());
        assertTrue(entry.isFinishing());

        GameLoader.busy = true;
        WeiboShare.getInstance().setMessage("mira");     // through MessageHandler 12 to Weibo's login
        assertTrue(StandIn.runUntil(() -> !GameLoader.busy, 5));
        assertFalse(WeiboShare.getInstance().shared);
    }

    private static String flashText() throws Exception {
        Field field = PetBagPanel.class.getDeclaredField("pendingText");
        field.setAccessible(true);
        return (String) field.get(PetBagPanel.getInstance());
    }
}
