package cn.evledex.common.http.filetransfer.manager;

import android.content.Context;

import cn.evledex.common.http.exception.ErrorCode;
import cn.evledex.common.http.filetransfer.interfaces.IReDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IStopDownloadListener;
import cn.evledex.common.http.utils.AsyncHttpLog;

/**
 * Stop callback used for a redownload. Once the current download stops, it restarts the download
 * under the saved requestId. Both stop-success callbacks behave the same.
 */
final class ReDownloadStopListener
  implements IStopDownloadListener
{
  final FileTransferManager manager;
  private final Context context;
  private final int requestId;
  private final IReDownloadListener listener;
  
  ReDownloadStopListener(FileTransferManager paramFileTransferManager, Context paramContext, int paramInt, IReDownloadListener paramIReDownloadListener)
  {
    this.manager = paramFileTransferManager;
    this.context = paramContext;
    this.requestId = paramInt;
    this.listener = paramIReDownloadListener;
  }
  
  @Override
  public final void onStopDownloaded(int paramInt)
  {
    // The restart call runs before the listener hears of success.
    this.manager.restartDownload(this.context, paramInt, this.requestId);
    if (this.listener != null) {
      this.listener.onReDownloadSuccess(paramInt);
    }
  }
  
  @Override
  public final void onStopDownloadSuccess(int paramInt)
  {
    this.manager.restartDownload(this.context, paramInt, this.requestId);
    if (this.listener != null) {
      this.listener.onReDownloadSuccess(paramInt);
    }
  }
  
  @Override
  public final void onStopDownloadFail(int paramInt)
  {
    // A failed stop restarts nothing. It is logged and reported only when a listener is set, using
    // the default exception code.
    if (this.listener != null)
    {
      AsyncHttpLog.e(FileTransferManager.TAG, "停止当前正在下载取消任务失败!");
      this.listener.onReDownloadFail(ErrorCode.defaultExceptionCode.getCode(), "停止当前正在下载取消失败!");
    }
  }
}
