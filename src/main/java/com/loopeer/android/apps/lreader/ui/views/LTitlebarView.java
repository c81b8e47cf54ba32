/*
 * A title bar with an optional left icon, left text, center title, right icon and right text, all
 * configured from XML attributes when the bar is built. Each part is hidden when its value is null
 * or empty. Clicks on the left icon or left text go to the listener's left callback, and clicks on
 * the right parts go to the right callback. Without a listener, clicks do nothing.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.utilities.DeviceScreenUtils;
import com.loopeer.android.apps.lreader.utilities.UiUtilities;

public class LTitlebarView extends LinearLayout implements View.OnClickListener {
  private RelativeLayout mLeftView;
  private ImageView mLeftIcon;
  private ImageView mLeftIndicator;
  private RelativeLayout mLeftViewText;
  private TextView mLeftText;
  private RelativeLayout mRightViewText;
  private TextView mRightText;
  private OnTitlebarIconClickListener mClickListener;
  private TextView mTitle;
  private LinearLayout mRightView;
  private ImageView mRightIcon;
  private View mUnderline;
  /**
   * Kept so the icon setters can convert 25dp into pixels.
   */
  private Context mcontext;

  public LTitlebarView(Context context) {
    this(context, null);
  }

  public LTitlebarView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LTitlebarView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialize(context, attrs, defStyle);
  }

  private void setupViews() {
    mLeftView = UiUtilities.getView(this, R.id.view_titlebar_left);
    mLeftIcon = UiUtilities.getView(this, R.id.image_titlebar_left);
    mLeftIndicator = UiUtilities.getView(this, R.id.image_titlebar_indicator);
    mLeftViewText = UiUtilities.getView(this, R.id.view_titlebar_left_text);
    mLeftText = UiUtilities.getView(this, R.id.text_titlebar_left_text);
    mRightViewText = UiUtilities.getView(this, R.id.view_titlebar_right_text);
    mRightText = UiUtilities.getView(this, R.id.text_titlebar_right_text);
    mTitle = UiUtilities.getView(this, R.id.text_titlebar_title);
    mRightView = UiUtilities.getView(this, R.id.view_titlebar_right);
    mRightIcon = UiUtilities.getView(this, R.id.image_titlebar_right);
    mUnderline = UiUtilities.getView(this, R.id.view_underline);
    mLeftView.setOnClickListener(this);
    mRightView.setOnClickListener(this);
    mLeftViewText.setOnClickListener(this);
    mRightViewText.setOnClickListener(this);
  }

  private void initialize(Context context, AttributeSet attrs, int defStyle) {
    mcontext = context;
    // The layout is inflated and its views are looked up before the attributes are applied,
    // because every setter writes into those views.
    LayoutInflater.from(context).inflate(R.layout.l_titlebar, this);
    setupViews();
    if (attrs != null) {
      // defStyle is passed as the default style attribute. The TypedArray is recycled once all
      // five values have been read.
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LTitlebar, defStyle, 0);
      if (a != null) {
        setTitle(a.getString(R.styleable.LTitlebar_titlebarTitle));
        setLeftText(a.getString(R.styleable.LTitlebar_titlebarLeftText));
        setLeftIcon(a.getDrawable(R.styleable.LTitlebar_titlebarLeftIcon));
        setRightIcon(a.getDrawable(R.styleable.LTitlebar_titlebarRightIcon));
        setRightText(a.getString(R.styleable.LTitlebar_titlebarRightText));
        a.recycle();
      }
    }
  }

  /**
   * A non-null drawable is set as the background of a 25dp square, not as the image source; null
   * hides both the icon and its container.
   */
  private void setRightIcon(Drawable drawable) {
    if (drawable == null) {
      mRightIcon.setVisibility(GONE);
      mRightView.setVisibility(GONE);
    } else {
      mRightIcon.getLayoutParams().height = DeviceScreenUtils.dp2px(25, mcontext);
      mRightIcon.getLayoutParams().width = DeviceScreenUtils.dp2px(25, mcontext);
      UiUtilities.setBackgroundCompat(mRightIcon, drawable);
      mRightIcon.setVisibility(VISIBLE);
      mRightView.setVisibility(VISIBLE);
    }
  }

  public void setRightIcon(int resid) {
    // This acts only while the right area is hidden. Once an XML icon, right text's sibling view
    // or an earlier call has made it visible, later calls are ignored. A resid of 0 or below keeps
    // it hidden.
    if (mRightView.getVisibility() != VISIBLE) {
      if (resid <= 0) {
        mRightIcon.setVisibility(GONE);
        mRightView.setVisibility(GONE);
      } else {
        mRightIcon.setImageResource(resid);
        mRightIcon.setVisibility(VISIBLE);
        mRightView.setVisibility(VISIBLE);
      }
    }
  }

  public void setRightText(CharSequence text) {
    // An empty or null text hides both the text and its clickable container, so that side takes no
    // clicks.
    if (TextUtils.isEmpty(text)) {
      mRightViewText.setVisibility(GONE);
      mRightText.setVisibility(GONE);
    } else {
      mRightText.setText(text);
      mRightText.setVisibility(VISIBLE);
      mRightViewText.setVisibility(VISIBLE);
    }
  }

  private void setLeftText(CharSequence text) {
    if (TextUtils.isEmpty(text)) {
      mLeftText.setVisibility(GONE);
      mLeftViewText.setVisibility(GONE);
    } else {
      mLeftText.setText(text);
      mLeftText.setVisibility(VISIBLE);
      mLeftViewText.setVisibility(VISIBLE);
    }
  }

  private void setLeftIcon(Drawable drawable) {
    // A null icon also hides the indicator, but a non-null icon does not show it; showIndicator
    // must be called for that.
    if (drawable == null) {
      mLeftIcon.setVisibility(GONE);
      mLeftView.setVisibility(GONE);
      mLeftIndicator.setVisibility(GONE);
    } else {
      mLeftIcon.getLayoutParams().height = DeviceScreenUtils.dp2px(25, mcontext);
      mLeftIcon.getLayoutParams().width = DeviceScreenUtils.dp2px(25, mcontext);
      UiUtilities.setBackgroundCompat(mLeftIcon, drawable);
      mLeftIcon.setVisibility(VISIBLE);
      mLeftView.setVisibility(VISIBLE);
    }
  }

  private void setTitle(CharSequence title) {
    if (TextUtils.isEmpty(title)) {
      mTitle.setVisibility(GONE);
    } else {
      mTitle.setVisibility(VISIBLE);
      mTitle.setText(title);
    }
  }

  public void showIndicator() {
    mLeftIndicator.setVisibility(VISIBLE);
  }

  public void hideIndicator() {
    mLeftIndicator.setVisibility(GONE);
  }

  public void setOnTitlebarIconClickListener(OnTitlebarIconClickListener l) {
    this.mClickListener = l;
  }

  public interface OnTitlebarIconClickListener {
    public void OnLeftIconClick();
    public void OnRightIconClick();
  }

  @Override
  public void onClick(View v) {
    if (mClickListener != null) {
      // The text container and the icon container on each side fire the same callback, so the
      // listener cannot tell them apart.
      switch (v.getId()) {
        case R.id.view_titlebar_left_text:
        case R.id.view_titlebar_left:
          mClickListener.OnLeftIconClick();
          break;
        case R.id.view_titlebar_right_text:
        case R.id.view_titlebar_right:
          mClickListener.OnRightIconClick();
          break;
        default:
          break;
      }
    }
  }
}
