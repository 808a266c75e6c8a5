package com.talbevio.launcher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Tells the user which permissions the launcher asks for next; OK hands on to the listener.
 */
public class PermissionDialog extends DialogFragment {

    public interface ButtonOkListener {
        void onOkClick();
    }

    private ButtonOkListener mListener;

    public PermissionDialog() {
    }

    public void setListener(ButtonOkListener listener) {
        mListener = listener;
    }

    public ButtonOkListener getListener() {
        return mListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.permission_dialog_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onOkClick();
                        }
                    }
                })
                .create();
    }
}
