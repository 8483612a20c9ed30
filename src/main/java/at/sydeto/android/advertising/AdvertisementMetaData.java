/*
 * Plain holder for one advertisement's meta data: image URL, click link, show limit and current
 * count, filled by the meta data task and read by the widget.
 */
package at.sydeto.android.advertising;

public class AdvertisementMetaData {
	
	// meta data
	public String media = null;
	public String link = null;
	public int maximum_show_time = 0;
	public int counter = 0;
	public boolean hide_if_clicked = true;
	
	@Override
	public String toString() {
		return "AdvertisementMetaData [media=" + media + ", link=" + link + ", maximum_show_time=" + maximum_show_time + ", counter=" + counter + ", hide_if_clicked=" + hide_if_clicked + "]";
	}

}
