package com.raldator.sdk.app;

/**
 * 常量
 */
public interface Constants {
}
