/*
 * Holds one static int, app_name; the private constructor blocks instantiation.
 */
package com.zalsanex;

public final class R$string {
	
	public static int app_name = 2131886112;
	
	private R$string() {}
}
