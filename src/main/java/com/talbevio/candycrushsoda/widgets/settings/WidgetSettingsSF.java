/*
 * Empty subclass; all behavior comes unchanged from LauncherSettingsBaseShortcutProvider.
 */
package com.talbevio.candycrushsoda.widgets.settings;

import com.talbevio.widgets.launcherSettingsShortcut.LauncherSettingsBaseShortcutProvider;

public class WidgetSettingsSF extends LauncherSettingsBaseShortcutProvider {
}
