/*
 * Holds a static list of handlers and hands each received message to all of them in registration
 * order, so a handler only sees messages sent after it was added.
 */
package com.lorberix.app.message;

import com.lorberix.app.utility.LogUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于转发从 unity 发送过来的消息内容
 */
public class MessageContentManager {
	
	
	//消息处理对象列表
	private static List<MessageHandler>	mMsgHandler = new ArrayList<>();
	
	
	/* 添加消息处理对象
	 * msgHandler 继承MessageHandler 的消息处理对象
	 */
	public static void addMessageHandler(MessageHandler msgHandler)
	{
		mMsgHandler.add(msgHandler);
		LogUtility.logInfo("MessageHandler = " + msgHandler.getClass().toString());
	}
	
	/*
	 * 将消息分发给所有消息处理对象
	 * message 消息对象，消息处理的对象有权利处理该消息
	 */
	public static void sendMessage(Message message)
	{
		// A null message skips the log line but is still passed to every handler.
		if(message != null) {
			LogUtility.logInfo(message.methodName + " " + message.messageType + " " + message.content);
		}
		
		for(MessageHandler handler : mMsgHandler) {
			handler.handleMessage(message);
		}
	}
}
