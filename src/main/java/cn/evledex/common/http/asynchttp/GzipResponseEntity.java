package cn.evledex.common.http.asynchttp;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

final class GzipResponseEntity extends HttpEntityWrapper {
	
	public GzipResponseEntity(HttpEntity entity) {
		super(entity);
	}

	@Override
	final public InputStream getContent() throws IOException {
		// Each call wraps a new stream from the underlying entity.
		return new GZIPInputStream(wrappedEntity.getContent());
	}

	@Override
	final public long getContentLength() {
		// The decompressed size is unknown, and the header length counts compressed bytes.
		return -1L;
	}

}
