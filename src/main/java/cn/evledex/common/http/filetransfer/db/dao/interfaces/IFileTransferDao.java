package cn.evledex.common.http.filetransfer.db.dao.interfaces;

import cn.evledex.common.http.filetransfer.db.model.FileTransfer;

import java.util.List;

/**
 * 文件上传/下载信息表DAO接口类
 * 
 */
public interface IFileTransferDao extends IBaseFileTransferDao<FileTransfer> {

	/**
	 * 查询未完成的文件传输记录
	 * 
	 * @param transferType
	 *            传输类型
	 * @return 未完成的文件传输集合
	 */
	public List<FileTransfer> findUnFinishTransfer(int transferType);

}
