package droid.app.hp.net;

import droid.app.hp.bean.AttentionAccount;
import droid.app.hp.bean.HotMsg;
import droid.app.hp.bean.ResponseMsg;
import droid.app.hp.common.NetUtil;
import droid.app.hp.ui.contacts.Enum_ServiceType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 网络请求的方法实现
 */
public class RequestNetMethods {

	/**
	 * 获取显示的关注消息记录 存在线程中调用
	 * @param toUser 关注的账号
	 * @param fromUser 发送者
	 * @param condition 条件
	 * @return
	 * @throws Exception
	 */
	public static List<ResponseMsg> getShowAttentionMsgs(AttentionAccount toUser,String fromUser,String condition)throws Exception {
		// Built before the service type is checked, so the XML is assembled even when no request
		// follows.
		String reqXml = RequestXmlHelper.requestAttentionMsgXml(toUser.getAccount(), fromUser,condition);//组装xml数据
		String ans = null;
		//判断该账号是http的还是webService的
		if(Enum_ServiceType.http.toString().equals(toUser.getServiceType())){
			// The service type is compared with the enum names; any other value, including null,
			// sends nothing.
			ans = NetUtil.postXMLReq(toUser.getUrl(), reqXml);
		}else if(Enum_ServiceType.webservice.toString().equals(toUser.getServiceType())){
			ans = NetUtil.CallWebService(toUser.getUrl(),toUser.getNameSpace(), toUser.getServiceName(), reqXml);
		}
		return ResponseXmlHelper.parse(ans);//返回的消息列表集合
	}

	/**
	 * 获取一个热点消息 存在线程中调用
	 * @return
	 * @throws Exception
	 */
	public static List<HotMsg> getHotMsg()throws Exception {
		// Empty unless the service returns a non-null answer.
		List<HotMsg> list = new ArrayList<HotMsg>();
		String url=RequestParamConfig.url;
		String serviceSpace=RequestParamConfig.SERVICE_SPACE;
		String methodName=RequestParamConfig.GET_SHOW_HOT_MSG;
		
		// Passes null as the request body; this call sends only the method name.
		String ans = NetUtil.CallWebService(url, serviceSpace, methodName, null);
		
		if(ans!=null){
			List<Map<String,Object>> maps = ResponseXmlHelper.records(ans, "HotMsg");
			for(Map<String,Object> map:maps){
				HotMsg msg = new HotMsg();
				// Integer.parseInt throws NumberFormatException on a missing or non-numeric "Id",
				// and that ends the whole call.
				msg.setId(Integer.parseInt((String) map.get("Id")));
				msg.setfrom((String) map.get("From"));
				msg.setTitle((String) map.get("Title"));
				msg.setContent((String) map.get("Content"));
				// Same rule as Id: ReadCount must be a numeric string.
				msg.setReadCount(Integer.parseInt((String) map.get("ReadCount")));//读取数
				msg.setUrl((String) map.get("Url"));
				msg.setTime((String) map.get("Time"));
				list.add(msg);
			}
		}
		
		return list;
	}
	
	/**
	 * 获取更多消息记录 存在线程中调用
	 * @param toUser 接收者
	 * @param fromUser 发送者
	 * @param condition 条件
	 * @return
	 * @throws Exception
	 */
	public static List<ResponseMsg> getMsg(String toUser,String fromUser,String condition)throws Exception {
		String url="";
		String serviceSpace="";
		String methodName=RequestParamConfig.GET_MORE_MSG;
		
		// Reuses the attention XML format; only the method name differs from the attention
		// request.
		String reqXml = RequestXmlHelper.requestAttentionMsgXml(toUser, fromUser,condition);
		
		return ResponseXmlHelper.parse(NetUtil.CallWebService(url, serviceSpace, methodName, reqXml));//返回的消息列表集合
	}


	/**
	 * 发送本地信息
	 * @param toUser
	 * @param fromUser
	 * @param condition
	 * @param locationX
	 * @param locationY
	 * @param scale
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static List<ResponseMsg> getLocationMsg(String toUser,String fromUser,String condition,String locationX,String locationY,String scale,String url)throws Exception {
		String reqXml = RequestXmlHelper.sendLocationXml(toUser, fromUser, condition,locationX, locationY, scale);//组装xml数据
		// Prints the full request, including user names, to standard output.
		System.out.println("locMsg--reqXml:"+reqXml);
		return ResponseXmlHelper.parse(NetUtil.postXMLReq(url, reqXml));//返回的消息列表集合
	}


	/**
	 * 菜单点击事件 上传位置信息
	 * @param toUser
	 * @param fromUser
	 * @param condition
	 * @param event
	 * @param eventKey
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static List<ResponseMsg> eventMsgLocationRequest(String toUser,String fromUser,String condition,String event,String eventKey,String url)throws Exception {
		// Location fields go out as empty strings; event and eventKey are not put into this XML.
		String reqXml = RequestXmlHelper.sendLocationXml(toUser, fromUser, condition,"","","");//组装xml数据
		System.out.println("eventMsgLoc----->xml:"+reqXml);
		return ResponseXmlHelper.parse(NetUtil.postXMLReq(url, reqXml));//返回的消息列表集合
	}


	/**
	 * 获取返回的商品信息消息
	 * @param toUser
	 * @param fromUser
	 * @param condition
	 * @param content
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static List<ResponseMsg> getBarcodeMsg(String toUser,String fromUser,String condition,String content,String url)throws Exception {
		// The barcode content is sent as a plain text message.
		String reqXml = RequestXmlHelper.sendTextXml(toUser, fromUser, condition, content);//组装xml数据
		System.out.println("getBarcodeMsg----->xml:"+reqXml);
		return ResponseXmlHelper.parse(NetUtil.postXMLReq(url, reqXml));//返回的消息列表集合
	}
}
