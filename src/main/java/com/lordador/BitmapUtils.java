/*
 * Loads an image from a URL into an ImageView through the xUtils image loader, with loading and
 * failure drawables configured beforehand. Every public display overload funnels into the private
 * four-argument one. That method updates one shared ImageOptions.Builder and builds fresh options
 * on each call, so configured drawables apply only to later display calls.
 */
package com.lordador;

import android.text.TextUtils;
import android.widget.ImageView;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class BitmapUtils {
	private int DefaultLoadingImageId=-1;
	private int DefaultLoadFailedImageId=-1;
	private ImageOptions imageOptions;
	/**
	 * Kept across calls. Each display call overwrites both scale types, both drawables and the
	 * radius before building.
	 */
	private ImageOptions.Builder builder;

	public BitmapUtils() {
		builder = new ImageOptions.Builder();
	}

	/**
	 * 设置加载时显示的图片
	 */
	public void configDefaultLoadingImage(int drawableResId) {
		this.DefaultLoadingImageId =drawableResId;
	}


	/**
	 * 设置加载失败时的图片
	 */
	public void configDefaultLoadFailedImage(int drawableResId) {
		this.DefaultLoadFailedImageId=drawableResId;
	}

	/**
	 * 显示图片
	 * @param imageView
	 * @param url
	 */
	public void display(ImageView imageView, String url) {
		// Defaults to FIT_XY, and the next overload then passes a radius of 0, meaning no rounded
		// corners.
		display(imageView, url, ImageView.ScaleType.FIT_XY);
	}


	/**
	 * 显示图片
	 * @param imageView
	 * @param url
	 * @param scaleType 显示图片的填充模式
	 */
	public void display(ImageView imageView, String url, ImageView.ScaleType scaleType) {
		display(imageView, url, scaleType,0);
	}

	/**
	 *
	 * @param imageView
	 * @param url
	 * @param scaleType
	 *            显示图片时的填充模式
	 * @param radius
	 *            0为无圆角
	 */
	private void display(ImageView imageView, String url, ImageView.ScaleType scaleType, int radius) {
		builder.setImageScaleType(scaleType);
		builder.setPlaceholderScaleType(scaleType);
		imageOptions = builder
				.setLoadingDrawableId(DefaultLoadingImageId)
				.setFailureDrawableId(DefaultLoadFailedImageId)
				.setRadius(radius)
				.build();
		x.image().bind(imageView, url, imageOptions);
	}


	public void display(ImageView imageView, String url, int radiusDp) {
		display(imageView, url, ImageView.ScaleType.FIT_XY, radiusDp);
	}
}
