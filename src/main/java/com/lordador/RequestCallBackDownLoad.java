package com.lordador;

import android.util.Log;

import org.xutils.common.Callback;

import java.io.File;
import java.lang.reflect.Type;

/**
 * The callback MyHttpUtils.download hands to x.http(): its users write only onSuccess(Object),
 * which gets the saved File. getLoadType tells xUtils to load the answer into that file; the
 * progress calls do nothing and a failure is logged unless they are overridden.
 */
public abstract class RequestCallBackDownLoad implements Callback.ProgressCallback<Object>, Callback.TypedCallback<Object> {

	@Override
	public Type getLoadType() {
		return File.class;
	}

	@Override
	public void onWaiting() {
	}

	@Override
	public void onStarted() {
	}

	@Override
	public void onLoading(long total, long current, boolean isDownloading) {
	}

	@Override
	public void onError(Throwable ex, boolean isOnCallback) {
		Log.e("RequestCallBackDownLoad", "download failed", ex);
	}

	@Override
	public void onCancelled(CancelledException cex) {
	}

	@Override
	public void onFinished() {
	}
}
