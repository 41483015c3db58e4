package com.example.test_webview_demo.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 标记可由页面 JavaScript 调用的方法
 * */
@Retention( RetentionPolicy.RUNTIME )
public @interface JavaScriptInterface {
}
