package at.sydeto.android.advertising;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import at.sydeto.android.R;
import at.sydeto.android.util.Log;
import at.sydeto.android.util.SydetoPicasso;

import pepper.android.http.HttpClientManager;

/**
 * ImageView that loads ad meta data for its position and object id. It then shows the image and
 * opens the link on click.
 */
public class AdvertisementWidget extends ImageView {
	
	private final Context mContext;
	private String mObjId = null;
	
	private String mPos;
	
	private AdvertisementMetaData mMeta;
	
	/**
	 * advertisement positions, sent as the pos parameter of the meta data request.
	 */
	public enum AdvertisementPos {
		POS_LIST("list"),
		POS_HOME("home"),
		POS_DETAIL_TOP("detail"),
		POS_DETAIL_MIDDLE("detail_2");
		
		private String mPos = null;
		AdvertisementPos(String posString) {
			mPos = posString;
		}
		
		/**
		 * Returns the request value, not the constant name. For example, POS_DETAIL_MIDDLE sends
		 * "detail_2".
		 */
		public String toString() {
			return mPos;
		}
	}
	
	private HttpClientManager mhttpClientManager;
	
	/**
	 * advertising widget constructor 
	 * 
	 * @param context Application Context
	 */
	public AdvertisementWidget(Context context) {
		super(context);
		this.mContext = context;
		mPos = null;
		
		Init();
	}
	
	/**
	 * advertising widget xml constructor.
	 * 
	 * @param context Application Context
	 * @param attrs	xml attribute stuff
	 */
	public AdvertisementWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		
		// Position from the XML attribute. It is null when the attribute is not set.
		mPos = parsePosFromAttributes(attrs);
		
		Init();
	}
	
	public AdvertisementWidget(Context context, AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		mPos = parsePosFromAttributes(attrs);
	}
	
	/**
	 * initializes the widget. called by the constructors.
	 */
	private void Init() {
	}
	
	/**
	 * parses the position argument from the xml tag.
	 */
    private String parsePosFromAttributes(AttributeSet attrs)
    {
        TypedArray a;

        a =  mContext.obtainStyledAttributes(attrs, R.styleable.AdvertisementWidget);
        // Index 0 is the first attribute of the AdvertisementWidget styleable.
        String pos = a.getString(0);
        // The TypedArray must not be used after recycle, so the value is read first.
        a.recycle();
        return pos;
    }
	
	/**
	 * runs the necessary job 
	 */
	private void retrieveStage1() {
		
		// densityDpi is passed on so the task can choose between media and media_high.
		new GetAdvertisementMetaAsyncTask(this.mContext, 
										  this.mObjId, 
										  this.mPos,
										  this.mContext.getResources().getDisplayMetrics().densityDpi) {
		
			/**
			 * runs when the meta data is loaded
			 */
			protected void onPostExecute(AdvertisementMetaData result) {
				// A null result means the request or parsing threw. The widget is then left
				// unchanged.
				if (result != null) {
					AdvertisementWidget.this.mMeta = result;
					
					Log.v(this, AdvertisementWidget.this.mMeta.toString());
					
					// Example: with counter 3 and maximum_show_time 10 the image loads. With
					// counter 10 it does not.
					if (AdvertisementWidget.this.mMeta.counter < AdvertisementWidget.this.mMeta.maximum_show_time)
						retrieveStage2();
				}
			}
		}.execute();	
	
	}
	
	private void retrieveStage2() {
		try {
			SydetoPicasso.sharedInstance().load(this.mMeta.media).into(this);
			
			// The click listener is set only after meta data exists, so handleClicked always has
			// mMeta.
			this.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					handleClicked();
				}
			});
			
			// report impression.
			new ReportImpressionTask().execute();
			
		} catch (Exception e) {
			Log.w(this, e);
		}
	}
	
	private void handleClicked() {
		
		if (mMeta.hide_if_clicked) {
			// Hidden before the link opens, so the ad is gone when the user returns.
			this.setVisibility(View.GONE);
		}
		
		try {
			Uri uri = Uri.parse(mMeta.link);
			Intent  myIntent = new Intent(Intent.ACTION_VIEW, uri);
			
			// NEW_TASK is required because mContext need not be an Activity.
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(myIntent); 

		} catch (Exception e) {
			Log.w(this, e);
		}

	}
	
	/**
	 * Set the Object ID
	 * 
	 * @param objId the Object ID
	 */
	public void setObjId(String objId) {
		// Each call starts a new meta request. Call setPos first, because setPos alone sends
		// nothing.
		this.mObjId = objId;
		getAdvertisement();
	}
	
	/**
	 * sets the advertisement position
	 * the advertisment pos is an appending Parameter for the Meta-Data request. 
	 * 
	 * @param pos
	 */
	public void setPos(AdvertisementPos pos) {
		// Only stored. It takes effect on the next request.
		this.mPos = pos.toString();
	}

	
	public void getAdvertisement() {
		retrieveStage1();
	}
}
