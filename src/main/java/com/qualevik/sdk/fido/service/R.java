package com.qualevik.sdk.fido.service;

public final class R {
    private R() {

    }
}
