/*
 * Holds one static int, ic_launcher; the private constructor blocks instantiation.
 */
package com.zalsanex;

public final class R$mipmap {
	
	public static int ic_launcher = 2131689475;
	
	private R$mipmap() {}
}
