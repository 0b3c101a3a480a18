/*
 * Shows blood-request notifications, each stored as one delimited string, as list rows that can
 * call the requester or open a share screen. getView takes the string at the row's position and
 * splits it into twelve "**" fields. For the mobile field and the six time fields it keeps the
 * value after the first ':'. It then fills a cached ViewHolder. When the list is empty, getCount
 * reports one row, which getView fills with a placeholder. Parsed values pass through adapter-wide
 * fields that every getView call overwrites, so both click listeners read from the list or from
 * per-row copies instead.
 */
package com.veldatix.emblood.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sromku.simple.fb.SimpleFacebook;
import com.veldatix.emblood.DTO.NotificationMessageDTO;
import com.veldatix.emblood.R;
import com.veldatix.emblood.database.DataBaseHelper;
import com.veldatix.emblood.share.ShareActivity;

import java.util.List;
import java.util.Scanner;
import java.util.StringTokenizer;

public class NotificationAdapter extends BaseAdapter {

	/**
	 * Scratch fields reused by every getView call. Each holds only the most recently parsed row,
	 * so code that runs later must not rely on them.
	 */
	String messages, mobileNumber, name, amount, type,searcherNumber,date;
	String i,searcherMin,searcherSec,searcherMon,searcherYea,searcherDa,searcherHr,address;
	DataBaseHelper db;
	SimpleFacebook mSimpleFacebook;
	Typeface tf, tb;
	
	List<NotificationMessageDTO> msgsList;
	private final Context context;
	LayoutInflater layoutInflater;
	/**
	 * Holds the row currently being built and is shared by all getView calls.
	 */
	View convertedView;

	public NotificationAdapter(Context context,
			List<NotificationMessageDTO> msgsList) {
		this.context = context;
		this.msgsList = msgsList;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// An empty list still reports one row, so getView can show the placeholder message instead
		// of an empty list.
		return msgsList.size() != 0 ? msgsList.size() : 1;
	}

