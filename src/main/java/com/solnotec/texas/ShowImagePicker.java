/*
 * Runs the photo sheet: onCreate wires three buttons, onClick starts the camera or the gallery for
 * a result, and onActivityResult reports the photo's local path. Both flows end in the same file,
 * photo. A gallery result is first copied into that file, a camera result is already there, and
 * either way ImagePickerBridge.onActivityResult receives the path under "path". Every result, OK
 * or not, finishes the sheet.
 */
package com.solnotec.texas;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The picker sheet started through gotoShowImagePickerView: a photo is taken or picked into a file of the app's,
 * and its path goes to ImagePickerBridge. Cancel, back or a cancelled camera or gallery only close
 * the sheet.
 */
public class ShowImagePicker extends Activity implements View.OnClickListener {
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;
	private File photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		// One fixed file under the app's external files directory serves both flows, so each new
		// photo overwrites the last.
		photo = new File(getExternalFilesDir(null), "photo.jpg");
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes straight into photo and returns no data, which is why the
			// TAKE_PHOTO result needs no copying.
			capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
			startActivityForResult(capture, TAKE_PHOTO);
			break;
		case R.id.btn_pick_photo:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
			break;
		// Any other click, the cancel button included, just closes the sheet.
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or gallery skips the report and falls through to finish.
		if (resultCode == RESULT_OK) {
			try {
				if (requestCode == PICK_PHOTO) {
					// The picked image is copied, so that the path is a real local file.
					InputStream in = getContentResolver().openInputStream(data.getData());
					OutputStream out = new FileOutputStream(photo);
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					in.close();
					out.close();
				}
				Intent it = new Intent();
				it.putExtra("path", photo.getAbsolutePath());
				// The request code is passed on as received, with RESULT_OK and the path as the
				// only extra.
				ImagePickerBridge.onActivityResult(requestCode, RESULT_OK, it);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
