/*
 * A bottom bar that shows the title of the current ViewPager page and lets the user pick another
 * page from a drop-down popup list. Its left and right areas start the scan screen and the
 * settings screen. setViewPager must be called with a pager that already has an adapter; it
 * installs an internal page listener that keeps currentPosition and the label in step and passes
 * every event on to an optional delegate. The popup entries and the label both come from one
 * string array, so page index i always shows textdatas[i].
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopeer.android.apps.lreader.NavUtil;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.push.Utils;
import com.loopeer.android.apps.lreader.ui.activities.SettingActivity;
import com.loopeer.android.apps.lreader.ui.fragments.SwitchLayout;
import com.loopeer.android.apps.lreader.utilities.FragmentPagerAdapter;
import com.loopeer.android.apps.lreader.utilities.UiUtilities;
import com.loopeer.android.apps.lreader.utilities.Utilities;

public class LBottomBarView extends LinearLayout implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * A single listener instance that is installed on the pager by setViewPager; it updates this
     * bar first and then forwards each event to delegatePageListener.
     */
    private final PageListener pageListener = new PageListener();
    private ViewPager mViewPager;
    private OnBottomBarClickListener mClickListener;
    private TextView mtextview;
    /**
     * Receives every pager event after the bar has handled it, and may be null. setViewPager
     * replaces the pager's single listener, so other code should register here; a listener set
     * directly on the pager afterwards would stop the label from updating.
     */
    public ViewPager.OnPageChangeListener delegatePageListener;
    private LayoutInflater mInflater;
    /**
     * Indexes textdatas, so it must stay below textdatas.length or updateChecked throws
     * ArrayIndexOutOfBoundsException.
     */
    private int currentPosition = 0;//默认为0
    /**
     * Loaded by initPopu from R.array.download, with one label per pager page in page order.
     */
    private String[] textdatas;
    private ImageView mSwitchIcon;
    private PopupWindow mPw;
    private LinearLayout vPopWindow;


    public LBottomBarView(Context context) {
        this(context, null);
    }

    public LBottomBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LBottomBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        LayoutInflater.from(context).inflate(R.layout.l_bottom_bar, this);
        mInflater = LayoutInflater.from(context);
        setupViews();
    }

    private void setupViews() {
        mSwitchIcon = UiUtilities.getView(this, R.id.image_bottom_left);
        mtextview = (TextView) findViewById(R.id.segmented);
        mtextview.setOnClickListener(this);
        // Runs during construction, so textdatas and mPw already exist before any page event can
        // reach updateChecked.
        initPopu();
        UiUtilities.getView(this, R.id.view_bottom_right).setOnClickListener(this);
        UiUtilities.getView(this, R.id.view_bottom_left).setOnClickListener(this);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        this.delegatePageListener = pageChangeListener;
    }


    public void setViewPager(ViewPager viewPager) {
        this.mViewPager = viewPager;

        // The adapter must already be set, because the page count and the labels are assumed to
        // match it.
        if (mViewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager.setOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /**
     * Reading the current item waits until the next global layout so the pager has settled. Each
     * call adds one listener that removes itself the first time it runs.
     */
    public void notifyDataSetChanged() {
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener does not exist before Jelly Bean, so older
                        // devices use the deprecated name.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        currentPosition = mViewPager.getCurrentItem();
                        // Only positions 0, 1 and 2 send an event, as 4, 5 and 6 respectively; for
                        // example, current item 1 sends event 5 and then shows textdatas[1].
                        if (currentPosition == 0) {
                            Utils.pushEvent(LBottomBarView.this.getContext(), 4);
                        } else if (currentPosition == 1) {
                            Utils.pushEvent(LBottomBarView.this.getContext(), 5);
                        } else if (currentPosition == 2) {
                            Utils.pushEvent(LBottomBarView.this.getContext(), 6);
                        }
                        updateViews();
                    }
                });
    }

    private void addButton(int i, String ss) {
        RadioButton radioButton = (RadioButton) mInflater.inflate(R.layout.radio_button_item, null);
        radioButton.setText(ss);
        radioButton.setTag(i);
        radioButton.setId(i);
    }

    private void updateChecked() {
        mtextview.setText(textdatas[currentPosition]);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        mViewPager.setCurrentItem(checkedId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_bottom_right:
                getContext().startActivity(new Intent(getContext(), SettingActivity.class));
                break;
            case R.id.view_bottom_left:
                NavUtil.startScanActivity((Activity) getContext());
                Utils.pushEvent(getContext(), 1);
                break;
            case R.id.segmented:
                // mPw is normally built during construction; this only rebuilds the popup if it is
                // absent.
                if (mPw == null) {
                    initPopu();
                }
                // The popup drops down below the whole bar, not below the label.
                mPw.showAsDropDown(this);
                break;
            default:
                break;
        }
    }

    /**
     * While the current page uses a grid, the icon shows the list drawable, and otherwise it shows
     * the grid drawable. Nothing changes when the current page is not a SwitchLayout.
     */
    private void updateSwitchLayout() {
        SwitchLayout switchLayout = getCurrentSwitchLayout();
        if (switchLayout != null) {
            if (switchLayout.isGridLayout()) {
                mSwitchIcon.setImageResource(Utilities.resolveAttributeToResourceId(
                        getContext().getTheme(), R.attr.drawableBottomList));
            } else {
                mSwitchIcon.setImageResource(Utilities.resolveAttributeToResourceId(
                        getContext().getTheme(), R.attr.drawableBottomGrid));
            }
        }
    }

    private void initPopu() {
        textdatas = getResources().getStringArray(R.array.download);
        // The popup layout is inflated with no parent because it becomes the PopupWindow's content
        // view rather than a child of this bar.
        vPopWindow = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.new_down_top_popu, null, false);
        mPw = new PopupWindow(vPopWindow, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Each item's tag holds its page index. A click moves the pager, and
        // pageListener.onPageSelected then updates the label before the popup is dismissed.
        for (int i = 0; i < textdatas.length; i++) {
            final TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.l_top_down_spinner_item, null);
            vPopWindow.addView(textView);
            textView.setText(textdatas[i]);
            textView.setTag(i);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem((Integer) v.getTag());
                    mPw.dismiss();
                }
            });
        }
        mPw.setFocusable(true);
        mPw.setTouchable(true);
        mPw.setOutsideTouchable(true);
        // A non-null background lets outside touches and the back key dismiss the popup on older
        // platform versions.
        mPw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
    }

    private void updateViews() {
        updateChecked();
    }

    private SwitchLayout getCurrentSwitchLayout() {
        // Assumes the pager's adapter is the project's FragmentPagerAdapter; any other adapter
        // type throws ClassCastException here.
        FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) mViewPager.getAdapter();
        Fragment fragment = pagerAdapter.getItem(currentPosition);
        if (fragment instanceof SwitchLayout) {
            return (SwitchLayout) fragment;
        }
        return null;
    }

    public void setOnClickListener(OnBottomBarClickListener l) {
        mClickListener = l;
    }

    public interface OnBottomBarClickListener {
        public void OnLeftIconClick();

        public void OnRightIconClick();
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The position is stored before updateViews so the label reads the new index. The
            // delegate is notified only afterwards.
            currentPosition = position;
            updateViews();
            if (delegatePageListener != null)
                delegatePageListener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null)
                delegatePageListener.onPageScrollStateChanged(state);
        }
    }

}
