package com.braritra;

public final class R {
    private R() {

    }

}
