package com.privotec.publishingsdk.core.utils;

public interface LocationInternalDelegate {
}
