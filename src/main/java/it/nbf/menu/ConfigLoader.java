/*
 * Copies a parsed XML server reply into the app's default shared preferences, storing card,
 * balance and extra-parameter data. The constructor checks the same envelope as the login reply:
 * exactly one HostData with HD_stato "0", then exactly one ApplicationData with AD_stato "0". On
 * success it batches every write in one editor and commits once at the end, so readers of the
 * preferences see the new card data only after the whole reply has been copied. A failure status
 * instead fills hostError or applicationError and writes no preferences. The balance read here is
 * also kept in cardBalance for the caller.
 */
package it.nbf.menu;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConfigLoader
{
	private SharedPreferences prefs;
	private String hostError;
	private String applicationError;
	private String cardBalance;

	public ConfigLoader(Document doc, MenuActivity activity)
	{
		// Fields start empty so the getters return empty strings when a branch is not taken, for
		// example when there is no single HostData element.
		hostError = "";
		applicationError = "";
		cardBalance = "";
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		/*************************************************************************************************************************************/
		// LEGGO LA RISPOSTA DEL SERVER E AGGIORNO LE PREFERENZE IN CONSEGUENZA
		/*************************************************************************************************************************************/
		NodeList nl_hostdata = doc.getElementsByTagName("HostData");
		XmlHelper thishostdata = new XmlHelper();
		if (nl_hostdata.getLength() == 1)
		{
			Element thistag = (Element) nl_hostdata.item(0);
			if (thishostdata.getValue(thistag, "HD_stato").equals("0"))
			{
				NodeList nl_appdata = doc.getElementsByTagName("ApplicationData");
				XmlHelper thisappdata = new XmlHelper();
				if (nl_appdata.getLength() == 1)
				{
					Element thistagappdata = (Element) nl_appdata.item(0);
					if (thisappdata.getValue(thistagappdata, "AD_stato").equals("0"))
					{
						// All puts below go into this one editor. If a line throws before commit,
						// for instance parseInt on a non-numeric AD_CRD_num, the edits are never
						// committed and the exception leaves the constructor.
						SharedPreferences.Editor edt = prefs.edit();
						
						// The card count selects the layout. A count above 1 writes one slot per
						// card. A count of 1 or less writes slot 00 from the unsuffixed fields. No
						// count at all writes preference keys with no suffix.
						if (! thisappdata.getValue(thistagappdata, "AD_CRD_num").equals(""))
						{							
							if (Integer.parseInt(thisappdata.getValue(thistagappdata, "AD_CRD_num")) > 1)
							{
								// Slots are zero-based and two digits wide: with AD_CRD_num "3"
								// the loop reads AD_CRD_idcard00 to 02 and writes
								// pref_clienteidcard00 to 02, and likewise for the other seven
								// fields. The count is parsed again on each pass.
								for (int i = 0; i < Integer.parseInt(thisappdata.getValue(thistagappdata, "AD_CRD_num")); i++)
								{
									try
									{
										edt.putString("pref_clienteidcard" + String.format("%02d", i), thisappdata.getValue(thistagappdata, "AD_CRD_idcard" + String.format("%02d", i)));
										edt.putString("pref_clientecardpwd" + String.format("%02d", i), thisappdata.getValue(thistagappdata, "AD_CRD_pwd"+ String.format("%02d", i)));
										edt.putString("pref_clienteblacklist" + String.format("%02d", i), thisappdata.getValue(thistagappdata, "AD_CRD_blacklist" + String.format("%02d", i)));
										edt.putString("pref_clientesaldor" + String.format("%02d", i), thisappdata.getValue(thistagappdata, "AD_CRD_saldor" + String.format("%02d", i)));
										edt.putString("pref_clientesaldop" + String.format("%02d", i), thisappdata.getValue(thistagappdata, "AD_CRD_saldop" + String.format("%02d", i)));
										
										edt.putString("pref_clientedatalastr" + String.format("%02d", i), thisappdata.getValue(thistagappdata, "AD_CRD_datalastr" + String.format("%02d", i)));
										edt.putString("pref_clientedatalastp" + String.format("%02d", i), thisappdata.getValue(thistagappdata, "AD_CRD_datalastp" + String.format("%02d", i)));
										
										edt.putString("pref_clientestato" + String.format("%02d", i), thisappdata.getValue(thistagappdata, "AD_CRD_statocard" + String.format("%02d", i)));
									}
									catch (Exception ex)
									{
										// If reading a slot throws, this pass rewrites slot 00
										// from the 00-suffixed fields instead, and the loop
										// continues with the next index.
										edt.putString("pref_clienteidcard" + String.format("%02d", 0), thisappdata.getValue(thistagappdata, "AD_CRD_idcard" + String.format("%02d", 0)));
										edt.putString("pref_clientecardpwd" + String.format("%02d", 0), thisappdata.getValue(thistagappdata, "AD_CRD_pwd"+ String.format("%02d", 0)));
										edt.putString("pref_clienteblacklist" + String.format("%02d", 0), thisappdata.getValue(thistagappdata, "AD_CRD_blacklist" + String.format("%02d", 0)));
										edt.putString("pref_clientesaldor" + String.format("%02d", 0), thisappdata.getValue(thistagappdata, "AD_CRD_saldor" + String.format("%02d", 0)));
										edt.putString("pref_clientesaldop" + String.format("%02d", 0), thisappdata.getValue(thistagappdata, "AD_CRD_saldop" + String.format("%02d", 0)));
										
										edt.putString("pref_clientedatalastr" + String.format("%02d", 0), thisappdata.getValue(thistagappdata, "AD_CRD_datalastr" + String.format("%02d", 0)));
										edt.putString("pref_clientedatalastp" + String.format("%02d", 0), thisappdata.getValue(thistagappdata, "AD_CRD_datalastp" + String.format("%02d", 0)));
										
										edt.putString("pref_clientestato" + String.format("%02d", 0), thisappdata.getValue(thistagappdata, "AD_CRD_statocard" + String.format("%02d", 0)));
									}									
								}
							}
							else
							{
								// With a count of 1 or less, the single card is stored under the
								// 00 keys, where the multi-card branch puts its first card, but it
								// is read from fields without a suffix.
								edt.putString("pref_clienteidcard" + String.format("%02d", 0), thisappdata.getValue(thistagappdata, "AD_CRD_idcard"));
								edt.putString("pref_clientecardpwd" + String.format("%02d", 0), thisappdata.getValue(thistagappdata, "AD_CRD_pwd"));
								edt.putString("pref_clienteblacklist" + String.format("%02d", 0), thisappdata.getValue(thistagappdata, "AD_CRD_blacklist"));
								edt.putString("pref_clientesaldor" + String.format("%02d", 0), thisappdata.getValue(thistagappdata, "AD_CRD_saldor"));
								edt.putString("pref_clientesaldop" + String.format("%02d", 0), thisappdata.getValue(thistagappdata, "AD_CRD_saldop"));
								
								edt.putString("pref_clientedatalastr" + String.format("%02d", 0), thisappdata.getValue(thistagappdata, "AD_CRD_datalastr"));
								edt.putString("pref_clientedatalastp" + String.format("%02d", 0), thisappdata.getValue(thistagappdata, "AD_CRD_datalastp"));
								
								edt.putString("pref_clientestato" + String.format("%02d", 0), thisappdata.getValue(thistagappdata, "AD_CRD_statocard"));
							}
						}
						else
						{
							// Without a count the reply is treated as single-card and stored under
							// keys with no suffix. Only this branch also copies AD_CRD_virtuale.
							edt.putString("pref_clienteidcard", thisappdata.getValue(thistagappdata, "AD_CRD_idcard"));
							edt.putString("pref_clientecardpwd", thisappdata.getValue(thistagappdata, "AD_CRD_pwd"));
							edt.putString("pref_clienteblacklist", thisappdata.getValue(thistagappdata, "AD_CRD_blacklist"));
							edt.putString("pref_clientesaldor", thisappdata.getValue(thistagappdata, "AD_CRD_saldor"));
							edt.putString("pref_clientesaldop", thisappdata.getValue(thistagappdata, "AD_CRD_saldop"));
							
							if (! thisappdata.getValue(thistagappdata, "AD_CRD_datalastr").equals(""))
							{
								// value is read but not used
								thisappdata.getValue(thistagappdata, "AD_CRD_datalastr");
							}
														
							edt.putString("pref_clientedatalastr", thisappdata.getValue(thistagappdata, "AD_CRD_datalastr"));
							
							if (! thisappdata.getValue(thistagappdata, "AD_CRD_datalastp").equals(""))
							{
								// value is read but not used
								thisappdata.getValue(thistagappdata, "AD_CRD_datalastp");
							}
										
							edt.putString("pref_clientedatalastp", thisappdata.getValue(thistagappdata, "AD_CRD_datalastp"));
							
							edt.putString("pref_clienteviruale", thisappdata.getValue(thistagappdata, "AD_CRD_virtuale"));
							
							edt.putString("pref_clientestato", thisappdata.getValue(thistagappdata, "AD_CRD_statocard"));
						}
						
						// These extra fields are copied only when the running app's package name
						// equals this literal.
						if (activity.getPackageName().equals("it.nbf.bnacliente"))
						{
							edt.putString("pref_clientecompletaprofilo", thisappdata.getValue(thistagappdata, "AD_CLI_completaprofilo"));
							
							edt.putString("pref_clientedonaup", thisappdata.getValue(thistagappdata, "AD_CRD_donaup"));
							
							edt.putString("pref_limitedonaup", thisappdata.getValue(thistagappdata, "AD_CRD_limitedonaup"));
							
							edt.putString("pref_clientesaldoupv", thisappdata.getValue(thistagappdata, "AD_CRD_saldoupv"));
							edt.putString("pref_clientesaldoup", thisappdata.getValue(thistagappdata, "AD_CRD_saldoup"));
							
							edt.putString("pref_clientedatalastupv", thisappdata.getValue(thistagappdata, "AD_CRD_datalastupv"));
							edt.putString("pref_clientedatalastup", thisappdata.getValue(thistagappdata, "AD_CRD_datalastup"));
						}
						
						
						
						try
						{
							// The raw count is stored before it is parsed, so a non-numeric
							// AD_PARAM_num is still saved while the outer catch skips the loop.
							edt.putString("pref_extranumparam", thisappdata.getValue(thistagappdata, "AD_PARAM_num"));
							// Extra parameters are one-based: a count of "2" copies
							// AD_PARAM_extra01 and 02 into pref_extraparam01 and 02. A failure on
							// one index is swallowed and the loop goes on.
							for (int i = 0; i < Integer.parseInt(thisappdata.getValue(thistagappdata, "AD_PARAM_num")); i++)
							{
								try
								{
									edt.putString("pref_extraparam" + String.format("%02d", (i + 1)), thisappdata.getValue(thistagappdata, "AD_PARAM_extra" + String.format("%02d", (i + 1))));
								}
								catch (Exception ex)
								{
								}
							}
						}
						catch (Exception ex)
						{
						}
						
						// The balance is read from the unsuffixed field whichever card layout was
						// used above.
						cardBalance = thisappdata.getValue(thistagappdata, "AD_CRD_saldor");
						
						// commit writes synchronously, so the values are in place when the
						// constructor returns.
						edt.commit();
					}
					else
					{
						applicationError = thisappdata.getValue(thistagappdata, "AD_descr");
					}
				}
			}
			else
			{
				// Same four-digit formatting as the login reply: HD_stato "-7" becomes "0007"
				// followed by ")".
				hostError = thishostdata.getValue(thistag, "HD_descr") + "\n " +
						activity.getString(activity.getApplicationContext().getResources().getIdentifier("lbl_errhd", "string", activity.getApplicationContext().getPackageName())) +
						String.format("%4s", Integer.toString(Math.abs(Integer.parseInt(thishostdata.getValue(thistag, "HD_stato"))))).replace(' ', '0') + ")";
			}
		}
	}
	
	public String getHostError() { return hostError; }
	public String getApplicationError() { return applicationError; }
	public String getCardBalance() { return cardBalance; }
}
