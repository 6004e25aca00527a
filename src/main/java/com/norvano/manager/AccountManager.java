package com.norvano.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvano.model.protocol.bean.LoginMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in account and the history of accounts that logged in on this device, kept in the
 * app's SharedPreferences. The state lives there, so each getInstance wraps them afresh.
 */
public class AccountManager {

    private static final String PREFS = "norvano_account";
    private static final String KEY_UID = "uid";
    private static final String KEY_UNAME = "uname";
    private static final String KEY_PWD = "pwd";
    private static final String KEY_HISTORY = "history";

    /**
     * Only held in memory for this process; setUserData is what persists an account.
     */
    private static LoginMessage sLoginMessage;

    private final SharedPreferences mPreferences;

    private AccountManager(Context context) {
        // The application context keeps the manager from holding an activity.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static AccountManager getInstance(Context context) {
        // A new wrapper on each call; the platform hands back the same SharedPreferences for the
        // same name.
        return new AccountManager(context);
    }

    /** The account of this process's last login. */
    public static void setLoginMessage(LoginMessage loginMessage) {
        sLoginMessage = loginMessage;
    }

    /** Stores the logged-in account. */
    public void setUserData(LoginMessage loginMessage) {
        // apply writes to disk in the background; reads through the preferences see the new values
        // at once.
        mPreferences.edit()
                .putString(KEY_UID, loginMessage.getUid())
                .putString(KEY_UNAME, loginMessage.getUname())
                .putString(KEY_PWD, loginMessage.getPwd())
                .apply();
    }

    /**
     * Puts the account first in the history, replacing an earlier entry of the same uid.
     */
    public void addHistoryUserData(String uid, String uname, String pwd, String phone) {
        JSONArray history = getHistoryUserData();
        JSONArray updated = new JSONArray();
        try {
            // The keys are constants and the values strings, so put can't fail; the catch only
            // satisfies the checked exception.
            updated.put(new JSONObject().put(KEY_UID, uid).put(KEY_UNAME, uname).put(KEY_PWD, pwd).put("phone", phone));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < history.length(); i++) {
            JSONObject entry = history.optJSONObject(i);
            // Drops any entry with the same uid and entries that aren't objects; the rest keep
            // their order. History [B, A] plus A gives [A, B].
            if (entry != null && !entry.optString(KEY_UID).equals(uid)) updated.put(entry);
        }
        mPreferences.edit().putString(KEY_HISTORY, updated.toString()).apply();
    }

    /** The history, newest first: objects with uid, uname, pwd and phone. */
    public JSONArray getHistoryUserData() {
        try {
            // Stored text that doesn't parse reads as an empty history, and the next add
            // overwrites it.
            return new JSONArray(mPreferences.getString(KEY_HISTORY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
