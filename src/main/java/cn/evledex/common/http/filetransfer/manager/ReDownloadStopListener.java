/*
 * Restarts a download after its stop completes. The restart runs through
 * FileTransferManager.restartDownload with the context and priority captured at construction, and
 * only then is the caller's IReDownloadListener told. A failed stop restarts nothing.
 */
package cn.evledex.common.http.filetransfer.manager;

import android.content.Context;

import cn.evledex.common.http.exception.ErrorCode;
import cn.evledex.common.http.filetransfer.interfaces.IReDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IStopDownloadListener;
import cn.evledex.common.http.utils.AsyncHttpLog;

/**
 * Stop callback used for a redownload. Once the current download stops, it restarts the download
 * at the saved priority. Both stop-success callbacks behave the same.
 */
final class ReDownloadStopListener
  implements IStopDownloadListener
{
  final FileTransferManager manager;
  private final Context context;
  /**
   * Kept because the stop callbacks carry only the id, while restartDownload also needs the
   * priority.
   */
  private final int priority;
  private final IReDownloadListener listener;
  
  ReDownloadStopListener(FileTransferManager manager, Context context, int priority, IReDownloadListener listener)
  {
    this.manager = manager;
    this.context = context;
    this.priority = priority;
    this.listener = listener;
  }
  
  @Override
  public final void onStopDownloaded(int id)
  {
    // The restart runs first, so onReDownloadSuccess is called only after restartDownload has
    // returned.
    this.manager.restartDownload(this.context, id, this.priority);
    if (this.listener != null) {
      this.listener.onReDownloadSuccess(id);
    }
  }
  
  @Override
  public final void onStopDownloadSuccess(int id)
  {
    this.manager.restartDownload(this.context, id, this.priority);
    if (this.listener != null) {
      this.listener.onReDownloadSuccess(id);
    }
  }
  
  @Override
  public final void onStopDownloadFail(int id)
  {
    // Without a listener a failed stop is neither logged nor reported. The listener gets the
    // default exception code and a fixed message, but not the transfer id.
    if (this.listener != null)
    {
      AsyncHttpLog.e(FileTransferManager.TAG, "停止当前正在下载取消任务失败!");
      this.listener.onReDownloadFail(ErrorCode.defaultExceptionCode.getCode(), "停止当前正在下载取消失败!");
    }
  }
}
