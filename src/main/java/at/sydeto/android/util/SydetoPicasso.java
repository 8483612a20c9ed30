/*
 * Holds one Picasso instance for the app and turns a string into a load request, as a URL when
 * java.net.URL accepts it and otherwise as a file path.
 */
package at.sydeto.android.util;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class SydetoPicasso {
	
	/**
	 * Stays null until initialize runs, so any request needs that call first.
	 */
	static Picasso sharedInstance;
	
	public static void initialize(Context ctx) {
		sharedInstance = Picasso.with(ctx);
	}
	
	public static Picasso sharedInstance() {
		return sharedInstance;
	}
	
	public static RequestCreator getRequestCreatorForString(String resourceLocator) {
		RequestCreator creator;
		try {
			new URL(resourceLocator);
			
			creator = sharedInstance().load(resourceLocator);
		} catch (MalformedURLException e) {
			//cannot create URL out of resourceString, assuming it refers to the path in the filesystem
			File f = new File(resourceLocator);
			creator = sharedInstance().load(f);
		}

		return creator;
	}
}
