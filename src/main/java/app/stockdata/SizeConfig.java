/*
 * Holds no state; an instance carries nothing beyond its type.
 */
package app.stockdata;

public class SizeConfig {
    public SizeConfig(boolean scaleMargin, float mZoomScale) {}
}
