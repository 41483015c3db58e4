package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat open SDK: a request sent to WeChat.
 * */
public abstract class BaseReq {
}
