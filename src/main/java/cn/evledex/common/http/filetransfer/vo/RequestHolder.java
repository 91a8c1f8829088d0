/*
 * Carries the URL of one transfer together with its download or upload parameters, and each field
 * stays null until it is set.
 */
package cn.evledex.common.http.filetransfer.vo;

import cn.evledex.common.http.asynchttp.DownloadRequestParams;
import cn.evledex.common.http.asynchttp.UploadRequestParams;

/**
 * 一次传输请求的地址与参数
 */
public class RequestHolder {

	private String url = null;
	private DownloadRequestParams downloadParams = null;
	private UploadRequestParams uploadParams = null;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public DownloadRequestParams getDownloadParams() {
		return downloadParams;
	}

	public void setDownloadParams(DownloadRequestParams downloadParams) {
		this.downloadParams = downloadParams;
	}

	public UploadRequestParams getUploadParams() {
		return uploadParams;
	}

	public void setUploadParams(UploadRequestParams uploadParams) {
		this.uploadParams = uploadParams;
	}
}
