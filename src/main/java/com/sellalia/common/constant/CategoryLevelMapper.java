/*
 * Maps a numeric type code to a level number; types 1 to 4 also depend on the market code, and any
 * type not listed gives 0.
 */
package com.sellalia.common.constant;

public class CategoryLevelMapper {
    public static int getTypeLevel(int type, int market) {
         switch(type){
                     case 6:return 2;
                     case 7:return 4;
                     case 8:
                     case 9:return 3;
                      case 1:
                      case 2:
                      case 3:
                      // Types 1 to 3 fall into this check. They reach the level-1 return only when
                      // market is 1, and otherwise break leaves the switch so 0 is returned. For
                      // example, type 3 with market 2 gives 0.
                      case 4:if(market != 1) {break;}
                      case 5:
                      case 10:
                      case 11:
                      case 12:
                      case 13:return 1;
                      case 20:return 6;
                      case 21:return 7;
                      case 22:return 8;
                      case 23:return 9;
                      case 24:return 10;
        }
        return 0;
    }
}
