/*
 * Runs one request to the app server off the UI thread and hands the parsed XML reply back to the
 * screen that started it. A constructor binds the task to either a MenuActivity or a MainActivity
 * and reads the server URL from shared preferences. onPreExecute shows a progress dialog.
 * doInBackground then builds a form-encoded POST from stored login and device preferences,
 * registers for push messages first when asked to, sends the request and parses the reply. Finally
 * onPostExecute closes the dialog and calls the host. The results success, responseDocument and
 * errorMessage travel through fields rather than through the return value, and, as with any
 * AsyncTask, an instance can be executed only once.
 */
package it.nbf.menu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;

/**
 * This task sends a request to the App-Server asynchronously
 * and, for the PUSHREG operation, registers the device.
 */
public class ServerRequestTask extends AsyncTask<String, Void, Boolean>
{
	/**
	 * Default shared preferences of the host, set in either init method. Every request field and
	 * the push registration record are read from or written to them.
	 */
	private SharedPreferences prefs;
	private Document responseDocument;
	
	/** The instance of the MainActivity */
	private MainActivity hostFragment;
	
	/** The instance of the MenuActivity */
	private MenuActivity hostActivity;
	
	private Context appContext;
	
	/**
	 * True only after initWithFragment. It selects which host supplies resources and which one
	 * receives the result in every later step.
	 */
	private Boolean fromFragment;
	
	/**
	 * The constructors set both of these true. showDialog enables the dialog in onPreExecute, and
	 * dismissOnFinish chooses dismissal and the plain result callback in onPostExecute.
	 */
	private Boolean showDialog;
	private Boolean dismissOnFinish;
	
	/** The GoogleCloudMessaging object, used to register the device */
	private com.google.android.gms.gcm.GoogleCloudMessaging gcmInstance;
	
	/** The progress dialog shown during the request */
	private ProgressDialog progressDialog;
	
	/** The GCM sender ID */
	private String senderId;
	
	/** The URL of the App-Server */
	private String serverUrl;
		
	/** The version of the app */
	private String appVersion;
	
	/** Some more data */
	private String operation;
	private String registrationId;
	private String progressMessage;
	
	/**
	 * Outcome of doInBackground, read by onPostExecute; the Boolean that doInBackground returns
	 * does not carry it.
	 */
	private Boolean success;
	
	private Boolean sleepFirst;
	
	/**
	 * Gate for sending the request: set by push registration for PUSHREG, and set directly to true
	 * for every other operation.
	 */
	private Boolean registered;
	
	private String errorMessage;
	
	/**
	 * Optional extra name/value pairs appended to the body; null when a constructor without a list
	 * is used.
	 */
	private List<RequestParam> params;
	
	private String requestBody;
	
	
	/**
	 * The four constructors set the same defaults and differ only in the host type and in whether
	 * an extra-parameter list is stored.
	 */
	public ServerRequestTask(MenuActivity context, String operation)
	{
		fromFragment = false;
		registered = false;
		showDialog = true;
		dismissOnFinish = true;
		success = false;
		sleepFirst = true;
		errorMessage = "";
		requestBody = "";
		
		initWithActivity(context, operation);
	}
	
	public ServerRequestTask(MenuActivity context, String operation, List<RequestParam> parameters)
	{
		fromFragment = false;
		registered = false;
		showDialog = true;
		dismissOnFinish = true;
		success = false;
		sleepFirst = true;
		errorMessage = "";
		requestBody = "";
		
		params = parameters;
		initWithActivity(context, operation);
	}
	
	public ServerRequestTask(MainActivity context, String operation)
	{
		fromFragment = false;
		registered = false;
		showDialog = true;
		dismissOnFinish = true;
		success = false;
		sleepFirst = true;
		errorMessage = "";
		requestBody = "";
		
		initWithFragment(context, operation);
	}
	
	public ServerRequestTask(MainActivity context, String operation, List<RequestParam> parameters)
	{
		fromFragment = false;
		registered = false;
		showDialog = true;
		dismissOnFinish = true;
		success = false;
		sleepFirst = true;
		errorMessage = "";
		requestBody = "";
		
		params = parameters;
		initWithFragment(context, operation);
	}
	
	/**
	 * Stores the registration ID, the app version and the expiration time
	 * in the application's shared preferences.
	 */
	private void saveRegistrationId(Context context, String registrationId)
	{
		// appVersion is the value read in doInBackground, and it stays null if the manifest lookup
		// failed.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registration_id", registrationId);
		editor.putString("appVersion", appVersion);
		// Expiry is one week ahead: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which fits in int
		// arithmetic before it is added to the long clock value.
		long expirationTime = System.currentTimeMillis() + (7 * 24 * 60 * 60 * 1000);
		editor.putLong("onServerExpirationTimeMs", expirationTime);
		editor.commit();
	}
	
