/*
 * Lets the user build and send a fax, keeping the page list on the phone until Send. Each page,
 * whether from the camera or the picker, is first saved as a file in the app's own folder. Its
 * absolute path goes into pages and its file name into the list adapter. send() checks the typed
 * numbers, then hands them to SendFaxAsyncTask. That task reads pages on a background thread and
 * turns them into the uploads and the request XML. photoFile carries the camera target from the
 * launch to onActivityResult, and progress spans onPreExecute to onPostExecute.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.CustomDialog.EfaxSendFaxCallback;
import com.obmemex.mobile.hktsmartline.CustomDialog.IosDialog;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpEfaxAPIUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Sends a fax from the eFax inbox's "Send Fax": the user types the recipients' fax numbers and adds
 * pages (a photo taken now, or an existing JPEG or PDF). Each page is uploaded to the eFax API
 * (HttpEfaxAPIUtil.runUploadFile), then the fax is submitted with the names the server gave them
 * (runSendFile). A PDF page opens in EfaxImageActivity; a long press removes a page.
 */
public class EfaxSendActivity extends CustomActivity {
	private static final String URL_EFAX_UPLOAD = Constants.EFAX_HOST + "/efax/send/upload";
	private static final String URL_EFAX_SEND = Constants.EFAX_HOST + "/efax/send";
	/**
	 * TAKE_PHOTO serves as both the camera permission request code and the camera activity request
	 * code.
	 */
	private static final int TAKE_PHOTO = 2101;
	private static final int CHOOSE_EXISTING = 2102;

	/**
	 * pages and pageNames are parallel: entry i in each is the same page, so every add and remove
	 * must touch both.
	 */
	private final ArrayList<String> pages = new ArrayList<>();
	private ArrayAdapter<String> pageNames;
	private EditText numbersInput;
	private File photoFile;
	private ProgressDialog progress;
	private DataManipulate dm;

	/** The extension of a file name without the dot, or "" when it has none. */
	public static String getFileExtension(String path) {
		// Only the last path segment is searched, so a dot in a folder name is ignored. For
		// example, "/x.y/scan" gives "" and "/a/page.PDF" gives "PDF".
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_efax_send);
		dm = new DataManipulate(this);

		numbersInput = (EditText) findViewById(R.id.efax_send_numbers);
		pageNames = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView pageList = (ListView) findViewById(R.id.efax_send_pages);
		pageList.setAdapter(pageNames);
		pageList.setOnItemClickListener((parent, view, position, id) -> {
			// The compare ignores case, so ".PDF" opens too. A JPEG page has no tap action.
			if (getFileExtension(pages.get(position)).equalsIgnoreCase("pdf")) {
				startActivity(new Intent(this, EfaxImageActivity.class).putExtra("FILE_NAME", pages.get(position)));
			}
		});
		pageList.setOnItemLongClickListener((parent, view, position, id) -> {
			pages.remove(position);
			// The adapter entry is removed by value, which takes the first row with that file
			// name.
			pageNames.remove(pageNames.getItem(position));
			// Returning true consumes the long press, so no item click follows it.
			return true;
		});

