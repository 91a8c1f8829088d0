package cn.evledex.common.http.filetransfer.manager;

import cn.evledex.common.http.filetransfer.interfaces.IRemoveDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IStopDownloadListener;
import cn.evledex.common.http.utils.AsyncHttpLog;

/**
 * Stop callback used for removal. Once the download stops, its transfer record is deleted and the
 * listener is told.
 */
final class RemoveDownloadStopListener
  implements IStopDownloadListener
{
  final FileTransferManager manager;
  private final IRemoveDownloadListener listener;
  
  RemoveDownloadStopListener(FileTransferManager paramFileTransferManager, IRemoveDownloadListener paramIRemoveDownloadListener)
  {
    this.manager = paramFileTransferManager;
    this.listener = paramIRemoveDownloadListener;
  }
  
  @Override
  public final void onStopDownloaded(int paramInt)
  {
    this.manager.deleteTransfer(paramInt);
    if (this.listener != null) {
      this.listener.onRemoveSuccess(paramInt);
    }
  }
  
  @Override
  public final void onStopDownloadSuccess(int paramInt)
  {
    this.manager.deleteTransfer(paramInt);
    if (this.listener != null) {
      this.listener.onRemoveSuccess(paramInt);
    }
  }
  
  @Override
  public final void onStopDownloadFail(int paramInt)
  {
    // A failed stop deletes nothing. The listener is notified only when one is set.
    if (this.listener != null)
    {
      AsyncHttpLog.e(FileTransferManager.TAG, "停止下载失败!");
      this.listener.onRemoveFail(paramInt, "停止下载失败!");
    }
  }
}
