/*
 * Adapts a list of health tip DTOs to rows of one text view each, showing each title in the app
 * font. When the list is empty it still reports one row, and that row shows a no-tips message
 * instead of a title.
 */
package com.veldatix.emblood.healthtips;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldatix.emblood.DTO.HealthTipsDTO;
import com.veldatix.emblood.R;

import java.util.List;

public class HealthTipsAdapter extends BaseAdapter {
		
	LayoutInflater layoutInflater;
	List<HealthTipsDTO> healthList;
	String title;
	String content;
	Typeface tf;
	
	private Context context;
	
	public HealthTipsAdapter(Context context, List<HealthTipsDTO> healthList) {
		this.context = context;
		this.healthList = healthList;
		
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		
		// An empty list counts as one row so the placeholder can show: 0 items give 1, 3 items
		// give 3.
		return healthList.size() != 0 ? healthList.size() : 1;
	}

	@Override
	public Object getItem(int position) {

		return healthList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Row ids are just positions; no id from the data is used.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View convertedView = convertView;
		ViewHolder viewHolder;
		
		// Only when there is no recycled view is a row inflated, given the font and tagged with
		// its holder; recycled rows reuse the cached text view.
		if (convertedView == null) {
			
			convertedView = layoutInflater.inflate(R.layout.customized_health_list, null);
		    tf = Typeface.createFromAsset(context.getAssets(), "font/Dosis-Medium.ttf");
			viewHolder = new ViewHolder();
		
			viewHolder.textViewRowHealthListTitle = (TextView) convertedView.findViewById(R.id.textViewHealthList);
		
			viewHolder.textViewRowHealthListTitle.setTypeface(tf);
			
			convertedView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertedView.getTag();
		}
		
		// The empty case is decided by the list, not the position, so position 0 of an empty list
		// shows the placeholder instead of calling get.
		if (healthList.size() == 0) {
			
			viewHolder.textViewRowHealthListTitle.setText("Sorry no tips found");
		}
		else {
			
			HealthTipsDTO tempHealth = healthList.get(position);
		
			viewHolder.textViewRowHealthListTitle.setText(tempHealth.getTitle());
			title = tempHealth.getTitle();
		}
		
		return convertedView;
	}

	public static class ViewHolder {
		TextView textViewRowHealthListTitle;
	}
}
