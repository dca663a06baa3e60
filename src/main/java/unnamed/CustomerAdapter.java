/*
 * Renders customer rows into recycled item views, one per row, showing name, street, a combined
 * postal line and tax id. The postal line and the tax id are hidden when empty. A row whose id is
 * -1 or lower shows only the not-found message, which is how an empty result is displayed.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradavex.pl.R;

import java.util.ArrayList;

public class CustomerAdapter extends BaseAdapter {
	public Context context;
	public ArrayList<CustomerRow> items; 

	public CustomerAdapter(Context context, ArrayList<CustomerRow> items) {
		super();
		this.context = context;
		this.items = items; 
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Reuses convertView when the list passes one and inflates a new view only when none
			// is available.
			convertView = inflater.inflate(R.layout.fx_item3_customer_, null);
		}
		
		TextView text_id = (TextView) convertView.findViewById(R.id.text_id);
		TextView text_name = (TextView) convertView.findViewById(R.id.text_name);
		TextView text_streetnr = (TextView) convertView.findViewById(R.id.text_streetnr);
		TextView text_codecity = (TextView) convertView.findViewById(R.id.text_codecity);
		TextView text_taxid = (TextView) convertView.findViewById(R.id.text_taxid);
		
		TextView not_found = (TextView) convertView.findViewById(R.id.not_found_);

		int id = items.get(position).getId();
		// The id is written even for the placeholder row because the click handler reads it back
		// from this view.
		text_id.setText(Integer.toString(id));
		
		if(id > -1) {
			String name = items.get(position).getName(0).trim();
			String street = items.get(position).getStreet().trim();
			String code = items.get(position).getCode().trim();
			String city = items.get(position).getCity().trim();
			String country = items.get(position).getCountry().trim();
			
			// Joins the non-empty parts as "code city, country": code "A", city "B", country "C"
			// gives "A B, C", and an empty code and city with country "C" gives just "C".
			if(code.length() >= 1 && city.length() >= 1) {
				code += " ";
			}
			code += city;
			code = code.trim();
			
			if(country.length() >= 1) {
				if(code.length() >= 1) code = code + ", ";
				code = code + country.trim();
			}
			
			String taxid = items.get(position).getTaxId().trim();
			
			// Name and street are shown even when empty.
			text_name.setText(StringUtil.instance.collapseWhitespace(name));
			text_name.setVisibility(View.VISIBLE);
			text_streetnr.setText(StringUtil.instance.collapseWhitespace(street));
			text_streetnr.setVisibility(View.VISIBLE);
			if(code.trim().length() >= 1) {
				text_codecity.setText(StringUtil.instance.collapseWhitespace(code));
				text_codecity.setVisibility(View.VISIBLE);
			} else {
				text_codecity.setVisibility(View.GONE);
			}
			
			if(taxid.trim().length() >= 1) {
				text_taxid.setVisibility(View.VISIBLE);
				// Prefixes the tax id with a localized label string.
				text_taxid.setText(context.getResources().getString(R.string.customer_taxid) + " " + StringUtil.instance.collapseWhitespace(taxid));
			} else {
				text_taxid.setVisibility(View.GONE);
			}
			
			// Each branch sets the visibility of every field because a recycled view keeps
			// whatever state its last row left.
			not_found.setVisibility(View.GONE);
		} else {
			text_name.setVisibility(View.GONE);
			text_streetnr.setVisibility(View.GONE);
			text_codecity.setVisibility(View.GONE);
			text_taxid.setVisibility(View.GONE);
			not_found.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
}
