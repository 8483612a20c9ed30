/*
 * Runs once per process before any activity. It saves the installation id to private preferences,
 * then calls init on each singleton, and finally builds the engine that getEngine hands out. The
 * order is fixed: HTTP client, database and location manager first, then tracking and the image
 * loader, then the four data lists. The engine comes last, so every init above has already run
 * when it is constructed.
 */
package at.sydeto.android;

import android.content.Context;

import at.sydeto.android.analytics.SydetoGASessionManager;
import at.sydeto.android.backend.SydetoHttpClientManager;
import at.sydeto.android.estatesearch.model.SydetoEstateDataList;
import at.sydeto.android.favorites.model.SydetoFavoritesDataList;
import at.sydeto.android.inserieren.model.SydetoBieteInserierenDataList;
import at.sydeto.android.inserieren.model.SydetoSucheInserierenDataList;
import at.sydeto.android.model.SydetoEngine;
import at.sydeto.android.sqlite.Database;
import at.sydeto.android.util.Log;
import at.sydeto.android.util.SydetoPicasso;

import com.zalroto.oewa.OEWAWrapper;

import pepper.android.content.SharedPreferences;
import pepper.android.util.InstallationId;

/**
 * Starts the singletons that the app expects to be ready: the backend connection, the database,
 * location, tracking, the image loader, the data lists and the engine. It also stores the device
 * id that the search and ad requests send.
 */
public abstract class AbstractSydetoApplication extends pepper.android.app.Application {

	/**
	 * Null until onCreate has run, so getEngine returns null before that; set once per process.
	 */
	private static SydetoEngine sEngine;

	/**
	 * The one engine of the app, created in onCreate.
	 */
	public static SydetoEngine getEngine() {
		return sEngine;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.setLogTag(getString(R.string.app_name));

		// Written before any singleton below is initialized, so the device id is stored ahead of
		// the backend setup.
		SharedPreferences.getContextPreferences(this, getString(R.string.abstract__sett_key), Context.MODE_PRIVATE)
				.edit()
				.putString(getString(R.string.abstract__deviceid_key), InstallationId.getId(this))
				.commit();

		SydetoHttpClientManager.instance().init(this);
		Database.instance().init(this);
		SydetoLocationManager.instance().init(this);

		SydetoGASessionManager.getInstance(this);
		OEWAWrapper.instance().initialize(R.string.oewa__project_key, R.string.oewa__group_key, this);
		SydetoPicasso.initialize(this);

		SydetoEstateDataList.instance().init(this);
		SydetoFavoritesDataList.instance().init(this);
		SydetoBieteInserierenDataList.instance().init(this);
		SydetoSucheInserierenDataList.instance().init(this);

		// Created only after all singletons above are initialized, because it is the last step of
		// onCreate.
		sEngine = new SydetoEngine(this);
	}
}
