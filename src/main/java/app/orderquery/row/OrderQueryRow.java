/*
 * One table row: a name, its cell values in display order, and a checked flag.
 */
package app.orderquery.row;

import java.util.ArrayList;
import java.util.List;

public class OrderQueryRow {
    public boolean checked = false;
    public String name;
    public List<String> values = new ArrayList<>();
}
