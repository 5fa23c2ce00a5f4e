/*
 * Draws the rows of a point-of-sale list. getView hands every row to bindView, which reuses a
 * recycled row view through a holder kept in its tag. bindView fills either the four text lines of
 * a point of sale or just the load-more label. It then paints the text and background from colors
 * in the default shared preferences, falling back to string resources.
 */
package it.nbf.ipermediacliente;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.nbf.menu.PdvItem;

import java.util.List;

// The customized adapter for the list of the points of sale.
public class PdvListAdapter extends ArrayAdapter<PdvItem> {
	Context context;

	/**
	 * code is the list code of the menu entry (PARAM06); rows are drawn the same for every code.
	 */
	public PdvListAdapter(Context context, int resourceId, List<PdvItem> items, String code) {
		// The code argument is not stored, and items becomes the adapter's backing list, so the
		// owner changes it and then calls notifyDataSetChanged.
		super(context, resourceId, items);
		this.context = context;
	}

	// A reference to each element in the list
	private class PdvViewHolder {
		public TextView nameText;
		public TextView addressText;
		public TextView cityText;
		public TextView lineText;
	}

	@SuppressLint("InflateParams")
	public View bindView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		PdvViewHolder viewHolder;
		PdvItem rowItem = getItem(position);
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A row is inflated only when no recycled view is offered; its TextViews are looked up
		// once and kept in the tag, so a recycled view must come from this adapter.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.pdvrow_layout, null);
			viewHolder = new PdvViewHolder();
			viewHolder.nameText = (TextView) rowView.findViewById(R.id.pdvrow_txtRagsoc);
			viewHolder.addressText = (TextView) rowView.findViewById(R.id.pdvrow_txtIndirizzo);
			viewHolder.cityText = (TextView) rowView.findViewById(R.id.pdvrow_txtCitta);
			viewHolder.lineText = (TextView) rowView.findViewById(R.id.pdvrow_txtRigaTesto03);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (PdvViewHolder) rowView.getTag();
		}
		// Any rowType other than "S" is drawn as the load-more row; since a recycled view may have
		// shown the other kind, both branches set the visibility of the three lower lines.
		if (rowItem.getRowType().equals("S")) {
			viewHolder.nameText.setText(rowItem.getCompanyName());
			viewHolder.addressText.setText(rowItem.getAddress());
			// Postal code "12345", city "Town" and province "XY" give "12345 Town (XY)"; an empty
			// province drops the parentheses, giving "12345 Town".
			viewHolder.cityText.setText(rowItem.getPostalCode() + " " + rowItem.getCity()
					+ (rowItem.getProvince().equals("") ? "" : " (" + rowItem.getProvince() + ")"));
			viewHolder.lineText.setText(rowItem.getTextLine03());
			viewHolder.addressText.setVisibility(View.VISIBLE);
			viewHolder.cityText.setVisibility(View.VISIBLE);
			viewHolder.lineText.setVisibility(rowItem.getTextLine03().equals("") ? View.GONE : View.VISIBLE);
		} else {
			// Row that only shows the load-more label
			viewHolder.nameText.setText(context.getString(R.string.lbl_caricaother));
			viewHolder.addressText.setVisibility(View.GONE);
			viewHolder.cityText.setVisibility(View.GONE);
			viewHolder.lineText.setVisibility(View.GONE);
		}
		try {
			// The color is the lbl_prefcolor prefix plus the saved pref_fc02 value, or lbl_fc02
			// when none is saved; a parse failure here or on the background jumps to the catch.
			int textColor = Color.parseColor(context.getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_fc02", context.getString(R.string.lbl_fc02)));
			viewHolder.nameText.setTextColor(textColor);
			viewHolder.addressText.setTextColor(textColor);
			viewHolder.cityText.setTextColor(textColor);
			viewHolder.lineText.setTextColor(textColor);
			rowView.setBackgroundColor(Color.parseColor(context.getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_c02", context.getString(R.string.lbl_c02))));
		} catch (Exception e) {
			// Only the background falls back to the lbl_c02 resource; the text colors are not
			// reset here.
			rowView.setBackgroundColor(Color.parseColor(context.getString(R.string.lbl_prefcolor) + context.getString(R.string.lbl_c02)));
		}
		return rowView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent);
	}
}
