/*
 * Sends a single fire-and-forget HTTP GET to the fixed address of a PageType, logging only the
 * status code. execute starts a new plain thread on every call, so it needs no Android task
 * lifecycle and never hands a result back to the caller.
 */
package at.sydeto.android.model.task;

import android.content.Context;

import at.sydeto.android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SendOEWAPixelTask {
    /**
     * Each constant carries the full absolute address requested for that kind of page; MAIN and
     * OTHER differ only in that address.
     */
    public static enum PageType {
        MAIN("http://a-wnet.oewabox.at/cgi-bin/ivw/CP/RedCont/Homepage/Homepage/sydeto/APPTEST"),

        OTHER("http://a-wnet.oewabox.at/cgi-bin/ivw/CP/Service/Rubrikenmaerkte/Immobilienmarkt/sydeto/APPTEST");

        private String mUrl;

        PageType(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    private final PageType mPageType;
    private final HttpGet mRequest;

    public SendOEWAPixelTask(Context ctx, PageType type) {
        mPageType = type;
        mRequest = new HttpGet(mPageType.getUrl());
    }

    public void execute() {
        new Thread() {
            @Override
            public void run() {
                try {
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    // A fresh DefaultHttpClient is built on every run, and any failure, from
                    // connecting to reading the status, ends in the empty catch with nothing
                    // logged.
                    HttpResponse response = httpClient.execute(mRequest);
                    StatusLine statusLine = response.getStatusLine();
                    Log.v(this, "oewa response: " + statusLine.getStatusCode());
                } catch (Exception e) {
                    // ignore
                }
            }
        }.start();
    }
}
