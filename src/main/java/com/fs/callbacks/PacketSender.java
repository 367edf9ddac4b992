/*
 * Contract for sending a filled PacketWriter, together with a boolean flag, over the network.
 */
package com.fs.callbacks;

import com.fs.game.tools.PacketWriter;

/**
 * 网络数据发送通道。
 */
public interface PacketSender {

	public void send(PacketWriter paramPacketWriter, boolean paramBoolean);
}
