package lormero.platform.transport;

import java.io.OutputStream;
import java.nio.ByteBuffer;

/** Writes at the buffer's position; a full buffer throws BufferOverflowException. */
class ByteBufferOutputStream extends OutputStream {

    private final ByteBuffer buffer;

    ByteBufferOutputStream(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public void write(int b) {
        buffer.put((byte) b);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        buffer.put(b, off, len);
    }
}
