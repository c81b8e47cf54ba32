/*
 * Fills a ListView with a fixed menu of string resources and passes taps on to the hosting
 * activity. onAttach casts the context to NavigationDrawerCallbacks, so the host must implement
 * it. onCreateView builds the adapter that onResume refreshes. selectItem looks up drawer_layout
 * in the activity to close the drawer before calling back.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopeer.android.apps.lreader.R;

/**
 * The side menu of the main screen (layout l_fragment_navigation_drawer, rows drawer_item). Its
 * rows, by position: 0 messages, 1 the shelf, 2 the shelf manager, 3 clear expired files. A tap
 * closes the drawer and hands the position to the activity's NavigationDrawerCallbacks.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Row order is the position reported to onNavigationDrawerItemSelected, so reordering changes
     * what each position means to the activity.
     */
    private static final int[] ITEMS = {
            R.string.drawer_message,
            R.string.titlebar_title_shelf,
            R.string.drawer_shelf,
            R.string.drawer_clear,
    };

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerAdapter mAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An activity that doesn't implement the interface fails here with a ClassCastException.
        mCallbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment keeps no reference to the activity it has left.
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the ListView itself, so it is cast and returned as the fragment's
        // whole view.
        ListView drawerListView = (ListView) inflater.inflate(R.layout.l_fragment_navigation_drawer, container, false);
        mAdapter = new DrawerAdapter();
        drawerListView.setAdapter(mAdapter);
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return drawerListView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The messages row shows the unread indicator from the "has_indicator" preference, which
        // MainActivity clears when the messages are opened.
        mAdapter.notifyDataSetChanged();
    }

    private void selectItem(int position) {
        ((DrawerLayout) getActivity().findViewById(R.id.drawer_layout)).closeDrawers();
        // The drawer is closed first, then the callback receives the raw list position, 0 to 3.
        mCallbacks.onNavigationDrawerItemSelected(position);
    }

    private class DrawerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ITEMS.length;
        }

        @Override
        public Integer getItem(int position) {
            // Returns the string resource id, boxed, rather than the text.
            return ITEMS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; its title and indicator are both set again below
            // on every call, so it never keeps the old row's state.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.drawer_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.menu_title)).setText(ITEMS[position]);
            // Only row 0 can show the indicator, and an unset preference counts as false, so the
            // indicator is hidden.
            boolean hasIndicator = position == 0 && PreferenceManager
                    .getDefaultSharedPreferences(getActivity()).getBoolean("has_indicator", false);
            convertView.findViewById(R.id.menu_indicator)
                    .setVisibility(hasIndicator ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }
}
