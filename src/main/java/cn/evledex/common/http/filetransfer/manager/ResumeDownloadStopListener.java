/*
 * Hands a stopped download back to FileTransferManager.resumeDownloadTask with the context and
 * priority saved at construction, then reports to the caller's IResumeDownloadListener. A failed
 * stop resumes nothing.
 */
package cn.evledex.common.http.filetransfer.manager;

import android.content.Context;

import cn.evledex.common.http.filetransfer.interfaces.IResumeDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IStopDownloadListener;
import cn.evledex.common.http.utils.AsyncHttpLog;

/**
 * Stop callback used for a resume. Once the current download stops, it resumes it at the saved
 * priority. Both stop-success callbacks behave the same.
 */
final class ResumeDownloadStopListener
  implements IStopDownloadListener
{
  final FileTransferManager manager;
  private final Context context;
  /**
   * Kept because the stop callbacks carry only the id, yet resumeDownloadTask also needs the
   * priority.
   */
  private final int priority;
  private final IResumeDownloadListener listener;
  
  ResumeDownloadStopListener(FileTransferManager manager, Context context, int priority, IResumeDownloadListener listener)
  {
    this.manager = manager;
    this.context = context;
    this.priority = priority;
    this.listener = listener;
  }
  
  @Override
  public final void onStopDownloaded(int id)
  {
    // The resume happens before the report, so onResumeDownloadSuccess follows a
    // resumeDownloadTask call that has returned.
    this.manager.resumeDownloadTask(this.context, id, this.priority);
    if (this.listener != null) {
      this.listener.onResumeDownloadSuccess(id);
    }
  }
  
  @Override
  public final void onStopDownloadSuccess(int id)
  {
    this.manager.resumeDownloadTask(this.context, id, this.priority);
    if (this.listener != null) {
      this.listener.onResumeDownloadSuccess(id);
    }
  }
  
  @Override
  public final void onStopDownloadFail(int id)
  {
    // Without a listener the failure is neither logged nor reported. The listener's fail callback
    // gets only a fixed message, with no id or error code.
    if (this.listener != null)
    {
      AsyncHttpLog.e(FileTransferManager.TAG, "停止当前正在下载取消任务失败!");
      this.listener.onResumeDownloadFail("停止当前正在下载取消任务失败!");
    }
  }
}