		findViewById(R.id.efax_send_add_btn).setOnClickListener(v -> new IosDialog(this, IosDialog.EFAX)
				.setBottomNegativeButton(getString(R.string.common_cancel), null)
				.efaxSendFaxBuilder(new EfaxSendFaxCallback() {
					@Override
					public void takePhoto() {
						takePhotoPage();
					}

					@Override
					public void chooseExisting() {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
								.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/jpeg", "application/pdf"});
						startActivityForResult(intent, CHOOSE_EXISTING);
					}
				}).show());
		findViewById(R.id.efax_send_btn).setOnClickListener(v -> send());
	}

	/** A new file for a page, in the folder that the app's FileProvider shares. */
	private File newPageFile(String extension) {
		File dir = new File(getFilesDir(), "smartline");
		dir.mkdirs();
		// The name carries the current milliseconds, so two pages created in the same millisecond
		// would share one file.
		return new File(dir, "fax_page_" + System.currentTimeMillis() + "." + extension);
	}

	private void takePhotoPage() {
		// The manifest asks for the camera, so the camera app may only be used once it is granted.
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// When the user grants the permission, onRequestPermissionsResult calls this method
			// again.
			requestPermissions(new String[] {Manifest.permission.CAMERA}, TAKE_PHOTO);
			return;
		}
		// The camera app writes to the URI and returns no file in its result, so the target is
		// kept in a field for onActivityResult.
		photoFile = newPageFile("jpg");
		Uri uri = FileProvider.getUriForFile(this, "com.obmemex.mobile.hktsmartline.fileProvider", photoFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
				.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, TAKE_PHOTO);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A denial, or an empty result from a dismissed prompt, does nothing.
		if (requestCode == TAKE_PHOTO && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			takePhotoPage();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture adds no page.
		if (resultCode != RESULT_OK) return;
		// A zero length means the camera wrote nothing, so no page is added.
		if (requestCode == TAKE_PHOTO && photoFile != null && photoFile.length() > 0) {
			addPage(photoFile);
		} else if (requestCode == CHOOSE_EXISTING && data != null && data.getData() != null) {
			String type = getContentResolver().getType(data.getData());
			// Any type other than PDF, including a null type, is saved with a "jpg" extension.
			File copy = newPageFile("application/pdf".equals(type) ? "pdf" : "jpg");
			try (InputStream in = getContentResolver().openInputStream(data.getData()); OutputStream out = new FileOutputStream(copy)) {
				byte[] buffer = new byte[8192];
				// read returns -1 at the end, which stops the loop. The page is added only after
				// the whole copy has been written.
				for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
				addPage(copy);
			} catch (Exception e) {
				if (!Constants.release) Log.d("On-the-go", "EfaxSendActivity - copy failed: " + e);
				// On failure no page is added, and the user sees the unsupported-type message.
				showMessage(getString(R.string.efax_file_type_not_supported));
			}
		}
	}

	private void addPage(File file) {
		pages.add(file.getAbsolutePath());
		pageNames.add(file.getName());
	}

	private void send() {
		// For example, "+85212345678, 23456789;3" splits into three numbers. Empty input yields
		// one "", which fails the check below.
		String[] numbers = numbersInput.getText().toString().trim().split("[,;\\s]+");
		for (String number : numbers) {
			if (!number.matches("[+]?[0-9]+")) {
				showMessage(getString(R.string.efax_blacklist_input_invalid));
				return;
			}
		}
		if (pages.isEmpty()) {
			showMessage(getString(R.string.efax_send_no_page));
		} else if (!AppUtil.hasDataConnection(this)) {
			showMessage(getString(R.string.common_no_data_connection));
		} else {
			// The numbers become the varargs of doInBackground.
			new SendFaxAsyncTask().execute(numbers);
		}
	}

	private void showMessage(String message) {
		new IosDialog(this).setMessage(message).setPositiveButton(getString(R.string.common_ok), null).builder().show();
	}

	/** Uploads the pages, then submits the fax; the result is 1103 on success, else null or an HTTP status. */
	private class SendFaxAsyncTask extends AsyncTask<String, Void, Integer> {
		private String errorMsg;

		@Override
		protected void onPreExecute() {
			// The dialog is indeterminate and cannot be cancelled, so it stays up until
			// onPostExecute.
			progress = ProgressDialog.show(EfaxSendActivity.this, null, getString(R.string.common_processing_msg), true, false);
		}

		@Override
		protected Integer doInBackground(String... numbers) {
			// The same credential header goes to every upload and to the final send.
			String header = "userLoginId:" + dm.getLoginID() + ";password:" + dm.getPwd() + ";";
			StringBuilder xml = new StringBuilder("<EfaxSendRequest><userid>").append(dm.getEfaxUserId())
					.append("</userid><faxNumber>").append(dm.getEfaxNumber()).append("</faxNumber><recipients>");
			// The numbers were already limited to digits with an optional leading "+", so they go
			// into the XML as they are.
			for (String number : numbers) xml.append("<recipient>").append(number).append("</recipient>");
			xml.append("</recipients><files>");
			for (int i = 0; i < pages.size(); i++) {
				String remoteName = new HttpEfaxAPIUtil(URL_EFAX_UPLOAD, header)
						.runUploadFile(pages.get(i), "fax_" + System.currentTimeMillis() + "_" + (i + 1));
				if (!Constants.release) Log.d("On-the-go", "EfaxSendActivity - page " + (i + 1) + " uploaded as: " + remoteName);
				// The first failed upload ends the task with null. errorMsg stays null, so only
				// the generic failure text is shown and the fax is never submitted.
				if (remoteName == null || remoteName.equals("")) return null;
				xml.append("<file>").append(remoteName).append("</file>");
			}
			xml.append("</files></EfaxSendRequest>");
			HttpEfaxAPIUtil sender = new HttpEfaxAPIUtil(URL_EFAX_SEND, header, xml.toString());
			int result = sender.runSendFile();
			errorMsg = sender.getErrorMsg();
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (progress != null && progress.isShowing()) progress.dismiss();
			// Only the result 1103 counts as success. A null result or any other value shows the
			// failure dialog.
			if (result != null && result == 1103) {
				new IosDialog(EfaxSendActivity.this).setMessage(R.string.efax_send_success)
						.setPositiveButton(getString(R.string.common_ok), v -> finish()).setCancelable(false).builder().show();
			} else {
				// A server message, when there is one, is added on a new line after the failure
				// text.
				showMessage(getString(R.string.efax_send_fail) + (errorMsg == null ? "" : "\n" + errorMsg));
			}
		}
	}
}
