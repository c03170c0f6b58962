package com.example.system_android;

public final class R {
    private R() {
    }
}
