package com.veldatro.android.lib.gcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class NousGCM {

	static final String LOGTAG = "nous.gcm";
	static final String BASEURL = System.getProperty("nous.gcm.baseurl", "http://push.example:8080/PushServices/api/");
	private static HashMap<String, String> categories;
	
	static Activity activity;
	
	public static final String NOTIFICATIONMESSAGE = "nous.gcm.notification.message";
	public static final String NOTIFICATIONBUNDLE = "nous.gcm.bundle";
	static final String REGISTRATION_KEY = "registrationKey";
	static final String DEVICE_UDID = "deviceUdId";
	static final String KEY = "nous.gcm.pref"; 
	
	
	
	/**
	 * Starts the push service registration.
	 * 
	 * activity: The activity to call this function
	 * gcmSender: GoogleID for GCM
	 * pushEnabled: If false no notifications will be shown in the notification center
	 * appName: Name of your app to be shown in the notification bar
	 * notificationsDrawableId: Icon of your app to be shown in the notification bar
	 * debugMode: If true the manifest is checked before registering to the gcm service
	 * classStartedbyBundle: The activity that should be passed the data inside a bundle
	 * categories: HashMap<String, String> with all possible categories (key: category key, value: human readable name)
	 * categoriesChanged: if the categories selection was changed should be true, otherwise false
	 * fakeBundleIdentifier: optional, defaults to the package name of the app
	 * 
	 */
    private static void registerDevice(Activity activity, String gcmSender, boolean pushEnabled, String appName, int notificationsDrawableId, boolean debugMode, Class<? extends Activity>  classStartedbyBundle, HashMap<String, String> categories, boolean categoriesChanged, String fakeBundleIdentifier)
    {
    	//Save basic device data
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    	SharedPreferences.Editor edit = preferences.edit();
    	edit.putString("APPNAME", appName);
    	if (classStartedbyBundle != null)
    	{
    		edit.putString("CLASSNAME", classStartedbyBundle.getName());
    	}
    	edit.putInt("DRAWABLEID", notificationsDrawableId);
    	edit.putInt("NOTIFICATION_ID", Integer.valueOf(gcmSender.substring(gcmSender.length()-5, gcmSender.length()-1)));
    	edit.putBoolean("PUSHENABLED", pushEnabled);
    	edit.putString("SENDER_ID", gcmSender);
    	edit.commit();
    	
    	edit = activity.getSharedPreferences(NousGCM.KEY, Context.MODE_PRIVATE).edit();
    	edit.putString("FakeBundleIdentifier", fakeBundleIdentifier);
    	edit.commit();
    	

        NousGCM.activity = activity;

        //Update instance to newest version
        Device.updateInstance(activity.getApplicationContext(), fakeBundleIdentifier == null ? activity.getPackageName() : fakeBundleIdentifier);
        Log.v(NousGCM.LOGTAG, Device.getString());
        
       
        
        NousGCM.categories = categories; 
        
        //Not yet registered by google?
    	if (Device.deviceToken.equals("notSetYet"))
        {
        	NousGCM.registerGoogle(activity.getApplicationContext(), gcmSender, debugMode);
        }
    	//Not registered yet by NOUS?
    	else if (!Device.isRegistered || categoriesChanged)
    	{
    		//Already registered by nous but something changed?
    		NousGCM.registerNousServices();   		
    	}
    }
    
    
    /**
     * Returns the senderID saved in the preferences
     */
    public static String[] getSenderIDs(Context context) {
    	String senderID;
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    	senderID = preferences.getString("SENDER_ID", "");
    	
    	
        return new String[] { senderID };
    }
    
    
    /**
     * Registers the device at google
     * Note: If already registered nothing happens
     */
    private static void registerGoogle(Context context, String senderID, boolean debugMode) {
    	Log.d(LOGTAG, "google: registration...");
    	
    	//Check Device for Google Play services.
        GCMRegistrar.checkDevice(context);
        
        //Check permissions in manifest file - only while development!
        if (debugMode)
        	GCMRegistrar.checkManifest(context);

        if (GCMRegistrar.getRegistrationId(context).equals("")) {
        	GCMRegistrar.register(context, senderID);
        } else {
        	Log.v(NousGCM.LOGTAG, "google: already registered");
        }
    }
    
    /**
     * Register the device at your NOUSServices
     */
    static void registerNousServices() {
    		
    	new Thread(new Runnable() {
    		
    		@Override
    		public void run() {
    			
    			Log.d(NousGCM.LOGTAG, "nousservices: trying to register");
    			
    			String action = "register";
    			
    			//Build data array
    	        List<NameValuePair> parameters = Device.getNameValuePairs();

    	        if (categories != null) {
	    	        if (categories.size() == 0) {
			        	parameters.add(new BasicNameValuePair("categories", ""));
			        	parameters.add(new BasicNameValuePair("categoryNames", ""));
			        	parameters.add(new BasicNameValuePair("categoryBehavior", "overwrite"));
	                } else {
		                HashMap<String, String> saveCategories = new HashMap<String, String>();
		                
		                for (String key : categories.keySet()) {
		                	String saveKey = key.replaceAll("[^a-zA-Z\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd0-9]", "");
		                	saveCategories.put(saveKey, categories.get(key).replaceAll("[^a-zA-Z\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd0-9]", ""));
		                	
		                	Log.i(LOGTAG + ".categories", saveKey + ": " + saveCategories.get(saveKey));
		                }
		        		
			        	parameters.add(new BasicNameValuePair("categories", TextUtils.join(",", saveCategories.keySet())));
			        	parameters.add(new BasicNameValuePair("categoryNames", TextUtils.join(",", saveCategories.values())));
			        	parameters.add(new BasicNameValuePair("categoryBehavior", "overwrite"));
	                }
	        	}
    	        
    	        
    			HttpClient httpClient = new DefaultHttpClient();
    			HttpPost httppost = new HttpPost(BASEURL + action);
    			try {

    				httppost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));

    				// Execute HTTP Post Request
    				HttpResponse response = httpClient.execute(httppost);
    				int statusCode = response.getStatusLine().getStatusCode();
    				HttpEntity entity = response.getEntity();
    				String myResultFromThread = EntityUtils.toString(entity);

    				switch (statusCode) {
    					case HttpStatus.SC_OK: {
    						if (myResultFromThread.equals("OK")) {
    							Device.setIsRegistered(true, NousGCM.activity.getApplicationContext());
    						} else {
    							Device.setIsRegistered(false, NousGCM.activity.getApplicationContext());
    						}

    						Log.d(NousGCM.LOGTAG, "nousservices: " + myResultFromThread);
    						break;
    					}
    					case HttpStatus.SC_NOT_FOUND: {
    						Log.w(NousGCM.LOGTAG, "nousservices: NotFound");
    						break;
    					}
    					case HttpStatus.SC_INTERNAL_SERVER_ERROR: {
    						Log.w(NousGCM.LOGTAG, "nousservices: InternalServerError");
    						break;
    					}
    					case HttpStatus.SC_UNAUTHORIZED: {
    						Log.w(NousGCM.LOGTAG, "nousservices: Unauthorized");
    						break;
    					}
    					default: {
    						Log.w(NousGCM.LOGTAG, "nousservices: UnknownResponse");
    						break;
    					}
    				}
    			} catch (ClientProtocolException e) {
    				e.printStackTrace();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    			
    		}
    	}).start();
    }
    
    protected static void onGCMNotification(Context context, String pushNotification, List<NameValuePair> extraValuePairs) {
    	
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    	String appName = preferences.getString("APPNAME", "");
    	String className = preferences.getString("CLASSNAME", "");
    	
    	Class<? extends Activity> classStartedbyBundle = null;
    	try {
			classStartedbyBundle = (Class<? extends Activity>) Class.forName(className);
		} catch (ClassNotFoundException e) {
			classStartedbyBundle = null;
			e.printStackTrace();
		}
    	
    	int drawableId = preferences.getInt("DRAWABLEID", 0);
    	int notificationId = preferences.getInt("NOTIFICATION_ID", 0);
    	boolean pushEnabled = preferences.getBoolean("PUSHENABLED", false);
    	
    	//Create bundle
    	Bundle bundle = new Bundle();
    	bundle.putString(NousGCM.NOTIFICATIONMESSAGE, pushNotification);
    	
    	//Add extra pairs in bundle
    	if (extraValuePairs != null) {
    		for(NameValuePair nameValuePair : extraValuePairs) {
    			bundle.putString(nameValuePair.getName(), nameValuePair.getValue());
    		}
    	}

    	//Send bundle to other apps under custom broadcast
    	Intent broadcastIntent = new Intent();
    	if(bundle != null)
    	{
    		broadcastIntent.putExtra(NousGCM.NOTIFICATIONBUNDLE, bundle);
    	}
    	broadcastIntent.setAction(context.getPackageName());
    	context.sendBroadcast(broadcastIntent);

    	if (pushEnabled) {
    		
    		PendingIntent contentIntent = null;
    		
    		if (classStartedbyBundle != null) {
    			//On click start activity with bundle
    			Intent notificationIntent = new Intent(context, classStartedbyBundle);
    			
    			//Flags: reuse a running instance of the activity instead of stacking a new one on top
    			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	    	notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			
    	    	if(bundle != null)
		    	{
    	    		notificationIntent.putExtra(NousGCM.NOTIFICATIONBUNDLE, bundle);
		    	}
    			
    	    	//FLAG_CANCEL_CURRENT: an existing pending intent is canceled and replaced by a new one
    			contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    		}

    		//Create notification
    		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    		long when = System.currentTimeMillis();
    		Notification notification = new Notification(drawableId, pushNotification, when);
    		
    		//defaults: cumulative bitmask of DEFAULT_SOUND, DEFAULT_LIGHTS etc ...
			notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
			
			//flags: When this is set, the notification will automatically be canceled when the user clicks it in the panel
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			
			//iconLevel: current iconLevel in the status bar icon
			notification.iconLevel = 1;
			
			notification.setLatestEventInfo(context.getApplicationContext(), appName, pushNotification, contentIntent);
			
			notificationManager.notify(notificationId, notification);
    	}
    	
    }
    
    
    /**
     * Public interface to start the Nous push service.
     * 
     * activity: The activity to call this function
     * gcmSender: GoogleID for GCM
     * pushEnabled: If false no notifications will be shown in the notification center
     * appName: Name of your app to be shown in the notification bar
     * notificationsDrawableId: Icon of your app to be shown in the notification bar
     * debugMode: If true the manifest is checked before registering to the gcm service
     * classStartedbyBundle: The activity that should be passed the data inside a bundle
     */
    
    public static void registerDevice(Activity activity, String gcmSender, boolean pushEnabled, String appName, int notificationsDrawableId, boolean debugMode, Class<? extends Activity>  classStartedbyBundle) {
    	NousGCM.registerDevice(activity, gcmSender, pushEnabled, appName, notificationsDrawableId, debugMode, classStartedbyBundle, null, false, null);
    }
    
    public static void registerDevice(Activity activity, String gcmSender, boolean pushEnabled, String appName, int notificationsDrawableId, boolean debugMode, Class<? extends Activity>  classStartedbyBundle, String fakeBundleIdentifier) {
    	NousGCM.registerDevice(activity, gcmSender, pushEnabled, appName, notificationsDrawableId, debugMode, classStartedbyBundle, null, false, fakeBundleIdentifier);
    }
    
    public static void registerDevice(Activity activity, String gcmSender, boolean pushEnabled, String appName, int notificationsDrawableId, boolean debugMode, Class<? extends Activity>  classStartedbyBundle, HashMap<String, String> categories, boolean categoriesChanged) {
    	NousGCM.registerDevice(activity, gcmSender, pushEnabled, appName, notificationsDrawableId, debugMode, classStartedbyBundle, categories, categoriesChanged, null);
    }

    
    
    public static class Registration {
    	
    	private final Activity activity;
		private Class<? extends Activity> classStartedbyBundle;
		
		private String gcmSender = null;
		private boolean pushEnabled = false;
		private String appName = null;
		private int notificationsDrawableId = -1;
		private boolean debugMode = false;
		private HashMap<String, String> categories = null;
		private boolean categoriesChanged = false;
		private String fakeBundleIdentifier = null;

		public Registration(Activity activity, String gcmSender) {
    		
    		this.activity = activity;
    		this.classStartedbyBundle = activity.getClass();
    		this.gcmSender = gcmSender;
    	}

    	public Registration pushEnabled(boolean pushEnabled) {
			this.pushEnabled = pushEnabled;
			return this;
		}
		
		public Registration appName(String appName) {
			this.appName = appName;
			return this;
		}
		
		public Registration notificationsDrawableId(int notificationsDrawableId) {
			this.notificationsDrawableId = notificationsDrawableId;
			return this;
		}
		
		public Registration debugMode(boolean debugMode) {
			this.debugMode = debugMode;
			return this;
		}
		
		public Registration categories(HashMap<String, String> categories) {
			this.categories = categories;
			return this;
		}
		
		public Registration categoriesChanged(boolean categoriesChanged) {
			this.categoriesChanged = categoriesChanged;
			return this;
		}
		
		public Registration fakeBundleIdentifier(String fakeBundleIdentifier) {
			this.fakeBundleIdentifier = fakeBundleIdentifier;
			return this;
		}

		public Registration classStartedbyBundle(Class<? extends Activity> classStartedbyBundle) {
			this.classStartedbyBundle = classStartedbyBundle;
			return this;
		}
		
		public boolean register() {
			boolean returnValue = false;
			
			
			//Push notifications need an app name and an icon
			
			if (pushEnabled && (appName == null || notificationsDrawableId == -1))
			{
				Log.e(NousGCM.LOGTAG, "Please provdide the appName and the notificationsDrawableId to use push notifications!");
			}
			else
			{
				//Register this device
				NousGCM.registerDevice(activity, gcmSender, pushEnabled, appName, notificationsDrawableId, debugMode, classStartedbyBundle, categories, categoriesChanged, fakeBundleIdentifier);
				returnValue = true;
			}
			
			return returnValue;
		}
    }
}
