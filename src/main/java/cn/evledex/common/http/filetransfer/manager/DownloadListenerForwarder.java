package cn.evledex.common.http.filetransfer.manager;

import cn.evledex.common.http.filetransfer.interfaces.IDownloadListener;

/**
 * Forwards manager callbacks to the task's listener only when the id matches taskId, so events for
 * other transfers never reach it.
 */
final class DownloadListenerForwarder
  implements IDownloadListener
{
  final DownloadTask task;
  
  DownloadListenerForwarder(DownloadTask paramDownloadTask)
  {
    this.task = paramDownloadTask;
  }
  
  @Override
  public final void onStartDownload(int paramInt)
  {
    if ((this.task.listener != null) && (this.task.taskId == paramInt)) {
      this.task.listener.onStartDownload(paramInt);
    }
  }
  
  @Override
  public final void onDownloading(int paramInt, long paramLong1, long paramLong2)
  {
    if ((this.task.listener != null) && (this.task.taskId == paramInt)) {
      this.task.listener.onDownloading(paramInt, paramLong1, paramLong2);
    }
  }
  
  @Override
  public final void onDownloadSuccess(int paramInt)
  {
    // On success, pause or failure, the forwarder unregisters itself after forwarding, and later
    // events are not delivered. With a null listener it only unregisters.
    if (this.task.taskId == paramInt)
    {
      if (this.task.listener != null) {
        this.task.listener.onDownloadSuccess(paramInt);
      }
      this.task.transferManager.removeDownloadListener(this);
    }
  }
  
  @Override
  public final void onDownloadPause(int paramInt)
  {
    if (this.task.taskId == paramInt)
    {
      if (this.task.listener != null) {
        this.task.listener.onDownloadPause(paramInt);
      }
      this.task.transferManager.removeDownloadListener(this);
    }
  }
  
  @Override
  public final void onDownloadFail(int paramInt1, int paramInt2, String paramString)
  {
    if (this.task.taskId == paramInt1)
    {
      if (this.task.listener != null) {
        this.task.listener.onDownloadFail(paramInt1, paramInt2, paramString);
      }
      this.task.transferManager.removeDownloadListener(this);
    }
  }
}
