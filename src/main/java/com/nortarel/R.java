package com.nortarel;

public final class R {
    private R(){
    }
}
