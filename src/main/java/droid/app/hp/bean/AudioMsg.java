/*
 * Audio message content with two addresses, a normal one and a high-quality one, behind plain
 * accessors that check neither.
 */
package droid.app.hp.bean;

/**
 * 语音消息内容：普通和高品质地址
 */
public class AudioMsg extends IMsgConent {
	private static final long serialVersionUID = 1L;
	private String audioUrl;
	private String hqAudioUrl;

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public String getHqAudioUrl() {
		return hqAudioUrl;
	}

	public void setHqAudioUrl(String hqAudioUrl) {
		this.hqAudioUrl = hqAudioUrl;
	}
}
