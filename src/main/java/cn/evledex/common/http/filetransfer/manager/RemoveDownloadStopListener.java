/*
 * Finishes removing a download once its stop completes. FileTransferManager.deleteTransfer drops
 * the transfer by id, and then the caller's IRemoveDownloadListener hears of success. Both
 * stop-success callbacks behave the same.
 */
package cn.evledex.common.http.filetransfer.manager;

import cn.evledex.common.http.filetransfer.interfaces.IRemoveDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IStopDownloadListener;
import cn.evledex.common.http.utils.AsyncHttpLog;

final class RemoveDownloadStopListener
  implements IStopDownloadListener
{
  final FileTransferManager manager;
  private final IRemoveDownloadListener listener;
  
  RemoveDownloadStopListener(FileTransferManager manager, IRemoveDownloadListener listener)
  {
    this.manager = manager;
    this.listener = listener;
  }
  
  @Override
  public final void onStopDownloaded(int id)
  {
    // The delete runs before the report, so onRemoveSuccess is called only after deleteTransfer
    // has returned.
    this.manager.deleteTransfer(id);
    if (this.listener != null) {
      this.listener.onRemoveSuccess(id);
    }
  }
  
  @Override
  public final void onStopDownloadSuccess(int id)
  {
    this.manager.deleteTransfer(id);
    if (this.listener != null) {
      this.listener.onRemoveSuccess(id);
    }
  }
  
  @Override
  public final void onStopDownloadFail(int id)
  {
    // A failed stop deletes nothing. Without a listener it is not logged either, and the listener
    // gets a fixed message.
    if (this.listener != null)
    {
      AsyncHttpLog.e(FileTransferManager.TAG, "停止下载失败!");
      this.listener.onRemoveFail(id, "停止下载失败!");
    }
  }
}
