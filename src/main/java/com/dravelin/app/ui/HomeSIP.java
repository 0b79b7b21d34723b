/*
 * Hosts the app's main tabbed screen and ties it to a SIP background service. On creation it
 * copies account values from SipAccountConfig into stored preferences, builds five tabs with the
 * Dialer selected, and registers a receiver for a restart broadcast. On resume it runs a one-time
 * LoginTask, and on later resumes it binds to the SIP service and starts it on a separate thread.
 * Static fields hold the service handle and flags read by other classes, and the constructor
 * records the latest instance for getInstance. Back and menu actions first read one byte from the
 * private file "abc.txt", and a value other than 0 or end-of-file blocks them with a "Please
 * disconnect the call first" alert.
 */
package com.dravelin.app.ui;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelin.app.R;
import com.dravelin.app.config.SipAccountConfig;
import com.dravelin.app.api.ISipService;
import com.dravelin.app.api.SipProfile;
import com.dravelin.app.utils.AppLog;
import com.dravelin.app.utils.SettingsStore;
import com.dravelin.app.utils.SetupHelper;

import java.io.FileInputStream;
import java.util.ArrayList;

public class HomeSIP extends TabActivity {
    /**
     * Set by the constructor, so getInstance returns the most recently constructed activity, or
     * null before any exists.
     */
    private static HomeSIP instance;
	/**
	 * Only a non-null value lets disconnectCall change registration and onDestroy unbind.
	 */
	public static ISipService sipService;
    public static boolean sipEnabled; 
    public static boolean sipReady; 
    /**
     * The same object is passed to bindService in onResume and to unbindService in onDestroy,
     * which must match.
     */
    ServiceConnection serviceConnection = new SipServiceConnection(this);    
    /**
     * Registered for APP_RESTART in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver restartReceiver = new RestartReceiver(this);
    public static boolean connected;
    public static int splashStatus;
    /**
     * Read from the "number_call" launch extra on a fresh start, or from saved state when
     * recreated.
     */
    String numberToCall;
    SettingsStore prefs;
    SetupHelper setupHelper;
    Bundle extras;
    /**
     * Must be assigned before updateProfile runs, which dereferences it without a null check.
     */
    SipProfile profile;

    public HomeSIP() { HomeSIP.instance = this; }

    public static HomeSIP getInstance() { return instance; }
    
    /**
     * Inflates tab_custom with no parent; res is used as the title's background, so the selector
     * drawable styles the indicator.
     */
    private static View createTabView(final Context context, final String text, int res) {
        final View view = LayoutInflater.from(context).inflate(R.layout.tab_custom, null, false);
        final TextView tv = (TextView) view.findViewById(R.id.tabTitleText);
        tv.setBackgroundResource(res);
        tv.setText(text);
        return view;
    }  

    /**
     * The OK listener receives both the message and the dialog; Cancel only dismisses it.
     */
    private void  showAlert(String msg)
    {
    	 final Dialog alert = new Dialog(this);
			alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alert.setContentView(R.layout.dialog);
				  
			TextView msgTv = (TextView)alert.findViewById(R.id.tv_alert_title);
			Button okBtn = (Button) alert.findViewById(R.id.btn_alert_ok);
			Button cancelBtn = (Button) alert.findViewById(R.id.btn_alert_cancel);
			
			msgTv.setText(msg);
			
			//Click event handler of OK button.
			okBtn.setOnClickListener(new DialogActionListener(this, msg, alert));
			 
			//Click event handler of Cancel button.
			cancelBtn.setOnClickListener(new DialogDismissClickListener(this, alert));
						
			// present dialog
			alert.show();
    }
    
    /**
     * Runs SipServiceStarter on its own thread named "StartSip", so onResume does not wait for
     * service startup.
     */
    final void startSip() {
    	
        Thread th = new SipServiceStarter(this, "StartSip");
        th.start();
    }
    
