/*
 * Turns NoteItem objects into rows of two kinds. An item with note flag "N" gets a load-more row
 * from loadotherrow_layout with a fixed label; any other item gets a note row from
 * notelistrow_layout showing its text. Each inflated row keeps a holder in its tag whose rowType,
 * "N" or "S", records which layout it has. bindNoteRow reuses a recycled view only when that
 * rowType matches the item, and otherwise inflates a new one. Text, background and arrow colours
 * come from shared preferences, falling back to resource defaults when a stored value cannot be
 * parsed.
 */
package it.nbf.ipermediacliente;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class NoteListAdapter extends ArrayAdapter<NoteItem> {

	/**
	 * Kept from construction; used to open the default shared preferences and to load the arrow
	 * drawable.
	 */
	Context context;


	public NoteListAdapter(Context context, int textViewResourceId, List<NoteItem> items) {
		super(context, textViewResourceId, items);
		this.context = context;
	}


	/**
	 * Returns the row for position, choosing the layout from the item's note flag. Every view it
	 * returns carries a holder with rowType set, because the next call that recycles the view
	 * casts the tag and reads rowType to decide whether the view can be reused.
	 */
	@SuppressLint("InflateParams")
	public View bindNoteRow(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		NoteItem objItemNota = getItem(position);
		// A new holder is the default. It is replaced by the tag whenever the recycled view is
		// reused unchanged.
		NoteViewHolder viewHolder = new NoteViewHolder();
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		if (rowView != null) {
			// Flag "N" goes with rowType "N" and any other flag goes with "S". For example, a
			// recycled "N" view given an item flagged "S" is dropped and a note row is inflated in
			// its place.
			if (!((NoteViewHolder) rowView.getTag()).rowType.equals("S")) {
				if (objItemNota.getNoteFlag().equals("N")) {
					// A recycled load-more row serving another "N" item is reused as it is, since
					// its label never changes.
					viewHolder = (NoteViewHolder) rowView.getTag();
				} else {
					LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.notelistrow_layout, null);
					//Prendi i riferimenti agli elementi del layout
					viewHolder.descriptionText = (TextView) rowView.findViewById(R.id.notelistrow_txtDescr);
					viewHolder.arrowIcon = (ImageView) rowView.findViewById(R.id.notelistrow_listItemArrow);
					
					//Imposta i colori del testo
					try {
						// Colours are applied only when a note row is inflated. A reused row keeps
						// the colours it was given when it was built.
						viewHolder.descriptionText.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_fc02", rowView.getResources().getString(R.string.lbl_fc02))));							
						viewHolder.descriptionText.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_c02", rowView.getResources().getString(R.string.lbl_c02))));							
					} catch (Exception err) {
						viewHolder.descriptionText.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_fc02)));							
						viewHolder.descriptionText.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_c02)));							
					}
					
					viewHolder.rowType = "S";
					rowView.setTag(viewHolder);
				}
			} else {
				// A recycled note row serving any item whose flag is not "N" is reused, and only
				// its text is set further down.
				if (!objItemNota.getNoteFlag().equals("N")) {
					viewHolder = (NoteViewHolder) rowView.getTag();
				} else {
					LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.loadotherrow_layout, null);
					rowView.setTag(viewHolder);
					//Prendi i riferimenti agli elementi del layout
					TextView tvNextLoad = (TextView) rowView.findViewById(R.id.lblCaricaAltri);
					tvNextLoad.setText(rowView.getResources().getText(R.string.lbl_aggiornalista).toString());
					// Both layouts need a view with id notelistrow_listItemArrow, because the
					// arrow background is set for every row below.
					viewHolder.arrowIcon = (ImageView) rowView.findViewById(R.id.notelistrow_listItemArrow);
					
					viewHolder.rowType = "N";
					rowView.setTag(viewHolder);
					
					//Imposta i colori del testo
					try {
						tvNextLoad.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_c02", rowView.getResources().getString(R.string.lbl_c02))));							
						tvNextLoad.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_fc02", rowView.getResources().getString(R.string.lbl_fc02))));							
					} catch (Exception err) {
						tvNextLoad.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_c02)));							
						tvNextLoad.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_fc02)));							
					}
				}
			}
		} else {
			// With no view to recycle, the layout is chosen by the same flag rule.
			if (objItemNota.getNoteFlag().equals("N")) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.loadotherrow_layout, null);
				//Prendi i riferimenti agli elementi del layout
				TextView tvNextLoad = (TextView) rowView.findViewById(R.id.lblCaricaAltri);
				tvNextLoad.setText(rowView.getResources().getText(R.string.lbl_aggiornalista).toString());
				viewHolder.arrowIcon = (ImageView) rowView.findViewById(R.id.notelistrow_listItemArrow);
				
				viewHolder.rowType = "N";
				
				//Imposta i colori del testo
				try {
					tvNextLoad.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_c02", rowView.getResources().getString(R.string.lbl_c02))));							
					tvNextLoad.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_fc02", rowView.getResources().getString(R.string.lbl_fc02))));							
				} catch (Exception err) {
					tvNextLoad.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_c02)));							
					tvNextLoad.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_fc02)));							
				}
			} else {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.notelistrow_layout, null);
				viewHolder = new NoteViewHolder();
				//Prendi i riferimenti agli elementi del layout
				viewHolder.descriptionText = (TextView) rowView.findViewById(R.id.notelistrow_txtDescr);
				viewHolder.arrowIcon = (ImageView) rowView.findViewById(R.id.notelistrow_listItemArrow);

				//Imposta i colori del testo
				try {
					viewHolder.descriptionText.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_fc02", rowView.getResources().getString(R.string.lbl_fc02))));							
					viewHolder.descriptionText.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_c02", rowView.getResources().getString(R.string.lbl_c02))));							
				} catch (Exception err) {
					viewHolder.descriptionText.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_fc02)));							
					viewHolder.descriptionText.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_c02)));							
				}

				viewHolder.rowType = "S";
				rowView.setTag(viewHolder);
			}

			//Imposta il colore dell'icona freccia
			try {
				// Tints the list_item_arrow drawable with pref_fc02, or with the lbl_fc02 default
				// if that fails to parse, before the drawable is set as the arrow background.
				rowView.getResources().getDrawable(R.drawable.list_item_arrow).setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_fc02", rowView.getResources().getString(R.string.lbl_fc02))), PorterDuff.Mode.SRC_ATOP);
			} catch (Exception err) {
				rowView.getResources().getDrawable(R.drawable.list_item_arrow).setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_fc02)), PorterDuff.Mode.SRC_ATOP);
			}
			try {
				// setBackground exists only from API 16, so older versions use
				// setBackgroundDrawable, which is also the fallback if the newer call throws.
				if (Build.VERSION.SDK_INT >= 16){
					viewHolder.arrowIcon.setBackground(this.context.getResources().getDrawable(R.drawable.list_item_arrow));
				}  else {
					viewHolder.arrowIcon.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.list_item_arrow));
				}
			} catch (Exception err) {
				viewHolder.arrowIcon.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.list_item_arrow));
			}

			// Stores the holder for either layout, so the next recycle of this view can read its
			// rowType.
			rowView.setTag(viewHolder);
		}

		//Imposta i colori di sfondo
		try {
			// Runs for every row, new or recycled, so the row background follows the current
			// pref_c02 value.
			rowView.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_c02", rowView.getResources().getString(R.string.lbl_c02))));
		} catch (Exception err) {
			rowView.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_c02)));
		}

		//Imposta colore freccia
		try {
			// Repeats the arrow styling for every row, including reused and re-inflated rows that
			// skip the block above.
			rowView.getResources().getDrawable(R.drawable.list_item_arrow).setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_fc02", rowView.getResources().getString(R.string.lbl_fc02))), PorterDuff.Mode.SRC_ATOP);
		} catch (Exception err) {
			rowView.getResources().getDrawable(R.drawable.list_item_arrow).setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_fc02)), PorterDuff.Mode.SRC_ATOP);
		}
		try {
			if (Build.VERSION.SDK_INT >= 16){
				viewHolder.arrowIcon.setBackground(this.context.getResources().getDrawable(R.drawable.list_item_arrow));
			}  else {
				viewHolder.arrowIcon.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.list_item_arrow));
			}
		} catch (Exception err) {
			viewHolder.arrowIcon.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.list_item_arrow));
		}

		// Only flag "S" fills the description. A load-more holder has no descriptionText, so an
		// "N" row must not reach setText.
		if (objItemNota.getNoteFlag().equals("S")) {
			viewHolder.descriptionText.setText(objItemNota.getText());
		}

		//Restituisci la riga
		return rowView;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// All row building happens in bindNoteRow.
		return bindNoteRow(position, convertView, parent);
	}


	/**
	 * rowType records which layout the row was inflated with, "N" for load-more and "S" for a
	 * note; descriptionText is set only for note rows.
	 */
	private class NoteViewHolder {
		public TextView descriptionText;
		public ImageView arrowIcon;
		public String rowType;
	}
}
