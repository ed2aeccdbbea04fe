/*
 * Sends XML bodies through NetTool.post. postXMLReq posts a given body as text/xml, and
 * CallWebService wraps one string argument in a SOAP 1.1 envelope and adds the SOAPAction header.
 * Both share post's address rewriting, timeouts and exception on a non-200 status.
 */
package droid.app.hp.common;

import java.util.HashMap;
import java.util.Map;

/**
 * XML请求工具类：直接POST请求体，或以SOAP 1.1调用WebService，须在子线程中调用
 */
public class NetUtil {

	/**
	 * POST原始请求体(UTF-8)，返回响应内容
	 */
	public static String postXMLReq(String url, String body) throws Exception {
		return NetTool.post(url, "text/xml; charset=UTF-8", body.getBytes("UTF-8"), null);
	}

	/**
	 * 调用WebService方法methodName(命名空间nameSpace)，xml作为唯一的字符串参数"xml"传递(为null时不带参数)，返回响应内容
	 */
	public static String CallWebService(String url, String nameSpace, String methodName, String xml) throws Exception {
		// The namespace becomes the default xmlns of the method element. SOAPAction joins the
		// namespace and method name with no separator, so namespace "ns/" with method "Get" gives
		// "ns/Get".
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + methodName + " xmlns=\"" + nameSpace + "\">"
				+ (xml == null ? "" : "<xml>" + escape(xml) + "</xml>")
				+ "</" + methodName + "></soap:Body></soap:Envelope>";
		Map<String, String> headers = new HashMap<String, String>();
		// SOAP 1.1 names the operation in the SOAPAction header as well.
		headers.put("SOAPAction", "\"" + nameSpace + methodName + "\"");
		return NetTool.post(url, "text/xml; charset=utf-8", envelope.getBytes("UTF-8"), headers);
	}

	private static String escape(String s) {
		// '&' is replaced first so the entities added after it are not escaped again. For example,
		// "a<b&c" becomes "a&lt;b&amp;c".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
