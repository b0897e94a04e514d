/*
 * Static helpers for IPv4 and Wi-Fi strings: SSID unquoting, subnet membership, address
 * validation, checking that a mask is contiguous, and mask length. Each one parses dotted-decimal
 * text itself, and parse failures end in false or 0 rather than an exception.
 */
package com.zennetra.picamera.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

public class NetworkUtils2 {

    private final static String TAG = "NetworkUtils";

    /**
     * The platform wraps a UTF-8 SSID in double quotes; only that pair is taken off, so quotes
     * inside the name stay. For example, "\"Home\"" becomes Home.
     */
    public static String unquoteSsid(String ssid) {
        return ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")
                ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    public static boolean isSameSubnet(String ip_address, String subnet, int subnet_mask) {
        try {
            String[] addressParts = ip_address.split("\\.");
            int address = Integer.parseInt(addressParts[0]) << 24
                    | Integer.parseInt(addressParts[1]) << 16
                    | Integer.parseInt(addressParts[2]) << 8
                    | Integer.parseInt(addressParts[3]);
            // Sets the top subnet_mask bits, e.g. 24 gives 0xFFFFFF00.
            int mask = 0xFFFFFFFF << (32 - subnet_mask);
            // Any "/len" suffix is removed; the prefix length comes only from subnet_mask.
            String[] subnetParts = subnet.replaceAll("/.*", "").split("\\.");
            int subnetAddress = Integer.parseInt(subnetParts[0]) << 24
                    | Integer.parseInt(subnetParts[1]) << 16
                    | Integer.parseInt(subnetParts[2]) << 8
                    | Integer.parseInt(subnetParts[3]);
            if ((address & mask) == (subnetAddress & mask)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 判断网络IP地址是否合法
     */
    public static boolean isValidIp(String ip) {
        if (TextUtils.isEmpty(ip)) return false;
        String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\." +
                "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
        return ip.matches(regex);
    }

    /**
     * 判定连续型掩码
     */
    public static boolean isContinuousMask(String mask) {
        String[] maskS = mask.split("\\.");
        //定义一个集合来保存数据
        ArrayList<ArrayList<Integer>> list = new ArrayList<ArrayList<Integer>>();
        //循环遍历取出每一个子网掩码
        for (String str : maskS) {
            //将每一个子网掩码转化为二进制
            int octet;
            try {
                octet = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return false;
            }
            //定义一个集合来保存二进制数据
            ArrayList<Integer> bits = new ArrayList<Integer>();
            //循环二进制  进制转换
            while (octet != 0) {
                // Bits come out lowest first, so 192 collects 0,0,0,0,0,0,1,1, is padded to eight
                // and then reversed to 11000000.
                bits.add(octet % 2);
                octet = octet / 2;
            }
            //二进制数的位数并不一定都是八位   所以 根据判断整个集合的大小来将缺少的位数补0
            if (bits.size() != 8) {
                int bitCount = bits.size();
                for (int b = 0; b < (8 - bitCount); b++) {
                    bits.add(0);
                }
            }
            //转化结束以后调用集合中的反转方法让整个数据的顺序排列正确
            Collections.reverse(bits);
            System.out.println(bits.toString());
            //将得到的二进制集合的数据保存到另一个集合中
            list.add(bits);
        }

        //定义一个StringBuilder 来保存0 和1的数组
        StringBuilder sb = new StringBuilder();
        //循环整个集合
        for (ArrayList<Integer> ary : list) {
            //将得到的数据 添加到新的集合中
            for (Integer num : ary) {
                sb.append(num);
            }

        }
        //定义一个String类型来保存得到的数据，全部是0  或者 全部都是1  的情况返回false
        String s = sb.toString();
        if (s.equals("11111111111111111111111111111111") ||
                s.equals("00000000000000000000000000000000")) {
            return false;
        } else {    //  0 和 1 穿插出现的位置
            for (int i = 0; i < s.length() - 1; i++) {
                if (s.substring(i, i + 2).equals("01")) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * 获取掩码长度
     */
    public static int getMaskLength(String subMask) {
        // Accepts a dotted mask or a bare prefix length from 0 to 32; anything else is logged and
        // yields 0.
        Pattern p = Pattern.compile("(^((\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])\\.){3}(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])$)|^(\\d|[1-2]\\d|3[0-2])$");
        if (TextUtils.isEmpty(subMask) || !p.matcher(subMask).matches()) {
            Log.e(TAG, "subMask is error:" + subMask);
            return 0;
        }
        String[] arr = subMask.split("\\.");
        if (arr.length == 1) {
            // A bare number is already the length.
            return Integer.parseInt(subMask);
        }
        String binStr;
        int totalSubMask = 0;
        for (int i = 0; i < arr.length; i++) {
            int single = Integer.parseInt(arr[i]);
            binStr = new StringBuffer(Integer.toBinaryString(single)).reverse().toString();
            int cnt = 0;
            for (int begin = 0; begin < binStr.length(); begin++) {
                // indexOf jumps to the next 1, and the loop's begin++ then steps past it, so each
                // set bit is counted once.
                begin = binStr.indexOf("1", begin);
                if (begin == -1) {
                    break;
                }
                cnt++;
            }
            totalSubMask += cnt;
        }
        return totalSubMask;
    }
}
