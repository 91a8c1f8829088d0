/*
 * Implements the shared transfer-record lookups and updates on top of BaseDao, keyed by an int
 * transfer id. Lookups and single-field updates build a fresh instance of the entity class, set
 * only the fields involved and pass it to queryByCondition or updateById. The size, status and
 * delete methods return -1 on failure instead of throwing.
 */
package cn.evledex.common.http.filetransfer.db.dao;

import cn.evledex.common.database.manager.BaseDao;
import cn.evledex.common.http.filetransfer.db.dao.interfaces.IBaseFileTransferDao;
import cn.evledex.common.http.filetransfer.db.model.FileTransfer;

import java.util.List;

/**
 * 文件上传/下载信息表基类DAO实现类
 * 
 */
public abstract class BaseFileTransferDao<T extends FileTransfer> extends BaseDao<T, Long> implements IBaseFileTransferDao<T> {

	@Override
	public T findTransferInfoById(int id) {
		return queryById(id);
	}

	@Override
	public T findTransferInfo(String fileId, String localFileDir, String fileName, int transferType) {

		try {
			// The entity is created by reflection, so the entity class needs an accessible
			// no-argument constructor; if it has none, the method returns null.
			T fileTransfer = getEntityClass().newInstance();
			fileTransfer.setFileId(fileId);
			fileTransfer.setLocalFileDir(localFileDir);
			fileTransfer.setFileName(fileName);
			fileTransfer.setTransferType(transferType);

			List<T> transfers = queryByCondition(fileTransfer);

			// Only the first match is returned; a null or empty result yields null.
			if (transfers != null && transfers.size() > 0) {
				return transfers.get(0);
			}

		} catch (InstantiationException | IllegalAccessException e) {

			return null;
		}

		return null;
	}

	@Override
	public int updateTransferedFileSize(int id, long transferedFileSize) {

		try {
			T fileTransfer = getEntityClass().newInstance();
			fileTransfer.setTransferedSize(transferedFileSize);
			return updateById(fileTransfer, id);

		} catch (InstantiationException | IllegalAccessException e) {

		} catch (Exception e) {

		}

		// Only an exception above ends here, so -1 signals a failure rather than a row count.
		return -1;
	}

	@Override
	public int updateTransferInfo(int id, T fileTransfer) {
		// Unlike the other updates, exceptions from updateById propagate to the caller here.
		return updateById(fileTransfer, id);
	}

	@Override
	public int updateTransferStatus(int id, int transferStatus) {

		try {
			T fileTransfer = getEntityClass().newInstance();
			fileTransfer.setTransferStatus(transferStatus);

			return updateById(fileTransfer, id);

		} catch (InstantiationException | IllegalAccessException e) {

		} catch (Exception e) {

		}

		return -1;
	}

	@Override
	public int deleteFileTransferRecord(int id) {
		try {
			// Any exception from deleteById becomes -1, matching the size and status updates.
			return deleteById(id);
		} catch (Exception e) {
			return -1;
		}
	}

}
