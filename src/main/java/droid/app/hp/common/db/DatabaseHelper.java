/*
 * An OrmLite helper that owns the SQLite database zsmh.db at version 3. On first open it creates
 * tables for five entity classes, and it builds one DAO per entity lazily and then reuses it.
 * Callers get the helper, for example through OpenHelperManager as ShortCutStartDBTool does, and
 * then ask it for a DAO. getLocalApp uses the BaseApp DAO together with the current user and area
 * from AppContext to return that user's apps. On a version upgrade only the BaseApp table is
 * dropped and rebuilt, so its rows are lost while the other tables keep their data.
 */
package droid.app.hp.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import droid.app.hp.AppContext;
import droid.app.hp.api.aidl.remoteservice.SharedVar;
import droid.app.hp.bean.AttentionAccount;
import droid.app.hp.bean.MsgHeader;
import droid.app.hp.bean.ShortCutStart;
import droid.app.hp.repository.BaseApp;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = DatabaseHelper.class.getName();
	
	private static final String DATABASE_NAME = "zsmh.db";
	// 数据库版本
	private static final int DATABASE_VERSION = 3;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	private Dao<MsgHeader, Integer> msgDao = null;

	private Dao<AttentionAccount, Integer> attenAccountDao;

	private Dao<ShortCutStart, Integer> shortCutStartDao;

	private Dao<SharedVar, Integer> sharedVarDao = null;

	private Dao<BaseApp, Integer> baseAppDao = null;

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			// All five creations share one try block, so if one throws, the later tables are not
			// created and the error is only logged.
			TableUtils.createTable(connectionSource, ShortCutStart.class);
			TableUtils.createTable(connectionSource, SharedVar.class);
			TableUtils.createTable(connectionSource, BaseApp.class);
			TableUtils.createTable(connectionSource, MsgHeader.class);
			TableUtils.createTable(connectionSource, AttentionAccount.class);
		} catch (SQLException e) {
			Log.e(TAG, "Unable to create datbases", e);
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVer, int newVer) {
		try {
			// This runs whatever oldVer and newVer are: BaseApp is dropped (the true flag ignores
			// errors while dropping) and then recreated empty, and the other tables are left as
			// they are.
			TableUtils.dropTable(connectionSource, BaseApp.class, true);
			TableUtils.createTable(connectionSource, BaseApp.class);
		} catch (Exception e) {
			Log.d(TAG, "更新失败");
		}
	}

	@Override
	public void close() {
		super.close();
		// Only the message DAO cache is cleared here; the other DAO fields keep their instances
		// across close.
		msgDao = null;
	}

	/**
	 * Each DAO getter creates its DAO on the first call and returns the same cached instance on
	 * later calls.
	 */
	public Dao<MsgHeader, Integer> getMsgDao() throws SQLException {
		if (msgDao == null) {
			msgDao = getDao(MsgHeader.class);
		}
		return msgDao;
	}

	public Dao<AttentionAccount, Integer> getAttenAccountDao() throws SQLException {
		if (attenAccountDao == null) {
			attenAccountDao = getDao(AttentionAccount.class);
		}
		return attenAccountDao;
	}

	public Dao<ShortCutStart, Integer> getShortCutStartDao() throws SQLException {
		if (shortCutStartDao == null) {
			shortCutStartDao = getDao(ShortCutStart.class);
		}
		return shortCutStartDao;
	}

	public Dao<BaseApp, Integer> getBaseAppDao() throws SQLException {
		if (baseAppDao == null) {
			baseAppDao = getDao(BaseApp.class);
		}
		return baseAppDao;
	}

	/**
	 * The delete builder has no where clause, so this removes every row of the MsgHeader table.
	 */
	public void clearMsg() throws SQLException {
		DeleteBuilder<MsgHeader, Integer> deleter = getMsgDao().deleteBuilder();
		deleter.delete();
	}

	public Dao<SharedVar, Integer> getSharedVarDao() throws SQLException {
		if (sharedVarDao == null) {
			sharedVarDao = getDao(SharedVar.class);
		}
		return sharedVarDao;
	}

	/**
	 * Matches BaseApp rows whose user column equals the logged-in account and whose area column
	 * equals the current area. If an SQLException occurs, it is printed and an empty list is
	 * returned, so callers never receive null.
	 */
	public List<BaseApp> getLocalApp(){
		List<BaseApp> list = null;
		try {
			QueryBuilder<BaseApp, Integer> queryer = getBaseAppDao().queryBuilder();
			Where<BaseApp, Integer> where = queryer.where();
			
			where.eq("user", AppContext.getUserAccount());
			where.and();
			where.eq("area", AppContext.getArea());
			queryer.prepare();
			list = queryer.query();
			Log.d("----------->//?", "list.size()="+list.size());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(list==null) list = new ArrayList<>();
		return list;
	}

}
