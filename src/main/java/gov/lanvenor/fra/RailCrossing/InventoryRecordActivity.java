/*
 * Shows a grade crossing's inventory record as five collapsible sections and, from the action bar,
 * downloads and opens the crossing's PDF report. onCreate reads the section data, crossing ID,
 * report address and target file name from the launching intent's extras, and initView hands the
 * section data to InventoryRecordAdapter. The PDF menu item first checks write access to external
 * storage. If that is missing, the answer arrives in onRequestPermissionsResult under request code
 * 1, which starts the same download. A worker thread saves the file under the Locator folder and
 * opens it in a PDF viewer through a FileProvider URI, posting any error toast back to the UI
 * thread.
 */
package gov.lanvenor.fra.RailCrossing;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InventoryRecordActivity extends Activity{
	
	private String crossingID;
    private InventoryRecordAdapter inventoryRecordAdapter;
    private ExpandableListView inventoryListView;
    private List<String> sectionList;
    private List<List<Pair>> detailList;
    
    /**
     * Report address and the name it is saved under in the Locator folder; both come from the
     * launching intent and are read by the download thread.
     */
    String download_file_url;
    String dest_file_name;
    int downloadedSize = 0;
    int totalSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		inventoryListView = findViewById(R.id.expandableListView);
		
        // Without extras the list gets no adapter and shows nothing; with them, mapList must hold
        // the Pair lists under the keys group1 to group5 that initView looks up.
        Bundle bundle = getIntent().getExtras();
        if ( bundle != null) {
            HashMap mapList = (HashMap)bundle.getSerializable("mapList");
            crossingID = (String)bundle.get("crossingId");
            download_file_url = (String)bundle.get("URL");
            dest_file_name = (String)bundle.get("fileName");
            this.initView(mapList);
            
        }
        
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	 /**
     * initialize View
     */
    private void initView(Map<String, List<Pair>> map){
        sectionList = new ArrayList<>();
        sectionList.add("Part I: Location and Classification Information");
        sectionList.add("Part II: Railroad Information");
        sectionList.add("Part III: Highway or Pathway Traffic Control Device Information");
        sectionList.add("Part IV: Physical Characteristics");
        sectionList.add("Part V: Public Highway Information");

        detailList = new ArrayList<>();
        detailList.add(map.get("group1"));
        detailList.add(map.get("group2"));
        detailList.add(map.get("group3"));
        detailList.add(map.get("group4"));
        detailList.add(map.get("group5"));

        inventoryRecordAdapter = new InventoryRecordAdapter(this,sectionList,detailList);
        inventoryListView.setAdapter(inventoryRecordAdapter);
    }
    
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.action_inventory, menu);
		return true;
	}
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    
        inventoryListView = null;
        inventoryRecordAdapter = null;
        sectionList = null;
        detailList = null;
    
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// pdf_open downloads at once when write access is already granted, otherwise asks for it
		// with request code 1; any other item falls through to the framework default.
		switch (item.getItemId()) {

		case android.R.id.home:
			this.onBackPressed();
			return true;
		case R.id.pdf_open:
			int permissionCheck = ContextCompat.checkSelfPermission(this,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

			if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
				downloadAndOpenPDF();
			} else {

				ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
			}
			
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1: {
			// An empty grantResults means the request was interrupted; in that case and on a
			// denial nothing happens until the menu item is tapped again.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				downloadAndOpenPDF();
			}
		}
		}
	}
    
    
    /**
     * The network and file work runs on a new thread because Android forbids network calls on the
     * main thread, and toasts go through runOnUiThread because they must be shown from the UI
     * thread.
     */
    void downloadAndOpenPDF() {
		
		new Thread(new Runnable() {
			private File file;
			// Set when the download fails, so its toast is not followed by the "no report" one.
			private boolean failed;

			@Override
			public void run() {

				// Three outcomes: a saved PDF is opened, a failed connection has already shown its
				// own toast, and a reply that was not a PDF shows the no-report message.
				if (hasDownloadFileSuccess(download_file_url)) {

					File pdfFolder = new File(Environment.getExternalStorageDirectory(), "Locator");
					File pdfFile = new File(pdfFolder, dest_file_name);
					// The file must lie under a path exposed by the
					// "gov.lanvenor.fra.RailCrossing.provider" FileProvider, or getUriForFile throws
					// IllegalArgumentException.
					final Uri path = FileProvider.getUriForFile(InventoryRecordActivity.this,
							"gov.lanvenor.fra.RailCrossing.provider", pdfFile);
					
					try {

						Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
						pdfIntent.setDataAndType(path, "application/pdf");
						// NO_HISTORY keeps the viewer out of the back stack once left, and the
						// read grant lets it open the content URI without storage permission of
						// its own.
						pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						startActivity(pdfIntent);

					}

					catch (ActivityNotFoundException e) {
						setTextError("PDF Reader application is not installed in your device");
					}
					

				} else if (!failed) {

					setTextError("No accident/collision report exists for the selected grade-crossing");

				}
			}

			void setTextError(final String message) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(InventoryRecordActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				});
			}

			boolean hasDownloadFileSuccess(String url) {
				try {

					url = url.replace("http://", "https://");
					URL fileUrl = new URL(url);
					HttpURLConnection urlConnection = (HttpURLConnection) fileUrl.openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.setDoOutput(false);
					urlConnection.connect();
					// Only a Content-Type containing pdf, such as application/pdf, counts as a
					// report; any other type, or none, skips saving and returns false after
					// disconnecting.
					if (urlConnection.getContentType() != null && urlConnection.getContentType().contains("pdf")) {

						String folder = Environment.getExternalStorageDirectory() + "/Locator/";

						try {
							File directory = new File(folder);

							directory.mkdirs();

							// createNewFile returns false for an existing file, which the
							// FileOutputStream below then overwrites from the start.
							this.file = new File(directory, dest_file_name);
							if (this.file.createNewFile()) {
								System.out.println("File is created!");
							} else {
								System.out.println("File already exists.");
							}

						} catch (IOException e) {
							e.printStackTrace();
						}

						FileOutputStream fos = new FileOutputStream(this.file);

						InputStream inputStream = urlConnection.getInputStream();
						totalSize = urlConnection.getContentLength();

						byte[] buffer = new byte[1024 * 1024];
						int bufferLength = 0;
						while ((bufferLength = inputStream.read(buffer)) > 0) {
							fos.write(buffer, 0, bufferLength);
							downloadedSize += bufferLength;

						}

						fos.close();
						return true;
					}

					urlConnection.disconnect();

				} catch (MalformedURLException e) {
				} catch (IOException e) {
					e.printStackTrace();
					failed = true;
					setTextError("Failed to open the link. Please check your internet connection.");
				} catch (Exception e) {
					// unknown other exceptions, such as a null URL
					e.printStackTrace();
					failed = true;
					setTextError("Failed to open the link. Please check your internet connection.");

				}
				return false;
			}

		}).start();

	}

}