	@Override
	public Object getItem(int position) {
		
		return msgsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the positions themselves, so they shift whenever the list changes.
		return position;
	}

	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	public static class ViewHolder {
		Button buttonRowNotificationListShare, buttonRowNotificationListMobile;
		TextView textViewRowNotificationListDate,textViewRowNotificationListAddress,
		textViewRowNotificationListName,textViewRowNotificationListMessage,
		textViewRowNotificationListBloodType,textViewRowNotificationListBloodAmount;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertedView = convertView;
		ViewHolder viewHolder;
		// A row is inflated only when no recycled view is handed in. The fonts are loaded and
		// applied only here, and recycled rows keep them.
		if (convertedView == null) {
			convertedView = layoutInflater.inflate(
					R.layout.customized_msgs_list, null);
			
			tf = Typeface.createFromAsset(context.getAssets(), "font/Dosis-Medium.ttf");
			tb = Typeface.createFromAsset(context.getAssets(), "font/tahoma_bold.ttf");
			
			viewHolder = new ViewHolder();
			viewHolder.textViewRowNotificationListMessage = (TextView) convertedView
					.findViewById(R.id.textViewNotificationDisplayMessage);
			viewHolder.textViewRowNotificationListName = (TextView) convertedView
					.findViewById(R.id.textViewNotificationDisplaySearcherName);
			viewHolder.buttonRowNotificationListMobile = (Button) convertedView
					.findViewById(R.id.ButtonNotificationDisplaySearcherMobile);
			viewHolder.textViewRowNotificationListBloodType = (TextView) convertedView
					.findViewById(R.id.textViewNotificationDisplaySearcherBloodType);
			viewHolder.textViewRowNotificationListBloodAmount = (TextView) convertedView
					.findViewById(R.id.textViewNotificationDisplaySearcherBloodAmount);
			viewHolder.textViewRowNotificationListDate = (TextView) convertedView
					.findViewById(R.id.textViewNotificationDisplaySearcherDate);
			viewHolder.textViewRowNotificationListAddress = (TextView) convertedView
					.findViewById(R.id.textViewNotificationDisplaySearcherAddress);
			viewHolder.buttonRowNotificationListShare = (Button) convertedView
					.findViewById(R.id.buttonNotificationDisplayShare);
			
			
			viewHolder.textViewRowNotificationListAddress.setTypeface(tf);
			viewHolder.textViewRowNotificationListBloodAmount.setTypeface(tf);
			viewHolder.textViewRowNotificationListBloodType.setTypeface(tf);
			viewHolder.textViewRowNotificationListDate.setTypeface(tf);
			viewHolder.textViewRowNotificationListName.setTypeface(tf);
			viewHolder.textViewRowNotificationListMessage.setTypeface(tf);
			viewHolder.buttonRowNotificationListMobile.setTypeface(tf);
			viewHolder.buttonRowNotificationListShare.setTypeface(tf);
			
			convertedView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertedView.getTag();

		}
		// Checked on every call, because a recycled row may come from either the placeholder state
		// or a filled row.
		if (msgsList.size() == 0) {
			viewHolder.textViewRowNotificationListMessage.setText("Sorry no requests available");
			viewHolder.buttonRowNotificationListShare.setVisibility(View.GONE);
			// A recycled row keeps nothing of the request it showed, and cannot call its requester.
			viewHolder.textViewRowNotificationListName.setText("");
			viewHolder.buttonRowNotificationListMobile.setText("");
			viewHolder.buttonRowNotificationListMobile.setOnClickListener(null);
			viewHolder.textViewRowNotificationListBloodType.setText("");
			viewHolder.textViewRowNotificationListBloodAmount.setText("");
			viewHolder.textViewRowNotificationListDate.setText("");
			viewHolder.textViewRowNotificationListAddress.setText("");
		} else {
			// Made visible again, because a recycled placeholder row arrives with this button
			// hidden.
			viewHolder.buttonRowNotificationListShare.setVisibility(View.VISIBLE);
		
			// Message fields are separated by "**", each field is "label:value"
			NotificationMessageDTO tempMessage = msgsList.get(position);
			messages = tempMessage.getNotificationMessage();
			// Only "**" splits the fields, so a single '*' inside a field stays in it.
			Scanner tokens = new Scanner(messages).useDelimiter("\\*\\*");
			// Fields come in a fixed order: message, mobile, name, amount, blood type, minute,
			// second, month, year, day, hour, address. A string with fewer than twelve fields
			// makes next() throw NoSuchElementException.
			String message = tokens.next();
			mobileNumber = tokens.next();
			// The mobile, name, amount, type and address fields are shown with their "label:"
			// prefix still attached. Only the mobile and time fields are split further below.
			mobileNumber=mobileNumber.trim();
			name = tokens.next();
			name=name.trim();
			amount = tokens.next();
			amount=amount.trim();
			type = tokens.next();
			type=type.trim();
			String minute = tokens.next();
			String second = tokens.next();
			String month = tokens.next();
			String year = tokens.next();
			String day = tokens.next();
			String hour = tokens.next();
			address = tokens.next();
			address=address.trim();
			// The value is the second ':' token, so "Mobile: 555" gives "555". A value that itself
			// contains ':' is cut at that colon.
			StringTokenizer number = new StringTokenizer(mobileNumber,":");
			number.nextToken();
			searcherNumber = number.nextToken();
			searcherNumber=searcherNumber.trim();
			// Each time field is split the same way, so "Minute:5" yields "5".
			StringTokenizer min = new StringTokenizer(minute,":");
			min.nextToken();
			searcherMin = min.nextToken();
			searcherMin=searcherMin.trim();
			StringTokenizer secs = new StringTokenizer(second,":");
			secs.nextToken();
			searcherSec = secs.nextToken();
			searcherSec=searcherSec.trim();
			StringTokenizer mon = new StringTokenizer(month,":");
			mon.nextToken();
			searcherMon = mon.nextToken();
			searcherMon=searcherMon.trim();
			StringTokenizer yea = new StringTokenizer(year,":");
			yea.nextToken();
			searcherYea = yea.nextToken();
			searcherYea=searcherYea.trim();
			StringTokenizer da = new StringTokenizer(day,":");
			da.nextToken();
			searcherDa = da.nextToken();
			searcherDa=searcherDa.trim();
			StringTokenizer hr = new StringTokenizer(hour,":");
			hr.nextToken();
			searcherHr = hr.nextToken();
			searcherHr=searcherHr.trim();
			
		
			Log.d("Mobile Number Searcher",searcherNumber);
			// No zero padding is added. For example, hour 9, minute 5 and second 7 give "9:5:7" on
			// the first line, with year/month/day on the second.
			date = searcherHr+":"+searcherMin+":"+searcherSec+"\n"+searcherYea+"/"+searcherMon+"/"+searcherDa;
			
			viewHolder.textViewRowNotificationListMessage.setText(message);
			viewHolder.textViewRowNotificationListName.setText(name);
			// The button shows the whole mobile field, label included. The call listener pulls out
			// the bare number itself.
			viewHolder.buttonRowNotificationListMobile.setText(mobileNumber);
			viewHolder.textViewRowNotificationListBloodType.setText(type);
			viewHolder.textViewRowNotificationListBloodAmount.setText(amount);
			viewHolder.textViewRowNotificationListDate.setText(date);
			viewHolder.textViewRowNotificationListAddress.setText(address);
			
			// A new listener is set on every bind, replacing the one a recycled row was carrying.
			viewHolder.buttonRowNotificationListMobile
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Calling Requester
							NotificationMessageDTO tempMessage = msgsList
									.get(position);
							// Re-read from the list at the captured position, because by the time
							// of the click the adapter fields hold whichever row was bound last.
							messages = tempMessage.getNotificationMessage();
							Scanner tokens = new Scanner(messages)
									.useDelimiter("\\*\\*");
							tokens.next();
							String mobileNumberSecond = tokens.next();
							mobileNumberSecond=mobileNumberSecond.trim();
							StringTokenizer numberSecond = new StringTokenizer(mobileNumberSecond,":");
							numberSecond.nextToken();
							String searcherNumberSecond = numberSecond.nextToken();
							searcherNumberSecond=searcherNumberSecond.trim();
							String number = "tel:" + searcherNumberSecond;
							// ACTION_CALL places the call to the "tel:" URI directly, rather than
							// opening the dialer.
							Intent phoneIntent = new Intent(
									Intent.ACTION_CALL);
							phoneIntent.setData(Uri.parse(number));
							context.startActivity(phoneIntent);
						}
					});

			// These final copies fix this row's values for the share listener, since the adapter
			// fields will have changed by the time of the click.
			final String rowName = name, rowType = type, rowDate = date, rowMobileNumber = mobileNumber;
			viewHolder.buttonRowNotificationListShare
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							final Intent share = new Intent();
							share.setClass(context, ShareActivity.class);
							share.putExtra("name", rowName);
							share.putExtra("type", rowType);
							// The "amount" extra carries the formatted time with a "Time : "
							// prefix, not the blood amount.
							share.putExtra("amount", "Time : "+rowDate);
							share.putExtra("number", rowMobileNumber);
							share.putExtra("title", "Blood Required");
							share.putExtra("share", "Urgent blood required ");
							context.startActivity(share);
						}
					});

		}

		// The same view is returned whether it was inflated or recycled, now bound to this
		// position.
		return convertedView;
	}

}
