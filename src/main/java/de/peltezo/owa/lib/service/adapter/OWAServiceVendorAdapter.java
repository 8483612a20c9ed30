/*
 * Gives DialogBuilder its only route back to the service: each dialog button calls
 * sendMeasurePoint, with PARTICIPATE or DOES_NOT_PARTICIPATE, before the dialog closes.
 */
package de.peltezo.owa.lib.service.adapter;

import android.content.Context;

import de.peltezo.owa.lib.service.OWAService;
import de.ixravan.mobile.SpringMobile;
import de.ixravan.mobile.qsi.QSIClient;

/**
 * What the invitation dialog gets from the service: the context it runs in, the vendors' clients
 * and the way to send a measure point.
 */
public interface OWAServiceVendorAdapter {

    Context getContext();

    QSIClient getQsiClient();

    SpringMobile getSpringMobile();

    void sendMeasurePoint(OWAService.MeasurePointType whichPoint);
}
