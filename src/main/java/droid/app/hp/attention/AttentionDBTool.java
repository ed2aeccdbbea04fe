/*
 * Static ORMLite helpers for the followed-accounts table, where each row is scoped to its owning
 * user by myAccount and matched by account within that user. Queries return rows in id order,
 * optionally one page of PAGE_SIZE, and updates change only the named columns. updateEveryDay
 * merges a server list into the user's rows, updating, adding and deleting so the table ends up
 * matching that list.
 */
package droid.app.hp.attention;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import droid.app.hp.bean.AttentionAccount;
import droid.app.hp.common.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Static helpers for the followed accounts table; every row belongs to one user (myAccount).
 */
public class AttentionDBTool {

	/**
	 * 每页的关注账号数
	 */
	public static final int PAGE_SIZE = 5;

	private static Dao<AttentionAccount, Integer> getDao(Context context) throws SQLException {
		// Each call fetches the helper through OpenHelperManager and asks it for the
		// followed-account DAO.
		return OpenHelperManager.getHelper(context, DatabaseHelper.class).getAttenAccountDao();
	}

	/**
	 * 添加关注账号
	 */
	public static int add(AttentionAccount aa, Context context) throws SQLException {
		return getDao(context).create(aa);
	}

	/**
	 * 删除关注账号；返回删除的行数
	 */
	public static int delete(String account, String myAccount, Context context) throws SQLException {
		DeleteBuilder<AttentionAccount, Integer> deleter = getDao(context).deleteBuilder();
		// Both account and myAccount must match, so the same account followed by another user is
		// untouched.
		Where<AttentionAccount, Integer> where = deleter.where();
		where.eq("account", account);
		where.and();
		where.eq("myAccount", myAccount);
		deleter.prepare();
		return deleter.delete();
	}

	/**
	 * 用户关注的全部账号，按添加顺序
	 */
	public static List<AttentionAccount> getAll(Context context, String myAccount) throws SQLException {
		QueryBuilder<AttentionAccount, Integer> queryer = getDao(context).queryBuilder();
		queryer.where().eq("myAccount", myAccount);
		queryer.orderBy("id", true);
		queryer.prepare();
		return queryer.query();
	}

	/**
	 * 分页查询用户关注的账号，每页PAGE_SIZE个，pageNo从1开始
	 */
	public static List<AttentionAccount> getAll(Context context, String myAccount, int pageNo) throws SQLException {
		QueryBuilder<AttentionAccount, Integer> queryer = getDao(context).queryBuilder();
		queryer.where().eq("myAccount", myAccount);
		queryer.orderBy("id", true);
		// Cast before multiplying; page 1 gives offset 0 and page 3 gives offset 10 with limit 5,
		// i.e. rows 11 to 15.
		queryer.offset((long) (pageNo - 1) * PAGE_SIZE);
		queryer.limit((long) PAGE_SIZE);
		queryer.prepare();
		return queryer.query();
	}

	/**
	 * 查询一个关注账号，没有时返回null
	 */
	public static AttentionAccount get(String account, String myAccount, Context context) throws SQLException {
		QueryBuilder<AttentionAccount, Integer> queryer = getDao(context).queryBuilder();
		Where<AttentionAccount, Integer> where = queryer.where();
		where.eq("account", account);
		where.and();
		where.eq("myAccount", myAccount);
		queryer.prepare();
		// Null when nothing matches; if several rows match, only the first is returned.
		return queryer.queryForFirst();
	}

	/**
	 * 首页展示（top为true）或不展示的关注账号，按添加顺序
	 */
	public static List<AttentionAccount> getTops(String myAccount, boolean top, Context context) throws SQLException {
		QueryBuilder<AttentionAccount, Integer> queryer = getDao(context).queryBuilder();
		Where<AttentionAccount, Integer> where = queryer.where();
		where.eq("myAccount", myAccount);
		where.and();
		where.eq("top", top);
		queryer.orderBy("id", true);
		queryer.prepare();
		return queryer.query();
	}

	/**
	 * 是否为首页展示的关注账号
	 */
	public static boolean isShowTop(Context context, String account, String myAccount) throws SQLException {
		AttentionAccount aa = get(account, myAccount, context);
		// A missing row counts as not shown on the home page.
		return aa != null && aa.isTop();
	}

	/**
	 * 设置是否首页展示，并记录修改时间
	 */
	public static int updateTop(String account, String myAccount, boolean top, Date date, Context context) throws SQLException {
		UpdateBuilder<AttentionAccount, Integer> updater = getDao(context).updateBuilder();
		// Only top and date change, and other columns such as setCondition are kept; returns the
		// rows updated, 0 when no row matches.
		updater.updateColumnValue("top", top);
		updater.updateColumnValue("date", date);
		Where<AttentionAccount, Integer> where = updater.where();
		where.eq("account", account);
		where.and();
		where.eq("myAccount", myAccount);
		updater.prepare();
		return updater.update();
	}

	/**
	 * 保存选择的条件（Json字符串）
	 */
	public static int updateSelCondition(String myAccount, String account, String setCondition, Context context) throws SQLException {
		UpdateBuilder<AttentionAccount, Integer> updater = getDao(context).updateBuilder();
		// Stored as given, without checking that it is valid JSON.
		updater.updateColumnValue("setCondition", setCondition);
		Where<AttentionAccount, Integer> where = updater.where();
		where.eq("account", account);
		where.and();
		where.eq("myAccount", myAccount);
		updater.prepare();
		return updater.update();
	}

	/**
	 * 用服务器返回的关注列表更新本地表：已有的账号更新名称、条件和服务信息（保留选择的条件和首页展示），
	 * 新的账号加入（首页展示不足两个时设为首页展示），列表中没有的账号删除。
	 */
	public static void updateEveryDay(String myAccount, List<AttentionAccount> list, Context context) throws SQLException {
		Dao<AttentionAccount, Integer> dao = getDao(context);
		List<AttentionAccount> locals = getAll(context, myAccount);
		List<String> accounts = new ArrayList<String>();
		// The home-page count starts from existing rows, so new accounts only fill whatever is
		// left of the two slots.
		int tops = 0;
		for (AttentionAccount local : locals) {
			if (local.isTop()) {
				tops++;
			}
		}
		for (AttentionAccount aa : list) {
			accounts.add(aa.getAccount());
			AttentionAccount local = null;
			for (AttentionAccount l : locals) {
				// Linear search by account for each incoming item, so the work grows with the
				// product of both list sizes.
				if (l.getAccount() != null && l.getAccount().equals(aa.getAccount())) {
					local = l;
					break;
				}
			}
			if (local != null) {
				// Only server-side fields are copied; top, date and setCondition on the local row
				// stay as they are.
				local.setAccountName(aa.getAccountName());
				local.setAllCondition(aa.getAllCondition());
				local.setServiceType(aa.getServiceType());
				local.setNameSpace(aa.getNameSpace());
				local.setServiceName(aa.getServiceName());
				local.setUrl(aa.getUrl());
				dao.update(local);
			} else {
				aa.setMyAccount(myAccount);
				aa.setDate(new Date());
				// E.g. with one local top row and two new accounts, the first becomes top (count
				// reaches 2) and the second does not.
				aa.setTop(tops < 2);
				if (aa.isTop()) {
					tops++;
				}
				dao.create(aa);
			}
		}
		for (AttentionAccount local : locals) {
			// tops was counted before this pass, so a top row deleted here still used one of the
			// two slots for new rows in this run.
			if (!accounts.contains(local.getAccount())) {
				dao.delete(local);
			}
		}
	}
}
