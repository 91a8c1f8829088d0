/*
 * Default DAO for FileTransfer records. It supplies the table's create statement and a query for
 * transfers of one type that have not reached the success status, oldest first by create_time.
 */
package cn.evledex.common.http.filetransfer.db.dao;

import cn.evledex.common.http.filetransfer.db.dao.interfaces.IFileTransferDao;
import cn.evledex.common.http.filetransfer.db.model.FileTransfer;
import cn.evledex.common.http.values.TransferStatus;

import java.util.List;

/**
 * 文件上传/下载信息表默认类DAO实现类
 * 
 */
public class FileTransferDao extends BaseFileTransferDao<FileTransfer> implements IFileTransferDao {

	@Override
	protected String getCreateTableSql() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("create table if not exists ").append(getTableName());
		// The unique (file_name, local_file_dir) clause with ON CONFLICT REPLACE deletes the older
		// row when a record with the same directory and file name is inserted, so one file
		// location keeps at most one record.
		buffer.append("(").append("id integer primary key autoincrement").
		append(",url text").
		append(",file_id text").
		append(",transfer_type integer not null").
		append(",transfer_status integer").
		append(",local_file_dir text").
		append(",file_name text").
		append(",file_display_name text").
		append(",file_size integer").
		append(",transfered_size integer").
		append(",modify_time integer").
		append(",create_time integer").
		append(", unique (file_name,local_file_dir) ON CONFLICT  replace").
		append(")");
		return buffer.toString();
	}

	@Override
	public List<FileTransfer> findUnFinishTransfer(int transferType) {
		StringBuilder builder = new StringBuilder();
		builder.append("select * from ").append(getTableName());
		// Rows whose transfer_status is null also fail the != test, so they are left out of the
		// result.
		builder.append(" where transfer_type=? and transfer_status !=? order by create_time");
		String[] selectionArgs = { String.valueOf(transferType), String.valueOf(TransferStatus.success.getValue()) };
		return query(builder.toString(), selectionArgs, FileTransfer.class);
	}

}
