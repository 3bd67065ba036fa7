/*
 * Edits the overall evaluation (remark, repair point, repair area, repair coefficient) for one
 * measure id. onCreate reads the id and any earlier values from the intent and fills the four
 * fields; choosing Save replaces the stored remark row through DBManager and returns the entered
 * texts to the caller. The database opened in onCreate is closed in onDestroy.
 */
package com.zt.pm2.measure;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.SerializableMap;

import java.util.Map;

public class EvalActivity extends BaseActivity {

	private EditText remark;
	private EditText repairPoint;
	private EditText repairArea;
	private EditText repairCoeff;
	Map remarkMap;
	DBManager dbr;
	String planDetailMeasureId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_measure_eval);
		setTitle("总体评价");
		dbr = new DBManager(this);
		planDetailMeasureId = getIntent().getStringExtra("planDetailMeasureId");
		// The caller must put a SerializableMap under "remark"; a null or empty map inside it just
		// leaves the fields blank.
		SerializableMap serializableMap = (SerializableMap) getIntent()
				.getExtras().get("remark");
		remarkMap = serializableMap.getMap();
		remark = (EditText) findViewById(R.id.remark);
		repairPoint = (EditText) findViewById(R.id.repairPoint);
		repairArea = (EditText) findViewById(R.id.repairArea);
		repairCoeff = (EditText) findViewById(R.id.repairCoeff);
		if (remarkMap != null && !remarkMap.isEmpty()) {
			// Appending "" turns each value into text, so a key missing from the map shows as the
			// word null.
			remark.setText(remarkMap.get("remark") + "");
			repairPoint.setText(remarkMap.get("repairPoint") + "");
			repairArea.setText(remarkMap.get("repairArea") + "");
			repairCoeff.setText(remarkMap.get("repairCoeff") + "");
		}
	}

	/**
	 * Delete then insert keeps a single remark row per measure id. Empty fields are saved as empty
	 * strings, not nulls.
	 */
	void add() {
		ContentValues cv = new ContentValues();
		cv.put("remark", remark.getText() + "");
		cv.put("repairPoint", repairPoint.getText() + "");
		cv.put("repairArea", repairArea.getText() + "");
		cv.put("repairCoeff", repairCoeff.getText() + "");
		cv.put("planDetailMeasureId", planDetailMeasureId);
		// Must run before addRemark, or the delete would also remove the row just inserted.
		dbr.deleteRemark(new String[] { planDetailMeasureId });
		dbr.addRemark(cv);

		Intent intent = new Intent();
		intent.putExtra("remark", remark.getText() + "");
		intent.putExtra("repairPoint", repairPoint.getText() + "");
		intent.putExtra("repairArea", repairArea.getText() + "");
		intent.putExtra("repairCoeff", repairCoeff.getText() + "");
		// The caller gets the saved texts back without querying the database.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		switch (item.getItemId()) {
		// The save item is consumed here; other items fall through to the base class.
		case R.id.menu_save:
			add();
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		// Releases the connection opened in onCreate before the activity goes away.
		dbr.closeDB();
		super.onDestroy();
	}
}
