/*
 * Builds an 8-character random string from the ranges written in value. getRandom first calls
 * setCharset, which parses "a-zA-Z0-9" into parallel bound lists, lower ['a','A','0'] and upper
 * ['z','Z','9']. For each character, two coin flips pick a range and randomChar picks a code point
 * inside it.
 */
package com.valvaria.util;

import java.util.ArrayList;
import java.util.Random;

/**
 * 随机字符串,8位
 */
public class Random8String {
    private Random random = new Random();
    private final int length = 8;
    private String value = "a-zA-Z0-9";
    private ArrayList<Character> lower = null;
    private ArrayList<Character> upper = null;

     private final float getFloat() {
        return random.nextFloat();
    }

     public final String getRandom() {
        setCharset();
        String randomstr = "";
        int i = 0;
        try {
             while (i < length) {
            	 // (int)(f*100) lies in 0..99 and half of those are even, so digits (index 2) come
            	 // up about half the time, uppercase (index 1) a quarter and lowercase (index 0) a
            	 // quarter.
            	 if ((int) (getFloat() * 100) % 2 == 0) {
            		 randomstr += randomChar(lower.get(2), upper.get(2));
            	 }else if ((int) (getFloat() * 100) % 2 == 0) {
            		 randomstr += randomChar(lower.get(1), upper.get(1));
            	 }else {
            		 randomstr += randomChar(lower.get(0), upper.get(0));
            	 }
                 i++;
             }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return randomstr;
    }

     private final Character randomChar(Character lower, Character upper) {
        char low = lower.charValue();
        char up = upper.charValue();
        // Scales a float in [0,1) across the bounds, both included. For '0' and '9', 0.5 gives
        // '0' + 5 = '5'.
        int tempval = (int) (low + (getFloat() * (up - low + 1)));
        return new Character((char) tempval);
    }

     public final void setCharset() {
    	 boolean more = true;
    	 // 在副本上解析，保证多次调用时字符集不变
    	 String charset = this.value;
    	 this.lower=new ArrayList<Character>(3);
    	 this.upper=new ArrayList<Character>(3);
    	 if(charset.charAt(1) == '-' && charset.charAt(0) != '\\') {
    		// Each pass reads one "X-Y" triple, stores X and Y at the same index, then cuts it
    		// off; a triple starting with a backslash ends the parsing.
    		while(more && charset.charAt(1) == '-' && charset.charAt(0) != '\\') {
    		    this.lower.add(new Character(charset.charAt(0)));
    		    this.upper.add(new Character(charset.charAt(2)));
    		    if(charset.length() <= 3){
    		    	more = false;
    		    }else {
    		       charset = charset.substring(3);
    		    }
    		}
    	 }
    	 if(this.lower == null) this.setCharset();

    }
}