    /**
     * A RemoteException is printed and ignored, so the unregister broadcast and finish still
     * happen when the service call fails or no service is set.
     */
    final void disconnectCall() {
        AppLog.debug("HomeSIP", "True disconnection...");        
        if (sipService != null) {
            try {
                sipService.setAccountRegistration(1, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Names this activity as the "outgoing_activity" component in the broadcast.
        Intent intent = new Intent("com.dravelin.app.service.ACTION_OUTGOING_UNREGISTER");
        ComponentName name = new ComponentName(HomeSIP.this, HomeSIP.class);
        intent.putExtra("outgoing_activity", name);
        sendBroadcast(intent);        
        finish();
    }
    
    /**
     * A profile id of -1 skips all changes and the database write. Config strings are trimmed and
     * parsed, so a non-numeric value throws NumberFormatException; null values fall back to expiry
     * 1800, RTP port 4000 and 5 retries.
     */
    final void updateProfile() {
    	
        if (profile.id != -1L) {
	        if(SipAccountConfig.expiry != null){ 
	        	profile.expiry = Integer.parseInt(SipAccountConfig.expiry.trim()); 
	        }else{
	        	profile.expiry = 1800; 
	        }
	                
	        if(SipAccountConfig.rtpPort != null){
	        	profile.rtpPort = Integer.parseInt(SipAccountConfig.rtpPort.trim());
	        }else{
	        	profile.rtpPort = 4000;
	        }
        
	        // sipServer is trimmed with no null check, so it must be set.
	        profile.registrarUri = "sip:"+SipAccountConfig.sipServer.trim();
	        if(SipAccountConfig.retries != null)
	        	profile.retries = Integer.parseInt(SipAccountConfig.retries.trim());
	        else
	        	profile.retries = 5;
        
	        // Splitting on ':' gives the host at index 1, e.g. "sip:h:5060" gives
	        // ["sip","h","5060"] and host[1] is "h".
	        String[] host = profile.registrarUri.split(":");
	        String cid = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("caller_id","");
	        // An empty or missing caller_id preference leaves profile.callerId as it was. For
	        // example, "Desk" with username "a b" gives "Desk <sip:a%20b@h>".
	        if (cid != null && cid.length() > 0) {
	            profile.callerId = cid + " <sip:" + Uri.encode(profile.username) + "@" + host[1].trim() + ">";
	        }
	        
	        //Set VPN parameter.
	        if (SipAccountConfig.vpn.trim().equalsIgnoreCase("on")) {
	            String proxyUri[] = { "sip:" + SipAccountConfig.proxyUri };
	            profile.outboundProxies = proxyUri;        
	        } else {
	            profile.outboundProxies = null;
	        }
	        
	        // Writes to the provider row whose id is appended to SipProfile.contentUri.
	        getContentResolver().update(
	                    ContentUris.withAppendedId(SipProfile.contentUri, profile.id),
	                    profile.toContentValues(), null, null);	
        }
	}
   
   /**
    * The flag is read before it is set, so runFirstSetup runs only while "has_already_setup" is
    * still false in stored preferences.
    */
   protected void markSetupDone() {
        boolean firstSetup = !prefs.getPreference("has_already_setup", false);
        prefs.setPreference("has_already_setup", true);

        if (firstSetup) {
        	prefs.runFirstSetup();
        }
    }
   
   public void finish() {
       super.finish();
   }
   
    /**
     * When "tab_num" is "4" the Dialer tab (index 1) is selected instead of showing any alert.
     */
    public void onBackPressed() {   	
    	int val=0;
    	  
    	if("4".equals(prefs.getPreference("tab_num", "1")))
    	{
    		HomeSIP.getInstance().getTabHost().setCurrentTab(1);    		
    	}
    	else
    	{
    		prefs.getPreference("back", false);
    		try
        	{
		    	// A missing or unreadable file is caught, leaving val at 0.
		    	FileInputStream file=openFileInput("abc.txt");
		        val=file.read();
		        file.close();	    
        	}
        	catch(Exception e)
        	{
        		System.out.println("exception in siphome file");
        	}

        	// 0 and -1 (an empty file) both count as clear, giving the explanation alert.
        	if(val==0 || val==-1) {
        	showAlert(getString(R.string.disconnect_and_incoming_explaination));  
        	} else {
        		showAlert("Please disconnect the call first");   
        	}
    	} 	
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
     // Set the home content view
     	setContentView(R.layout.aa_home_tab);
        
        // Copies Splash's status into this class's static field.
        splashStatus = Splash.splashStatus;
        connected = false;
        
        if (savedInstanceState == null) {
            extras= getIntent().getExtras();
            if(extras == null) { numberToCall = null;
            } else { numberToCall = extras.getString("number_call"); }
        } else {
            numberToCall = (String) savedInstanceState.getSerializable("number_call");
        }
        
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
              
        setupHelper = new SetupHelper(this);
        prefs = new SettingsStore(this);
		// A non-null ptime gates the copy; vpn, newKey and pref are trimmed unchecked, so they
		// must also be non-null here.
		if (SipAccountConfig.ptime != null ){
		  System.out.println("Sip home :: if");
		  prefs.setPreference("ptime", SipAccountConfig.ptime.trim());
		  prefs.setPreference("vpn", SipAccountConfig.vpn.trim());
	      prefs.setPreference("newkey", SipAccountConfig.newKey.trim());
		  prefs.setPreference("en_pref", SipAccountConfig.enPref);
		  prefs.setPreference("pref", SipAccountConfig.pref.trim());
		  prefs.setPreference("webcdr", SipAccountConfig.webCdr);
		  setupHelper.applyDefaults();
		  if(SipAccountConfig.sprt != null) prefs.setPreference("sprt", SipAccountConfig.sprt);
	      // The RTP port is stored under the key "rtrp".
	      if(SipAccountConfig.rtpPort != null) prefs.setPreference("rtrp", SipAccountConfig.rtpPort);
	      prefs.setPreference("balance", SipAccountConfig.balance);
		}
		 // Tabs are added in order, giving indexes 0 Recents, 1 Dialer, 2 Contacts, 3 Settings, 4
		 // Exit; the Exit tab's tag is "tab4".
		 final TabHost tabHost = getTabHost();
		 tabHost.setBackgroundResource(android.R.color.black);
		 
		// Create a custom View for Tab Title
	     View tab1 = createTabView(this, "Recents", R.drawable.ic_tab_recents_selector);		                
		 // Tab for Call Logs
		 final Intent intent1 = new Intent().setClass(this, CallLogsActivity.class);
	     TabSpec tspec1 = tabHost.newTabSpec("tab1")
				.setIndicator(tab1)
				.setContent(intent1);
	     tabHost.addTab(tspec1);
	     
	  // Create a custom View for Tab Title
	     final Intent intent2 = new Intent().setClass(this, Dialerpage.class);     
	     View tab2 = createTabView(this, "Dialer", R.drawable.ic_tab_dialer_selector);
	     TabSpec tspec2 = tabHost.newTabSpec("tab2")
	              .setIndicator(tab2)
	    		  .setContent(intent2);
	     
	     tabHost.addTab(tspec2);     
	     
	     
	     // Create a custom View for Tab Title
	     final Intent intent3 = new Intent().setClass(this, ContactsAc.class);
	     View tab3 = createTabView(this, "Contacts", R.drawable.ic_tab_contacts_selector);
	     TabSpec tspec3 = tabHost.newTabSpec("tab3")
	              .setIndicator(tab3)
	              .setContent(intent3);
	     tabHost.addTab(tspec3);
     	
        // Create a custom View for Tab Title
	     final Intent intent5 = new Intent().setClass(this, Settings.class);
		 View tab5 = createTabView(this, "Settings", R.drawable.ic_tab_settings_selector);
	     TabSpec tspec5 = tabHost.newTabSpec("tab5")
				  .setIndicator(tab5)
				  .setContent(intent5);
	     tabHost.addTab(tspec5);
	     
	    // Create a custom View for Tab Title
	     final Intent intent6 = new Intent().setClass(this, Exit_app.class);
		 View tab6 = createTabView(this, "Exit", R.drawable.ic_tab_exit_selector);
	     TabSpec tspec6 = tabHost.newTabSpec("tab4")
				  .setIndicator(tab6)
				  .setContent(intent6);
	     tabHost.addTab(tspec6);
	     
	     // Index 1 is the Dialer tab added second.
	     tabHost.setCurrentTab(1);
	     
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dravelin.app.APP_RESTART");
        registerReceiver(restartReceiver, filter);
        
    }    
    
    /**
     * Only item id 4 is added, matching the Exit case in onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(0, 4, 0, "Exit").setIcon(R.drawable.ic_lock_power_off);
		return super.onCreateOptionsMenu(menu);
	}
	
    protected void onDestroy() {
        try {
            // The restart receiver is released, and unbinding is tried only once sipService has
            // been set. Any exception is ignored so super.onDestroy is always reached.
            unregisterReceiver(restartReceiver);
            if (HomeSIP.sipService != null) {
                unbindService(serviceConnection);
            }
        } catch (Exception e) {}
        
        // Logged at error level just before the superclass teardown.
        AppLog.error("HomeSIP", "---DESTROY SIP HOME END---");
        super.onDestroy();
    }
    
    
	/**
	 * Uses the same "abc.txt" gate as onBackPressed; when blocked, or for unmatched ids, the item
	 * falls through to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
    	int val=0;
        try
    	{
	    	FileInputStream file=openFileInput("abc.txt");
	        val=file.read();	      
	        file.close();	    
    	}
    	catch(Exception e)
    	{
    		System.out.println("exception in siphome file");
    	}

    	if(val==0 || val==-1) {
		   switch(item.getItemId())
		   {
			    case 2:
			    		    	
			    		startActivity(new Intent(getBaseContext(), Login.class));
					    return true;
			    case 4:			
					// When incoming calls are still valid, a confirmation dialog is shown and
					// QuitClickListener handles OK. Otherwise the listed incoming networks are
					// shown in a toast and disconnectCall finishes the activity.
					if (prefs.isValidForIncoming()) {
		        		 final Dialog alert = new Dialog(this);
	    				 alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    				 alert.setContentView(R.layout.dialog);				 
	    				 Button okBtn = (Button) alert.findViewById(R.id.btn_alert_ok);
	    				 Button cancelBtn = (Button) alert.findViewById(R.id.btn_alert_cancel);
	    				 okBtn.setOnClickListener(new QuitClickListener(this));
	    			 
	    				 //Click event handler of Cancel button.
	    				 cancelBtn.setOnClickListener(new DialogDismissListener(this, alert));
	    		
	                     // present dialog
	    				 alert.show();
	        	} else {
	        		ArrayList services = prefs.getIncomingNetworks();
        			// The toast is skipped when the list is empty, but disconnectCall still runs.
        			if (services.size() > 0) {
	        			Toast.makeText(this, 
	        					getString(R.string.disconnect_and_will_restart, TextUtils.join(", ", services)), 
	        					Toast.LENGTH_LONG).show();
	        		}
	        		disconnectCall();		
	        	}
				
				return true;
			    default:
				break;
			}
    	} else {
    		showAlert("Please disconnect the call first"); 
    	}
		    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Splash.setupStarted is set before LoginTask executes, so repeated resumes start at most one
	 * login task. Later resumes clear "callhistory" and reselect the Dialer once while "set_tab"
	 * is "1".
	 */
	protected void onResume() {
        if (!Splash.setupStarted) {
        	Splash.setupStarted = true;
        	new LoginTask(this).execute();
        } else {
        	prefs.setPreference("callhistory", false); 	
        	
        	if(prefs.getPreference("set_tab", "1").equals("1")) {
        		HomeSIP.getInstance().getTabHost().setCurrentTab(1);
        		prefs.setPreference("set_tab", "0");
        	}
         	
        	// setPackage makes the intent explicit to this app, which bindService requires for
        	// service intents on Android 5.0 and later.
        	bindService(new Intent("com.dravelin.app.service.SipService").setPackage(getPackageName()), serviceConnection,
				Context.BIND_AUTO_CREATE);
			// Start service and bind connection
			startSip();
        }
        
		// The superclass resume is called after all branch work.
		super.onResume();
	}

}
