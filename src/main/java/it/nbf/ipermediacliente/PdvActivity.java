/*
 * Shows a paged, filterable list of points of sale loaded from the server, and opens a detail
 * screen for the row the user taps. onCreate styles the screen from saved preferences, then fills
 * up to five filter buttons from the PARAM02/PARAM03 extras, or three built-in ones, and starts
 * the first load. loadPdvList turns the active filter code and the search text into the parameters
 * of a PDVLIST request, and handleDocument handles PDVLIST answers by binding the rows and
 * installing the tap handler. The pieces share filterIndex with filterCode1–5, the last response
 * and its block number, the pdvItems list and selectedPosition; the filter and search handlers
 * reset this state before each fresh load.
 */
package it.nbf.ipermediacliente;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.nbf.menu.MenuActivity;
import it.nbf.menu.PdvItem;
import it.nbf.menu.PdvListResponse;
import it.nbf.menu.RequestParam;
import it.nbf.menu.ServerRequestTask;
import it.nbf.slidemenu.SlideMenu;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * @abstract Questa classe definisce le funzionalita della Activity della lista
 *           dei punti vendita. La lista può essere filtrata in base ai pulsanti
 *           dei filtri
 */
public class PdvActivity extends MenuActivity {

	/**
	 * Default shared preferences. They supply every color, the menu settings and the credentials,
	 * and the nearby filter writes the last known coordinates into them.
	 */
	private SharedPreferences preferences;
	/**
	 * Created only when the nearby filter ("02") runs in loadPdvList, and null until then. onPause
	 * stops location updates through these two fields.
	 */
	private LocationManager locationManager;
	private LocationListener locationListener;
	/**
	 * Bitmap for the menu button icon, decoded in onCreate from the stored image or from the
	 * ic_menu resource.
	 */
	private Bitmap menuIconBitmap;
	/**
	 * Side menu set up in onCreate. Both the menu button and the home item open it with the same
	 * two colors.
	 */
	private SlideMenu slideMenu;
	/**
	 * Logo passed to populateMenu: the stored pref_menulogo image, or the logo_menu resource when
	 * decoding that image throws.
	 */
	private BitmapDrawable logoDrawable;
	// variabili generiche
	private LinearLayout bodyLayout, headerLayout, filterLayout, preBodyLayout;
	/**
	 * Working reference to whichever GradientDrawable is being recolored. It is reused first for
	 * the filter bar and then for each button background in onCreate.
	 */
	private GradientDrawable filterBackground;
	private EditText searchText;
	/**
	 * The five filter buttons are filled in order, and each one's code is kept in the filterCode
	 * field with the same number.
	 */
	private Button filterButton1, filterButton2, filterButton3, filterButton4, filterButton5, searchButton, menuButton;
	// il titolo
	private TextView titleText;
	// la lista dei pdv
	private ListView pdvList;
	// il testo da mostrare se la lista dei pdv è vuota
	private TextView emptyLabel;
	// la lista di parametri per la chiamata al server
	private RequestParam requestParam;
	/**
	 * Rebuilt from scratch on every loadPdvList call, so flags from an earlier filter never carry
	 * over into a new request.
	 */
	private List<RequestParam> requestParams;
	// variabili per l'elenco dei pdv
	private PdvListAdapter pdvAdapter;
	/**
	 * Last parsed PDVLIST answer. loadPdvList reads its block number for nbloc, and the filter and
	 * search handlers reset it to block 1. It is null before the first answer, so both of those
	 * fall back through their catch blocks.
	 */
	private PdvListResponse response;
	/**
	 * Row tapped most recently: either a point of sale, which opens the detail screen, or the N
	 * row, which fetches the next block.
	 */
	private PdvItem selectedPdv;
	/**
	 * Passed to every PdvListResponse built in handleDocument. It is cleared in onCreate and
	 * before each fresh filter or search load, but not when the N row asks for the next block.
	 */
	private List<PdvItem> pdvItems = new LinkedList<PdvItem>();
	/**
	 * filterIndex (0–4) decides which filterCode the search button and the N row reload, and which
	 * button applyButtonColors highlights. selectedPosition is the row the list scrolls to after
	 * each answer.
	 */
	private Integer pageIndex = 1, selectedPosition = 0, filterIndex = 0;
	/**
	 * currentCode is passed to PdvListAdapter and is replaced by the second PARAM06 segment when
	 * one is given. filterCode1–5 stay null for any button that never receives a code.
	 */
	private String currentCode = "01", filterCode1, filterCode2, filterCode3, filterCode4, filterCode5;
	// etichette e codici da assegnare ai bottoni per stabilire i tipi di filtro
	private String[] filterLabels, filterCodes;

	/**
	 * Gestisce la risposta del server: se il risultato della chiamata è
	 * positivo viene popolata la lista dei pdv, altrimenti viene mostrato un
	 * messaggio di errore
	 * 
	 * @param success
	 *            true or false
	 * @param doc
	 *            il documento XML ricevuto dal server
	 * @param method
	 *            il nome del metodo chiamato
	 * @param errorMessage
	 *            messaggio di errore
	 */

