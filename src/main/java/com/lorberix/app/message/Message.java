/*
 * Represents a message received from Unity and picks its concrete class: create resolves the name
 * to a MessageType constant and builds a typed subclass for four of the types, or a plain Message
 * for the rest. Each subclass passes through the protected two-argument constructor, which stores
 * the raw name and content.
 */
package com.lorberix.app.message;

import com.lorberix.app.message.log.ErrorLogMessage;
import com.lorberix.app.message.player.PlayerEventMessage;
import com.lorberix.app.message.player.PlayerInfoMessage;
import com.lorberix.app.message.player.PlayerItemMessage;

/**
 * 从 unity 收到的消息
 */
public class Message {
	
	public String		methodName;//消息名称
	public String		content = null;//消息内容
	public MessageType	messageType;//消息类型

	protected Message()
	{
		
	}
	
	//构造函数
	protected Message(String msgName, String content)
	{
		this.methodName = msgName;
		this.content = content;
		this.messageType = MessageType.valueOf(this.methodName);
	}
	
	/**
	 * 工厂方法
	 */
	public static Message create(String msgName, String content)
	{
		Message message = null;
		// An unknown or misspelled name throws IllegalArgumentException here, before any message
		// object is built.
		MessageType msgType = MessageType.valueOf(msgName);//获取消息类型
		switch(msgType)
		{
			case emtSdkErrorLog: //sdk 相关
				message = ErrorLogMessage.create(msgName, content);
				break;
			case emtPlayerInfo://玩家消息
				message = PlayerInfoMessage.create(msgName, content);
				break;
			case emtPlayerItem://物品
				message = PlayerItemMessage.create(msgName, content);
				break;
			case emtPlayerEvent://事件
				message = PlayerEventMessage.create(msgName, content);
				break;
			default:
				message = new Message(msgName, content);
				break;
		}
		return message;
	}
}
