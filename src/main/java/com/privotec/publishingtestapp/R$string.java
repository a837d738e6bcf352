package com.privotec.publishingtestapp;

public final class R$string {
    public static final int app_name = 0x7f030000;
}
