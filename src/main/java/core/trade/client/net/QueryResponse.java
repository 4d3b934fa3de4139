package core.trade.client.net;

import net.dramenia.transport.RecordSet;

/**
 * 交易应答结果集: the record set of a trade reply of the 16 and 18 families (and of the stock
 * order, pre-check and questionnaire replies), rows selected with moveToRow and fields read by id.
 * Trade values are text; a field the reply does not carry reads as "".
 */
public class QueryResponse extends RecordSet {

    public QueryResponse(RecordSet table) {
        super(table);
    }

    @Override
    public String getString(int fieldId) {
        String value = super.getString(fieldId);
        return value == null ? "" : value;
    }

    /**
     * Steps over a field of the current row. Fields are read by id, in any order, so nothing has
     * to be skipped to reach the next one.
     */
    public void skipField(int fieldId) {
    }
}
