/*
 * Describes a message stored through ORMLite. Each field annotated with DatabaseField becomes a
 * table column, and the database assigns id when a row is inserted. The MSG_FOR_ and MSG_STATE_
 * constants are the values used for msgFor and state, but the setters accept any string or int.
 * senderType has no annotation, so it exists only in memory and is not read from the table.
 */
package droid.app.hp.bean;

import com.j256.ormlite.field.DatabaseField;

import droid.app.hp.ui.contacts.Enum_UserType;

/**
 * 消息类
 */
public class MsgHeader extends Entity {

	private static final long serialVersionUID = 1L;
	public static final String MSG_FOR_ATTENTION = "ATTENTION";
	public static final String MSG_FOR_SEARCH = "SEARCH";
	public static final String MSG_FOR_COMMUNICATION = "COMMUNICATION";
	public static final String MSG_FOR_BARCODE = "BARCODE";
	public static final String MSG_FOR_LOCATION = "LOCATION";
	
	@DatabaseField(generatedId = true, unique = true)
	int id;
	@DatabaseField
	private String content;
	@DatabaseField
	private String createTime;
	@DatabaseField
	private String msgType;
	@DatabaseField
	private String reci;
	@DatabaseField
	private String sender;
	/**
	 * Without DatabaseField this value is not written to the table, and a header loaded from the
	 * table leaves it at its default of null.
	 */
	private Enum_UserType senderType;
	@DatabaseField
	private String msgFor;

	@DatabaseField
	private int state; // MSG_STATE_READ, MSG_STATE_UNREAD, MSG_STATE_SENDED, MSG_STATE_UNSEND

	/**
	 * An int field starts at 0, so a header whose state is never set reads as MSG_STATE_UNREAD.
	 */
	public static final int MSG_STATE_READ = 1;
	public static final int MSG_STATE_UNREAD = 0;
	public static final int MSG_STATE_SENDED = 2;
	public static final int MSG_STATE_UNSEND = 3;

    
    /**
     * 本地生成的消息ID
     * **/
	@Override
	public int getId() {
		// Overrides Entity's accessor to return the database-generated column above.
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}    
    
    /**
     * 获取接收方名
     * @return 返回接收方名字符串
     * **/
	public String getReci() {
		return reci;
	}

	 /**
     * 设置接收方名
     * @param reci 接收方名字符串
     * **/
	public void setReci(String reci) {
		this.reci = reci;
	}

    /**
     * 获取发送方名
     * @return 返回发送方名字符串
     * **/
	public String getSender() {
		return sender;
	}

	 /**
     * 设置发送方名
     * @param sender 发送方名字符串
     * **/
	public void setSender(String sender) {
		this.sender = sender;
	}

	public Enum_UserType getSenderType() {
		return senderType;
	}

	public void setSenderType(Enum_UserType senderType) {
		this.senderType = senderType;
	}

    /**
     * 获取创建消息时间戳
     * @return 返回时间戳
     * **/
	public String getCreateTime() {
		return createTime;
	}

	 /**
     * 设置创建消息时间戳
     * @param createTime 时间戳字符串
     * **/
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

    /**
     * 获取消息内容的类型
     * @return 返回消息内容的类型字符串
     * **/
	public String getMsgType() {
		return msgType;
	}

	 /**
     * 设置消息内容的类型
     * @param msgType 消息内容类型字符串
     * **/
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

    /**
     * 获取消息内容
     * @return 返回消息内容
     * **/
	public String getContent() {
		return content;
	}

	 /**
     * 设置消息内容
     * @param content 消息内容
     * **/
	public void setContent(String content) {
		this.content = content;
	}

	public String getMsgFor() {
		return msgFor;
	}

	public void setMsgFor(String msgFor) {
		this.msgFor = msgFor;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
