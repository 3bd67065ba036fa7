/*
 * Full-screen popup that asks the server for the measurement phases as soon as it is constructed
 * and shows each entry's "key" text in a two-column grid. Callers get grid taps through
 * setItemsOnClick and can read the tapped row map from the adapter. The popup closes on its cancel
 * button or when a touch is released above the grid.
 */
package com.zt.pm2.measure;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.List;
import java.util.Map;

public class YearPopView extends PopupWindow{

	
	private View view;

    private GridView gridView;
    private AdapterView.OnItemClickListener itemsOnClick;
    private Context mContext;
    /**
     * Parsed phase rows; null until the first successful response. The grid adapter is only
     * created after this is assigned, so getCount never sees null.
     */
    private List list;
    public YearPopView(Context mContext){
    	this.mContext = mContext;
    	
        LayoutInflater inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(R.layout.pop_grid, null);
        gridView = (GridView) view.findViewById(R.id.gridview);
        Button button = (Button) view.findViewById(R.id.cancel);
        //取消按钮
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //销毁弹出框
            	YearPopView.this.dismiss();
            }
        });
        
        //设置外部可点击
        this.setOutsideTouchable(true);
        //view添加OnTouchListener监听判断获取触屏位置，如果在选择框外面则销毁弹出框
        
        view.setOnTouchListener(new View.OnTouchListener() {           
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               
            	 // The grid's top in the popup view's coordinates; getY is relative to the same
            	 // view, so a smaller y means the finger was lifted in the translucent area above
            	 // the grid.
            	 int height = view.findViewById(R.id.gridview).getTop();
                 int y=(int) event.getY();
                 if(event.getAction()==MotionEvent.ACTION_UP){
                     if(y<height){
                        YearPopView.this.dismiss();
                    }
                 }                
                // Returning true consumes every touch that reaches the root view.
                return true;
            }
        });

    /* 设置弹出窗口特征 */
        this.setContentView(view);
        this.setHeight(LinearLayout.LayoutParams.FILL_PARENT);
        this.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
        this.setFocusable(true);
        // Semi-transparent black fills the screen around the grid.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.downUpPopupAnimal);
        gridView.setNumColumns(2);
        loadData();
    }
    
    
    void loadData(){
    	BaseStringRequest request = new BaseStringRequest(
				Method.POST, LoginData.getServerName()
						+ "/padPm.do?method=getActualMeasurePhase",
				new Response.Listener<String>() {
					public void onResponse(String response) {
						list = Util.jsonToList(response);
						GridAdapter mAdapter = new GridAdapter();
						gridView.setAdapter(mAdapter);
						
					}
				}, null);
		VolleySingleton.getInstance(mContext).addToRequestQueue(request);
    }
    
    public void setItemsOnClick(AdapterView.OnItemClickListener itemsOnClick) {
    	// The listener is set on the grid itself, so it can be attached before the data arrives.
    	gridView.setOnItemClickListener(itemsOnClick);
    }
	
	class GridAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map m =(Map) list.get(position);
			// A fresh TextView is inflated on every call; convertView is not reused.
			TextView view =(TextView) View.inflate(mContext,R.layout.item_group, null);
			view.setText(""+m.get("key"));
			return view;
		}
		
	}
}
