/*
 * Shuts down the shared client's connection pool and clears HttpClientManager's static reference,
 * so a new client gets built later.
 */
package cn.evledex.common.http.asynchttp;

import cn.evledex.common.threadpool.manager.ThreadTaskObject;

final class ShutdownClientTask extends ThreadTaskObject {
	public final void run() {
		synchronized (HttpClientManager.client) {
			HttpClientManager.client.getConnectionManager().shutdown();
			HttpClientManager.client = null;
		}
	}
}
