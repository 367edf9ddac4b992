package com.fs.callbacks;

import com.fs.game.GameLoader;

import javax.microedition.lcdui.h;

/**
 * 游戏场景/窗口控制器接口。
 */
public interface ScreenController {
	/**
	 * 初始化当前场景
	 */
	public void init(PacketSender packetSender, ImageLoader loader, GameLoader gameLoader);
	/**
	 * 调整当前场景大小
	 */
	public default void resize(int width, int height) {
	}
	/**
	 * 更新场景
	 */
	public default void update() {
	}
	/**
	 * 绘制场景
	 */
	public void paint(h g);
	/**
	 * 显示当前场景
	 */

	public default void show() {
	}
	/**
	 * 隐藏当前场景
	 */
	public default void hide() {
	}
	/**
	 * 当前场景标题
	 */
	public String getTitle();
	/**
	 * 当前场景的子标题
	 */
	public String getSubtitle();
	/**
	 * 释放当前场景的资源
	 */
	public void release();
	/**
	 * 充值：商品编号与金额
	 */
	public void pay(int goodId, int money);
	/**
	 * 登录平台帐号
	 */
	public void login();
	/**
	 * 打开平台的帐号管理
	 */
	public void openAccountManager();
}
