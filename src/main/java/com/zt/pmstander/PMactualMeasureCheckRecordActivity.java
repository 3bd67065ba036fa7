/*
 * Shows the comma-separated source records passed in the srcRecord extra, one grid cell per
 * record.
 */
package com.zt.pmstander;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.zt.R;
import com.zt.base.BaseActivity;

public class PMactualMeasureCheckRecordActivity extends BaseActivity{

	private GridView gridview;
	private String srcRecord;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pmstander_actualmeasure_check_record_activity);
		this.setProgressBarIndeterminateVisibility(false);
	    

		init();
	}

	
	void init(){
		srcRecord = getIntent().getStringExtra("srcRecord");
		gridview = (GridView)findViewById(R.id.gridview);
		// A missing or empty extra leaves the grid without an adapter, so nothing is shown; "a,b"
		// gives two cells, a and b.
		if (srcRecord!=null && !srcRecord.equals("")) {
			String[] mList= srcRecord.split(",");
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,R.layout.pmstander_actualmeasure_check_record_item, mList);
			gridview.setAdapter(arrayAdapter);
		}
    }	
}
