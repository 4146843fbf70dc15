package com.google.android.gms.vision.common.license;

public final class R {
    private R() {
    }
}
