package com.zt.angularPage;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

public abstract class H5BaseFragment extends Fragment {
	
	public abstract WebView getFragmentWebView();
	
	public abstract void callGoBack();
	
}
