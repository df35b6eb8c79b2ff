/*
 * Exposes a ByteBuffer as an InputStream: reads consume bytes from the buffer's position and
 * advance it, so the stream shares that position with other users of the buffer.
 */
package lormero.platform.transport;

import java.io.InputStream;
import java.nio.ByteBuffer;

/** Reads from the buffer's position up to its limit. */
class ByteBufferInputStream extends InputStream {

    private final ByteBuffer buffer;

    ByteBufferInputStream(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public int read() {
        // Masking with 0xff maps a negative byte to 0..255, so only an empty buffer returns -1.
        return buffer.hasRemaining() ? buffer.get() & 0xff : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) {
        if (len == 0) {
            return 0;
        }
        if (!buffer.hasRemaining()) {
            return -1;
        }
        int n = Math.min(len, buffer.remaining());
        buffer.get(b, off, n);
        return n;
    }

    @Override
    public int available() {
        return buffer.remaining();
    }
}
