/*
 * Fills R.layout.invitation_dialog in a themed Dialog with the title, text and button labels of a
 * SampleConfiguration, and wires both buttons to report through the OWAServiceVendorAdapter. On
 * participate the order is measure point, dismiss, then openSurvey. openSurvey checks the network
 * with ConnectivityManager before it sends an ACTION_VIEW intent for the survey URL. The click
 * listeners use the builder's context and adapter for as long as the dialog lives.
 */
package de.peltezo.owa.lib.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalroto.oewa.R;

import de.peltezo.owa.lib.model.SampleConfiguration;
import de.peltezo.owa.lib.service.OWAService;
import de.peltezo.owa.lib.service.adapter.OWAServiceVendorAdapter;
import de.peltezo.owa.lib.utils.OWALogger;

/**
 * Builds the invitation dialog for a sample. Participate sends its measure point and opens the
 * survey URL in the browser; do not participate sends its measure point. Both close the dialog.
 */
public class DialogBuilder {

    private static final String TAG = DialogBuilder.class.getCanonicalName();

    private final Context context;
    private final OWAServiceVendorAdapter adapter;

    private DialogBuilder(Context context, OWAServiceVendorAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    /**
     * Each call returns a new builder, and nothing is shared between instances.
     */
    public static DialogBuilder createInstance(Context context, OWAServiceVendorAdapter adapter) {
        return new DialogBuilder(context, adapter);
    }

    /**
     * Must run on the main thread with an Activity as context.
     */
    public Dialog createAlertDialog(final SampleConfiguration sample) {
        // setContentView has to come before the findViewById calls below, which would otherwise
        // return null.
        final Dialog dialog = new Dialog(context, R.style.invitationDialogTheme);
        dialog.setContentView(R.layout.invitation_dialog);

        ((TextView) dialog.findViewById(R.id.invitationTitle)).setText(sample.getInvitationTitle());
        ((TextView) dialog.findViewById(R.id.invitationText)).setText(sample.getInvitationText());

        Button participate = (Button) dialog.findViewById(R.id.participateButton);
        participate.setText(sample.getParticipateButtonText());
        participate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The measure point is sent first, so it is recorded even when the survey cannot
                // be opened afterwards.
                adapter.sendMeasurePoint(OWAService.MeasurePointType.PARTICIPATE);
                dialog.dismiss();
                openSurvey(sample.getSurveyUrl());
            }
        });

        Button doNotParticipate = (Button) dialog.findViewById(R.id.doNotParticipateButton);
        doNotParticipate.setText(sample.getDoNotParticipateButtonText());
        doNotParticipate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No survey is opened on this path.
                adapter.sendMeasurePoint(OWAService.MeasurePointType.DOES_NOT_PARTICIPATE);
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Without a connection the survey is not opened and the user is told so; on a slow (2G)
     * mobile connection the user is warned and the survey opens anyway.
     */
    private void openSurvey(String url) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network are both treated as being offline.
        NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            Toast.makeText(context, R.string.no_connection, Toast.LENGTH_LONG).show();
            return;
        }
        // Only mobile networks are rated, so Wi-Fi and other types never get the warning.
        if (info.getType() == ConnectivityManager.TYPE_MOBILE && isSlow(info.getSubtype())) {
            Toast.makeText(context, R.string.slow_connection, Toast.LENGTH_LONG).show();
        }
        try {
            // No FLAG_ACTIVITY_NEW_TASK is set, so this works only when the context is an
            // Activity.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // When no app can open the URL the failure is only logged, and the user sees nothing
            // beyond any toast shown above.
            OWALogger.logErrorMessage(TAG, "No activity to open the survey: " + e.getMessage());
        }
    }

    private static boolean isSlow(int networkSubtype) {
        // GPRS, EDGE, CDMA, 1xRTT and iDEN count as slow; every other subtype, unknown ones
        // included, does not.
        switch (networkSubtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return true;
            default:
                return false;
        }
    }
}