	/**
	 * init the task
	 */
	private void initWithActivity(MenuActivity context, String operation)
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		hostActivity = context;
		
		progressDialog = new ProgressDialog(context);
		
		// The server URL can be overridden through the s_serverurl preference; the literal is only
		// the fallback.
		serverUrl = prefs.getString("s_serverurl", "https://server.example:9443/hostapp.op");
		
		this.operation = operation;
		// The dialog is built here on the UI thread and cannot be cancelled by the user, so it
		// stays until onPostExecute dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
	
	/**
	 * init the task
	 */
	private void initWithFragment(MainActivity context, String operation)
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		hostFragment = context;
		
		progressDialog = new ProgressDialog(context);
		
		serverUrl = prefs.getString("s_serverurl", "https://server.example:9443/hostapp.op");
			
		this.operation = operation;
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		// Set last, so every later branch routes resources and the result to the MainActivity.
		fromFragment = true;
	}
	

	@Override
	protected Boolean doInBackground(String... params)
	{
		// A one-second pause comes before the request. The constructors enable it, and an
		// interruption only ends the wait early.
		if (sleepFirst)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (Exception ex)
			{
				ex.getLocalizedMessage();
			}
		}
		
		success = false;
		// App-Server request
		URL url;
		
		// Resources come from whichever host the task was bound to. The progressMessage set here
		// is not displayed, because onPreExecute already put the dialog text in place.
		if (fromFragment)
		{
			appContext = hostFragment.getApplicationContext();
			progressMessage = hostFragment.getResources().getString(R.string.alert_caricamentodati);
		}
		else
		{
			appContext = hostActivity.getApplicationContext();
			progressMessage = hostActivity.getResources().getString(R.string.alert_caricamentodati);
		}
		
		try
		{
			url = new URL(serverUrl);
			
			// openConnection does not contact the server; nothing is sent until getOutputStream
			// below, so skipping the send when registration fails makes no network call. Redirects
			// are not followed, and both timeouts are 60 seconds.
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(60000);
			connection.setDoInput(true);
			connection.setInstanceFollowRedirects(false);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			connection.setRequestProperty("charset", "utf-8");
			// The User-Agent and API-Key headers come from preferences and are empty strings when
			// unset.
			connection.setRequestProperty("User-Agent", prefs.getString("s_useragent", ""));
			connection.setRequestProperty("API-Key", prefs.getString("s_apikey", ""));
			connection.setUseCaches(false);
			
			// Send info
			requestBody = "ope=" + operation +
					"&user=" + URLEncoder.encode(prefs.getString("pref_login",""), "utf-8") + "&pwd=" + URLEncoder.encode(prefs.getString("pref_password", prefs.getString("pref_pwd","")), "utf-8") +
					"&dispid=" + URLEncoder.encode(prefs.getString("s_dispid", ""), "utf-8") + "&appid=" + URLEncoder.encode(prefs.getString("s_appid", ""), "utf-8") + "&appvers=" + URLEncoder.encode(prefs.getString("s_appvers", ""), "utf-8") + "&os=" + URLEncoder.encode(prefs.getString("s_os", ""), "utf-8") + "&osnome=" + URLEncoder.encode(prefs.getString("s_osnome", ""), "utf-8") + "&osvers=" + URLEncoder.encode(prefs.getString("s_osvers", ""), "utf-8") +
					"&dispmarca=" + URLEncoder.encode(prefs.getString("s_dispmarca", ""), "utf-8") + "&dispcpu=" + URLEncoder.encode(prefs.getString("s_dispcpu", ""), "utf-8") + "&dispserial=" + URLEncoder.encode(prefs.getString("s_dispserial", ""), "utf-8")  + "&dispfprint=" + URLEncoder.encode(prefs.getString("s_dispfprint", ""), "utf-8") +
					"&dispmodello=" + URLEncoder.encode(prefs.getString("s_dispmodello", ""), "utf-8") + "&dispnome=" + URLEncoder.encode(prefs.getString("s_dispnome", ""), "utf-8") + "&displingua=" + URLEncoder.encode(prefs.getString("s_displingua", ""), "utf-8") + "&dispscreen=" + URLEncoder.encode(prefs.getString("s_screen", ""), "utf-8") + "&dispres=" + URLEncoder.encode(prefs.getString("s_screenres", ""), "utf-8") +
					"&denv=" + URLEncoder.encode(prefs.getString("s_enviro", ""), "utf-8") + "&lat=" + URLEncoder.encode(prefs.getString("s_lat", ""), "utf-8") + "&lon=" + URLEncoder.encode(prefs.getString("s_lon", ""), "utf-8");
			
			// The body above URL-encodes each preference value as UTF-8 but inserts operation as
			// is. The password falls back from pref_password to pref_pwd and then to empty.
			try
			{
				// The language code is pref_lang or the default locale's language, upper-cased, so
				// "en" becomes "&lingua=EN". Any failure falls back to IT.
				requestBody += "&lingua=" + prefs.getString("pref_lang", Locale.getDefault().getLanguage()).toUpperCase();
			}
			catch (Exception ex)
			{
				requestBody += "&lingua=IT";
			}
			
			if (operation.equals("PUSHREG"))
			{
				senderId = "YOUR_GCM_SENDER_ID";
				
				// Get the Application Version name from manifest
				try
				{
					// appVersion stays null if the package lookup fails, and saveRegistrationId
					// then stores that null.
					appVersion = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
				}
				catch (PackageManager.NameNotFoundException nnfex)
				{
				}
				
				// Four passes, 0 to 3, give up to four registration attempts, and once one
				// succeeds the later passes do nothing. Each failed attempt leaves the
				// push-registration error message, which the else branch below keeps.
				for (int i = 0; i <= 3; i++)
				{
					if (!registered)
					{
						try
						{
							if (gcmInstance == null) gcmInstance = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(appContext);
								
							registrationId = gcmInstance.register(senderId);
							String msg = "Device registered, registration ID=" + registrationId;
							
							saveRegistrationId(appContext, registrationId);
							
							// The registration ID is appended to the body so the server receives
							// it in this same request.
							requestBody += "&v01=GCM&v02=" + registrationId;
							registered = true;
						}
						catch (IOException ex)
						{
							if (fromFragment) errorMessage = hostFragment.getResources().getString(R.string.lbl_erroreopepushreg);
							else errorMessage = hostActivity.getResources().getString(R.string.lbl_erroreopepushreg);
							registered = false;
						}
					}
				}
			}
			else
			{
				// Other operations need no registration, so for them the request is always sent.
				registered = true;
			}

			
			
			// PARAMETRI
			try
			{
				// A null list throws here and the catch leaves the body as it was. The same catch
				// stops at the first pair whose value cannot be encoded and keeps the pairs
				// already appended. Names go in as they are, while values are URL-encoded.
				if (!this.params.equals(null))
				{
					if (this.params.size() > 0)
					{
						for (RequestParam p : this.params)
						{
							requestBody += "&" + p.getName() + "=" + URLEncoder.encode(p.getValue(), "utf-8");
						}    					    					
					}
				}
			}
			catch (Exception ex)
			{
			}
			
			// Content-Length counts UTF-8 bytes, not characters: "è" adds 2. This keeps the header
			// equal to the bytes written next.
			if (registered)
			{
				//Send request
				connection.setRequestProperty("Content-Length", "" + Integer.toString(requestBody.getBytes("utf-8").length));
				DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
				wr.write(requestBody.getBytes("utf-8"));
				wr.flush();
				wr.close();
				
				//Get Response
				InputStream stream = connection.getInputStream();
				
				XmlHelper thisxml = new XmlHelper();
				// The whole stream is parsed into a DOM document before the connection is closed,
				// and this document is what the host receives in onPostExecute.
				responseDocument = thisxml.parseDocument(stream);
				stream.close();
				
				connection.disconnect();
				
				success = true;
				
				// Clears any message left by failed registration attempts that came before a
				// successful one.
				errorMessage = "";
			} 
			else
			{
				success = false;
				
				// A push-registration error from the loop takes priority; otherwise the generic
				// connection message is used.
				if (errorMessage.equals(""))
				{
					if (fromFragment) errorMessage = hostFragment.getResources().getString(R.string.str_dialog_connessione);
					else errorMessage = hostActivity.getResources().getString(R.string.str_dialog_connessione);
				}
			}
			
		} 
		catch (MalformedURLException e)
		{
			// On any failure success is false and responseDocument is left as it was, which is
			// null if parsing never completed.
			success = false;
			if (fromFragment) errorMessage = hostFragment.getResources().getString(R.string.str_dialog_connessione);
			else errorMessage = hostActivity.getResources().getString(R.string.str_dialog_connessione);
		}
		catch (IOException e)
		{
			success = false;
			if (fromFragment) errorMessage = hostFragment.getResources().getString(R.string.str_dialog_connessione);
			else errorMessage = hostActivity.getResources().getString(R.string.str_dialog_connessione);
		}
		catch (Exception e)
		{
			success = false;
			if (fromFragment) errorMessage = hostFragment.getResources().getString(R.string.str_dialog_connessione);
			else errorMessage = hostActivity.getResources().getString(R.string.str_dialog_connessione);
		}
		// The return value is always true; onPostExecute reads the success field instead of its
		// result argument.
		return true;
	}

	@Override
	protected void onPreExecute()
	{
		/** Set up the dialog */
		if (showDialog && !operation.equals("PUSHREG"))
		{
		
			if (fromFragment)
			{
				if (operation.equals("RICHIEDIPREMIO"))
				{
					progressMessage = hostFragment.getResources().getString(R.string.str_richiesta);
				}
				else if (operation.equals("CONCORSOGIOCA"))
				{
					progressMessage = hostFragment.getResources().getString(R.string.str_dialog_giocata);
				}
				else if (operation.equals("SIGNUPREG"))
				{
					progressMessage = hostFragment.getResources().getString(R.string.str_registrazione);
				}
				else
				{
					progressMessage = hostFragment.getResources().getString(R.string.str_dialog_caricamento);
				}
			}
			else
			{
				if (operation.equals("RICHIEDIPREMIO"))
				{
					progressMessage = hostActivity.getResources().getString(R.string.str_richiesta);
				}
				else if (operation.equals("CONCORSOGIOCA"))
				{
					progressMessage = hostActivity.getResources().getString(R.string.str_dialog_giocata);
				}
				else if (operation.equals("SIGNUPREG"))
				{
					progressMessage = hostActivity.getResources().getString(R.string.str_registrazione);
				}
				else
				{
					progressMessage = hostActivity.getResources().getString(R.string.str_dialog_caricamento);
				}
			}
		
			progressDialog.setCancelable(false);
		
			// The custom layout is installed after show, and the text view and progress container
			// are looked up in that layout.
			progressDialog.show();
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
			progressDialog.setContentView(R.layout.activity_dialog);
			TextView dialog_desc = (TextView) progressDialog.findViewById(R.id.dialog_txtDescr);
			dialog_desc.setText(progressMessage);
		
			LinearLayout layoutProgress = (LinearLayout) progressDialog.findViewById(R.id.dialog_layoutProgressBar);
		
			ProgressBar progressBarAdded;
		
			// The bar style follows pref_ais10: unset, "0" or "1" give a normal spinner, "2" gives
			// a large one, and any other value adds no bar, leaving only the text.
			if (prefs.getString("pref_ais10", "0").equals("0"))
			{
				LinearLayout.LayoutParams lprog;
				if (!fromFragment)
				{
					progressBarAdded = new ProgressBar(hostActivity, null, android.R.attr.progressBarStyle);
					lprog = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				}
				else
				{
					progressBarAdded = new ProgressBar(hostFragment, null, android.R.attr.progressBarStyle);
					lprog = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				}
				progressBarAdded.setLayoutParams(lprog);
				progressBarAdded.setPadding(0, 0, 0, 10);
				layoutProgress.addView(progressBarAdded);
			}
			else if (prefs.getString("pref_ais10", "1").equals("1"))
			{
				LinearLayout.LayoutParams lprog;
				if (!fromFragment)
				{
					progressBarAdded = new ProgressBar(hostActivity, null, android.R.attr.progressBarStyle);
					lprog = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				}
				else
				{
					progressBarAdded = new ProgressBar(hostFragment, null, android.R.attr.progressBarStyle);
					lprog = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				}
				progressBarAdded.setLayoutParams(lprog);
				progressBarAdded.setPadding(0, 0, 0, 10);
				layoutProgress.addView(progressBarAdded);
			}
			else if (prefs.getString("pref_ais10", "").equals("2"))
			{
				LinearLayout.LayoutParams lprog;
				if (!fromFragment)
				{
					progressBarAdded = new ProgressBar(hostActivity, null, android.R.attr.progressBarStyleLarge);
					lprog = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				}
				else
				{
					progressBarAdded = new ProgressBar(hostFragment, null, android.R.attr.progressBarStyleLarge);
					lprog = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				}
				progressBarAdded.setLayoutParams(lprog);
				progressBarAdded.setPadding(0, 0, 0, 10);
				layoutProgress.addView(progressBarAdded);
			}
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result)
	{
		// The dialog is dismissed only when it is showing and dismissOnFinish is set. An exception
		// while dismissing is ignored, so the result is still delivered.
		if (progressDialog.isShowing() && dismissOnFinish)
		{
			try
			{
				progressDialog.dismiss();
			}
			catch (Exception ex)
			{
				
			}
		}
		
		if (!fromFragment)
		{
			if (dismissOnFinish)
			{
				// The activity receives the background fields, not the result argument, so a
				// failed request arrives as success false with its error message.
				hostActivity.handleDocument(success, responseDocument, operation, errorMessage);
			}
			else
			{
				// With dismissOnFinish off, the still-open dialog is handed over to the activity.
				hostActivity.handleDocumentWithDialog(success, responseDocument, operation, errorMessage, this.progressDialog);
			}
		}
		else
		{
			// A MainActivity host gets the same four values but never the dialog.
			hostFragment.onDocumentLoaded(success, responseDocument, operation, errorMessage);
		}
	}

}
