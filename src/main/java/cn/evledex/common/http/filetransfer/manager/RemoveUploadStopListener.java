/*
 * Finishes removing an upload after its stop completes. The transfer is deleted through
 * FileTransferManager.deleteTransfer, and then the caller's IRemoveUploadListener is told of
 * success. Both stop-success callbacks behave the same, and a null listener only skips the report.
 */
package cn.evledex.common.http.filetransfer.manager;

import cn.evledex.common.http.filetransfer.interfaces.IRemoveUploadListener;
import cn.evledex.common.http.filetransfer.interfaces.IStopUploadListener;
import cn.evledex.common.http.utils.AsyncHttpLog;

final class RemoveUploadStopListener
  implements IStopUploadListener
{
  final FileTransferManager manager;
  private final IRemoveUploadListener listener;
  
  RemoveUploadStopListener(FileTransferManager manager, IRemoveUploadListener listener)
  {
    this.manager = manager;
    this.listener = listener;
  }
  
  @Override
  public final void onStopUploaded(int id)
  {
    // The delete runs before the listener is called, so onRemoveUploadSuccess comes only after
    // deleteTransfer has returned.
    this.manager.deleteTransfer(id);
    if (this.listener != null) {
      this.listener.onRemoveUploadSuccess(id);
    }
  }
  
  @Override
  public final void onStopUploadSuccess(int id)
  {
    this.manager.deleteTransfer(id);
    if (this.listener != null) {
      this.listener.onRemoveUploadSuccess(id);
    }
  }
  
  @Override
  public final void onStopUploadFail(int id, String errorMsg)
  {
    // A failed stop deletes nothing. The caller's listener gets a fixed text, not errorMsg.
    if (this.listener != null)
    {
      AsyncHttpLog.e(FileTransferManager.TAG, "删除上传记录失败!");
      this.listener.onRemoveUploadFail(id, "删除上传记录失败!");
    }
  }
}
