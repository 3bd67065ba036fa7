/*
 * Adapter that renders a mixed list of header and detail rows from maps in a list. For each row,
 * getView picks a layout. Rows with a title become section headers chosen by exact title text.
 * Other rows choose a layout from evalType and field, then fill whichever of the main, content and
 * desc text views that layout contains. isEnabled applies the same title test, so headers cannot
 * be selected. The project-info header's more link opens PMBasicInfoProjectActivity for the
 * PMProject passed in.
 */
package com.zt.pmstander.ploeassessment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.data.PMProject;
import com.zt.pmstander.PMBasicInfoProjectActivity;

import java.util.List;
import java.util.Map;

public class MeasureListAdapter extends BaseAdapter {
	/**
	 * List of maps read by key in getView and isEnabled; it is the caller's own list, not a copy.
	 */
	private List  data;
	private Context mContext;
	private PMProject pm;
	private HkDialogLoading alert;
	// CONSTRUCTOR
	public MeasureListAdapter(Context context) 
	{
		// Only the context is set here; data, pm and alert stay null.
		this.mContext = context;
		
	}
	public MeasureListAdapter(Context context,List data,PMProject pm) 
	{
		this.mContext = context;
		this.data = data;
		this.pm = pm;
	}
	public MeasureListAdapter(Context context,List data,PMProject pm,HkDialogLoading alert) 
	{
		this.mContext = context;
		this.data = data;
		this.pm = pm;
		this.alert = alert;
	}
	public void addData(Map item) {
		// This appends to the caller's list; the ListView redraws only after notifyDataSetChanged
		// is called.
		this.data.add(item);
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map map = (Map)data.get(position);
		// Prefixing with an empty string turns a missing key or a null value into the text null,
		// which is why the tests below compare against null as a string.
		String title = ""+map.get("title");
		String desc = ""+map.get("desc");
		String field = ""+map.get("field");
		String text =""+map.get("text");
		String evalType = ""+map.get("evalType");
		String content = ""+map.get("content");
		// convertView is ignored, so every call inflates a new view for the row.
		View vi = null;
		if(title != null && !title.equals("null")){
			if(title.equals("项目基本信息")){
			vi = View.inflate(mContext,R.layout.pmstander_ploe_org_measure_item_header_1,null);
			TextView textView = (TextView)vi.findViewById(R.id.more);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,PMBasicInfoProjectActivity.class);
					// Reads pm when clicked, so this header needs an adapter built with a non-null
					// PMProject.
					intent.putExtra("id",pm.getId());
					intent.putExtra("projectName",pm.getProjectName());
					mContext.startActivity(intent);
				}
			});
			}else if(title.equals("优秀做法，不足之处与严重问题")){
				vi = View.inflate(mContext,R.layout.pmstander_ploe_org_measure_item_header_3,null);
			}else if(title.equals("区域自评")){
				vi = View.inflate(mContext,R.layout.pmstander_ploe_org_measure_item_header_2,null);
			}else if(title.equals("集团验评")){
				vi = View.inflate(mContext,R.layout.pmstander_ploe_org_measure_item_header,null);
				// For evalType 3, the group header hides its scene title, group title and both
				// scene dividers.
				if(evalType.equals("3")){
					vi.findViewById(R.id.sceneText).setVisibility(View.GONE);
					vi.findViewById(R.id.groupTitle).setVisibility(View.GONE);
					vi.findViewById(R.id.sceneDiv1).setVisibility(View.GONE);
					vi.findViewById(R.id.sceneDiv2).setVisibility(View.GONE);
				}
			}
			TextView textView = (TextView)vi.findViewById(R.id.textViewMainListItem);
			textView.setText(title);
		}else {
			// Row layout depends on the evaluation type and the field
			if(evalType.equals("2") && !field.equals("vetoResult")&&!field.equals("evalContent")&&!field.equals("result")&&!field.equals("totalCount")){
 				vi = View.inflate(mContext,R.layout.pmstander_ploe_org_measure_item_3,null);
			}else if(field.equals("good") || field.equals("bad") || field.equals("problem")){
				vi = View.inflate(mContext,R.layout.pmstander_ploe_org_measure_item_1,null);
			}else if(evalType.equals("4")){
				vi = View.inflate(mContext,R.layout.pm_ploe_sencetitle,null);
			}else{
				vi = View.inflate(mContext,R.layout.pmstander_ploe_org_measure_item_2,null);
			}
			TextView textView = (TextView)vi.findViewById(R.id.textViewMainListItem);
			// Layouts differ in which text views they contain, so each lookup is null-checked
			// before its text is set.
			if(textView!=null){
				textView.setText(content);
			}
			if(vi.findViewById(R.id.textContent)!=null){
			TextView textContent = (TextView)vi.findViewById(R.id.textContent);
			textContent.setText(text);
			}
			if(vi.findViewById(R.id.desc)!=null){
			TextView textDesc = (TextView)vi.findViewById(R.id.desc);
			textDesc.setText(desc);
			}
		}
		return vi; 
	}
	
	@Override
	public boolean isEnabled(int position) {
		Map map = (Map)data.get(position);	
		String title = ""+map.get("title");
		// Rows without a usable title come back as the string null and are enabled. Header rows
		// return false, so they do not respond to clicks.
		if(title == null || title.equals("null")){
		return true;
		}else{
		return false;
		}
	}

}
