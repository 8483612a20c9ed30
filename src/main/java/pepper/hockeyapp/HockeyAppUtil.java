/*
 * Records handled exceptions and plain messages for the crash reporter by saving them as wrapped
 * throwables. It also runs the crash manager with the application's listener and logs a
 * NullPointerException from it instead of failing.
 */
package pepper.hockeyapp;

import android.content.Context;

import com.zalroto.android.pepper.Log;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.ExceptionHandler;

import pepper.android.app.Application;

public class HockeyAppUtil {

	public static void reportCaughtExceptionSilently(Throwable t) {
		ExceptionHandler.saveException(new CaughtThrowable(t), null);
	}
	
	public static void reportMessagingExceptionSilently(String message) {
		ExceptionHandler.saveException(new MessagingThrowable(message), null);
	}
	
	public static void execute(Context ctx) {
		try{
		    CrashManager.execute(ctx, Application.getHockeyAppCrashManagerListener());
		} catch (NullPointerException e) {
			Log.e(ctx, e);
		}
	}
	
}
