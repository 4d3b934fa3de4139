package app.options.core.net;

import net.dramenia.transport.RecordSet;

/**
 * 应答结果集: a reply's record set as the pages read it, rows selected with moveToRow and fields
 * read by id with getString / getInt (quote 243 risk tips, the trade replies of function 146).
 */
public class HqPacket extends RecordSet {

    public HqPacket(RecordSet table) {
        super(table);
    }
}
