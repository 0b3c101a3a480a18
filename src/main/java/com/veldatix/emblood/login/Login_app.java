/*
 * Runs the app's sign-in screen, which logs a user in by email and password, Facebook or Google
 * Plus and then opens the profile or a registration screen. On creation it reads the "login"
 * preferences: if both email and password still hold DEFAULT the form is shown, otherwise a
 * background task replays the saved login, picking Facebook when fid is set, else Google Plus when
 * gid is set, else email. Each of the three AsyncTasks posts a JSON body carrying the stored
 * registration id and reads a status field from the reply on the UI thread. On success it saves
 * the session and starts the next activity. The tasks read and write the activity's fields (email,
 * password, json, response, progressDi), so those must be filled before execute is called.
 */
package com.veldatix.emblood.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.utils.Attributes;
import com.sromku.simple.fb.utils.PictureAttributes;
import com.veldatix.emblood.MainActivity;
import com.veldatix.emblood.R;
import com.veldatix.emblood.database.SharedPreferencesHelper;
import com.veldatix.emblood.register.Facebook_register;
import com.veldatix.emblood.register.GooglePlus_register;
import com.veldatix.emblood.register.Register;
import com.veldatix.emblood.util.InternetConnection;
import com.veldatix.emblood.util.JSONParser;
import com.veldatix.emblood.util.LayoutAdjuster;
import com.veldatix.emblood.util.URLs;

import org.json.JSONException;
import org.json.JSONObject;

public class Login_app extends Activity implements OnClickListener,ConnectionCallbacks, OnConnectionFailedListener{

	
	/**
	 * Fallback for every login key read in onCreate, so a stored "0" cannot be told apart from a
	 * missing value.
	 */
	final public static String DEFAULT = "0";
	private Button btn_login,btn_register, btn_facebook_login;
	private SignInButton btn_googlePlus_login;
	 
	private EditText loginEmail,loginPassword;
	/**
	 * Static, so it outlives this activity instance; written only by the Facebook profile callback
	 * in getFbProperties.
	 */
	public static String pictureUrl;
	

	/**
	 * Shared by CheckForLogin and SendGooglePluskData; each task's onPreExecute replaces it and
	 * its onPostExecute dismisses it.
	 */
	ProgressDialog progressDi;
	TextView textViewEmailLogin,textViewEmailPassword;
	ImageButton imageButtonLogoLogin;
	//font
	Typeface tf;

	String email, password;
	String googleEmail;
	String googleId;
	String name;
	String birthday;
	String json;
	String gender;
	String user_id;
	int gen;
	JSONParser jsonParser;
	
	/**
	 * Read in onCreate with an empty fallback and sent as gcm_reg_id in every one of the three
	 * login requests.
	 */
	String regid;
	
	/**
	 * Request code passed to startResolutionForResult; onActivityResult matches on it to finish
	 * the Google flow.
	 */
	private static final int RC_SIGN_IN = 0;
	/**
	 * Last resolvable failure stored by onConnectionFailed, so resolveSignInError can start it
	 * after the user taps the Google button.
	 */
	private ConnectionResult mConnectionResult;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * True while a resolution screen is showing, so onConnectionFailed does not start a second one
	 * on top of it.
	 */
	private boolean mIntentInProgress;
	/**
	 * Set by a tap on the Google button; it makes onConnectionFailed resolve a failure at once
	 * instead of only storing it. It is cleared on cancel or on connect.
	 */
	private boolean mSignInClicked;

	

	private static final String TAG = "GooglePlus Login";
	private static final String login_url = URLs.login_url;

	InternetConnection internetConnection;

	JSONObject googleJson = null;
	JSONObject jobj = null;
	String loginJson="";
	/**
	 * Status read from the latest server reply; each task resets it to "" before parsing, so an
	 * unparsable reply falls through to notAnswered.
	 */
	String response="",fbid,fbname,fbemail,gid,fid;
	/**
	 * Google sign-in dialog; null means none is showing, which lets signInWithGplus avoid stacking
	 * dialogs.
	 */
	ProgressDialog pd = null;
	Boolean fromGooglePlus = true;
	
// Code Added for Facebook

