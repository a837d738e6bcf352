package com.privotec.publishingtestapp;

public final class R$drawable {
    public static final int ic_launcher = 0x7f020000;
}
