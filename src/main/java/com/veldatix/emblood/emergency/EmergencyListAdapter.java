/*
 * Adapts a list of EmergencyNumberDTO entries into ListView rows, each showing a name and address
 * with a call button and a locate button. Rows are recycled through a ViewHolder kept in the view
 * tag. The call button dials directly when only one number slot is filled and otherwise opens
 * CallNumberList with all three. The locate button opens a maps URL for the entry's coordinates.
 * An empty list is shown as a single row whose views are all hidden.
 */
package com.veldatix.emblood.emergency;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.veldatix.emblood.DTO.EmergencyNumberDTO;
import com.veldatix.emblood.R;
import com.veldatix.emblood.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

public class EmergencyListAdapter extends BaseAdapter{

	List<EmergencyNumberDTO> numberList = new ArrayList<EmergencyNumberDTO>();
	
	private Context context;
	LayoutInflater layoutInflater;
	
	/**
	 * Scratch fields shared by all rows and overwritten on every click; they hold no per-row
	 * state.
	 */
	String id, number1, number2, number3, name, address, latitude, longitude;
	
	Typeface tf;
	
	ProgressDialog pd;
	JSONParser jsonParser;
	
	public EmergencyListAdapter(Context context, List<EmergencyNumberDTO> numberList) {
		this.context = context;
		// Keeps the caller's list reference, so the counts and clicks follow that list.
		this.numberList = numberList;
		layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// An empty list still shows one hidden row
		if(numberList.size()!=0)
			return numberList.size();
		else
			return 1;
	}

	@Override
	public Object getItem(int position) {
		return numberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder;
		
		jsonParser = new JSONParser();
		tf = Typeface.createFromAsset(context.getAssets(), "font/Dosis-Medium.ttf");
		// A new row is inflated and its children looked up only when no recycled view is offered;
		// recycled rows get their holder back from the tag.
		if (view == null) {
			view = layoutInflater.inflate(R.layout.customized_emergency_numbers_list, null);
			viewHolder = new ViewHolder();
			viewHolder.textViewRowName = (TextView) view.findViewById(R.id.textViewNameEmergencyNumbers);
			viewHolder.textViewRowAddress = (TextView) view.findViewById(R.id.textViewAddressEmergencyNumbers);
			viewHolder.imageButtonRowLocate = (Button) view.findViewById(R.id.imageButtonLocateEmergencyNumbers);
			viewHolder.imageButtonRowCall = (Button) view.findViewById(R.id.imageButtonCallEmergencyNumbers);
			
			viewHolder.textViewRowAddress.setTypeface(tf);
			viewHolder.textViewRowName.setTypeface(tf);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// getCount reports 1 for an empty list, so position 0 arrives here with nothing to show,
		// and the row's views are hidden instead of reading the list.
		if (numberList.size()==0) {
			viewHolder.textViewRowName.setVisibility(View.GONE);
			viewHolder.textViewRowAddress.setVisibility(View.GONE);
			viewHolder.imageButtonRowLocate.setVisibility(View.GONE);
			viewHolder.imageButtonRowCall.setVisibility(View.GONE);
		}
		else {
			EmergencyNumberDTO tempNumbers = numberList.get(position);
			viewHolder.textViewRowName.setText(tempNumbers.getName());
			viewHolder.textViewRowAddress.setText(tempNumbers.getAddress());
			
			// On call button click
			viewHolder.imageButtonRowCall.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The entry is read at click time using the position captured when the row was
					// bound.
					EmergencyNumberDTO tempNumber = numberList.get(position);
					
					number1 = tempNumber.getNumberOne();
					number2 = tempNumber.getNumberTwo();
					number3 = tempNumber.getNumberThree();
					
					// Dials directly when the other two slots are empty, e.g. "100", "", "" dials
					// tel:100; with two or more filled, e.g. "100", "101", "", the else branch
					// opens CallNumberList, which hides the empty third button.
					if (number2.equals("") && number3.equals("")) {
						String number = "tel:" + number1;
						Intent phoneIntent = new Intent(Intent.ACTION_CALL);
						phoneIntent.setData(Uri.parse(number));
						context.startActivity(phoneIntent);
					} else if (number1.equals("") && number3.equals("")) {
						String number = "tel:" + number2;
						Intent phoneIntent = new Intent(Intent.ACTION_CALL);
						phoneIntent.setData(Uri.parse(number));
						context.startActivity(phoneIntent);
					} else if (number1.equals("") && number2.equals("")) {
						String number = "tel:" + number3;
						Intent phoneIntent = new Intent(Intent.ACTION_CALL);
						phoneIntent.setData(Uri.parse(number));
						context.startActivity(phoneIntent);
					} else {
						Intent goToNumberList = new Intent(context, CallNumberList.class);
						goToNumberList.putExtra("number1", number1);
						goToNumberList.putExtra("number2", number2);
						goToNumberList.putExtra("number3", number3);
						Log.d("NUMBER1", number1);
						Log.d("NUMBER2", number2);
						Log.d("NUMBER3", number3);
						context.startActivity(goToNumberList);
					}
				}
			});
			
			// On locate button click
			viewHolder.imageButtonRowLocate.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					EmergencyNumberDTO tempNumber = numberList.get(position);
					latitude = tempNumber.getLatitude();
					longitude = tempNumber.getLongitude();
					// Coordinates are joined into the query, e.g. latitude "12.9" and longitude
					// "77.6" give q=12.9,77.6.
					String location = "http://maps.google.com/?q="+latitude+","+longitude;
					Log.d("LOCATION", location);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(location));
			        context.startActivity(intent);	
				}
			});
		}
		return view;
	}
	
	/**
	 * Holds a row's child views so recycled rows skip the findViewById lookups.
	 */
	public static class ViewHolder {
		Button imageButtonRowLocate, imageButtonRowCall;
		TextView textViewRowName, textViewRowAddress;
	}
}
