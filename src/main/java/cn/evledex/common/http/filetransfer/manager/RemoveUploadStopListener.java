package cn.evledex.common.http.filetransfer.manager;

import cn.evledex.common.http.filetransfer.interfaces.IRemoveUploadListener;
import cn.evledex.common.http.filetransfer.interfaces.IStopUploadListener;
import cn.evledex.common.http.utils.AsyncHttpLog;

/**
 * Stop callback used for upload removal. Once the upload stops, its transfer record is deleted and
 * the listener is told.
 */
final class RemoveUploadStopListener
  implements IStopUploadListener
{
  final FileTransferManager manager;
  private final IRemoveUploadListener listener;
  
  RemoveUploadStopListener(FileTransferManager paramFileTransferManager, IRemoveUploadListener paramIRemoveUploadListener)
  {
    this.manager = paramFileTransferManager;
    this.listener = paramIRemoveUploadListener;
  }
  
  @Override
  public final void onStopUploaded(int paramInt)
  {
    this.manager.deleteTransfer(paramInt);
    if (this.listener != null) {
      this.listener.onRemoveUploadSuccess(paramInt);
    }
  }
  
  @Override
  public final void onStopUploadSuccess(int paramInt)
  {
    this.manager.deleteTransfer(paramInt);
    if (this.listener != null) {
      this.listener.onRemoveUploadSuccess(paramInt);
    }
  }
  
  @Override
  public final void onStopUploadFail(int paramInt, String paramString)
  {
    // A failed stop deletes nothing. The caller's listener gets a fixed text, not paramString.
    if (this.listener != null)
    {
      AsyncHttpLog.e(FileTransferManager.TAG, "删除上传记录失败!");
      this.listener.onRemoveUploadFail(paramInt, "删除上传记录失败!");
    }
  }
}
