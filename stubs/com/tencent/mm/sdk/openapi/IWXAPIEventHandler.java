package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat open SDK: receives WeChat's answer.
 * */
public interface IWXAPIEventHandler {
	void onResp( BaseResp resp );
}
