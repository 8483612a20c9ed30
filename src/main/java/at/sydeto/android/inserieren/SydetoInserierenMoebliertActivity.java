/*
 * Labels each row of the layout's container with the matching string from an array, then finishes
 * with the index of the tapped row as the result.
 */
package at.sydeto.android.inserieren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.sydeto.android.R;

import java.util.ArrayList;

public class SydetoInserierenMoebliertActivity extends Activity {

	public static final String ITEM_POS ="item_pos";
	private LinearLayout mContentBoxContainer;
	ArrayList<View> listItems = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sydeto__inserieren_moebliert_activity);

		mContentBoxContainer = (LinearLayout) findViewById(R.id.sydeto__inserieren_moeblierung__contetnbox_container);
		int childs = mContentBoxContainer.getChildCount();
		String[] listItemTextList = getResources().getStringArray(
				R.array.möblierungsart_strings);

		// Expects each child to be a LinearLayout whose first child is a TextView, and the array
		// to have at least as many strings as there are children; otherwise a cast or index
		// exception is thrown.
		for (int i = 0; i < childs; i++) {
			LinearLayout ll = (LinearLayout) mContentBoxContainer
					.getChildAt(i);
			TextView tv = (TextView) ll.getChildAt(0);
			tv.setText(listItemTextList[i]);
			listItems.add(ll);
		}

	}
	
	public void onItemClicked(View v){
		Intent result = new Intent();
		// indexOf gives -1 when v is not one of the stored rows.
		result.putExtra(ITEM_POS, listItems.indexOf(v));
		setResult(RESULT_OK, result);
		finish();
	}
}
