/*
 * Turns a compact digit timestamp into display strings by fixed character positions. getYMD reads
 * the first 8 characters as year/month/day, and getHMS reads characters 8 to 11 as hour:minute.
 * Shorter input makes the list lookups throw IndexOutOfBoundsException.
 */
package com.bridevex.dingweiqinren.activity.history;

import java.util.ArrayList;
import java.util.List;

public class ReTime {
    public static String getYMD(String time) {
        List<Character> list = new ArrayList<Character>();
        for (int i = 0; i < time.length(); i++) {
            list.add(time.charAt(i));
        }
        // For "202301051230" this gives "2023/1/5", because Delete0 drops the leading zero of
        // month and day.
        return list.get(0).toString() + list.get(1).toString()
                + list.get(2).toString() + list.get(3).toString() + "/"
                + Delete0(list.get(4).toString()) + list.get(5).toString()
                + "/" + Delete0(list.get(6).toString())
                + list.get(7).toString();
    }

    public static String getHMS(String time) {
        List<Character> list = new ArrayList<Character>();
        for (int i = 0; i < time.length(); i++) {
            list.add(time.charAt(i));
        }
        return list.get(8).toString() + list.get(9).toString() + ":"
                + list.get(10).toString() + list.get(11).toString();
    }

    public static String Delete0(String zero) {
        return zero.replace("0", "");
    }

}
