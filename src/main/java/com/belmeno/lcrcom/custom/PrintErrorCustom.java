/*
 * Turns service status codes such as "WS_0005" into Spanish messages for the user. Both public
 * methods build a new map through initHashMap on every call, look the code up, and fall back to
 * "Algo salió mal" when the code is absent. printErrorDescription shows the result as a long toast
 * through CustomLog, and getErrorDescription returns it. Nothing is shared between calls, so the
 * table can be read from any caller without setup.
 */
package com.belmeno.lcrcom.custom;

import android.content.Context;

import java.util.HashMap;

public class PrintErrorCustom {

    /**
     * Shows the message for astatusCode in a long toast on the given context. Any code not in the
     * table shows the generic fallback, and so does a null code, because no null key is ever
     * stored.
     */
    public static void printErrorDescription(String astatusCode, Context context){
        HashMap<String, String> errorCodeMap = new HashMap<>();
        // The map must be filled before the lookup; an unfilled map would send every code to the
        // fallback.
        initHashMap(errorCodeMap);

        // Checking containsKey first keeps a null from get out of the toast. Every stored value is
        // a non-null literal.
        if(errorCodeMap.containsKey(astatusCode)){
            CustomLog.makeLongToast(context ,errorCodeMap.get(astatusCode));
        } else
            CustomLog.makeLongToast(context ,"Algo salió mal");

    }

    /**
     * Same lookup as printErrorDescription but needs no Context. For example, "WS_014_0004"
     * returns the communication-failure text, and an unknown "WS_9999" returns "Algo salió mal".
     */
    public static String getErrorDescription(String aStatusCode){

        HashMap<String, String> errorCodeMap = new HashMap<>();
        initHashMap(errorCodeMap);
        if(errorCodeMap.containsKey(aStatusCode)){
            return errorCodeMap.get(aStatusCode);
        }
        else
            return "Algo salió mal";
    }

