package cn.evledex.common.http.filetransfer.manager;

import android.content.Context;

import cn.evledex.common.http.filetransfer.interfaces.IResumeDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IStopDownloadListener;
import cn.evledex.common.http.utils.AsyncHttpLog;

/**
 * Stop callback used for a resume. Once the current download stops, it resumes it under the saved
 * requestId. Both stop-success callbacks behave the same.
 */
final class ResumeDownloadStopListener
  implements IStopDownloadListener
{
  final FileTransferManager manager;
  private final Context context;
  private final int requestId;
  private final IResumeDownloadListener listener;
  
  ResumeDownloadStopListener(FileTransferManager paramFileTransferManager, Context paramContext, int paramInt, IResumeDownloadListener paramIResumeDownloadListener)
  {
    this.manager = paramFileTransferManager;
    this.context = paramContext;
    this.requestId = paramInt;
    this.listener = paramIResumeDownloadListener;
  }
  
  @Override
  public final void onStopDownloaded(int paramInt)
  {
    this.manager.resumeDownloadTask(this.context, paramInt, this.requestId);
    if (this.listener != null) {
      this.listener.onResumeDownloadSuccess(paramInt);
    }
  }
  
  @Override
  public final void onStopDownloadSuccess(int paramInt)
  {
    this.manager.resumeDownloadTask(this.context, paramInt, this.requestId);
    if (this.listener != null) {
      this.listener.onResumeDownloadSuccess(paramInt);
    }
  }
  
  @Override
  public final void onStopDownloadFail(int paramInt)
  {
    // Nothing is resumed on failure. The listener gets only a message and no error code.
    if (this.listener != null)
    {
      AsyncHttpLog.e(FileTransferManager.TAG, "停止当前正在下载取消任务失败!");
      this.listener.onResumeDownloadFail("停止当前正在下载取消任务失败!");
    }
  }
}
