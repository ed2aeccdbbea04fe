/*
 * Parses server XML replies: parse turns every <xml> element into a ResponseMsg, reading To, From,
 * CreateTime and MsgType into a MsgHeader and letting content build the body for that type.
 * records serves another reply shape, mapping each element of a given name to its child elements'
 * text. Both rely on text, which returns a tag's trimmed text or an empty string.
 */
package droid.app.hp.net;

import droid.app.hp.bean.Article;
import droid.app.hp.bean.AttentionMsg;
import droid.app.hp.bean.AudioMsg;
import droid.app.hp.bean.Constant;
import droid.app.hp.bean.Enum_ARTICLE_TARGET_TYPE;
import droid.app.hp.bean.IMsgConent;
import droid.app.hp.bean.Location;
import droid.app.hp.bean.LocationMsg;
import droid.app.hp.bean.MsgHeader;
import droid.app.hp.bean.PicMsg;
import droid.app.hp.bean.PicTextMsg;
import droid.app.hp.bean.ResponseMsg;
import droid.app.hp.bean.TextMsg;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 服务器返回的消息xml解析：一条或多条与请求同样格式的<xml>消息(To、From、CreateTime、MsgType及各类型的元素)，
 * 图文和关注消息带Articles/item(Title、Description、PicUrl、Url，可有TargetType)
 */
public class ResponseXmlHelper {

	/**
	 * 解析出的消息列表；空的返回得到空列表
	 */
	public static List<ResponseMsg> parse(String xml) throws Exception {
		List<ResponseMsg> list = new ArrayList<ResponseMsg>();
		// Null or blank input returns the empty list without invoking the XML parser.
		if (xml == null || xml.trim().length() == 0) {
			return list;
		}
		// The trimmed text is parsed as UTF-8; getElementsByTagName searches the whole document,
		// so every <xml> element is taken, in document order.
		NodeList msgs = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.trim().getBytes("UTF-8"))).getElementsByTagName("xml");
		for (int i = 0; i < msgs.getLength(); i++) {
			Element e = (Element) msgs.item(i);
			MsgHeader header = new MsgHeader();
			header.setReci(text(e, "To"));
			header.setSender(text(e, "From"));
			header.setCreateTime(text(e, "CreateTime"));
			String type = text(e, "MsgType");
			header.setMsgType(type);
			// Only the attention type marks a message for attention; every other type, unknown
			// ones included, counts as communication.
			header.setMsgFor(Constant.MSG_TYPE_ATTENTION.equals(type) ? MsgHeader.MSG_FOR_ATTENTION : MsgHeader.MSG_FOR_COMMUNICATION);
			ResponseMsg msg = new ResponseMsg();
			msg.setMsgHeader(header);
			// content returns null for an unrecognised MsgType, so such a message is still added,
			// with a header but no body.
			msg.setContent(content(e, type));
			list.add(msg);
		}
		return list;
	}

	private static IMsgConent content(Element e, String type) {
		if (Constant.MSG_TYPE_TEXT.equals(type)) {
			TextMsg text = new TextMsg();
			text.setContent(text(e, "Content"));
			return text;
		} else if (Constant.MSG_TYPE_PIC.equals(type)) {
			PicMsg pic = new PicMsg();
			pic.setPic(text(e, "Pic"));
			return pic;
		} else if (Constant.MSG_TYPE_AUDIO.equals(type)) {
			AudioMsg audio = new AudioMsg();
			audio.setAudioUrl(text(e, "AudioUrl"));
			audio.setHqAudioUrl(text(e, "HQAudioUrl"));
			return audio;
		} else if (Constant.MSG_TYPE_LOCATION.equals(type)) {
			LocationMsg loc = new LocationMsg();
			loc.setLoc(new Location(text(e, "Label"), text(e, "Location_X"), text(e, "Location_Y"), text(e, "Scale")));
			return loc;
		} else if (Constant.MSG_TYPE_NEWS.equals(type) || Constant.MSG_TYPE_ATTENTION.equals(type)) {
			// AttentionMsg is assignable to PicTextMsg, so news and attention messages fill the
			// same article list.
			PicTextMsg news = Constant.MSG_TYPE_NEWS.equals(type) ? new PicTextMsg() : new AttentionMsg();
			NodeList items = e.getElementsByTagName("item");
			for (int i = 0; i < items.getLength(); i++) {
				Element item = (Element) items.item(i);
				Article article = new Article();
				article.setTitle(text(item, "Title"));
				article.setDescription(text(item, "Description"));
				article.setPicUrl(text(item, "PicUrl"));
				article.setUrl(text(item, "Url"));
				// An empty or absent TargetType leaves the target unset; a non-empty one must
				// equal an Enum_ARTICLE_TARGET_TYPE constant name, otherwise valueOf throws
				// IllegalArgumentException and the whole parse fails.
				if (text(item, "TargetType").length() > 0) {
					article.setTargetType(Enum_ARTICLE_TARGET_TYPE.valueOf(text(item, "TargetType")));
				}
				news.getArticles().add(article);
			}
			return news;
		}
		return null;
	}

	/**
	 * WebService返回中名为name的各条记录，每条为其子元素名到文本的映射
	 */
	public static List<Map<String, Object>> records(String xml, String name) throws Exception {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// xml must be non-null here; unlike parse, it is trimmed without a check.
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.trim().getBytes("UTF-8"))).getElementsByTagName(name);
		for (int i = 0; i < nodes.getLength(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Only direct child elements become entries and other nodes are skipped; a repeated
			// name keeps the last value, e.g. <row><A>1</A><A>2</A></row> gives {A=2}.
			for (Node n = nodes.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					map.put(n.getNodeName(), n.getTextContent().trim());
				}
			}
			list.add(map);
		}
		return list;
	}

	/** The text of the first child element with that name, or "" when there is none. */
	private static String text(Element e, String name) {
		NodeList nodes = e.getElementsByTagName(name);
		// The search covers all descendants, not only children, in document order, so the first
		// match may sit deeper inside the element.
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}
}
