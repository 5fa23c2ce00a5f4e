/*
 * Reads a parsed host response document, checks two status codes, and copies the ApplicationData
 * values into the default shared preferences. All the work runs in the constructor, and callers
 * then read getErrorMessage, getDescription and getSections. A nonzero HostData status fills only
 * the error message, and a nonzero ApplicationData status fills only the description. When both
 * are "0", one preferences editor collects every value (profile, cards, company, graphics, extra
 * parameters, per-menu-code settings) and is committed once at the end. The same pass over the
 * menu list builds a flat list of MenuItem2 rows: section headers interleaved with the items that
 * belong to them.
 */
package it.nbf.menu;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * PreferenceManager in android.preference is deprecated on newer Android API levels, which is what
 * the class-wide suppression covers.
 */
@SuppressWarnings("deprecation")
public class HostDataLoader {

	/**
	 * Stays empty unless the HostData status is something other than "0", so an empty value means
	 * no host-level error was recorded.
	 */
	private String errorMessage = "";
	/**
	 * Filled only when HostData is "0" but the ApplicationData status is not "0"; otherwise it
	 * stays empty.
	 */
	private String description = "";
	private SharedPreferences prefs;
	/**
	 * Created only on the fully successful path; until then it is null, and putPref silently does
	 * nothing because it swallows the resulting exception.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Section code of the most recently opened header. A new header row is emitted whenever an
	 * item's AD_sezcodice differs from it, so items must arrive grouped by section, or the same
	 * section gets more than one header.
	 */
	private String lastSectionCode = "";
    /**
     * Flat list in document order, where header rows carry "S" as the last constructor argument
     * and item rows carry "N".
     */
    private ArrayList<MenuItem2> sections = new ArrayList<MenuItem2>();    
    /**
     * Holds only the most recently built row and is used as a scratch variable while filling
     * sections.
     */
    private MenuItem2 currentSection;
    
