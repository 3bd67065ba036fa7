/*
 * Shows the chief engineer's approval result, name and date as one labelled block of text. The
 * values are read from the map that the list screen passes under "map", and a missing key prints
 * as "null".
 */
package com.zt.pm2.drawingreview;

import android.os.Bundle;
import android.widget.TextView;

import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.SerializableMap;

import java.util.Map;

public class EngineerActivity extends BaseActivity {
	private TextView textView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_textview);
		init();
	}
	private void init() {
		textView=(TextView)this.findViewById(R.id.text);
		SerializableMap serializableMap=(SerializableMap)this.getIntent().getExtras().get("map");
		Map item=serializableMap.getMap();
		textView.setText("审批结果:"+item.get("engineerResult")+"\n"+
				"总工程师:"+item.get("engineer")+"\n"+
				"审批日期:"+item.get("engineerDate"));
	}

}
