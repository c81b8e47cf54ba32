/*
 * Shows the app's two-button dialog. showDialog packs the message and both button labels into the
 * fragment's arguments, attaches the listener and shows the fragment under a tag. onCreateView
 * then reads those arguments into the l_dialog layout. Each button dismisses the dialog before
 * calling its listener method. Arguments survive when the fragment is re-created but the listener
 * field does not, so a re-created dialog still shows its texts but reports no presses.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopeer.android.apps.lreader.R;

/**
 * The app's two-button dialog (layout l_dialog): a message, button 1 and button 2. Either button
 * closes the dialog after telling the listener which one was pressed.
 */
public class CustomerDialogFragment extends DialogFragment {

    /**
     * The tag used by the five-argument showDialog. Callers that need to tell dialogs apart pass
     * their own tag, such as TAG2.
     */
    private static final String TAG = "customer_dialog";
    /**
     * Tag of the Wi-Fi warning shown before a download on mobile data.
     */
    public static final String TAG2 = "customer_dialog_wifi";

    private static final String ARG_MESSAGE = "message";
    private static final String ARG_BUTTON1 = "button1";
    private static final String ARG_BUTTON2 = "button2";

    private OnButtonPressedListener mListener;

    public static void showDialog(Activity activity, String message, String button1, String button2,
                                  OnButtonPressedListener listener) {
        showDialog(activity, message, button1, button2, listener, TAG);
    }

    /**
     * The activity must be a FragmentActivity.
     */
    public static void showDialog(Activity activity, String message, String button1, String button2,
                                  OnButtonPressedListener listener, String tag) {
        CustomerDialogFragment fragment = new CustomerDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_BUTTON1, button1);
        args.putString(ARG_BUTTON2, button2);
        fragment.setArguments(args);
        // Set directly because a listener cannot travel in a Bundle. It is null after re-creation,
        // which is why both button handlers check it before calling.
        fragment.mListener = listener;
        // The cast throws ClassCastException when activity is not a FragmentActivity.
        fragment.show(((FragmentActivity) activity).getSupportFragmentManager(), tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE with theme 0 removes the title area and keeps the default dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.l_dialog, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(android.R.id.message)).setText(args.getString(ARG_MESSAGE));
        TextView button1 = (TextView) view.findViewById(android.R.id.button1);
        TextView button2 = (TextView) view.findViewById(android.R.id.button2);
        button1.setText(args.getString(ARG_BUTTON1));
        button2.setText(args.getString(ARG_BUTTON2));
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so it is already closing when the
                // listener runs, even if the listener opens another dialog.
                dismiss();
                if (mListener != null) {
                    mListener.onButton1Pressed();
                }
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onButton2Pressed();
                }
            }
        });
        return view;
    }

    public interface OnButtonPressedListener {
        void onButton1Pressed();

        void onButton2Pressed();
    }
}
