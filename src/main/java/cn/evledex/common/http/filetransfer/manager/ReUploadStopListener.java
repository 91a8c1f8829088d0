/*
 * Restarts an upload once its stop completes: FileTransferManager.restartUpload runs with the
 * saved context and the id, and then the caller's IReUploadListener is told of success. Both
 * stop-success callbacks do the same, and no priority is kept because restartUpload takes none.
 */
package cn.evledex.common.http.filetransfer.manager;

import android.content.Context;

import cn.evledex.common.http.filetransfer.interfaces.IReUploadListener;
import cn.evledex.common.http.filetransfer.interfaces.IStopUploadListener;
import cn.evledex.common.http.utils.AsyncHttpLog;

final class ReUploadStopListener
  implements IStopUploadListener
{
  final FileTransferManager manager;
  private final Context context;
  private final IReUploadListener listener;
  
  ReUploadStopListener(FileTransferManager manager, Context context, IReUploadListener listener)
  {
    this.manager = manager;
    this.context = context;
    this.listener = listener;
  }
  
  @Override
  public final void onStopUploaded(int id)
  {
    // The restart comes first, so onReUploadSuccess is called only after restartUpload returns.
    this.manager.restartUpload(this.context, id);
    if (this.listener != null) {
      this.listener.onReUploadSuccess(id);
    }
  }
  
  @Override
  public final void onStopUploadSuccess(int id)
  {
    this.manager.restartUpload(this.context, id);
    if (this.listener != null) {
      this.listener.onReUploadSuccess(id);
    }
  }
  
  @Override
  public final void onStopUploadFail(int id, String errorMsg)
  {
    // A failed stop restarts nothing. With a null listener it is not logged, and the listener gets
    // a fixed message in place of errorMsg.
    if (this.listener != null)
    {
      AsyncHttpLog.e(FileTransferManager.TAG, "停止上传失败!");
      this.listener.onReUploadFail(id, "停止上传失败!");
    }
  }
}
