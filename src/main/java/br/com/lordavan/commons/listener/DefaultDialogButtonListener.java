/*
 * Dialog button handler that only dismisses the dialog, whichever button was clicked.
 */
package br.com.lordavan.commons.listener;

import android.app.Dialog;

public class DefaultDialogButtonListener implements DialogButtonListener {

    @Override
    public void onClick(int which, Dialog dialog) {
        dialog.dismiss();
    }
}
