/*
 * Feeds ResponseXmlHelper.parse with XML replies and checks the messages it builds. msg wraps a
 * typed body in the shared header of receiver, sender, creation time and type. ARTICLES holds two
 * items, the second carrying only a plain title. One test parses a msgs root holding one message
 * of each of six types and checks headers and typed content. The other checks a bare single
 * message and two empty replies.
 */
package droid.app.hp.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

import droid.app.hp.bean.AttentionMsg;
import droid.app.hp.bean.AudioMsg;
import droid.app.hp.bean.LocationMsg;
import droid.app.hp.bean.MsgHeader;
import droid.app.hp.bean.PicMsg;
import droid.app.hp.bean.PicTextMsg;
import droid.app.hp.bean.ResponseMsg;
import droid.app.hp.bean.TextMsg;

public class ResponseXmlHelperTest {

	private static String msg(String type, String body) {
		// The receiver goes in To and the sender in From; the header must map them to getReci and
		// getSender respectively, not by document order.
		return "<xml><To><![CDATA[zhangsan]]></To><From><![CDATA[yunwei]]></From><CreateTime>2026-12-12 10:00:00</CreateTime>"
				+ "<MsgType><![CDATA[" + type + "]]></MsgType>" + body + "</xml>";
	}

	private static final String ARTICLES = "<Articles><item><Title><![CDATA[割接通知]]></Title><Description><![CDATA[今晚十点]]></Description>"
			+ "<PicUrl><![CDATA[http://h/a.png]]></PicUrl><Url><![CDATA[http://h/a]]></Url></item><item><Title>周报</Title></item></Articles>";

	@Test
	public void everyMessageTypeGetsItsContent() throws Exception {
		// List order follows document order, which the index-based casts below rely on: text,
		// image, news, attention, audio, location.
		List<ResponseMsg> list = ResponseXmlHelper.parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?><msgs>"
				+ msg("text", "<Content><![CDATA[你好]]></Content>") + msg("image", "<Pic><![CDATA[http://h/p.jpg]]></Pic>")
				+ msg("news", ARTICLES) + msg("attention", ARTICLES)
				+ msg("audio", "<AudioUrl>http://h/a.mp3</AudioUrl><HQAudioUrl>http://h/hq.mp3</HQAudioUrl>")
				+ msg("location", "<Location_X>30.27</Location_X><Location_Y>120.15</Location_Y><Scale>14</Scale><Label>西湖</Label>") + "</msgs>");
		// news and attention carry the same articles but must yield PicTextMsg and AttentionMsg;
		// the header's msgFor is checked on the text message and on the attention message.
		assertEquals(6, list.size());
		MsgHeader header = list.get(0).getMsgHeader();
		assertEquals("yunwei", header.getSender());
		assertEquals("zhangsan", header.getReci());
		assertEquals("2026-12-12 10:00:00", header.getCreateTime());
		assertEquals(MsgHeader.MSG_FOR_COMMUNICATION, header.getMsgFor());
		assertEquals("你好", ((TextMsg) list.get(0).getContent()).getContent());
		assertEquals("http://h/p.jpg", ((PicMsg) list.get(1).getContent()).getPic());
		PicTextMsg news = (PicTextMsg) list.get(2).getContent();
		assertEquals(2, news.getArticles().size());
		assertEquals("今晚十点", news.getArticles().get(0).getDescription());
		assertEquals("http://h/a", news.getArticles().get(0).getUrl());
		assertEquals("周报", news.getArticles().get(1).getTitle());
		assertEquals("割接通知", ((AttentionMsg) list.get(3).getContent()).getArticles().get(0).getTitle());
		assertEquals(MsgHeader.MSG_FOR_ATTENTION, list.get(3).getMsgHeader().getMsgFor());
		assertEquals("http://h/hq.mp3", ((AudioMsg) list.get(4).getContent()).getHqAudioUrl());
		LocationMsg loc = (LocationMsg) list.get(5).getContent();
		// Latitude is kept as the Location_X string, not converted to a number.
		assertEquals("30.27", loc.getLoc().getLatitude());
		assertEquals("西湖", loc.getLoc().getAddrStr());
	}

	@Test
	public void aSingleMessageOrAnEmptyReply() throws Exception {
		// A lone xml message without a msgs wrapper still parses into a one-element list.
		assertEquals("text", ResponseXmlHelper.parse(msg("text", "<Content>hi</Content>")).get(0).type());
		// An empty string and a root without messages both give an empty list rather than an
		// exception.
		assertTrue(ResponseXmlHelper.parse("").isEmpty());
		assertTrue(ResponseXmlHelper.parse("<msgs></msgs>").isEmpty());
	}
}
