/*
 * Edits one wall component's measurements: flatness, verticality and section, each as two values,
 * plus a big or small section type. init pre-fills the six fields from intent extras by splitting
 * each comma-joined value. The save menu calls add, which requires all six fields and stores the
 * row through DBManager. It then returns the new values and the caller's list position with
 * RESULT_OK. The DBManager opened in onCreate is closed in onDestroy.
 */
package com.zt.pm2.measure;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.R;
import com.zt.base.BaseActivity;

public class MeasureQActivity extends BaseActivity {

	Switch switch1;
	TextView sectionTypeText;

	
	private String planDetailMeasureId;
	private String buildingNo;
	private String buildingFloor;
	private String componentNo;
	private String flatnessData;
	private String verticalData;
	private String sectionData;
	private String sectionType;
	/**
	 * Returned unchanged in the result so the caller can update the row it opened this screen
	 * from.
	 */
	private int position;
	EditText textView1;
	EditText textView2;
	EditText textView3;
	EditText textView4;
	EditText textView5;
	EditText textView6;
	
	DBManager dbr;
	
    /**
     * Pairs in order: fields 1–2 are flatness, 3–4 verticality and 5–6 section, matching how init
     * splits and add joins them.
     */
    EditText[] editTexts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_measure_q);
		dbr = new DBManager(this);
		init();
	}

	void init() {
		Intent intent = getIntent();
		planDetailMeasureId = intent.getStringExtra("planDetailMeasureId");
		buildingNo = intent.getStringExtra("buildingNo");
		// The floor is read from the "buildingFloorCounts" extra, while it is stored and shown
		// elsewhere as buildingFloor.
		buildingFloor = intent.getStringExtra("buildingFloorCounts");
		componentNo = intent.getStringExtra("componentNo");
		flatnessData = intent.getStringExtra("flatnessData");
		verticalData = intent.getStringExtra("verticalData");
		sectionData = intent.getStringExtra("sectionData");
		sectionType = intent.getStringExtra("sectionType");
		position = intent.getIntExtra("position", 0);

		textView1 = (EditText) findViewById(R.id.text1);
		textView2 = (EditText) findViewById(R.id.text2);
		textView3 = (EditText) findViewById(R.id.text3);
		textView4 = (EditText) findViewById(R.id.text4);
		textView5 = (EditText) findViewById(R.id.text5);
		textView6 = (EditText) findViewById(R.id.text6);
		sectionTypeText = (TextView) findViewById(R.id.sectionTypeText);
		switch1 = (Switch) findViewById(R.id.switch1);
		
	    editTexts = new EditText[]{textView1,textView2,textView3,textView4,textView5,textView6};


		// The text "null" counts as no data. For example, "3,5" puts "3" in the first field and
		// "5" in the second.
		if (!TextUtils.isEmpty(flatnessData) && !"null".equals(flatnessData)) {
			String[] temp = flatnessData.split(",");
			textView1.setText(temp[0]);
			textView2.setText(temp[1]);
		}
		if (!TextUtils.isEmpty(verticalData) && !"null".equals(verticalData)) {
			String[] temp = verticalData.split(",");
			textView3.setText(temp[0]);
			textView4.setText(temp[1]);
		}
		if (!TextUtils.isEmpty(sectionData) && !"null".equals(sectionData)) {
			String[] temp = sectionData.split(",");
			textView5.setText(temp[0]);
			textView6.setText(temp[1]);
		}
		// When no type was passed, "bigSize" is assumed, so a save without touching the switch
		// stores a big section.
		if (!TextUtils.isEmpty(sectionType) && !"null".equals(sectionType)) {
			switch1.setChecked("bigSize".equals(sectionType));
		}else{
			sectionType = "bigSize";
		}
		
		switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Keeps the stored value and the visible label in step with the switch.
				sectionType=isChecked?"bigSize":"smallSize";
				sectionTypeText.setText(isChecked?"大截面":"小截面");
			}
			});
	}

	void add(){
		// A single empty field stops the save with a prompt; nothing is written and the screen
		// stays open.
		for (int i = 0; i < editTexts.length; i++) {
			if(TextUtils.isEmpty(editTexts[i].getText())){
				Toast toast = Toast.makeText(this, "请填写完所有数据",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
		}
		// These locals hide the fields and rejoin each pair as "a,b", the same format init splits.
		String flatnessData = textView1.getText()+","+textView2.getText();
		String verticalData = textView3.getText()+","+textView4.getText();
		String sectionData = textView5.getText()+","+textView6.getText();
		
		ContentValues cv = new ContentValues();
		cv.put("planDetailMeasureId", planDetailMeasureId);
		cv.put("buildingNo", buildingNo);
		cv.put("buildingFloor", buildingFloor);
		cv.put("componentNo", componentNo);
		cv.put("flatnessData", flatnessData);
		cv.put("verticalData", verticalData);
		cv.put("sectionData", sectionData);
		cv.put("sectionType", sectionType);

		
		// The delete runs before the insert and is given the plan id, building, floor and
		// component that identify the row being replaced.
		dbr.deleteMeasureWall(new String[]{planDetailMeasureId,buildingNo,buildingFloor,componentNo});
		dbr.addMeasureWall(cv);
		
		Intent intent = new Intent();
		intent.putExtra("componentNo", componentNo);
		intent.putExtra("flatnessData", flatnessData);
		intent.putExtra("verticalData", verticalData);
		intent.putExtra("sectionData", sectionData);
		intent.putExtra("sectionType", sectionType);

		intent.putExtra("position", position);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.save, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_save:
			add();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onDestroy() {
		// The database is closed before the framework's own teardown runs.
		dbr.closeDB();
		super.onDestroy();
	}
}
