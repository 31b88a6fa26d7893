/*
 * Shows one pending push-notification dialog for an activity: showNotification reads the option
 * stored in SharedPreferences by NotificationOption, passes it to build, shows the result and then
 * clears the stored option. build picks one of three dialog layouts from the option's type and
 * fills the title, message and button labels from the option. It wires each positive button to an
 * action plus an AnalyticsHelper page view. The type constants here must match the integers saved
 * into the option by whoever stored it.
 */
package jp.valdefen.gcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import jp.valdefen.vr.colopad.AnalyticsHelper;
import jp.valdefen.vr.colopad.R;

public class NotificationDialogHelper {
    // 通知タイプ
    public static final int TYPE_BOOT_INFO = 1;
    /**
     * Values compared against NotificationOption.getType; any other value, including the -1 read
     * back when the type is missing, makes build return null.
     */
    public static final int TYPE_UPDATE_INFO = 2;
    public static final int TYPE_NEW_INFO = 3;

    /**
     * SharedPreferencesに保存された通知があればダイアログを表示する
     */
    public static void showNotification(Activity ac) {
        // まずオプションを生成する
        NotificationOption option = NotificationOption.buildFromSharedPrefs(ac.getApplicationContext());
        // option is null when no stored option is flagged in the preferences, and nothing is shown
        // then.
        if (option != null) {
            // ログ出力
            Log.i("NotificationDialogHelper", option.toString());
            // ダイアログを生成
            AlertDialog dlg = build(ac, option);
            // dlg is null for an unknown type, so such an option is skipped without any dialog.
            if (dlg != null) {
                // あれば表示
                dlg.show();
            }
        }
        // 不要になったオプションを念の為破棄
        NotificationOption.removePrefs(ac.getApplicationContext());
    }

    /**
     * 通知ダイアログを生成する
     * 未知のタイプの場合は null を返す
     */
    public static AlertDialog build(final Activity ac, final NotificationOption opt) {
        AlertDialog ret = null;
        // Missing title or message strings come through as null and go to the builder unchanged,
        // while a null button label falls back to "OK" or "Cancel".
        switch (opt.getType()) {
            case TYPE_BOOT_INFO:
                // Type 1 has only a positive button, which closes the dialog and records the page
                // view /d_notify/1.
                ret = new AlertDialog.Builder(ac)
                        .setTitle(opt.getDialogTitle())
                        .setMessage(opt.getDialogMessage())
                        .setIcon(R.drawable.icon)
                        .setPositiveButton(
                                opt.getOkButtonString() != null ? opt.getOkButtonString() : "OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        AnalyticsHelper.trackPageView("/d_notify/1");
                                    }
                                }
                        )
                        .create();
                break;

            case TYPE_UPDATE_INFO:
                ret = new AlertDialog.Builder(ac)
                        .setTitle(opt.getDialogTitle())
                        .setMessage(opt.getDialogMessage())
                        .setIcon(R.drawable.icon)
                        .setPositiveButton(
                                opt.getOkButtonString() != null ? opt.getOkButtonString() : "OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=" + ac.getPackageName()));
                                        ac.startActivity(browserIntent);
                                        AnalyticsHelper.trackPageView("/d_notify/2");
                                    }
                                }
                        )
                        .setNegativeButton(
                                opt.getNgButtonString() != null ? opt.getNgButtonString() : "Cancel",
                                null
                        )
                        .create();
                break;

            case TYPE_NEW_INFO:
                // Type 3 opens the option's own URL in whichever app handles ACTION_VIEW for it.
                ret = new AlertDialog.Builder(ac)
                        .setTitle(opt.getDialogTitle())
                        .setMessage(opt.getDialogMessage())
                        .setIcon(R.drawable.icon)
                        .setPositiveButton(
                                opt.getOkButtonString() != null ? opt.getOkButtonString() : "OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Anything thrown while building the intent or starting
                                        // the activity, such as ActivityNotFoundException when no
                                        // app handles the URL, is caught here. The dialog then
                                        // just closes and the page view is not recorded, because
                                        // tracking comes after startActivity.
                                        try {
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse(opt.getUrl()));
                                            ac.startActivity(browserIntent);
                                            AnalyticsHelper.trackPageView("/d_notify/3");
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                        )
                        .setNegativeButton(
                                opt.getNgButtonString() != null ? opt.getNgButtonString() : "Cancel",
                                null
                        )
                        .create();
                break;

        }

        // Stays null when the switch matched no case.
        return ret;
    }

}
