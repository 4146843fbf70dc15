package com.nimbusds.jose.util;

import com.nimbusds.jose.shaded.gson.Strictness;
import com.nimbusds.jose.shaded.gson.ToNumberPolicy;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON utilities.
 */
public abstract class i_2 {

	/**
	 * Gson instance with strict parsing that converts numbers to longs or
	 * doubles.
	 */
	private static final com.nimbusds.jose.shaded.gson.d_2 a = new com.nimbusds.jose.shaded.gson.e()
			.f(Strictness.STRICT).d().e(ToNumberPolicy.LONG_OR_DOUBLE).c().b();


	/**
	 * Creates a new array-backed list.
	 *
	 * @return The list instance.
	 */
	public static List a() {

		// Each call returns a new mutable list, so callers never share one.
		return new ArrayList<>();
	}
}
