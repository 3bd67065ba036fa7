/*
 * Shows one image full screen with zoom, decoded from the Base64 text in the "bitmapBase" extra.
 * Tapping the image, the Up action and the Back key each remove the activity from App's list and
 * finish it.
 */
package com.zt.pmstander;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.zt.App;
import com.zt.R;

import java.io.ByteArrayInputStream;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PMprojectCheckPictureActivity extends Activity {

	private PhotoView photoImage;
	private String bitmapBase;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_projectcheck_list_problem_photo);
		// Registers with App so that popActivity in each exit path has a matching entry.
		App.getInstance().addActivity(this);
		
		photoImage =(PhotoView)findViewById(R.id.photoImage);

		bitmapBase =getIntent().getStringExtra("bitmapBase");
		// If BitmapFactory cannot decode the bytes it returns null, and the view then shows no
		// image.
		ByteArrayInputStream  stream = new ByteArrayInputStream(Base64.decode(bitmapBase.getBytes(),Base64.DEFAULT));
		Bitmap descPhotoBitmap = BitmapFactory.decodeStream(stream);
		photoImage.setImageBitmap(descPhotoBitmap);
		
		photoImage.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				App.getInstance().popActivity();
				finish();
			}
		});
	}
	
	
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            App.getInstance().popActivity();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the default handling does not run after the explicit
        // pop and finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            App.getInstance().popActivity();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
