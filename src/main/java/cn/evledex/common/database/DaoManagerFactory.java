/*
 * Hands out one open SQLite database per path and, within it, one DAO object per DAO class.
 * getDaoManager finds or opens the database for a path. getDataHelper then creates the DAO on
 * first use, binds it to that database and entity class, which runs its create statement, and
 * caches it.
 */
package cn.evledex.common.database;

import android.database.sqlite.SQLiteDatabase;

import cn.evledex.common.database.manager.BaseDao;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据库管理器：每个数据库文件一个管理器，每个DAO类一个实例
 */
public final class DaoManagerFactory {

	/**
	 * Keyed by the path string as given, so a different spelling of the same file gets its own
	 * manager.
	 */
	private static final Map<String, DaoManagerFactory> managers = new HashMap<String, DaoManagerFactory>();

	private final SQLiteDatabase database;
	private final Map<Class<?>, BaseDao<?, ?>> daos = new HashMap<Class<?>, BaseDao<?, ?>>();

	private DaoManagerFactory(String dbPath) {
		File dbFile = new File(dbPath);
		// A bare file name has no parent, so no directory is made.
		if (dbFile.getParentFile() != null) {
			dbFile.getParentFile().mkdirs();
		}
		database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
	}

	/**
	 * 获取数据库文件对应的管理器
	 */
	public static synchronized DaoManagerFactory getDaoManager(String dbPath) {
		DaoManagerFactory manager = managers.get(dbPath);
		if (manager == null) {
			manager = new DaoManagerFactory(dbPath);
			managers.put(dbPath, manager);
		}
		return manager;
	}

	/**
	 * 获取绑定到此数据库和实体类的DAO，首次获取时建表
	 */
	@SuppressWarnings("unchecked")
	public synchronized <D extends BaseDao<T, ?>, T> D getDataHelper(Class<D> daoClass, Class<T> entityClass) {
		// Cached by DAO class alone: a later call with another entity class gets the DAO bound on
		// the first call.
		D dao = (D) daos.get(daoClass);
		if (dao == null) {
			try {
				// Needs an accessible no-argument constructor; on failure an IllegalStateException
				// is thrown and nothing is cached.
				dao = daoClass.newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			dao.bind(database, entityClass);
			daos.put(daoClass, dao);
		}
		return dao;
	}
}
