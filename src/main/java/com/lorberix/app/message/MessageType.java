/*
 * Enumerates the message kinds exchanged with Unity, each with a numeric id and a description.
 * Lookups in these files go by constant name through valueOf and name(), not by id.
 */
package com.lorberix.app.message;

public enum MessageType
{
	//===============================外部相关===========================
	emtGetInfo(1, "从SDK得到游戏的一些信息"),
	emtLogin(2, "此过程为登录第三方SDK服务器，非登录游戏服务器"), 
	emtLoginValidate(3,"将SDK返回的验证参数，发起游戏服务器验证"),
	emtLogout(4, "登出"), 
	emtPay(5, "发起第三方支付，无回调"),
	emtButton(6, "控制游戏显示或者隐藏某个按钮，缺省隐藏"),
	emtUserCenter(7, "facebook 或切换账号"),
	emtShare(8,"f分享"),
	emtGetLanguage(9,"语言版本"),
	emtReport(10,"告知玩家信息"),
	
	//====================================玩家 相关=======================
	emtPlayerInfo(101, "玩家信息"), 
	emtPlayerItem(102, "玩家物品"), 
	emtPlayerEvent(103, "玩家事件"),

	//其他功能
	emtMaskWord(201, "屏蔽词"),
	
	//日志处理
	emtSdkLog(301, "common日志处理"),
	emtSdkErrorLog(302,"错误日志"),
	emtErrorLog(303,"发送服务器错误日志"),
	
	
	//信息操作
	eitInitiative(401,"初始化信息"),
	eitPlayerCreate(402,"创建玩家"),
	eitPlayerUpdate(403,"玩家升级"),
	eitVipUpdate(404,"Vip等级升级"),
	eitPlayerBename(405,"取名"),
	eitPlayerRename(406,"改名"),
	//登录
	eietLogin(1001,"登录"),
	eietLoginOk(1002,"登录是否OK"),
	
	//录音
	eietStartRecord(1003,"开始录音"),
	eietCancleRecord(1004,"取消录音"),
	eietStopRecord(1005,"停止录音"),
	eietSendRecIsOk(1009,"发送录音是否成功"),

	// 播放
	eietStopPlay(1007,"停止播放"),
	eietStartPlay(1008,"开始播放"),
	eietRecordIsOk(1011,"录音是否成功"),
	
	//一条信息
	eietOneVoiceIn(1006,"一条语音信息"),
	//登出
	eietLogOut(1012,"登出"),
	eietNeverUse(1000001,"最后一次");
	
	private int id;
	private String desc;
	
	/**
	 * The description is only stored here; toString does not expose it.
	 */
	private MessageType(int id, String desc)
	{
		this.id   = id;
		this.desc = desc;
	}
	
	
	
	/**
	 * toString returns the id rather than the constant name, so string concatenation and logging
	 * show e.g. 302 for emtSdkErrorLog; use name() where the constant name is needed, since
	 * valueOf expects it.
	 */
	@Override
	public String toString()
	{
		return Integer.toString(id);
	}
}
