package com.dradavex.pl;

import android.content.Context;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.DocumentItem;
import unnamed.InvoiceItem2;

/**
 * The program's controller: one object under every name its callers use. AppConfig is a field,
 * so AppController.AppConfig.x reaches the same object as AppController.defaultInstance.x. It
 * keeps the reply of each server request under the request's id, and the last reply.
 */
public class AppController {
    public static AppController defaultInstance = new AppController();
    public static AppController instance = defaultInstance, config = defaultInstance, DEFAULT = defaultInstance,
            appConfig = defaultInstance, AppConfig = defaultInstance, current = defaultInstance;

    // The lines of the documents being edited.
    public ArrayList<DocumentItem> documentItems = new ArrayList<>();
    // The unit last added to the units_ dictionary.
    public int unitId = 0;
    // The employee the logged-in user is, or 0.
    public int employeeId = 0;
    // Sent with every request.
    public String login = "";
    public String pass = "";

    private int lastRequestId = 0;
    private final HashMap<Integer, String> responses = new HashMap<>();
    private String lastResponse = null;

    /**
     * Copies every public field of one document into another.
     */
    public static void copyFields(InvoiceItem2 from, InvoiceItem2 to) throws IllegalAccessException, NoSuchFieldException {
        for (Field f : InvoiceItem2.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.set(to, f.get(from));
            }
        }
    }

    public Context getAppContext() {
        return xApp.appContext;
    }

    public void setCredentials(String login, String pass) {
        this.login = login;
        this.pass = pass;
    }

    public synchronized int newRequestId() {
        return ++lastRequestId;
    }

    /**
     * Keeps a request's reply; null stands for a request that got no reply.
     */
    public synchronized void putResponse(int id, String response) {
        responses.put(id, response);
        lastResponse = response;
    }

    public synchronized String getResponseAt(int id) {
        return responses.get(id);
    }

    public String getResponse(int id) {
        return getResponseAt(id);
    }

    public synchronized String getResponse() {
        return lastResponse;
    }

    public int getEmployeeId() {
        return employeeId;
    }

    /**
     * Handles a message that the server sent about a request: the user is shown its text.
     */
    public void sendRequest(int id, String code, String message) {
        Toast.makeText(getAppContext(), message, Toast.LENGTH_LONG).show();
    }
}
