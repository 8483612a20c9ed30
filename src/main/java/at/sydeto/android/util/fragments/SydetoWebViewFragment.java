/*
 * Shows one web page under a header title, with a button that asks the hosting drawer to open.
 * newInstance stores the URL and title as arguments, onCreateView looks up the views, and
 * onActivityCreated installs a client that hides the loading view once a page finishes, then loads
 * the stored URL. setUrl and setTitle use views found in onCreateView, so they only work after it
 * has run.
 */
package at.sydeto.android.util.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.sydeto.android.R;
import at.sydeto.android.mainscreen.SydetoAppDrawerInterface;

import pepper.android.app.Fragment;
import pepper.android.os.BundleWrapper;
import pepper.android.web.WebViewUserAgentHelper;

public class SydetoWebViewFragment extends Fragment {
	
	private static final String BUNDLE_KEY__URL__STRING = "BUNDLE_KEY__URL__STRING";
	private static final String BUNDLE_KEY__TITLE__STRING = "BUNDLE_KEY__TITLE__STRING";
	
	/**
	 * Declares no members of its own; the openDrawer call comes from the drawer interface it
	 * extends.
	 */
	public interface SydetoWebViewFragmentObserver extends SydetoAppDrawerInterface {
	}
	
	private WebView vWebView;
	private SydetoWebViewFragmentObserver mWebViewFragmentObserver;
	
	private LinearLayout vDrawerButtonContainer;
	
	private View vLoadingView;
	
	private TextView vTitleView;
	
	/**
	 * To use the SydetoWebViewFragment, instantiate it by calling this method. Don't
	 * use the normal Constructor.
	 */
	public static SydetoWebViewFragment newInstance(String url, String title) {
		SydetoWebViewFragment fragment = new SydetoWebViewFragment();
		Bundle args = new Bundle();
		args.putString(BUNDLE_KEY__URL__STRING, url);
		args.putString(BUNDLE_KEY__TITLE__STRING, title);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.sydeto__webviewfragment, container,
				false);
		
		vDrawerButtonContainer = (LinearLayout) rootView.findViewById(R.id.sydeto__webviewfragment__drawerbuttoncontainer);
		// Clicks before setWebViewFragmentObserver is called, or after a null observer is set, do
		// nothing.
		vDrawerButtonContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWebViewFragmentObserver != null) {
					mWebViewFragmentObserver.openDrawer();
				}
			}
		});
		vWebView = (WebView) rootView.findViewById(R.id.sydeto__webviewfragment__webview);
		WebViewUserAgentHelper.appendUserAgentWithIdentifierAndVersion(getActivity(), vWebView);
		
		vTitleView = (TextView) rootView.findViewById(R.id.sydeto__webviewfragment_header_title);
		
		vLoadingView = rootView.findViewById(R.id.sydeto__webviewfragment__loading_view);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Each finished page hides the loading view that this method and setUrl show.
		vWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				vLoadingView.setVisibility(View.GONE);
			}
		});
		
		String url = null;
		String title = null;
		
		Bundle args = getArguments();
		// Missing arguments leave url and title null; otherwise each key is read with a fallback
		// value passed alongside it.
		if (args != null) {
			BundleWrapper saveArgs = new BundleWrapper(args);
			
			url = saveArgs.getString(BUNDLE_KEY__URL__STRING, "www.immoportal.example"); //$NON-NLS-1$
			title = saveArgs.getString(BUNDLE_KEY__TITLE__STRING, "immoportal"); //$NON-NLS-1$
		}
		
		vTitleView.setText(title);
		
		vWebView.loadUrl(url);
		// The loading view is shown after loadUrl returns; the page finishes later through the
		// client callback, which hides it again.
		vLoadingView.setVisibility(View.VISIBLE);
	}
	
	public void setWebViewFragmentObserver(SydetoWebViewFragmentObserver observer) {
		mWebViewFragmentObserver = observer;
	}
	
	public void setUrl(String url) {
		// Shown again for the new load; the client installed in onActivityCreated hides it when
		// this page finishes.
		vLoadingView.setVisibility(View.VISIBLE);
		vWebView.loadUrl(url);
	}
	
	public void setTitle(String title) {
		vTitleView.setText(title);
	}
	
}
