/*
 * Binds a list of UserDTO donors to rows that show a name, an address and up to three action
 * buttons, and carries out those actions. The notify button checks the per-user timestamps in
 * IdDataBase and, if the user was not notified in the last hour, runs SendGcmId, which POSTs a
 * JSON record of the donor and searcher to URLs.gcm_Url. The SMS button asks for confirmation and
 * then runs SmsToUser, and the call button starts a dial intent. Both tasks take no parameters:
 * they read adapter fields that getView and the click handlers set just before execute, share the
 * pd dialog field, and open GreetingClass on success.
 */
package com.veldatix.emblood.bloodsearch;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.gsm.SmsManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.veldatix.emblood.DTO.UserDTO;
import com.veldatix.emblood.R;
import com.veldatix.emblood.database.DataBaseHelper;
import com.veldatix.emblood.database.IdDataBase;
import com.veldatix.emblood.util.InternetConnection;
import com.veldatix.emblood.util.JSONParser;
import com.veldatix.emblood.util.URLs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserListAdapter extends BaseAdapter {

	LayoutInflater layoutInflater;
    List<UserDTO> usersList;
    DataBaseHelper dataBaseHelper;
    /**
     * Filled by getView from the bound UserDTO and by the click handlers; SendGcmId and SmsToUser
     * read these fields instead of taking arguments, so each must be set before the task's execute
     * call.
     */
    String name,searcherName,searcherAddress,mobileNumber,id,searcherMobile,searcherBloodAmount,searcherBloodType;
    private Context context;
    Typeface tf,tb;
    /**
     * Shared by both tasks: each onPreExecute assigns a new spinner here and its onPostExecute
     * dismisses whatever this field holds.
     */
    ProgressDialog pd;
    String checkTime,checkId;
    InternetConnection internetConnection=new InternetConnection();
    /**
     * Replaced wholesale by idDataBase.getIds() when the table has rows, so the list created here
     * only matters until the first notify click.
     */
    List<String> idList=new ArrayList<String>();
    List<String> timeList=new ArrayList<String>();
    long time,currentTime,timeSecond;
    String gcmId;
    private int count =0;
    JSONParser jsonParser=new JSONParser();
    IdDataBase idDataBase;

    public UserListAdapter(Context context, List<UserDTO> usersList){
        this.context = context;
        this.usersList = usersList;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // An empty list still reports one row, so the ListView shows the placeholder that getView
        // builds for it; 0 users give a count of 1, 3 users give 3.
        return usersList.size()!=0 ? usersList.size():1;
    }

    @Override
    public Object getItem(int position) {
        return usersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Helpers are rebuilt on every bind, and the click listeners reach idDataBase through the
        // field, so they use the instance from the most recent getView call.
        dataBaseHelper=new DataBaseHelper(context);
        idDataBase=new IdDataBase(context);
        
        tf=Typeface.createFromAsset(context.getAssets(),"font/Dosis-Medium.ttf");
        tb=Typeface.createFromAsset(context.getAssets(),"font/tahoma_bold.ttf");
        // A recycled row already carries its ViewHolder in its tag, so findViewById and the
        // typeface setup run only when a row is first inflated.
        if (view == null) {
            view = layoutInflater.inflate(
                    R.layout.customized_list_user, null);

            holder = new ViewHolder();
            holder.textViewRowUserListUserName=(TextView)view.findViewById(R.id.textViewNameUser);
            holder.textViewRowUserListUserAddress=(TextView)view.findViewById(R.id.textViewAddressUser);
            holder.imageButtonRowUserListNotification=(Button)view.findViewById(R.id.ImageButtonPushNotification);
            holder.imageButtonRowUserListSMS=(Button)view.findViewById(R.id.ImageButtonSMS);
            holder.imageButtonRowUserListCall=(Button)view.findViewById(R.id.ImageButtonCall);

            holder.textViewRowUserListUserAddress.setTypeface(tf);
            holder.textViewRowUserListUserName.setTypeface(tf);
        
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        
        // Placeholder case: the only position is 0, and usersList.get is never called, so the
        // empty list is not indexed.
        if (usersList.size() == 0) {
            holder.textViewRowUserListUserName.setText("Sorry no user found.");
            holder.textViewRowUserListUserAddress.setVisibility(View.GONE);
            holder.imageButtonRowUserListNotification.setVisibility(View.GONE);
            holder.imageButtonRowUserListSMS.setVisibility(View.GONE);
            holder.imageButtonRowUserListCall.setVisibility(View.GONE);
        } else {
            final UserDTO tempUser = usersList.get(position);

            /*Setting name and address*/

            holder.textViewRowUserListUserName.setText(tempUser.getName());
            holder.textViewRowUserListUserAddress.setText(tempUser.getpAddress());

            // The searcher details come from the row's UserDTO and are kept in adapter fields for
            // the two background tasks to send.
            searcherName=tempUser.getSearcherName();
            searcherMobile=tempUser.getSearcherMobile();
            Log.d("SEARCHER adapter",searcherName);
            Log.d("SEARCHER MOB adapter", searcherMobile);
            searcherBloodAmount=tempUser.getSearcherBloodAmount();
            searcherBloodType=tempUser.getSearcherBloodType();
            searcherAddress=tempUser.getSearcherAddress();

            holder.imageButtonRowUserListNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                	//GETTING ID AND NAME
                    final UserDTO tempUser = usersList.get(position);
                    id = tempUser.getUserID();
                    name = tempUser.getName();

                    // The connectivity check comes before any database write, so an offline tap
                    // records no timestamp and starts no hourly wait.
                    if(!InternetConnection.isNetworkAvailable(context)) {
                        Toast.makeText(context, "Sorry no internet connection.", Toast.LENGTH_LONG).show();
                    } else {
                        /*
                        Checking if Id is existing in database;
                        a notification to the same person is allowed once an hour
                         */
                        idList.clear();
                        timeList.clear();
                        // The click time is stored as a decimal millisecond string, which getTime
                        // later returns and Long.parseLong reads back.
                        currentTime= System.currentTimeMillis();
                        //converting current time in milliseconds to a string
                        final String stringTime=Long.toString(currentTime);

                        // Two routes lead to a send: a non-empty table in which the id is absent
                        // or old enough, and an empty table, where the id is inserted directly.
                        int length=idDataBase.checkLength();
                        Log.d("LENGTH",Integer.toString(length));
                        if (length>0)
                        {
                            //getting all ids from the table
                            idList=idDataBase.getIds();
                            //logging the ids stored in idList
                            for(int i=0;i<idList.size();i++) {
                                Log.d("LIST ELEMENT",idList.get(i));

                            }
                            // List.contains compares with String.equals, so the id must match the
                            // stored text exactly.
                            boolean contains=idList.contains(id);
                            if(contains) {

                                //getting time for particular user.
                                checkTime=idDataBase.getTime(id);
                                Log.d("ID",id);
                                Log.d("CHECK TIME",checkTime);
                                Log.d("CURRENT TIME",stringTime);
                                long checkT=Long.parseLong(checkTime);
                                // With a stored time of 1000000 ms and an hour of 3600000 ms, a
                                // send is allowed once currentTime reaches 4600000; anything
                                // earlier shows the wait message.
                                if(currentTime>=checkT+DateUtils.HOUR_IN_MILLIS) {
                                    //updating the table after an hour with the time of this send
                                    idDataBase.updateIdDataBase(id,stringTime);
                                    Log.d("FIRST","first");
                                    SendGcmId sendGcmId=new SendGcmId(context);
                                    sendGcmId.execute();
                                }
                                else
                                {
                                    Toast.makeText(context,"Once request sent, you cannot send next for an hour to the same person",Toast.LENGTH_SHORT).show();
                                }
                            }
                            //if id doesn't exist
                            else{
                                Log.d("SECOND","SECOND");
                                // The id is stored before the request runs; a failed send sets its
                                // time back, so it starts no one-hour wait.
                                idDataBase.createIdDataBase(id,stringTime);
                                SendGcmId sendGcmId=new SendGcmId(context);
                                sendGcmId.execute();


                            }

                        }
                        //if table is totally empty and id isn't stored
                        else
                        {
                            Log.d("THIRD","third");
                            // An empty table means no user has a pending wait, so this id is
                            // inserted and the notification is sent without any time comparison.
                            idDataBase.createIdDataBase(id,stringTime);
                            SendGcmId sendGcmId=new SendGcmId(context);
                            sendGcmId.execute();
                        }

                    }
                }
            });

            // Only "1" shows and wires the call button and "0" hides it; the SMS button below
            // follows the same rule with getCanSMS.
            if (tempUser.getCanCall().equals("1")) {
                holder.imageButtonRowUserListCall.setVisibility(View.VISIBLE);
                holder.imageButtonRowUserListCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    	final UserDTO tempUser = usersList.get(position);
                        mobileNumber = tempUser.getMobile();
                        String text = "tel:" + mobileNumber;
                        // ACTION_CALL places the call directly instead of opening the dialer,
                        // which Android allows only when the app holds the CALL_PHONE permission.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse(text));
                        idDataBase.dropIdTableId();
                        context.startActivity(intent);
                    }
                });
            }
            else if (tempUser.getCanCall().equals("0")){
                holder.imageButtonRowUserListCall.setVisibility(View.GONE);
            }
            if (tempUser.getCanSMS().equals("1")){
                holder.imageButtonRowUserListSMS.setVisibility(View.VISIBLE);
                holder.imageButtonRowUserListSMS.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final UserDTO tempUser = usersList.get(position);
                        mobileNumber = tempUser.getMobile();
                        name = tempUser.getName();
                        
                        // This text is only logged; SmsToUser rebuilds the same message from the
                        // name field set just above and the searcherBloodType field.
                        final String message = "Hi "+tempUser.getName()+". I'm in urgent need of "+searcherBloodType+" blood. Please help.";
                        Log.d("message", message);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.app_name);
                        builder.setMessage("Are you sure you want to send sms? It can cost u some penny.");
                        // The SMS task runs only from the positive button, so declining leaves
                        // nothing sent and no spinner shown.
                        builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                SmsToUser sms = new SmsToUser(context);
                                sms.execute();
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
            }
            else if (tempUser.getCanSMS().equals("0")){
                holder.imageButtonRowUserListSMS.setVisibility(View.GONE);
            }
        }
        return view;
    }

    public static class ViewHolder {
        TextView textViewRowUserListUserName;
        TextView textViewRowUserListUserAddress;
        Button imageButtonRowUserListNotification;
        Button imageButtonRowUserListSMS;
        Button imageButtonRowUserListCall;
    }

     /**
      * Runs the notification POST off the UI thread: onPreExecute shows the spinner and stamps the
      * local time, doInBackground builds and sends the JSON, and onPostExecute reports the outcome
      * and resets the stored time on failure.
      */
     class SendGcmId extends AsyncTask<String,String,String> {
    	 /**
    	  * json starts as "", so when the request is never made, doInBackground still returns a
    	  * non-null value that onPostExecute can test.
    	  */
    	 String second,minute,hour,day,month,year,url= URLs.gcm_Url,json = "" ;
    	 Context gcmIdContext;
    
         public SendGcmId(Context gcmIdCont) {
        	 gcmIdContext=gcmIdCont;}

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // These locals shadow the fields of the same names, which is why the field
                // assignments below use this. for day, month and year.
                int seconds, day, month, year, hr,min;

                // onPreExecute runs on the UI thread, so the indeterminate spinner appears before
                // the background work starts.
                pd=ProgressDialog.show(gcmIdContext,"Sending notification", "Please wait...", true);

                Calendar calendar = Calendar.getInstance();
                seconds = calendar.get(Calendar.SECOND);
                hr = calendar.get(Calendar.HOUR_OF_DAY);
                min = calendar.get(Calendar.MINUTE);
                day = calendar.get(Calendar.DATE);
                // Calendar.MONTH counts from zero, so January reads 0 and the +1 sends the months
                // as 1 to 12.
                month = calendar.get(Calendar.MONTH)+1;
                year = calendar.get(Calendar.YEAR);

                second=Integer.toString(seconds);
                minute=Integer.toString(min);
                hour=Integer.toString(hr);
                this.day=Integer.toString(day);
                this.month=Integer.toString(month);
                this.year=Integer.toString(year);

                Log.d("seconds",Integer.toString(seconds));
                Log.d("hour",Integer.toString(hr));
                Log.d("minutes",Integer.toString(min));
                Log.d("day",Integer.toString(day));
                Log.d("month",Integer.toString(month));
                Log.d("year",Integer.toString(year));

            }

            @Override
            protected String doInBackground(String... params) {
                // The donor's id and name come from the click handler, the searcher details from
                // getView, and the time parts from onPreExecute.
                JSONObject gcmJobject=new JSONObject();
                try {
                    gcmJobject.put("name",name);
                    gcmJobject.put("id",id);
                    gcmJobject.put("searcher_name",searcherName);
                    gcmJobject.put("searcher_mobile",searcherMobile);
                    gcmJobject.put("address",searcherAddress);
                    gcmJobject.put("searcher_amount",searcherBloodAmount);
                    gcmJobject.put("searcher_type",searcherBloodType);
                    gcmJobject.put("second",second);
                    gcmJobject.put("minute",minute);
                    gcmJobject.put("hour",hour);
                    gcmJobject.put("day",day);
                    gcmJobject.put("month",month);
                    gcmJobject.put("year",year);
                    String gcmString=gcmJobject.toString();
                    Log.d("Sending id",gcmString);
                    // The request is synchronous inside the background thread; its reply is
                    // returned, "" when there is none.
                    json=jsonParser.makeHttpRequest(url,"POST",gcmString);
                    Log.d("Output:",json);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                catch (JSONException e){
                    e.printStackTrace();
                }

                // json stays "" when building or sending the request failed.
                return json;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The spinner is dismissed before the branch, so it closes whether or not the
                // request got a reply.
                pd.dismiss();

                // A request that was not answered does not start the hour's wait.
                if (result.equals("")) {
                    // Storing "0" makes the next hourly check pass at once, since any current
                    // clock value is at least 0 + 3600000 ms.
                    idDataBase.updateIdDataBase(id, "0");
                    Toast.makeText(gcmIdContext,"Something went wrong. Please try again.",Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(gcmIdContext,"Notification sent.",Toast.LENGTH_SHORT).show();
                // The greeting screen is started with the context handed to the task, which is the
                // adapter's context.
                Intent notGreet = new Intent(gcmIdContext, GreetingClass.class);
                gcmIdContext.startActivity(notGreet);


                    }
            }





	

    /**
     * Sends the request text as an SMS off the UI thread and reports the result; a null return
     * value is its failure signal.
     */
    class SmsToUser extends AsyncTask<String,String,String> {
    	Context sContext;
    public SmsToUser(Context context) {
			sContext=context;
}
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(sContext,"Sending SMS...", "Please wait...", true);
        }
        @Override
        protected String doInBackground(String... params) {
            Log.i("Send SMS", "");
            // name, mobileNumber and searcherBloodType are the fields set by the SMS click
            // handler, so the task depends on that handler having run first.
            final String message = "Hi "+name+". I'm in urgent need of "+searcherBloodType+" blood. Please help.";
            try {
                SmsManager smsManager = SmsManager.getDefault();
                // The sent and delivery intents are null, so there is no delivery report; success
                // here only means the call threw no exception.
                smsManager.sendTextMessage(mobileNumber, null, message, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                // Returning null instead of the message tells onPostExecute to show the error
                // toast and skip the greeting screen.
                return null;
            }
            return message;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The spinner is dismissed before the branch, so it closes on both outcomes.
            pd.dismiss();
            // A message that could not be handed over is not reported as sent.
            if (result == null) {
                Toast.makeText(sContext, "Something went wrong. Please try again.",Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(sContext, "SMS sent",Toast.LENGTH_LONG).show();
            Intent smsGreet = new Intent(sContext, GreetingClass.class);
            sContext.startActivity(smsGreet);
        }
    }
    }
