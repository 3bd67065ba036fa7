/*
 * Lets the user record a recheck verdict and reply text for one record, whose id comes from the
 * launching Intent, and posts them to the server. Tapping the verdict field opens a single-choice
 * dialog that stores the chosen index in whichItemCheck and shows its label. Tapping save checks
 * that a verdict is shown, opens a blocking progress dialog and runs SaveToserverAsyncTask. The
 * task's background step calls loadData, which writes the server reply or "failure" into
 * strReturn. onPostExecute then reads that field on the UI thread to either return RESULT_OK and
 * close the screen or show an error toast.
 */
package com.zt.pmstander.majorsolutions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class RecheckActivity extends BaseActivity  {

	private ProgressDialog progressDialog;
	private TextView isOk;
	private EditText desc;
	private Button save;
	
	/**
	 * Record id from the "id" Intent extra, sent as the "id" form parameter; it is null when the
	 * extra is absent.
	 */
	private String id = null;
	
    /**
     * Written by loadData on the worker thread and read by onPostExecute. The literal "failure"
     * marks an exception during the post; any other value counts as success.
     */
    String strReturn = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.activity_pm_majorsolution_recheck);
        
        init();
    }
    
    void init(){
    	this.id = this.getIntent().getStringExtra("id");
    	
    	isOk = (TextView)this.findViewById(R.id.isOk);
    	desc = (EditText)this.findViewById(R.id.desc);
		save = (Button)this.findViewById(R.id.save);
		
		isOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCheckDialog();
			}
		});
		
		save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				save();
			}
		});
    }
    
    /**
     * Index into checkitem of the chosen verdict, sent as isOk: 0 for the first label, 1 for the
     * second. It stays 0 until the dialog is used.
     */
    private int whichItemCheck = 0;
  
    private String[] checkitem = new String[] { "不合格", "合格" };
	void showCheckDialog(){
		Builder dialogNewKeyword = new AlertDialog.Builder(this);
		dialogNewKeyword.setTitle("请选择复查结果");
		
		// Index 0 is preselected every time the dialog opens, not the last choice. Tapping an item
		// stores its index and label and closes the dialog at once, so no confirm button is
		// needed.
		dialogNewKeyword.setSingleChoiceItems(checkitem, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	whichItemCheck = which;
            	isOk.setText(checkitem[which]);
                dialog.dismiss();
            }
        });
		AlertDialog d = dialogNewKeyword.create();
		d.show();
		
	}
	
	
	void save(){
		// Concatenating with "" turns the CharSequence into a String, so an empty verdict field
		// stops the save before any dialog or network call.
		if((""+isOk.getText()).equals("")){
			Toast.makeText(getApplicationContext(), "请填写是否合格", Toast.LENGTH_SHORT).show();
			return;
		}
		// Indeterminate and not cancelable, so the user cannot act until onPostExecute dismisses
		// it.
		progressDialog = ProgressDialog.show(this, "保存中...", "请稍等...", true, false);
		SaveToserverAsyncTask dad = new SaveToserverAsyncTask();
		dad.execute(new String[] { "" });		
	}
	
    /**
     * Runs on the worker thread from doInBackground. It posts the reply text, verdict index,
     * record id and platform tag with the current login session id. Any exception sets strReturn
     * to "failure" instead of propagating, so the declared checked exceptions never escape this
     * method.
     */
    public void loadData() throws JSONException, ParseException {

        CommonFunction cf = new CommonFunction();
        
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("companyReplyDesc", ""+desc.getText());
        params.put("isOk", whichItemCheck);
        params.put("id", this.id);
        params.put("os", "android");
        try {
        	String url = LoginData.getServerName() + "/pad.do?method=setSolutionsCheckReCheckReply";
            strReturn = cf.post(url, params,
                    LoginData.getLoginSessionId());
        } catch (Exception e) {
            strReturn = "failure";
            e.printStackTrace();
        }
    }
    
    /*
     * 保存数据到服务器
     */
    class SaveToserverAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... arg) {

            try {
                loadData();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The return value is unused; onPostExecute decides from strReturn instead.
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            // The reply's content is not inspected; anything but the exact text "failure" is
            // treated as a saved result.
            if (!strReturn.equals("failure")) {// 表示接口调用成功
                Toast saveToast = Toast.makeText(getApplicationContext(),
                        "保存成功", Toast.LENGTH_LONG);
                saveToast.setGravity(Gravity.CENTER, 0, 0);
                saveToast.show();
                // Reports success to the launching activity, then closes this screen through
                // back-navigation.
                setResult(Activity.RESULT_OK);
                onBackPressed();
            } else {
                Toast saveToast = Toast.makeText(getApplicationContext(),
                        "保存失败，请检查网络是否正常, 稍后重试..",
                        Toast.LENGTH_LONG);
                saveToast.setGravity(Gravity.CENTER, 0, 0);
                saveToast.show();
            }

            progressDialog.dismiss();
            super.onPostExecute(result);
        }
    }
	
}
