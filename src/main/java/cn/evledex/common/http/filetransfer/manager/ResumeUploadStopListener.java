/*
 * Resumes an upload once its stop completes: FileTransferManager.resumeUploadTask runs with the
 * saved context and the id, and then the caller's IResumeUploadListener is told of success. Both
 * stop-success callbacks behave the same, and no priority is kept.
 */
package cn.evledex.common.http.filetransfer.manager;

import android.content.Context;

import cn.evledex.common.http.filetransfer.interfaces.IResumeUploadListener;
import cn.evledex.common.http.filetransfer.interfaces.IStopUploadListener;
import cn.evledex.common.http.utils.AsyncHttpLog;

final class ResumeUploadStopListener
  implements IStopUploadListener
{
  final FileTransferManager manager;
  private final Context context;
  private final IResumeUploadListener listener;
  
  ResumeUploadStopListener(FileTransferManager manager, Context context, IResumeUploadListener listener)
  {
    this.manager = manager;
    this.context = context;
    this.listener = listener;
  }
  
  @Override
  public final void onStopUploaded(int id)
  {
    // The resume comes first, so onResumeUploadSuccess is called only after resumeUploadTask has
    // returned.
    this.manager.resumeUploadTask(this.context, id);
    if (this.listener != null) {
      this.listener.onResumeUploadSuccess(id);
    }
  }
  
  @Override
  public final void onStopUploadSuccess(int id)
  {
    this.manager.resumeUploadTask(this.context, id);
    if (this.listener != null) {
      this.listener.onResumeUploadSuccess(id);
    }
  }
  
  @Override
  public final void onStopUploadFail(int id, String errorMsg)
  {
    // A failed stop resumes nothing. With a null listener it is not logged, and the listener gets
    // a fixed message rather than errorMsg.
    if (this.listener != null)
    {
      AsyncHttpLog.e(FileTransferManager.TAG, "停止上传失败!");
      this.listener.onResumeUploadFail(id, "停止上传失败!");
    }
  }
}
