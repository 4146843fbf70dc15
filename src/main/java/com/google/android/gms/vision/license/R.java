package com.google.android.gms.vision.license;

public final class R {
    private R() {
    }
}
