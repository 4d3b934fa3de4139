package net.dramenia.transport;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 数据包: one message on a quote, certify or trade socket. Both the app's connectors and the
 * stand-in servers (stubs/) build and read frames with this class.
 *
 * Layout, big-endian:
 * <pre>
 *  0  u32  length of everything after this field (header 14 bytes + payload)
 *  4  u16  function id   (145 quote and certify, 146 trade, 16/18/48/108 trade families)
 *  6  u16  sub-function id
 *  8  u8   kind          (KIND_REQUEST, KIND_REPLY, KIND_PUSH, KIND_ERROR, KIND_HEARTBEAT)
 *  9  u8   0
 * 10  i32  page id       set by the requester, echoed by the reply and by the pushes it subscribes
 * 14  i32  serial        request serial, echoed by the reply
 * 18       payload: u16 table count, then that many RecordSet tables
 * </pre>
 * An error frame carries one table with one row whose field FIELD_ERROR_TEXT holds the text. A
 * heartbeat frame has no tables; the peer answers it with a heartbeat frame.
 */
public class Frame {

    public static final int KIND_REQUEST = 0;
    public static final int KIND_REPLY = 1;
    public static final int KIND_PUSH = 2;
    public static final int KIND_ERROR = 3;
    public static final int KIND_HEARTBEAT = 4;

    /** 行情 and 认证 function id. */
    public static final int FUNC_QUOTE = 145;
    /** 交易 function id. */
    public static final int FUNC_TRADE = 146;

    /** Field of the error text in an error frame. */
    public static final int FIELD_ERROR_TEXT = 0;

    public static final int HEADER_LENGTH = 18;
    /** Frames longer than this are refused as corrupt. */
    public static final int MAX_LENGTH = 16 * 1024 * 1024;

    public final int func;
    public final int sub;
    public final int kind;
    public final int pageId;
    public final int serial;
    private final List<RecordSet> tables;

    public Frame(int func, int sub, int kind, int pageId, int serial, List<RecordSet> tables) {
        this.func = func;
        this.sub = sub;
        this.kind = kind;
        this.pageId = pageId;
        this.serial = serial;
        this.tables = tables == null ? Collections.<RecordSet>emptyList() : new ArrayList<>(tables);
    }

    public static Frame request(int func, int sub, int pageId, int serial, RecordSet... tables) {
        return new Frame(func, sub, KIND_REQUEST, pageId, serial, list(tables));
    }

    public static Frame heartbeat() {
        return new Frame(0, 0, KIND_HEARTBEAT, 0, 0, null);
    }

    /**
     * The reply to a request: same function, sub-function, page id and serial.
     */
    public Frame reply(RecordSet... tables) {
        return new Frame(func, sub, KIND_REPLY, pageId, serial, list(tables));
    }

    /**
     * A later push for the subscription this request made.
     */
    public Frame push(RecordSet... tables) {
        return new Frame(func, sub, KIND_PUSH, pageId, serial, list(tables));
    }

    public Frame error(String text) {
        return new Frame(func, sub, KIND_ERROR, pageId, serial,
                list(new RecordSet(FIELD_ERROR_TEXT).addRow(text)));
    }

    private static List<RecordSet> list(RecordSet... tables) {
        List<RecordSet> l = new ArrayList<>();
        for (RecordSet t : tables) if (t != null) l.add(t);
        return l;
    }

    public int getTableCount() {
        return tables.size();
    }

    /**
     * Table i, or an empty table when there is none.
     */
    public RecordSet table(int i) {
        return i < tables.size() ? tables.get(i) : new RecordSet();
    }

    /**
     * Text of an error frame, "" when there is none.
     */
    public String errorText() {
        RecordSet t = table(0);
        String s = t.getString(FIELD_ERROR_TEXT);
        return s == null ? "" : s;
    }

    public byte[] encode() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(0); // length, filled in below
            out.writeShort(func);
            out.writeShort(sub);
            out.writeByte(kind);
            out.writeByte(0);
            out.writeInt(pageId);
            out.writeInt(serial);
            out.writeShort(tables.size());
            for (RecordSet t : tables) t.writeTo(out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        byte[] data = bytes.toByteArray();
        ByteBuffer.wrap(data).putInt(0, data.length - 4);
        return data;
    }

    /**
     * Decodes one whole frame body (the bytes after the length field).
     *
     * @throws IllegalArgumentException when the body is malformed
     */
    static Frame decodeBody(byte[] body) {
        ByteBuffer in = ByteBuffer.wrap(body);
        try {
            int func = in.getShort() & 0xFFFF;
            int sub = in.getShort() & 0xFFFF;
            int kind = in.get() & 0xFF;
            in.get();
            int pageId = in.getInt();
            int serial = in.getInt();
            List<RecordSet> tables = new ArrayList<>();
            if (in.hasRemaining()) {
                int count = in.getShort() & 0xFFFF;
                for (int i = 0; i < count; i++) tables.add(RecordSet.readFrom(in));
            }
            if (in.hasRemaining()) {
                throw new IllegalArgumentException(in.remaining() + " bytes after the last table");
            }
            return new Frame(func, sub, kind, pageId, serial, tables);
        } catch (java.nio.BufferUnderflowException e) {
            throw new IllegalArgumentException("truncated frame", e);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Frame{").append(func).append('/').append(sub)
                .append(" kind=").append(kind).append(" page=").append(pageId)
                .append(" serial=").append(serial);
        for (RecordSet t : tables) sb.append('\n').append(t);
        return sb.append('}').toString();
    }
}
