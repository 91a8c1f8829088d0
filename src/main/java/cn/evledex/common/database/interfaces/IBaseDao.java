package cn.evledex.common.database.interfaces;

/**
 * 基础DAO接口
 */
public interface IBaseDao<T, ID> {

	/**
	 * 插入一条记录
	 * @return 新记录的行id，失败返回-1
	 */
	public long insert(T entity);

	/**
	 * 更新记录
	 * @param values 新值，只写入不为null的字段
	 * @param where 条件，不为null的字段以AND连接
	 * @return 修改的行数
	 */
	public int update(T values, T where);
}
