/*
 * Maps an integer department id to a broker display name and to a colon-separated certificate
 * fingerprint string through two independent static lookups that share no state. Both methods
 * return a non-empty result for exactly the same set of ids and an empty string for every other
 * id, so an id added to one needs a matching entry in the other. The defaults are split unevenly:
 * ids 9 and 3002 keep the default name but have their own fingerprints, while 29 and 79 have their
 * own names but keep the default fingerprint.
 */
package com.sellalia.utils;

/**
 * 券商信息
 */

public class BrokerInfo {

    /**
     * 获取券商名称
     */
    public static String getBrokerName(int deptId) {
        // The default survives only for ids 9 and 3002, through the two inequality tests below;
        // any id that no branch matches is overwritten with an empty string by the final ternary.
        String brokerName = "券商A";
        if(deptId == 11)
            brokerName = "券商B";
        else if(deptId == 13)
            brokerName = "券商C";
        else if(deptId == 34)
            brokerName = "券商D";
        else if(deptId == 49)
            brokerName = "券商E";
        else if(deptId == 45)
            brokerName = "券商F";
        else if(deptId == 50)
            brokerName = "券商G";
        else if (deptId == 75)
            brokerName = "券商H";
        else if(deptId == 52)
            brokerName = "券商I";
        else if(deptId == 59)
            brokerName = "券商J";
        else if(deptId == 61)
            brokerName = "券商K";
        else if(deptId == 64)
            brokerName = "券商L";
        else if(deptId == 99)
            brokerName = "券商M";
        else if(deptId != 9) {
            // Reached by every id the outer chain did not match except 9, which skips this whole
            // block and so keeps the default name.
            if(deptId == 72)
                brokerName = "券商N";
            else if (deptId == 78)
                brokerName = "券商O";
            else if (deptId == 85)
                brokerName = "券商P";
            else if (deptId == 35)
                brokerName = "券商Q";
            else if (deptId == 214)
                brokerName = "券商R";
            else if (deptId == 217)
                brokerName = "券商S";
            else if (deptId == 218)
                brokerName = "期权模拟";
            else if (deptId == 205)
                brokerName = "券商T";
            else if (deptId == 220)
                brokerName = "券商U";
            else if (deptId == 43)
                brokerName = "券商V";
            else if (deptId == 31)
                brokerName = "券商W";
            else if (deptId == 219)
                brokerName = "券商X";
            else if (deptId == 1001)
                brokerName = "示例平台";
            else if (deptId == 63)
                brokerName = "券商Y";
            else if (deptId == 3001)
                brokerName = "券商Z";
            else if (deptId == 3003)
                brokerName = "券商X";
            else if (deptId != 3002)
                brokerName = deptId == 29 ? "券商AB" : deptId == 79 ? "券商AC" : "";
        }
        // Traces: 13 returns "券商C"; 3002 fails the last inequality and keeps "券商A"; 79 takes the
        // ternary's middle arm; an unlisted id such as 100 takes its last arm and returns the
        // empty string. Ids 219 and 3003 both return "券商X".
        return brokerName;
    }

