package cn.evledex.common.http.filetransfer.manager;

import cn.evledex.common.http.filetransfer.interfaces.IUploadListener;

/**
 * Forwards upload callbacks to the task's listener only when the id matches taskId.
 */
final class UploadListenerForwarder
  implements IUploadListener
{
  final UploadTask task;
  
  UploadListenerForwarder(UploadTask paramUploadTask)
  {
    this.task = paramUploadTask;
  }
  
  @Override
  public final void onStartUpload(int paramInt)
  {
    if ((this.task.listener != null) && (this.task.taskId == paramInt)) {
      this.task.listener.onStartUpload(paramInt);
    }
  }
  
  @Override
  public final void onUploadSuccess(int paramInt)
  {
    // On success, failure or pause, the forwarder unregisters itself after forwarding. With a null
    // listener it only unregisters.
    if (this.task.taskId == paramInt)
    {
      if (this.task.listener != null) {
        this.task.listener.onUploadSuccess(paramInt);
      }
      this.task.transferManager.removeUploadListener(this);
    }
  }
  
  @Override
  public final void onUploading(int paramInt, long paramLong1, long paramLong2)
  {
    if ((this.task.listener != null) && (this.task.taskId == paramInt)) {
      this.task.listener.onUploading(paramInt, paramLong1, paramLong2);
    }
  }
  
  @Override
  public final void onUploadFail(int paramInt1, int paramInt2, String paramString)
  {
    if (this.task.taskId == paramInt1)
    {
      if (this.task.listener != null) {
        this.task.listener.onUploadFail(paramInt1, paramInt2, paramString);
      }
      this.task.transferManager.removeUploadListener(this);
    }
  }
  
  @Override
  public final void onUploadPause(int paramInt)
  {
    if (this.task.taskId == paramInt)
    {
      if (this.task.listener != null) {
        this.task.listener.onUploadPause(paramInt);
      }
      this.task.transferManager.removeUploadListener(this);
    }
  }
}
