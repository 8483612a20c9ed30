/*
 * A preference screen activity that uses its own layout and can group links to other preference
 * activities under one lazily created category.
 */
package pepper.android.preference;

import android.os.Bundle;
import android.preference.PreferenceCategory;

import pepper.android.R;

@Deprecated
public abstract class PreferenceActivity extends android.preference.PreferenceActivity {
	
	private PreferenceCategory mSubAppCategory = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference__layout);
	}
	
	protected void addSubAppPreferences(int titleStringResource, Class<? extends PreferenceActivity> clazz) {
		// Created on the first call and reused afterwards, so all links share one category.
		// getPreferenceScreen must already return a screen here.
		if (mSubAppCategory == null) {
			mSubAppCategory = new PreferenceCategory(this);
			mSubAppCategory.setTitle(R.string.preference__category_subapps);
			getPreferenceScreen().addPreference(mSubAppCategory);
		}
		mSubAppCategory.addPreference(new SubAppLinkPreference(this, titleStringResource, clazz));
	}
	
	protected void setBackground(int resId) {
		getListView().setBackgroundResource(resId);
	}
	
}
