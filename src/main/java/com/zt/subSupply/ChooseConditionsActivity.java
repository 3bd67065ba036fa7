/*
 * Lets the user enter supplier query conditions in seven text fields and a tax-status spinner,
 * then hands them back to whoever started the activity. The spinner listener keeps ratepayingType
 * current as the user picks, while the text fields are read only when a button is clicked. On
 * save, the condition strings are put as extras on the launching Intent, which is returned with
 * RESULT_OK before the activity finishes. A "flg" extra of "3" shortens the form by hiding four of
 * its row layouts.
 */
package com.zt.subSupply;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.zt.R;
import com.zt.base.BaseActivity;

public class ChooseConditionsActivity extends BaseActivity {
	private Button saveButton,cancelButton;  //保存、取消按键使用的按钮
	private View layout4,layout5,layout6,layout7,layout8;	
	private EditText supplierNameEdit,legalPersonEdit,idcardEdit,businessScopEdit,addressEdit,
				     supplyAreaEdit,supplyAbilityEdit;	//输入数据	
	private String supplierName = "",legalPerson = "",idcard = "",businessScop = "",
					address = "",ratepayingType = "",supplyArea = "",supplyAbility = "";	
	private Spinner ratepayingTypeSpinner;	//纳税主体资格选择下拉列表
	private String[] ratepayingTypeArray = {"","一般纳税人","小规模纳税人"};	//纳税主体资格选择下拉列表的选项
	private Intent lastIntent; //启动本活动的Intent，用于返回查询条件
	
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subsupply_db_choose_conditions);
		
		Intent intent = this.getIntent();
		// Keeping the launching Intent means the returned result still carries its original
		// extras, such as flg, next to the conditions added on save.
		lastIntent = intent;
		String flg = intent.getStringExtra("flg");
		setTitle("条件查询");
		
		supplierNameEdit = (EditText)findViewById(R.id.supplierNameEdit);
		legalPersonEdit = (EditText)findViewById(R.id.legalPersonEdit);
		idcardEdit = (EditText)findViewById(R.id.idcardEdit);
		businessScopEdit = (EditText)findViewById(R.id.businessScopEdit);
		addressEdit = (EditText)findViewById(R.id.addressEdit);
		ratepayingTypeSpinner = (Spinner)findViewById(R.id.ratepayingType);
		ratepayingTypeSpinner.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item,ratepayingTypeArray));
		ratepayingTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
		supplyAreaEdit =  (EditText)findViewById(R.id.supplyAreaEdit);
		supplyAbilityEdit = (EditText)findViewById(R.id.supplyAbilityEdit);
		
		layout4 = findViewById(R.id.layout4);
		layout5 = findViewById(R.id.layout5);
		layout6 = findViewById(R.id.layout6);
		layout7 = findViewById(R.id.layout7);
		layout8 = findViewById(R.id.layout8);
		
		// Only flg equal to "3" hides anything; layout4 is looked up but never hidden here. Hiding
		// changes only what is shown, since save still puts all eight keys.
		if("3".equals(flg)){
			layout5.setVisibility(View.GONE);
			layout6.setVisibility(View.GONE);
			layout7.setVisibility(View.GONE);
			layout8.setVisibility(View.GONE);
		}
				
		saveButton = (Button)findViewById(R.id.saveButton);
		cancelButton = (Button)findViewById(R.id.cancelButton);
		saveButton.setOnClickListener(new ButtonOnClick());
		cancelButton.setOnClickListener(new ButtonOnClick());
	}
	
	//对按钮添加监听事件
	private class ButtonOnClick implements View.OnClickListener {
		public void onClick(View v) {
			// Every text field is read on each click, cancel included, but only the save branch
			// uses the values.
			supplierName = supplierNameEdit.getText().toString();
			legalPerson = legalPersonEdit.getText().toString();
			idcard = idcardEdit.getText().toString();
			businessScop = businessScopEdit.getText().toString();
			address = addressEdit.getText().toString();
			supplyArea = supplyAreaEdit.getText().toString();
			supplyAbility = supplyAbilityEdit.getText().toString();
			switch (v.getId()) {
			case R.id.saveButton://返回查询条件
				// An empty field gives "", never null. ratepayingType is not read here but taken
				// from what OnItemSelectedListenerImpl last stored.
				lastIntent.putExtra("supplierName", supplierName);
				lastIntent.putExtra("legalPerson", legalPerson);
				lastIntent.putExtra("idcard", idcard);
				lastIntent.putExtra("businessScop", businessScop);
				lastIntent.putExtra("address", address);
				lastIntent.putExtra("ratepayingType", ratepayingType);
				lastIntent.putExtra("supplyArea", supplyArea);
				lastIntent.putExtra("supplyAbility", supplyAbility);
				setResult(RESULT_OK,lastIntent);
				finish();
				break;
			case R.id.cancelButton://取消
				// On this path no extras are put and setResult is not called.
				onBackPressed();
				finish();
			}
		}
	}
	
	//重写下拉列表事件处理
	private class OnItemSelectedListenerImpl implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// The item text comes straight from ratepayingTypeArray, so ratepayingType can only
			// end up as "" or one of the two type names.
			String name = parent.getItemAtPosition(position).toString();
			// The blank first option clears the type. ratepayingType starts as "", so an untouched
			// spinner returns an empty type.
			if (!"".equals(name) && name != null) {
				ratepayingType = name;
			} else {
				ratepayingType = "";
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}
}
