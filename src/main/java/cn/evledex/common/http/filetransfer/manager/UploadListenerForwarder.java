/*
 * Passes the upload events of one transfer from the shared file-transfer manager to the listener
 * of its UploadTask, and drops events whose id differs from the task's. It reads listener, taskId
 * and transferManager from the task at each event, so the id set by UploadTask.start applies at
 * once.
 */
package cn.evledex.common.http.filetransfer.manager;

import cn.evledex.common.http.filetransfer.interfaces.IUploadListener;

final class UploadListenerForwarder
  implements IUploadListener
{
  /**
   * Read live rather than copied, so the forwarder sees the id and listener as they are when each
   * event arrives.
   */
  final UploadTask task;
  
  UploadListenerForwarder(UploadTask task)
  {
    this.task = task;
  }
  
  @Override
  public final void onStartUpload(int id)
  {
    // Both checks must pass. A null listener drops the event, and while taskId is still -1 only an
    // event whose id is also -1 gets through.
    if ((this.task.listener != null) && (this.task.taskId == id)) {
      this.task.listener.onStartUpload(id);
    }
  }
  
  @Override
  public final void onUploadSuccess(int id)
  {
    // On success, failure or pause, the forwarder unregisters itself after forwarding. With a null
    // listener it only unregisters.
    if (this.task.taskId == id)
    {
      if (this.task.listener != null) {
        this.task.listener.onUploadSuccess(id);
      }
      this.task.transferManager.removeUploadListener(this);
    }
  }
  
  @Override
  public final void onUploading(int id, long progress, long maxValue)
  {
    // Progress is forwarded unchanged and the forwarder stays registered for later events.
    if ((this.task.listener != null) && (this.task.taskId == id)) {
      this.task.listener.onUploading(id, progress, maxValue);
    }
  }
  
  @Override
  public final void onUploadFail(int id, int errorCode, String errorMsg)
  {
    if (this.task.taskId == id)
    {
      if (this.task.listener != null) {
        this.task.listener.onUploadFail(id, errorCode, errorMsg);
      }
      this.task.transferManager.removeUploadListener(this);
    }
  }
  
  @Override
  public final void onUploadPause(int id)
  {
    if (this.task.taskId == id)
    {
      if (this.task.listener != null) {
        this.task.listener.onUploadPause(id);
      }
      this.task.transferManager.removeUploadListener(this);
    }
  }
}