    /**
     * 获取券商证书指纹
     */
    public static String getBrokerFingerprint(int deptId) {
        // Initial fingerprint, returned only for ids 29 and 79; every other path through the
        // switch assigns a new value.
        String gzfm = "FB:BB:8F:01:B0:EA:49:CB:85:D1:FC:9A:59:D8:A7:3F:44:E3:78:2D";
        // Each case id here is also an id that getBrokerName maps to a non-empty name, and no
        // other id is.
        switch (deptId) {
            case 11:
                gzfm = "07:36:F0:F1:C6:44:40:4E:7E:09:BA:C2:C1:97:61:24:AF:09:27:BC";
                break;
            case 13:
                gzfm = "73:AD:F8:19:CB:42:9C:9C:C7:FB:2A:FD:99:8D:EE:A8:DF:A0:DE:EB";
                break;
            case 34:
                gzfm = "AE:EC:DE:0E:FB:21:66:08:04:F1:D8:62:2D:10:05:F2:D4:06:EF:D4";
                break;
            case 49:
                gzfm = "17:FD:23:63:81:41:72:B6:FA:55:44:B5:D4:09:76:65:4C:9D:78:5D";
                break;
            case 45:
                gzfm = "DD:43:90:9F:E5:19:9D:C4:A4:B0:DA:B2:FA:63:EB:67:19:A5:2C:4B";
                break;
            case 50:
                gzfm = "D7:A1:D5:DF:14:2F:58:FE:DA:B8:F4:A7:14:61:63:E0:8F:25:4C:CE";
                break;
            case 75:
                gzfm = "FA:B8:1E:AC:6B:A0:30:0D:BD:3C:E1:2C:3F:D2:44:42:A0:CF:1D:37";
                break;
            case 52:
            // Ids 52 and 1001 share one fingerprint although getBrokerName gives them different
            // names.
            case 1001:
                gzfm = "FB:79:B4:9B:7E:68:48:32:23:F8:98:A3:B4:58:65:0F:ED:66:95:0C";
                break;
            case 59:
                gzfm = "72:C8:81:65:29:82:E0:B4:76:8B:57:07:E1:CC:A0:84:61:99:AB:7B";
                break;
            case 61:
            // Ids 61 and 218 likewise share one fingerprint.
            case 218:
                gzfm = "C4:F9:5B:AB:06:DB:07:8A:26:1D:35:68:20:ED:F2:A5:53:1C:45:79";
                break;
            case 64:
                gzfm = "6D:4A:D7:E8:B5:9A:C4:26:F5:85:5E:7D:06:78:9C:7A:9F:7C:31:4A";
                break;
            case 99:
                gzfm = "2B:0C:53:03:5A:16:3A:F8:01:8B:10:0B:54:45:9B:53:99:AD:92:F5";
                break;
            case 9:
                gzfm = "5A:35:CE:7A:82:6B:18:FC:7A:6E:76:F9:81:18:6F:0E:78:65:EF:5E";
                break;
            case 72:
                gzfm = "0C:C9:C4:94:11:C1:5E:C0:E6:11:BD:79:B3:7B:95:13:17:B8:D4:19";
                break;
            case 78:
                gzfm = "E1:B5:52:CF:B9:68:91:70:64:98:07:8C:6F:E2:3C:71:56:CB:28:0C";
                break;
            case 85:
                gzfm = "C9:27:A4:0E:1C:E8:78:1B:93:FF:FC:80:37:01:B6:6C:65:0A:8F:E4";
                break;
            case 35:
                gzfm = "8C:F3:CC:49:EB:AB:56:F8:F1:1D:73:3A:C4:8C:B8:17:04:55:E8:B9";
                break;
            case 214:
                gzfm = "37:70:D3:2D:6D:B9:BF:E6:1D:5F:0E:E2:72:85:C2:BB:EC:22:9D:7F";
                break;
            case 217:
                gzfm = "4C:7C:50:17:45:BA:16:8B:FE:D0:EA:C0:8A:FB:C2:34:00:D2:11:3B";
                break;
            case 205:
                gzfm = "96:DB:9D:E6:75:82:3C:FC:BF:D8:C9:0C:49:09:A3:8B:A9:A8:C1:7F";
                break;
            case 220:
                gzfm = "07:F4:8B:E9:67:CE:D5:C6:38:50:D6:3B:CA:A5:40:73:DC:E4:9E:70";
                break;
            case 43:
                gzfm = "F1:0F:FC:00:5A:C4:40:17:FD:C0:2C:6A:F8:0C:08:2C:F3:A5:58:64";
                break;
            case 31:
                gzfm = "25:E6:05:BC:46:60:29:2F:2C:57:FC:C3:76:B3:97:FC:AE:4F:64:8C";
                break;
            case 219:
                gzfm = "49:52:E2:86:0C:A2:FE:2B:43:C0:15:E5:4C:48:20:77:78:A6:1D:4A";
                break;
            case 63:
                gzfm = "98:E2:2A:B7:5C:36:63:C4:8A:53:72:3A:C8:B4:AD:0E:B3:47:8E:25";
                break;
            case 3001:
                gzfm = "9F:1B:01:42:6D:1A:0A:A0:97:D3:A3:B6:70:6E:40:07:79:14:0A:24";
                break;
            case 3003:
                gzfm = "F5:F5:29:22:19:38:B0:2F:3D:A6:50:23:2B:77:60:46:5F:AE:A8:51";
                break;
            case 3002:
                gzfm = "95:DF:5A:91:E7:53:47:D2:71:39:3A:41:43:EE:7F:07:AE:B9:BC:B0";
                break;
            // These two break without assigning, the only path that keeps the initial string.
            case 29:
            case 79:
                //使用默认指纹
                break;
            // Any id without a case, negative values included, gets an empty string rather than
            // the initial fingerprint.
            default:
                gzfm = "";
                break;
        }
        // Ids 219 and 3003, which share a name in getBrokerName, return different fingerprints.
        return gzfm;
    }
}
