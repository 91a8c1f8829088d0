/*
 * Starts one upload through the manager from FileTransferFactory and ties the caller's listener to
 * that transfer's id. start registers an UploadListenerForwarder built on this task, calls upload
 * and stores the returned id in taskId. The forwarder then compares each event's id with taskId,
 * so the listener hears only this transfer.
 */
package cn.evledex.common.http.filetransfer.manager;

import android.content.Context;

import cn.evledex.common.http.filetransfer.FileTransferFactory;
import cn.evledex.common.http.filetransfer.interfaces.IFileTransferManager;
import cn.evledex.common.http.filetransfer.interfaces.IUploadListener;
import cn.evledex.common.http.values.Priority;

final class UploadTask
{
  private Context context = null;
  private String url = null;
  private String localFileDir = null;
  private String fileName = null;
  private int priority = Priority.normalPriority.getValue();
  IUploadListener listener = null;
  /**
   * Stays -1 until start stores the id returned by upload.
   */
  int taskId = -1;
  IFileTransferManager transferManager = null;
  /**
   * Holds this task rather than copies of its fields, so it sees taskId and listener as they are
   * at each event.
   */
  IUploadListener proxyListener = new UploadListenerForwarder(this);
  final FileTransferManager manager;
  
  public UploadTask(FileTransferManager manager, Context context, String url, String localFileDir, String fileName, int priority, IUploadListener listener)
  {
    this.manager = manager;
    this.context = context;
    this.url = url;
    this.localFileDir = localFileDir;
    this.fileName = fileName;
    this.priority = priority;
    this.listener = listener;
  }
  
  public final int start()
  {
    // Fetched in start; the forwarder later unregisters itself through this same reference.
    this.transferManager = FileTransferFactory.getFileTransferManager();
    // The manager hands every event on while holding its listener list, so with the list held
    // until taskId is set, no event of this transfer reaches the forwarder before its id.
    synchronized (this.manager)
    {
      synchronized (this.manager.uploadListeners)
      {
        this.transferManager.addUploadListener(this.proxyListener);
        this.taskId = this.transferManager.upload(this.context, this.url, this.localFileDir, this.fileName);
      }
    }
    return this.taskId;
  }
}
