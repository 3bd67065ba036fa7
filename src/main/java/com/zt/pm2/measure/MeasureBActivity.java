/*
 * Edits the two sets of five readings for one component: roof board and root face horizontal data.
 * Each set arrives in the intent as a comma-joined string and is split across ten EditTexts. The
 * save menu checks that all ten fields are filled and joins each set back into a comma-joined
 * string. It then calls DBManager's delete and then its add for the same four key values (plan,
 * building, floor, component). Finally it returns the component number, both strings and the list
 * position with RESULT_OK. The database helper opened in onCreate is closed in onDestroy.
 */
package com.zt.pm2.measure;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.zt.R;
import com.zt.base.BaseActivity;

public class MeasureBActivity extends BaseActivity {
    private int position;
    private String planDetailMeasureId;
    private String buildingNo;
    private String buildingFloor;
    private String componentNo;
    private String roofBoardHorizontData;
    private String rootFaceHorizontData;
    EditText textView1;
    EditText textView2;
    EditText textView3;
    EditText textView4;
    EditText textView5;
    EditText textView6;
    EditText textView7;
    EditText textView8;
    EditText textView9;
    EditText textView10;
    EditText[] editTexts;
    DBManager dbr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm2_measure_b);
        dbr= new DBManager(MeasureBActivity.this);
        init();
    }

    void init() {
        Intent intent = this.getIntent();
        planDetailMeasureId = intent.getStringExtra("planDetailMeasureId");
        buildingNo = intent.getStringExtra("buildingNo");
        // Read from the "buildingFloorCounts" extra but stored under the column "buildingFloor".
        buildingFloor = intent.getStringExtra("buildingFloorCounts");
        componentNo = intent.getStringExtra("componentNo");
        roofBoardHorizontData = intent.getStringExtra("roofBoardHorizontData");
        rootFaceHorizontData = intent.getStringExtra("rootFaceHorizontData");
        // Position of the caller's row, returned unchanged so the caller can update that row.
        position = intent.getIntExtra("position", 0);
        textView1 = (EditText) findViewById(R.id.text1);
        textView2 = (EditText) findViewById(R.id.text2);
        textView3 = (EditText) findViewById(R.id.text3);
        textView4 = (EditText) findViewById(R.id.text4);
        textView5 = (EditText) findViewById(R.id.text5);
        textView6 = (EditText) findViewById(R.id.text6);
        textView7 = (EditText) findViewById(R.id.text7);
        textView8 = (EditText) findViewById(R.id.text8);
        textView9 = (EditText) findViewById(R.id.text9);
        textView10 = (EditText) findViewById(R.id.text10);

        // Fixed order for validation in add: the first five fields are roof board values, the last
        // five root face values.
        editTexts = new EditText[]{
                textView1, textView2, textView3, textView4, textView5, textView6, textView7, textView8, textView9, textView10
        };
        // "null" is skipped as well as empty, since the caller may pass the text "null". The
        // string must split into at least five parts: "1,2,3,4,5" fills text1–text5, while fewer
        // parts throw ArrayIndexOutOfBoundsException. split drops trailing empty parts, so
        // "1,2,,," yields only two.
        if (!TextUtils.isEmpty(roofBoardHorizontData)&&!"null".equals(roofBoardHorizontData)) {
            String[] s = roofBoardHorizontData.split(",");
            textView1.setText(s[0]);
            textView2.setText(s[1]);
            textView3.setText(s[2]);
            textView4.setText(s[3]);
            textView5.setText(s[4]);
        }
        if (!TextUtils.isEmpty(rootFaceHorizontData)&&!"null".equals(rootFaceHorizontData)) {
            String[] s1 = rootFaceHorizontData.split(",");
            textView6.setText(s1[0]);
            textView7.setText(s1[1]);
            textView8.setText(s1[2]);
            textView9.setText(s1[3]);
            textView10.setText(s1[4]);
        }
    }

    /**
     * Saves only when every field is non-empty. The first empty field shows a centred toast and
     * returns before any database call, and the activity stays open.
     */
    void add() {
        for (int i = 0; i < editTexts.length; i++) {
            if (TextUtils.isEmpty(editTexts[i].getText())) {
                Toast toast = Toast.makeText(this, "请填写完所有数据", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
        }
        // These locals shadow the fields, so the values read from the intent stay unchanged.
        // Fields 1, 2, 3, 4, 5 produce "1,2,3,4,5".
        String roofBoardHorizontData = textView1.getText() + "," + textView2.getText() + "," + textView3.getText() + "," + textView4.getText() + "," + textView5.getText();
        String rootFaceHorizontData = textView6.getText() + "," + textView7.getText() + "," + textView8.getText() + "," + textView9.getText() + "," + textView10.getText();
        ContentValues cv = new ContentValues();
        cv.put("planDetailMeasureId", planDetailMeasureId);
        cv.put("buildingNo", buildingNo);
        cv.put("buildingFloor", buildingFloor);
        cv.put("componentNo", componentNo);
        cv.put("roofBoardHorizontData", roofBoardHorizontData);
        cv.put("rootFaceHorizontData", rootFaceHorizontData);
        // Key values in the order planDetailMeasureId, buildingNo, buildingFloor, componentNo. The
        // delete runs before the insert, so saving the same component again goes through delete
        // then add.
        dbr.deleteMeasureBoard(new String[]{planDetailMeasureId,buildingNo,buildingFloor,componentNo});
        dbr.addMeasureBoard(cv);
             Intent intent = new Intent();
        intent.putExtra("componentNo", componentNo);
        intent.putExtra("roofBoardHorizontData", roofBoardHorizontData);
        intent.putExtra("rootFaceHorizontData", rootFaceHorizontData);
        intent.putExtra("position", position);
        // The result intent carries the newly joined strings, not the ones originally received.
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
        // Closes the helper created in onCreate before the base class tears down the activity.
        dbr.closeDB();
        super.onDestroy();
    }
}