    /**
     * Fills the given map with the fixed code-to-message table. Keys come in two shapes: "WS_nnnn"
     * for general API errors, and "WS_nnn_nnnn", where the middle group sorts errors by operation.
     * Several codes share one text, for example WS_999_0001, WS_998_0001 and WS_996_0001. Adding a
     * key that already exists replaces its earlier message, because put overwrites.
     */
    private static void initHashMap(HashMap<String, String> errorCodeMap){
        errorCodeMap.put("WS_994_0001", "El usuario no es válido o la clave no es correcta");
        errorCodeMap.put("WS_011_0001", "El cliente no está activo en HEOS");
        errorCodeMap.put("WS_011_0002", "No se han podido actualizar los datos del cliente indicado");
        errorCodeMap.put("WS_999_0001", "La línea no pertenece al cliente");
        errorCodeMap.put("WS_991_0001", "No se encontraron bonos asociados a la línea");
        errorCodeMap.put("WS_991_0002", "El número de teléfono no se encuentra activo");
        errorCodeMap.put("WS_991_0003", "Se ha detectado un error en las contrataciones de la línea, no se encuentran consumos");
        errorCodeMap.put("WS_991_0004", "No se ha encontrado información para algún bono que tiene contratado la línea");
        // This entry and the next hold a %s format slot. The lookup methods here return the text
        // with the slot unfilled.
        errorCodeMap.put("WS_991_0005", "Este bono se encuentra inactivo desde %s");
        errorCodeMap.put("WS_991_0006", "No se encontró información de consumo para alguno de los bonos de la tarifa %s");
        errorCodeMap.put("WS_998_0001", "La línea no pertenece al cliente");
        errorCodeMap.put("WS_998_0002", "Error de sistema – No se ha encontrado información de la(s) tarjeta(s)");
        errorCodeMap.put("WS_998_0003", "La línea se encuentra bloqueada");
        errorCodeMap.put("WS_996_0001", "La línea no pertenece al cliente");
        errorCodeMap.put("WS_995_0001", "No se ha encontrado el cliente indicado");
        errorCodeMap.put("WS_995_0002", "El cliente está dado de baja en el sistema");
        errorCodeMap.put("WS_013_0001", "El cliente no existe en el sistema o está dado de baja");
        errorCodeMap.put("WS_013_0002", "La línea no existe, está dada de baja o no pertenece al cliente indicado");
        errorCodeMap.put("WS_0000", "Se ha producido un error que no está contemplado por el API");
        errorCodeMap.put("WS_0001", "Error en alguno de los campos que se ha indicado en la petición");
        errorCodeMap.put("WS_0002", "Se ha realizado una llamada a un API que no está implementado");
        errorCodeMap.put("WS_0003", "Se ha realizado la petición con el protocolo HTTP. Sólo se permiten llamadas a través del protocolo HTTPS");
        errorCodeMap.put("WS_0004", "Se está realizando una llamada para una marca blanca desde una IP que no está reconocida para dicha marca");
        errorCodeMap.put("WS_0005", "user_token no válido para el usuario indicado.... Por favor inicie sesión nuevamente");
        errorCodeMap.put("WS_0006", "cod_usuario_heos no existe en el sistema o está dado de baja");
        errorCodeMap.put("WS_0007", "cod_usuario_heos está bloqueado en el sistema");
        errorCodeMap.put("WS_0008", "El campo no puede ser informado en este API");
        errorCodeMap.put("WS_014_0001", "La tarifa que intenta asignar no es válida");
        errorCodeMap.put("WS_014_0002", "La línea no está activa en el sistema");
        errorCodeMap.put("WS_014_0003", "La tarifa que se intenta asignar, es la que se encuentra activa en estos momentos");
        errorCodeMap.put("WS_014_0004", "Fallo de comunicación. Inténtelo más tarde");
        errorCodeMap.put("WS_014_0005", "El cliente no está activo en HEOS");
        errorCodeMap.put("WS_014_0006", "No se ha encontrado un prefil válido");
        errorCodeMap.put("WS_993_0001", "La línea tiene aplicado bloqueo de SIM, no se pueden contratar bonos extra");
        errorCodeMap.put("WS_993_0002", "La línea tiene desactivados los datos, no se pueden contratar bonos extra");
        errorCodeMap.put("WS_993_0003", "No dispone de saldo suficiente para contratar los bonos extra deseados");
        errorCodeMap.put("WS_993_0004", "Ha ocurrido un error en la gestión de la provisión externa. No se pudo realizar la operación. (Al eliminarla)");
        errorCodeMap.put("WS_993_0005", "Ha ocurrido un error en la gestión de la provisión externa. No se pudo realizar la operación.(Al añadirla)");
        errorCodeMap.put("WS_993_0006", "El bono ya está contratado en la línea indicada.");
        errorCodeMap.put("WS_993_0007", "Ha superado el número máximo de bonos contratables del mismo tipo");
        errorCodeMap.put("WS_993_0008", "Error al asignar la tarifa");
        errorCodeMap.put("WS_993_0009", "La tarifa o bono extra no corresponde a la empresa, marca o perfil de \u200bla linea");
        errorCodeMap.put("WS_014_0007", "Número de contrataciones excedido en el curso actual.");
        errorCodeMap.put("WS_014_0008", "La linea no dispone de saldo para realizar el cambio de tarifa");
        errorCodeMap.put("WS_014_0009", "La linea no pertenece al usuario indicado");
        errorCodeMap.put("WS_014_0010", "No se pueden realizar cambios de tarifas en fechas pasadas");
        errorCodeMap.put("WS_0009", "El número de teléfono no pertenece al cliente.");
        errorCodeMap.put("WS_017_0001", "El cliente no está activo en el sistema.");
        errorCodeMap.put("WS_992_0001", "No existe tarifa activa para el número de teléfono");
        errorCodeMap.put("WS_992_0002", "No se encontraron bonos de tarifa desactivos.");
        errorCodeMap.put("WS_992_0003", "La línea se encuentra bloqueada por pérdida o hurto");
        errorCodeMap.put("WS_992_0004", "No dispone de saldo para renovar el bono de su tarifa.");
        errorCodeMap.put("WS_992_0005", "Ha ocurrido un error en la gestión de la provisión externa. No se pudo reactivar el bono");
        errorCodeMap.put("WS_992_0006", "La línea no es de prepago.");
        errorCodeMap.put("WS_992_0007", "La linea tiene desactivos los datos, no se puede realizar la operación");
    }
}
