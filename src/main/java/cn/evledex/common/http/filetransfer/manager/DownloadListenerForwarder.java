/*
 * Passes the download events of one transfer from the shared file-transfer manager to the listener
 * of its DownloadTask, and drops events whose id differs from the task's. The forwarder keeps no
 * copies: it reads listener, taskId and transferManager from the task each time an event arrives.
 */
package cn.evledex.common.http.filetransfer.manager;

import cn.evledex.common.http.filetransfer.interfaces.IDownloadListener;

final class DownloadListenerForwarder
  implements IDownloadListener
{
  /**
   * Read at every event rather than copied at construction, so the id that DownloadTask.start
   * stores applies as soon as it is set.
   */
  final DownloadTask task;
  
  DownloadListenerForwarder(DownloadTask task)
  {
    this.task = task;
  }
  
  @Override
  public final void onStartDownload(int id)
  {
    // Both checks must pass. A null listener drops the event, and while taskId is still -1 an
    // event is forwarded only if its id is also -1.
    if ((this.task.listener != null) && (this.task.taskId == id)) {
      this.task.listener.onStartDownload(id);
    }
  }
  
  @Override
  public final void onDownloading(int id, long progress, long maxValue)
  {
    // Progress events are forwarded unchanged and the forwarder stays registered, so later events
    // still reach it.
    if ((this.task.listener != null) && (this.task.taskId == id)) {
      this.task.listener.onDownloading(id, progress, maxValue);
    }
  }
  
  @Override
  public final void onDownloadSuccess(int id)
  {
    // On success, pause or failure, the forwarder unregisters itself after forwarding, and later
    // events are not delivered. With a null listener it only unregisters.
    if (this.task.taskId == id)
    {
      if (this.task.listener != null) {
        this.task.listener.onDownloadSuccess(id);
      }
      this.task.transferManager.removeDownloadListener(this);
    }
  }
  
  @Override
  public final void onDownloadPause(int id)
  {
    if (this.task.taskId == id)
    {
      if (this.task.listener != null) {
        this.task.listener.onDownloadPause(id);
      }
      this.task.transferManager.removeDownloadListener(this);
    }
  }
  
  @Override
  public final void onDownloadFail(int id, int errorCode, String errorMsg)
  {
    if (this.task.taskId == id)
    {
      if (this.task.listener != null) {
        this.task.listener.onDownloadFail(id, errorCode, errorMsg);
      }
      this.task.transferManager.removeDownloadListener(this);
    }
  }
}
