/*
 * Static helpers that read and write ShortCutStart rows through the DAO cached in DatabaseHelper,
 * which each call fetches from OpenHelperManager. Most queries also filter on account and on the
 * current area from AppContext, which keeps shortcuts separate per user and per area. add refuses
 * to insert a row that already exists for the same app, account and area and returns -123 in that
 * case. The other write methods return ORMLite's count of affected rows, and the read methods
 * return the matching rows.
 */
package droid.app.hp.common.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import droid.app.hp.AppContext;
import droid.app.hp.apps.MyApp;
import droid.app.hp.bean.ShortCutStart;

import java.sql.SQLException;
import java.util.List;

public class ShortCutStartDBTool {
	
	/**
	 * The duplicate check compares appId and account taken from sss with AppContext's current
	 * area. When no match exists, create returns the inserted-row count, which is 1 for a single
	 * row, so callers can tell it apart from -123.
	 */
	public static int add(ShortCutStart sss, Context context) throws SQLException{
		Log.d(ShortCutStartDBTool.class.getSimpleName(), "add sss="+sss);
		DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		Dao<ShortCutStart, Integer> sssDao = dbHelper.getShortCutStartDao();
		QueryBuilder<ShortCutStart, Integer> queryer = sssDao.queryBuilder();
		Where<ShortCutStart, Integer> where = queryer.where();
		where.eq("appId", sss.getAppId());
		where.and();
		where.eq("account", sss.getAccount());
		where.and();
		where.eq("area", AppContext.getArea());
		queryer.prepare();
		
		// already present for this account and area
		if(queryer.query().size()>0) return -123;
		
		return sssDao.create(sss);
	}
	
	/**
	 * ORMLite updateId sets the stored id of sss's row to the id passed in; here that is sss's own
	 * id. The method returns the number of rows changed.
	 */
	public static int update(ShortCutStart sss, Context context) throws SQLException{
		Log.d(ShortCutStartDBTool.class.getSimpleName(), "add sss="+sss);
		DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		Dao<ShortCutStart, Integer> sssDao = dbHelper.getShortCutStartDao();
		return sssDao.updateId(sss, sss.getId());
	}
	
	/**
	 * Uses the logged-in account, whereas getInternalAll takes the account as an argument; both
	 * always use the current area and return an empty list when nothing matches.
	 */
	public static List<ShortCutStart> getAll(Context context) throws SQLException{
		
		DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		Dao<ShortCutStart, Integer> sssDao = dbHelper.getShortCutStartDao();
		QueryBuilder<ShortCutStart, Integer> queryer = sssDao.queryBuilder();

		Where<ShortCutStart, Integer> where = queryer.where();
		where.eq("account",AppContext.getUserAccount());
		where.and();
		where.eq("area", AppContext.getArea());
		queryer.prepare();
		return queryer.query();
	}
	
	public static List<ShortCutStart> getInternalAll(Context context,String account) throws SQLException{
		
		DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		Dao<ShortCutStart, Integer> sssDao = dbHelper.getShortCutStartDao();
		QueryBuilder<ShortCutStart, Integer> queryer = sssDao.queryBuilder();
		Where<ShortCutStart, Integer> where = queryer.where();
		where.eq("account",account);
		where.and();
		where.eq("area", AppContext.getArea());
		queryer.prepare();
		return queryer.query();
	}
	
	/**
	 * The id alone would pick the row, but account and area must also match, so a row belonging to
	 * another user or area stays; the result is 0 in that case.
	 */
	public static int delete(ShortCutStart scs, Context context) throws SQLException{
		DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		Dao<ShortCutStart, Integer> sssDao = dbHelper.getShortCutStartDao();
		DeleteBuilder<ShortCutStart, Integer> deleter = sssDao.deleteBuilder();
		Where<ShortCutStart, Integer> where = deleter.where();
		where.eq("id", scs.getId());
		where.and();
		where.eq("account", scs.getAccount());
		where.and();
		where.eq("area", AppContext.getArea());
		deleter.prepare();
		return deleter.delete();
	}
	
	
	/**
	 * Removes every shortcut of this app for the current user and area, so duplicates under
	 * different ids are all deleted.
	 */
	public static int deleteByMyApp(MyApp app, Context context) throws SQLException{
		DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		Dao<ShortCutStart, Integer> sssDao = dbHelper.getShortCutStartDao();
		DeleteBuilder<ShortCutStart, Integer> deleter = sssDao.deleteBuilder();
		Where<ShortCutStart, Integer> where = deleter.where();
		where.eq("appId", app.getAppId());
		where.and();
		where.eq("account", AppContext.getUserAccount());
		where.and();
		where.eq("area", AppContext.getArea());
		deleter.prepare();
		return deleter.delete();
	}
	
	/**
	 * Unlike add, this does no duplicate check and no transaction, so if an insert throws partway,
	 * the rows created before it remain.
	 */
	public static void addDefault(List<ShortCutStart> sssList, Context context) throws SQLException{
		DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		Dao<ShortCutStart, Integer> sssDao = dbHelper.getShortCutStartDao();
		for(ShortCutStart sss:sssList)
			sssDao.create(sss);		
	}
	
}
