package com.ralritia.library.authlib;

/**
 * Empty holder class. The private constructor means it is never instantiated.
 */
public final class R {
    private R() {
    }
}
