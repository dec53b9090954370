/*
 * Shows a just-saved photo and lets the user share it. CamActivity starts it with "fullPath" and
 * "previewPath" extras: the preview file is decoded for display, and the full file is what gets
 * shared. resizeContainers copies the bottom-bar height that CamActivity stored in ScreenInfo, so
 * the two screens line up.
 */
package com.ralvovel.fishcamera;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.List;

public class SavedActivity extends BaseActivity implements View.OnClickListener {
	
	BitmapDrawable previewDrawable;
	String fullPath, previewPath;
	

	@Override
	void resizeContainers() {
		RelativeLayout container = (RelativeLayout) findViewById(R.id.bottom_container);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
		
		params.height = ScreenInfo.getInstance().bottomHeight;
		container.setLayoutParams(params);
		
		refreshViews();
	}


	/**
	 * Both share paths send this file URI of the full image as EXTRA_STREAM.
	 */
	Uri getFileUri() {
		return Uri.fromFile(new File(fullPath));
	}


	/**
	 * Limits the share intent to one fixed package if an activity from that package accepts
	 * image/jpeg sends. Otherwise it shows only a toast and sends nothing.
	 */
	void shareToInstagram() {
		// Prepare to share to instagram
		boolean installed = false;
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");

		// Look for the Instagram app among the apps that accept shared images
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
		for (int i = 0; i < resInfo.size(); i++) {
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			if (packageName != null && packageName.equals("com.instagram.android")) {
				share.setPackage(packageName);
				installed = true;
				break;
			}
		}
		if (!installed) {
			showToast(R.string.no_instgram);
		} else {
			share.putExtra(Intent.EXTRA_STREAM, getFileUri());
			startActivity(Intent.createChooser(share, getResources().getString(R.string.prompt_share)));
		}
	}


	/**
	 * Opens a chooser listing every app that accepts an image/jpeg send.
	 */
	void shareToAny() {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_STREAM, getFileUri());
		startActivity(Intent.createChooser(share, getResources().getString(R.string.prompt_share)));
	}



	@Override
	public void onClick(View v) {
		// The event is logged even when the targeted app is missing and only the toast appears.
		switch (v.getId()) {
		case R.id.share_instagram:
			shareToInstagram();
			logEvent("share_instagram");
			break;
		case R.id.share_any:
			shareToAny();
			logEvent("share_any");
			break;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saved);
		
		// Both extras come from CamActivity.openSavedActivity.
		Bundle bundle = getIntent().getExtras();
		fullPath = bundle.getString("fullPath");
		previewPath = bundle.getString("previewPath");
		
		findViewById(R.id.share_instagram).setOnClickListener(this);
		findViewById(R.id.share_any).setOnClickListener(this);
		
		Bitmap bitmap = BitmapFactory.decodeFile(previewPath, null);
		previewDrawable = new BitmapDrawable(getResources(), bitmap);
		
		((ImageView) findViewById(R.id.image)).setImageDrawable(previewDrawable);
		
		// Runs after setContentView, because it looks up the bottom container and refreshes views.
		resizeContainers();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		trackScreen();
	}

}
