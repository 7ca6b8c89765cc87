package com.lorberix.app.message;

import com.lorberix.app.lifecycle.Lifecycle;

/**
 * 处理从 unity 收到的消息
 */
public abstract class MessageHandler extends Lifecycle {

	/**
	 * Each call registers this instance again, so call it once.
	 */
	public void Add2MessageManager()
	{
		MessageContentManager.addMessageHandler(this);		
	}
	
	/*
	 * message 从 unity 收到的消息
	 */
	public abstract void handleMessage(Message message);
}
