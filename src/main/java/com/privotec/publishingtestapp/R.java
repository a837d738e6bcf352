package com.privotec.publishingtestapp;

public final class R {
}
