/*
 * Holds the SharedPreferences file name and the key names for the stored login session, and clears
 * those keys through a caller-supplied editor.
 */
package com.belmeno.lcrcom.user;

import android.content.SharedPreferences;

public class UserUtil {
    public static String SHARED_PREF = "sharedPreferencesLcrcom";

    public static String USER_TRANSACTION_ID = "transactionId";
    public static String USER_TOKEN = "userToken";
    public static String USER_TIMESTAMP = "userTimestamp";
    public static String USER_USUARIO = "usuario";
    public static String USER_CLAVE = "password";
    public static String USER_CODE_HEOS = "codeHeos";
    public static String USER_CODE_EMPRESA = "codeEmpresa";
    public static String USER_REMEMBER_PASSWORD = "rememberPassword";
    public static String USER_LOGIN_STATUS = "loginStatus";
    public static String USER_PHONE_NUMBER = "phoneNumber";

    /**
     * Not removed by clearDataFromShared, so the stored position outlives a cleared session.
     */
    public static String SPINNER_POSITION = "spinnerPosition";



   public static void clearDataFromShared(SharedPreferences.Editor editor) {
       editor.remove(USER_TRANSACTION_ID);
       editor.remove(USER_TOKEN);
       editor.remove(USER_TIMESTAMP);
       editor.remove(USER_USUARIO);
       editor.remove(USER_CLAVE);
       editor.remove(USER_CODE_HEOS);
       editor.remove(USER_CODE_EMPRESA);
       editor.remove(USER_REMEMBER_PASSWORD);

       editor.remove(USER_LOGIN_STATUS);
       editor.remove(USER_PHONE_NUMBER);

       // apply() updates the in-memory preferences at once and writes to disk asynchronously; the
       // editor must come from the file named by SHARED_PREF for these removals to reach the
       // stored keys.
       editor.apply();
   }
}
