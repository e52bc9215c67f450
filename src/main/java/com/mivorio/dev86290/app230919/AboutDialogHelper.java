/*
 * Builds the app's about dialog from a themed layout: it fills in the version and a tappable
 * developer line, shows the separator, hides three other entries, and shows or hides the analytics
 * notice from the stored analytics setting. Opening the dialog also records an analytics event.
 * getAppVersion supplies the version name from the package manager. updateAnalyticsNotice later
 * re-applies the stored setting to a dialog that is already built.
 */
package com.mivorio.dev86290.app230919;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogHelper {
    static AlertDialog createAboutDialog(final Context context) {

        final String dlgTitle = String.format("About %s", context.getString(R.string.app_name));

        // Inflating and building through this wrapper applies R.style.AboutDialog to the layout
        // and the dialog, while string lookups keep using the plain context.
        final ContextThemeWrapper themedContext = new ContextThemeWrapper(
                context, R.style.AboutDialog);

        final View messageView = View.inflate(themedContext, R.layout.about_dialog, null);

        final TextView appVersionText = (TextView) messageView.findViewById(R.id.app_version);
        // Each view lookup is null-checked, so a layout without a given view skips that step
        // instead of failing.
        if (appVersionText != null) {
            // The version resource is a format string that takes the version name; the formatted
            // result is parsed as HTML.
            appVersionText.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version,
                    getAppVersion(context))));
        }

        final TextView appDeveloperText = (TextView) messageView.findViewById(R.id.app_developer);
        if (appDeveloperText != null) {
            // LinkMovementMethod makes the links in the HTML text respond to taps; without it they
            // would render but do nothing.
            appDeveloperText.setMovementMethod(LinkMovementMethod.getInstance());
            appDeveloperText.setText(Html.fromHtml(context.getString(
                        R.string.about_dialog_developed_by_as_link)));
            appDeveloperText.setVisibility(View.VISIBLE);
        }

        final View aboutAppsView = messageView.findViewById(R.id.about_separator);
        if (aboutAppsView != null) {
            aboutAppsView.setVisibility(View.VISIBLE);
        }

        // These three views are set to GONE rather than INVISIBLE, so they take no space in the
        // layout.
        final View mivorioEntry = messageView.findViewById(R.id.about_mivorio);
        if (mivorioEntry != null) {
            mivorioEntry.setVisibility(View.GONE);
        }

        final View mivorioLogo = messageView.findViewById(R.id.mivorio_logo);
        if (mivorioLogo != null) {
            mivorioLogo.setVisibility(View.GONE);
        }

        final View mivorioBanner = messageView.findViewById(R.id.mivorio_banner);
        if (mivorioBanner != null) {
            mivorioBanner.setVisibility(View.GONE);
        }

        final View analyticsNotice = messageView.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            final boolean enabled = AnalyticsHelper.readAnalyticsEnabled(context);
            analyticsNotice.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }

        AnalyticsHelper.trackAllEvents("About Dialog", "Shown", null);

        // A null listener on the OK button still dismisses the dialog, as AlertDialog does for any
        // of its buttons.
        return new AlertDialog.Builder(themedContext)
                .setTitle(dlgTitle)
                .setView(messageView)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon)
                .create();
    }

    static void updateAnalyticsNotice(final Dialog dialog) {
        // The notice is changed only while analytics is available overall; otherwise it keeps
        // whatever visibility it already had.
        if (AnalyticsHelper.isAnalyticsEnabled()) {
            final View analyticsNotice = dialog.findViewById(R.id.analytics_notice);
            if (analyticsNotice != null) {
                final boolean enabled = AnalyticsHelper.readAnalyticsEnabled(dialog.getContext());
                analyticsNotice.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Returns the empty string when the package manager cannot find this package.
     */
    private static String getAppVersion(final Context context) {
        String appVersion = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return appVersion;
    }
}