	/**
	 * The activity serves as the Context for the preferences and for looking up string resources
	 * by name. If the document lacks exactly one HostData element, nothing is stored and every
	 * getter returns its empty default.
	 */
	public HostDataLoader(Document hostData, MenuActivity activity) {
		
		Element clientElement;
		Element applicationElement;
		Element intElement;
		
		XmlHelper xmlHelper;

		// The preferences are fetched before any parsing, but nothing is written unless both
		// status checks below pass.
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		
		xmlHelper = new XmlHelper();

		//HostData
		NodeList hostdataNodes =hostData.getElementsByTagName("HostData");

		// Zero or several HostData elements skip everything, leaving no error message, no
		// description and an empty sections list.
		if (hostdataNodes.getLength() == 1) {
			clientElement = (Element) hostdataNodes.item(0);

			// Status "0" takes the loading path, and any other value goes to the error-message
			// branch at the end of the constructor.
			if (xmlHelper.getValue(clientElement, "HD_stato").equals("0")) {

				//ApplicationData
				NodeList applicationdataNodes =hostData.getElementsByTagName("ApplicationData");
				xmlHelper = new XmlHelper();

				// Without exactly one ApplicationData element, nothing is written and neither
				// message is set, even though the host status was "0".
				if (applicationdataNodes.getLength() == 1) {
					applicationElement = (Element) applicationdataNodes.item(0);

					if (xmlHelper.getValue(applicationElement, "AD_stato").equals("0")) {

						// This single editor gathers every write below; none of them reach storage
						// until the commit at the end, so an exception that escapes the
						// constructor discards all of them.
						editor = prefs.edit();

						editor.putString("pref_servtipo", xmlHelper.getValue(applicationElement, "AD_SERV_tiposerv"));
						editor.putString("pref_servnumpdv", xmlHelper.getValue(applicationElement, "AD_SERV_numpdv"));
						// An empty currency element falls back to the lbl_euro string resource,
						// which is resolved by name through getIdentifier in the application's
						// package.
						editor.putString("pref_servimportovaluta", xmlHelper.getValue(applicationElement, "AD_SERV_importovaluta").equals("") ? activity.getString(activity.getApplicationContext().getResources().getIdentifier("lbl_euro", "string",activity.getApplicationContext().getPackageName())) : xmlHelper.getValue(applicationElement, "AD_SERV_importovaluta"));  
						
						try{
							// Credentials are replaced only when both login and password are
							// non-empty; otherwise the previously stored pair is left untouched.
							if (!xmlHelper.getValue(applicationElement, "AD_UTE_login").equals("") && !xmlHelper.getValue(applicationElement, "AD_UTE_pwd").equals("")){
								editor.putString("pref_login", xmlHelper.getValue(applicationElement, "AD_UTE_login"));
								editor.putString("pref_password", xmlHelper.getValue(applicationElement, "AD_UTE_pwd"));
							}
						} catch(Exception e){}
						
						// These regulation-approval values are stored only when the running app
						// has one specific package name; other builds never write these keys.
						if (activity.getPackageName().equals("it.nbf.carimcliente")){
							editor.putString("pref_utenteapprovareg", xmlHelper.getValue(applicationElement, "AD_UTE_approvaregolamento"));
							editor.putString("pref_utenteapprovaregparam01", xmlHelper.getValue(applicationElement, "AD_UTE_approvaregolamento_param01"));
							editor.putString("pref_utenteapprovaregparam02", xmlHelper.getValue(applicationElement, "AD_UTE_approvaregolamento_param02"));
							editor.putString("pref_utenteapprovaregparam03", xmlHelper.getValue(applicationElement, "AD_UTE_approvaregolamento_param03"));
							editor.putString("pref_utenteapprovaregparam04", xmlHelper.getValue(applicationElement, "AD_UTE_approvaregolamento_param04"));
						}
						
						// The client profile values are copied as-is, and an empty element
						// overwrites any earlier stored value with an empty string.
						editor.putString("pref_utentedatalastacc", xmlHelper.getValue(applicationElement, "AD_UTE_datalastacc"));
						editor.putString("pref_clientemostra", xmlHelper.getValue(applicationElement, "AD_CLI_mostra"));
						editor.putString("pref_clientedescr", xmlHelper.getValue(applicationElement, "AD_CLI_clientedescr"));
						editor.putString("pref_clienteindirizzo", xmlHelper.getValue(applicationElement, "AD_CLI_indirizzo"));
						editor.putString("pref_clientecap", xmlHelper.getValue(applicationElement, "AD_CLI_cap"));
						editor.putString("pref_clientecitta", xmlHelper.getValue(applicationElement, "AD_CLI_citta"));
						editor.putString("pref_clienteprov", xmlHelper.getValue(applicationElement, "AD_CLI_prov"));
						editor.putString("pref_clientenazione", xmlHelper.getValue(applicationElement, "AD_CLI_nazione"));
						editor.putString("pref_clientemail", xmlHelper.getValue(applicationElement, "AD_CLI_email"));
						editor.putString("pref_clientetel", xmlHelper.getValue(applicationElement, "AD_CLI_tel"));
						editor.putString("pref_clientefax", xmlHelper.getValue(applicationElement, "AD_CLI_fax"));
						editor.putString("pref_clientecell", xmlHelper.getValue(applicationElement, "AD_CLI_cell"));
						editor.putString("pref_clientenazione", xmlHelper.getValue(applicationElement, "AD_CLI_nazione"));
						editor.putString("pref_clientemodificaprofilo", xmlHelper.getValue(applicationElement, "AD_CLI_update"));
						
						// The fee and profile-completion keys are written only for one specific
						// package name.
						if (activity.getPackageName().equals("it.nbf.bnacliente")){
							editor.putString("pref_clientecompletaprofilo", xmlHelper.getValue(applicationElement, "AD_CLI_completaprofilo"));
							editor.putString("pref_clientecanonedatascadenza", xmlHelper.getValue(applicationElement, "AD_CLI_canonedatascadenza"));
							editor.putString("pref_clientecanone", xmlHelper.getValue(applicationElement, "AD_CLI_canone"));
							editor.putString("pref_clientecanonemessaggio", xmlHelper.getValue(applicationElement, "AD_CLI_canonemessaggio"));
						}
						
						// A non-empty AD_CRD_num is treated as a card count. A value that is not
						// an integer makes parseInt throw, and that lands in the catch below,
						// which stores the unsuffixed single-card keys.
						if (!xmlHelper.getValue(applicationElement, "AD_CRD_num").equals("")){							
							try{
								editor.putString("pref_clientecardnum", xmlHelper.getValue(applicationElement, "AD_CRD_num"));
								
								// A count of 0 or 1 stores the unsuffixed XML values under keys
								// ending in "00". For example, "1" puts AD_CRD_idcard into
								// pref_clienteidcard00.
								if (Integer.parseInt(xmlHelper.getValue(applicationElement, "AD_CRD_num")) <= 1){
									editor.putString("pref_clienteidcard00", xmlHelper.getValue(applicationElement, "AD_CRD_idcard"));
									editor.putString("pref_clientecardpwd00", xmlHelper.getValue(applicationElement, "AD_CRD_pwd"));
									editor.putString("pref_clienteblacklist00", xmlHelper.getValue(applicationElement, "AD_CRD_blacklist"));
									
									editor.putString("pref_clientesaldor00", xmlHelper.getValue(applicationElement, "AD_CRD_saldor"));
									editor.putString("pref_clientesaldop00", xmlHelper.getValue(applicationElement, "AD_CRD_saldop"));
									
									editor.putString("pref_clientedatalastr00", xmlHelper.getValue(applicationElement, "AD_CRD_datalastr"));
									editor.putString("pref_clientedatalastp00", xmlHelper.getValue(applicationElement, "AD_CRD_datalastp"));
								
									editor.putString("pref_clientestato00", xmlHelper.getValue(applicationElement, "AD_CRD_statocard"));	
								}
								else{
									// With more than one card, each index gets a two-digit suffix
									// on both the XML name and the key. For example, a count of 3
									// reads AD_CRD_idcard00 through AD_CRD_idcard02 into
									// pref_clienteidcard00 through pref_clienteidcard02. The count
									// is parsed again on every iteration.
									for(int i=0; i<Integer.parseInt(xmlHelper.getValue(applicationElement, "AD_CRD_num")); i++){									
										try{
											// String.format("%02d") zero-pads to two digits, so
											// index 7 becomes "07" and index 12 stays "12".
											editor.putString("pref_clienteidcard" + String.format("%02d", i), xmlHelper.getValue(applicationElement, "AD_CRD_idcard" + String.format("%02d", i)));
											editor.putString("pref_clientecardpwd" + String.format("%02d", i) , xmlHelper.getValue(applicationElement, "AD_CRD_pwd" + String.format("%02d", i)));
											editor.putString("pref_clienteblacklist" + String.format("%02d", i) , xmlHelper.getValue(applicationElement, "AD_CRD_blacklist" + String.format("%02d", i)));

											editor.putString("pref_clientesaldor" + String.format("%02d", i), xmlHelper.getValue(applicationElement, "AD_CRD_saldor" + String.format("%02d", i)));
											editor.putString("pref_clientesaldop" + String.format("%02d", i), xmlHelper.getValue(applicationElement, "AD_CRD_saldop" + String.format("%02d", i)));
													
											editor.putString("pref_clientedatalastr" + String.format("%02d", i), xmlHelper.getValue(applicationElement, "AD_CRD_datalastr" + String.format("%02d", i)));
											editor.putString("pref_clientedatalastp" + String.format("%02d", i), xmlHelper.getValue(applicationElement, "AD_CRD_datalastp" + String.format("%02d", i)));
													
											editor.putString("pref_clientestato" + String.format("%02d", i), xmlHelper.getValue(applicationElement, "AD_CRD_statocard" + String.format("%02d", i)));	
										}catch(Exception e3){
											editor.putString("pref_clienteidcard00", xmlHelper.getValue(applicationElement, "AD_CRD_idcard00"));
											editor.putString("pref_clientecardpwd00", xmlHelper.getValue(applicationElement, "AD_CRD_pwd00"));
											editor.putString("pref_clienteblacklist00", xmlHelper.getValue(applicationElement, "AD_CRD_blacklist00"));
											
											editor.putString("pref_clientesaldor00", xmlHelper.getValue(applicationElement, "AD_CRD_saldor00"));
											editor.putString("pref_clientesaldop00", xmlHelper.getValue(applicationElement, "AD_CRD_saldop00"));
											
											editor.putString("pref_clientedatalastr00", xmlHelper.getValue(applicationElement, "AD_CRD_datalastr00"));
											editor.putString("pref_clientedatalastp00", xmlHelper.getValue(applicationElement, "AD_CRD_datalastp00"));
										
											editor.putString("pref_clientestato00", xmlHelper.getValue(applicationElement, "AD_CRD_statocard00"));	
										}
									}
								}
							}
							catch(Exception e2){
								//Idcard
								editor.putString("pref_clienteidcard", xmlHelper.getValue(applicationElement, "AD_CRD_idcard"));
								// This branch and the idcard write just above it run when the
								// count cannot be parsed. In that case every card value goes to
								// the unsuffixed keys, the same layout the no-count branch further
								// down uses.
								editor.putString("pref_clientecardpwd", xmlHelper.getValue(applicationElement, "AD_CRD_pwd"));
								editor.putString("pref_clienteblacklist", xmlHelper.getValue(applicationElement, "AD_CRD_blacklist"));

								editor.putString("pref_clientesaldor", xmlHelper.getValue(applicationElement, "AD_CRD_saldor"));
								editor.putString("pref_clientesaldop", xmlHelper.getValue(applicationElement, "AD_CRD_saldop"));

								editor.putString("pref_clientedatalastr", xmlHelper.getValue(applicationElement, "AD_CRD_datalastr"));
								editor.putString("pref_clientedatalastp", xmlHelper.getValue(applicationElement, "AD_CRD_datalastp"));

								editor.putString("pref_clientestato", xmlHelper.getValue(applicationElement, "AD_CRD_statocard"));
								
								if (activity.getPackageName().equals("it.nbf.bnacliente")){
									
									// These extra balance and donation keys are written only for
									// one specific package name, and only on this fallback path.
									editor.putString("pref_clientedonaup", xmlHelper.getValue(applicationElement, "AD_CRD_donaup"));
									editor.putString("pref_limitedonaup", xmlHelper.getValue(applicationElement, "AD_CRD_limitedonaup"));
							
									editor.putString("pref_clientesaldoupv", xmlHelper.getValue(applicationElement, "AD_CRD_saldoupv"));
									editor.putString("pref_clientesaldoup", xmlHelper.getValue(applicationElement, "AD_CRD_saldoup"));
										
									editor.putString("pref_clientedatalastupv", xmlHelper.getValue(applicationElement, "AD_CRD_datalastupv"));
									editor.putString("pref_clientedatalastup", xmlHelper.getValue(applicationElement, "AD_CRD_datalastup"));
									
									// The virtual flag becomes "S" only when AD_CLI_tipocard
									// equals the lbl_virtuale string resource exactly; any other
									// value, including empty, gives "N".
									editor.putString("pref_clientevirtuale", xmlHelper.getValue(applicationElement, "AD_CLI_tipocard").equals(activity.getString(activity.getApplicationContext().getResources().getIdentifier("lbl_virtuale", "string",activity.getApplicationContext().getPackageName()))) ? "S" : "N");
								} 
							}	
							
							// The add-card settings are written whichever card branch ran above,
							// but only when AD_CRD_num was present.
							editor.putString("pref_clientecardadd", xmlHelper.getValue(applicationElement, "AD_CRD_add"));
							
							editor.putString("pref_clientecardvirtadd", xmlHelper.getValue(applicationElement, "AD_CRD_add_virt"));
							editor.putString("pref_clientecardvirtaddmessaggio01", xmlHelper.getValue(applicationElement, "AD_CRD_add_virt_messaggio01"));
							editor.putString("pref_clientecardvirtaddmessaggio02", xmlHelper.getValue(applicationElement, "AD_CRD_add_virt_messaggio02"));
							
							editor.putString("pref_clientecardphysadd", xmlHelper.getValue(applicationElement, "AD_CRD_add_phys"));
							editor.putString("pref_clientecardphysaddmessaggio01", xmlHelper.getValue(applicationElement, "AD_CRD_add_phys_messaggio01"));
							editor.putString("pref_clientecardphysaddmessaggio02", xmlHelper.getValue(applicationElement, "AD_CRD_add_phys_messaggio02"));
							
							// Add card param
							editor.putString("pref_clientecardphysaddparam", xmlHelper.getValue(applicationElement, "AD_CRD_add_phys_param"));

							if (!xmlHelper.getValue(applicationElement, "AD_CRD_add_phys_param").equals("")){
								try{
									// The limit of -1 keeps trailing empty fields. For example,
									// "A|B||" yields four fields, so supporto is "A", tipoope is
									// "B", and tipoformato and formato are both stored as empty.
									String[] cardadd_params = xmlHelper.getValue(applicationElement, "AD_CRD_add_phys_param").split("\\|", -1);

									if (cardadd_params.length > 0) {
										for (int i = 0; i < cardadd_params.length; i++) {							
											// The field position decides the key. Fields beyond
											// the ninth are ignored, and when there are fewer
											// fields the later keys keep their previously stored
											// values.
											if (i == 0) editor.putString("pref_supportocardadd", cardadd_params[i]);
											else if (i == 1) editor.putString("pref_tipoopecardadd", cardadd_params[i]);
											else if (i == 2) editor.putString("pref_tipoformatocardadd", cardadd_params[i]);
											else if (i == 3) editor.putString("pref_formatocardadd", cardadd_params[i]);
											else if (i == 4) editor.putString("pref_minlencardadd", cardadd_params[i]);
											else if (i == 5) editor.putString("pref_maxlencardadd", cardadd_params[i]);
											else if (i == 6) editor.putString("pref_messaggio01cardadd", cardadd_params[i]);
											else if (i == 7) editor.putString("pref_messaggio02cardadd", cardadd_params[i]);
											else if (i == 8) editor.putString("pref_messaggiohelpcardadd", cardadd_params[i]);
										}
									}
								}
								catch(Exception e4){}
							}
							
							// The PIN parameter is stored raw and not split here.
							editor.putString("pref_clientecardphysaddpinparam", xmlHelper.getValue(applicationElement, "AD_CRD_add_phys_pin_param"));
						}
						//Single card (no AD_CRD_num)
						else{
							
							// Without AD_CRD_num, a single card is assumed and stored under
							// unsuffixed keys only, with no "00" copies.
							editor.putString("pref_clienteidcard", xmlHelper.getValue(applicationElement, "AD_CRD_idcard"));
							editor.putString("pref_clientecardpwd", xmlHelper.getValue(applicationElement, "AD_CRD_pwd"));
							editor.putString("pref_clientestato", xmlHelper.getValue(applicationElement, "AD_CRD_statocard"));
						
							editor.putString("pref_clienteblacklist", xmlHelper.getValue(applicationElement, "AD_CRD_blacklist"));

							editor.putString("pref_clientesaldor", xmlHelper.getValue(applicationElement, "AD_CRD_saldor"));
							editor.putString("pref_clientesaldop", xmlHelper.getValue(applicationElement, "AD_CRD_saldop"));
							
							editor.putString("pref_clientedatalastr", xmlHelper.getValue(applicationElement, "AD_CRD_datalastr").equals("") ? "" : xmlHelper.getValue(applicationElement, "AD_CRD_datalastr"));
							editor.putString("pref_clientedatalastp", xmlHelper.getValue(applicationElement, "AD_CRD_datalastp").equals("") ? "" : xmlHelper.getValue(applicationElement, "AD_CRD_datalastp"));

							// pref_clientevirtuale can be overwritten twice after this: by the
							// package-specific line below, and later by a CARD menu item's
							// AD_param03. Because the menu is processed last, its value wins.
							editor.putString("pref_clientevirtuale", xmlHelper.getValue(applicationElement, "AD_CRD_virtuale"));
							// The PIN key receives the same AD_CRD_pwd value as
							// pref_clientecardpwd.
							editor.putString("pref_clientepin", xmlHelper.getValue(applicationElement, "AD_CRD_pwd"));
							
							if (activity.getPackageName().equals("it.nbf.bnacliente")){
								editor.putString("pref_clientedonaup", xmlHelper.getValue(applicationElement, "AD_CRD_donaup"));
								editor.putString("pref_limitedonaup", xmlHelper.getValue(applicationElement, "AD_CRD_limitedonaup"));
						
								editor.putString("pref_clientesaldoupv", xmlHelper.getValue(applicationElement, "AD_CRD_saldoupv"));
								editor.putString("pref_clientesaldoup", xmlHelper.getValue(applicationElement, "AD_CRD_saldoup"));
									
								editor.putString("pref_clientedatalastupv", xmlHelper.getValue(applicationElement, "AD_CRD_datalastupv"));
								editor.putString("pref_clientedatalastup", xmlHelper.getValue(applicationElement, "AD_CRD_datalastup"));
								
								editor.putString("pref_clientevirtuale", xmlHelper.getValue(applicationElement, "AD_CLI_tipocard").equals(activity.getString(activity.getApplicationContext().getResources().getIdentifier("lbl_virtuale", "string",activity.getApplicationContext().getPackageName()))) ? "S" : "N");
							} 
						}

						// Company details follow, and an empty element overwrites the stored value
						// with an empty string.
						editor.putString("pref_aziendamostra", xmlHelper.getValue(applicationElement, "AD_AZI_anag"));
						editor.putString("pref_aziendaragsoc", xmlHelper.getValue(applicationElement, "AD_AZI_ragsoc"));
						editor.putString("pref_aziendaindirizzo", xmlHelper.getValue(applicationElement, "AD_AZI_indirizzo"));
						editor.putString("pref_aziendacap", xmlHelper.getValue(applicationElement, "AD_AZI_cap"));
						editor.putString("pref_aziendacitta", xmlHelper.getValue(applicationElement, "AD_AZI_citta"));
						editor.putString("pref_aziendaprov", xmlHelper.getValue(applicationElement, "AD_AZI_prov"));
						editor.putString("pref_aziendanazione", xmlHelper.getValue(applicationElement, "AD_AZI_nazione"));
						editor.putString("pref_aziendaemail", xmlHelper.getValue(applicationElement, "AD_AZI_email"));
						// Slashes in the phone and fax numbers are replaced with dashes, so
						// "051/123" is stored as "051-123".
						editor.putString("pref_aziendatel", xmlHelper.getValue(applicationElement, "AD_AZI_tel").replace("/", "-"));
						editor.putString("pref_aziendafax", xmlHelper.getValue(applicationElement, "AD_AZI_fax").replace("/", "-"));

						editor.putString("pref_aziendadescr1", xmlHelper.getValue(applicationElement, "AD_AZI_descr1"));
						editor.putString("pref_aziendadescr2", xmlHelper.getValue(applicationElement, "AD_AZI_descr2"));

						editor.putString("pref_aziendalogosplash", xmlHelper.getValue(applicationElement, "AD_GRAF_bg04"));

						// This is written as "S" every time the ApplicationData status was "0".
						editor.putString("pref_frommain", "S");
						
						//Grafica
						putPref("pref_digit0", xmlHelper.getValue(applicationElement, "AD_GRAF_digit_0"));
						// Graphics values go through putPref, which skips empty values. An element
						// missing from this response therefore keeps the previously stored graphic
						// instead of clearing it, unlike the editor.putString calls above.
						putPref("pref_digit1", xmlHelper.getValue(applicationElement, "AD_GRAF_digit_1"));
						putPref("pref_digit2", xmlHelper.getValue(applicationElement, "AD_GRAF_digit_2"));
						putPref("pref_digit3", xmlHelper.getValue(applicationElement, "AD_GRAF_digit_3"));
						putPref("pref_digit4", xmlHelper.getValue(applicationElement, "AD_GRAF_digit_4"));
						putPref("pref_digit5", xmlHelper.getValue(applicationElement, "AD_GRAF_digit_5"));
						putPref("pref_digit6", xmlHelper.getValue(applicationElement, "AD_GRAF_digit_6"));
						putPref("pref_digit7", xmlHelper.getValue(applicationElement, "AD_GRAF_digit_7"));
						putPref("pref_digit8", xmlHelper.getValue(applicationElement, "AD_GRAF_digit_8"));
						putPref("pref_digit9", xmlHelper.getValue(applicationElement, "AD_GRAF_digit_9"));
						putPref("pref_digitcomma", xmlHelper.getValue(applicationElement, "AD_GRAF_digit_comma"));
						putPref("pref_digiteuro", xmlHelper.getValue(applicationElement, "AD_GRAF_digit_euro"));
						putPref("pref_digitminus", xmlHelper.getValue(applicationElement, "AD_GRAF_digit_minussign"));
						putPref("pref_digitpoint", xmlHelper.getValue(applicationElement, "AD_GRAF_digit_point"));
						
						// Icon and logo values are stored exactly as they appear in the XML, with
						// no splitting of paths.
						putPref("pref_menuicon", xmlHelper.getValue(applicationElement, "AD_GRAF_bgb06"));
						putPref("pref_backicon", xmlHelper.getValue(applicationElement, "AD_GRAF_bgb07"));
						putPref("pref_actionicon", xmlHelper.getValue(applicationElement, "AD_GRAF_bgb08"));
						putPref("pref_refreshicon", xmlHelper.getValue(applicationElement, "AD_GRAF_bgb09"));
						
						putPref("pref_menulogo", xmlHelper.getValue(applicationElement, "AD_GRAF_hbg03"));

						putPref("pref_c01", xmlHelper.getValue(applicationElement, "AD_GRAF_c01"));
						putPref("pref_fc01", xmlHelper.getValue(applicationElement, "AD_GRAF_fc01"));

						putPref("pref_c02", xmlHelper.getValue(applicationElement, "AD_GRAF_c02"));
						putPref("pref_fc02", xmlHelper.getValue(applicationElement, "AD_GRAF_fc02"));
						putPref("pref_bc02", xmlHelper.getValue(applicationElement, "AD_GRAF_bc02"));

						putPref("pref_c03", xmlHelper.getValue(applicationElement, "AD_GRAF_c03"));
						putPref("pref_fc03", xmlHelper.getValue(applicationElement, "AD_GRAF_fc03"));
						putPref("pref_cc03", xmlHelper.getValue(applicationElement, "AD_GRAF_cc03"));
						putPref("pref_cfc03", xmlHelper.getValue(applicationElement, "AD_GRAF_cfc03"));
						putPref("pref_cbc03", xmlHelper.getValue(applicationElement, "AD_GRAF_cbc03"));
						putPref("pref_sc03", xmlHelper.getValue(applicationElement, "AD_GRAF_sc03"));

						putPref("pref_tb06", xmlHelper.getValue(applicationElement, "AD_GRAF_tb06"));
						putPref("pref_cb06", xmlHelper.getValue(applicationElement, "AD_GRAF_cb06"));
						putPref("pref_tb07", xmlHelper.getValue(applicationElement, "AD_GRAF_tb07"));
						putPref("pref_cb07", xmlHelper.getValue(applicationElement, "AD_GRAF_cb07"));
						putPref("pref_tb08", xmlHelper.getValue(applicationElement, "AD_GRAF_tb08"));
						putPref("pref_cb08", xmlHelper.getValue(applicationElement, "AD_GRAF_cb08"));
						putPref("pref_cb09", xmlHelper.getValue(applicationElement, "AD_GRAF_cb09"));
						putPref("pref_tb09", xmlHelper.getValue(applicationElement, "AD_GRAF_tb09"));					
						putPref("pref_aic10", xmlHelper.getValue(applicationElement, "AD_GRAF_aic10"));
						putPref("pref_ais10", xmlHelper.getValue(applicationElement, "AD_GRAF_ais10"));

						putPref("pref_c04", xmlHelper.getValue(applicationElement, "AD_GRAF_c04"));

						putPref("pref_c11", xmlHelper.getValue(applicationElement, "AD_GRAF_c11"));
						putPref("pref_fc11", xmlHelper.getValue(applicationElement, "AD_GRAF_fc11"));

						putPref("pref_ca03", xmlHelper.getValue(applicationElement, "AD_GRAF_ca03"));
						putPref("pref_lv03", xmlHelper.getValue(applicationElement, "AD_GRAF_lv03"));
						putPref("pref_lvc03", xmlHelper.getValue(applicationElement, "AD_GRAF_lvc03"));
						putPref("pref_lva03", xmlHelper.getValue(applicationElement, "AD_GRAF_lva03"));
                        putPref("pref_tad03", xmlHelper.getValue(applicationElement, "AD_GRAF_tad03"));
                        putPref("pref_scc03", xmlHelper.getValue(applicationElement, "AD_GRAF_scc03"));

                        //Parametri extra
						try{
							// The count is stored as text first, so it survives even when it
							// cannot be parsed, in which case the outer catch skips the loop. The
							// extra keys use a 1-based suffix: a count of 2 reads AD_PARAM_extra01
							// and AD_PARAM_extra02 into pref_extraparam01 and pref_extraparam02.
							editor.putString("pref_extranumparam", xmlHelper.getValue(applicationElement, "AD_PARAM_num"));
							
							for(int i=0; i<Integer.parseInt(xmlHelper.getValue(applicationElement, "AD_PARAM_num")); i++){										
								try{
									editor.putString("pref_extraparam" + String.format("%02d", i+1), xmlHelper.getValue(applicationElement, "AD_PARAM_extra" + String.format("%02d", i+1)));
								}catch(Exception ex){}
							}
						} catch (Exception e2){}
						
						
						//menu
						try{
							// Only the first AD_ArrayOf_menulist element is read. If there is
							// none, item(0) is null, the call on it throws, and the catch skips
							// the whole menu, leaving sections empty and pref_menupers unset.
							NodeList menuListNodes = applicationElement.getElementsByTagName("AD_ArrayOf_menulist");

							if (menuListNodes != null) {

								if (menuListNodes.item(0).hasChildNodes()) {
									// The loop walks the direct children only. Non-element nodes,
									// such as whitespace text between elements, are passed over by
									// the node-type check.
									Node item = menuListNodes.item(0).getFirstChild();

									while (item != null) {

										if (item.getNodeType() == Node.ELEMENT_NODE) {
											intElement = (Element) item;

											// Menu entries with an empty AD_codice are skipped
											// completely; they get neither a preference write nor
											// a row or header in sections.
											if (!xmlHelper.getValue(intElement, "AD_codice").equals("") && xmlHelper.getValue(intElement, "AD_codice") != null) {
												
												if (xmlHelper.getValue(intElement, "AD_codice").equals("CARD")) {
													
													// Any non-empty count other than "1" takes the
													// per-card path, including "0". The card block above
													// stored "0" as a single card, so the two blocks can
													// use different key layouts for the same response.
													if (!xmlHelper.getValue(applicationElement, "AD_CRD_num").equals("") && !xmlHelper.getValue(applicationElement, "AD_CRD_num").equals("1")) {
														
														//more cards: '#' separated values, one per card
														try{
															// Each '#'-separated position belongs to one card.
															// For example, "u0#u1" with a count of 3 stores
															// pref_urlf00 and pref_urlf01, while index 2 throws
															// on the array access and its key is left unset.
															String [] urlfsplit = xmlHelper.getValue(intElement, "AD_param01").split("\\#", -1);
															String [] urlrsplit = xmlHelper.getValue(intElement, "AD_param02").split("\\#", -1);
															String [] cardparams = xmlHelper.getValue(intElement, "AD_param03").split("\\#", -1);
															
															for(int i=0; i<Integer.parseInt(xmlHelper.getValue(applicationElement, "AD_CRD_num")); i++){
																try{
																	editor.putString("pref_urlf" + String.format("%02d", i), urlfsplit[i]);
																}catch(Exception e4){}
																
																try{
																	editor.putString("pref_urlr" + String.format("%02d", i), urlrsplit[i]);
																}catch(Exception e4){}
																
																try{
																	// An empty per-card parameter defaults both the
																	// retro flag and the virtual flag to "S".
																	if (cardparams[i].equals("")){
																		editor.putString("pref_cardretro" + String.format("%02d", i), "S");
																		editor.putString("pref_clientevirtuale" + String.format("%02d", i), "S");
																	}else{
																		// Field 0 gives "N" only when it is non-empty and
																		// not "S", so "X" gives "N" while "" or "S" gives
																		// "S". Field 1 gives "S" only for exactly "S".
																		// Fields 2 and 3 are copied as-is. For example,
																		// "N|S|QR" yields retro "N" and mostraid "S", but
																		// the missing field 3 throws and both tipocod and
																		// valoricod end up as "".
																		String [] cardsplit = cardparams[i].split("\\|", -1);
																		
																		try{
																			editor.putString("pref_cardretro" + String.format("%02d", i), !cardsplit[0].equals("S") && !cardsplit[0].equals("") ? "N" : "S");
																			editor.putString("pref_clientevirtuale" + String.format("%02d", i), !cardsplit[0].equals("S") && !cardsplit[0].equals("") ? "N" : "S");
																		}
																		catch(Exception e5){
																			editor.putString("pref_cardretro" + String.format("%02d", i), "S");
																			editor.putString("pref_clientevirtuale" + String.format("%02d", i), "S");
																		}
																		
																		try{
																			editor.putString("pref_cardmostraid" + String.format("%02d", i), cardsplit[1].equals("S") ? "S" : "N");
																		}
																		catch(Exception e5){
																			editor.putString("pref_cardmostraid" + String.format("%02d", i), "N");
																		}
																		
																		try{
																			// If cardsplit[3] is missing, the catch overwrites
																			// the tipocod value just written, so the pair is
																			// always stored together or cleared together.
																			editor.putString("pref_cardtipocod" + String.format("%02d", i), cardsplit[2]);
																			editor.putString("pref_cardvaloricod" + String.format("%02d", i), cardsplit[3]);
																		}
																		catch(Exception e5){
																			editor.putString("pref_cardtipocod" + String.format("%02d", i), "");
																			editor.putString("pref_cardvaloricod" + String.format("%02d", i), "");
																		}
																	}
																}catch(Exception e4){}
															}
														}catch(Exception e4){}
													}else{
													
														// A single card writes both the "00" keys and the
														// unsuffixed keys, so readers of either layout see
														// the same URLs and flags.
														editor.putString("pref_urlf00", xmlHelper.getValue(intElement, "AD_param01"));
														editor.putString("pref_urlr00", xmlHelper.getValue(intElement, "AD_param02"));
														
														editor.putString("pref_urlf", xmlHelper.getValue(intElement, "AD_param01"));
														editor.putString("pref_urlr", xmlHelper.getValue(intElement, "AD_param02"));
														
														// The pipe fields follow the same rules as in the
														// multi-card branch, with each value mirrored to the
														// "00" key and the unsuffixed key.
														if (!xmlHelper.getValue(intElement, "AD_param03").equals("")){
															String [] cardsplit = xmlHelper.getValue(intElement, "AD_param03").split("\\|", -1);
															
															try{
																editor.putString("pref_cardretro00", !cardsplit[0].equals("S") && !cardsplit[0].equals("") ? "N" : "S");
																editor.putString("pref_clientevirtuale00", !cardsplit[0].equals("S") && !cardsplit[0].equals("") ? "N" : "S");
																
																editor.putString("pref_cardretro", !cardsplit[0].equals("S") && !cardsplit[0].equals("") ? "N" : "S");
																editor.putString("pref_clientevirtuale", !cardsplit[0].equals("S") && !cardsplit[0].equals("") ? "N" : "S");
															}
															catch(Exception e4){
																
																editor.putString("pref_cardretro00", "S");
																editor.putString("pref_clientevirtuale00", "S");
																
																editor.putString("pref_cardretro", "S");
																editor.putString("pref_clientevirtuale", "S");
															}
															
															try{
																editor.putString("pref_cardmostraid00", cardsplit[1].equals("S") ? "S" : "N");
																editor.putString("pref_cardmostraid", cardsplit[1].equals("S") ? "S" : "N");
															}
															catch(Exception e4){
																
																editor.putString("pref_cardmostraid00", "N");
																editor.putString("pref_cardmostraid", "N");
															}
															
															
															try{
																editor.putString("pref_cardtipocod00", cardsplit[2]);
																editor.putString("pref_cardvaloricod00", cardsplit[3]);
																
																editor.putString("pref_cardtipocod", cardsplit[2]);
																editor.putString("pref_cardvaloricod", cardsplit[3]);
															}
															catch(Exception e4){
																
																editor.putString("pref_cardtipocod00", "");
																editor.putString("pref_cardvaloricod00", "");
																
																editor.putString("pref_cardtipocod", "");
																editor.putString("pref_cardvaloricod", "");
															}
														}else{
															
															// A missing card parameter defaults the retro and
															// virtual flags to "S" in both layouts, replacing
															// any pref_clientevirtuale value set by the card
															// block earlier.
															editor.putString("pref_cardretro00", "S");
															editor.putString("pref_clientevirtuale00", "S");
															
															editor.putString("pref_cardretro", "S");
															editor.putString("pref_clientevirtuale", "S");
														}
													}
												}else if (xmlHelper.getValue(intElement, "AD_codice").equals("CONTACTS")){
													
													// The contact details come from the item's
													// positional parameters, and slashes in the last two
													// are turned into dashes.
													editor.putString("pref_aziendalogo", xmlHelper.getValue(intElement, "AD_param01"));
													editor.putString("pref_contactsdescr1", xmlHelper.getValue(intElement, "AD_param02"));
													editor.putString("pref_contactsdescr2", xmlHelper.getValue(intElement, "AD_param03"));
													editor.putString("pref_contactsdescr3", xmlHelper.getValue(intElement, "AD_param04").replace("/", "-"));
													editor.putString("pref_contactsdescr4", xmlHelper.getValue(intElement, "AD_param05").replace("/", "-"));
												}else if (xmlHelper.getValue(intElement, "AD_codice").equals("CREDITS")){
													
													// The credits logo is stored unchanged, while the
													// three description fields have their slashes turned
													// into dashes.
													editor.putString("pref_infologo", xmlHelper.getValue(intElement, "AD_param01"));
													editor.putString("pref_infodescr1", xmlHelper.getValue(intElement, "AD_param02").replace("/", "-"));
													editor.putString("pref_infodescr2", xmlHelper.getValue(intElement, "AD_param03").replace("/", "-"));
													editor.putString("pref_infodescr3", xmlHelper.getValue(intElement, "AD_param04").replace("/", "-"));
												}else if (xmlHelper.getValue(intElement, "AD_codice").equals("GAME")){
													
													if (!xmlHelper.getValue(intElement, "AD_param01").equals("")){
														
														try{
															// The same nine-position pipe layout as the add-card
															// parameter, stored under keys ending in "game",
															// with the same handling of trailing empty fields
															// and extra fields.
															String [] gameparam = xmlHelper.getValue(intElement, "AD_param01").split("\\|", -1);
																
															if (gameparam.length > 0) {
																for (int i = 0; i < gameparam.length; i++) {							
																	if (i == 0) editor.putString("pref_supportogame", gameparam[i]);
																	else if (i == 1) editor.putString("pref_tipoopegame", gameparam[i]);
																	else if (i == 2) editor.putString("pref_tipoformatogame", gameparam[i]);
																	else if (i == 3) editor.putString("pref_formatogame", gameparam[i]);
																	else if (i == 4) editor.putString("pref_minlengame", gameparam[i]);
																	else if (i == 5) editor.putString("pref_maxlengame", gameparam[i]);
																	else if (i == 6) editor.putString("pref_messaggio01game", gameparam[i]);
																	else if (i == 7) editor.putString("pref_messaggio02game", gameparam[i]);
																	else if (i == 8) editor.putString("pref_messaggiohelpgame", gameparam[i]);
																}
															}
														}catch(Exception e7){}
													}
												}else if (xmlHelper.getValue(intElement, "AD_codice").equals("MOVREG")){
													
													if (!xmlHelper.getValue(intElement, "AD_param01").equals("")){
														
														try{
															// The same nine-position pipe layout again, stored
															// under keys ending in "movreg".
															String [] movregparam = xmlHelper.getValue(intElement, "AD_param01").split("\\|", -1);
																
															if (movregparam.length > 0) {
																for (int i = 0; i < movregparam.length; i++) {							
																	if (i == 0) editor.putString("pref_supportomovreg", movregparam[i]);
																	else if (i == 1) editor.putString("pref_tipoopemovreg", movregparam[i]);
																	else if (i == 2) editor.putString("pref_tipoformatomovreg", movregparam[i]);
																	else if (i == 3) editor.putString("pref_formatomovreg", movregparam[i]);
																	else if (i == 4) editor.putString("pref_minlenmovreg", movregparam[i]);
																	else if (i == 5) editor.putString("pref_maxlenmovreg", movregparam[i]);
																	else if (i == 6) editor.putString("pref_messaggio01movreg", movregparam[i]);
																	else if (i == 7) editor.putString("pref_messaggio02movreg", movregparam[i]);
																	else if (i == 8) editor.putString("pref_messaggiohelpmovreg", movregparam[i]);
																}
															}
														}catch(Exception e7){}
													}
												}else if (xmlHelper.getValue(intElement, "AD_codice").equals("PDVLIST")){
													// These list codes store only a detail title taken
													// from their first parameter.
													editor.putString("pref_pdvtitledett", xmlHelper.getValue(intElement, "AD_param01"));
												}else if (xmlHelper.getValue(intElement, "AD_codice").equals("PDILIST")){
													editor.putString("pref_pdititledett", xmlHelper.getValue(intElement, "AD_param01"));
												}else if (xmlHelper.getValue(intElement, "AD_codice").equals("MAPPERS")){
													editor.putString("pref_pdvperstitledett", xmlHelper.getValue(intElement, "AD_param01"));
												}
												
												// A header is opened whenever the section code
												// changes. For example, codes A, A, B produce header
												// A, item, item, header B, item. Because
												// lastSectionCode starts empty, the first item gets
												// a header unless its own section code is empty too.
												if (!lastSectionCode.equals(xmlHelper.getValue(intElement, "AD_sezcodice"))){

													//add Elements for separator sections
													if (!xmlHelper.getValue(intElement, "AD_seztitolo").equals("") && activity.getPackageName().equals("it.nbf.carimcliente")){
														// For one specific package name, an extra header row
														// with an empty title is inserted before every
														// titled header; a section with an empty title gets
														// no such extra row.
														currentSection = new MenuItem2(xmlHelper.getValue(intElement, "AD_sezcodice"), "", "", "", "","", "", xmlHelper.getValue(intElement, "AD_offline"), "", "", "", "", "", "", "S");

														//add to sections
														sections.add(currentSection);
													}

													// The header row carries only the section code, the
													// title and the offline flag, with the remaining
													// text arguments empty and "S" as the header marker.
													currentSection = new MenuItem2(xmlHelper.getValue(intElement, "AD_sezcodice"), xmlHelper.getValue(intElement, "AD_seztitolo"), "", "", "","", "", xmlHelper.getValue(intElement, "AD_offline"), "", "", "", "", "", "", "S");

													//add to sections
													sections.add(currentSection);

													//update last section code
													lastSectionCode = xmlHelper.getValue(intElement, "AD_sezcodice");
												}
												
												// The item row also stores the icon's file name,
												// which is the text after the last '/'. For example,
												// "img/a/card.png" gives "card.png"; with no '/',
												// lastIndexOf returns -1, so the whole string is
												// kept.
												currentSection = new MenuItem2(xmlHelper.getValue(intElement, "AD_sezcodice"), xmlHelper.getValue(intElement, "AD_seztitolo"), xmlHelper.getValue(intElement, "AD_codice"), 
														xmlHelper.getValue(intElement, "AD_titolo1"), xmlHelper.getValue(intElement, "AD_titolo2"), xmlHelper.getValue(intElement, "AD_icona"), 
														xmlHelper.getValue(intElement, "AD_icona").substring(xmlHelper.getValue(intElement, "AD_icona").lastIndexOf('/')+1), xmlHelper.getValue(intElement, "AD_offline"),
														xmlHelper.getValue(intElement, "AD_param01"), xmlHelper.getValue(intElement, "AD_param02"), xmlHelper.getValue(intElement, "AD_param03"), xmlHelper.getValue(intElement, "AD_param04"), xmlHelper.getValue(intElement, "AD_param05"), xmlHelper.getValue(intElement, "AD_param06"), "N");

												//add to sections
												sections.add(currentSection);
											}
										}

										// Moving to the next sibling keeps the walk at one level.
										// pref_menupers is set to "S" only if the whole loop
										// finishes without an exception reaching the outer catch.
										item = item.getNextSibling();
									}

									// whole menu list read
									editor.putString("pref_menupers", "S");
								}
							}
						} catch(Exception e1){}
						
						// commit writes every collected value in one synchronous step on the
						// calling thread, and its boolean result is not checked.
						editor.commit();
					} else {	
						// Here the ApplicationData status was not "0", so nothing was written to
						// preferences and only this text is kept.
						description = xmlHelper.getValue(applicationElement, "AD_descr");
					}
				}  
			} else {									
				// The message is HD_descr, a newline, the lbl_errhd resource, then the absolute
				// status left-padded with zeros to four digits, then ")". For example, status
				// "-12" gives "0012)". A status longer than four digits is kept whole, and a
				// non-numeric status makes parseInt throw out of the constructor.
				errorMessage = xmlHelper.getValue(clientElement, "HD_descr") + "\n " + activity.getString(activity.getApplicationContext().getResources().getIdentifier("lbl_errhd", "string", activity.getApplicationContext().getPackageName())) + String.format("%4s", String.format("%4s", Math.abs(Integer.parseInt(xmlHelper.getValue(clientElement, "HD_stato")))).replace(' ', '0')) + ")";
			}
		}
	}

	/**
	 * Returns an empty string unless the host status was non-zero.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Writes the value only when it is non-empty. A null value, or a call made before the editor
	 * exists, throws inside the try and is silently ignored.
	 */
	public void putPref(String prefName, String prefValue){
		try{
			if (!prefValue.equals("") && prefValue != null) editor.putString(prefName, prefValue);
		}
		catch(Exception ex){}
	}

	/**
	 * Returns an empty string unless the ApplicationData status check failed.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the field itself rather than a copy, so a caller that changes the list changes this
	 * loader's list too.
	 */
	public ArrayList<MenuItem2> getSections() {
		return sections;
	}
}
