/*
 * Adds transfer-specific message codes to the response dispatch and ties each handler to one
 * record in the file-transfer store, chosen by transferId. The constructor looks that record up.
 * The update helpers write the size, progress or status back through IFileTransferManager.
 * Subclasses override the onTransfer hooks, and a cancel is routed to onTransferPause.
 */
package cn.evledex.common.http.asynchttp;

import android.os.Message;

import cn.evledex.common.http.filetransfer.FileTransferFactory;
import cn.evledex.common.http.filetransfer.db.model.FileTransfer;
import cn.evledex.common.http.filetransfer.interfaces.IFileTransferManager;

import java.util.Map;

public class BinaryHttpResponseHandler extends AsyncHttpResponseHandler {
    /**
     * Counted down from Integer.MAX_VALUE so they never match base codes 0 to 4 and always reach
     * handlerMessageCustom. PAUSE and SUCCESS have no sender method in this class.
     */
    protected static final int START_TRANSFER_MESSAGE = Integer.MAX_VALUE - 1;
    protected static final int FINISH_TRANSFER_MESSAGE = Integer.MAX_VALUE - 2;
    protected static final int PAUSE_TRANSFER_MESSAGE = Integer.MAX_VALUE - 3;
    protected static final int SUCCESS_TRANSFER_MESSAGE = Integer.MAX_VALUE - 4;
    /**
     * 10 × 1024 = 10240 bytes.
     */
    protected static final int BUFFER_SIZE = 10 * 1024;
    
    protected int transferId = -1;
    protected long fileSize = 0;
    
    /**
     * A snapshot taken at construction; the update helpers query the store again rather than
     * reading this field.
     */
    protected FileTransfer mFileTransfer = null;
    protected IFileTransferManager fileTransferManager = null;

	public BinaryHttpResponseHandler( int transferId ) {
		this.transferId = transferId;
		// Must be assigned before getFileTransferInfo runs on the next line, which calls it.
		fileTransferManager = FileTransferFactory.getFileTransferManager();		
		mFileTransfer = getFileTransferInfo();
	}
	
    protected void sendStartTransferMessage() {
    	sendMessage(obtainMessage(START_TRANSFER_MESSAGE, null));
    }
    
    protected void sendFinishTransferMessage() {
    	sendMessage(obtainMessage(FINISH_TRANSFER_MESSAGE, null));
    }
    
    @Override
    protected void handlerMessageCustom(Message msg) {
    	switch( msg.what ) {
    		case START_TRANSFER_MESSAGE :
    			onTransferStart();
    			break;
    		case FINISH_TRANSFER_MESSAGE :
    			onTransferFinish();
    			break;
    		case PAUSE_TRANSFER_MESSAGE :
    			onTransferPause();
    			break;
    		case SUCCESS_TRANSFER_MESSAGE :
    			onTransferSuccess();
    			break;
    		default :
    			break;
    	}
    }
    
    /**
     * Builds a sparse update: newInfo carries only the size and where carries only the id. Returns
     * 0 if no record exists, otherwise the manager's result. The in-memory fileSize field is not
     * changed.
     */
    protected int updateFileSize( long fileSize ) {
    	FileTransfer fileT = getFileTransferInfo();
    	int result = 0;
    	if ( fileT != null ) {
    		FileTransfer newInfo = new FileTransfer();
    		newInfo.setFileSize(fileSize);
    		FileTransfer where = new FileTransfer();
    		where.setId(fileT.getId());
    		result = fileTransferManager.updateFileTransfer(newInfo, where);
    	}
    	return result;
    }
    
    protected int updateTransferedFileSize( long transferedFileSize ) {
    	// Goes to the manager by transferId directly, with no record lookup first.
    	return fileTransferManager.updateTransferedFileSize(transferId, transferedFileSize);
    }
    
    /**
     * Same sparse-update pattern as updateFileSize; returns 0 when no record is found.
     */
    protected int updateTransferStatus( int transferStatus ) {
    	FileTransfer fileT = getFileTransferInfo();
    	if ( fileT != null ) {
    		FileTransfer newInfo = new FileTransfer();
    		newInfo.setTransferStatus(transferStatus);
    		FileTransfer where = new FileTransfer();
    		where.setId(fileT.getId());
    		return fileTransferManager.updateFileTransfer(newInfo, where);
    	}
    	return 0;
    }
    
    protected FileTransfer getFileTransferInfo() {
    	return fileTransferManager.findTransferInfoById( transferId );
    }
    
    /**
     * Empty here, so the map is ignored unless a subclass overrides this.
     */
    public void addHttpHeader( Map<String, String> headerMap ) {
    	
    }
    
	protected void onTransferStart(){
	}
	
	protected void onTransferFinish() {
	}
	
	protected void onTransferSuccess() {
	}
	
	protected void onTransferPause(){
	}
	
	/**
	 * CANCEL_MESSAGE dispatch ends here, so a cancel is treated as a pause.
	 */
	@Override
	public void onCancel() {
		onTransferPause();
	}

	/**
	 * Held only in memory; updateFileSize writes the stored record separately.
	 */
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	
	public long getFileSize() {
		return fileSize;
	}
}
