/*
 * Runs a caller's action only when Utils reports a network connection; otherwise it shows the
 * no-connection dialog through Utils, whose callback calls execute again with the same arguments,
 * so the check repeats.
 */
package com.lormevan.extended;

import android.app.AlertDialog;
import android.content.Context;

import com.lormevan.utils.Utils;

public class ConnectionExceptionHandler {

    private AlertDialog connAlertDialog;

    public void execute(final Context context, AlertDialog connAlertDialog, final ConnectionExceptionHandlerInterface cehi) {

        if(Utils.isNetworkConnected(context)){
            cehi.doAction();
        }
        else {
            Utils.showNoConnectionAlertDialog(context, connAlertDialog, new CustomCallbackInterface() {
                @Override
                public void callback() {
                    execute(context,connAlertDialog, cehi);
                }
            });
        }
    }
}
