package net.dramenia.transport;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 拆包: turns the byte chunks of one TCP stream, as reads deliver them, into whole frames. A frame
 * split across reads waits until its last byte has come; several frames in one read all come out,
 * in order. One decoder per connection; reset() when the connection is new.
 */
public class FrameDecoder {

    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    /**
     * Adds received bytes and returns the frames they complete (possibly none).
     *
     * @throws IllegalArgumentException when the stream is corrupt (bad length or body); the
     *                                  buffered bytes are dropped and the connection should close
     */
    public synchronized List<Frame> feed(byte[] data, int offset, int length) {
        pending.write(data, offset, length);
        List<Frame> frames = new ArrayList<>();
        byte[] buf = pending.toByteArray();
        int pos = 0;
        try {
            while (buf.length - pos >= 4) {
                int len = ((buf[pos] & 0xFF) << 24) | ((buf[pos + 1] & 0xFF) << 16)
                        | ((buf[pos + 2] & 0xFF) << 8) | (buf[pos + 3] & 0xFF);
                if (len < Frame.HEADER_LENGTH - 4 || len > Frame.MAX_LENGTH) {
                    throw new IllegalArgumentException("bad frame length " + len);
                }
                if (buf.length - pos - 4 < len) break;
                byte[] body = new byte[len];
                System.arraycopy(buf, pos + 4, body, 0, len);
                pos += 4 + len;
                frames.add(Frame.decodeBody(body));
            }
        } catch (IllegalArgumentException e) {
            pending.reset();
            throw e;
        }
        pending.reset();
        pending.write(buf, pos, buf.length - pos);
        return frames;
    }

    public List<Frame> feed(byte[] data) {
        return feed(data, 0, data.length);
    }

    public synchronized void reset() {
        pending.reset();
    }
}
