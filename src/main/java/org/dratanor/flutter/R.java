package org.dratanor.flutter;

public final class R {

    private R() {
    }
}
