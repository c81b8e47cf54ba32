/*
 * Shows a swipeable guide of four full-screen images, with one GuideFragment per image built by
 * the pager adapter. Tapping the last image closes the guide. When the intent carried from_start
 * as true, that tap also opens the main screen and records the current version as first entered. A
 * launch with from_start ends in the app, while a visit from settings just returns. An analytics
 * agent is told about each resume and pause.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.InjectView;

import com.loopeer.android.apps.lreader.LReaderApplication;
import com.loopeer.android.apps.lreader.NavUtil;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.fragments.BaseFragment;
import com.loopeer.android.apps.lreader.utilities.CommonPreferences;
import com.loopeer.android.apps.lreader.utilities.FragmentPagerAdapter;
import com.loopeer.android.apps.lreader.utilities.UiUtilities;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends BaseActivity {

    /**
     * Page order and count come from this array; the adapter and the last-page test both use its
     * length.
     */
    private static final int ICONS[] = {
            R.drawable.welcome_1,
            R.drawable.welcome_2,
            R.drawable.welcome_3,
            R.drawable.welcome_4
    };

    WelcomeFragmentAdapter mAdapter;
    /**
     * False unless the launching intent has the from_start extra set to true.
     */
    private boolean mFromStart;

    @InjectView(R.id.viewpager)
    ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_viewpager);
        Intent intent = getIntent();
        if(intent.hasExtra("from_start")) {
            mFromStart = intent.getBooleanExtra("from_start", false);
        }
        mAdapter = new WelcomeFragmentAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.viewpager);
        mPager.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause, and both follow the super call.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public static class GuideFragment extends BaseFragment {
        private ImageView mIconView;
        private int iconId;
        private int count;
        private int postion;
        private boolean fromStart;

        /**
         * Values are kept in the arguments, so a page the pager restores after a rotation or a
         * process restart has them too; onViewCreated reads them into the fields.
         */
        public static GuideFragment newInstance(int count, int iconId, int postion, boolean fromStart) {
            GuideFragment fragment = new GuideFragment();
            Bundle args = new Bundle();
            args.putInt("icon_id", iconId);
            args.putInt("count", count);
            args.putInt("postion", postion);
            args.putBoolean("from_start", fromStart);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.l_fragment_welcome, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Arguments are read here, before onActivityCreated, which needs iconId and mIconView
            // to be set already.
            iconId = getArguments().getInt("icon_id");
            count = getArguments().getInt("count");
            postion = getArguments().getInt("postion");
            fromStart = getArguments().getBoolean("from_start");
            mIconView = UiUtilities.getView(view, R.id.image_icon);
            // Only the final page gets a listener; with four icons that is postion 3 and count 4.
            if (postion == count - 1) {
                mIconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The null check covers a tap arriving after detachment. getActivity()
                        // stays usable after finish() because finish only schedules teardown, so
                        // the main screen can still be started from it.
                        if (getActivity() != null){
                            getActivity().finish();
                            if(fromStart) {
                                NavUtil.startMainActivity(getActivity());
                                CommonPreferences prefs = CommonPreferences.getInstance(getActivity());
                                String versionName = LReaderApplication.getInstance().getVersion();
                                // Stored only on the from_start path, so opening the guide from
                                // settings does not change the first-entry record.
                                prefs.setFirstEnterAPP(versionName);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            mIconView.setImageResource(iconId);
        }
    }

    class WelcomeFragmentAdapter extends FragmentPagerAdapter {

        WelcomeFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // position runs from 0 to ICONS.length - 1, so it indexes ICONS directly and tells the
            // page whether it is last. mFromStart is copied into each page's arguments.
            return GuideFragment.newInstance(ICONS.length, ICONS[position], position, mFromStart);
        }

        @Override
        public int getCount() {
            return ICONS.length;
        }
    }
}
