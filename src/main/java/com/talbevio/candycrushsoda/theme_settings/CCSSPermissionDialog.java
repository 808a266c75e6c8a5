/*
 * Shows a full-screen permission dialog that the user cannot cancel. Its OK button reports to the
 * inherited listener, and its terms text opens an agreement URL in a browser. The style is set in
 * onCreate and read back through getTheme when the dialog is built. The window is stretched to
 * full size in onStart, once it exists.
 */
package com.talbevio.candycrushsoda.theme_settings;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.ResourcesUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbevio.candycrushsoda.R;
import com.talbevio.launcher.PermissionDialog;

public class CCSSPermissionDialog extends PermissionDialog {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getTheme returns the style set in onCreate, so the dialog window gets the full-screen
        // theme.
        return new Dialog(getActivity(), getTheme());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before onCreateDialog, which reads the theme. setCancelable(false) leaves
        // the OK button as the only way to close the dialog.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
        setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // This is null when the fragment is not shown as a dialog. The size is set here because
        // the dialog window exists only once the dialog has started.
        Dialog d = getDialog();
        if (d != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            d.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(
                R.layout.permission_full_screen, container, false);
        root.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    getListener().onOkClick();
                }
                // The listener is cleared after the callback, so a second tap before the dismissal
                // takes effect does not report OK twice.
                setListener(null);
                dismiss();
            }
        });
        root.findViewById(R.id.textTerms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String aggrUrl = ResourcesUtils.getResStringByStrId(root.getContext(), "welcome_scr_agreement_url");
                if (aggrUrl != null) {
                    if (!aggrUrl.startsWith("http://") && !aggrUrl.startsWith("https://")) {
                        aggrUrl = "http://" + aggrUrl;
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aggrUrl));
                    root.getContext().startActivity(browserIntent);
                }
            }
        });
        return root;
    }
}
