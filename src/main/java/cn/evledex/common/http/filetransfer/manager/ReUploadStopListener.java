package cn.evledex.common.http.filetransfer.manager;

import android.content.Context;

import cn.evledex.common.http.filetransfer.interfaces.IReUploadListener;
import cn.evledex.common.http.filetransfer.interfaces.IStopUploadListener;
import cn.evledex.common.http.utils.AsyncHttpLog;

/**
 * Stop callback used for a re-upload. Once the upload stops, it restarts it. Unlike the download
 * variant, no request id is kept.
 */
final class ReUploadStopListener
  implements IStopUploadListener
{
  final FileTransferManager manager;
  private final Context context;
  private final IReUploadListener listener;
  
  ReUploadStopListener(FileTransferManager paramFileTransferManager, Context paramContext, IReUploadListener paramIReUploadListener)
  {
    this.manager = paramFileTransferManager;
    this.context = paramContext;
    this.listener = paramIReUploadListener;
  }
  
  @Override
  public final void onStopUploaded(int paramInt)
  {
    this.manager.restartUpload(this.context, paramInt);
    if (this.listener != null) {
      this.listener.onReUploadSuccess(paramInt);
    }
  }
  
  @Override
  public final void onStopUploadSuccess(int paramInt)
  {
    this.manager.restartUpload(this.context, paramInt);
    if (this.listener != null) {
      this.listener.onReUploadSuccess(paramInt);
    }
  }
  
  @Override
  public final void onStopUploadFail(int paramInt, String paramString)
  {
    // Nothing is restarted on failure. The incoming message is dropped in favour of a fixed text.
    if (this.listener != null)
    {
      AsyncHttpLog.e(FileTransferManager.TAG, "停止上传失败!");
      this.listener.onReUploadFail(paramInt, "停止上传失败!");
    }
  }
}
