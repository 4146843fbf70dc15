package com.bramerel.dropin.uicore.api;

public final class HashUtils {

    /**
     * 无对象分配的哈希组合
     *
     * @param s 字符串
     * @return newHashCode
     */

    public static int combineHash(String s, int baseHash, int prime) {
        // A null s throws NullPointerException. The int sum and product wrap on overflow.
        return (s.hashCode() + baseHash) * prime;
    }
}
