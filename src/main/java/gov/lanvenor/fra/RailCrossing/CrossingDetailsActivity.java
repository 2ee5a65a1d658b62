/*
 * Shows one grade crossing's details, taken from the launching intent's "Attributes" extra, and
 * offers its inventory record, its collision report, an email contact and an emergency phone
 * number. onCreate loads a bundled X.509 certificate into the TrustManagerFactory in tmf, and both
 * HTTPS paths (the Volley queue and the PDF download) build their TLS context from it. buildSource
 * then fills the attribute and record lists plus crossingID and ens, and loadViews renders them,
 * again on each onResume. Tapping the first record fetches JSON that parseJsonObjectResponse
 * groups for InventoryRecordActivity. Tapping the second downloads a PDF on a worker thread and
 * opens it, with errors shown as toasts through setTextError.
 */
package gov.lanvenor.fra.RailCrossing;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.PhoneNumberUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class CrossingDetailsActivity extends Activity {

    /**
     * Assigned at the end of onCreate; toasts, dialogs and list taps read it, and these only run
     * after onCreate has returned.
     */
    private Context context;
    /**
     * Label/value rows for the top of the page, appended once by buildSource and drawn by
     * loadAttributeList.
     */
    private ArrayList<Pair<String, String>> attributes = new ArrayList<Pair<String, String>>();
    /**
     * Index 0 is the inventory record and index 1 the collision report, in the order buildSource
     * adds them; the records click listener depends on that order.
     */
    private ArrayList<Pair<String, String>> records = new ArrayList<Pair<String, String>>();
    /**
     * Emergency contact number from the POLCONT attribute, or an empty string when the attribute
     * is absent.
     */
    private String ens;
    /**
     * URL held by the most recently tapped record row, read later by the asynchronous Volley
     * response.
     */
    String reportUrl;
    /**
     * Set from the response's Content-Length during a download; this is -1 when the server sends
     * no length.
     */
    int totalSize;
    /**
     * Starts at zero and is never reset, so it totals the bytes written across every download this
     * activity makes.
     */
    int downloadedSize = 0;
    /**
     * Trusts only the certificate from the raw "fra" resource; every TLS context in this class is
     * initialised from its trust managers.
     */
    TrustManagerFactory tmf;
    /**
     * Written by the records listener before downloadAndOpenPDF runs, so both the immediate path
     * and the permission-callback path read the same name.
     */
    String dest_file_name;
    /**
     * Source URL of the collision report, set together with dest_file_name and read on the
     * download thread.
     */
    String download_file_url;

    /**
     * Taken from the CROSSING attribute; it fills the web-service filter, the download file names
     * and the email templates.
     */
    private String crossingID;

    /**
     * Builds the trust setup first, then copies the intent's attributes into lists and renders
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        // cert
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Reads a single X.509 certificate from the raw "fra" resource.
            InputStream caInput = getResources().openRawResource(R.raw.fra);
            Certificate ca = cf.generateCertificate(caInput);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A KeyStore must be loaded before use, and loading with null creates an empty store
            // that can take the certificate entry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            // After init, trust managers from tmf accept only server chains that lead to the one
            // stored certificate.
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);

        } catch (Exception e) {
        }

        System.out.println("CrossingDetailsActivity onCreate");
        // With no extras, nothing is built here; onResume still calls loadViews, which then shows
        // empty lists.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            //Hashmap to store attributes
            HashMap attributeMap = (HashMap) bundle.getSerializable("Attributes");
            //Map to store attributes
            Map<String, String> map = new HashMap<String, String>();
            // Copies entries into a String map. An entry with a non-String key or value throws
            // ClassCastException before put runs, so that entry alone is dropped and the rest are
            // kept.
            for (Object o : attributeMap.entrySet()) {
                Map.Entry pair = (Map.Entry) o;
                try {
                    map.put((String) pair.getKey(), (String) pair.getValue());
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                }
            }
            // Must run before loadViews, because the views are built from the lists and fields
            // that buildSource fills.
            buildSource(map);
            //Render the views on the page
            loadViews();
        }
        this.context = this;
    }

    /**
     * Network access must stay off the main thread, so the download runs on a new Thread. It reads
     * download_file_url and dest_file_name, which the caller sets before starting it.
     */
    void downloadAndOpenPDF() {
        new Thread(new Runnable() {
            // Assigned by hasDownloadFileSuccess to the destination under the Locator folder.
            private File file;
            // Set when the download fails, so its toast is not followed by the "no report" one.
            private boolean failed;

            public void run() {
                // On success, the same Locator/dest_file_name path is rebuilt and turned into a
                // content URI through the FileProvider authority, so the PDF viewer can read it
                // with the granted read permission.
                if (hasDownloadFileSuccess(download_file_url)) {
                    // Create file within Locator folder
                    File pdfFolder = new File(Environment.getExternalStorageDirectory(), "Locator");
                    File pdfFile = new File(pdfFolder, dest_file_name);
                    Uri path = FileProvider.getUriForFile(CrossingDetailsActivity.this, "gov.lanvenor.fra.RailCrossing.provider", pdfFile);
                    try {
                        Intent objIntent = new Intent(Intent.ACTION_VIEW);
                        objIntent.setDataAndType(path, "application/pdf");
                        objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        objIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // startActivity works from this worker thread; only the error toast needs
                        // the UI thread, and setTextError takes care of that.
                        startActivity(objIntent);
                    } catch (ActivityNotFoundException e) {
                        // A device with no app that handles application/pdf ends up here.
                        setTextError("PDF Reader application is not installed in your device");
                    }
                } else if (!failed) {
                    // A false result with failed still unset means the server answered without a
                    // PDF content type, or the URL could not be parsed. For example, an empty
                    // ACC_LINK gives "" and a MalformedURLException.
                    setTextError("No accident/collision report exists for the selected grade-crossing");
                }
            }

            // Returns true only after the whole body of a PDF response has been written to file.
            // It sets failed and shows its own toast on I/O or other errors.
            boolean hasDownloadFileSuccess(String fileURLString) {
                //set the download URL, a url that points to a file on the internet
                //this is the file to be downloaded
                try {
                    // A fresh TLS context built from tmf for each download, so the connection
                    // trusts only the bundled certificate.
                    SSLContext context = SSLContext.getInstance("TLS");
                    context.init(null, tmf.getTrustManagers(), null);

                    URL fileUrl = new URL(fileURLString.replace("http://", "https://"));
                    HttpsURLConnection connection = (HttpsURLConnection) fileUrl.openConnection();
                    connection.setSSLSocketFactory(context.getSocketFactory());
                    connection.setRequestMethod("GET");
                    // A plain GET with no request body.
                    connection.setDoOutput(false);
                    connection.connect();

                    String contentType = connection.getContentType();
                    // Any content type containing "pdf", such as "application/pdf", is accepted. A
                    // null or other type disconnects and returns false, which leads to the "no
                    // report" toast.
                    if (contentType != null && contentType.contains("pdf")) {
                        String extStorageDirectory = Environment.getExternalStorageDirectory()
                                .toString();
                        String folder = extStorageDirectory + "/Locator/";

                        try {
                            File fileFolder = new File(folder);
                            // Creates the Locator folder and any missing parents; the result is
                            // ignored because an existing folder is fine.
                            fileFolder.mkdirs();

                            file = new File(fileFolder, dest_file_name);
                            // An existing file is kept here, and the FileOutputStream below then
                            // truncates and overwrites it.
                            if (file.createNewFile()) {
                                System.out.println("File is created!");
                            } else {
                                System.out.println("File already exists.");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // file is assigned before createNewFile can throw, so the stream is still
                        // opened on that path after a caught IOException.
                        FileOutputStream fileOutput = new FileOutputStream(file);
                        InputStream inputStream = connection.getInputStream();

                        //this is the total size of the file
                        totalSize = connection.getContentLength();

                        //create a buffer...
                        byte[] buffer = new byte[1024 * 1024];
                        // A 1 MiB buffer is filled per read; read returns -1 at end of stream,
                        // which ends the loop.
                        int bufferLength = 0;

                        while ((bufferLength = inputStream.read(buffer)) > 0) {
                            fileOutput.write(buffer, 0, bufferLength);
                            downloadedSize += bufferLength;
                        }
                        //close the output stream when complete //
                        fileOutput.close();
                        // Reaching this line means the full body was copied and the output stream
                        // closed.
                        return true;
                    } else {
                        // Non-PDF responses release the connection without reading the body.
                        connection.disconnect();
                        return false;
                    }
                } catch (MalformedURLException e) {
                } catch (final IOException e) {
                    // Setting failed stops run from adding the "no report" toast after this one.
                    failed = true;
                    setTextError("Failed to open the link. Please check your internet connection.");
                } catch (Exception e) {
                    failed = true;
                    setTextError("Failed to open the link. Please check your internet connection.");
                }
                // A MalformedURLException reaches here without setting failed, so run then shows
                // the "no report" toast.
                return false;
            }
        }).start();
    }

    /**
     * Posts the toast to the UI thread, so the download thread and the Volley callbacks can all
     * call it.
     */
    void setTextError(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * Loads the views listing the facility attributes in the LinearLayout
     */
    private void loadAttributeList() {
        //Add facility attributes to linear layout as list items
        LinearLayout attributesLayout = findViewById(R.id.attributes_view);
        // loadViews runs in onCreate and again in every onResume, so clearing first keeps the rows
        // from being added twice.
        attributesLayout.removeAllViews();

        for (Pair<String, String> keyPair : attributes) {
            // One inflated list_item per pair: the left value is the title and the right value is
            // the content.
            LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item, null);
            TextView attributeTitle = linearLayout.findViewById(R.id.list_item_title);
            TextView attributeContent = linearLayout.findViewById(R.id.list_item_content);
            attributeTitle.setText(keyPair.getLeft());
            attributeContent.setText(keyPair.getRight());
            attributesLayout.addView(linearLayout);
        }
    }

    /**
     * Loads list items and sets up click listeners that allow views for displaying additional information
     */
    private void loadViews() {

        //Add Attributes
        loadAttributeList();

        //Set up clickable "View" list items for Crossing Records (Inventory & Collision Report)
        final ListView recordsListView = findViewById(R.id.records_listView);
        // Two rows, "Inventory Record" and "Collision Report", each showing a "View" accessory.
        recordsListView.setAdapter(new ArrayAdapterWithAccessory(this, this.records, "View"));
        recordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored in a field so the Volley response, which arrives later, can pass it on as
                // the "URL" extra.
                reportUrl = records.get(position).getRight();
                // Position 0 is always the inventory record, because buildSource adds it before
                // the collision report.
                if (position == 0) {
                    //go to the inventory record activity
                    //fetch inventory record from GCIS

                    RequestQueue queue = null;
                    // A new request queue for each tap, whose HurlStack uses a socket factory
                    // built from tmf. If that setup throws, queue stays null.
                    try {
                        // cert
                        SSLContext context = SSLContext.getInstance("TLS");
                        context.init(null, tmf.getTrustManagers(), null);
                        queue = Volley.newRequestQueue(getBaseContext(), new HurlStack(null, context.getSocketFactory()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // crossingID goes inside single quotes in an OData $filter, with spaces
                    // encoded as %20. parseJsonObjectResponse then reads the first element of the
                    // reply's "value" array.
                    String url = "https://safetydata.fra.lanvenor.gov/MasterWebService/PublicApi/GCIS/v1/odata/Crossings?token=YOUR_API_TOKEN&format=json&$filter=CrossingId%20eq%20'" + crossingID + '\'';

                    // Request a JSON response from the provided URL.
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                            (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    System.out.println("GIS Server Response: " + response.toString());

                                    // Volley delivers this on the main thread, so the mapping and
                                    // the startActivity call run there.
                                    Map<String, List<Pair>> mapList = parseJsonObjectResponse(response);
                                    final Intent intent = new Intent(CrossingDetailsActivity.this, InventoryRecordActivity.class);
                                    intent.putExtra("crossingId", crossingID);
                                    intent.putExtra("URL", reportUrl);
                                    // The file name the inventory screen is given comes from the
                                    // string template with crossingID filled in.
                                    intent.putExtra("fileName", String.format(getResources()
                                            .getString(R.string.download_file_name_template), crossingID));
                                    // The grouped pairs travel as a serialized extra keyed
                                    // "mapList".
                                    intent.putExtra("mapList", (Serializable) mapList);
                                    startActivity(intent);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    System.out.println("Bad Response is: " + error.getMessage());
                                    // Network failures and non-success responses share this one
                                    // toast.
                                    setTextError("Errors happened or no report available.");
                                }
                            });

                    // Add the request to the RequestQueue.
                    queue.add(jsonObjectRequest);

                } else {
                    //otherwise it is a collision report: download it and open it as a PDF
                    download_file_url = reportUrl;
                    // The collision PDF's local name comes from its own template with crossingID
                    // filled in.
                    dest_file_name = String.format(getResources()
                            .getString(R.string.download_accident_file_name_template), crossingID);
                    // Writing to external storage needs this permission. Without it, the request
                    // below uses code 1, and onRequestPermissionsResult starts the download once
                    // it is granted.
                    int permissionCheck = ContextCompat.checkSelfPermission(CrossingDetailsActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        downloadAndOpenPDF();
                    } else {
                        ActivityCompat.requestPermissions(CrossingDetailsActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1);
                    }
                }

            }
        });

        //Set up an email listview
        final ListView emailListView = findViewById(R.id.email_listView);
        // A single row that shows the configured email address and an "Email" accessory.
        ArrayList<Pair<String, String>> emailList = new ArrayList<Pair<String, String>>();
        emailList.add(new Pair<String, String>("Email", getResources().getString(R.string.email)));
        emailListView.setAdapter(new ArrayAdapterWithAccessory(this, emailList, "Email"));
        emailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows a warning dialog first; the email is only composed if the user presses OK.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle(context.getResources().getString(R.string.warning_title));
                alertDialog.setMessage(context.getResources().getString(R.string.warning_email));
                alertDialog.setNeutralButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Email to that address using email client
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        // Recipient, subject and body come from resources, and the subject and
                        // body have crossingID filled in.
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email)});
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(getResources()
                                .getString(R.string.email_title_template), crossingID));
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(getResources()
                                .getString(R.string.email_body_template), crossingID));
                        emailIntent.setType("text/html");
                        // The chooser lets the user pick any app that handles ACTION_SEND for this
                        // type.
                        startActivity(Intent.createChooser(emailIntent, "Send mail"));
                    }
                }).setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }

        });

        //Set up emergency notification system listview
        ListView ensListView = findViewById(R.id.ens_listView);
        // Both sides of the pair hold the same formatted ENS text.
        ArrayList<Pair<String, String>> ensList = new ArrayList<Pair<String, String>>();
        ensList.add(new Pair<String, String>("ENS: " + PhoneNumberUtils.formatNumber(ens), "ENS: " + PhoneNumberUtils.formatNumber(ens)));
        ensListView.setAdapter(new ArrayAdapterWithAccessory(this, ensList, "Call"));
        ensListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ACTION_DIAL only opens the dialer with the number filled in, so the user still
                // places the call.
                final Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + ens));
                startActivity(intent);
            }
        });
    }

    /**
     * Turns the first crossing in the reply into lists group0 to group5 of (title, value) pairs.
     * Titles and JSON keys come in order from the raw "mappings" plist, and Utils.mapingValue
     * resolves each value using "value_mappings". An exception in the mapping block stops the
     * work, and the groups finished so far are still returned.
     */
    private Map<String, List<Pair>> parseJsonObjectResponse(JSONObject jsonResponse) {
        Map<String, List<Pair>> mapList = new HashMap<String, List<Pair>>();
        // If the "value" array is missing or empty, this empty object stays in place after the
        // toast, and the mapping still runs against it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = jsonResponse.getJSONArray("value").getJSONObject(0);
            String crossingId = jsonObject.get("CrossingId").toString();
            System.out.println(crossingId);
        } catch (Exception e) {
            setTextError("Errors happened or no report available.");
            e.printStackTrace();
        }
        try {
            NSDictionary mappings = (NSDictionary) PropertyListParser.parse(getResources()
                    .openRawResource(R.raw.mappings));
            NSDictionary valueMappings = (NSDictionary) PropertyListParser.parse(getResources()
                    .openRawResource(R.raw.value_mappings));
            // group 0
            String group0 = mappings.objectForKey("group0").toString();
            System.out.println("name: " + group0);
            // Each plist entry is a dictionary with "title" and "key"; an entry missing either
            // throws and ends the mapping.
            NSObject[] groupZero = ((NSArray) mappings.objectForKey("group0")).getArray();
            System.out.println("length: " + groupZero.length);
            List<Pair> group0List = new ArrayList<>();
            for (NSObject groupItem : groupZero) {
                NSDictionary groupItemDict = (NSDictionary) groupItem;
                System.out.println("label: " + groupItemDict.objectForKey("title"));
                String label = groupItemDict.objectForKey("title").toString();
                String subkey = groupItemDict.objectForKey("key").toString();
                String value = Utils.mapingValue(subkey, valueMappings, jsonObject);
                group0List.add(new Pair(label, value));
                // The same list is put again on every pass, so an empty group array leaves no
                // "group0" key at all.
                mapList.put("group0", group0List);
            }

            // group1
            NSObject[] group1Info = ((NSArray) mappings.objectForKey("group1")).getArray();
            List<Pair> group1List = new ArrayList<>();
            for (NSObject group1Item : group1Info) {
                NSDictionary group1ItemDict = (NSDictionary) group1Item;
                System.out.println("label: " + group1ItemDict.objectForKey("title"));
                String label = group1ItemDict.objectForKey("title").toString();
                String subkey = group1ItemDict.objectForKey("key").toString();
                String value = Utils.mapingValue(subkey, valueMappings, jsonObject);

                // The resolved value is replaced by its entry in the county_lookup JSON. A value
                // that has no entry throws JSONException, which is caught here, and the value
                // stays as it was.
                if (label.equals("City / Municipality")) {
                    try {
                        JSONObject countyLookup = new JSONObject(loadJSONFromAsset());
                        value = countyLookup.get(value).toString();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                // Code "2" becomes "No". Code "1" becomes "Yes. " followed by the non-empty
                // SepRr1..SepRr4 fields joined with ", ". For example, with SepRr1 "X", SepRr2 "Y"
                // and the others empty, the result is "Yes. X, Y".
                if (subkey.equals("SepInd") && value.equals("2")) {
                    value = "No";
                }
                if (subkey.equals("SepInd") && value.equals("1")) {
                    StringBuilder sb = new StringBuilder("Yes. ");
                    if (!"".equals(jsonObject.get("SepRr1")))
                        sb.append(jsonObject.get("SepRr1"));
                    if (!"".equals(jsonObject.get("SepRr2")))
                        sb.append(", " + jsonObject.get("SepRr2"));
                    if (!"".equals(jsonObject.get("SepRr3")))
                        sb.append(", " + jsonObject.get("SepRr3"));
                    if (!"".equals(jsonObject.get("SepRr4")))
                        sb.append(", " + jsonObject.get("SepRr4"));
                    value = sb.toString();
                }
                // The same expansion for SameInd, using the SameRr1..SameRr4 fields.
                if (subkey.equals("SameInd") && value.equals("2")) {
                    value = "No";
                }
                if (subkey.equals("SameInd") && value.equals("1")) {
                    StringBuilder sb = new StringBuilder("Yes. ");
                    if (!"".equals(jsonObject.get("SameRr1")))
                        sb.append(jsonObject.get("SameRr1"));
                    if (!"".equals(jsonObject.get("SameRr2")))
                        sb.append(", " + jsonObject.get("SameRr2"));
                    if (!"".equals(jsonObject.get("SameRr3")))
                        sb.append(", " + jsonObject.get("SameRr3"));
                    if (!"".equals(jsonObject.get("SameRr4")))
                        sb.append(", " + jsonObject.get("SameRr4"));
                    value = sb.toString();
                }

                // For division, subdivision and branch, this placeholder value is shown as "None".
                if ((subkey.equals("RrDiv") || subkey.equals("RrSubDiv") || subkey.equals("Branch")) && value.equals("#N\\\\A")) {
                    value = "None";
                }

                if (subkey.equals("SepInd") && value.equals("2")) {
                    value = "No";
                }
                if (subkey.equals("SepInd") && value.equals("1")) {
                    StringBuilder sb = new StringBuilder("If Yes, Provide Crossing Number ");
                    if (!"".equals(jsonObject.get("XngAdjNo")))
                        sb.append(jsonObject.get("XngAdjNo"));
                    value = sb.toString();
                }
                group1List.add(new Pair(label, value));
                mapList.put("group1", group1List);
            }
            // group2
            NSObject[] group2Info = ((NSArray) mappings.objectForKey("group2")).getArray();
            List<Pair> group2List = new ArrayList<>();
            for (NSObject group2Item : group2Info) {
                NSDictionary group2ItemDict = (NSDictionary) group2Item;
                System.out.println("label: " + group2ItemDict.objectForKey("title"));
                String label = group2ItemDict.objectForKey("title").toString();
                String subkey = group2ItemDict.objectForKey("key").toString();
                String value = Utils.mapingValue(subkey, valueMappings, jsonObject);
                // Drops the last two characters of these counts, so "12.0" becomes "12". A value
                // shorter than two characters throws, which ends the mapping of the remaining
                // groups.
                if (subkey.equals("NghtThru") || subkey.equals("TotalSwt") || subkey.equals("TotalLtr") || subkey.equals("YearTrnMov")) {
                    value = value.substring(0, value.length() - 2);
                }
                group2List.add(new Pair(label, value));
                mapList.put("group2", group2List);
            }
            // group3
            NSObject[] group3Info = ((NSArray) mappings.objectForKey("group3")).getArray();
            List<Pair> group3List = new ArrayList<>();
            for (NSObject group3Item : group3Info) {
                NSDictionary group3ItemDict = (NSDictionary) group3Item;
                System.out.println("label: " + group3ItemDict.objectForKey("title"));
                String label = group3ItemDict.objectForKey("title").toString();
                String subkey = group3ItemDict.objectForKey("key").toString();
                String value = Utils.mapingValue(subkey, valueMappings, jsonObject);
                // An "N/A" date for this key is shown as "Not Required".
                if (subkey.equals("AwdIDate") && value.equals("N/A")) {
                    value = "Not Required";
                }
                group3List.add(new Pair(label, value));
                mapList.put("group3", group3List);
            }
            // group4
            NSObject[] group4Info = ((NSArray) mappings.objectForKey("group4")).getArray();
            List<Pair> group4List = new ArrayList<>();
            for (NSObject group4Item : group4Info) {
                NSDictionary group4ItemDict = (NSDictionary) group4Item;
                System.out.println("label: " + group4ItemDict.objectForKey("title"));
                String label = group4ItemDict.objectForKey("title").toString();
                String subkey = group4ItemDict.objectForKey("key").toString();
                String value = Utils.mapingValue(subkey, valueMappings, jsonObject);
                group4List.add(new Pair(label, value));
                mapList.put("group4", group4List);
            }

            // group5
            NSObject[] group5Info = ((NSArray) mappings.objectForKey("group5")).getArray();
            List<Pair> group5List = new ArrayList<>();
            for (NSObject group5Item : group5Info) {
                NSDictionary group5ItemDict = (NSDictionary) group5Item;
                System.out.println("label: " + group5ItemDict.objectForKey("title"));
                String label = group5ItemDict.objectForKey("title").toString();
                String subkey = group5ItemDict.objectForKey("key").toString();
                String value = Utils.mapingValue(subkey, valueMappings, jsonObject);
                group5List.add(new Pair(label, value));
                mapList.put("group5", group5List);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result can be partial or empty; the inventory screen receives whatever groups were
        // completed.
        return mapList;
    }

    /**
     * Uses the facility attributes stored in the input map to build the attribute and record lists
     * shown on the page, and remembers the crossing id and ENS number.
     */
    private void buildSource(Map<String, String> attributeMap) {

        //CROSSING ID
        crossingID = attributeMap.get("CROSSING");
        // crossingID is null when the CROSSING attribute is missing, and that null appears in the
        // row and in later requests.
        attributes.add(new Pair<String, String>("CROSSING ID", crossingID));

        //RAILROAD
        attributes.add(new Pair<String, String>("Railroad", attributeMap.get("RAILROAD")));

        //STREET
        String street;
        // A non-empty STREET is preferred, then a non-empty HIGHWAY, and otherwise the field is
        // left blank.
        if (attributeMap.get("STREET") != null && !attributeMap.get("STREET").isEmpty()) {
            street = attributeMap.get("STREET");
        } else if (attributeMap.get("HIGHWAY") != null && !attributeMap.get("HIGHWAY").isEmpty()) {
            street = attributeMap.get("HIGHWAY");
        } else {
            street = "";
        }
        attributes.add(new Pair<String, String>("Street Name", street));

        //Crossing Type
        String crossingTypeCode = attributeMap.get("TYPEXING") == null ? "" : attributeMap.get("TYPEXING").trim();
        // The code is trimmed before matching, so " 3 " maps to "Public"; a missing or
        // unrecognised code maps to "Unknown".
        String crossingType =
                crossingTypeCode.equals("3") ? "Public" :
                        crossingTypeCode.equals("2") ? "Private" :
                                crossingTypeCode.equals("1") ? "Pedestrian" :
                                        "Unknown";
        attributes.add(new Pair<String, String>("Type", crossingType));

        //Quiet Zone
        String whistlebanCode = attributeMap.get("WHISTBAN") == null ? "" : attributeMap.get("WHISTBAN").trim();
        // Quiet-zone codes 0 to 3 map to labels, the last one using an en dash; anything else maps
        // to "Unknown".
        String whistleban =
                whistlebanCode.equals("0") ? "No" :
                        whistlebanCode.equals("1") ? "24 Hour" :
                                whistlebanCode.equals("2") ? "Partial" :
                                        whistlebanCode.equals("3") ? "Chicago Exempt \u2013 No Horn" :
                                                "Unknown";
        attributes.add(new Pair<String, String>("Quiet Zone", whistleban));

        //Milepost
        String milepost = attributeMap.get("MILEPOST") == null ? "" : attributeMap.get("MILEPOST");
        attributes.add(new Pair<String, String>("Milepost", milepost));

        //Crossing Record Urls
        String inventoryUrl = attributeMap.get("INV_LINK") == null ? "" : attributeMap.get("INV_LINK");
        // A missing link is stored as "". For the collision report, that empty URL leads to the
        // "no report" toast.
        records.add(new Pair<String, String>("Inventory Record", inventoryUrl));
        String collisionReportUrl = attributeMap.get("ACC_LINK") == null ? "" : attributeMap.get("ACC_LINK");
        records.add(new Pair<String, String>("Collision Report", collisionReportUrl));
        System.out.println("Inventory Record: " + inventoryUrl);
        System.out.println("Collision Report: " + collisionReportUrl);


        //Emergency Notification System
        ens = attributeMap.get("POLCONT") == null ? "" : attributeMap.get("POLCONT");

    }

    /**
     * Drops the references to the lists and identifiers when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        attributes = null;
        records = null;
        ens = null;
        crossingID = null;
    }

    /**
     * Rebuilds every list and listener each time the activity comes back to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            // The action bar's Up button behaves like the system Back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 1 matches the request made from the collision-report tap. A denial, or an empty
            // result from a cancelled request, starts nothing.
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadAndOpenPDF();
                }
            }
        }
    }

    /**
     * Reads the raw county_lookup resource in one read into a buffer sized by available(), and
     * returns it as UTF-8 text, or null on IOException.
     */
    private String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getResources().openRawResource(R.raw.county_lookup);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

}