	@Override
	public void handleDocument(Boolean success, Document doc, String method, String errorMessage) {
		// One dialog variable serves all four message branches below; each dialog's OK button only
		// cancels the dialog itself.
		AlertDialog alert;
		// Any exception while parsing or binding lands in the final catch, which shows the generic
		// lbl_erroreope text instead of any server text.
		try {
			if (success) {
				// A successful answer for any other method name is ignored with no feedback.
				if (method.equals("PDVLIST")) {
					// PdvListResponse does the XML parsing and receives the shared pdvItems list.
					// A non-empty error message is checked first and takes precedence over a
					// non-empty plain message.
					response = new PdvListResponse(doc, this, pdvItems);
					// se non ci sono errori
					if (response.getErrorMessage().equals("")) {
						if (response.getMessage().equals("")) {
							// A new adapter is built on every answer over response.getItems(),
							// with currentCode passed through.
							pdvAdapter = new PdvListAdapter(this,
									it.nbf.ipermediacliente.R.layout.pdvrow_layout, response.getItems(),
									currentCode);
							pdvList.setAdapter(pdvAdapter);
							try {
								// Scrolls back to selectedPosition. After the N row fetches
								// another block, this is the position that handler advanced, so
								// the user lands near the rows already seen. A failure here is
								// ignored and the list is still shown.
								pdvList.setSelection(selectedPosition);
							} catch (Exception ex) {
							}

							// impostazione evento OnItemClickListener sulla
							// lista dei pdv...
							if (response.getItems().size() > 0) {
								// The handler reads response, pdvAdapter, filterIndex and
								// selectedPosition from the fields at tap time, so it always acts
								// on the latest answer rather than the one that installed it.
								AdapterView.OnItemClickListener pdvListener = new AdapterView.OnItemClickListener() {
									public void onItemClick(AdapterView<?> parent, View view,
											final int position, long id) {
										// prende il pdv selezionato nella lista
										selectedPdv = (PdvItem) parent
												.getItemAtPosition(position);
										// riga "N": rimuove la riga e richiede il blocco successivo
										if (selectedPdv.getRowType().equals("N")) {
											// The N row is taken out of the current items and the
											// adapter is told at once, so the row disappears while
											// the next block is requested.
											response.getItems()
													.remove(position);
											pdvAdapter.notifyDataSetChanged();
											// Uses the same index-to-code mapping as the search
											// button, so the next block is requested with the
											// active filter and the current search text.
											switch (filterIndex) {
											case 0:
												loadPdvList(filterCode1);
												break;
											case 1:
												loadPdvList(filterCode2);
												break;
											case 2:
												loadPdvList(filterCode3);
												break;
											case 3:
												loadPdvList(filterCode4);
												break;
											case 4:
												loadPdvList(filterCode5);
												break;
											}
											// The new scroll position depends on the block number
											// held by the response when this line runs. Example
											// with a block size of 20, starting from 0: block
											// number 2 gives 0 + 20 - 1 = 19, and a later block
											// number 3 gives 19 + 20 = 39. handleDocument reads
											// this value when it binds the next answer.
											if (response.getBlockNumber().intValue() == 2) {
												selectedPosition = selectedPosition
														+ response.getBlockSize().intValue() - 1;
											} else {
												selectedPosition = selectedPosition
														+ response.getBlockSize();
											}
										}
										// altrimenti ho selezionato un pdv
										else {
											// Intent per passare i parametri
											Intent detailIntent = new Intent(
													PdvActivity.this,
													PdvDetailActivity.class);
											// Each value of the tapped row is copied under a fixed
											// upper-case key, so renaming a key here changes what
											// the detail screen receives.
											detailIntent.putExtra("IDPDV",
													selectedPdv.getId());
											detailIntent.putExtra("RAGSOC",
													selectedPdv.getCompanyName());
											detailIntent.putExtra("INDIRIZZO",
													selectedPdv.getAddress());
											detailIntent.putExtra(
													"INDIRIZZOPERCORSO",
													selectedPdv.getRouteAddress());
											detailIntent.putExtra("CAP",
													selectedPdv.getPostalCode());
											detailIntent.putExtra("CITTA",
													selectedPdv.getCity());
											detailIntent.putExtra("PROV",
													selectedPdv.getProvince());
											detailIntent.putExtra("NAZIONE",
													selectedPdv.getCountry());
											detailIntent.putExtra("TEL",
													selectedPdv.getPhone());
											detailIntent.putExtra("FAX",
													selectedPdv.getFax());
											detailIntent.putExtra("EMAIL",
													selectedPdv.getEmail());
											detailIntent.putExtra("PIVA",
													selectedPdv.getVatNumber());
											detailIntent.putExtra("DESCRAGG",
													selectedPdv.getExtraDescription());
											detailIntent.putExtra(
													"RIGATESTO03",
													selectedPdv.getTextLine03());
											detailIntent.putExtra("LAT",
													selectedPdv.getLatitude());
											detailIntent.putExtra("LON",
													selectedPdv.getLongitude());
											detailIntent.putExtra("URL",
													selectedPdv.getUrl());
											detailIntent.putExtra("PREF",
													selectedPdv.getFavourite());
											detailIntent.putExtra("GALLERIA",
													selectedPdv.getGallery());
											detailIntent.putExtra("PC01",
													selectedPdv.getPc01());
											// PREVACT carries the fixed marker P. Below it, TITOLO
											// and PARAM01–PARAM06 from this screen's own intent
											// are forwarded, so the detail screen gets the same
											// configuration.
											detailIntent.putExtra("PREVACT", "P");
											// Intent.getStringExtra returns null for an absent key
											// rather than throwing, so a missing PARAM06 is
											// forwarded as null. The empty-string fallback applies
											// only if reading actually throws.
											try {
												detailIntent
														.putExtra(
																"PARAM06",
																PdvActivity.this
																		.getIntent()
																		.getStringExtra(
																				"PARAM06"));
											} catch (Exception ex) {
												detailIntent.putExtra(
														"PARAM06", "");
											}
											detailIntent
													.putExtra(
															"TITOLO",
															PdvActivity.this
																	.getIntent()
																	.getStringExtra(
																			"TITOLO"));
											// PARAM01 is the detail title. If reading it fails,
											// the default detail title is put in its place.
											try {
												detailIntent
														.putExtra(
																"PARAM01",
																PdvActivity.this
																		.getIntent()
																		.getStringExtra(
																				"PARAM01"));
											} catch (Exception ex) {
												detailIntent
														.putExtra("PARAM01",
																getResources()
																		.getString(
																				it.nbf.ipermediacliente.R.string.title_pdvdett));
											}
											// PARAM02 to PARAM05 are forwarded unchanged, and are
											// null when this screen was started without them.
											detailIntent.putExtra(
													"PARAM02",
													PdvActivity.this
															.getIntent()
															.getStringExtra(
																	"PARAM02"));
											detailIntent.putExtra(
													"PARAM03",
													PdvActivity.this
															.getIntent()
															.getStringExtra(
																	"PARAM03"));
											detailIntent.putExtra(
													"PARAM04",
													PdvActivity.this
															.getIntent()
															.getStringExtra(
																	"PARAM04"));
											detailIntent.putExtra(
													"PARAM05",
													PdvActivity.this
															.getIntent()
															.getStringExtra(
																	"PARAM05"));
											// avvia la nuova Activity
											finish();
											// finish above has already asked to close this screen,
											// so it is not left under the detail screen. Execution
											// still continues here, because finish does not stop
											// the current method.
											startActivity(detailIntent);
										}
									}
								};
								// Setting a listener replaces any handler installed by an earlier
								// answer, so only one tap handler is ever active on the list.
								pdvList.setOnItemClickListener(pdvListener);
							}
							// se la lista è vuota mostro la label
							else {
								emptyLabel.setVisibility(View.VISIBLE);
								pdvList.setEmptyView(emptyLabel);
							}
						}
						// altrimenti se la risposta contiene un messaggio
						// costruisco un alert e lo mostro
						else {
							// The server's informational message is shown in place of the list,
							// and the adapter is not replaced in this branch.
							alert = new AlertDialog.Builder(this).create();
							alert.setMessage(response.getMessage());
							alert.setButton(getString(it.nbf.ipermediacliente.R.string.btn_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									});
							alert.show();
						}
					} else {
						// costruisco un alert e mostro messaggio di errore
						alert = new AlertDialog.Builder(this).create();
						// Error text reported inside the parsed answer.
						alert.setMessage(response.getErrorMessage());
						alert.setButton(getString(it.nbf.ipermediacliente.R.string.btn_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								});
						alert.show();
					}
				}
			} else {
				// costruisco un alert e mostro messaggio di errore
				alert = new AlertDialog.Builder(this).create();
				// errorMessage comes with a failed call, and doc is not read in this branch.
				alert.setMessage(errorMessage);
				alert.setButton(getString(it.nbf.ipermediacliente.R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				alert.show();
			}

		} catch (Exception e) {
			// costruisco un alert e mostro messaggio di errore
			alert = new AlertDialog.Builder(this).create();
			// Generic text used for any exception above, including one thrown while building the
			// list or a dialog.
			alert.setMessage(getString(it.nbf.ipermediacliente.R.string.lbl_erroreope));
			alert.setButton(getString(it.nbf.ipermediacliente.R.string.btn_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			alert.show();
		}
	}

	/**
	 * @param filterIndex
	 *            l'indice del filtro selezionato
	 * @param background
	 *            la GradientDrawable da modificare
	 * @param button1
	 *            il bottone1
	 * @param button2
	 *            il bottone2
	 * @param button3
	 *            il bottone3
	 * @param button4
	 *            il bottone4
	 * @param button5
	 *            il bottone5
	 */
	@Override
	public void applyButtonColors(Integer filterIndex, GradientDrawable background, Button button1,
			Button button2, Button button3, Button button4, Button button5) {
		// Highlights the button at filterIndex: it gets the theme color (pref_bc02, default
		// lbl_bc02) as background and the fixed EDEDED value as text color, and the other four get
		// the reverse. Each color string is the lbl_prefcolor prefix plus a six-digit hex value,
		// parsed by Color.parseColor. Example: filterIndex 2 fills button3 with the theme color
		// and gives buttons 1, 2, 4 and 5 the EDEDED background with theme-colored text.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// An index outside 0–4 matches no case and changes nothing. If a color fails to parse or a
		// background is not a GradientDrawable, the empty catch leaves the buttons not yet reached
		// as they were.
		try {
			switch (filterIndex) {
			case 0:
				// Each case styles the chosen button first and then the rest. The background
				// argument is reassigned here, so only the buttons' own backgrounds are changed.
				background = (GradientDrawable) button1.getBackground();
				background.setColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ preferences.getString("pref_bc02", getResources().getString(
								it.nbf.ipermediacliente.R.string.lbl_bc02))));
				button1.setTextColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ "EDEDED"));
				background = (GradientDrawable) button2.getBackground();
				background.setColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ "EDEDED"));
				button2.setTextColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ preferences.getString("pref_bc02", getResources().getString(
								it.nbf.ipermediacliente.R.string.lbl_bc02))));
				background = (GradientDrawable) button3.getBackground();
				background.setColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ "EDEDED"));
				button3.setTextColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ preferences.getString("pref_bc02", getResources().getString(
								it.nbf.ipermediacliente.R.string.lbl_bc02))));
				background = (GradientDrawable) button4.getBackground();
				background.setColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ "EDEDED"));
				button4.setTextColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ preferences.getString("pref_bc02", getResources().getString(
								it.nbf.ipermediacliente.R.string.lbl_bc02))));
				background = (GradientDrawable) button5.getBackground();
				background.setColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ "EDEDED"));
				button5.setTextColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ preferences.getString("pref_bc02", getResources().getString(
								it.nbf.ipermediacliente.R.string.lbl_bc02))));
				break;
			case 1:
				// Same pattern, with button2 as the selected one.
				background = (GradientDrawable) button2.getBackground();
				background.setColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ preferences.getString("pref_bc02", getResources().getString(
								it.nbf.ipermediacliente.R.string.lbl_bc02))));
				button2.setTextColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ "EDEDED"));

				background = (GradientDrawable) button1.getBackground();
				background.setColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ "EDEDED"));
				button1.setTextColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ preferences.getString("pref_bc02", getResources().getString(
								it.nbf.ipermediacliente.R.string.lbl_bc02))));
				background = (GradientDrawable) button3.getBackground();
				background.setColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ "EDEDED"));
				button3.setTextColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ preferences.getString("pref_bc02", getResources().getString(
								it.nbf.ipermediacliente.R.string.lbl_bc02))));
				background = (GradientDrawable) button4.getBackground();
				background.setColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ "EDEDED"));
				button4.setTextColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ preferences.getString("pref_bc02", getResources().getString(
								it.nbf.ipermediacliente.R.string.lbl_bc02))));
				background = (GradientDrawable) button5.getBackground();
				background.setColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ "EDEDED"));
				button5.setTextColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ preferences.getString("pref_bc02", getResources().getString(
								it.nbf.ipermediacliente.R.string.lbl_bc02))));
				break;
			case 2:
				// Same pattern, with button3 as the selected one.
				background = (GradientDrawable) button3.getBackground();
				background.setColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ preferences.getString("pref_bc02", getResources().getString(
								it.nbf.ipermediacliente.R.string.lbl_bc02))));
				button3.setTextColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ "EDEDED"));
				background = (GradientDrawable) button1.getBackground();
				background.setColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ "EDEDED"));
				button1.setTextColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ preferences.getString("pref_bc02", getResources().getString(
								it.nbf.ipermediacliente.R.string.lbl_bc02))));
				background = (GradientDrawable) button2.getBackground();
				background.setColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ "EDEDED"));
				button2.setTextColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ preferences.getString("pref_bc02", getResources().getString(
								it.nbf.ipermediacliente.R.string.lbl_bc02))));
				background = (GradientDrawable) button4.getBackground();
				background.setColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ "EDEDED"));
				button4.setTextColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ preferences.getString("pref_bc02", getResources().getString(
								it.nbf.ipermediacliente.R.string.lbl_bc02))));
				background = (GradientDrawable) button5.getBackground();
				background.setColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ "EDEDED"));
				button5.setTextColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ preferences.getString("pref_bc02", getResources().getString(
								it.nbf.ipermediacliente.R.string.lbl_bc02))));
				break;
			case 3:
				// Same pattern, with button4 as the selected one.
				background = (GradientDrawable) button4.getBackground();
				background.setColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ preferences.getString("pref_bc02", getResources().getString(
								it.nbf.ipermediacliente.R.string.lbl_bc02))));
				button4.setTextColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ "EDEDED"));
				background = (GradientDrawable) button1.getBackground();
				background.setColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ "EDEDED"));
				button1.setTextColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ preferences.getString("pref_bc02", getResources().getString(
								it.nbf.ipermediacliente.R.string.lbl_bc02))));
				background = (GradientDrawable) button2.getBackground();
				background.setColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ "EDEDED"));
				button2.setTextColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ preferences.getString("pref_bc02", getResources().getString(
								it.nbf.ipermediacliente.R.string.lbl_bc02))));
				background = (GradientDrawable) button3.getBackground();
				background.setColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ "EDEDED"));
				button3.setTextColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ preferences.getString("pref_bc02", getResources().getString(
								it.nbf.ipermediacliente.R.string.lbl_bc02))));

				background = (GradientDrawable) button5.getBackground();
				background.setColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ "EDEDED"));
				button5.setTextColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ preferences.getString("pref_bc02", getResources().getString(
								it.nbf.ipermediacliente.R.string.lbl_bc02))));
				break;
			case 4:
				// Same pattern, with button5 as the selected one.
				background = (GradientDrawable) button5.getBackground();
				background.setColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ preferences.getString("pref_bc02", getResources().getString(
								it.nbf.ipermediacliente.R.string.lbl_bc02))));
				button5.setTextColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ "EDEDED"));

				background = (GradientDrawable) button1.getBackground();
				background.setColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ "EDEDED"));
				button1.setTextColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ preferences.getString("pref_bc02", getResources().getString(
								it.nbf.ipermediacliente.R.string.lbl_bc02))));
				background = (GradientDrawable) button2.getBackground();
				background.setColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ "EDEDED"));
				button2.setTextColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ preferences.getString("pref_bc02", getResources().getString(
								it.nbf.ipermediacliente.R.string.lbl_bc02))));
				background = (GradientDrawable) button3.getBackground();
				background.setColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ "EDEDED"));
				button3.setTextColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ preferences.getString("pref_bc02", getResources().getString(
								it.nbf.ipermediacliente.R.string.lbl_bc02))));
				background = (GradientDrawable) button4.getBackground();
				background.setColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ "EDEDED"));
				button4.setTextColor(Color.parseColor(getResources().getString(
						it.nbf.ipermediacliente.R.string.lbl_prefcolor)
						+ preferences.getString("pref_bc02", getResources().getString(
								it.nbf.ipermediacliente.R.string.lbl_bc02))));
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Costruisce i parametri della chiamata al server in base al filtro
	 * selezionato e avvia la richiesta della lista dei pdv
	 * 
	 * @param operation
	 *            il codice del filtro selezionato
	 */

	public void loadPdvList(String operation) {
		// Parameters are built in a fixed order: nbloc first, then v02 when there is search text,
		// then at most one flag chosen by the code. Every known code ends in a ServerRequestTask
		// for the method name PDVLIST, the name handleDocument checks for.
		try {
			// inizializza la lista dei parametri da passare al server
			requestParams = new ArrayList<RequestParam>();
			// With no earlier response, as on the first load, getBlockNumber throws and nbloc
			// falls back to 1. The filter and search handlers also reset the response to block 1
			// before a fresh load.
			try {
				// numero di blocchi da ottenere
				requestParam = new RequestParam("nbloc", response.getBlockNumber().toString());
			} catch (Exception e) {
				requestParam = new RequestParam("nbloc", "1");
			}
			requestParams.add(requestParam);
			// eventuale testo di ricerca impostato dall'utente
			if (!searchText.getText().toString().equals("")) {
				// The search text goes out as v02 together with whichever filter is active, and is
				// left out when the field is empty.
				requestParam = new RequestParam("v02", searchText.getText().toString());
				requestParams.add(requestParam);
			}
			// Mapping from code to flag: 00 adds no flag, 01 adds v04, 02 adds v03 after saving
			// the position, 03 adds v05, 04 v06, 05 v07, 06 v08 and 07 v09, each with the value S.
			// Any other code sends nothing. A null code, from a button never given one, makes the
			// String switch throw, and the outer catch swallows it, so no request is made.
			switch (operation) {
			case "00":
				// richiede al server tutti i pdv
				task = new ServerRequestTask(this, "PDVLIST",
						requestParams).execute();
				break;
			case "01":
				// pdv preferiti
				requestParam = new RequestParam("v04", "S");
				requestParams.add(requestParam);
				task = new ServerRequestTask(this, "PDVLIST",
						requestParams).execute();
				break;
			case "02":
				try {
					// pdv vicini: salva la posizione corrente
					Double latitude = 0.0;
					Double longitude = 0.0;
					Location lastLocation = null;
					// Both coordinates stay 0.0 when there is no location manager or no last-known
					// fix, or when any step here throws.
					try {
						locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
						// a repeated tap replaces the listener of the tap before
						if (locationListener != null) locationManager.removeUpdates(locationListener);
						// This listener ignores every callback. It only keeps updates registered
						// on the chosen provider until onPause or the next tap on this filter
						// removes it.
						locationListener = new LocationListener() {
							public void onLocationChanged(Location location) {
							}

							public void onProviderDisabled(String provider) {
							}

							public void onProviderEnabled(String provider) {
							}

							public void onStatusChanged(String provider, int status,
									Bundle extras) {
							}
						};
						if (locationManager != null) {
							// prova prima con la rete, altrimenti con il GPS
							lastLocation = locationManager
									.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
							// providerToUse follows the fallback, so updates are requested from
							// GPS whenever the network had no last fix, even if GPS has none
							// either. The minimum time of 0 and distance of 0 ask for every
							// update.
							String providerToUse = LocationManager.NETWORK_PROVIDER;
							if (lastLocation == null) {
								lastLocation = locationManager
										.getLastKnownLocation(LocationManager.GPS_PROVIDER);
								providerToUse = LocationManager.GPS_PROVIDER;
							}
							locationManager.requestLocationUpdates(providerToUse, 0L, 0.0F,
									locationListener);
						}
						if (lastLocation != null) {
							latitude = lastLocation.getLatitude();
							longitude = lastLocation.getLongitude();
						} else {
							latitude = 0.0;
							longitude = 0.0;
						}
					} catch (Exception e) {
						latitude = 0.0;
						longitude = 0.0;
					}
					// The coordinates are stored as strings under s_lat and s_lon with a
					// synchronous commit; only v03=S goes into the request itself. A failure while
					// saving is ignored, and the request is still sent.
					SharedPreferences.Editor edit = preferences.edit();
					edit.putString("s_lat", latitude.toString());
					edit.putString("s_lon", longitude.toString());
					edit.commit();
				} catch (Exception e) {
				}
				requestParam = new RequestParam("v03", "S");
				requestParams.add(requestParam);
				task = new ServerRequestTask(this, "PDVLIST",
						requestParams).execute();
				break;
			case "03":
				requestParam = new RequestParam("v05", "S");
				requestParams.add(requestParam);
				task = new ServerRequestTask(this, "PDVLIST",
						requestParams).execute();
				break;
			case "04":
				requestParam = new RequestParam("v06", "S");
				requestParams.add(requestParam);
				task = new ServerRequestTask(this, "PDVLIST",
						requestParams).execute();
				break;
			case "05":
				requestParam = new RequestParam("v07", "S");
				requestParams.add(requestParam);
				task = new ServerRequestTask(this, "PDVLIST",
						requestParams).execute();
				break;
			case "06":
				requestParam = new RequestParam("v08", "S");
				requestParams.add(requestParam);
				task = new ServerRequestTask(this, "PDVLIST",
						requestParams).execute();
				break;
			case "07":
				requestParam = new RequestParam("v09", "S");
				requestParams.add(requestParam);
				task = new ServerRequestTask(this, "PDVLIST",
						requestParams).execute();
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Metodo per intercettare la pressione del tasto back: in questo caso si
	 * delega al metodo della classe padre
	 */
	@Override
	public void onBackPressed() {
		exitOnDoubleBack();
	}

	/**
	 * Metodo invocato quando viene creata l'activity. Si inizializzano le
	 * viste con le impostazioni salvate nelle preferenze, si configurano i
	 * filtri e si richiede al server la lista dei pdv. Se l'utente non ha
	 * impostato le credenziali si passa alla pagina delle preferenze; se si è
	 * offline viene mostrato un messaggio
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// inizializza la classe padre
		super.onCreate(savedInstanceState);
		// visualizza la view relativa
		setContentView(it.nbf.ipermediacliente.R.layout.pdv_layout);
		// Preferences must be loaded before the styling below, which reads every color from them
		// with a resource string as the default.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		menuButton = (Button) findViewById(it.nbf.ipermediacliente.R.id.pdv_menuButton);
		filterButton1 = (Button) findViewById(it.nbf.ipermediacliente.R.id.pdv_btnFiltro1);
		filterButton2 = (Button) findViewById(it.nbf.ipermediacliente.R.id.pdv_btnFiltro2);
		filterButton3 = (Button) findViewById(it.nbf.ipermediacliente.R.id.pdv_btnFiltro3);
		filterButton4 = (Button) findViewById(it.nbf.ipermediacliente.R.id.pdv_btnFiltro4);
		filterButton5 = (Button) findViewById(it.nbf.ipermediacliente.R.id.pdv_btnFiltro5);
		searchButton = (Button) findViewById(it.nbf.ipermediacliente.R.id.pdv_btnSearch);
		searchText = (EditText) findViewById(it.nbf.ipermediacliente.R.id.pdv_txtSearchText);
		pdvList = (ListView) findViewById(it.nbf.ipermediacliente.R.id.lst_pdv);
		emptyLabel = (TextView) findViewById(it.nbf.ipermediacliente.R.id.pdv_lblEmpty);
		titleText = (TextView) findViewById(it.nbf.ipermediacliente.R.id.pdv_txtTitle);
		filterLayout = (LinearLayout) findViewById(it.nbf.ipermediacliente.R.id.pdv_lytFiltri);
		bodyLayout = (LinearLayout) findViewById(it.nbf.ipermediacliente.R.id.pdv_Layout);
		headerLayout = (LinearLayout) findViewById(it.nbf.ipermediacliente.R.id.pdv_Header);
		preBodyLayout = (LinearLayout) findViewById(it.nbf.ipermediacliente.R.id.pdv_preBody);
		// pulisce la lista dei pdv
		pdvItems.clear();
		// setta il titolo della schermata
		try {
			// A missing TITOLO extra gives null, so the toString call throws and the catch uses
			// title_pdv.
			titleText.setText(getIntent().getStringExtra("TITOLO").toString());
		} catch (Exception e) {
			titleText.setText(getResources().getString(it.nbf.ipermediacliente.R.string.title_pdv));
		}
		// imposta il colore di sfondo del titolo
		styleHeader(
				headerLayout,
				titleText,
				preferences.getString("pref_c01",
						getResources().getString(it.nbf.ipermediacliente.R.string.lbl_c01)),
				preferences.getString("pref_fc01",
						getResources().getString(it.nbf.ipermediacliente.R.string.lbl_fc01)));
		// imposta il colore di sfondo della schermata
		styleLayout(bodyLayout,
				preferences.getString("pref_c02",
						getResources().getString(it.nbf.ipermediacliente.R.string.lbl_c02)));
		// imposta il colore di sfondo del layout che contiene i filtri
		filterBackground = (GradientDrawable) filterLayout.getBackground();
		// The filter bar gets the theme color pref_bc02. The same color is reused for the selected
		// filter button, the text of the unselected ones and the search icon tint.
		filterBackground.setColor(Color.parseColor(getResources().getString(
				it.nbf.ipermediacliente.R.string.lbl_prefcolor)
				+ preferences.getString("pref_bc02",
						getResources().getString(it.nbf.ipermediacliente.R.string.lbl_bc02))));
		// The menu button is styled with the header color pref_c01 and the pref_cb06 color.
		styleButton(
				menuButton,
				preferences.getString("pref_c01",
						getResources().getString(it.nbf.ipermediacliente.R.string.lbl_c01)),
				preferences.getString("pref_cb06",
						getResources().getString(it.nbf.ipermediacliente.R.string.lbl_cb06)));
		// Divider and pre-body coloring are best effort: a failure skips only this block.
		try {
			// imposta colore del separatore
			styleDivider(pdvList, "C8C7CC", 1);
			preBodyLayout.setBackgroundColor(Color.parseColor(getString(it.nbf.ipermediacliente.R.string.lbl_prefcolor)
					+ "EDEDED"));
		} catch (Exception e) {
		}
		// imposta la tinta sull'icona della lente di ingrandimento
		try {
			// The tint is applied to the ic_btn_search drawable taken from resources. If the
			// preference color cannot be parsed, the catch retries with the default lbl_bc02.
			getResources().getDrawable(it.nbf.ipermediacliente.R.drawable.ic_btn_search)
					.setColorFilter(
							Color.parseColor(getString(it.nbf.ipermediacliente.R.string.lbl_prefcolor)
									+ preferences.getString("pref_bc02", getResources()
											.getString(it.nbf.ipermediacliente.R.string.lbl_bc02))),
							PorterDuff.Mode.SRC_ATOP);
		} catch (Exception e) {
			getResources().getDrawable(it.nbf.ipermediacliente.R.drawable.ic_btn_search)
					.setColorFilter(
							Color.parseColor(getString(it.nbf.ipermediacliente.R.string.lbl_prefcolor)
									+ getString(it.nbf.ipermediacliente.R.string.lbl_bc02)),
							PorterDuff.Mode.SRC_ATOP);
		}
		// A non-empty pref_tb06 makes the menu button show that text instead of an icon.
		if (!preferences.getString("pref_tb06", "").equals("")) {
			menuButton.setText(preferences.getString("pref_tb06", ""));
		} else {
			// icona del menu ridimensionata come quella di default
			try {
				// The stored icon, named by pref_menuicon (default ic_menu), is scaled to the
				// width and height of the ic_menu resource and tinted with pref_cb06. If decoding
				// or scaling throws, the catch uses the ic_menu resource itself.
				menuIconBitmap = this.decodeStoredBitmap(preferences.getString("pref_menuicon", "ic_menu"));
				BitmapDrawable bmd = new BitmapDrawable(getResources(),
						Bitmap.createScaledBitmap(
								menuIconBitmap,
								BitmapFactory.decodeResource(getResources(),
										it.nbf.ipermediacliente.R.drawable.ic_menu).getWidth(),
								BitmapFactory.decodeResource(getResources(),
										it.nbf.ipermediacliente.R.drawable.ic_menu).getHeight(),
								true));
				menuButton.setCompoundDrawablesWithIntrinsicBounds(
						tintDrawable(
								bmd,
								preferences.getString("pref_cb06",
										getString(it.nbf.ipermediacliente.R.string.lbl_cb06))),
						null, null, null);
			} catch (Exception e) {
				menuIconBitmap = BitmapFactory.decodeResource(getResources(),
						it.nbf.ipermediacliente.R.drawable.ic_menu);
				// This untinted icon is replaced straight away by the tinted one set two lines
				// below, so the button ends up with the tinted version.
				menuButton.setCompoundDrawablesWithIntrinsicBounds(
						new BitmapDrawable(getResources(), menuIconBitmap), null, null, null);
				BitmapDrawable bmd = new BitmapDrawable(getResources(), menuIconBitmap);
				menuButton.setCompoundDrawablesWithIntrinsicBounds(
						tintDrawable(
								bmd,
								preferences.getString("pref_cb06",
										getString(it.nbf.ipermediacliente.R.string.lbl_cb06))),
						null, null, null);
			}
		}
		try {
			// Any failure while setting up the side menu (lookup, init, logo or populate) reaches
			// the last catch, which makes the menu button invisible; the button still takes up its
			// space.
			slideMenu = (SlideMenu) findViewById(it.nbf.ipermediacliente.R.id.pdv_slideMenu);
			try {
				// pref_tad03 holds seconds as text and is turned into milliseconds, so 1.5 becomes
				// 1500. An empty or non-numeric value makes parseDouble throw, and the catch uses
				// DefaultSettings.Menu.animationSeconds instead.
				slideMenu.init(
						PdvActivity.this,
						it.nbf.ipermediacliente.R.menu.activity_menu,
						PdvActivity.this,
						(int) (Double.parseDouble(preferences.getString("pref_tad03", "")) * 1000),
						getString(it.nbf.ipermediacliente.R.string.lbl_prefcolor)
								+ preferences.getString("pref_cc03", getResources()
										.getString(it.nbf.ipermediacliente.R.string.lbl_cc03)),
						getString(it.nbf.ipermediacliente.R.string.lbl_prefcolor)
								+ preferences.getString("pref_cbc03", getResources()
										.getString(it.nbf.ipermediacliente.R.string.lbl_cbc03)));
			} catch (Exception e) {
				slideMenu.init(
						PdvActivity.this,
						it.nbf.ipermediacliente.R.menu.activity_menu,
						PdvActivity.this,
						(it.nbf.menu.DefaultSettings.Menu.animationSeconds * 1000),
						getString(it.nbf.ipermediacliente.R.string.lbl_prefcolor)
								+ preferences.getString("pref_cc03", getResources()
										.getString(it.nbf.ipermediacliente.R.string.lbl_cc03)),
						getString(it.nbf.ipermediacliente.R.string.lbl_prefcolor)
								+ preferences.getString("pref_cbc03", getResources()
										.getString(it.nbf.ipermediacliente.R.string.lbl_cbc03)));
			}
			// disegnamo il menu laterale...
			try {
				// If decoding the stored pref_menulogo image throws, the logo_menu resource is
				// used.
				Bitmap b = this.decodeStoredBitmap(preferences.getString(
						"pref_menulogo", ""));
				logoDrawable = new BitmapDrawable(getResources(), b);
			} catch (Exception e) {
				logoDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(),
						it.nbf.ipermediacliente.R.drawable.logo_menu));
			}
			// Menu items are built with the pref_c03 color and the logo bitmap chosen above.
			populateMenu(
					slideMenu,
					getString(it.nbf.ipermediacliente.R.string.lbl_prefcolor)
							+ preferences.getString("pref_c03", getResources().getString(
									it.nbf.ipermediacliente.R.string.lbl_c03)),
					logoDrawable.getBitmap());
			// The keyboard is hidden before the side menu opens. The home item in
			// onOptionsItemSelected uses the same two colors.
			menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideKeyboard();
					slideMenu.show(getString(it.nbf.ipermediacliente.R.string.lbl_prefcolor)
							+ preferences.getString("pref_cc03", getResources().getString(
									it.nbf.ipermediacliente.R.string.lbl_cc03)), getString(
							it.nbf.ipermediacliente.R.string.lbl_prefcolor)
							+ preferences.getString("pref_cbc03", getResources().getString(
									it.nbf.ipermediacliente.R.string.lbl_cbc03)));
				}
			});
		} catch (Exception e) {
			// in caso di errore nasconde il pulsante del menu
			menuButton.setVisibility(View.INVISIBLE);
		}
		// se i nomi o i codici dei filtri non sono impostati usa i filtri di default
		if (getIntent().getStringExtra("PARAM02") == null
				|| getIntent().getStringExtra("PARAM02").equals("")
				|| getIntent().getStringExtra("PARAM03") == null
				|| getIntent().getStringExtra("PARAM03").equals("")) {
			// Default filters are used when either extra is missing or empty: three buttons with
			// codes 00 (all), 01 (favourites, v04) and 02 (nearby, v03), with the first drawn as
			// selected. Buttons 4 and 5 and their codes are left unset.
			filterBackground = (GradientDrawable) filterButton1.getBackground();
			filterBackground.setColor(Color.parseColor(getResources().getString(
					it.nbf.ipermediacliente.R.string.lbl_prefcolor)
					+ preferences.getString("pref_bc02", getResources().getString(
							it.nbf.ipermediacliente.R.string.lbl_bc02))));
			filterButton1.setTextColor(Color.parseColor(getResources().getString(
					it.nbf.ipermediacliente.R.string.lbl_prefcolor)
					+ "EDEDED"));
			filterButton1.setText(getString(it.nbf.ipermediacliente.R.string.lbl_pdvtutti));
			filterCode1 = "00";
			filterButton1.setVisibility(View.VISIBLE);
			filterBackground = (GradientDrawable) filterButton2.getBackground();
			filterBackground.setColor(Color.parseColor(getResources().getString(
					it.nbf.ipermediacliente.R.string.lbl_prefcolor)
					+ "EDEDED"));
			filterButton2.setTextColor(Color.parseColor(getResources().getString(
					it.nbf.ipermediacliente.R.string.lbl_prefcolor)
					+ preferences.getString("pref_bc02", getResources().getString(
							it.nbf.ipermediacliente.R.string.lbl_bc02))));
			filterButton2.setText(getString(it.nbf.ipermediacliente.R.string.lbl_pdvpref));
			filterCode2 = "01";
			filterButton2.setVisibility(View.VISIBLE);
			filterBackground = (GradientDrawable) filterButton3.getBackground();
			filterBackground.setColor(Color.parseColor(getResources().getString(
					it.nbf.ipermediacliente.R.string.lbl_prefcolor)
					+ "EDEDED"));
			filterButton3.setTextColor(Color.parseColor(getResources().getString(
					it.nbf.ipermediacliente.R.string.lbl_prefcolor)
					+ preferences.getString("pref_bc02", getResources().getString(
							it.nbf.ipermediacliente.R.string.lbl_bc02))));
			filterButton3.setText(getString(it.nbf.ipermediacliente.R.string.lbl_pdvvicini));
			filterCode3 = "02";
			filterButton3.setVisibility(View.VISIBLE);
			// The first load always uses the first button's code, which matches the initial
			// filterIndex of 0.
			loadPdvList(filterCode1);
		} else {
			try {
				// Button 1 is drawn as selected before the labels are assigned.
				applyButtonColors(0, filterBackground, filterButton1, filterButton2, filterButton3,
						filterButton4, filterButton5);
				// prendo i valori passati per i nomi dei filtri
				filterLabels = getIntent().getStringExtra("PARAM02").split("\\|", -1);
				// prendo i valori passati per i codici dei filtri
				filterCodes = getIntent().getStringExtra("PARAM03").split("\\|", -1);
				// The -1 limit keeps trailing empty segments, so labels and codes stay aligned by
				// index. Each code goes to the first button not yet visible, in order from 1 to 5,
				// and codes after the fifth find no free button and are dropped. Example: PARAM02
				// A|B with PARAM03 03|01 gives button1 the code 03 and button2 the code 01.
				for (int i = 0; i < filterCodes.length; i++) {
					try {
						if (filterButton1.getVisibility() != View.VISIBLE) {
							filterButton1.setVisibility(View.VISIBLE);
							filterButton1.setText(filterLabels[i]);
							filterCode1 = filterCodes[i];
						} else if (filterButton2.getVisibility() != View.VISIBLE) {
							filterButton2.setVisibility(View.VISIBLE);
							filterButton2.setText(filterLabels[i]);
							filterCode2 = filterCodes[i];
						} else if (filterButton3.getVisibility() != View.VISIBLE) {
							filterButton3.setVisibility(View.VISIBLE);
							filterButton3.setText(filterLabels[i]);
							filterCode3 = filterCodes[i];
						} else if (filterButton4.getVisibility() != View.VISIBLE) {
							filterButton4.setVisibility(View.VISIBLE);
							filterButton4.setText(filterLabels[i]);
							filterCode4 = filterCodes[i];
						} else if (filterButton5.getVisibility() != View.VISIBLE) {
							filterButton5.setVisibility(View.VISIBLE);
							filterButton5.setText(filterLabels[i]);
							filterCode5 = filterCodes[i];
						}
					} catch (Exception e) {
					}
				}
				// The initial load uses filterCode1, which is whatever code the first free button
				// received.
				loadPdvList(filterCode1);
			} catch (Exception e) {
			} // catch generale
		}
		// se è impostato un suggerimento per il testo da ricercare e il
		// codice del punto vendita lo estrae e lo assegna
		try {
			// PARAM06 is read as hint|code. A non-empty first segment becomes the search hint, the
			// second replaces currentCode, and later segments are ignored. Example: Cerca|05 sets
			// the hint Cerca and currentCode 05. A missing PARAM06 makes equals throw, and
			// currentCode stays 01.
			if (!getIntent().getStringExtra("PARAM06").equals("")) {
				String[] paramValues = getIntent().getStringExtra("PARAM06")
						.split("\\|", -1);
				for (int i = 0; i < paramValues.length; i++) {
					if (i == 0) {
						if (!paramValues[i].equals("")) {
							searchText.setHint(paramValues[i]);
						}
					} else if (i == 1) {
						currentCode = paramValues[i];
					}
				}
			}
		} catch (Exception e) {
		}
		// Focus moves to the search field while the keyboard is kept hidden.
		searchText.requestFocus();
		hideKeyboard();
		// controlla che siano impostate le credenziali
		if (!(preferences.getString("pref_login", "")).equals("")
				&& !((preferences.getString("pref_password", preferences.getString("pref_pwd", ""))).equals(""))) {
			// The login must be non-empty, and so must the password, read from pref_password or
			// from pref_pwd when that key is absent. The first list request has already been
			// started above; only the handlers and the offline dialog below depend on this check.
			checkConnection();
			// online is set by checkConnection. The click handlers are installed only when it is
			// true; onResume checks again but does not install them.
			if (online) {
				// al click sul primo filtro...
				filterButton1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each filter handler resets the same state before loading: empty label
						// hidden, shared items cleared, adapter removed, filterIndex set to the
						// button's index, and scroll position and block number back to the start.
						// The five handlers differ only in that index and in the code passed to
						// loadPdvList.
						emptyLabel.setVisibility(View.GONE);
						hideKeyboard();
						pdvItems.clear();
						pdvList.setAdapter(null);
						filterIndex = 0;
						selectedPosition = 0;
						try {
							// azzero la pagina richiesta.
							response.setBlockNumber(1);
						} catch (Exception e) {
						}
						applyButtonColors(filterIndex, (GradientDrawable) filterButton1
								.getBackground(), filterButton1, filterButton2, filterButton3,
								filterButton4, filterButton5);
						loadPdvList(filterCode1);
					}
				});
				// al click sul secondo filtro...
				filterButton2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						emptyLabel.setVisibility(View.GONE);
						hideKeyboard();
						pdvItems.clear();
						pdvList.setAdapter(null);
						filterIndex = 1;
						selectedPosition = 0;
						try {
							// azzero la pagina richiesta.
							response.setBlockNumber(1);
						} catch (Exception e) {
						}
						applyButtonColors(filterIndex, (GradientDrawable) filterButton1
								.getBackground(), filterButton1, filterButton2, filterButton3,
								filterButton4, filterButton5);
						loadPdvList(filterCode2);
					}
				});
				// al click sul terzo filtro...
				filterButton3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						emptyLabel.setVisibility(View.GONE);
						hideKeyboard();
						pdvItems.clear();
						pdvList.setAdapter(null);
						filterIndex = 2;
						selectedPosition = 0;
						try {
							// azzero la pagina richiesta.
							response.setBlockNumber(1);
						} catch (Exception e) {
						}
						applyButtonColors(filterIndex, (GradientDrawable) filterButton1
								.getBackground(), filterButton1, filterButton2, filterButton3,
								filterButton4, filterButton5);
						loadPdvList(filterCode3);
					}
				});
				// al click sul quarto filtro...
				filterButton4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						emptyLabel.setVisibility(View.GONE);
						hideKeyboard();
						pdvItems.clear();
						pdvList.setAdapter(null);
						filterIndex = 3;
						selectedPosition = 0;
						try {
							// azzero la pagina richiesta.
							response.setBlockNumber(1);
						} catch (Exception e) {
						}
						applyButtonColors(filterIndex, (GradientDrawable) filterButton1
								.getBackground(), filterButton1, filterButton2, filterButton3,
								filterButton4, filterButton5);
						loadPdvList(filterCode4);
					}
				});
				// al click sul quinto filtro...
				filterButton5.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						emptyLabel.setVisibility(View.GONE);
						hideKeyboard();
						pdvItems.clear();
						pdvList.setAdapter(null);
						filterIndex = 4;
						selectedPosition = 0;
						try {
							// azzero la pagina richiesta.
							response.setBlockNumber(1);
						} catch (Exception e) {
						}
						applyButtonColors(filterIndex, (GradientDrawable) filterButton1
								.getBackground(), filterButton1, filterButton2, filterButton3,
								filterButton4, filterButton5);
						loadPdvList(filterCode5);
					}
				});
				// The tinted search icon is attached to the button only in the online branch.
				searchButton
						.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(
										it.nbf.ipermediacliente.R.drawable.ic_btn_search), null,
								null, null);
				// click sul pulsante per la ricerca
				searchButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Search keeps the current filterIndex and reloads that filter's code from
						// the first block, with the new text sent as v02 by loadPdvList.
						emptyLabel.setVisibility(View.GONE);
						hideKeyboard();
						pdvList.setAdapter(null);
						pdvItems.clear();
						selectedPosition = 0;
						try {
							response.setBlockNumber(1);// azzero la pagina richiesta
						} catch (Exception e) {
						}
						switch (filterIndex) {
						case 0:
							loadPdvList(filterCode1);
							break;
						case 1:
							loadPdvList(filterCode2);
							break;
						case 2:
							loadPdvList(filterCode3);
							break;
						case 3:
							loadPdvList(filterCode4);
							break;
						case 4:
							loadPdvList(filterCode5);
							break;
						}
					}
				});
			} else {
				// costruisco un alert e mostro messaggio di errore
				AlertDialog alert2 = new AlertDialog.Builder(this).create();
				// Offline: only this dialog is shown, and no filter or search handler is attached
				// in this case.
				alert2.setMessage(getString(it.nbf.ipermediacliente.R.string.msg_alert_offline_ko));
				alert2.setButton(getString(it.nbf.ipermediacliente.R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				alert2.show();
			}
		} else {
			// va alla pagina delle preferenze...
			startActivity(new Intent(PdvActivity.this, PreferenceActivity.class));
			// Without credentials the preferences screen is opened, and finish removes this screen
			// from the back stack.
			finish();
		}
	}

	/**
	 * Metodo sovrascritto per l'utilizzo del menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item opens the side menu with the same colors as the menu button, and every
		// item, home included, is still passed to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home: {
			slideMenu.show(
					getString(it.nbf.ipermediacliente.R.string.lbl_prefcolor)
							+ preferences.getString("pref_cc03", getResources().getString(
									it.nbf.ipermediacliente.R.string.lbl_cc03)), getString(
							it.nbf.ipermediacliente.R.string.lbl_prefcolor)
							+ preferences.getString("pref_cbc03", getResources().getString(
									it.nbf.ipermediacliente.R.string.lbl_cbc03)));
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// interrompe gli aggiornamenti della posizione se attivi
		try {
			// If the nearby filter was never used, the manager and listener are still null; the
			// call then throws and the catch ignores it.
			locationManager.removeUpdates(locationListener);
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Connectivity is checked again each time the screen returns, but within this class online
		// is only read in onCreate.
		checkConnection();
	}

	/**
	 * Metodo che viene invocato al tocco dello schermo
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity hides the keyboard, and returning true marks the
		// event as consumed.
		this.hideKeyboard();
		return true;
	}
}
