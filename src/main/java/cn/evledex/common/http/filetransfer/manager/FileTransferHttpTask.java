/*
 * A ThreadTaskObject with the fixed name "FileTransferHttpTask" and a given priority; its cancel
 * only defers to the superclass.
 */
package cn.evledex.common.http.filetransfer.manager;

import cn.evledex.common.threadpool.manager.ThreadTaskObject;

public final class FileTransferHttpTask
  extends ThreadTaskObject
{
  private FileTransferHttpTask(int priority)
  {
    super(priority, "FileTransferHttpTask");
  }
  
  @Override
  public final void cancel()
  {
    super.cancel();
  }
}
