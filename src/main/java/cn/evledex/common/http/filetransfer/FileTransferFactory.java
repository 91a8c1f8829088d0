/*
 * Gives callers the file transfer manager behind the IFileTransferManager interface, getting a
 * FileTransferManager through SingletonFactory.getInstance instead of constructing one directly.
 */
package cn.evledex.common.http.filetransfer;

import cn.evledex.common.http.filetransfer.interfaces.IFileTransferManager;
import cn.evledex.common.http.filetransfer.manager.FileTransferManager;
import cn.evledex.common.singletonfactory.SingletonFactory;

/**
 * 文件上传/下载管理器创建类
 *
 */
public class FileTransferFactory {

	/**
	 * 获取文件传输管理器
	 */
	public static IFileTransferManager getFileTransferManager() {
		return SingletonFactory.getInstance(FileTransferManager.class);
	}

}
