package com.talbevio.candycrushsoda.theme_settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talbevio.candycrushsoda.R;
import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.PermissionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class CCSSPermissionDialogTest {

    @Test
    public void theDialogNamedByTheThemeHandsItsOkOn() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        PermissionDialog dialog = (PermissionDialog) Class.forName(
                launcher.getString(R.string.permission_dialog_class_name)).getConstructor().newInstance();
        final AtomicBoolean ok = new AtomicBoolean();
        dialog.setListener(new PermissionDialog.ButtonOkListener() {
            @Override
            public void onOkClick() {
                ok.set(true);
            }
        });
        dialog.show(launcher.getFragmentManager(), "permissionDialog");
        shadowOf(Looper.getMainLooper()).idle();

        dialog.getDialog().findViewById(R.id.buttonOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ok.get());
        assertFalse(dialog.isAdded());
    }
}
