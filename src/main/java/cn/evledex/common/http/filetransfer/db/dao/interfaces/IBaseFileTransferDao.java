package cn.evledex.common.http.filetransfer.db.dao.interfaces;

import cn.evledex.common.database.interfaces.IBaseDao;
import cn.evledex.common.http.filetransfer.db.model.FileTransfer;

/**
 * 文件上传/下载信息表基类DAO接口
 * 
 */
public interface IBaseFileTransferDao<T extends FileTransfer> extends IBaseDao<T, Long> {

	/**
	 * 根据传输id查询文件传输信息实例
	 * 
	 * @param id
	 *            传输id
	 * @return 文件传输信息实例
	 */
	public T findTransferInfoById(int id);

	/**
	 * 根据文件id和文件路径查询文件传输信息实例
	 * 
	 * @param fileId
	 *            文件id
	 * @param localFileDir
	 *            文件保存目录
	 * @param fileName
	 *            文件名称
	 * @param transferType
	 *            传输类型
	 * @return 文件传输信息实例
	 */
	public T findTransferInfo(String fileId, String localFileDir, String fileName, int transferType);

	/**
	 * 根据传输id更新文件传输大小
	 * 
	 * @param id
	 *            文件传输id
	 * @param transferedSize
	 *            文件传输大小
	 * @return 修改的行数
	 */
	public int updateTransferedFileSize(int id, long transferedSize);

	/**
	 * 更新指定id的文件传输信息
	 * 
	 * @param id
	 *            文件传输id
	 * @param fileTransfer
	 *            文件实例
	 * @return 修改的行数
	 */
	public int updateTransferInfo(int id, T fileTransfer);

	/**
	 * 根据传输id更新文件传输状态
	 * 
	 * @param id
	 *            文件传输id
	 * @param transferStatus
	 *            文件传输状态
	 * @return 修改的行数
	 */
	public int updateTransferStatus(int id, int transferStatus);

	/**
	 * 删除文件传输记录
	 * 
	 * @param id
	 *            文件传输记录id
	 */
	public int deleteFileTransferRecord(int id);

}
