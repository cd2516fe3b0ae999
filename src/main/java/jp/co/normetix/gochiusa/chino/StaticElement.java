/*
 * Holds two boolean switches and one integer as shared compile-time constants.
 */
package jp.co.normetix.gochiusa.chino;

public class StaticElement {
	public static final boolean DEBUG = false;
	public static final boolean ItemPay = false;
	public static final int snooze_interval = 5;

}
