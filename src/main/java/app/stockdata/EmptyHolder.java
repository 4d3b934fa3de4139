/*
 * Class with no members; an instance carries no data beyond its type.
 */
package app.stockdata;

public class EmptyHolder{
}
