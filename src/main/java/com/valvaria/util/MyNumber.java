package com.valvaria.util;

/**
 * 将String类型专为数字型
 */
public final class MyNumber {
	private MyNumber() {
	}
	
	/**
	 * 将String类型专为整型
	 * @param string
	 * @return 当String类型能够专为整型，则返回其专为后的值；
	 * 		       当String类型不能够专为整型，则返回0.
	 */
	public static final Integer IntegerValueOf(String string) {
		// Bad input gives 0, including overflow such as "2147483648", so it cannot be told apart
		// from "0". Integer.valueOf reports null as a NumberFormatException, so null also gives 0.
		Integer integer;
		try{
			integer = Integer.valueOf(string);
		}catch (NumberFormatException e) {
			integer = 0;
		}
		return integer;
	}
	
	/**
	 * 将String类型专为 Double
	 * @param string
	 * @return 当String类型能够专为 Double，则返回其专为后的值；
	 * 		       当String类型不能够专为 Double，则返回0.
	 */
	public static final Double DoubleValueOf(String string) {
		Double d;
		try{
			// Only NumberFormatException is caught. Double.valueOf(null) throws
			// NullPointerException, which reaches the caller, and FloatValueOf behaves the same
			// way.
			d = Double.valueOf(string);
		}catch (NumberFormatException e) {
			d = 0.0;
		}
		return d;
	}
	
	/**
	 * 将String类型专为 Float
	 * @param string
	 * @return 当String类型能够专为 Float，则返回其专为后的值；
	 * 		       当String类型不能够专为 Float，则返回0.
	 */
	public static final Float FloatValueOf(String string) {
		Float f;
		try{
			f = Float.valueOf(string);
		}catch (NumberFormatException e) {
			f = 0f;
		}
		return f;
	}
	
	/**
	 * 将String类型专为 Long
	 * @param string
	 * @return 当String类型能够专为 Long，则返回其专为后的值；
	 * 		       当String类型不能够专为 Long，则返回0.
	 */
	public static final Long LongValueOf(String string) {
		Long l;
		try{
			l = Long.valueOf(string);
		}catch (NumberFormatException e) {
			l = 0L;
		}
		return l;
	}
}
