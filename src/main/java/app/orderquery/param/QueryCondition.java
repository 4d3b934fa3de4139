/*
 * Holds one text value, set through the constructor and read through the public field.
 */
package app.orderquery.param;

public class QueryCondition {
    public String text;

    public QueryCondition(String _text){
        text = _text;
    }
}
