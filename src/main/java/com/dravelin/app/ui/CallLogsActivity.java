/*
 * Shows a call log list and keeps a shared, parsed copy of call records that arrive as XML.
 * parseCalls turns an XML document into rows of text keyed for list views, refilling the static
 * callRecords list that it also returns. onCreate sets up the layout and database helper. Each
 * onResume loads the SIP profile with database id 1, relaxes the thread policy, records this tab
 * in settings, wires the list listeners and starts LoadCallLogsTask. When HomeSIP.sipReady is set,
 * onResume also builds a per-user CDR URL, starts WebCdrTask and clears the flag so that request
 * runs once per signal.
 */
package com.dravelin.app.ui;

import android.annotation.TargetApi;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravelin.app.R;
import com.dravelin.app.api.SipProfile;
import com.dravelin.app.db.DBProvider;
import com.dravelin.app.utils.SettingsStore;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class CallLogsActivity extends ListActivity  {

    private InputMethodManager inputMethodManager;
    com.dravelin.app.db.DBAdapter dbHelper;
    static boolean loaded = false;
    public static boolean refreshing = false;
    ArrayList items;
    ListView listView;
    boolean dirty = false;
	private SipProfile sipProfile = null;
	static ArrayList callList;
	TextView emptyView;
	String webCdrUrl;

    /**
     * Shared by every caller of parseCalls: each call clears and refills this one list and returns
     * it, so a later parse replaces the rows a caller got from an earlier one.
     */
    static ArrayList callRecords = new ArrayList();

    public final static ArrayList callEntries = new ArrayList();

    /**
     * Row-map keys: nameKey holds the start date and time together, and durationKey holds the
     * durationCost text.
     */
    public static String nameKey = "nameView";
    public static String durationKey = "durationView";
    public static String notesKey = "notesView";

    /**
     * Returns the text of the first child when it is character data (a text or CDATA node). An
     * empty element, or one whose first child is another element, yields "?". A null element
     * throws, and parseCalls catches that.
     */
    public static String getElementText(Element elem) {
        Node child = elem.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;

            return cd.getData();
        }

        return "?";
    }

    public static ArrayList parseCalls (String xmlTxt) {

        ArrayList items = null;

        // Cleared up front, so a failed parse leaves the shared list empty or only partly filled.
        callRecords.clear();

        try {

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // keep external entities out of the parsed document
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException unsupported) {
                // the parser does not support these features
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource xml = new InputSource();
            xml.setCharacterStream(new StringReader(xmlTxt));
            Document doc = db.parse(xml);

            // Set only after the parse succeeds, so malformed XML makes the method return null.
            items = callRecords;

            // Searches all descendants, so a call element nested at any depth becomes a row.
            NodeList nodes =  doc.getElementsByTagName("call");

            for (int i=0; i<nodes.getLength(); i++) {

                Map map = new HashMap();

                Element elem = (Element)nodes.item(i);

                // item(0) is null when a call lacks this child. getElementText then throws and the
                // whole method returns null, although rows added before that stay in callRecords.
                Element info = (Element)elem.getElementsByTagName("number").item(0);
                String number = getElementText(info);
                map.put("numberView", number);

                info = (Element)elem.getElementsByTagName("callStartDate").item(0);
                String milliSecondsStr = getElementText(info);

                info = (Element)elem.getElementsByTagName("callStartTime").item(0);
                String duration = getElementText(info);
                // Two spaces join the parts: date "a" and time "b" give "a  b".
                map.put(nameKey, milliSecondsStr + "  " + duration);

                // The duration variable is reused here to hold the durationCost text.
                info = (Element)elem.getElementsByTagName("durationCost").item(0);
                duration = getElementText(info);
                map.put(durationKey, duration);

                callRecords.add(map);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            items = null;
        }
        
        return items;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}
	
	@Override
	public void onBackPressed(){
		// Back is handed to the parent activity, so this screen must be hosted inside one;
		// getParent() is null otherwise.
		getParent().onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aa_call_logs);

		dbHelper = new com.dravelin.app.db.DBAdapter(this);
		items = new ArrayList();

        emptyView = (TextView) findViewById(R.id.empty);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		SettingsStore settings = new SettingsStore(getApplicationContext());
		// onResume sets this flag back to false, so it is true only between creation and the first
		// resume.
		settings.putBoolean("callhistory", true);
		items = new ArrayList();
	}

	
	// Updates the data in the listview.
	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onResume() {
		super.onResume();

		sipProfile = SipProfile.getProfileFromDbId(this, 1L, DBProvider.ACCOUNT_PROJECTION);

		refreshing = false;
		// On API levels above 9 the UI thread policy is replaced by one that permits everything,
		// so disk or network access started from this thread raises no StrictMode violation.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		SettingsStore settings = new SettingsStore(getApplicationContext());
        // "0" records this tab; ContactsAc writes "2".
        settings.putString("tab_num", "0");
		settings.putBoolean("callhistory", false);

        listView = getListView();
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(new CallLogLongClickListener(this));
        listView.setVerticalFadingEdgeEnabled(true);

		if (HomeSIP.sipReady) {

            new LoadCallLogsTask(this).execute(new String[] {""});

			// Cleared before the CDR request starts, so later resumes only reload local logs until
			// something sets the flag again.
			HomeSIP.sipReady = false;
			webCdrUrl = settings.getString("webcdr", com.dravelin.app.config.AppConfig.WEBCDR_URL);	// get the URL that returns CDR records
			webCdrUrl = webCdrUrl.replace("u1s1er", sipProfile.getUsername()).trim();	// replace meta-token with username
			System.out.println("webcdr" + webCdrUrl);

			new WebCdrTask(this).execute(new String[] {webCdrUrl});
		}	else {

            new LoadCallLogsTask(this).execute(new String[] {""});
		}
	}

	/**
	 * Created with the instance, before onCreate runs, so onResume can attach it.
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new CallLogClickListener(this);
}
