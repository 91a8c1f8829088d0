/*
 * Contract for a body that reports a filename and writes itself to an output stream.
 */
package cn.evledex.common.http.mime.content;

import java.io.OutputStream;

public interface ContentBody extends ContentDescriptor {

    /**
     * @return The body filename.
     */
    String getFilename();

    void writeTo(OutputStream out);

}
