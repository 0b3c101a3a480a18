/*
 * Shows the signed-in user's profile and is the hub for the user's actions. A stored JSON string
 * is parsed from its "user_data" object into fields, text views and a Base64-decoded photo, and
 * part of it is copied into the "detail" preferences. One onClick switch sends each button to
 * editing, sharing, the map, the request list, clearing stored requests, photo picking or logout.
 * A new photo takes two steps: sendProfilePicture opens the system picker, then onActivityResult
 * decodes the chosen image, shows it and starts SendToServer, which compresses, encodes and posts
 * it with the user id on a background thread.
 */
package com.veldatix.emblood.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.google.analytics.tracking.android.EasyTracker;
import com.veldatix.emblood.MainActivity;
import com.veldatix.emblood.R;
import com.veldatix.emblood.database.DataBaseHelper;
import com.veldatix.emblood.database.SharedPreferencesHelper;
import com.veldatix.emblood.login.Login_app;
import com.veldatix.emblood.share.ShareActivity;
import com.veldatix.emblood.util.InternetConnection;
import com.veldatix.emblood.util.JSONParser;
import com.veldatix.emblood.util.URLs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends Activity implements View.OnClickListener{

	/**
	 * Filled from the "user_data" JSON in onCreate. id is later sent with the uploaded photo, and
	 * check holds the launching intent's "check" extra, compared with "FB" at logout.
	 */
	String data,name,email,mobile_number,current_address,permanent_address,blood_grp,gender,bloodGroupName,check,id,lastDonated;
	String image="",imageCode,imageJson="";
	/**
	 * Endpoint that SendToServer posts the photo JSON to.
	 */
	String urlImage=URLs.image_Url;
	TextView tvName,tvEmail,tvGender,tvCurrentAd,tvPermanentAd,tvMobileNumber,tvBloodGrp,tvLastDonated;
	TextView tvUserView,tvNameView,tvEmailView,tvGenderView,tvCurrentAdView,tvPermanentAdView,tvMobileNumberView,tvBloodGrpView,tvLastDonatedView;
	/**
	 * Request code that ties the picker started in sendProfilePicture to the SELECT_PHOTO branch
	 * of onActivityResult.
	 */
	private static final int SELECT_PHOTO = 100;
	Button btnEditProfile,btnWhereAmI,btnChooseImage, btnBloodRequests,btnShare,btnClearRequests,btnLogout;
	ImageView profileImage;
	/**
	 * Written by onActivityResult on the main thread and read by SendToServer on a background
	 * thread; if it is null, SendToServer sends nothing.
	 */
	Bitmap bitmap;
	File file;
	String filePath;
	String sharetext;
	DataBaseHelper db;
	Context context = this;
	Boolean setImage = false;
	Typeface tb,tf;   //Bold type; tf normal type
	SharedPreferences sharedPreferences;
	ImageButton imageButtonLogoProfile;
	SharedPreferences.Editor editor;
	InternetConnection internetConnection;
	JSONParser jsonParser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_pro);
		sharetext=getResources().getString(R.string.emblood_link);
		// Must follow setContentView, because findViewById only finds views of the content already
		// set; setFont below then styles those same views.
		init();
		jsonParser = new JSONParser();
		// Both typefaces must be loaded before setFont, which applies them.
		tf=Typeface.createFromAsset(getAssets(), "font/Dosis-Medium.ttf");
		tb=Typeface.createFromAsset(getAssets(), "font/tahoma_bold.ttf");
		setFont();
		db = new DataBaseHelper(context);
		Log.d("intent is ", "check null null null");
		check=getIntent().getExtras().getString("check");
		// When the key is missing, the default is passed to the JSONObject constructor, which
		// throws; the catch below swallows it and the text views keep their layout text.
		data= SharedPreferencesHelper.getSharedPreferences(getApplicationContext(), "json","");
		Log.d("health activity", data);
		if(check==null){
			Log.d("intent is null","null null null null");
		}
		sharedPreferences = getApplication().getSharedPreferences("MyImage", Context.MODE_PRIVATE);
		try {
			JSONObject jsonObject = new JSONObject(data);
			// getString throws for any absent key, so one missing field stops the remaining
			// parsing, including the text views and the photo, while fields read before it stay
			// set.
			JSONObject jsonData = jsonObject.getJSONObject("user_data");
			Log.d("HELOOOO OOOOO JSON ",jsonData.toString());
			id=jsonData.getString("id");
			name=jsonData.getString("name");
			email=jsonData.getString("email");
			mobile_number=jsonData.getString("mobile");
			gender=jsonData.getString("gender");
			blood_grp=jsonData.getString("blood_group");
			current_address=jsonData.getString("current_address");
			permanent_address=jsonData.getString("permanent_address");
			lastDonated=jsonData.getString("last_donated_date");
			Log.d("name", name);
			imageCode = jsonData.getString("image");
			bloodGroupName="";
			// The server sends the blood group as a code from "0" to "7"; this chain turns it into
			// a label, for example "4" becomes "AB+". Any other code leaves bloodGroupName as an empty
			// string, so the blood group field and the shared card show nothing.
			if(blood_grp.equals("0")){
				bloodGroupName="A+";
			}else if(blood_grp.equals("1")){
				bloodGroupName="A-";
			}else if(blood_grp.equals("2")){
				bloodGroupName="B+";
			}else if(blood_grp.equals("3")){
				bloodGroupName="B-";
			}else if(blood_grp.equals("4")){
				bloodGroupName="AB+";
			}else if(blood_grp.equals("5")){
				bloodGroupName="AB-";
			}else if(blood_grp.equals("6")){
				bloodGroupName="O+";
			}else if(blood_grp.equals("7")){
				bloodGroupName="O-";
			}
			// Keeps a copy under "detail" for other screens. The raw code is stored as bloodType,
			// for example "4" rather than "AB+". Logout overwrites these four values with "0".
			SharedPreferences pref = getSharedPreferences("detail", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("name", name);
			editor.putString("mobile", mobile_number);
			editor.putString("address", current_address);
			editor.putString("bloodType", blood_grp);
			editor.commit();

			tvName.setText(name);
			tvEmail.setText(email);
			tvGender.setText(gender);
			tvMobileNumber.setText(mobile_number);
			tvBloodGrp.setText(bloodGroupName);
			tvCurrentAd.setText(current_address);
			tvPermanentAd.setText(permanent_address);
			tvLastDonated.setText(lastDonated);

			// The photo arrives as Base64 text; an empty string means there is no photo, so the
			// layout's default image stays.
			if (!imageCode.equals("")){
				Log.d("From Server", imageCode);
				byte[] imageAsBytes = Base64.decode(imageCode, Base64.DEFAULT);
				profileImage.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes,0, imageAsBytes.length));
			}else{
				Log.d("Image","no image");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The activity handles these seven buttons itself through the view-id switch in onClick;
		// the logo gets its own listener below.
		btnEditProfile.setOnClickListener(this);
		btnWhereAmI.setOnClickListener(this);
		btnChooseImage.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnBloodRequests.setOnClickListener(this);
		btnClearRequests.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		imageButtonLogoProfile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing after starting MainActivity removes this screen, so Back does not
				// return to it.
				Intent goToHome=new Intent(Profile.this,MainActivity.class);
				startActivity(goToHome);
				finish();
			}
		});
	}
	/**
	 * Label views, the fields ending in "View", get the bold face tb, except the header
	 * tvUserView, which gets tf along with the value views and buttons.
	 */
	private void setFont() {
		tvUserView.setTypeface(tf);
		tvNameView.setTypeface(tb);
		tvEmailView.setTypeface(tb);
		tvMobileNumberView.setTypeface(tb);
		tvBloodGrpView.setTypeface(tb);
		tvGenderView.setTypeface(tb);
		tvCurrentAdView.setTypeface(tb);
		tvPermanentAdView.setTypeface(tb);
		tvLastDonatedView.setTypeface(tb);
		tvName.setTypeface(tf);
		tvEmail.setTypeface(tf);
		tvMobileNumber.setTypeface(tf);
		tvGender.setTypeface(tf);
		tvBloodGrp.setTypeface(tf);
		tvCurrentAd.setTypeface(tf);
		tvPermanentAd.setTypeface(tf);
		tvLastDonated.setTypeface(tf);
		btnChooseImage.setTypeface(tf);
		btnShare.setTypeface(tf);
		btnBloodRequests.setTypeface(tf);
		btnClearRequests.setTypeface(tf);
		btnLogout.setTypeface(tf);
		btnEditProfile.setTypeface(tf);
		btnWhereAmI.setTypeface(tf);


	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; an id not listed falls to default and does nothing.
		switch (v.getId()) {
		case R.id.btnEditMyProfile:
			Intent intent = new Intent(getApplicationContext(), EditProfileActivity.class);
			// The whole raw JSON string goes to the editor. Finishing here means the profile is
			// parsed again only when this screen is next opened.
			intent.putExtra("Data for Profile Edit", data);
			startActivity(intent);
			finish();
			break;
		case R.id.buttonShare:
			Intent share=new Intent();
			share.setClass(context, ShareActivity.class);
			// ShareActivity gets ready-made text lines; note that the "amount" key carries the
			// email line.
			share.putExtra("name", "Name :" + name);
			share.putExtra("type", "Blood Group : " + bloodGroupName);
			share.putExtra("amount", "Email : " + email);
			share.putExtra("number", "Contact Number : " + mobile_number);
			share.putExtra("title", "Blood Card");
			share.putExtra("share", sharetext);
			context.startActivity(share);
			break;
		case R.id.btnWhere:
			Intent in = new Intent(getApplicationContext(),Google_map.class);
			startActivity(in);
			break;
		case R.id.btnRequestsMyProfile:
			Intent goToIntent =new Intent(this,NotificationDisplay.class);
			startActivity(goToIntent);
			break;
		case R.id.btnClearRequestsMyProfile:
			// Asks for confirmation first, and db.dropTable runs only on Yes. Afterwards the
			// request list is opened so the user sees it empty.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.app_name);
			builder.setMessage("Do you want to delete all the requests ?");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					db.dropTable();
					Toast.makeText(context, "All requests deleted.", Toast.LENGTH_LONG).show();
					Intent goIntent =new Intent(Profile.this,NotificationDisplay.class);
					startActivity(goIntent);
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		case R.id.buttonChooseImage:
			try {
				// Only opens the picker; the upload happens later, in onActivityResult.
				sendProfilePicture();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Sorry!! action not completed", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.buttonLogout:
			// Closes the Facebook session only when the screen was opened with check "FB". Writing
			// it as "FB".equals(check) keeps a null check from throwing.
			if("FB".equals(check)){
				if (Session.getActiveSession() != null) {
					Session.getActiveSession().closeAndClearTokenInformation();
				}
				Session.setActiveSession(null);
			}
			// Stored credentials and cached details are overwritten with "0" rather than removed,
			// and the stored profile JSON is set to "". Finishing keeps Back from reaching this
			// screen after the login screen opens.
			SharedPreferences sharedPreferences=getSharedPreferences("login", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=sharedPreferences.edit();
			editor.putString("email", "0");
			editor.putString("password", "0");
			editor.putString("fid", "0");
			editor.putString("gid", "0");
			editor.putString("version", "0");
			editor.commit();
			SharedPreferences shared = getSharedPreferences("detail", Context.MODE_PRIVATE);
			SharedPreferences.Editor editorShared = shared.edit();
			editorShared.putString("name","0");
			editorShared.putString("mobile","0");
			editorShared.putString("address", "0");
			editorShared.putString("bloodType","0");
			editorShared.commit();
			SharedPreferencesHelper.setSharedPreferences(getApplicationContext(), "json", "");
			Intent proIntent=new Intent(this,Login_app.class);
			startActivity(proIntent);
			finish();
			break;
		default:break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, final Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		Log.d("request code ---> ", requestCode+"");
		switch (requestCode) {
		case SELECT_PHOTO:
			// Only a successful pick is handled; a cancelled picker leaves the current image and
			// sends nothing.
			if (resultCode == RESULT_OK) {
				
				Uri selectedImage = imageReturnedIntent.getData();
				InputStream imageStream;
				try {
					imageStream = getContentResolver().openInputStream(
							selectedImage);
					// Decodes the image at full size; the reduction happens only later, through
					// JPEG compression in SendToServer.
					bitmap = BitmapFactory
							.decodeStream(imageStream);
					imageStream.close();

					profileImage.setImageBitmap(bitmap);
					// The new image is shown before the upload starts, so the view changes even if
					// the upload fails; execute runs doInBackground off the UI thread.
					new SendToServer().execute();
				} catch (IOException e) {
					e.printStackTrace();

				}
				}
			break;
		}
	}


	/**
	 * Looks up every view used by setFont and onCreate. Fields ending in "View" are labels, and
	 * the others show values.
	 */
	public void init() {
		tvUserView=(TextView)findViewById(R.id.textViewUserProfile);
		tvNameView=(TextView)findViewById(R.id.tvNameRegister);
		tvEmailView=(TextView)findViewById(R.id.tvEmailRegister);
		tvMobileNumberView=(TextView)findViewById(R.id.tvMobileNum);		
		tvBloodGrpView=(TextView)findViewById(R.id.tbBloodGrp);
		tvGenderView=(TextView)findViewById(R.id.tvGender);
		tvCurrentAdView=(TextView)findViewById(R.id.tvCurrentAddress);
		tvPermanentAdView=(TextView)findViewById(R.id.tvPermanentAddress);
		tvLastDonatedView=(TextView)findViewById(R.id.tvLastDonatedDate);
		tvLastDonated=(TextView)findViewById(R.id.tvLastDonatedDateDisplay);
		tvName=(TextView)findViewById(R.id.tvNameDisplay);
		tvEmail=(TextView)findViewById(R.id.tvEmailDisplay);
		tvMobileNumber=(TextView)findViewById(R.id.tvMobileDisplay);
		tvGender=(TextView)findViewById(R.id.tvGenderDisplay);
		tvBloodGrp=(TextView)findViewById(R.id.tvBloodGrpDisplay);
		tvCurrentAd=(TextView)findViewById(R.id.tvCurrentAdDisplay);
		tvPermanentAd=(TextView)findViewById(R.id.tvPermanentAdDisplay);
		btnLogout=(Button)findViewById(R.id.buttonLogout);
		btnEditProfile=(Button)findViewById(R.id.btnEditMyProfile);
		btnWhereAmI=(Button)findViewById(R.id.btnWhere);
		profileImage=(ImageView)findViewById(R.id.imageViewProfilePhoto);
		btnChooseImage = (Button)findViewById(R.id.buttonChooseImage);
		btnShare=(Button)findViewById(R.id.buttonShare);
		btnBloodRequests=(Button)findViewById(R.id.btnRequestsMyProfile);
		btnClearRequests=(Button)findViewById(R.id.btnClearRequestsMyProfile);
		imageButtonLogoProfile=(ImageButton)findViewById(R.id.imageViewLogoProfile);
	}

	
	/**
	 * Despite the name it sends nothing: it opens an ACTION_PICK chooser for any image type, and
	 * the result returns to onActivityResult with SELECT_PHOTO.
	 */
	public void sendProfilePicture(){
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, SELECT_PHOTO);
	}
	/**
	 * Reads bitmap and id from the enclosing activity and stores the server reply in imageJson. It
	 * returns null and defines no onPostExecute, so the UI is never told how the upload went.
	 */
	public class SendToServer extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> photoList = new ArrayList<NameValuePair>();
			if (bitmap != null) {
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				// Quality 50 on JPEG's 0 to 100 scale trades detail for a smaller request body.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bao); // Here
																		// you
																		// can
																		// chose
																		// to
																		// use
																		// JPEG
																		// or
																		// PNG
																		// and
																		// lower
																		// then
																		// 100
																		// to
																		// compress
																		// the
																		// image
				byte[] ba = bao.toByteArray();
				// Base64.DEFAULT breaks the output into lines; JSONObject escapes those line
				// breaks when building the request string.
				String image = Base64.encodeToString(ba, Base64.DEFAULT);
				Log.d("bitmap ==== > ", image);
				photoList.add(new BasicNameValuePair("id", id));
				photoList.add(new BasicNameValuePair("image", image));

				try {

					// This JSON body, holding "image" and "id", is what gets posted; jsonParser
					// returns the reply as a string.
					JSONObject jsonDataSend = new JSONObject();
					jsonDataSend.put("image", image);
					jsonDataSend.put("id", id);
					final String json = jsonDataSend.toString();
					imageJson = jsonParser.makeHttpRequest(urlImage, "POST", json);
					Log.d("Status", imageJson);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.d("Nothing", "nothing to display");
			}
			return null;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics tracking starts here and stops in onStop, so the pair brackets the time this
		// screen is visible.
		EasyTracker.getInstance(getApplicationContext()).activityStart(this);
	}

	@Override
	protected void onStop() {
		// The tracker is stopped before super.onStop, the reverse of the order used in onStart.
		EasyTracker.getInstance(getApplicationContext()).activityStop(this);
		super.onStop();
	}
	
	
}
