/*
 * Adds to RequestParams one flag, false by default, for whether the request uses breakpoint
 * transfer.
 */
package cn.evledex.common.http.asynchttp;

public class DownloadRequestParams extends RequestParams{

	private boolean breakpointsTransfer = false;

	public boolean isBreakpointsTransfer() {
		return breakpointsTransfer;
	}
	
	public void setBreakpointsTransfer(boolean breakpointsTransfer) {
		this.breakpointsTransfer = breakpointsTransfer;
	}
}
