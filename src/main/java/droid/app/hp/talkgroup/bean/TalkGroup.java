/*
 * A discussion group with its id, name, description, topic and member counts, and its creation
 * time as a string. TalkGroupAct gets these from a paged list. It passes one to TopicListAct as
 * the serializable extra "talkGroup", and that screen reads the group's tgId and name.
 */
package droid.app.hp.talkgroup.bean;

import droid.app.hp.bean.Entity;

/**
 * 讨论组
 */
public class TalkGroup extends Entity {

	private static final long serialVersionUID = 1L;

	private String tgId;

	private String name;

	private String info;

	private int topicNums;//话题数

	private int memberNum;//成员数

	private String createTime;

	public String getTgId() {
		return tgId;
	}

	public void setTgId(String tgId) {
		this.tgId = tgId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getTopicNums() {
		return topicNums;
	}

	public void setTopicNums(int topicNums) {
		this.topicNums = topicNums;
	}

	public int getMemberNum() {
		return memberNum;
	}

	public void setMemberNum(int memberNum) {
		this.memberNum = memberNum;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
