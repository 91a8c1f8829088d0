package cn.evledex.common.http.asynchttp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

final class GzipResponseEntity extends HttpEntityWrapper {
	
	/**
	 * The one decoding stream over the wrapped entity's content.
	 */
	private InputStream content = null;

	public GzipResponseEntity(HttpEntity entity) {
		super(entity);
	}

	@Override
	final public InputStream getContent() throws IOException {
		// The underlying content can be read only once, so every call returns the same decoding
		// stream; a consume after a full read then closes it again instead of reading a closed
		// stream.
		if (content == null) {
			content = new GZIPInputStream(wrappedEntity.getContent());
		}
		return content;
	}

	@Override
	final public void writeTo(OutputStream outStream) throws IOException {
		// Writes the decoded bytes, not the wrapped entity's compressed ones.
		InputStream inStream = getContent();
		try {
			byte[] buffer = new byte[AsyncHttpConstants.SOCKET_BUFFER_SIZE];
			int length;
			while ((length = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, length);
			}
		} finally {
			inStream.close();
		}
	}

	@Override
	final public long getContentLength() {
		// The decompressed size is unknown, and the header length counts compressed bytes.
		return -1L;
	}

}
