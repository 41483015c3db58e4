package com.example.test_webview_demo.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记可由页面 JavaScript 调用的方法
 * */
@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.METHOD )
public @interface JavaScriptInterface {
}
