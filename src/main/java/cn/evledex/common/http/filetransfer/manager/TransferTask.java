/*
 * Holds one HTTP transfer, a download or an upload chosen by type, along with the id, status and
 * priority that the schedulers read and set. execute builds a fresh AsyncHttpRequest and sends a
 * GET with the holder's download params or a POST with its upload params, so for those types
 * setHolder must come before execute. cancel acts on the request once execute has built one, and
 * otherwise sends a cancel message through a response handler from the holder.
 */
package cn.evledex.common.http.filetransfer.manager;

import android.content.Context;

import cn.evledex.common.http.asynchttp.AsyncHttpRequest;
import cn.evledex.common.http.filetransfer.vo.RequestHolder;
import cn.evledex.common.http.values.Priority;
import cn.evledex.common.http.values.TransferType;

public final class TransferTask
{
  private Context context = null;
  
  private int priority = Priority.normalPriority.getValue();
  
  private int type = 0;
  
  private int id = 0;
  
  /**
   * Starts at 0. The schedulers compare it with TransferStatus.ready and set it to working when
   * they start the task.
   */
  private int status = 0;
  
  private RequestHolder holder = null;
  private AsyncHttpRequest request = null;
  
  public final void execute()
  {
    this.request = new AsyncHttpRequest();
    // Each call replaces any earlier request, so cancel acts only on the latest one.
    this.request.setPriority(2);
    // A type that is neither download nor upload builds the request but sends nothing.
    if (this.type == TransferType.download.getValue())
    {
      this.request.getWithParams(this.holder.getUrl(), this.holder.getDownloadParams());
    }
    else if (this.type == TransferType.upload.getValue())
    {
      this.request.postRequest(this.holder.getUrl(), this.holder.getUploadParams());
    }
  }
  
  public final void cancel()
  {
    // Before execute there is no request, so the response handler is picked by type: download
    // params for a download, upload params for any other type.
    if (this.request != null) {
      this.request.execute();
    } else if (this.type == TransferType.download.getValue()) {
      this.holder.getDownloadParams().getResponseHandler().sendCancelMessage();
    } else {
      this.holder.getUploadParams().getResponseHandler().sendCancelMessage();
    }
  }
  
  private Context getContext()
  {
    return this.context;
  }
  
  public final void setContext(Context context)
  {
    this.context = context;
  }
  
  private int getType()
  {
    return this.type;
  }
  
  public final void setType(int type)
  {
    this.type = type;
  }
  
  public final int getId()
  {
    return this.id;
  }
  
  public final void setId(int id)
  {
    this.id = id;
  }
  
  public final int getStatus()
  {
    return this.status;
  }
  
  public final void setStatus(int status)
  {
    this.status = status;
  }
  
  private RequestHolder getHolder()
  {
    return this.holder;
  }
  
  public final void setHolder(RequestHolder holder)
  {
    this.holder = holder;
  }
  
  public final int getPriority()
  {
    return this.priority;
  }
  
  public final void setPriority(int priority)
  {
    this.priority = priority;
  }
}