	Boolean isfb = false;
	
	// this is used for Login Facebook
	 private SimpleFacebook mSimpleFacebook;
	
	//OnLoginListener for login
		
	private OnLoginListener onLoginListener = new OnLoginListener() {

	        @Override
	        public void onFail(String reason)
	        {
	            Log.e("failed", "failed");
	        }

	        @Override
	        public void onException(Throwable throwable)
	        {
	            Log.e("exception", "Bad thing happened", throwable);
	        }

	        @Override
	        public void onThinking()
	        {
	            Log.i("thinking", "In progress");
	        }

	        @Override
	        public void onLogin() {
	            Log.i("login", "Logged in");
	            // The profile fetch starts only after the Facebook login succeeds, and its
	            // callback in turn launches sendFacebookData.
	            getFbProperties();
	            

	        }

	        @Override
	        public void onNotAcceptingPermissions(Permission.Type type)
	        {
	            Log.w("notaccepted", "User didn't accept read permissions");
	        }
	    };

	
	
	/**
	 * Sets an untitled full-screen window, loads the font and registration id and configures the
	 * Facebook helper. It then either shows the form or replays a saved login. The Google API
	 * client is built last on both branches, and onStart, which runs after this returns, connects
	 * it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any setContentView call, which is why this
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		tf = Typeface.createFromAsset(getAssets(),"font/Dosis-Medium.ttf");
		
		regid = SharedPreferencesHelper.getSharedPreferences(getApplicationContext(),"reg_id","");
		
		jsonParser=new JSONParser();
		
		// This method is used to configure the Facebook login
		
		facebooksetup();
		Log.d("setup","permission");

		

		// The "login" file holds the saved session: email, password, fid or gid, and a version
		// written on each success.
		SharedPreferences sharedPreferences = getSharedPreferences("login",Context.MODE_PRIVATE);
		email = sharedPreferences.getString("email", DEFAULT);
		password = sharedPreferences.getString("password", DEFAULT);
		////// Add for facebook login //////////////
		fid=sharedPreferences.getString("fid", DEFAULT);
		gid = sharedPreferences.getString("gid",DEFAULT);
		
		// Only both keys at DEFAULT count as logged out. A social login saves email and an id but
		// no password, so after it, for example, email holds an address and the else branch runs.
		if (email.equals(DEFAULT) && password.equals(DEFAULT)) {
			setContentView(R.layout.login);
			LayoutAdjuster.assistActivity(this);
			// Find the views and cast properly
			initializeUIElements();
			setFont();
	     
			// internet connection
			internetConnection = new InternetConnection();
			// list for login Btn
			btn_login.setOnClickListener(this);
			
			// code added for Facebook
			btn_facebook_login.setOnClickListener(this);

			btn_googlePlus_login.setOnClickListener(this);
			// list for register Btn
			btn_register.setOnClickListener(this);
			// The logo skips sign-in entirely and opens MainActivity, closing this screen.
			imageButtonLogoLogin.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent goToHome = new Intent(Login_app.this,MainActivity.class);
					startActivity(goToHome);
					finish();

				}
			});
			

		} else {
			/// Adding For Facebook Login ///
			if(!fid.equals(DEFAULT)){
				// No layout is set on this branch, so btn_login stays null, which later tells
				// notAnswered and CheckForLogin that this was an automatic login; a saved Facebook
				// id is tried before a Google id.
				sendFacebookData sendData = new sendFacebookData(Login_app.this);
				sendData.execute();
			}
			else if(!gid.equals(DEFAULT)){
				SendGooglePluskData sendGoogleData = new SendGooglePluskData(Login_app.this);
				sendGoogleData.execute();
				
			}else{
				// Replays the saved email and password already loaded into the fields above.
				CheckForLogin check = new CheckForLogin(this);
				check.execute();
			}
			
		}
		// Google Plus authentication client

		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();
	}
	/**
	 * Applies the typeface loaded in onCreate; valid only after initializeUIElements, since every
	 * view it touches is assigned there.
	 */
	private void setFont() {
		btn_login.setTypeface(tf);
		btn_register.setTypeface(tf);
		loginEmail.setTypeface(tf);
		loginPassword.setTypeface(tf);
		textViewEmailLogin.setTypeface(tf);
		textViewEmailPassword.setTypeface(tf);
		
		
	}

/**
 * This method is used for Initialize UI elements.
 */
	public void initializeUIElements() {
		// Must follow setContentView(R.layout.login); without that layout findViewById returns
		// null and the listener setup in onCreate fails.
		btn_login = (Button) findViewById(R.id.buttonLogin);
		btn_facebook_login = (Button) findViewById(R.id.buttonFaceBookLogin);
		btn_register = (Button) findViewById(R.id.buttonRegisterLogin);
		btn_googlePlus_login = (SignInButton) findViewById(R.id.buttonSignInGooglePlus);
		loginEmail = (EditText) findViewById(R.id.editTextEmailLogin);
		loginPassword = (EditText) findViewById(R.id.editTextPasswordLogin);
		imageButtonLogoLogin = (ImageButton) findViewById(R.id.imageViewLogoLogin);
		textViewEmailLogin = (TextView) findViewById(R.id.textViewEmailLogin);
		textViewEmailPassword = (TextView) findViewById(R.id.textViewPasswordLogin);
	}

