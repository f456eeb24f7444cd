/*
 * Static utility that opens an email composer for user feedback. initNewFeedback fills an
 * ACTION_SEND intent with a fixed recipient and subject. The body holds a greeting, a separator,
 * the signed-in user's full name, the app version as name/code and the Android release. Any
 * exception while building or starting the intent is reported to the user as a long toast instead.
 */
package br.com.lordavan.android.cinequanon.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.helper.AppHelper;
import br.com.lordavan.commons.helper.NotificationHelper;
import br.com.lordavan.commons.helper.ResourceHelper;

public final class AppFeedbackHelper {

    /**
     * Throws on construction so the class is used only through its static method.
     */
    private AppFeedbackHelper() {
        throw new UnsupportedOperationException("A classe AppFeedbackHelper nao deve ser instanciada.");
    }

    public static void initNewFeedback(Context context) {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"suporte@app.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Cinequanon - Feedback");

            // For example, version name 2.1 and code 21 give "2.1/21" in the body.
            StringBuilder versionBuilder = new StringBuilder();
            versionBuilder.append(AppHelper.getVersionName(context));
            versionBuilder.append("/");
            versionBuilder.append(AppHelper.getVersionCode(context));
            String version = versionBuilder.toString();

            StringBuilder emailBody = new StringBuilder();
            emailBody.append("Olá!\nGostaria de fazer as seguintes sugestões para o app:");
            emailBody.append("\n\n\n\n---------------------");
            emailBody.append("\nUsuário: ").append(CinequanonContext.getUserInstance().getUserIdentifier().getFullName());
            emailBody.append("\nVersão: ").append(version);
            emailBody.append("\nAndroid: ").append(Build.VERSION.RELEASE);
            emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody.toString());

            context.startActivity(emailIntent);
        } catch (Exception e) {
            String error = ResourceHelper.getStr(context, R.string.alert_error_feedback);
            NotificationHelper.longToast(context, error);
        }
    }
}
