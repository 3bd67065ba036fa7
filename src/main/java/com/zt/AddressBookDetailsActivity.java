/*
 * Fetches the people for an org id and keyword given by the launching intent, groups them by
 * organisation name with a header row before each group, and shows them in a list where a long
 * press dials a person's mobile or office number. onCreate shows the alert dialog, binds the
 * adapter to addressBookList and starts LoadAddressBookAsyncTask. Its doInBackground calls
 * loadAddressBook, which fills addressBookListTmp. onPostExecute then either regroups those rows
 * into addressBookList and notifies the adapter, or shows a dialog that closes the activity.
 * Header rows are AddressBook entries whose tag is "tag", and the adapter draws and enables rows
 * based on that tag.
 */
package com.zt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.base.BaseActivity;
import com.zt.data.AddressBook;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressBookDetailsActivity extends BaseActivity{
    
    private ListView addressBookListview;
    /**
     * The adapter holds this exact list instance, so it is cleared and refilled in place rather
     * than replaced; context menu positions index straight into it.
     */
    private List<AddressBook> addressBookList = new ArrayList<AddressBook>();
    /**
     * Raw rows from the most recent request, in server order and before grouping; reused across
     * loads.
     */
    private List addressBookListTmp = new ArrayList();    
    private AddressBookDetailsAdapter addressBookDetailsAdapter;
    private HkDialogLoading alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_details_layout_activity);
        alert = new HkDialogLoading(this);
        alert.show();
        // The adapter wraps the same list object that onPostExecute mutates, so assigning a new
        // list to addressBookList would leave the adapter showing stale rows.
        addressBookDetailsAdapter = new AddressBookDetailsAdapter(this, addressBookList);
        addressBookListview = (ListView) findViewById(R.id.listViewAddressBookDetails);
        addressBookListview.setAdapter(addressBookDetailsAdapter);
        // Without this registration, long presses on rows would never reach onCreateContextMenu or
        // onContextItemSelected.
        registerForContextMenu(addressBookListview);
        Intent intent = getIntent();
        String orgId = intent.getStringExtra("orgId");
        String keyword = intent.getStringExtra("keyword");         
        LoadAddressBookAsyncTask loadAddressBookAsyncTask = new LoadAddressBookAsyncTask();
        // Argument order matters: doInBackground reads params[0] as the org id and params[1] as
        // the keyword.
        loadAddressBookAsyncTask.execute(new String[]{orgId, keyword});
    }
    
    /**
     * Runs on the background thread. It posts os, orgId and keyword to getPersonList, parses the
     * reply as a JSON array of person objects, and returns the shared addressBookListTmp, with
     * every entry's tag set to the empty string.
     */
    public List loadAddressBook(String orgid, String keyword) 
        throws JSONException, ParseException, IOException{
        // Cleared first so a repeated call does not append to rows from an earlier load.
        addressBookListTmp.clear();
        String jsonStr = "";        
        CommonFunction cf = new CommonFunction();
        Map<String, String> map = new HashMap<String, String>();
        map.put("os", "android");
        map.put("orgId", orgid);
        map.put("keyword", keyword);
        
        //requests and response data
        
        try {
            // Any exception from the request is printed and swallowed, so parsing continues with
            // jsonStr left at its initial value.
            jsonStr = cf.sendRequest(LoginData.getServerName() + "/pad.do?method=getPersonList",
                    map, LoginData.getLoginSessionId());
        } catch (Exception e) {
            
            e.printStackTrace();
        }
        // A literal "failure" reply yields an empty list, which onPostExecute turns into the close
        // dialog.
        if(!jsonStr.equals("failure")){
            JSONArray jsonArray = new JSONArray(jsonStr);
            for(int i=0; i < jsonArray.length(); i++){
                // Each element must be an object with all eight keys; a missing key makes
                // getString throw JSONException, so the whole call fails and doInBackground
                // returns null rather than a partial list.
                JSONObject jsonObj = (JSONObject)jsonArray.get(i);
                String userId = jsonObj.getString("userId");
                String userName = jsonObj.getString("userName");
                String orgId = jsonObj.getString("orgId");
                String tel = jsonObj.getString("tel");
                String orgName = jsonObj.getString("orgName");
                String areaCode = jsonObj.getString("areaCode");
                String officeTel = jsonObj.getString("officeTel");
                AddressBook ab = new AddressBook();
                ab.setJob(jsonObj.getString("job"));
                ab.setOrgId(orgId);
                ab.setOrgName(orgName);
                ab.setUserId(userId);
                ab.setUserName(userName);
                ab.setTel(tel);
                ab.setOfficeTel(officeTel);
                ab.setAreaCode(areaCode);
                // The empty tag marks a person row, as opposed to the "tag" value that the adapter
                // treats as a group header.
                ab.setTag("");
                addressBookListTmp.add(ab);
            }
        }
        return addressBookListTmp;
    }
    
    /**
     * Takes the org id and keyword as string params and yields the raw list of AddressBook rows,
     * or null when loading threw.
     */
    class LoadAddressBookAsyncTask extends AsyncTask<String, Integer, List>{        
        @Override
        protected List doInBackground(String... params) {
            List list = null;
            try {
                // Any of the three checked exceptions leaves list null, which onPostExecute
                // handles like an empty result.
                list = loadAddressBook(params[0], params[1]);
            } catch (JSONException e) {                
                e.printStackTrace();
            } catch (ParseException e) {                
                e.printStackTrace();
            } catch (IOException e) {
                
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List result) {
            alert.dismiss();
            // orgList records organisation names in first-seen order, because HashMap iteration
            // order is unspecified. For example, rows A(org X), B(org Y), C(org X) become [header
            // X, A, C, header Y, B].
            Map<String, ArrayList<AddressBook>> addressBookMap = new HashMap<String, ArrayList<AddressBook>>();
            List<String> orgList = new ArrayList<String>();
            addressBookList.clear();
            if(result != null && !result.isEmpty()){
                for(int i=0; i < result.size(); i++){
                    AddressBook addressBook = (AddressBook)result.get(i);
                    String orgName = addressBook.getOrgName();
                    if(!addressBookMap.containsKey(orgName)){
                        addressBookMap.put(orgName, new ArrayList<AddressBook>());
                        // Each group starts with a header entry built from the org name and "tag";
                        // getView and isEnabled recognise it by getTag().
                        addressBookMap.get(orgName).add(new AddressBook(orgName, "tag"));
                        orgList.add(orgName);
                    }                    
                    addressBookMap.get(orgName).add(addressBook);
                }
                Iterator<String> iter = orgList.iterator();
                while(iter.hasNext()){
                    String key = iter.next();
                    addressBookList.addAll(addressBookMap.get(key));
                }
                addressBookDetailsAdapter.notifyDataSetChanged();
            }
            else{
                // With no rows, this dialog's only button dismisses it and finishes the activity,
                // returning the user to the previous screen.
                AlertDialog.Builder dialogFileKeyword = new AlertDialog.Builder(
                        AddressBookDetailsActivity.this);
                dialogFileKeyword.setTitle("提示");
                LayoutInflater inflater  = LayoutInflater.from(AddressBookDetailsActivity.this);
                View keywordDialogView = inflater.inflate(R.layout.dialog_query_addressbook, null);
                dialogFileKeyword.setView(keywordDialogView);
                dialogFileKeyword.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AddressBookDetailsActivity.this.finish();
                    }
                });
                dialogFileKeyword.create().show(); 
            }
            super.onPostExecute(result);
        }
    }
    
    /**
     * Renders the grouped list: header entries show the organisation name, and person entries show
     * name, phones and job.
     */
    class AddressBookDetailsAdapter extends BaseAdapter{
        private Context mContext;
        private List<AddressBook> listData;
    
        public AddressBookDetailsAdapter(Context context, List<AddressBook> listdata) {
            mContext = context;
            listData = listdata;
        }
        
        public int getCount() {
            return listData.size();
        }
    
        public Object getItem(int position) {
            return listData.get(position);
        }
    
        public long getItemId(int position) {
            return position;
        }
    
        /**
         * A fresh view is inflated on every call and convertView is ignored. The layout depends on
         * whether the row is a header.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            AddressBook addressBook = listData.get(position);           
            // getTag() must be non-null here; rows from loadAddressBook carry "" and headers carry
            // "tag".
            if(addressBook.getTag().equals("tag")){
                view = View.inflate(mContext, R.layout.addressbook_list_item_details_tag, null);
                TextView tv = (TextView)view.findViewById(R.id.textViewMainListItem);                
                tv.setText(addressBook.getOrgName());
                tv.setTextColor(Color.rgb(255, 255, 255));
            }
            else{
                view = View.inflate(mContext, R.layout.addressbook_list_item_details, null);
                TextView userNameTV = (TextView) view.findViewById(R.id.textViewMainListItem);
                TextView telTV = (TextView) view.findViewById(R.id.textViewSubListItem);
                
                userNameTV.setText(addressBook.getUserName());
                userNameTV.setTextSize(18);
                // The landline is shown as the area code directly followed by officeTel, the same
                // string that the office-call menu item dials.
                telTV.setText("手机: " + addressBook.getTel() + "   " +
                        "座机: " + addressBook.getAreaCode() + addressBook.getOfficeTel() +
                        "\n岗位: " + addressBook.getJob());            
            }            
            return view;
        }
        
        /**
         * Returns false for header rows so the list treats them as non-clickable separators.
         */
        public boolean isEnabled(int position) {
            AddressBook addressBook = listData.get(position);
            if(addressBook.getTag().equals("tag")){
                return false;
            }
            else{
                return true;
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDown = false;
        if((keyCode == KeyEvent.KEYCODE_BACK)){
            // Pops this activity from the App instance's stack before finishing; the home button
            // does the same.
            App.getInstance().popActivity();
            this.finish();
            isKeyDown = true;
        }
        else{
            isKeyDown = super.onKeyDown(keyCode, event);
        }
        return isKeyDown;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to true; only unrecognised items fall through to the superclass result.
        boolean isOptionsItemSelected=true;
        switch(item.getItemId()){
            case android.R.id.home:
                App.getInstance().popActivity();
                this.finish();
                break;
            case R.id.menu_addressbook_help:
                AlertDialog.Builder helpDialog = new AlertDialog.Builder(this);
                helpDialog.setTitle("提示");
                LayoutInflater inflater = LayoutInflater.from(this);
                View helpDialogView = inflater.inflate(R.layout.dialog_addressbook_help, null);
                helpDialog.setView(helpDialogView);
                helpDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                helpDialog.create().show();
                break;
            default:
                isOptionsItemSelected = super.onOptionsItemSelected(item);
        }
        return isOptionsItemSelected;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.addressbook_help_menu, menu);
        CommonFunction commonFunction = new CommonFunction();
        //设置菜单显示图标
        try {
            // setMenuIconVisible can throw the reflection exceptions below; each is printed and
            // the menu is still created.
            commonFunction.setMenuIconVisible(menu, true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.phonecall_menu, menu);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean isContextItemSelected=true;
        // No header or footer views are added to this ListView, so info.position is a direct index
        // into addressBookList.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        int position = info.position;
        AddressBook addressBook = addressBookList.get(position);
        switch(item.getItemId()){
            case R.id.menu_addressbook_handphonecall:
                String mobile = addressBook.getTel();
                Intent intentMobile = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + mobile));
                startActivity(intentMobile);
                break;
            case R.id.menu_addressbook_phonecall:
                // The area code and office number are concatenated without a separator, matching
                // the row text.
                String tel = addressBook.getAreaCode() + addressBook.getOfficeTel();
                Intent intentPhone = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + tel));
                startActivity(intentPhone);
                break;
            default:
                isContextItemSelected = super.onContextItemSelected(item);
        }
         
        return isContextItemSelected;
    }
}
