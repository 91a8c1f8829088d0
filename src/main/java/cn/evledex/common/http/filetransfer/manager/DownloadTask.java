/*
 * Starts one download through the manager from FileTransferFactory and ties the caller's listener
 * to that transfer's id. start registers a DownloadListenerForwarder built on this task, asks for
 * the download and stores the returned id in taskId. The forwarder compares each event's id with
 * taskId, so the listener hears only this transfer.
 */
package cn.evledex.common.http.filetransfer.manager;

import android.content.Context;

import cn.evledex.common.http.filetransfer.FileTransferFactory;
import cn.evledex.common.http.filetransfer.interfaces.IDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IFileTransferManager;
import cn.evledex.common.http.values.Priority;

final class DownloadTask
{
  private Context context = null;
  private String url = null;
  private String savePath = null;
  private String fileName = null;
  private int priority = Priority.normalPriority.getValue();
  IDownloadListener listener = null;
  /**
   * Stays -1 until start stores the id returned by download.
   */
  int taskId = -1;
  IFileTransferManager transferManager = null;
  /**
   * Holds this task rather than copies of its fields, so it sees taskId and listener as they are
   * when each event arrives.
   */
  IDownloadListener proxyListener = new DownloadListenerForwarder(this);
  final FileTransferManager manager;
  
  public DownloadTask(FileTransferManager manager, Context context, String url, String savePath, String fileName, int priority, IDownloadListener listener)
  {
    this.manager = manager;
    this.context = context;
    this.url = url;
    this.savePath = savePath;
    this.fileName = fileName;
    this.priority = priority;
    this.listener = listener;
  }
  
  public final int start()
  {
    // Fetched in start, not in the constructor; the forwarder later uses this same reference to
    // unregister itself.
    this.transferManager = FileTransferFactory.getFileTransferManager();
    // The manager hands every event on while holding its listener list, so with the list held
    // until taskId is set, no event of this transfer reaches the forwarder before its id.
    synchronized (this.manager)
    {
      synchronized (this.manager.downloadListeners)
      {
        this.transferManager.addDownloadListener(this.proxyListener);
        this.taskId = this.transferManager.download(this.context, this.url, this.savePath, this.fileName, this.priority);
      }
    }
    return this.taskId;
  }
}
