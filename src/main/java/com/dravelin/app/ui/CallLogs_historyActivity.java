/*
 * Shows the call history for one phone number, filtered to all calls or to missed calls only.
 * onCreate takes the number and filter from the intent or saved state and stores a real number
 * under the "call_history_number" setting. It then reads that setting back, so a screen opened
 * without a number shows the last one viewed. onResume reads the setting again and calls
 * loadCallHistory, which pulls rows from DBAdapter, keeps those for that number, formats dates,
 * durations and type icons, and binds them with a SimpleAdapter. lookupContactName turns the
 * number into a phonebook name for the header, falling back to the number itself.
 */
package com.dravelin.app.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.text.format.DateUtils;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dravelin.app.R;
import com.dravelin.app.utils.SettingsStore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CallLogs_historyActivity extends Activity {

    com.dravelin.app.db.DBAdapter dbHelper;
    ArrayList historyItems;
    ArrayList displayItems = new ArrayList();
    ListView historyList;
    RegistrationState accountChooser;
    LinearLayout itemLayout;
    TextView contactNameView;
    Button callButton;
    Bundle extras;
    private SettingsStore prefs;
    
    String callType;
    String contactName;
    String number;

    /**
     * Cleared on every resume.
     */
    public static boolean refreshNeeded = false;
    
	/**
	 * Splits seconds into minutes and a remainder for the duration format string; for example, 125
	 * gives 2 and 5, while 45 gives 0 and 45.
	 */
	private String formatDuration(long elapsedSeconds) {
		long minutes = 0;
		long seconds = elapsedSeconds;

		if (seconds >= 60) {
			minutes = seconds / 60;
			seconds -= minutes * 60;
		}

        return getApplicationContext().getString(R.string.callDetailsDurationFormat, minutes, seconds);
	}

    /**
     * Returns the number unchanged when no phonebook entry matches.
     */
    public static String lookupContactName(String number, Context ctx) {

        String phonebookContactName = number;

        Uri phonebookContactUri = Contacts.Phones.CONTENT_FILTER_URL;
        String[] filterStr = {Contacts.Phones.NAME};

        try {
            // Looks up PhoneLookup by reflection. If the class or field is missing, the exception
            // is swallowed and the legacy Contacts.Phones filter URI with its NAME column stays in
            // use.
            Class cls = Class.forName("android.provider.ContactsContract$PhoneLookup");

            if (cls != null) {
                Field fld = cls.getField("CONTENT_FILTER_URI");

                if (fld != null) {
                    // The field is static, so the argument passed to get is ignored.
                    phonebookContactUri = (Uri) fld.get(phonebookContactUri);
                    filterStr = new String[] {"display_name"};    // PhoneLookup.DISPLAY_NAME
                }
            }
        }
        catch (Exception ex) {
        }

        // Encoded so that characters such as '+' survive as part of one path segment.
        Uri personUri = Uri.withAppendedPath(phonebookContactUri,	Uri.encode(number));
        Cursor cursor = ctx.getContentResolver().query(personUri, filterStr, null, null, null);

        // Only the first matching row's name is used.
        if (cursor.moveToFirst()) {
            phonebookContactName = cursor.getString(0);
        }

        cursor.close();

        return phonebookContactName;
    }	
    
    private void loadCallHistory(String number) {
    	    	
    	// Both lists are cleared so repeated resumes do not show rows from an earlier load twice.
    	displayItems.clear();
        historyItems.clear();
    	String type, name, date, callduration;
    	
    	// Each load pairs this open with the close after the adapter is bound.
    	dbHelper.open();
        // Each row is a list of columns. This method reads index 1 as the number, 2 as the call
        // time in milliseconds, 3 as the duration in seconds and 4 as the call type.
        ArrayList callRows = dbHelper.getCallLogs(number);

        for(int i=0; i<callRows.size(); i++){
        	
        	ArrayList historyItem = (ArrayList)callRows.get(i);	// get database row
        	
        	Map row = new HashMap();
        	// Exact string comparison, so a stored number formatted differently from the requested
        	// one is skipped.
        	if (historyItem.get(1).toString().equals(number)){
	        	type = historyItem.get(4).toString();
	        	name = historyItem.get(1).toString();	// number
	        	date = historyItem.get(2).toString();	// calldate
	        	callduration = historyItem.get(3).toString();
	        	
	        	long now = System.currentTimeMillis();
	        	// Relative time with minute resolution in abbreviated form. Non-numeric date or
	        	// duration text throws NumberFormatException, and nothing here catches it.
	        	CharSequence datefinal = DateUtils.getRelativeTimeSpanString(Long.parseLong(date), now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
	            
	        	callduration = formatDuration(Long.parseLong(callduration));
	        	
	        	row.put("nameView", name);
	        	row.put("dateView", "" + datefinal);
	        	row.put("smsView", callduration);
	        	row.put("numberView", historyItem.get(1).toString());
	        	
				// Type "1" is incoming, "2" outgoing and "3" missed; any other code leaves
				// typeView out of the row.
				if(type.equals("1"))
	        		row.put("typeView", Integer.toString(R.drawable.sym_call_incoming));
				else if(type.equals("2"))
	        		row.put("typeView", Integer.toString(R.drawable.sym_call_outgoing));
				else if(type.equals("3"))
	        		row.put("typeView", Integer.toString(R.drawable.sym_call_missed));
					
					
				// "All" keeps every row for the number, "Missed" keeps only type "3", and any
				// other filter value shows nothing.
				if(this.callType.equals("All"))
		        	displayItems.add(row);
				else if(this.callType.equals("Missed")){
					if(type.equals("3")){
						displayItems.add(row);
					}
				}
				}
        	}
        	
            // Built once after the loop; each from key maps, in order, to the view id at the same
            // position in to.
            String[] from = new String[] { "nameView", "dateView", "smsView",
                    "numberView", "typeView" };

            int[] to = new int[] { R.id.number, R.id.textView_date,
                    R.id.textView_duration, R.id.textView_remote,
                    R.id.image_calltype };

            SimpleAdapter adapter = new SimpleAdapter(this, displayItems,
                    R.layout.aa_calllog__item, from, to);

            historyList.setAdapter(adapter);
        	
        dbHelper.close();
    }

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		finish();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.aa_call_log_history);

        prefs = new SettingsStore(getApplicationContext());
        
        
        if(savedInstanceState == null){
        	extras = getIntent().getExtras();
        	
        	if(extras == null){
        		number = null;
        		callType = null;
        	}else{
        		number = extras.getString("STRING_NUMBER");
        		callType = extras.getString("STRING_CALLTYPE");
        	}
        }else{
        	// Values saved by onSaveInstanceState as strings come back through getSerializable,
        	// because String is Serializable.
        	number = (String)savedInstanceState.getSerializable("STRING_NUMBER");
        	callType = (String)savedInstanceState.getSerializable("STRING_CALLTYPE");
        }

        dbHelper = new com.dravelin.app.db.DBAdapter(this);
        historyItems = new ArrayList();
        
        // Only a real number overwrites the stored one; null or the text "null" keeps the last
        // number viewed.
        if(number != null && !number.equals("null")){
        	prefs.putString("call_history_number", number);
        }
        // Read back so the stored value is used either way, with "null" when nothing was ever
        // stored.
        number = prefs.getString("call_history_number", "null");
        contactName = lookupContactName(number, getApplicationContext());
        
        accountChooser = (RegistrationState)findViewById(R.id.accountChooserButton_callLog_history);
        itemLayout = (LinearLayout)findViewById(R.id.ll_callhistoryitem);
        contactNameView = (TextView)findViewById(R.id.call_history_text);
        contactNameView.setText(contactName);
        callButton = (Button)findViewById(R.id.btn_calllg_history_call);
        historyList = (ListView)findViewById(R.id.list_callloghistory);
        historyList.setVerticalFadingEdgeEnabled(true);
        
        callButton.setOnClickListener(new HistoryCallClickListener(this));
    }
 
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("STRING_NUMBER", number);
        outState.putString("STRING_CALLTYPE", callType);
    }

    @Override
    public void onResume() {
    	super.onResume();
    	
    	refreshNeeded = false;
    	
    	SettingsStore settings = new SettingsStore(getApplicationContext());
    	
    	// Read from settings again so the screen shows whichever number was stored last.
    	number = settings.getString("call_history_number", "null");
    	
    	this.loadCallHistory(number);
    }
}
