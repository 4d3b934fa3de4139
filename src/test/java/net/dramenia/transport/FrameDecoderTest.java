/*
 * Encodes frames built with Frame.request followed by reply or error, or with Frame.heartbeat,
 * then feeds the bytes to a FrameDecoder in uneven pieces. feed returns only the frames completed
 * so far and keeps partial bytes for the next call. The tests check header fields, table cells,
 * error text and recovery after a bad length.
 */
package net.dramenia.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * The framing the app's connectors and the stand-in servers share (stubs/README.md): a frame split
 * across reads, or several in one read, decodes whole and in order.
 */
public class FrameDecoderTest {

    /**
     * Builds a reply table with fields 10 and 5 and two rows, the second holding text and a null.
     * The reply is made for func 145, sub 10 and pageId 77, with the given serial.
     */
    private static Frame reply(int serial, String text) {
        RecordSet t = new RecordSet(10, 5).addRow("510050", 2768).addRow(text, null);
        return Frame.request(145, 10, 77, serial).reply(t);
    }

    @Test
    public void aFrameSplitAcrossReadsComesOutWholeOnTheLastPiece() {
        byte[] bytes = reply(1, "分笔").encode();
        FrameDecoder decoder = new FrameDecoder();
        for (int i = 0; i < bytes.length - 1; i++) {
            // Every byte but the last must give an empty list, showing that the decoder buffers a
            // partial frame.
            assertTrue("byte " + i, decoder.feed(bytes, i, 1).isEmpty());
        }
        List<Frame> frames = decoder.feed(bytes, bytes.length - 1, 1);
        assertEquals(1, frames.size());
        Frame f = frames.get(0);
        assertEquals(145, f.func);
        assertEquals(10, f.sub);
        assertEquals(Frame.KIND_REPLY, f.kind);
        assertEquals(77, f.pageId);
        // Cells are read before any moveToRow, so the table starts on row 0.
        RecordSet t = f.table(0);
        assertEquals(2, t.getRowCount());
        assertEquals("510050", t.getString(10));
        assertEquals(2768, t.getInt(5));
        assertTrue(t.moveToRow(1));
        assertEquals("分笔", t.getString(10));
        // A null cell and a field with no column both read as null.
        assertNull(t.getString(5));
        assertNull("a field the table has no column for", t.getString(6));
    }

    @Test
    public void twoFramesAndAHalfInOneReadGiveTwoThenTheRestCompletesTheThird() throws Exception {
        byte[] a = reply(1, "a").encode();
        byte[] b = Frame.request(145, 10, 0, 2).error("无此代码:999999").encode();
        byte[] c = Frame.heartbeat().encode();
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        read.write(a);
        read.write(b);
        // Only the first 7 bytes of the heartbeat are added, leaving an unfinished frame buffered
        // after the two whole ones.
        read.write(c, 0, 7);
        FrameDecoder decoder = new FrameDecoder();
        List<Frame> frames = decoder.feed(read.toByteArray());
        assertEquals(2, frames.size());
        assertEquals(1, frames.get(0).serial);
        assertEquals(Frame.KIND_ERROR, frames.get(1).kind);
        assertEquals("无此代码:999999", frames.get(1).errorText());
        // The remaining bytes, given by offset and length, complete the heartbeat, which carries
        // no tables.
        frames = decoder.feed(c, 7, c.length - 7);
        assertEquals(1, frames.size());
        assertEquals(Frame.KIND_HEARTBEAT, frames.get(0).kind);
        assertEquals(0, frames.get(0).getTableCount());
    }

    @Test
    public void aCorruptLengthIsRefusedAndTheDecoderStartsAfresh() {
        FrameDecoder decoder = new FrameDecoder();
        try {
            // The first four bytes read as a big-endian length of 0x7f000000, which is 2130706432
            // and what the fail text calls 2 GB. feed must throw IllegalArgumentException instead
            // of waiting for that many bytes.
            decoder.feed(new byte[]{0x7f, 0, 0, 0, 1, 2, 3});
            fail("a 2 GB frame was accepted");
        } catch (IllegalArgumentException expected) {
        }
        // The same decoder then decodes a fresh frame, so the bad bytes were dropped.
        assertEquals(1, decoder.feed(reply(3, "x").encode()).size());
        // An empty RecordSet cannot move to row 0.
        assertFalse(new RecordSet(1).moveToRow(0));
    }
}
