/*
 * Builds the XML request bodies the client sends to the server. Each method fills a StringBuilder
 * with the same envelope: the XML declaration, To, From, a CreateTime taken from the current time
 * through StringUtils.toDateString, MsgType and Conditions. It then adds a payload for its message
 * type and returns the text. RequestNetMethods posts these bodies over HTTP or hands them to the
 * web service call.
 */
package droid.app.hp.net;

import droid.app.hp.common.StringUtils;

import java.util.Date;

/**
 * 客户端发送给服务器的消息xml组装
 */
public class RequestXmlHelper {

	/**
	 * 获取显示的关注消息记录 存在线程中调用 
	 * 
	 * 传入数据格式：
	 * <xml>
		<To><![CDATA[toUser]]></To>
		<From><![CDATA[fromUser]]></From>
		<CreateTime>" +time+ "</CreateTime>
		<MsgType><![CDATA[attention]]></MsgType>
		<Conditions><![CDATA[{CardType:"+condition+"}　]]></Conditions>
		</xml>
	 * @param toUser 接收者
	 * @param fromUser 发送者
	 * @param condition 条件
	 * @return String
	 */
	public static String requestAttentionMsgXml(String toUser,String fromUser,String condition){
		
		// Arguments go in verbatim with no escaping, and a null argument becomes the text null
		// through string concatenation.
		StringBuilder strBuilder = new StringBuilder();
		// The timestamp is taken when this method runs.
		String time = StringUtils.toDateString(new Date());
		// Unlike the other builders, this one wraps the condition as {CardType:condition} and adds
		// a full-width space inside the CDATA. getShowAttentionMsgs and getMsg use this body.
		strBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><xml>")
		.append("<To><![CDATA["+toUser+"]]></To>")
		.append("<From><![CDATA["+fromUser+"]]></From>")
		.append("<CreateTime>" +time+ "</CreateTime>")
		.append("<MsgType><![CDATA[attention]]></MsgType>")
		.append("<Conditions><![CDATA[{CardType:"+condition+"}　]]></Conditions>")
		.append("</xml>");
		return strBuilder.toString();
	}
	
	/**
	 * 请求发送消息
	 * 传入数据格式：
	 * <xml>
		<To><![CDATA[toUser]]></To>
		<From><![CDATA[fromUser]]></From>
		<CreateTime>" +time+ "</CreateTime>
		<MsgType><![CDATA[text]]></MsgType>
		<Conditions><![CDATA[condition]]></Conditions>
		<Content><![CDATA[content]]></Content>
		</xml>
	 */
	public static String sendTextXml(String toUser,String fromUser,String condition,String content){
		
		// getBarcodeMsg passes its content here, so it goes out as a text message.
		StringBuilder strBuilder = new StringBuilder();
		String time = StringUtils.toDateString(new Date());
		// Conditions is inserted as given here, without the CardType wrapper used for attention
		// requests.
		strBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><xml>")
		.append("<To><![CDATA["+toUser+"]]></To>")
		.append("<From><![CDATA["+fromUser+"]]></From>")
		.append("<CreateTime>" +time+ "</CreateTime>")
		.append("<MsgType><![CDATA[text]]></MsgType>")
		.append("<Conditions><![CDATA["+condition+"]]></Conditions>")
		.append("<Content><![CDATA["+content+"]]></Content>")
		.append("</xml>");
		return strBuilder.toString();
	}
	
	/**
	 * 请求发送图片类型
	 * 传入数据格式：
	 * <xml>
		<To><![CDATA[toUser]]></To>
		<From><![CDATA[fromUser]]></From>
		<CreateTime>" +time+ "</CreateTime>
		<MsgType><![CDATA[image]]></MsgType>
		<Conditions><![CDATA[condition]]></Conditions>
		<Pic><![CDATA[content]]></Pic>
		</xml>
	 */
	public static String sendPicXml(String toUser,String fromUser,String condition,String content){
		
		StringBuilder strBuilder = new StringBuilder();
		String time = StringUtils.toDateString(new Date());
		// Same layout as sendTextXml, except MsgType is image and the content goes in a Pic
		// element.
		strBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><xml>")
		.append("<To><![CDATA["+toUser+"]]></To>")
		.append("<From><![CDATA["+fromUser+"]]></From>")
		.append("<CreateTime>" +time+ "</CreateTime>")
		.append("<MsgType><![CDATA[image]]></MsgType>")
		.append("<Conditions><![CDATA["+condition+"]]></Conditions>")
		.append("<Pic><![CDATA["+content+"]]></Pic>")
		.append("</xml>");	
		return strBuilder.toString();
	}
	
	/**
	 * 发送方位消息给服务器
	 */
	public static String sendLocationXml(String toUser,String fromUser,String condition,String locationX,String locationY,String scale){
		// getLocationMsg supplies the coordinates and scale. eventMsgLocationRequest passes empty
		// strings for all three, which gives empty Location_X, Location_Y and Scale elements.
		StringBuilder strBuilder = new StringBuilder();
		String time = StringUtils.toDateString(new Date());
		// The coordinate and scale elements hold plain text, not CDATA, so their values are
		// written directly as element content.
		strBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><xml>")
		.append("<To><![CDATA["+toUser+"]]></To>")
		.append("<From><![CDATA["+fromUser+"]]></From>")
		.append("<CreateTime>" +time+ "</CreateTime>")
		.append("<MsgType><![CDATA[location]]></MsgType>")
		.append("<Conditions><![CDATA["+condition+"]]></Conditions>")
		.append("<Location_X>" +locationX+ "</Location_X>")
		.append("<Location_Y>"+locationY+"</Location_Y>")
		.append("<Scale>"+scale+"</Scale>")
		.append("</xml>");
		return strBuilder.toString();
	}
	
	
	/**
	 * 点击事件消息事件给服务器
	 * <xml>
	 * <To><![CDATA[toUser]]></To>
	 * <From><![CDATA[fromUser]]></From> 
	 * <CreateTime>" +time+ "</CreateTime>
	 * <MsgType><![CDATA[event]]></MsgType>
	 * <Conditions><![CDATA[condition]]></Conditions>
	 * <Event>EVENT</Event>
	 * <EventKey>EVENTKEY</EventKey> 
	 * </xml>
	 */
	public static String eventXml(String toUser,String fromUser,String condition,String event,String eventKey){
		// Event and EventKey are also plain element text, not CDATA, and the rest of the envelope
		// matches the other builders.
		StringBuilder strBuilder = new StringBuilder();
		String time = StringUtils.toDateString(new Date());
		strBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><xml>")
		.append("<To><![CDATA["+toUser+"]]></To>")
		.append("<From><![CDATA["+fromUser+"]]></From>")
		.append("<CreateTime>" +time+ "</CreateTime>")
		.append("<MsgType><![CDATA[event]]></MsgType>")
		.append("<Conditions><![CDATA["+condition+"]]></Conditions>")
		.append("<Event>" +event+ "</Event>")
		.append("<EventKey>"+eventKey+"</EventKey>")
		.append("</xml>");
		return strBuilder.toString();
	}
}
