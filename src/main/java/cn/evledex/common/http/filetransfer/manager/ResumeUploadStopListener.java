package cn.evledex.common.http.filetransfer.manager;

import android.content.Context;

import cn.evledex.common.http.filetransfer.interfaces.IResumeUploadListener;
import cn.evledex.common.http.filetransfer.interfaces.IStopUploadListener;
import cn.evledex.common.http.utils.AsyncHttpLog;

/**
 * Stop callback used for resuming an upload. Once the upload stops, it resumes it and reports
 * success. Both stop-success callbacks behave the same.
 */
final class ResumeUploadStopListener
  implements IStopUploadListener
{
  final FileTransferManager manager;
  private final Context context;
  private final IResumeUploadListener listener;
  
  ResumeUploadStopListener(FileTransferManager paramFileTransferManager, Context paramContext, IResumeUploadListener paramIResumeUploadListener)
  {
    this.manager = paramFileTransferManager;
    this.context = paramContext;
    this.listener = paramIResumeUploadListener;
  }
  
  @Override
  public final void onStopUploaded(int paramInt)
  {
    this.manager.resumeUploadTask(this.context, paramInt);
    if (this.listener != null) {
      this.listener.onResumeUploadSuccess(paramInt);
    }
  }
  
  @Override
  public final void onStopUploadSuccess(int paramInt)
  {
    this.manager.resumeUploadTask(this.context, paramInt);
    if (this.listener != null) {
      this.listener.onResumeUploadSuccess(paramInt);
    }
  }
  
  @Override
  public final void onStopUploadFail(int paramInt, String paramString)
  {
    // Nothing is resumed on failure. The incoming message is dropped in favour of a fixed text.
    if (this.listener != null)
    {
      AsyncHttpLog.e(FileTransferManager.TAG, "停止上传失败!");
      this.listener.onResumeUploadFail(paramInt, "停止上传失败!");
    }
  }
}
