/*
 * Abstract base for messages: it holds a header and a content, leaves direction to subclasses, and
 * takes both type and identity from the header's fields.
 */
package droid.app.hp.bean;

/**
 * 所有的消息继承与该类
 * 
 */
public abstract class AbstractMsg extends Entity implements IMsg {

	private static final long serialVersionUID = 1L;
	private MsgHeader msgHeader;
	private IMsgConent content;

	public MsgHeader getMsgHeader() {
		return msgHeader;
	}

	public void setMsgHeader(MsgHeader msgHeader) {
		this.msgHeader = msgHeader;
	}

	public IMsgConent getContent() {
		return content;
	}

	public void setContent(IMsgConent content) {
		this.content = content;
	}

	@Override
	abstract public int direction();

	/**
	 * A message read again from the database is the one already shown when its header id matches.
	 */
	@Override
	public boolean equals(Object o) {
		// When either header is missing, or this header's id is 0, equality falls back to
		// identity, so an unsaved message only equals itself.
		if (!(o instanceof AbstractMsg) || msgHeader == null || ((AbstractMsg) o).msgHeader == null || msgHeader.getId() == 0) {
			return this == o;
		}
		return msgHeader.getId() == ((AbstractMsg) o).msgHeader.getId();
	}

	@Override
	public int hashCode() {
		// Hashes by header id, so two messages equal by id share a hash.
		return msgHeader == null ? 0 : msgHeader.getId();
	}

	@Override
	public String type() {
		// A message without a header reports "unknown".
		return getMsgHeader() == null ? "unknown" : getMsgHeader().getMsgType();
	}

}
