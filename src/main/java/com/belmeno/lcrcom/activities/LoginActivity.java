package com.belmeno.lcrcom.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belmeno.lcrcom.R;
import com.belmeno.lcrcom.app.URLHelp;
import com.belmeno.lcrcom.custom.CustomLog;
import com.belmeno.lcrcom.custom.PrintErrorCustom;
import com.belmeno.lcrcom.custom.PrintException;
import com.belmeno.lcrcom.user.UserUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity  {

    private String TAG = LoginActivity.class.getSimpleName();
    private EditText authEmail, authPassword;
    private Button authLogin;
    private TextView forgotPassword;
    private ProgressBar progress;
    private CheckBox checkBox;
    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor editor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        progress = findViewById(R.id.progress);
        progress.getIndeterminateDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);

        authEmail = findViewById(R.id.input_email);
        authPassword = findViewById(R.id.input_password);
        authLogin = findViewById(R.id.btn_login);
        forgotPassword = findViewById(R.id.forgotPassword);
        checkBox = findViewById(R.id.loginCheckBox);

        sharedPrefs = getSharedPreferences(UserUtil.SHARED_PREF, Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();

        // listener for the remember password checkbox
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkBox.isChecked() ){
                    editor.putBoolean(UserUtil.USER_REMEMBER_PASSWORD, true);
                }else {
                    editor.putBoolean(UserUtil.USER_REMEMBER_PASSWORD, false);
                }
                editor.apply();
            }
        });

        /*
         *  case: remember is true and login status is true, then automatically open the home activity
         *  case: remember is true and login status is false, retain the user and password
         *  case: remember is false and login status is false, do nothing
         *  case: remember is false and login status is true, automatically open the home activity
         */

        if( sharedPrefs.getBoolean(UserUtil.USER_REMEMBER_PASSWORD, false) && sharedPrefs.getBoolean(UserUtil.USER_LOGIN_STATUS, false)) {
            checkBox.setChecked(true);
            automateLogin();
        }else if(sharedPrefs.getBoolean(UserUtil.USER_REMEMBER_PASSWORD, false) && !sharedPrefs.getBoolean(UserUtil.USER_LOGIN_STATUS, false)) {
            checkBox.setChecked(true);
            String user = sharedPrefs.getString(UserUtil.USER_USUARIO, "userUsuario");
            String pass = sharedPrefs.getString(UserUtil.USER_CLAVE, "userClave");
            if(!user.equals("userUsuario") && !pass.equals("userClave")) {
                authEmail.setText(user);
                authPassword.setText(pass);
            }else {
                authEmail.setText("");
                authPassword.setText("");
            }
        }else if(!sharedPrefs.getBoolean(UserUtil.USER_REMEMBER_PASSWORD, false) && sharedPrefs.getBoolean(UserUtil.USER_LOGIN_STATUS, false)) {
            checkBox.setChecked(false);
            automateLogin();
        }


        // listener for the button clicks
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v == authLogin){
                    loginTask();
                }else if (v == forgotPassword){
                    startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
                }

            }
        };

        authLogin.setOnClickListener(onClickListener);
        forgotPassword.setOnClickListener(onClickListener);


        //by default set the soft keyboard to be hidden when any edittext taken focus
        dismissKeyboard();

    }


    /* automate the login
     *
     * check if the saved user and password are set, if yes
     *  > retain the user and password
     *  > open the home activity
     *  end the current loginactivity
     */
    private void automateLogin(){

        String usuario = sharedPrefs.getString(UserUtil.USER_USUARIO, "userUsuario");
        String clave = sharedPrefs.getString(UserUtil.USER_CLAVE, "userClave");
        if(!usuario.equals("") && !clave.equals("") && !usuario.equals("userUsuario") && !clave.equals("userClave") ) {
            authEmail.setText(usuario);
            authPassword.setText(clave);
            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            finish();
        }
    }


    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = this.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }


    /* http get method to fetch the login token
     *
     * check if user and password are not empty, if yes
     *  > save token, user, password and code heos
     *  > open home activity
     *
     * error message is true, if yes
     *  > clear the shared preference
     *  > print the error message
     */
    private void loginTask(){

        hideKeyboard();

        RequestQueue queue = URLHelp.getRequestQueue(this);

        String usuario = authEmail.getText().toString();
        String contrasena = authPassword.getText().toString();

        if (usuario.equals("")){
            CustomLog.makeShortToast(this, "Por favor ingrese el código de usuario");
            authEmail.requestFocus();
        }else if (contrasena.equals("")){
            CustomLog.makeShortToast(this, "Por favor, ingrese contraseña");
            authPassword.requestFocus();
        }else {

            progress.setVisibility(View.VISIBLE);

            String loginUrl = URLHelp.login(usuario,contrasena);
            CustomLog.d(TAG, "login request for user " + usuario);

            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.GET, loginUrl, null,
                    new LoginResListener(),
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            CustomLog.makeLongToast(LoginActivity.this, "Acceso fallido. Por favor intente nuevamente");
                            progress.setVisibility(View.GONE);
                            CustomLog.e(TAG, "VolleyError " + error.getMessage());
                        }
                    }
            );

            postRequest.setShouldCache(false);
            queue.add(postRequest);

        }

    }



    private class LoginResListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {

            progress.setVisibility(View.GONE);
            try {

                // Extracting JSONObject from json response
                JSONObject respuestaComun = response.getJSONObject("respuesta_comun");

                CustomLog.d(TAG, "loggedin");

                if(!respuestaComun.getBoolean("error")){

                    String token = response.getString("user_token");
                    String codEmpresa = response.getString("cod_empresa");

                    // if remember checkbox is checked while user click the login button, save as normal way
                    // if remember checkbox is not checked while user click the login button, save like automatic login

                    if(checkBox.isChecked()){
                        saveSettings(authEmail.getText().toString(), authPassword.getText().toString(), token, true, true, authEmail.getText().toString(), codEmpresa);
                    }else {
                        saveSettings(authEmail.getText().toString(), authPassword.getText().toString(), token, false, true, authEmail.getText().toString(), codEmpresa);
                    }


                    startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                    finish();

                }else {

                    // clear the saved settings
                    editor.clear().apply();

                    // Error in login. Get the error code
                    String errorCode = respuestaComun.getString("error_code");
                    CustomLog.e(TAG, "error code ... " + errorCode + " inside PhoneNosFetchResListener");
                    PrintErrorCustom.printErrorDescription(errorCode, LoginActivity.this);

                }

            } catch (JSONException e) {
                PrintException.printException(e, TAG);
                CustomLog.makeLongToast(LoginActivity.this, "Acceso fallido. Por favor intente nuevamente");
            }
        }
    }



    private void saveSettings(String usuario, String clave, String token, Boolean rememberPassword, Boolean loginStatus, String codeHOES, String EMP_No){
        editor.putString(UserUtil.USER_TOKEN, token);
        editor.putString(UserUtil.USER_USUARIO, usuario);
        editor.putString(UserUtil.USER_CLAVE, clave);
        editor.putString(UserUtil.USER_CODE_HEOS, codeHOES);
        editor.putBoolean(UserUtil.USER_REMEMBER_PASSWORD, rememberPassword);
        editor.putBoolean(UserUtil.USER_LOGIN_STATUS, loginStatus);
        editor.putString(UserUtil.USER_CODE_EMPRESA, EMP_No);
        editor.apply();
    }


    private void dismissKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    @Override
    public void onBackPressed() {
       finish();
    }


}
