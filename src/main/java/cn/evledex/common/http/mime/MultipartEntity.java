package cn.evledex.common.http.mime;

import cn.evledex.common.http.mime.content.ContentBody;

import java.io.OutputStream;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.AbstractContentBody;

/**
 * A multipart/form-data entity, formatted by httpmime. Each part is written by its own writeTo,
 * so a file part reports its progress as it is sent.
 */
@SuppressWarnings("deprecation")
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

	public MultipartEntity(HttpMultipartMode mode) {
		super(org.apache.http.entity.mime.HttpMultipartMode.valueOf(mode.name()));
	}

	public void addPart(String name, final ContentBody body) {
		addPart(name, new AbstractContentBody(ContentType.create(body.getMimeType(), body.getCharset())) {
			@Override
			public String getFilename() {
				return body.getFilename();
			}

			@Override
			public String getTransferEncoding() {
				return body.getTransferEncoding();
			}

			@Override
			public long getContentLength() {
				return body.getContentLength();
			}

			@Override
			public void writeTo(OutputStream out) {
				body.writeTo(out);
			}
		});
	}
}
