/*
 * Maps product codes to group 1, 2 or 3, and returns 0 for any code not listed, such as 8, 11 or a
 * negative value.
 */
package com.sellalia.utils;

public class ProductTypes {

    public static int getProductType(int product) {

        switch (product) {
            case 1:
            case 2:
            case 4:
            case 7:
            case 9:
            case 18:
            case 19:
            case 20:
            case 100:
                return 1;
            case 3:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
            case 21:
                return 2;
            case 5:
            case 6:
            case 10:
            case 16:
                return 3;
            default:
                return 0;
        }
    }
}
