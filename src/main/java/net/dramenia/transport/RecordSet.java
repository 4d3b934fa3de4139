package net.dramenia.transport;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 结果集: a table addressed by numeric field id, the one record encoding of every request and
 * reply on the wire (see Frame).
 *
 * Encoding, big-endian:
 * u16 columnCount, columnCount x i32 fieldId, u32 rowCount, then rowCount x columnCount values,
 * each value i32 byteLength (-1 = no value) followed by the bytes; text is UTF-8.
 *
 * Reading works on a current row: moveToRow(i) selects it (row 0 after decoding), getString/getInt
 * read one field of it by id. A field id that is not a column reads as null / 0.
 */
public class RecordSet {

    private final int[] fieldIds;
    private final List<byte[][]> rows = new ArrayList<>();
    private int current = 0;

    public RecordSet(int... fieldIds) {
        this.fieldIds = fieldIds.clone();
    }

    /**
     * Shares the columns and rows of another record set (row selection starts at 0).
     */
    protected RecordSet(RecordSet other) {
        this.fieldIds = other.fieldIds;
        this.rows.addAll(other.rows);
    }

    // ------------------------------------------------------------------ building

    /**
     * Appends one row, values in column order; null leaves the field empty. byte[] values are
     * stored as they are, everything else as its String.valueOf text.
     */
    public RecordSet addRow(Object... values) {
        if (values.length != fieldIds.length) {
            throw new IllegalArgumentException("row has " + values.length + " values, table has "
                    + fieldIds.length + " columns");
        }
        byte[][] row = new byte[fieldIds.length][];
        for (int i = 0; i < values.length; i++) {
            row[i] = toBytes(values[i]);
        }
        rows.add(row);
        return this;
    }

    private static byte[] toBytes(Object value) {
        if (value == null) return null;
        if (value instanceof byte[]) return (byte[]) value;
        return String.valueOf(value).getBytes(StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ reading

    public int[] getFieldIds() {
        return fieldIds.clone();
    }

    public int getRowCount() {
        return rows.size();
    }

    /**
     * Selects the row later field reads use; false (selection unchanged) when out of range.
     */
    public boolean moveToRow(int row) {
        if (row < 0 || row >= rows.size()) return false;
        current = row;
        return true;
    }

    public int getRowIndex() {
        return current;
    }

    public boolean hasField(int fieldId) {
        return column(fieldId) >= 0;
    }

    /**
     * Raw bytes of a field of the current row, or null.
     */
    public byte[] getBytes(int fieldId) {
        int col = column(fieldId);
        if (col < 0 || current >= rows.size()) return null;
        return rows.get(current)[col];
    }

    public String getString(int fieldId) {
        byte[] b = getBytes(fieldId);
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    /**
     * The field as an int; 0 when empty or not a number (a decimal text is truncated).
     */
    public int getInt(int fieldId) {
        return (int) getLong(fieldId);
    }

    public long getLong(int fieldId) {
        String s = getString(fieldId);
        if (s == null) return 0;
        s = s.trim();
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(s);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    /**
     * The field as a double; 0 when empty or not a number.
     */
    public double getDouble(int fieldId) {
        String s = getString(fieldId);
        if (s == null) return 0;
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private int column(int fieldId) {
        for (int i = 0; i < fieldIds.length; i++) {
            if (fieldIds[i] == fieldId) return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ encoding

    void writeTo(DataOutputStream out) throws IOException {
        out.writeShort(fieldIds.length);
        for (int id : fieldIds) out.writeInt(id);
        out.writeInt(rows.size());
        for (byte[][] row : rows) {
            for (byte[] value : row) {
                if (value == null) {
                    out.writeInt(-1);
                } else {
                    out.writeInt(value.length);
                    out.write(value);
                }
            }
        }
    }

    public byte[] encode() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            writeTo(new DataOutputStream(bytes));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * Reads one record set at the buffer's position.
     *
     * @throws IllegalArgumentException when the bytes do not hold a whole, well-formed table
     */
    static RecordSet readFrom(ByteBuffer in) {
        try {
            int cols = in.getShort() & 0xFFFF;
            int[] ids = new int[cols];
            for (int i = 0; i < cols; i++) ids[i] = in.getInt();
            long rowCount = in.getInt() & 0xFFFFFFFFL;
            // Every value takes at least its 4-byte length, so a larger count cannot be real;
            // a table without columns carries no rows.
            if (cols == 0 ? rowCount > 0 : rowCount * cols * 4 > in.remaining()) {
                throw new IllegalArgumentException("bad row count " + rowCount);
            }
            RecordSet rs = new RecordSet(ids);
            for (long r = 0; r < rowCount; r++) {
                byte[][] row = new byte[cols][];
                for (int c = 0; c < cols; c++) {
                    int len = in.getInt();
                    if (len < -1 || len > in.remaining()) {
                        throw new IllegalArgumentException("bad value length " + len);
                    }
                    if (len >= 0) {
                        row[c] = new byte[len];
                        in.get(row[c]);
                    }
                }
                rs.rows.add(row);
            }
            return rs;
        } catch (java.nio.BufferUnderflowException e) {
            throw new IllegalArgumentException("truncated record set", e);
        }
    }

    public static RecordSet decode(byte[] data) {
        return readFrom(ByteBuffer.wrap(data));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("RecordSet{fields=");
        sb.append(java.util.Arrays.toString(fieldIds)).append(", rows=").append(rows.size());
        for (int r = 0; r < rows.size() && r < 5; r++) {
            sb.append("\n  ");
            byte[][] row = rows.get(r);
            for (int c = 0; c < row.length; c++) {
                sb.append(fieldIds[c]).append('=')
                        .append(row[c] == null ? "" : new String(row[c], StandardCharsets.UTF_8)).append(' ');
            }
        }
        return sb.append('}').toString();
    }
}
