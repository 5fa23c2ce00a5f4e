/*
 * Builds list rows for account transactions: getView hands each position to bindView, which
 * inflates movimentorow_layout or reuses a recycled row through its tagged view holder. An item
 * whose getHasData is "S" fills date, causale, ragsoc and amount, with the amount green for sign
 * "A" and red otherwise. Any other item becomes a single centered row holding the lbl_caricaother
 * label. Background and text colors come from the pref_c02 and pref_fc02 preferences appended to
 * the lbl_prefcolor string, with resource defaults when parsing fails.
 */
package it.nbf.ipermediacliente;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.menu.Movimento;

import java.util.List;

// The customized adapter for the transaction list.
public class MovimentoAdapter extends ArrayAdapter<Movimento> {
	
	/**
	 * Used for default preferences and string lookups in bindView.
	 */
	Context context; 
	
	/**
	 * resourceId only reaches ArrayAdapter; bindView always inflates movimentorow_layout.
	 */
	public MovimentoAdapter(Context context, int resourceId,
            List<Movimento> items) {
        super(context, resourceId, items);
        this.context = context;
    }

	// A reference to each element in the list
	private class MovimentoViewHolder {
		public TextView dataText;
		public TextView causaleText;
		public TextView ragsocText;
		public TextView importoText;
	}
	
	
	@SuppressLint("InflateParams")
	public View bindView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		MovimentoViewHolder viewHolder = null;
		// Get the correct item from the list
		Movimento rowItem = getItem(position);
		// The preferences used for the customization 
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Use the recycled view if possible
		if (rowView == null) {
			// Inflate the template
			LayoutInflater inflater = (LayoutInflater) this
	        .getContext()
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Any non-null convertView is reused, whatever kind of row it was last built for, so
			// each branch below sets the visibility of all four views.
			viewHolder = new MovimentoViewHolder();
			// Inflated with no parent, so the root's layout attributes from the XML are not turned
			// into LayoutParams here.
			rowView = inflater.inflate(R.layout.movimentorow_layout, null);
			// Find each component
			viewHolder.dataText = (TextView) rowView.findViewById(R.id.movimentorow_txtMovDatamov);
			viewHolder.causaleText = (TextView) rowView.findViewById(R.id.movimentorow_txtMovCausale);
			viewHolder.ragsocText = (TextView) rowView.findViewById(R.id.movimentorow_txtMovRagsoc);
			viewHolder.importoText = (TextView) rowView.findViewById(R.id.movimentorow_txtMovImporto);
			rowView.setTag(viewHolder);
		} else {
			// Recycle the old one
			viewHolder = (MovimentoViewHolder) rowView.getTag();
		}
		// Only the exact string "S" selects a transaction row; a null value throws here because no
		// try block surrounds this check.
		if (rowItem.getHasData().equals("S")) {
			// A transaction row
			viewHolder.causaleText.setVisibility(View.VISIBLE);
			
			viewHolder.dataText.setVisibility(View.VISIBLE);
			
			viewHolder.importoText.setVisibility(View.VISIBLE);
			viewHolder.ragsocText.setVisibility(View.VISIBLE);
			
			viewHolder.dataText.setText(rowItem.getDate());
			viewHolder.causaleText.setText(rowItem.getCausale());
			// Padding and gravity are reset because a recycled row may have been a load-more row,
			// which sets a padding of 20 and centers the text.
			viewHolder.causaleText.setPadding(0, 0, 0, 0);
			viewHolder.causaleText.setGravity(Gravity.LEFT);
			viewHolder.ragsocText.setText(rowItem.getRagsoc());
			// Amount type "R" shows the amount as given; any other type puts the lbl_euro text and
			// a space in front of it.
			if (rowItem.getAmountType().equals("R")) {
				viewHolder.importoText.setText(rowItem.getAmount());
			} else {
				viewHolder.importoText.setText(rowView.getResources().getText(R.string.lbl_euro).toString() + " " + rowItem.getAmount());
			}
			// Sign "A" is green, and every other value, including an empty one, is red.
			if (rowItem.getSign().equals("A")) {
				viewHolder.importoText.setTextColor(Color.parseColor("#008000")); // green
			} else {
				viewHolder.importoText.setTextColor(Color.parseColor("#FF0000")); // red
			}
		} else {
			// Row that only shows the load-more label
			viewHolder.causaleText.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the hidden views' space, while causale is widened to the full row
			// width with 20-pixel side padding.
			viewHolder.dataText.setVisibility(View.INVISIBLE);
			viewHolder.importoText.setVisibility(View.INVISIBLE);
			viewHolder.ragsocText.setVisibility(View.INVISIBLE);
			viewHolder.causaleText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			viewHolder.causaleText.setPadding(20, 0, 20, 0);
			viewHolder.causaleText.setGravity(Gravity.CENTER);
			viewHolder.causaleText.setText(context.getString(R.string.lbl_caricaother));
		}
		
		// Set the background color 
		try {
			// The four views get the pref_c02 background and three of them get the pref_fc02 text
			// color, while importo keeps the sign color set above. If any stored value fails to
			// parse, the catch repaints all of them from the resource defaults, overwriting the
			// ones already set.
			viewHolder.dataText.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_c02", rowView.getResources().getString(R.string.lbl_c02))));
			viewHolder.causaleText.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_c02", rowView.getResources().getString(R.string.lbl_c02))));
			viewHolder.ragsocText.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_c02", rowView.getResources().getString(R.string.lbl_c02))));
			viewHolder.importoText.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_c02", rowView.getResources().getString(R.string.lbl_c02))));
			viewHolder.dataText.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_fc02", rowView.getResources().getString(R.string.lbl_fc02))));
			viewHolder.causaleText.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_fc02", rowView.getResources().getString(R.string.lbl_fc02))));
			viewHolder.ragsocText.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_fc02", rowView.getResources().getString(R.string.lbl_fc02))));
		} catch (Exception e) {
			viewHolder.dataText.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_c02)));
			viewHolder.causaleText.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_c02)));
			viewHolder.ragsocText.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_c02)));
			viewHolder.importoText.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_c02)));
			viewHolder.dataText.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_fc02)));
			viewHolder.causaleText.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_fc02)));
			viewHolder.ragsocText.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_fc02)));
		}
		try {
			// The row itself also gets the pref_c02 color, with the same fallback.
			rowView.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_c02", rowView.getResources().getString(R.string.lbl_c02))));
		} catch (Exception e) {
			rowView.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_c02)));
		}
		return rowView;
	}

	
	@Override
    public View getView(int position, View convertView, ViewGroup parent){
        // All row building goes through bindView.
        return bindView(position, convertView, parent);
    }
}