	/**
	 * Starts signing in with Google Plus
	 * */
	private void signInWithGplus() {
		
		// Repeated taps reuse a dialog that is still showing; onConnected dismisses it and resets
		// pd to null.
		if(pd == null)
		{
			pd = new ProgressDialog(this);
			pd.setCancelable(true);
			pd.setTitle("Please wait");
			pd.setMessage("Signing In with Google Plus...");
			pd.show();
		}

		// While the client is still connecting, only the dialog appears and the tap flag stays
		// unset, so a failure then is stored without being resolved.
		if (!mGoogleApiClient.isConnecting()) {
			mSignInClicked = true;
			// Does nothing until a resolvable failure has been stored.
			resolveSignInError();
		}
	}

	/**
	 * Sign-in into google
	 * */

	@Override
	protected void onStart() {
		super.onStart();
		// Connects each time the activity becomes visible; the outcome arrives in onConnected or
		// onConnectionFailed.
		mGoogleApiClient.connect();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the chosen Google account whenever the activity pauses, so a later sign-in asks
		// for an account again.
		signOutFromGplus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		signOutFromGplus();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Disconnect is only called on a connected client; onStart connects again when the
		// activity returns.
		if (mGoogleApiClient.isConnected()) {

			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// With no resolution there is nothing the user can act on, so the Play services error
		// dialog is shown and the result is dropped.
		if (!result.hasResolution()) {
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),
					this, 0).show();
			return;
		}
		// A failure reported while a resolution is already on screen is ignored, so only one
		// resolution runs at a time.
		if (!mIntentInProgress) {
			// Store the ConnectionResult for later usage
			mConnectionResult = result;

			if (mSignInClicked) {
				// The user has already clicked 'sign-in' so we attempt to
				// resolve all
				// errors until the user is signed in, or they cancel.
				resolveSignInError();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		// Facebook results are forwarded only when the last tap was the Facebook button; the
		// Google check below still runs for every result.
		if (isfb) {
			Log.d("Facebook login", "onActivityResult methos called");

			mSimpleFacebook.onActivityResult(this, requestCode, responseCode,
					intent);
		}
		Log.d("Googleplus login", "onActivityResult methos called");

		if (requestCode == RC_SIGN_IN) {
			// A cancelled or failed resolution clears the tap flag, so the next failure is stored
			// but not resolved automatically.
			if (responseCode != RESULT_OK) {
				mSignInClicked = false;
			}

			mIntentInProgress = false;

			// Reconnects after the resolution so the client picks up the chosen account, unless a
			// connect is already under way.
			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		// pd is null when the connection did not come from a tap, for example the connect in
		// onStart; the catch covers that case.
		try {
			if (pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
		} catch (NullPointerException e) {
			Log.d("erroe", "null point exceotion");
		}
		mSignInClicked = false;
		Log.d("Googleplus login", "onconnected methos called");
		// Every successful connection, including one started by onStart, sends the Google profile
		// to the server.
		getProfileInformation();
		
		

	}

	/**
	 * Fetching user's id, name, birthday and email
	 * */
	private void getProfileInformation() {
		try {
			// With no current person nothing is sent; only a toast appears.
			if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
				Person currentPerson = Plus.PeopleApi
						.getCurrentPerson(mGoogleApiClient);
				googleId = currentPerson.getId();
				name = currentPerson.getDisplayName();
				birthday = currentPerson.getBirthday();
				// The account name from the Account API is used as the email sent to the server.
				googleEmail = Plus.AccountApi.getAccountName(mGoogleApiClient);
				
				// The task reads googleId and googleEmail from the fields set just above, so they
				// must be assigned before execute.
				SendGooglePluskData sendGoogleData = new SendGooglePluskData(Login_app.this);
				sendGoogleData.execute();
				
			} else {
				Toast.makeText(getApplicationContext(),
						"Person information is null", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method to resolve any signin errors
	 * */
	private void resolveSignInError() {
		if (mConnectionResult != null && mConnectionResult.hasResolution()) {
			try {
				mIntentInProgress = true;
				mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				// If the resolution intent cannot be sent, the flag is cleared and a fresh connect
				// produces a new failure to retry with.
				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
		}
	}

	/**
	 * Sign-out from google
	 * */
	private void signOutFromGplus() {
		if (mGoogleApiClient.isConnected()) {
			// Clears the default account, then disconnects and reconnects, so the client starts
			// again with no chosen account.
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
			mGoogleApiClient.connect();
		}
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		mGoogleApiClient.connect();
	}

	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.buttonLogin:
			// Every sign-in path checks the network first and stops with a toast when offline.
			if (!InternetConnection.isNetworkAvailable(this)) {
				Toast.makeText(this, "Sorry no internet connection!",
						Toast.LENGTH_LONG).show();
				break;
			} else {
				// The entered values go into the activity fields that CheckForLogin reads in the
				// background.
				email = loginEmail.getText().toString();
				password = loginPassword.getText().toString();
				// An empty field gets an inline error and no request is sent; email is checked
				// first, so with both empty only the email field shows an error.
				if (email.equals("")) {
					loginEmail.setError("Enter email address");
					break;
				} else if (password.equals("")) {
					loginPassword.setError("Enter password");
					break;
				}
				CheckForLogin check = new CheckForLogin(this);
				check.execute();
				break;
			}
		case R.id.buttonFaceBookLogin:
			
			// Set before the login call so that results from the Facebook login screen reach
			// mSimpleFacebook in onActivityResult.
			isfb = true;
				if (!InternetConnection.isNetworkAvailable(this)) {
					Toast.makeText(this, "Sorry no internet connection!",
							Toast.LENGTH_LONG).show();
					break;
				} else{
					mSimpleFacebook.login(onLoginListener);
				}
			
			break;
		case R.id.buttonSignInGooglePlus:
			// Cleared so later activity results go only to the Google branch.
			isfb = false;
			if (!InternetConnection.isNetworkAvailable(this)) {
				Toast.makeText(this, "Sorry no internet connection!",
						Toast.LENGTH_LONG).show();
				break;
			} else {
				
				signInWithGplus();

			}
			break;
		case R.id.buttonRegisterLogin:
			// Opens the registration screen and closes this one.
			Intent goToRegisterIntent = new Intent(this, Register.class);
			startActivity(goToRegisterIntent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Says that the server gave no usable answer. A saved login has no form to retry from, so its
	 * screen closes.
	 */
	private void notAnswered() {
		Toast.makeText(this, "Something went wrong. Please try again.", Toast.LENGTH_LONG).show();
		// btn_login is assigned only when the form layout was inflated, so null marks a saved
		// login replayed at start-up.
		if (btn_login == null) {
			finish();
		}
	}

	/**
	 * Posts email, password and registration id to the login URL and acts on the reply's status
	 * field: failed, success, or anything else.
	 */
	class CheckForLogin extends AsyncTask<String, String, String> {

		private Context mContext;

		public CheckForLogin(Context context) {
			this.mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Indeterminate dialog; every branch of onPostExecute dismisses it.
			progressDi = ProgressDialog.show(mContext, "", "Please wait...",
					true);
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				JSONObject jObj = new JSONObject();
				jObj.put("email", email);
				jObj.put("password", password);
				jObj.put("gcm_reg_id", regid);
				String sJobj = jObj.toString();
				// The reply is kept in loginJson, which onPostExecute parses from the field; the
				// same string is also returned.
				loginJson = jsonParser.makeHttpRequest(login_url, "POST", sJobj);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return loginJson;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Converting to JSON object; an unreadable reply leaves no status
			response = "";
			try {
				jobj = new JSONObject(loginJson);
				response = jobj.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// For example {"status":"failed"} shows the error toast, "success" saves the session,
			// and a reply without status leaves response empty and reaches notAnswered.
			if (response.equals("failed")) {
				progressDi.dismiss();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(
								mContext,
								"Incorrect email or password. Please try again!",
								Toast.LENGTH_LONG).show();
					}
				});
				// A saved login that the server refuses is forgotten, and the login form is shown.
				if (btn_login == null) {
					SharedPreferences.Editor editor = getSharedPreferences("login", Context.MODE_PRIVATE).edit();
					editor.putString("email", DEFAULT);
					editor.putString("password", DEFAULT);
					editor.commit();
					// With both keys reset, the restarted activity takes the form branch in
					// onCreate.
					startActivity(new Intent(Login_app.this, Login_app.class));
					finish();
				}

			} else if (response.equals("success")) {
				progressDi.dismiss();
				SharedPreferences sharedPref = getSharedPreferences("login",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("email", email);
				editor.putString("password", password);
				editor.putString("version", "2");
				editor.commit();
				Intent i = new Intent(Login_app.this, com.veldatix.emblood.profile.Profile.class);
				// The full reply is stored under "json"; the check extra tells Profile which path
				// logged in.
				SharedPreferencesHelper.setSharedPreferences(getApplicationContext(), "json", loginJson);
				i.putExtra("check", "Normal");
				startActivity(i);
				finish();
			} else {
				progressDi.dismiss();
				notAnswered();
			}

		}

	}

	/**
	 * Posts email, Google id and registration id to the Google Plus URL; already_exists picks
	 * registration (0) or the profile (1).
	 */
	class SendGooglePluskData extends AsyncTask<String,String,String>{

		Context sendGoogleContext;
		
		public SendGooglePluskData(Context sendGoogleCont){
			sendGoogleContext = sendGoogleCont;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDi = ProgressDialog.show(sendGoogleContext, "Please wait...", "Loading...",true);	
		}
		
		@Override
		protected String doInBackground(String... params) {
			String url = URLs.googlePlusLogin_url;
			// On a replayed login gid is set, so the saved id and the saved email are sent in
			// place of the values from a fresh sign-in.
			if(!gid.equals(DEFAULT)){
				googleId = gid;
				googleEmail = email;
			}
			try{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("email", googleEmail);
				jsonObject.put("google_plus_id", googleId);
				jsonObject.put("gcm_reg_id", regid);
				
				String sJsonObject = jsonObject.toString();
				
				json = jsonParser.makeHttpRequest(url, "POST", sJsonObject);
				
				
			}catch(JSONException e){
				e.printStackTrace();
			}
			
			// Returns null; the reply travels through the shared json field instead.
			return null;
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDi.dismiss();
			response = "";
			try{
				// user_data.id is read before already_exists, so a reply without user_data leaves
				// response empty and goes to notAnswered even if already_exists is present.
				googleJson = new JSONObject(json);
				JSONObject googleUserData = googleJson.getJSONObject("user_data");
				user_id = googleUserData.getString("id");
				response = googleJson.getString("already_exists");
					
			
			}catch(JSONException e){
				e.printStackTrace();
			}
			// Stored even when the reply could not be parsed.
			SharedPreferencesHelper.setSharedPreferences(getApplicationContext(), "json", json);
			if(response.equals("0")){
				
				// This screen stays open beneath the registration screen, since finish is not
				// called here.
				Intent GooglePlusRegisterIntent = new Intent(Login_app.this,GooglePlus_register.class);
				GooglePlusRegisterIntent.putExtra("userName", name);
				GooglePlusRegisterIntent.putExtra("userEmail", googleEmail);
				GooglePlusRegisterIntent.putExtra("user_id", user_id );
				startActivity(GooglePlusRegisterIntent);
				
			}else if(response.equals("1")){
				// Saving email and gid but no password makes the next onCreate replay this Google
				// login.
				SharedPreferences sharedPref = getSharedPreferences("login",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("email", googleEmail);
				editor.putString("gid", googleId);
				editor.putString("version", "2");
				editor.commit();
				Intent googlePlusDataIntent = new Intent(Login_app.this,com.veldatix.emblood.profile.Profile.class);
				googlePlusDataIntent.putExtra("registerData", json);
				googlePlusDataIntent.putExtra("check", "G+");
				startActivity(googlePlusDataIntent);
				finish();
			}else{
				notAnswered();
			}
		}
	}
	
	/**
	 * Sets the global SimpleFacebook configuration from the app id resource and three permissions;
	 * it runs in onCreate, before onResume fetches the instance.
	 */
	private void facebooksetup(){
		
		Permission[] permissions = new Permission[]{
			    Permission.EMAIL,
			    Permission.USER_LOCATION,
			    Permission.PUBLISH_ACTION
			};
		
		SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
	    .setAppId(getResources().getString(R.string.app_id))
	    .setPermissions(permissions)
	    .build();
		
		SimpleFacebook.setConfiguration(configuration);
		
		
	}
	
	public void onResume()
    {
        super.onResume();
        // The helper is fetched again for the current activity on every resume, before any button
        // can use it.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
    }

	
	/*
	 * Method For get Properties from Facebook
	*/
	private void getFbProperties() {
		
		
		Log.d("Get --->","properties");
		
		OnProfileListener onProfileRequestListener = new OnProfileListener() {
	        @Override
	        public void onFail(String reason)
	        {
	            Log.w("GooglePlus Login", reason);
	            
	        }

	        @Override
	        public void onException(Throwable throwable)
	        {
	            Log.e("GooglePlus Login", "Bad thing happened", throwable);

	        }

	        @Override
	        public void onThinking()
	        {
	            Log.i("GooglePlus Login", "Loading...");
	        }

	        @Override
	        public void onComplete(Profile profile)
	        {	 
	        	// fbname joins first and last name with a space: first "X" and last "Y" give "X
	        	// Y", and a missing part appears as the text "null".
	        	String firstName = profile.getFirstName();
	            String lastName = profile.getLastName();
	            fbname = firstName + " " + lastName;
	            fbid = profile.getId();
	            fbemail = profile.getEmail();
	            pictureUrl = profile.getPicture();
	          
	            // Started from the profile callback, so fbid and fbemail are already set when the
	            // task reads them.
	            sendFacebookData sendData = new sendFacebookData(Login_app.this);
				sendData.execute();
	        }
	        
	    };

	 // set the picture size and type
	    PictureAttributes pictureAttributes = Attributes.createPictureAttributes();
	    // Requests a 500 by 500 square profile picture.
	    pictureAttributes.setHeight(500);
	    pictureAttributes.setWidth(500);
	    pictureAttributes.setType(PictureAttributes.PictureType.SQUARE);
	    
	    Profile.Properties properties = new Profile.Properties.Builder()
	            .add("id")
	            .add("first_name")
	            .add("last_name")
	            .add("email")
	            .add("picture", pictureAttributes)
	            .build();
	    

	    mSimpleFacebook.getProfile(properties, onProfileRequestListener);

	}
	
	/**
	 * Facebook counterpart of SendGooglePluskData, but it uses its own progress dialog instead of
	 * progressDi.
	 */
	class sendFacebookData extends AsyncTask<String,String,String>{

		Context sendFBcontext;
		private JSONObject jsonFacebook;
		private ProgressDialog progressDialog;
		
		public sendFacebookData(Context sendFBcont){
			sendFBcontext = sendFBcont;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(sendFBcontext,"Please wait","Loading...",true);
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			String url = URLs.facebookLogin_Url;
			
			// On a replayed login the saved id and the saved email replace the values from the
			// profile callback.
			if(!fid.equals(DEFAULT)){
				fbid = fid;
				fbemail = email;
			}
			
			try{
				JSONObject jsonObject = new JSONObject();
				
				jsonObject.put("facebook_id", fbid);
				jsonObject.put("email", fbemail);
				jsonObject.put("gcm_reg_id", regid);
			
				String jsonString = jsonObject.toString();
				
				json = jsonParser.makeHttpRequest(url, "POST", jsonString);
				
				
			}catch(JSONException e){
				e.printStackTrace();
			}
			
			// Returns null; the reply travels through the shared json field instead.
			return null;
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			response = "";
			try {
				jsonFacebook = new JSONObject(json);
				
				// Here already_exists is read before user_data, so a reply that has the status but
				// no user_data still routes correctly, with user_id left unchanged.
				response = jsonFacebook.getString("already_exists");
				JSONObject jsonUser_data = jsonFacebook.getJSONObject("user_data");
				user_id = jsonUser_data.getString("id");
				
			} catch (JSONException e) {
				e.printStackTrace();
				
			}
			SharedPreferencesHelper.setSharedPreferences(getApplicationContext(), "json", json);
			if(response.equals("0")){
				// The firstName extra carries the joined full name built in getFbProperties.
				Intent facebookRegisterIntent = new Intent(Login_app.this,Facebook_register.class);
				facebookRegisterIntent.putExtra("firstName", fbname);
				facebookRegisterIntent.putExtra("userEmail", fbemail);
				facebookRegisterIntent.putExtra("user_id", user_id );
				startActivity(facebookRegisterIntent);
				
				
			}else if(response.equals("1")){
				SharedPreferences sharedPref = getSharedPreferences("login",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				// Saving email and fid but no password makes the next onCreate replay this
				// Facebook login.
				editor.putString("email", fbemail);
				editor.putString("fid", fbid);
				editor.putString("version", "2");
				editor.commit();
				Intent facebookLoginIntent = new Intent(Login_app.this,com.veldatix.emblood.profile.Profile.class);
				facebookLoginIntent.putExtra("registerData", json);
				facebookLoginIntent.putExtra("check", "FB");
				startActivity(facebookLoginIntent);
				finish();
			}else{
				notAnswered();
			}
			
		}
	}
	
	
	
}
