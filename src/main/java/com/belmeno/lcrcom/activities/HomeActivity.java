/*
 * Runs the main screen: a toolbar holding a phone-line spinner, a navigation drawer built as an
 * expandable list, and a fragment container that starts with HomeFragment. onCreate wires the
 * views, builds the drawer data, asks for external-storage permission and requests the user's
 * lines over Volley. The response fills phoneNoList, which backs the spinner, and the line the
 * user picks is saved to shared preferences. Drawer taps go through goToSingleFragments,
 * goToConsumoFragments or goToSettingFragments, which start MobileActivity or
 * RatesViewPagerActivity with string extras naming the screen. Logout calls the server, then
 * clears or partly keeps stored credentials and opens LoginActivity.
 */
package com.belmeno.lcrcom.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belmeno.lcrcom.R;
import com.belmeno.lcrcom.adapter.MyExpandableListAdapter;
import com.belmeno.lcrcom.app.URLHelp;
import com.belmeno.lcrcom.custom.CustomLog;
import com.belmeno.lcrcom.custom.PrintErrorCustom;
import com.belmeno.lcrcom.custom.PrintException;
import com.belmeno.lcrcom.fragments.home.HomeFragment;
import com.belmeno.lcrcom.models.DrawerItem;
import com.belmeno.lcrcom.user.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {

    private DrawerLayout mDrawer;
    private Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Header order is the contract for every click handler below: position 0 is INICIO through
     * position 8 CERRAR SESIÓN, so inserting or reordering a header shifts every switch case.
     */
    private List<DrawerItem> listDataHeader = new ArrayList<>();
    /**
     * Child rows keyed by header title, and only the headers at positions 1 and 4 get an entry;
     * MyExpandableListAdapter receives both collections.
     */
    private HashMap<String, List<String>> listDataChild = new HashMap<>();
    private ProgressBar homeProgress;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Read once in onCreate; the drawer handlers pass it to Integer.parseInt, so it must hold a
     * decimal integer, which the "-1" default does.
     */
    private String codeEmpresa;

    /**
     * Last highlighted group and child rows; each click paints both back to the normal color
     * before highlighting the tapped row, so at most one row looks selected.
     */
    private View previousGroupView;
    private View previousChildView;
    private String TAG = HomeActivity.class.getSimpleName();

    /**
     * Request code sent with the permission request and matched again in
     * onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE = 123;

    /**
     * ArrayAdapter built on a List uses that list as its data, so adding to phoneNoList and
     * calling notifyDataSetChanged is how the spinner gets its entries.
     */
    private ArrayList<String> phoneNoList = new ArrayList<>();
    private ArrayAdapter<String> spinnerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        homeProgress = findViewById(R.id.homeProgress);
        // Tints the spinning drawable light gray; the bar stays hidden until a logout request is
        // in flight.
        homeProgress.getIndeterminateDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
        homeProgress.setVisibility(View.GONE);
        toolbar = findViewById(R.id.toolbar_home);
        toolbar.setLogo(null);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // All user data (company code, tokens, selected line) comes from this one private
        // preferences file; editor is kept so later handlers can write without reopening it.
        preferences = getSharedPreferences(UserUtil.SHARED_PREF, Context.MODE_PRIVATE);
        editor = preferences.edit();
        codeEmpresa = preferences.getString(UserUtil.USER_CODE_EMPRESA, "-1");
        mDrawer = findViewById(R.id.drawer_layout);

        Spinner spinner = findViewById(R.id.spinnerToolbar);
        // Starts empty; the entries arrive asynchronously from fetchingPhoneNos.
        spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_text_view, phoneNoList);
        spinnerAdapter.setDropDownViewResource(R.layout.dropdown_item_spinner);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected view can be null, in which case nothing is stored.
                if (view != null) {
                    // The cast relies on the spinner_text_view row layout being a TextView.
                    TextView textView = (TextView) view;

                    // Stores both the visible number and its index; apply writes asynchronously
                    // without blocking the UI thread.
                    editor.putString(UserUtil.USER_PHONE_NUMBER, textView.getText().toString());
                    editor.putInt(UserUtil.SPINNER_POSITION, position);
                    editor.apply();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // ignore
            }
        });

        // setupDrawerToggle reads toolbar and mDrawer, so it must run after both are assigned
        // above.
        drawerToggle = setupDrawerToggle();
        mDrawer.addDrawerListener(drawerToggle);

        ExpandableListView listDrawer = findViewById(R.id.expandedListDrawer);
        // Must fill the lists before the adapter is created, and after codeEmpresa is read because
        // insertDataList parses it.
        insertDataList();
        listDrawer.setAdapter(new MyExpandableListAdapter(this, listDataHeader, listDataChild));

        listDrawer.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Clears any earlier highlight, whether a child or a group was selected last.
                if(previousChildView != null){
                    previousChildView.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.text_color_app));
                }

                if(previousGroupView != null){
                    previousGroupView.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.text_color_app));
                }

                v.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.nav_view_selected));
                previousGroupView = v;

                // expandable groups keep the drawer open
                if(Integer.parseInt(codeEmpresa) == 1) {
                    // For either company code, tapping any group except 1 (TU CONSUMO) or 4
                    // (AJUSTES Y EXTRAS) closes the drawer with animation.
                    if (groupPosition != 1 && groupPosition != 4)
                        mDrawer.closeDrawer(GravityCompat.START, true);
                }else {
                    if (groupPosition != 1 && groupPosition != 4)
                        mDrawer.closeDrawer(GravityCompat.START, true);
                }

                // goToSingleFragments has no case for groups 1 and 4, so those taps only expand or
                // collapse; returning false lets the list do that.
                goToSingleFragments(groupPosition);
                return false;
            }
        });


        listDrawer.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        listDrawer.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

                // The group click handler runs before the list collapses a group, so
                // previousGroupView is the row just tapped, and it loses its highlight when groups
                // 1 or 4 close.
                if(Integer.parseInt(codeEmpresa) == 1){
                    if(groupPosition == 1 || groupPosition == 4){
                        previousGroupView.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.text_color_app));
                    }

                }else {
                    if(groupPosition == 1 || groupPosition == 4){
                        previousGroupView.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.text_color_app));
                    }
                }
            }
        });

        listDrawer.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                if(previousChildView != null){
                    previousChildView.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.text_color_app));
                }

                if(previousGroupView != null){
                    previousGroupView.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.text_color_app));
                }

                // Highlights the tapped child and remembers it so the next click can reset it.
                v.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.nav_view_selected));
                previousChildView = v;

                // Unlike group taps, every child tap closes the drawer.
                mDrawer.closeDrawer(GravityCompat.START, true);

                // Group 1 children open consumption screens and group 4 children open settings;
                // for example tapping DATOS (group 1, child 1) starts MobileActivity with
                // fragmentExtras "consumoDetails" and childExtras "data".
                if(Integer.parseInt(codeEmpresa) == 1) {
                    if (groupPosition == 1)
                        goToConsumoFragments(childPosition);
                    else if (groupPosition == 4)
                        goToSettingFragments(childPosition);
                }else {
                    if (groupPosition == 1)
                        goToConsumoFragments(childPosition);
                    else if (groupPosition == 4)
                        goToSettingFragments(childPosition);
                }

                return false;
            }
        });

        // HomeFragment is placed in frameContainer and added to the back stack, but onBackPressed
        // below finishes the activity instead of popping this entry.
        replaceFragment(HomeFragment.class, HomeFragment.class.getSimpleName());

        // The boolean result is not used here; the outcome arrives later through
        // onRequestPermissionsResult.
        checkPermission();

        // Fires a network request; the spinner fills in when PhoneNosFetchResListener receives the
        // reply.
        fetchingPhoneNos();

    }

    private void permissionGranted() {
        CustomLog.makeLongToast(this, "Permiso de almacenamiento externo otorgado");
    }

    private void permissionDenied() {
        CustomLog.makeLongToast(this, "Permiso de almacenamiento externo denegado");
    }

    /**
     * Returns true when the permission is already granted or the device is below API 23, where it
     * is granted at install time; otherwise it starts a request and returns false.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Whether or not the system suggests showing a rationale, the same request is
                // made.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE);

                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE);
                }
                return false;
            }
        }
        
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE: {

                // An empty grantResults array, as when the request is cancelled, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted();
                } else {
                    permissionDenied();
                }
            }
        }
    }

    /**
     * Maps the TU CONSUMO child index to a MobileActivity screen: 0 calls, 1 data, 2 SMS; any
     * other index does nothing.
     */
    private void goToConsumoFragments(int childPosition) {

        switch (childPosition){
            case 0:

                Intent llamadasIntent = new Intent(this, MobileActivity.class);
                llamadasIntent.putExtra("fragmentExtras", "consumoDetails");
                llamadasIntent.putExtra("childExtras", "llamadas");
                startActivity(llamadasIntent);

                break;

            case 1:

                Intent dataIntent = new Intent(this, MobileActivity.class);
                dataIntent.putExtra("fragmentExtras", "consumoDetails");
                dataIntent.putExtra("childExtras", "data");
                startActivity(dataIntent);

                break;

            case 2:

                Intent smsIntent = new Intent(this, MobileActivity.class);
                smsIntent.putExtra("fragmentExtras", "consumoDetails");
                smsIntent.putExtra("childExtras", "sms");
                startActivity(smsIntent);

                break;
        }
    }

    /**
     * Opens RatesViewPagerActivity with the "childFrags" extra, 0 for the current rate and 1 for
     * all rates; other indices do nothing.
     */
    private void goToTarifaFragments(int childPosition){

        switch (childPosition){
            case 0:

                Intent currentTarifaIntent = new Intent(this, RatesViewPagerActivity.class);
                currentTarifaIntent.putExtra("childFrags", "currentTarifa");
                startActivity(currentTarifaIntent);

                break;

            case 1:

                Intent allTarifaIntent = new Intent(this, RatesViewPagerActivity.class);
                allTarifaIntent.putExtra("childFrags", "allTarifa");
                startActivity(allTarifaIntent);

                break;
        }
    }

    /**
     * Maps the AJUSTES Y EXTRAS child index: 0 voicemail and forwarding, 1 PIN/PUK, 2 roaming;
     * each uses fragmentExtras "settings" with a childExtras value naming the screen.
     */
    private void goToSettingFragments(int childPosition) {

        switch (childPosition){
            case 0:

                Intent buzonIntent = new Intent(this, MobileActivity.class);
                buzonIntent.putExtra("fragmentExtras", "settings");
                buzonIntent.putExtra("childExtras", "buzon");
                startActivity(buzonIntent);

                break;

            case 1:

                Intent pinIntent = new Intent(this, MobileActivity.class);
                pinIntent.putExtra("fragmentExtras", "settings");
                pinIntent.putExtra("childExtras", "pinPuk");
                startActivity(pinIntent);

                break;

            case 2:

                Intent roamingIntent = new Intent(this, MobileActivity.class);
                roamingIntent.putExtra("fragmentExtras", "settings");
                roamingIntent.putExtra("childExtras", "roaming");
                startActivity(roamingIntent);

                break;
        }

    }

    /**
     * Handles groups without children; positions 1 and 4 have no case because their children are
     * handled in goToConsumoFragments and goToSettingFragments.
     */
    private void goToSingleFragments(int groupPosition) {

        if(Integer.parseInt(codeEmpresa) == 1) {
            switch (groupPosition) {
                case 0:
                    // Starts HomeActivity again; if the system delivers this intent to the running
                    // instance, onNewIntent reloads the phone lines.
                    startActivity(new Intent(this, HomeActivity.class));
                    break;

                case 2:

                    Intent userProfileIntent = new Intent(this, MobileActivity.class);
                    userProfileIntent.putExtra("fragmentExtras", "userProfile");
                    startActivity(userProfileIntent);

                    break;

                // Only for company code 1 does group 3 open RatesViewPagerActivity with
                // fragmentExtras "tuTarifa"; the other branch has no case 3, so the tap just
                // closes the drawer.
                case 3:

                    Intent tuTarifaIntent = new Intent(this, RatesViewPagerActivity.class);
                    tuTarifaIntent.putExtra("fragmentExtras", "tuTarifa");
                    startActivity(tuTarifaIntent);

                    break;

                case 5:

                    Intent faqIntent = new Intent(this, MobileActivity.class);
                    faqIntent.putExtra("fragmentExtras", "faq");
                    startActivity(faqIntent);

                    break;

                case 6:

                    Intent contactIntent = new Intent(this, MobileActivity.class);
                    contactIntent.putExtra("fragmentExtras", "contactUs");
                    startActivity(contactIntent);

                    break;

                case 7:

                    Intent descargaIntent = new Intent(this, MobileActivity.class);
                    descargaIntent.putExtra("fragmentExtras", "descarga");
                    startActivity(descargaIntent);

                    break;

                // Logout is asynchronous; the activity finishes later from getUserLoggedOut.
                case 8:
                    loggingOut();

                    break;
            }
        }else {

            switch (groupPosition) {
                case 0:
                    startActivity(new Intent(this, HomeActivity.class));
                    break;

                case 2:

                    Intent userProfileIntent = new Intent(this, MobileActivity.class);
                    userProfileIntent.putExtra("fragmentExtras", "userProfile");
                    startActivity(userProfileIntent);

                    break;

                case 5:

                    Intent faqIntent = new Intent(this, MobileActivity.class);
                    faqIntent.putExtra("fragmentExtras", "faq");
                    startActivity(faqIntent);

                    break;

                case 6:

                    Intent contactIntent = new Intent(this, MobileActivity.class);
                    contactIntent.putExtra("fragmentExtras", "contactUs");
                    startActivity(contactIntent);

                    break;

                case 7:

                    Intent descargaIntent = new Intent(this, MobileActivity.class);
                    descargaIntent.putExtra("fragmentExtras", "descarga");
                    startActivity(descargaIntent);

                    break;

                case 8:
                    loggingOut();

                    break;
            }
        }
    }

    /**
     * Builds the drawer model; header positions here must match the numeric cases in the click
     * handlers and goToSingleFragments.
     */
    private void insertDataList() {

        listDataHeader.add(new DrawerItem("INICIO", false));
        listDataHeader.add(new DrawerItem("TU CONSUMO", true));
        listDataHeader.add(new DrawerItem("PERFIL DE USUARIO", false));
        listDataHeader.add(new DrawerItem("TU TARIFA ACTUAL", false));
        listDataHeader.add(new DrawerItem("AJUSTES Y EXTRAS", true));
        listDataHeader.add(new DrawerItem("PREGUNTAS FRECUENTES", false));
        listDataHeader.add(new DrawerItem("CONTACTO", false));
        listDataHeader.add(new DrawerItem("DESCARGAS", false));
        listDataHeader.add(new DrawerItem("CERRAR SESIÓN", false));

        List<String> listDataChildJazz = new ArrayList<>();

        listDataChildJazz.add("LLAMADAS");
        listDataChildJazz.add("DATOS");
        listDataChildJazz.add("SMS");

        List<String> listChildSettings = new ArrayList<>();

        listChildSettings.add("BUZÓN DE VOZ Y DESVÍOS");
        listChildSettings.add("PIN/PUK");
        listChildSettings.add("ROAMING Y AJUSTES");

        List<String> listChildTarifa = new ArrayList<>();

        listChildTarifa.add("TU TARIFA ACTUAL");
        listChildTarifa.add("CONTRATAR");

        // Both company codes attach the same two child lists, keyed by the titles of headers 1 and
        // 4.
        if(Integer.parseInt(codeEmpresa) == 1) {

            listDataChild.put(listDataHeader.get(1).getItem(), listDataChildJazz);
            listDataChild.put(listDataHeader.get(4).getItem(), listChildSettings);

        }else {

            listDataChild.put(listDataHeader.get(1).getItem(), listDataChildJazz);
            listDataChild.put(listDataHeader.get(4).getItem(), listChildSettings);
        }
    }

    /**
     * Binding the toggle to the toolbar puts the drawer icon on it; the two strings describe the
     * open and close actions for accessibility.
     */
    private ActionBarDrawerToggle setupDrawerToggle() {

        return new ActionBarDrawerToggle(this, mDrawer, toolbar,
                R.string.drawer_open, R.string.drawer_close);
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; otherwise the activity finishes without popping the
        // fragment back stack.
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        }else {
            finish();
        }
    }

    /**
     * Decides what local data survives logout: with the remember flag set and the user logged in,
     * only the login flag becomes false so saved credentials stay; in every other combination all
     * user data is cleared.
     */
    private void getUserLoggedOut() {

        homeProgress.setVisibility(View.GONE);

        // with "remember password" only the login flag is reset
        if(preferences.getBoolean(UserUtil.USER_REMEMBER_PASSWORD, false)){

            if(preferences.getBoolean(UserUtil.USER_LOGIN_STATUS, false)){

                editor.putBoolean(UserUtil.USER_LOGIN_STATUS, false);
                editor.apply();

            }else{

                UserUtil.clearDataFromShared(editor);
            }

        }else{

            UserUtil.clearDataFromShared(editor);
        }

        // Finishes this screen and then opens LoginActivity.
        finish();
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Shows the progress bar and sends the logout call; getUserLoggedOut hides it again when the
     * request completes.
     */
    private void loggingOut() {

        homeProgress.setVisibility(View.VISIBLE);

        RequestQueue queue = URLHelp.getRequestQueue(this);
        LogOutListener resListener = new LogOutListener();
        // Each missing preference falls back to a fixed placeholder string, so the URL is always
        // built even without stored credentials.
        String logoutUrl = URLHelp.logoutWithCliente(preferences.getString(UserUtil.USER_CODE_HEOS, "userCodeHeos"),
                preferences.getString(UserUtil.USER_CLAVE, "userClave"),
                preferences.getString(UserUtil.USER_USUARIO, "userUsuario"),
                preferences.getString(UserUtil.USER_TOKEN, "userToken"));

        CustomLog.d(TAG, "logoutUrlCliente");

        // GET with no body; both the success listener and the error listener end in
        // getUserLoggedOut, so a network failure still logs the user out locally.
        JsonObjectRequest logoutClienteRequest = new JsonObjectRequest(Request.Method.GET, logoutUrl, null,
                resListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CustomLog.e(TAG, "VolleyError "+error.getMessage());
                getUserLoggedOut();
            }
        });

        // Volley is told not to cache this response.
        logoutClienteRequest.setShouldCache(false);
        queue.add(logoutClienteRequest);
    }

    /**
     * Reads respuesta_comun from the reply; both values of its error flag lead to
     * getUserLoggedOut, with the error code logged on failure. A JSONException is only logged, so
     * the progress bar stays visible and the user remains on this screen.
     */
    private class LogOutListener implements Response.Listener<JSONObject>{

        @Override
        public void onResponse(JSONObject response) {

            try{
                JSONObject resCommon = response.getJSONObject("respuesta_comun");

                if(!resCommon.getBoolean("error")){
                    getUserLoggedOut();
                }else{
                    CustomLog.e(TAG, "error code ... "+resCommon.getString("error_code")+" inside PhoneNosFetchResListener");

                    getUserLoggedOut();
                }

            }catch (JSONException jse){
                PrintException.printException(jse, TAG);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Delegates to the toggle, which handles the home button by opening or closing the drawer
        // and returns false for other items.
        return drawerToggle.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer icon after state restoration so it matches whether the drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes such as rotation to the toggle so its icon stays correct.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Creates the fragment by reflection, which needs a public no-argument constructor; if
     * creation fails the exception is printed and the container keeps its current content.
     */
    void replaceFragment(Class fragmentClass, String fragTag) {

        try{
            Fragment fragment = (Fragment) fragmentClass.newInstance();

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameContainer, fragment)
                    .addToBackStack(fragTag)
                    .commit();

        } catch (Exception e) {

            PrintException.printException(e);
        }
    }

    /**
     * Expects respuesta_comun plus clientes[0].lineas[0] as an array of numbers; only the first
     * client and first inner array are read, so lineas [[x, y]] yields two spinner entries.
     */
    private class PhoneNosFetchResListener implements Response.Listener<JSONObject>{

        @Override
        public void onResponse(JSONObject response) {

            try {
                JSONObject resCommon = response.getJSONObject("respuesta_comun");

                if(!resCommon.getBoolean("error")){

                    JSONObject clientes = response.getJSONArray("clientes").getJSONObject(0);
                    JSONArray lineas = clientes.getJSONArray("lineas").getJSONArray(0);

                    for(int i=0;i<lineas.length();i++){
                        // Items are appended rather than replaced, which is why onNewIntent clears
                        // the list before fetching again.
                        phoneNoList.add(lineas.get(i).toString());
                    }

                    spinnerAdapter.notifyDataSetChanged();

                }else{

                    CustomLog.e(TAG, "error code ... "+resCommon.getString("error_code")+" inside PhoneNosFetchResListener");
                    // Server error codes are turned into a message for the user by
                    // PrintErrorCustom.
                    PrintErrorCustom.printErrorDescription(resCommon.getString("error_code"), HomeActivity.this);

                }

            } catch (JSONException e) {

                PrintException.printException(e, TAG);
            }
        }
    }

    /**
     * Requests the user's account info with the stored code, token and user name, which fall back
     * to placeholder strings when missing; the spinner is filled only on a successful parse.
     */
    private void fetchingPhoneNos() {

        RequestQueue queue = URLHelp.getRequestQueue(this);
        PhoneNosFetchResListener resListener = new PhoneNosFetchResListener();
        String url = URLHelp.getUserInfoUsingId(preferences.getString(UserUtil.USER_CODE_HEOS, "userCodeHeos"),
                preferences.getString(UserUtil.USER_TOKEN, "userToken"),
                preferences.getString(UserUtil.USER_USUARIO, "userUsuario"));

        CustomLog.d(TAG, "fetchingPhoneNos");

        JsonObjectRequest reqMobile = new JsonObjectRequest(Request.Method.GET, url, null,
                resListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CustomLog.e(TAG, "VolleyError "+error.getMessage());
                // On a network error the spinner stays empty and the user sees a toast.
                CustomLog.makeLongToast(HomeActivity.this, "Algo salió mal");
            }
        });

        reqMobile.setShouldCache(false);
        queue.add(reqMobile);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Clears the old entries and refreshes the spinner before refetching, so lines are not
        // listed twice.
        phoneNoList.clear();
        spinnerAdapter.notifyDataSetChanged();
        fetchingPhoneNos();
    }

}
