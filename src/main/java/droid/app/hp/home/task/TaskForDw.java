/*
 * Wraps a TaskForLeader so this task type reuses the leader task format: parse turns each parsed
 * leader task into one TaskForDw, and every getter delegates to the wrapped task.
 */
package droid.app.hp.home.task;

import droid.app.hp.bean.Entity;

import java.util.LinkedList;
import java.util.List;

/**
 * 代维的任务：与领导的任务同一格式
 */
public class TaskForDw extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * Set only by parse, so the getters need an instance produced there.
	 */
	private TaskForLeader task;

	public String getTitle() {
		return task.getTitle();
	}

	public String getContent() {
		return task.getContent();
	}

	public String getIcon() {
		return task.getIcon();
	}

	public String getAction() {
		return task.getAction();
	}

	public String getAppid() {
		return task.getAppid();
	}

	public static List<TaskForDw> parse(String result) throws Exception {
		List<TaskForDw> list = new LinkedList<TaskForDw>();
		for (TaskForLeader t : TaskForLeader.parse(result)) {
			TaskForDw dw = new TaskForDw();
			dw.task = t;
			list.add(dw);
		}
		return list;
	}
}
