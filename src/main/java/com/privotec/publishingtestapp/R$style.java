package com.privotec.publishingtestapp;

public final class R$style {
    public static final int AppBaseTheme = 0x7f040000;
    public static final int AppTheme = 0x7f040001;
}
