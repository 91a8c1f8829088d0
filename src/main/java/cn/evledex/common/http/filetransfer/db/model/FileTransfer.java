/*
 * Holds one upload or download record, which BaseDao reads and writes by reflection. Every field
 * is a boxed type, so null can mean unset. BaseDao's query reads the Integer and Long fields as
 * numbers and the rest as text.
 */
package cn.evledex.common.http.filetransfer.db.model;

/**
 * 文件上传/下载记录，每个字段对应FileTransferDao表中的一列（fileId对应file_id，以此类推）。
 * A field left null is neither written nor matched, so a record with only some fields set serves
 * as a where-record.
 */
public class FileTransfer {

	/**
	 * The row key that BaseDao's id=? lookups match.
	 */
	private Integer id;
	private String url;
	private String fileId;
	/**
	 * Holds TransferType's number, 1 for download or 2 for upload.
	 */
	private Integer transferType;
	/**
	 * Holds TransferStatus's number, from 0 for ready to 5 for cancel.
	 */
	private Integer transferStatus;
	private String localFileDir;
	private String fileName;
	/**
	 * Reached through getDisplayName and setDisplayName, and stored in the file_display_name
	 * column.
	 */
	private String fileDisplayName;
	private Long fileSize;
	/**
	 * Bytes already moved; a breakpoints upload starts its block from here.
	 */
	private Long transferedSize;
	private Long modifyTime;
	private Long createTime;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public Integer getTransferType() {
		return transferType;
	}

	public void setTransferType(Integer transferType) {
		this.transferType = transferType;
	}

	public Integer getTransferStatus() {
		return transferStatus;
	}

	public void setTransferStatus(Integer transferStatus) {
		this.transferStatus = transferStatus;
	}

	public String getLocalFileDir() {
		return localFileDir;
	}

	public void setLocalFileDir(String localFileDir) {
		this.localFileDir = localFileDir;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDisplayName() {
		return fileDisplayName;
	}

	public void setDisplayName(String displayName) {
		this.fileDisplayName = displayName;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public Long getTransferedSize() {
		return transferedSize;
	}

	public void setTransferedSize(Long transferedSize) {
		this.transferedSize = transferedSize;
	}

	/**
	 * The two times have only setters, but BaseDao reads the fields directly, so they are still
	 * stored and loaded.
	 */
	public void setModifyTime(Long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
}
