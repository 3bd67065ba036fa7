/*
 * Shows the registration details of the drawing set as one labelled block of text: project,
 * manager, notified person and date, submission date, contact, and the volume counts of the three
 * drawing kinds. The values come from the map the list screen passes under "map", and each one is
 * string-concatenated, so a missing key shows as "null".
 */
package com.zt.pm2.drawingreview;

import android.os.Bundle;
import android.widget.TextView;

import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.SerializableMap;

import java.util.Map;

public class InfoActivity extends BaseActivity {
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
		textView.setText("项目名称:"+item.get("projectName")+"\n"+
						 "项目经理:"+item.get("projectManager")+"\n"+
						 "被通知人:"+item.get("beInformedMan")+"\n"+
						 "通知日期:"+item.get("beInformedDate")+"\n"+
						 "图纸报送日期:"+item.get("sendDate")+"\n"+
						 "联系人:"+item.get("contactMan")+"\n"+	
						 "联系电话:"+item.get("contactPhone")+"\n"+
						 "建筑施工图册数:"+item.get("buildingDraw")+"\n"+
						 "结构施工图册数:"+item.get("constructionDraw")+"\n"+
						 "安装施工图册数:"+item.get("installDraw"));
	}

}
