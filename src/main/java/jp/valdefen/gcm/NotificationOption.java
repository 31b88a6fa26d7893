/*
 * Carries one notification dialog's settings (type, URL, title, message and two button labels) and
 * moves them between an Intent's extras and a private SharedPreferences file named
 * NotificationOption, using the same six notify_option_* keys in both places. One side writes with
 * saveToExtra or saveToPrefs, and the other reads back with buildFromIntentExtra or
 * buildFromSharedPrefs. removeExtras or removePrefs clear the keys so the same option is not read
 * twice. The preferences copy also holds a has_notify_option flag marking whether an option
 * exists, and both readers go through build, which just fills a new instance.
 */
package jp.valdefen.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class NotificationOption {
    // 通知タイプ
    private int type;
    // 対応する通知URL
    private String url;
    // ダイアログタイトル
    private String dialogTitle;
    // ダイアログメッセージ
    private String dialogMessage;
    // ダイアログOKボタンテキスト
    private String okButtonString;
    // ダイアログNGボタンテキスト
    private String ngButtonString;

    /**
     * インテントエキストラによるオプションの生成
     * タイプ・タイトル・メッセージがすべて無い場合は null を返す
     */
    public static NotificationOption buildFromIntentExtra(Intent intent) {
        // Returns null unless the intent has all three of the type, title and message keys; the
        // URL and button labels are optional and stay null when absent.
        NotificationOption option = null;

        if (intent.hasExtra("notify_option_type")
                && intent.hasExtra("notify_option_tit")
                && intent.hasExtra("notify_option_dlg")) {

            // -1 is what getIntExtra falls back to when the type extra is not an int, and
            // NotificationDialogHelper.build shows nothing for it.
            int t = -1;
            if (intent.hasExtra("notify_option_type")) {
                t = intent.getIntExtra("notify_option_type", -1);
            }

            String u = null;
            if (intent.hasExtra("notify_option_url")) {
                // A key written by saveToExtra with a null value still counts for hasExtra and
                // reads back as null, so the result matches what was saved.
                u = intent.getStringExtra("notify_option_url");
            }

            String dt = null;
            if (intent.hasExtra("notify_option_tit")) {
                dt = intent.getStringExtra("notify_option_tit");
            }

            String dm = null;
            if (intent.hasExtra("notify_option_dlg")) {
                dm = intent.getStringExtra("notify_option_dlg");
            }

            String o = null;
            if (intent.hasExtra("notify_option_okbtn")) {
                o = intent.getStringExtra("notify_option_okbtn");
            }

            String n = null;
            if (intent.hasExtra("notify_option_ngbtn")) {
                n = intent.getStringExtra("notify_option_ngbtn");
            }

            option = build(t, u, dt, dm, o, n);
        }

        return option;
    }

    /**
     * SharedPreferencesによるオプションの生成
     * NotificationDialogHelper.showNotification から呼ばれる
     */
    public static NotificationOption buildFromSharedPrefs(Context context) {
        NotificationOption option = null;
        SharedPreferences sp = context.getSharedPreferences("NotificationOption", Context.MODE_PRIVATE);
        // The flag, not the individual keys, decides whether an option exists; saveToPrefs sets it
        // and removePrefs deletes it.
        boolean hasPrefs = sp.getBoolean("has_notify_option", false);
        if (hasPrefs) {
            // Missing keys read as -1 for the type and null for the strings, the same defaults the
            // intent reader uses.
            int t = sp.getInt("notify_option_type", -1);
            String u = sp.getString("notify_option_url", null);
            String dt = sp.getString("notify_option_tit", null);
            String dm = sp.getString("notify_option_dlg", null);
            String o = sp.getString("notify_option_okbtn", null);
            String n = sp.getString("notify_option_ngbtn", null);
            option = build(t, u, dt, dm, o, n);
        }

        return option;
    }

    /**
     * 指定されたインテントに対して設定されているエキストラをすべて削除する
     */
    public static void removeExtras(Intent intent) {
        // Each key is removed only if present. Afterwards buildFromIntentExtra on the same intent
        // returns null, because the type, title and message keys are gone.
        if (intent.hasExtra("notify_option_type")) {
            intent.removeExtra("notify_option_type");
        }
        if (intent.hasExtra("notify_option_url")) {
            intent.removeExtra("notify_option_url");
        }
        if (intent.hasExtra("notify_option_tit")) {
            intent.removeExtra("notify_option_tit");
        }
        if (intent.hasExtra("notify_option_dlg")) {
            intent.removeExtra("notify_option_dlg");
        }
        if (intent.hasExtra("notify_option_okbtn")) {
            intent.removeExtra("notify_option_okbtn");
        }
        if (intent.hasExtra("notify_option_ngbtn")) {
            intent.removeExtra("notify_option_ngbtn");
        }
    }

    /**
     * SharedPreferencesに保存されている設定を削除する
     * 通知を表示した直後に呼ばれる
     */
    public static void removePrefs(Context context) {
        // Deletes the flag together with all six keys, so buildFromSharedPrefs returns null until
        // saveToPrefs runs again.
        SharedPreferences sp = context.getSharedPreferences("NotificationOption", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("has_notify_option");
        editor.remove("notify_option_type");
        editor.remove("notify_option_url");
        editor.remove("notify_option_tit");
        editor.remove("notify_option_dlg");
        editor.remove("notify_option_okbtn");
        editor.remove("notify_option_ngbtn");
        // commit finishes the write to storage before returning, unlike apply.
        editor.commit();
    }

    /**
     * オプション組み立て用のヘルパーメソッド
     */
    public static NotificationOption build(
            int t, String u, String dt, String dm, String o, String n) {
        // No checks are made here: any type and null strings are stored as given. The type only
        // matters later, when NotificationDialogHelper.build chooses a layout.
        NotificationOption ret = new NotificationOption();
        ret.setType(t);
        ret.setUrl(u);
        ret.setDialogTitle(dt);
        ret.setDialogMessage(dm);
        ret.setOkButtonString(o);
        ret.setNgButtonString(n);

        return ret;
    }

    /**
     * オプションを指定されたインテントのエキストラに保存
     */
    public void saveToExtra(Intent intent) {
        // All six keys are written even when a value is null, so hasExtra is true for each of them
        // afterwards.
        intent.putExtra("notify_option_type", getType());
        intent.putExtra("notify_option_url", getUrl());
        intent.putExtra("notify_option_tit", getDialogTitle());
        intent.putExtra("notify_option_dlg", getDialogMessage());
        intent.putExtra("notify_option_okbtn", getOkButtonString());
        intent.putExtra("notify_option_ngbtn", getNgButtonString());
    }

    /**
     * オプションをSharedPreferencesに保存
     */
    public void saveToPrefs(Context context) {
        SharedPreferences sp = context.getSharedPreferences("NotificationOption", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The flag goes in the same commit as the values, so a reader sees either the full option
        // or none.
        editor.putBoolean("has_notify_option", true);
        editor.putInt("notify_option_type", getType());
        editor.putString("notify_option_url", getUrl());
        editor.putString("notify_option_tit", getDialogTitle());
        editor.putString("notify_option_dlg", getDialogMessage());
        editor.putString("notify_option_okbtn", getOkButtonString());
        editor.putString("notify_option_ngbtn", getNgButtonString());
        editor.commit();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public String getDialogMessage() {
        return dialogMessage;
    }

    public void setDialogMessage(String dialogMessage) {
        this.dialogMessage = dialogMessage;
    }

    public String getOkButtonString() {
        return okButtonString;
    }

    public void setOkButtonString(String okButtonString) {
        this.okButtonString = okButtonString;
    }

    public String getNgButtonString() {
        return ngButtonString;
    }

    public void setNgButtonString(String ngButtonString) {
        this.ngButtonString = ngButtonString;
    }

    @Override
    public String toString() {
        // Used for logging in NotificationDialogHelper.showNotification; null fields print as the
        // text null.
        return "Type=" + type
                + " URL=" + url
                + " TIT=" + dialogTitle
                + " DLG=" + dialogMessage
                + " OK=" + okButtonString
                + " NG" + ngButtonString;
    }
}
