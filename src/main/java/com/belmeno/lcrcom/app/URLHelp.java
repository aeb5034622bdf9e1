/*
 * Builds the GET request URLs for the backend API and holds the one Volley request queue. Each
 * public builder joins API_URL, an endpoint name and a query string, and adds a fresh random
 * transaction id and a URL-encoded local timestamp, so a URL must be built anew for each request.
 * The builders keep no state between calls: session values such as user_token, codigo_usuario and
 * cod_cliente_heos are passed in by the caller. If building fails, the builder logs the exception
 * through PrintException and returns the empty string it started with, not a partial URL.
 */
package com.belmeno.lcrcom.app;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.belmeno.lcrcom.custom.PrintException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class URLHelp {

    private static final String SUB_DOMAIN = "";
    private static final String PROTOCOL = "https://";
    private static final String DOMAIN = "backend.example/";
    private static final String API_DIR = "v1/";
    // The system property "lcrcom.backend" points the app at another server (tests, local runs).
    private static final String SITE_URL = System.getProperty("lcrcom.backend", PROTOCOL + SUB_DOMAIN + DOMAIN);
    /**
     * API_URL is fixed when the class loads, so the system property must be set before URLHelp is
     * first used; every endpoint name is appended directly after the trailing slash of API_DIR.
     */
    private static final String API_URL = SITE_URL + API_DIR;
    /**
     * Created lazily by getRequestQueue and then kept for the life of the process.
     */
    private static RequestQueue requestQueue;

    // One queue for the whole app: each queue starts dispatcher threads that run until it is stopped.
    public static synchronized RequestQueue getRequestQueue(Context context) {
        // Because the method is synchronized, the null check and the creation happen as one step,
        // so two threads calling at once still get a single queue.
        if (requestQueue == null) {
            // The application context is passed so the long-lived queue is not tied to whichever
            // Activity asked for it first.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * A new SimpleDateFormat is made on each call because that class is not thread-safe, so
     * sharing one instance could garble timestamps. It formats in the device's default time zone,
     * and Locale.US keeps the digits ASCII whatever the user's language. Callers pass the result
     * through URLEncoder, which turns each ':' into %3A.
     */
    private static String getTimeStamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        return sdf.format(new Date().getTime());
    }

    /**
     * A random UUID is 36 characters of hex digits and hyphens, so it needs no escaping; each call
     * yields a new id.
     */
    private static String getTransactionId() {
        return UUID.randomUUID().toString();
    }

    //        login        ------------------------
    public static String login(String user, String password) {
        String loginUrl = "";
        try {
            loginUrl = API_URL + "login"
                    + "?transaction_id=" + getTransactionId()
                    + "&timestamp=" + URLEncoder.encode(getTimeStamp(), "UTF-8")
                    + "&codigo_usuario=" + URLEncoder.encode(user, "UTF-8")
                    + "&marca_blanca=1"
                    + "&clave=" + URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            PrintException.printException(e);
        }
        return loginUrl;
    }

    //    ------------------------------------  logout    ------------------------------
    public static String logoutWithCliente(String clientId, String pass, String userCode, String userToken) {
        String logoutUrl = "";
        try {
            logoutUrl = API_URL + "logout"
                    + "?cod_cliente_heos=" + clientId
                    + "&clave=" + URLEncoder.encode(pass, "UTF-8")
                    + "&codigo_usuario=" + URLEncoder.encode(userCode, "UTF-8")
                    + "&user_token=" + userToken
                    + "&timestamp=" + URLEncoder.encode(getTimeStamp(), "UTF-8")
                    + "&transaction_id=" + getTransactionId();
        } catch (UnsupportedEncodingException e) {
            PrintException.printException(e);
        }
        return logoutUrl;
    }


//    ------------------------------------  consulta_trafico    ------------------------------

    public static String getCallDetails(String mobileNumber, String startDate, String endDate, String type,
                                        String token, String userCode, String mtHeosCode) {
        String callDetailsUrl = "";
        try {
            callDetailsUrl = API_URL + "consulta_trafico"
                    + "?msisdn=" + mobileNumber
                    + "&fecha_desde=" + startDate
                    + "&fecha_hasta=" + endDate
                    + "&tipo_trafico=" + type
                    + "&user_token=" + token
                    + "&cod_cliente_heos=" + mtHeosCode
                    + "&codigo_usuario=" + userCode
                    + "&cod_marca=1"
                    + "&transaction_id=" + getTransactionId()
                    + "&timestamp=" + URLEncoder.encode(getTimeStamp(), "UTF-8");
        } catch (Exception e) {
            PrintException.printException(e);
        }
        return callDetailsUrl;
    }


    //    ------------------------------------  consulta_trafico  All Calls ------------------------------
    public static String getAllCallDetails(String mobileNumber, String startDate, String endDate,
                                           String token, String userCode, String mtHeosCode) {
        String callDetailsUrl = "";
        try {
            callDetailsUrl = API_URL + "consulta_trafico"
                    + "?msisdn=" + mobileNumber
                    + "&fecha_desde=" + startDate
                    + "&fecha_hasta=" + endDate
                    + "&user_token=" + token
                    + "&cod_cliente_heos=" + mtHeosCode
                    + "&codigo_usuario=" + userCode
                    + "&cod_marca=1"
                    + "&transaction_id=" + getTransactionId()
                    + "&timestamp=" + URLEncoder.encode(getTimeStamp(), "UTF-8");
        } catch (Exception e) {
            PrintException.printException(e);
        }
        return callDetailsUrl;
    }


    //   --------------------------  get_info_cliente    ------------------------------

    public static String getUserProfile(String token, String usercode, String heoscode) {
        String url = "";
        try {
            url = API_URL + "get_info_cliente"
                    + "?user_token=" + token
                    + "&cod_cliente_heos=" + heoscode
                    + "&codigo_usuario=" + usercode
                    + "&cod_marca=1"
                    + "&transaction_id=" + getTransactionId()
                    + "&timestamp=" + URLEncoder.encode(getTimeStamp(), "UTF-8");
        } catch (Exception e) {
            PrintException.printException(e);
        }
        return url;
    }

    //    --------------------------  get_datos_clientes    ------------------------------
    public static String getUserInformation(String mobileNumber, String token, String usercode, String heoscode) {
        String url = "";
        try {
            url = API_URL + "get_datos_clientes"
                    + "?msisdn=" + mobileNumber
                    + "&user_token=" + token
                    + "&transaction_id=" + getTransactionId()
                    + "&timestamp=" + URLEncoder.encode(getTimeStamp(), "UTF-8")
                    + "&cod_cliente_heos=" + heoscode
                    + "&codigo_usuario=" + usercode
                    + "&cod_marca=1";
        } catch (Exception e) {
            PrintException.printException(e);
        }
        return url;
    }


    //    --------------------------  get_datos_clientes (get user information using id)  ------------------------------
    public static String getUserInfoUsingId(String heoscode, String token, String usercode) {
        String url = "";
        try {
            url = API_URL + "get_datos_clientes"
                    + "?timestamp=" + URLEncoder.encode(getTimeStamp(), "UTF-8")
                    + "&transaction_id=" + getTransactionId()
                    + "&cod_cliente_heos=" + heoscode
                    + "&codigo_usuario=" + usercode
                    + "&user_token=" + token;
        } catch (Exception e) {
            PrintException.printException(e);
        }
        return url;
    }


//   --------------------------   modificar_cliente ------------------------------

    public static String editUserProfile(String token, String heoscode, String usercode, String name, String lastName1,
                                         String telephone, String fixedPhone, String email) {
        String url = "";
        try {
            url = API_URL + "modificar_cliente"
                    + "?cod_cliente_heos=" + heoscode
                    + "&user_token=" + token
                    + "&transaction_id=" + getTransactionId()
                    + "&timestamp=" + URLEncoder.encode(getTimeStamp(), "UTF-8")
                    + "&nombre=" + URLEncoder.encode(name, "UTF-8")
                    + "&apellido_1=" + URLEncoder.encode(lastName1, "UTF-8")
                    + "&telefono_fijo=" + URLEncoder.encode(fixedPhone, "UTF-8")
                    + "&telefono_movil=" + URLEncoder.encode(telephone, "UTF-8")
                    + "&email=" + URLEncoder.encode(email, "UTF-8")
                    + "&codigo_usuario=" + usercode
                    + "&cod_marca=1";
        } catch (Exception e) {
            PrintException.printException(e);
        }
        return url;
    }

    //    --------------------------   get_info_tarjeta    ------------------------------

    public static String getSimPinPukSettings(String token, String usercode, String heoscode, String mobileNumber) {
        String url = "";
        try {
            url = API_URL + "get_info_tarjeta"
                    + "?msisdn=" + mobileNumber
                    + "&user_token=" + token
                    + "&cod_cliente_heos=" + heoscode
                    + "&codigo_usuario=" + usercode
                    + "&cod_marca=1"
                    + "&transaction_id=" + getTransactionId()
                    + "&timestamp=" + URLEncoder.encode(getTimeStamp(), "UTF-8");
        } catch (Exception e) {
            PrintException.printException(e);
        }
        return url;
    }


    //------------------------------------ facilidades_red (get roaming settings) ---------------------------
    public static String getRoamingSettings(String token, String usercode, String heoscode, String mobileNumber) {
        String url = "";
        try {
            url = API_URL + "facilidades_red"
                    + "?msisdn=" + mobileNumber
                    + "&user_token=" + token
                    + "&transaction_id=" + getTransactionId()
                    + "&timestamp=" + URLEncoder.encode(getTimeStamp(), "UTF-8")
                    + "&cod_cliente_heos=" + heoscode
                    + "&codigo_usuario=" + usercode
                    + "&cod_marca=1";
        } catch (Exception e) {
            PrintException.printException(e);
        }
        return url;
    }


    //    ----------------------------- consumo_bonos_linea   ------------------------------

    public static String getMobileConsumption(String msisnd, String token, String userCode, String heoscode) {
        String url = "";
        try {
            url = API_URL + "consumo_bonos_linea"
                    + "?msisdn=" + URLEncoder.encode(msisnd, "UTF-8")
                    + "&user_token=" + URLEncoder.encode(token, "UTF-8")
                    + "&transaction_id=" + URLEncoder.encode(getTransactionId(), "UTF-8")
                    + "&timestamp=" + URLEncoder.encode(getTimeStamp(), "UTF-8")
                    + "&cod_cliente_heos=" + URLEncoder.encode(heoscode, "UTF-8")
                    + "&codigo_usuario=" + URLEncoder.encode(userCode, "UTF-8")
                    + "&cod_marca=1";
        } catch (Exception e) {
            PrintException.printException(e);
        }
        return url;
    }

    //---------------------------  get_productos(Tarifas) ------------------------------

    public static String getAvailaleProducts(String msisdn, String token, String code, String cod_heos) {
        String url = "";
        try {
            url = API_URL + "get_productos" +
                    "?msisdn=" + msisdn +
                    "&user_token=" + token +
                    "&transaction_id=" + getTransactionId() +
                    "&timestamp=" + URLEncoder.encode(getTimeStamp(), "UTF-8") +
                    "&cod_cliente_heos=" + cod_heos +
                    "&codigo_usuario=" + code +
                    "&cod_marca=1&solo_contratacion=N";
        } catch (Exception e) {
            PrintException.printException(e);
        }
        return url;
    }

//    --------------------------- facturas_cliente   ----------------------------

    public static String getUserBills(String msisdn, String token, String userCode, String heoscode) {
        String url = "";
        try {
            url = API_URL + "facturas_cliente" +
                    "?msisdn=" + msisdn +
                    "&codigo_usuario=" + userCode +
                    "&transaction_id=" + getTransactionId() +
                    "&timestamp=" + URLEncoder.encode(getTimeStamp(), "UTF-8") +
                    "&cod_cliente_heos=" + heoscode +
                    "&user_token=" + token;
        } catch (Exception e) {
            PrintException.printException(e);
        }
        return url;
    }


    //    ---------------------------  cambio_de_tarifas   ------------------------------
    public static String getRateChanged(String token, String rate, String userCode, String heoscode, String mobileNumber) {
        String url = "";
        try {
            url = API_URL + "cambio_de_tarifas" +
                    "?msisdn=" + mobileNumber +
                    "&cod_tarifa=" + rate +
                    "&user_token=" + token +
                    "&transaction_id=" + getTransactionId() +
                    "&timestamp=" + URLEncoder.encode(getTimeStamp(), "UTF-8")+
                    "&codigo_usuario="+userCode+
                    "&cod_cliente_heos="+heoscode;
        } catch (Exception e) {
            PrintException.printException(e);
        }
        return url;
    }

    // -----------------------------   activar_bono_extra   ------------------------------
    public static String activateBonusRate(String token, String rate, String userCode, String heoscode, String mobileNumber) {
        String url = "";
        try {
            url = API_URL + "activar_bono_extra" +
                    "?msisdn=" + mobileNumber +
                    "&cod_bono=" + rate +
                    "&user_token=" + token +
                    "&transaction_id=" + getTransactionId() +
                    "&timestamp=" + URLEncoder.encode(getTimeStamp(), "UTF-8")+
                    "&codigo_usuario="+userCode+
                    "&cod_cliente_heos="+heoscode;
        } catch (Exception e) {
            PrintException.printException(e);
        }
        return url;
    }


    //    ------------------------------ recuperar_contrasena   ------------------------------
    public static String forgetPassword(String identificationType, String identification) {
        String url="";
        try {
           url=API_URL + "recuperar_contrasena"
                   +"?tipo_identificacion=" + identificationType
                   +"&identificacion="+URLEncoder.encode(identification, "UTF-8")
                   +"&transaction_id="+getTransactionId()
                   +"&timestamp="+URLEncoder.encode(getTimeStamp(), "UTF-8");
        } catch (Exception e) {
            PrintException.printException(e);
        }
        return url;
    }

    /**
     * Appends the profile code and company code as cod_perfil and cod_empresa, unencoded; this
     * builder sends no cod_marca.
     */
    public static String getPortFolioTarifas(String token, String userCode, String heoscode, String perfil, String empresa) {
        String url="";
        try {
            url=API_URL + "get_portfolio_tarifas"
                    +"?transaction_id="+getTransactionId()
                    +"&timestamp="+URLEncoder.encode(getTimeStamp(), "UTF-8")
                    +"&codigo_usuario="+userCode
                    +"&user_token="+token
                    +"&cod_cliente_heos="+heoscode
                    +"&cod_perfil="+perfil
                    +"&cod_empresa="+empresa;
        } catch (Exception e) {
            PrintException.printException(e);
        }

        return url;
    }
}
