package com.talbevio.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Asks the user to turn off the system's secure lock first, so that only our lock screen shows,
 * with a button to the system's lock settings.
 */
public class DisableDialog extends AlertDialog {

    private DisableDialog(final Context context) {
        super(context);
        setMessage(context.getString(R.string.disable_dialog_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.disable_dialog_settings), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
    }

    public static DisableDialog getDisableDialog(Context context) {
        return new DisableDialog(context);
    }
}
