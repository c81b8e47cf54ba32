/*
 * Wraps the xUtils HTTP client so every request carries ReaderApp.nativeAgent as its User-Agent.
 * The URL and RequestParams send overloads add JSON Content-Type and User-Agent headers. Both then
 * delegate as GET to the three-argument send, which dispatches to get or post. download configures
 * a resumable, cancellable file download on a two-thread executor.
 */
package com.lordador;

import org.geometerplus.ReaderApp;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyHttpUtils {
	public static int GET = 0;
	public static int POST = 1;

	public MyHttpUtils(int timeout) {
	}

	public MyHttpUtils() {
		new MyHttpUtils(0);
	}

	/**
	 * 以Get方式来发送请求
	 *
	 * @param url      请求的URL
	 * @param callBack 设置回调函数
	 */
	public void send(String url, RequestCallBack callBack) {
		RequestParams params = new RequestParams(url);
		params.addHeader("Content-Type", "application/json");
		params.addHeader("User-Agent", ReaderApp.nativeAgent);

		send(GET, params, callBack);
	}

	public void send(RequestParams params, RequestCallBack callBack) {
		params.addHeader("User-Agent", ReaderApp.nativeAgent);
		params.addHeader("Content-Type", "application/json");
		send(GET, params, callBack);
	}

	public void send(int method, RequestParams params, RequestCallBack callBack) {
		// setHeader replaces the agent already added by the overloads rather than appending a
		// second copy.
		params.setHeader("User-Agent", ReaderApp.nativeAgent);
		// Any method value other than GET, not only POST, is sent as a POST.
		if (method == GET) {
			x.http().get(params, callBack);
		} else {
			x.http().post(params, callBack);
		}
	}

	public void download(String remoteUrl, String target, boolean isAutoResume, boolean isCancelFast, RequestCallBackDownLoad callBackDownLoad) {
		RequestParams params = new RequestParams(remoteUrl);
		params.setAutoResume(isAutoResume); // 设置断点续传
		params.setAutoRename(false); // 不自动重命名

		//下载地址
		params.setSaveFilePath(target);
		//设置线程数
		params.setExecutor(new PriorityExecutor(2, true));
		//设置可以中断取消下载
		params.setCancelFast(isCancelFast);
		params.addHeader("User-Agent", ReaderApp.nativeAgent);


		// A null callback becomes a no-op listener, so the get call always receives one.
		if (callBackDownLoad == null) {
			callBackDownLoad = new RequestCallBackDownLoad() {
				@Override
				public void onSuccess(Object result) {

				}
			};
		}

		x.http().get(params, callBackDownLoad);
	}

}
