package com.lordador;

import android.util.Log;

import org.xutils.common.Callback;

/**
 * The callback MyHttpUtils.send hands to x.http(): its users write onSuccess(String), which gets
 * the page's body; a failure is logged unless onError is overridden.
 */
public abstract class RequestCallBack implements Callback.CommonCallback<String> {

	@Override
	public void onError(Throwable ex, boolean isOnCallback) {
		Log.e("RequestCallBack", "request failed", ex);
	}

	@Override
	public void onCancelled(CancelledException cex) {
	}

	@Override
	public void onFinished() {
	}
}
