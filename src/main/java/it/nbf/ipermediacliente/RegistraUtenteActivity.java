/*
 * Builds a signup form at runtime from a server field list, checks what the user enters and sends
 * it back for registration. onCreate sends SIGNUPLIST with the V01 and V02 extras of the launching
 * intent. handleDocument turns the reply into rows inside formLayout: section headers, one row per
 * coded field, then info, description, button and footer rows. validateAndSubmit reads each
 * field's input from its row, joins codes and values with pipes and sends SIGNUPREG; that reply
 * either stores credentials and opens MainActivity or opens EsitoRegistrazioneActivity.
 * loginWithFacebook reads a Facebook profile, pre-fills matching fields and submits without
 * showing validation errors, so SIGNUPLIST must already have built the form.
 */
package it.nbf.ipermediacliente;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import it.nbf.menu.FormField;
import it.nbf.menu.SignupListResponse;
import it.nbf.menu.AuthData;
import it.nbf.menu.MenuActivity;
import it.nbf.menu.RequestParam;
import it.nbf.menu.ServerRequestTask;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * MenuActivity supplies the task field that holds each running ServerRequestTask. The operation
 * names given to those tasks, SIGNUPLIST and SIGNUPREG, are the same strings that handleDocument
 * branches on.
 */
public class RegistraUtenteActivity extends MenuActivity {
	/**
	 * Per-field flags in validateAndSubmit. A failed format check clears formValid, which skips
	 * the length checks. A failed minimum length clears minLengthOk, which skips the maximum
	 * length check and the value limit checks.
	 */
	private Boolean formValid = false;
	private Boolean minLengthOk = false;
	private Boolean maxLengthOk = false;

	/**
	 * Index picked for a spinner's default value. It stays 0 when no option matches. Once a later
	 * index has matched, that index is kept.
	 */
	private Integer selectedIndex = 0;

	/**
	 * Default shared preferences. On auto-login, pref_login and pref_password are written here.
	 */
	private SharedPreferences preferences;

	/**
	 * Replaced by the server's field list when SIGNUPLIST succeeds. Validation, serialization and
	 * Facebook pre-fill all pair fieldList item i with child i of formLayout.
	 */
	private List<FormField> fieldList = new LinkedList<FormField>();

	/**
	 * Scratch values reused while building rows and request parameter lists.
	 */
	private FormField currentField;
	private RequestParam currentParam;

	/**
	 * Most recently built controls. Every field row gets a new instance, so these only point at
	 * the last one made.
	 */
	private EditText editText;
	private EditText dateEditText;
	private CheckBox checkBox;

	private TextView titleText;
	private TextView descriptionText1;
	private TextView footerText;
	private TextView infoText;
	private TextView labelView;
	private LinearLayout rowLayout;
	private LinearLayout mainLayout;

	/**
	 * Options of the current SELECT field, split on "|" with limit -1 so empty entries are kept.
	 * For example, "A|B|" gives three entries, the last one blank.
	 */
	private String[] selectOptions;
	private ArrayAdapter<String> spinnerAdapter;
	private Spinner optionSpinner;

	private LinearLayout formLayout;

	/**
	 * Rebuilt for each request. SIGNUPLIST sends v01 and v02. SIGNUPREG adds v03 with the joined
	 * codes and v04 with the joined values.
	 */
	private ArrayList<RequestParam> parameters;

	/**
	 * The list reply is kept after the form is built, because its colors and texts are passed on
	 * to the result screen after SIGNUPREG.
	 */
	private SignupListResponse signupListResponse;
	private AuthData signupRegResponse;

	private ServerRequestTask serviceManager;

	/**
	 * One flag shared by every date input. onTextChanged sets it when an edit adds no characters,
	 * such as a deletion. afterTextChanged then uses it to put back a slash the user removed.
	 */
	private Boolean dateSlashPending = false;

	/**
	 * Loader shown while Facebook data fills the form. It is dismissed after the pre-fill or when
	 * login is cancelled.
	 */
	private ProgressDialog progressDialog;

	private ImageView infoIcon;

	private TextView descriptionText2;
	private Button loginButton;
	private Button submitButton;
	private Button facebookButton;
	/**
	 * Created anew by each loginWithFacebook call. onActivityResult forwards the Facebook login
	 * result to it.
	 */
	private CallbackManager callbackManager;

	private List<String> facebookPermissions = Arrays.asList("public_profile",
			"email", "user_birthday");

	private List<TextView> labelViews = new ArrayList<TextView>();

	/**
	 * Pipe-joined codes and values built by validateAndSubmit. They are reset at the start of
	 * every successful validation.
	 */
	private String fieldCodes = "";
	private String fieldValues = "";
	/**
	 * Section code of the last header row added. A header is added only when a field's section
	 * differs from it, so sections A, A, B, A produce headers A, B, A.
	 */
	private String lastSection = "";

	/**
	 * Profile values from the Facebook Graph reply. Each one becomes empty when its key is
	 * missing.
	 */
	private String fbEmail = "";
	private String fbId = "";
	private String firstName = "";
	private String lastName = "";
	private String fbGender = "";
	private String fbBirthday = "";

	// The limits of a NUMBER field compare as numbers, the others as text.
	private int compareValue(FormField field, String value, String limit) {
		// Both strings must be numeric for a NUMBER field, or the BigDecimal constructor throws
		// NumberFormatException. Example: value "9" against limit "10" gives a negative result
		// here.
		if (field.getInputType().equals("NUMBER")) return new BigDecimal(value).compareTo(new BigDecimal(limit));
		// Text comparison is by character codes. Compared this way, "9" against "10" is positive,
		// because '9' sorts after '1'.
		return value.compareTo(limit);
	}

	// VALIDAZIONE FORM
	public void validateAndSubmit(Boolean showError) {
		// For each index i, takes child 1 of formLayout's i-th row as the input (child 0 is the
		// label) and adds one Italian error line per failed check. If no line was added, the
		// inputs are serialized and SIGNUPREG is sent. Otherwise the message appears only when
		// showError is true, so a call with false either submits or does nothing visible.
		View vi;
		hideKeyboard();
		CheckBox viCheck;
		EditText viEdit;
		Spinner viSpin;
		String message = "";
		for (int i = 0; i < fieldList.size(); i++) {
			vi = ((LinearLayout) formLayout.getChildAt(i)).getChildAt(1);
			if (vi instanceof EditText) {
				viEdit = (EditText) vi;
				// Empty trimmed text is an error only for required fields ("S"). Optional empty
				// fields skip every format, length and value check.
				if (viEdit.getText().toString().trim().equals("")) {
					if (fieldList.get(i).getRequired().equals("S")) {
						message += "Il campo "
								+ fieldList.get(i).getFieldName()
								+ " è obbligatorio.\n";
					}
				} else {
					// validazione automatica
					formValid = true;
					// The three flags start true for each non-empty text field, so one field's
					// failure never blocks the checks on the next field.
					minLengthOk = true;
					maxLengthOk = true;
					// A DATE value must be exactly 10 characters and parse strictly. For example,
					// a 9-character entry fails on length without parsing, and a 10-character one
					// with month 13 fails in parse. Both cases give the same message.
					if (fieldList.get(i).getInputType().equals("DATE")) {
						SimpleDateFormat format = new SimpleDateFormat(
								"dd/MM/yyyy");
						// With lenient parsing off, an out-of-range day or month throws instead of
						// rolling into the next month.
						format.setLenient(false);
						try {
							if (viEdit.getText().toString().trim().length() == 10) {
								format.parse(viEdit.getText()
										.toString().trim());
							} else {
								message += "Il campo "
										+ fieldList.get(i).getFieldName()
										+ " deve contenere una data nel formato GG/MM/AAAA.\n";
								formValid = false;
							}
						} catch (Exception e) {
							message += "Il campo "
									+ fieldList.get(i).getFieldName()
									+ " deve contenere una data nel formato GG/MM/AAAA.\n";
							formValid = false;
						}
					} else if (fieldList.get(i).getInputType().equals("EMAIL")) {
						// Uses Android's built-in email address pattern on the trimmed text.
						if (!Patterns.EMAIL_ADDRESS.matcher(
								viEdit.getText().toString().trim()).matches()) {
							message += "Il campo "
									+ fieldList.get(i).getFieldName()
									+ " deve contenere un indirizzo email valido.\n";
							formValid = false;
						}
					} else if (fieldList.get(i).getInputType().equals("TEL")) {
						// An optional leading "+" followed by 6 to 14 digits, nothing else. For
						// example, "+3912345" passes with 7 digits, "12345" fails with 5, and any
						// space or dash fails.
						Pattern pattern = Pattern
								.compile("^((\\+)|())[0-9]{6,14}$");
						if (!pattern.matcher(viEdit.getText().toString().trim())
								.matches()) {
							message += "Il campo "
									+ fieldList.get(i).getFieldName()
									+ " deve contenere un numero di telefono valido.\n";
							formValid = false;
						}
					}

					// Length limits are checked only when the format check passed. Field types
					// with no format check always reach this point.
					if (formValid) {
						// Minimum length compares the trimmed length with the parsed limit. For
						// example, with minLength "8", "abc12" has 5 characters, so it fails and
						// minLengthOk is cleared.
						if (!fieldList.get(i).getMinLength().equals("")
								&& fieldList.get(i).getMinLength() != null) {
							if (viEdit.getText().toString().trim().length() < Integer
									.parseInt(fieldList.get(i).getMinLength())) {
								message += "Il campo "
										+ fieldList.get(i).getFieldName()
										+ " deve essere composto da almeno "
										+ fieldList.get(i).getMinLength() + " caratteri.\n";
								minLengthOk = false;
							}
						}
						// Maximum length is checked only after the minimum length passed, so a
						// field reports at most one length error.
						if (minLengthOk) {
							if (!fieldList.get(i).getMaxLength().equals("")
									&& fieldList.get(i).getMaxLength() != null) {
								if (viEdit.getText().toString().trim().length() > Integer
										.parseInt(fieldList.get(i).getMaxLength())) {
									message += "Il campo "
											+ fieldList.get(i).getFieldName()
											+ " deve essere composto da non più di "
											+ fieldList.get(i).getMaxLength()
											+ " caratteri.\n";
									maxLengthOk = false;
								}
							}
						}
					} // end if
					// The flags start true, so this block also runs when the format check failed,
					// because the length checks were then skipped.
					if (minLengthOk && maxLengthOk) {
						// Value limits go through compareValue. For example, a NUMBER field with
						// minValue "18" rejects "17". A minimum failure clears no flag, so the
						// maximum check still runs.
						if (!fieldList.get(i).getMinValue().equals("")
								&& fieldList.get(i).getMinValue() != null) {
							if (compareValue(fieldList.get(i), viEdit.getText().toString().trim(),
									fieldList.get(i).getMinValue()) < 0) {
								message += "Il campo " + fieldList.get(i).getFieldName()
										+ " deve essere almeno "
										+ fieldList.get(i).getMinValue() + ".\n";
							}
						}
						if (minLengthOk) {
							if (!fieldList.get(i).getMaxValue().equals("")
									&& fieldList.get(i).getMaxValue() != null) {
								if (compareValue(fieldList.get(i), viEdit.getText().toString().trim(),
										fieldList.get(i).getMaxValue()) > 0) {
									message += "Il campo "
											+ fieldList.get(i).getFieldName()
											+ " deve essere al massimo "
											+ fieldList.get(i).getMaxValue() + ".\n";
									maxLengthOk = false;
								}
							}
						}
					}
				} // ok validazione automatica
			} // end if
			else if (vi instanceof CheckBox) {
				// A required checkbox must be ticked.
				viCheck = (CheckBox) vi;
				if (fieldList.get(i).getRequired().equals("S")) {
					if (!viCheck.isChecked()) {
						message += "Il campo "
								+ fieldList.get(i).getFieldName()
								+ " è obbligatorio.\n";
					}
				}
			} else if (vi instanceof Spinner) {
				// A required spinner needs a non-blank selected option. For example, options
				// "|M|F" put a blank entry first, which fails until another entry is picked.
				viSpin = (Spinner) vi;
				if (fieldList.get(i).getRequired().equals("S")) {
					if (viSpin.getSelectedItem().toString().trim().equals("")
							|| viSpin.getSelectedItem().toString().trim() == null) {
						message += "Il campo "
								+ fieldList.get(i).getFieldName()
								+ " è obbligatorio.\n";
					}
				}
			}
		}
		// Each field with a non-empty code adds its code and its value, each followed by "|". A
		// checkbox adds "S" or nothing. Example: codes A and B with values "x" and unchecked give
		// "A|B|" and "x||".
		if (message.equals("")) {
			fieldCodes = "";
			fieldValues = "";
			for (int i = 0; i < fieldList.size(); i++) {
				if (!fieldList.get(i).getFieldCode().equals("")
						&& fieldList.get(i).getFieldCode() != null) {
					fieldCodes += fieldList.get(i).getFieldCode() + "|";
					vi = ((LinearLayout) formLayout.getChildAt(i)).getChildAt(1);
					if (vi instanceof EditText) {
						viEdit = (EditText) vi;
						fieldValues += viEdit.getText().toString().trim() + "|";
					} else if (vi instanceof CheckBox) {
						viCheck = (CheckBox) vi;
						fieldValues += viCheck.isChecked() ? "S" : "";
						fieldValues += "|";
					} else if (vi instanceof Spinner) {
						viSpin = (Spinner) vi;
						fieldValues += viSpin.getSelectedItem().toString()
								.trim() + "|";
					}
				}
			}

			parameters = new ArrayList<RequestParam>();
			currentParam = new RequestParam("v01", getIntent()
					.getStringExtra("V01"));
			parameters.add(currentParam);
			currentParam = new RequestParam("v02", getIntent()
					.getStringExtra("V02"));
			parameters.add(currentParam);

			// Removes the trailing pipe, so "A|B|" becomes "A|B". At least one field needs a code,
			// since on an empty string length()-1 is -1 and substring throws.
			currentParam = new RequestParam("v03", fieldCodes.substring(0,
					fieldCodes.length() - 1));
			parameters.add(currentParam);
			currentParam = new RequestParam("v04", fieldValues.substring(0,
					fieldValues.length() - 1));
			parameters.add(currentParam);

			// The reply comes back through handleDocument with operation SIGNUPREG.
			task = new ServerRequestTask(this, "SIGNUPREG",
					parameters).execute();
		} else {
			if (showError) {
				AlertDialog alertDialog = new AlertDialog.Builder(this)
						.create();
				alertDialog
						.setTitle(getString(R.string.lbl_erroreoperazione));
				// Removes the newline after the last error line.
				alertDialog.setMessage(message.substring(0,
						message.length() - 1));
				alertDialog.setButton(getString(R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				alertDialog.show();
			}
		}
	}

	/**
	 * Handles every server reply. On success, SIGNUPLIST builds the form and SIGNUPREG completes
	 * registration. On transport failure, errorMessage is shown and OK returns to LoginActivity.
	 * Any exception while handling shows a generic dialog and leaves the screen as it is. The
	 * suppression covers deprecated calls below, such as FILL_PARENT, setBackgroundDrawable,
	 * one-argument getDrawable and AlertDialog.setButton.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void handleDocument(Boolean success, Document document, String operation,
			String errorMessage) {
		try {
			if (success) {
				if (operation.equals("SIGNUPLIST")) {
					signupListResponse = new SignupListResponse(document, this);
					// An application error is checked before a host error. Either one ends with a
					// dialog whose OK returns to LoginActivity.
					if (!signupListResponse.getApplicationError().equals("")) {
						final AlertDialog alertDialog = new AlertDialog.Builder(
								this).create();
						alertDialog.setMessage(signupListResponse.getApplicationError());
						alertDialog.setButton(getString(R.string.btn_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
										finish();
										startActivity(new Intent(
												RegistraUtenteActivity.this,
												LoginActivity.class));
									}
								});
						alertDialog.show();
					} else if (signupListResponse.getHostError().equals("")) {
						// caricamento campi dati
						fieldList = signupListResponse.getFields();

						// rendering schermata
						try {
							// Each color is the response's value appended to the lbl_prefcolor
							// string and parsed by Color.parseColor. A missing or malformed value
							// throws and falls back, usually to black text on white. The same
							// pattern repeats for every styled view below.
							mainLayout.setBackgroundColor(Color
									.parseColor(getString(R.string.lbl_prefcolor)
											+ signupListResponse.getBackgroundColor()));
							formLayout.setBackgroundColor(Color
									.parseColor(getString(R.string.lbl_prefcolor)
											+ signupListResponse.getBackgroundColor()));
						} catch (Exception e) {
							formLayout.setBackgroundColor(Color.WHITE);
							mainLayout.setBackgroundColor(Color.WHITE);
						}
						try {
							titleText.setTextColor(Color
									.parseColor(getString(R.string.lbl_prefcolor)
											+ signupListResponse.getTitleColor()));
							titleText
									.setBackgroundColor(Color
											.parseColor(getString(R.string.lbl_prefcolor)
													+ signupListResponse
															.getTitleBackgroundColor()));
						} catch (Exception e) {
							titleText.setTextColor(Color.BLACK);
							titleText.setBackgroundColor(Color.WHITE);
						}
						titleText.setText(signupListResponse.getTitle());
						descriptionText1.setText(signupListResponse.getDescription1());
						try {
							descriptionText1.setTextColor(Color
									.parseColor(getString(R.string.lbl_prefcolor)
											+ signupListResponse.getDescription1Color()));
						} catch (Exception e) {
							descriptionText1.setTextColor(Color.BLACK);
						}

						// Adds rows to formLayout in fieldList order. A section change adds an
						// extra header row before the field. A field with an empty code adds no
						// row of its own.
						for (int i = 0; i < fieldList.size(); i++) {
							currentField = fieldList.get(i);
							// aggiungo etichetta sezione se diversa e non vuota
							if (!currentField.getSectionCode().equals("")
									&& !currentField.getSectionLabel().equals("")
									&& !currentField.getSectionCode().equals(lastSection)) {
								rowLayout = new LinearLayout(this);
								rowLayout
										.setLayoutParams(new LayoutParams(
												LayoutParams.FILL_PARENT,
												LayoutParams.WRAP_CONTENT));
								rowLayout.setOrientation(LinearLayout.HORIZONTAL);
								rowLayout.setGravity(Gravity.CENTER_VERTICAL);
								// With an empty catch, a bad section color keeps the default
								// background instead of falling back to a set color.
								try {
									rowLayout.setBackgroundColor(Color
											.parseColor(getString(R.string.lbl_prefcolor)
													+ signupListResponse.getSectionBackgroundColor()));
								} catch (Exception e) {
								}
								labelView = new TextView(this);
								// Section and field labels are rendered from HTML markup.
								labelView.setText(Html.fromHtml(currentField.getSectionLabel()));

								LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT);
								labelParams.setMargins(10, 5, 10, 5);
								labelView.setLayoutParams(labelParams);
								// setTextSize without a unit uses scaled pixels, so this is 11sp.
								labelView.setTextSize(Float.parseFloat("11"));
								labelView.setGravity(Gravity.CENTER_VERTICAL);
								try {
									labelView.setBackgroundColor(Color
											.parseColor(getString(R.string.lbl_prefcolor)
													+ signupListResponse.getSectionBackgroundColor()));
									labelView.setTextColor(Color
											.parseColor(getString(R.string.lbl_prefcolor)
													+ signupListResponse.getSectionTextColor()));
								} catch (Exception e) {
								}

								rowLayout.addView(labelView);
								formLayout.addView(rowLayout);

								lastSection = currentField.getSectionCode();
							}

							// Only fields with a code get a label and input row.
							if (!currentField.getFieldCode().equals("")) {

								rowLayout = new LinearLayout(this);
								LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
										LayoutParams.FILL_PARENT,
										LayoutParams.WRAP_CONTENT);
								rowParams.setMargins(20, 5, 20, 5);
								rowLayout.setLayoutParams(rowParams);
								rowLayout.setOrientation(LinearLayout.HORIZONTAL);
								rowLayout.setGravity(Gravity.CENTER_VERTICAL);

								labelView = new TextView(this);
								labelView.setText(Html.fromHtml(currentField
										.getLabel()));
								// The label has weight .7 and text inputs or spinners have weight
								// 1, so they share the row about 41% to 59%. Checkboxes use
								// wrap_content, leaving the rest to the label.
								labelView.setLayoutParams(new LinearLayout.LayoutParams(
										0, LayoutParams.WRAP_CONTENT, .7f));
								try {
									labelView
											.setTextColor(Color
													.parseColor(getString(R.string.lbl_prefcolor)
															+ signupListResponse
																	.getLabelColor()));
								} catch (Exception e) {
									labelView.setTextColor(Color.BLACK);
								}
								labelView.setTextSize(Float.parseFloat("13"));
								labelView.setGravity(Gravity.CENTER_VERTICAL);

								labelViews.add(labelView);
								rowLayout.addView(labelView);

								// INPUT and SELECT are the element types that get a control. Any
								// other element type leaves the row with only its label.
								if (currentField.getElementType().equals("INPUT")) {
									if (currentField.getInputType().equals("CHECKBOX")) {
										checkBox = new CheckBox(this);
										checkBox.setLayoutParams(new LinearLayout.LayoutParams(
												LayoutParams.WRAP_CONTENT,
												LayoutParams.WRAP_CONTENT));
										checkBox.setGravity(Gravity.RIGHT);
										// Control ids are the field's position in fieldList.
										checkBox.setId(i);
										// A default value of "S" starts the box ticked. Any other
										// value leaves it unticked.
										checkBox.setChecked(currentField
												.getDefaultValue().equals("S") ? true : false);
										rowLayout.addView(checkBox);
									} else {
										editText = new EditText(this);
										editText.setId(i);
										editText.setSingleLine(false);
										editText.setLines(1);
										editText.setSingleLine(true);
										editText.setTextSize(Float
												.parseFloat("13"));
										editText.setLayoutParams(new LinearLayout.LayoutParams(
												0, LayoutParams.WRAP_CONTENT,
												1f));
										if (!currentField.getHint().equals("")
												&& currentField.getHint() != null) {
											editText.setHint(currentField.getHint());
										}
										if (currentField.getInputType().equals("TEXT")) {
											editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
											editText.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
											rowLayout.addView(editText);
										} else if (currentField.getInputType()
												.equals("PASSWORD")) {
											editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
											editText.setTransformationMethod(PasswordTransformationMethod
													.getInstance());
											rowLayout.addView(editText);
										} else if (currentField.getInputType().equals(
												"HIDDEN")) {
											// HIDDEN fields are still shown and submitted, but
											// disabled and not clickable, so only their default
											// value is sent.
											editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
											editText.setEnabled(false);

											editText.setClickable(false);
											rowLayout.addView(editText);
										} else if (currentField.getInputType().equals(
												"EMAIL")
												|| currentField.getInputType().equals(
														"TEL")) {
											editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
											rowLayout.addView(editText);
										} else if (currentField.getInputType().equals(
												"NUMBER")) {
											// Only the digits 0-9 can be typed, so no sign or
											// decimal point is possible. The raw input type asks
											// for a numeric keyboard.
											editText.setKeyListener(DigitsKeyListener
													.getInstance("0123456789"));
											editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
											rowLayout.addView(editText);
										} else if (currentField.getInputType().equals(
												"DATE")) {
											// DATE builds its own final EditText so the anonymous
											// TextWatcher can refer to it. The editText made above
											// is not added to the row in this branch.
											final EditText dateEditText = new EditText(this);
											dateEditText.setId(i);
											dateEditText.setSingleLine(false);
											dateEditText.setLines(1);
											dateEditText.setTextSize(Float
													.parseFloat("13"));
											dateEditText
													.setLayoutParams(new LinearLayout.LayoutParams(
															0,
															LayoutParams.WRAP_CONTENT,
															1f));
											if (!currentField.getHint().equals("")
													&& currentField.getHint() != null) {
												dateEditText
														.setHint(currentField
																.getHint());
											}
											// Date input accepts digits and "/" only.
											dateEditText
													.setKeyListener(DigitsKeyListener
															.getInstance("0123456789/"));

											// inserimento automatico delle barre nel formato GG/MM/AAAA
											dateEditText
													.addTextChangedListener(new TextWatcher() {

														// Runs after each change to the date text.
														@Override
														public void afterTextChanged(
																Editable editable) {
															// After a deletion, puts back a slash taken from the
															// middle. For example, deleting the slash from
															// "12/3" leaves "123", which becomes "12/3" again.
															// Deleting the second slash from "12/03/2" leaves
															// "12/032" (6 characters, one slash), which becomes
															// "12/03/2".
															if (dateSlashPending) {
																int countSlash = 0;
																for (int i = 0; i < editable
																		.toString()
																		.length(); i++) {
																	if (editable.toString()
																			.charAt(
																					i) == '/') {
																		countSlash++;
																	}
																}
																if (editable
																		.toString()
																		.length() == 3
																		&& !editable.toString()
																				.contains(
																						"/")) {
																	dateEditText
																			.setText(dateEditText
																					.getText()
																					.toString()
																					.substring(
																							0,
																							2)
																					+ "/"
																					+ dateEditText
																							.getText()
																							.toString()
																							.substring(
																									2,
																									3));
																} else if (editable
																		.toString()
																		.length() == 6
																		&& countSlash == 1) {
																	dateEditText
																			.setText(dateEditText
																					.getText()
																					.toString()
																					.substring(
																							0,
																							5)
																					+ "/"
																					+ dateEditText
																							.getText()
																							.toString()
																							.substring(
																									5,
																									6));
																} else {
																	// Any other length or slash count leaves the text
																	// alone and keeps the flag set for the next change.
																	return;
																}
																dateEditText
																		.setSelection(dateEditText
																				.length());
																// The setText above triggers the watcher again. The
																// flag is cleared only after that nested call
																// returns.
																dateSlashPending = false;
															} else {
																// Once the text reaches 10 characters, it is parsed
																// strictly as dd/MM/yyyy. Text that does not form a
																// real day in its month is cleared entirely.
																if (dateEditText
																		.getText()
																		.toString()
																		.length() >= 10) {
																	SimpleDateFormat format = new SimpleDateFormat(
																			"dd/MM/yyyy");
																	format.setLenient(false);
																	try {
																		format.parse(editable
																				.toString());
																	} catch (Exception e) {
																		dateEditText
																				.setText("");
																	}
																}
															}
														}

														@Override
														public void beforeTextChanged(
																CharSequence text,
																int start,
																int count,
																int after) {
														}

														@Override
														public void onTextChanged(
																CharSequence text,
																int start,
																int before,
																int count) {
															// When characters were added and the text length
															// becomes 2 or 5, a slash is appended. For example,
															// typing 1 and 2 gives "12/", and typing on to
															// "12/03" gives "12/03/".
															if (count != 0) {
																if (text
																		.toString()
																		.length() == 2
																		|| text.toString()
																				.length() == 5) {
																	dateEditText
																			.append("/");
																	dateEditText
																			.setSelection(dateEditText
																					.length());
																	dateSlashPending = false;
																}
															} else {
																// A change that adds no characters, such as a
																// deletion, sets the flag that afterTextChanged acts
																// on.
																dateSlashPending = true;
															}
														}
													});

											// Without a maxLength, input is capped at 10
											// characters, the length of dd/MM/yyyy. A non-numeric
											// maxLength makes parseInt throw, and the empty catch
											// leaves no cap.
											if (currentField.getMaxLength().equals("")) {
												try {
													InputFilter[] FilterArray = new InputFilter[1];
													FilterArray[0] = new InputFilter.LengthFilter(
															10);
													dateEditText
															.setFilters(FilterArray);
												} catch (Exception e) {
												}
											} else {
												try {
													InputFilter[] FilterArray = new InputFilter[1];
													FilterArray[0] = new InputFilter.LengthFilter(
															Integer.parseInt(currentField
																	.getMaxLength()));
													dateEditText
															.setFilters(FilterArray);
												} catch (Exception e) {
												}
											}
											rowLayout.addView(dateEditText);
											// The default is set after the watcher is attached, so
											// it passes through the strict 10-character parse like
											// typed text.
											if (!currentField.getDefaultValue().equals(""))
												dateEditText.setText(currentField.getDefaultValue());
										} else {
											// Unknown input types are built like TEXT fields.
											editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
											editText.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
											rowLayout.addView(editText);
										}

										// Caps typed length at maxLength. A non-numeric value
										// throws in parseInt and leaves no cap.
										if (!currentField.getMaxLength().equals("")) {
											try {
												InputFilter[] FilterArray = new InputFilter[1];
												FilterArray[0] = new InputFilter.LengthFilter(
														Integer.parseInt(currentField
																.getMaxLength()));
												editText.setFilters(FilterArray);
											} catch (Exception e) {
											}
										}

										editText.setText(!currentField.getDefaultValue()
												.equals("") ? currentField.getDefaultValue()
												: "");

										try {
											// Places the cursor after any default text.
											editText.setSelection(editText
													.getText().length());
										} catch (Exception e) {
										}

									}
								} else if (currentField.getElementType().equals("SELECT")) {
									// Options are split on "|" with limit -1.
									if (!currentField.getOptions().equals("")) {
										selectOptions = currentField.getOptions().split(
												"\\|", -1);
									}
									if (selectOptions.length > 0) {
										optionSpinner = new Spinner(this);
										optionSpinner.setId(i);
										optionSpinner
												.setLayoutParams(new LinearLayout.LayoutParams(
														0,
														LayoutParams.WRAP_CONTENT,
														1f));
										spinnerAdapter = new ArrayAdapter<String>(
												this,
												android.R.layout.simple_spinner_item,
												selectOptions);
										spinnerAdapter
												.setDropDownViewResource(
														android.R.layout.simple_spinner_dropdown_item);
										optionSpinner.setAdapter(spinnerAdapter);
										// Preselects the option equal to the default value. If no
										// option matches, the first option stays selected.
										if (!currentField.getDefaultValue().equals("")) {
											try {
												selectedIndex = 0;
												for (int y = 0; y < selectOptions.length; y++) {
													if (selectedIndex == 0) {
														if (selectOptions[y]
																.equals(currentField
																		.getDefaultValue()))
															selectedIndex = y;
													}
												}
												optionSpinner
														.setSelection(selectedIndex);
											} catch (Exception e) {
											}
										}
										rowLayout.addView(optionSpinner);
									}
								}
								formLayout.addView(rowLayout);
							}
						}

						// Info row: the info text plus an icon that opens infoUrl.
						rowLayout = new LinearLayout(this);
						LinearLayout.LayoutParams rowParams2 = new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT);
						rowParams2.setMargins(20, 5, 25, 5);
						rowLayout.setLayoutParams(rowParams2);
						rowLayout.setOrientation(LinearLayout.HORIZONTAL);
						rowLayout.setGravity(Gravity.CENTER_VERTICAL);

						infoText = new TextView(this);
						infoText.setText(signupListResponse.getInfoText());
						try {
							infoText.setBackgroundColor(Color
									.parseColor(getString(R.string.lbl_prefcolor)
											+ signupListResponse.getBackgroundColor()));
						} catch (Exception e) {
							infoText.setBackgroundColor(Color.WHITE);
						}
						try {
							infoText.setTextColor(Color
									.parseColor(getString(R.string.lbl_prefcolor)
											+ signupListResponse.getBackgroundColor()));
						} catch (Exception e) {
							infoText.setTextColor(Color.BLACK);
						}
						infoText.setTextColor(Color.BLACK);
						infoText.setLayoutParams(new LinearLayout.LayoutParams(
								0, LayoutParams.WRAP_CONTENT, 1f));
						infoText.setGravity(Gravity.LEFT);
						rowLayout.addView(infoText);
						infoIcon = new ImageView(this);
						infoIcon.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.ic_infologin));
						infoIcon.setLayoutParams(new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));
						try {
							// The icon is tinted by putting a SRC_ATOP color filter on its
							// background drawable.
							infoIcon.getBackground().setColorFilter(
									Color.parseColor(getString(R.string.lbl_prefcolor)
											+ signupListResponse.getInfoIconColor()),
									PorterDuff.Mode.SRC_ATOP);
						} catch (Exception e) {
							infoIcon.getBackground().setColorFilter(
									Color.BLACK, PorterDuff.Mode.SRC_ATOP);
						}
						infoIcon.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								// If the URL cannot be parsed or no app can open it, the exception
								// is swallowed and the tap does nothing.
								try {
									Intent browserIntent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse(signupListResponse.getInfoUrl()));
									startActivity(browserIntent);
								} catch (Exception e) {
								}
							}
						});
						rowLayout.addView(infoIcon);
						formLayout.addView(rowLayout);

						rowLayout = new LinearLayout(this);
						LinearLayout.LayoutParams rowParams3 = new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT);
						rowParams3.setMargins(20, 0, 20, 0);
						rowLayout.setLayoutParams(rowParams3);
						rowLayout.setOrientation(LinearLayout.HORIZONTAL);

						descriptionText2 = new TextView(this);
						descriptionText2.setText(signupListResponse.getDescription2());
						try {
							descriptionText2.setTextColor(Color
									.parseColor(getString(R.string.lbl_prefcolor)
											+ signupListResponse.getDescription2Color()));
						} catch (Exception e) {
							descriptionText2.setTextColor(Color.BLACK);
						}
						descriptionText2.setTextSize(Float.parseFloat("13"));
						descriptionText2.setGravity(Gravity.CENTER_VERTICAL
								| Gravity.CENTER_HORIZONTAL);
						LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
								0, LayoutParams.WRAP_CONTENT, 1f);
						rowLayout.addView(descriptionText2, txtParams);
						formLayout.addView(rowLayout);

						// Login and submit buttons each sit in their own weight-1 wrapper, so they
						// split the row in half and are centered in their halves.
						rowLayout = new LinearLayout(this);
						LinearLayout.LayoutParams rowParams4 = new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT);
						rowParams4.setMargins(0, 5, 0, 5);
						rowLayout.setLayoutParams(rowParams4);
						rowLayout.setOrientation(LinearLayout.HORIZONTAL);
						rowLayout.setGravity(Gravity.CENTER_VERTICAL);

						loginButton = new Button(this);
						loginButton.setText(signupListResponse.getLoginText());

						try {
							loginButton
									.setTextColor(Color
											.parseColor(getString(R.string.lbl_prefcolor)
													+ signupListResponse.getLoginColor()));
							loginButton
									.setBackgroundColor(Color
											.parseColor(getString(R.string.lbl_prefcolor)
													+ signupListResponse.getBackgroundColor()));
						} catch (Exception e) {
							loginButton.setTextColor(Color.BLACK);
							loginButton.setBackgroundColor(Color.WHITE);
						}

						loginButton.setTextSize(Float.parseFloat("13"));

						loginButton.setLayoutParams(new LinearLayout.LayoutParams(
								0, LayoutParams.WRAP_CONTENT, 1f));

						loginButton.setGravity(Gravity.CENTER_VERTICAL
								| Gravity.CENTER_HORIZONTAL);

						loginButton.setPadding(0, dpToPx(10), 0, dpToPx(10));

						LinearLayout l1 = new LinearLayout(this);
						l1.setLayoutParams(new LinearLayout.LayoutParams(0,
								LayoutParams.WRAP_CONTENT, 1f));
						l1.addView(loginButton);
						l1.setGravity(Gravity.CENTER_VERTICAL
								| Gravity.CENTER_HORIZONTAL);

						rowLayout.addView(l1);

						submitButton = new Button(this);
						submitButton.setText(signupListResponse.getSubmitText());
						try {
							submitButton
									.setTextColor(Color
											.parseColor(getString(R.string.lbl_prefcolor)
													+ signupListResponse.getSubmitColor()));
							submitButton
									.setBackgroundColor(Color
											.parseColor(getString(R.string.lbl_prefcolor)
													+ signupListResponse.getBackgroundColor()));
						} catch (Exception e) {
							submitButton.setTextColor(Color.BLACK);
							submitButton.setBackgroundColor(Color.WHITE);
						}

						// The Facebook button comes from the XML layout. It is shown and styled
						// only when facebookEnabled is "S".
						if (signupListResponse.getFacebookEnabled().equals("S")) {
							try {
								getResources()
										.getDrawable(R.drawable.ic_fblist)
										.setColorFilter(
												Color.parseColor(getString(R.string.lbl_prefcolor)
														+ signupListResponse
																.getFacebookColor()),
												PorterDuff.Mode.SRC_ATOP);
							} catch (Exception e) {
								getResources()
										.getDrawable(R.drawable.ic_fblist)
										.setColorFilter(Color.BLACK,
												PorterDuff.Mode.SRC_ATOP);
							}
							facebookButton.setVisibility(View.VISIBLE);
							facebookButton.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.ic_fblist), null, null,
									null);
							// An empty Facebook text falls back to the lbl_registratifb string.
							facebookButton.setText(signupListResponse.getFacebookText()
									.equals("") ? getString(R.string.lbl_registratifb)
									: signupListResponse.getFacebookText().toString());
							try {
								facebookButton
										.setTextColor(Color
												.parseColor(getString(R.string.lbl_prefcolor)
														+ signupListResponse
																.getFacebookColor()));
								facebookButton
										.setBackgroundColor(Color
												.parseColor(getString(R.string.lbl_prefcolor)
														+ signupListResponse
																.getBackgroundColor()));
							} catch (Exception e) {
								facebookButton.setTextColor(Color.BLACK);
								facebookButton.setBackgroundColor(Color.WHITE);
							}
						}

						submitButton.setTextSize(Float.parseFloat("13"));

						submitButton.setLayoutParams(new LinearLayout.LayoutParams(
								0, LayoutParams.WRAP_CONTENT, 1f));

						submitButton.setGravity(Gravity.CENTER_VERTICAL
								| Gravity.CENTER_HORIZONTAL);

						LinearLayout l2 = new LinearLayout(this);
						l2.setLayoutParams(new LinearLayout.LayoutParams(0,
								LayoutParams.WRAP_CONTENT, 1f));
						l2.addView(submitButton);
						l2.setGravity(Gravity.CENTER_VERTICAL
								| Gravity.CENTER_HORIZONTAL);
						submitButton.setPadding(0, dpToPx(10), 0, dpToPx(10));

						rowLayout.addView(l2);

						formLayout.addView(rowLayout);

						rowLayout = new LinearLayout(this);
						LinearLayout.LayoutParams rowParams5 = new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT);
						rowParams5.setMargins(20, 5, 20, 5);
						rowLayout.setLayoutParams(rowParams5);
						rowLayout.setOrientation(LinearLayout.HORIZONTAL);

						footerText = new TextView(this);
						footerText.setText(signupListResponse.getFooterText());
						try {
							footerText.setTextColor(Color
									.parseColor(getString(R.string.lbl_prefcolor)
											+ signupListResponse.getFooterColor()));
						} catch (Exception e) {
							footerText.setTextColor(Color.BLACK);
						}
						footerText.setTextSize(Float.parseFloat("11"));
						footerText.setGravity(Gravity.CENTER_VERTICAL
								| Gravity.CENTER_HORIZONTAL);
						footerText.setPadding(0, 0, 0, 10);
						LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(
								0, LayoutParams.WRAP_CONTENT, 1f);
						rowLayout.addView(footerText, footerParams);
						formLayout.addView(rowLayout);

						// Listeners are attached only after the form is built, so
						// validateAndSubmit and the Facebook pre-fill always find fieldList
						// filled. The Facebook listener is attached even when that button stays
						// hidden.
						facebookButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								loginWithFacebook();
							}
						});

						submitButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								validateAndSubmit(true);
							}
						});

						// Returns to LoginActivity, finishing this screen so it leaves the back
						// stack.
						loginButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								hideKeyboard();
								finish();
								startActivity(new Intent(
										RegistraUtenteActivity.this,
										LoginActivity.class));
							}
						});

					} else {
						// A host error ends the same way as an application error: a dialog whose
						// OK returns to LoginActivity.
						final AlertDialog alertDialog = new AlertDialog.Builder(
								this).create();
						alertDialog.setMessage(signupListResponse.getHostError());
						alertDialog.setButton(getString(R.string.btn_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
										finish();
										startActivity(new Intent(
												RegistraUtenteActivity.this,
												LoginActivity.class));
									}
								});
						alertDialog.show();
					} // fine else

				}

				if (operation.equals("SIGNUPREG")) {
					// The registration reply is read as AuthData. Errors only show a dialog that
					// closes itself, so the filled form stays available for correction and a new
					// submit.
					signupRegResponse = new AuthData(document, this);
					if (!signupRegResponse.getApplicationError().equals("")) {
						AlertDialog alertDialog = new AlertDialog.Builder(this)
								.create();
						alertDialog.setMessage(signupRegResponse
								.getApplicationError());
						alertDialog.setButton(getString(R.string.btn_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
						alertDialog.show();
					} else if (!signupRegResponse.getHostError().equals("")) {
						AlertDialog alertDialog = new AlertDialog.Builder(this)
								.create();
						alertDialog.setMessage(signupRegResponse
								.getHostError());
						alertDialog.setButton(getString(R.string.btn_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
						alertDialog.show();
					} else {
						Intent i;
						// With auto-login "S", the returned credentials are stored synchronously
						// with commit and MainActivity opens next. Otherwise
						// EsitoRegistrazioneActivity receives colors and texts from the earlier
						// list reply, plus T10 and T11 from this reply.
						if (signupRegResponse.getAutoLogin().equals("S")) {
							Editor prefsEditor = preferences.edit();

							prefsEditor.putString("pref_login",
									signupRegResponse.getUserLogin());
							prefsEditor.putString("pref_password",
									signupRegResponse.getUserPassword());
							prefsEditor.commit();
							i = new Intent(this, MainActivity.class);
						} else {
							i = new Intent(this, EsitoRegistrazioneActivity.class);

							i.putExtra("C01", signupListResponse.getBackgroundColor());
							i.putExtra("FC01", signupListResponse.getLabelColor());
							i.putExtra("C02", signupListResponse.getTitleBackgroundColor());
							i.putExtra("FC02", signupListResponse.getTitleColor());
							i.putExtra("T02", signupListResponse.getTitle());
							i.putExtra("FC10", signupListResponse.getResultColor10());
							i.putExtra("FC11", signupListResponse.getResultColor11());
							i.putExtra("FC12", signupListResponse.getResultColor12());
							i.putExtra("T10", signupRegResponse.getExtraValue10());
							i.putExtra("T11", signupRegResponse.getExtraValue11());
							i.putExtra("T12", signupListResponse.getResultText12());
						}
						// Starting the next screen before finish removes this one from the back
						// stack.
						startActivity(i);
						finish();
					}
				}
			} else {
				// A failed request shows errorMessage, and OK returns to LoginActivity.
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setMessage(errorMessage);
				alertDialog.setButton(getString(R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
								Intent i = new Intent(
										RegistraUtenteActivity.this,
										LoginActivity.class);
								startActivity(i);
								dialog.cancel();
							}
						});
				alertDialog.show();
			}
		} catch (Exception e) {
			// Catches anything thrown above, including a half-built form. The dialog only closes,
			// leaving the screen as it is.
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setMessage(getString(R.string.lbl_erroreope));
			alertDialog.setButton(getString(R.string.btn_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			alertDialog.show();
		}
	}

	/**
	 * Launches Facebook login with the public_profile, email and user_birthday permissions, then
	 * registers the callback. The result arrives only later, through onActivityResult forwarding
	 * into the new callbackManager, so registering after launching still catches it.
	 */
	public void loginWithFacebook() {
		try {
			callbackManager = CallbackManager.Factory.create();
			LoginManager
					.getInstance()
					.logInWithReadPermissions(this,
							Arrays.asList("public_profile", "email", "user_birthday"));

			LoginManager.getInstance().registerCallback(callbackManager,
					new FacebookCallback<LoginResult>() {

						@Override
						public void onSuccess(LoginResult loginResult) {
							handleLoginResult(loginResult);
						}

						@Override
						public void onError(FacebookException error) {
							AlertDialog alertDialog = new AlertDialog.Builder(
									RegistraUtenteActivity.this)
									.create();
							alertDialog
									.setMessage(getString(R.string.lbl_erroreope));
							alertDialog.setButton(getString(R.string.btn_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
							alertDialog.show();
						}

						@Override
						public void onCancel() {
							// Cancelling only dismisses a loader that is showing. No message
							// appears.
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						}

						// Requests the user's own Graph profile with the login token. Its callback
						// reads the profile, shows the loader, queues the form pre-fill and
						// submits.
						public void handleLoginResult(LoginResult loginResult) {
							GraphRequest graphRequest = GraphRequest
									.newMeRequest(
											loginResult.getAccessToken(),
											new GraphRequest.GraphJSONObjectCallback() {

												@Override
												public void onCompleted(
														JSONObject fbUser,
														GraphResponse response) {
													// A Graph error shows the generic error dialog and
													// leaves the form unchanged.
													if (response.getError() != null) {
														AlertDialog alertDialog = new AlertDialog.Builder(
																RegistraUtenteActivity.this)
																.create();
														alertDialog
																.setMessage(getString(R.string.lbl_erroreope));
														alertDialog
																.setButton(
																		getString(R.string.btn_ok),
																		new DialogInterface.OnClickListener() {
																			public void onClick(
																					DialogInterface dialog,
																					int id) {
																				dialog.cancel();
																			}
																		});
														alertDialog.show();
													} else {
														try {
															try {
																// getString throws JSONException for a missing key,
																// so each absent profile value becomes an empty
																// string.
																fbEmail = fbUser
																		.getString("email");
															} catch (Exception e) {
																fbEmail = "";
															}
															try {
																fbId = fbUser
																		.getString("id");
															} catch (Exception e) {
																fbId = "";
															}
															try {
																fbGender = fbUser
																		.getString("gender");
															} catch (Exception e) {
																fbGender = "";
															}
															try {
																fbBirthday = fbUser
																		.getString("birthday");
															} catch (Exception e) {
																fbBirthday = "";
															}
															firstName = "";
															lastName = "";
															// Splits the name on spaces: the first word becomes
															// firstName and the second lastName. For example, "A
															// B C" gives "A" and "B", and "C" is dropped. A
															// one-word name throws on fullName[1], so the whole
															// name becomes firstName. If "name" is missing, the
															// fallback throws JSONException, which the outer
															// catch handles.
															try {
																String[] fullName = fbUser
																		.getString(
																				"name")
																		.split(" ",
																				-1);
																firstName = fullName[0];
																lastName = fullName[1];
															} catch (Exception e) {
																firstName = fbUser
																		.getString("name");
																lastName = "";
															}
															// loader

															progressDialog = new ProgressDialog(
																	RegistraUtenteActivity.this);
															// The loader cannot be cancelled by the user. It
															// uses the activity_dialog layout, adds a
															// ProgressBar to dialog_layoutProgressBar and shows
															// the lbl_caricamento text.
															progressDialog
																	.setCancelable(false);
															progressDialog
																	.show();
															progressDialog
																	.setContentView(R.layout.activity_dialog);

															LinearLayout ll = (LinearLayout) progressDialog
																	.findViewById(R.id.dialog_layoutProgressBar);
															ProgressBar progressBar = new ProgressBar(
																	RegistraUtenteActivity.this,
																	null,
																	android.R.attr.progressBarStyle);
															progressBar
																	.setLayoutParams(new LinearLayout.LayoutParams(
																			LayoutParams.WRAP_CONTENT,
																			LayoutParams.WRAP_CONTENT));
															progressBar
																	.setPadding(
																			0,
																			0,
																			0,
																			10);
															ll.addView(progressBar);
															TextView txtDescr = (TextView) progressDialog
																	.findViewById(R.id.dialog_txtDescr);
															txtDescr.setText(getString(R.string.lbl_caricamento));

															// precompilazione
															// dati
															new Thread(
																	new Runnable() {
																		public void run() {
																			RegistraUtenteActivity.this
																					.runOnUiThread(new Runnable() {
																						public void run() {
																							try {
																								View vi0;
																								EditText viEdit;
																								Spinner viSpin;
																								// Matches upper-cased field codes: ANCLIENTE#NOME
																								// gets firstName, ANCLIENTE#COGNOME gets lastName,
																								// ANCLIENTE#EMAIL gets fbEmail. ANCLIENTE#CITTA is
																								// matched but left untouched.
																								for (int i = 0; i < fieldList
																										.size(); i++) {
																									vi0 = ((LinearLayout) formLayout
																											.getChildAt(i))
																											.getChildAt(1);

																									if (vi0 instanceof EditText) {
																										viEdit = (EditText) vi0;
																										if (fieldList
																												.get(i)
																												.getFieldCode()
																												.toUpperCase()
																												.equals("ANCLIENTE#NOME")) {
																											viEdit.setText(firstName);
																										} else if (fieldList
																												.get(i)
																												.getFieldCode()
																												.toUpperCase()
																												.equals("ANCLIENTE#COGNOME")) {
																											viEdit.setText(lastName);
																										} else if (fieldList
																												.get(i)
																												.getFieldCode()
																												.toUpperCase()
																												.equals("ANCLIENTE#CITTA")) {
																										} else if (fieldList
																												.get(i)
																												.getFieldCode()
																												.toUpperCase()
																												.equals("ANCLIENTE#DATANASC")) {

																											// Facebook's MM/dd/yyyy birthday is parsed strictly
																											// and rewritten as dd/MM/yyyy, swapping the first
																											// two parts. An empty or unparsable birthday leaves
																											// the field unchanged.
																											try {
																												SimpleDateFormat format = new SimpleDateFormat(
																														"MM/dd/yyyy");
																												format.setLenient(false);
																												Date date = format
																														.parse(fbBirthday);

																												format.applyPattern("dd/MM/yyyy");
																												viEdit.setText(format
																														.format(date));
																											} catch (Exception e) {
																											}

																										} else if (fieldList
																												.get(i)
																												.getFieldCode()
																												.toUpperCase()
																												.equals("ANCLIENTE#EMAIL")) {
																											viEdit.setText(fbEmail);
																										}
																									} // edittext
																									else if (vi0 instanceof Spinner) {

																										// For ANCLIENTE#SESSO, selects the option "M" (any
																										// case) for "male" and "F" for "female". No match
																										// keeps the current selection, and a later match
																										// replaces an earlier one.
																										viSpin = (Spinner) vi0;
																										try {
																											if (fieldList
																													.get(i)
																													.getFieldCode()
																													.toUpperCase()
																													.equals("ANCLIENTE#SESSO")) {
																												for (int m = 0; m < viSpin
																														.getCount(); m++) {
																													try {
																														if ((viSpin
																																.getItemAtPosition(
																																		m)
																																.toString()
																																.toUpperCase()
																																.equals("M") && fbGender
																																.equals("male"))
																																|| (viSpin
																																		.getItemAtPosition(
																																				m)
																																		.toString()
																																		.toUpperCase()
																																		.equals("F") && fbGender
																																		.equals("female"))) {
																															viSpin.setSelection(m);
																														}
																													} catch (Exception e) {
																													}
																												}
																											}
																										} catch (Exception e) {
																										}
																									}
																								}
																							} catch (Exception e1) {
																							}
																							// Runs after the catch, so the loader closes even
																							// when the pre-fill fails.
																							progressDialog
																									.dismiss();
																						}
																					});
																		}
																	}).start();

															// Submits with showError false: an invalid form
															// shows nothing, and a valid one sends SIGNUPREG.
															validateAndSubmit(false);

														} catch (JSONException e) {
															AlertDialog alertDialog = new AlertDialog.Builder(
																	RegistraUtenteActivity.this)
																	.create();
															alertDialog
																	.setMessage(getString(R.string.lbl_erroreope));
															alertDialog
																	.setButton(
																			getString(R.string.btn_ok),
																			new DialogInterface.OnClickListener() {
																				public void onClick(
																						DialogInterface dialog,
																						int id) {
																					dialog.cancel();
																				}
																			});
															alertDialog.show();
														}
													}
												}
											});
							Bundle parameters = new Bundle();
							// Limits the Graph reply to these profile fields.
							parameters.putString("fields",
									"id,name,email,gender, birthday");
							graphRequest.setParameters(parameters);
							graphRequest.executeAsync();
						}
					});
		} catch (Exception e) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setMessage(getString(R.string.lbl_erroreope));
			alertDialog.setButton(getString(R.string.btn_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			alertDialog.show();
		}
	}

	/**
	 * The Facebook login screen returns its result here, and callbackManager passes it to the
	 * callback registered in loginWithFacebook. Any exception here shows the generic error dialog
	 * instead of crashing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			callbackManager.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setMessage(getString(R.string.lbl_erroreope));
			alertDialog.setButton(getString(R.string.btn_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			alertDialog.show();
		}
	}

	/**
	 * Back always finishes this screen and opens LoginActivity.
	 */
	@Override
	public void onBackPressed() {
		finish();

		Intent i = new Intent(this, LoginActivity.class);
		startActivity(i);
	}

	/**
	 * Initializes the Facebook SDK before any LoginManager or CallbackManager use, finds the
	 * layout's views and sends SIGNUPLIST. The form stays empty until handleDocument receives the
	 * reply. If sending fails, a dialog appears and OK returns to LoginActivity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(this.getApplicationContext());
		setContentView(R.layout.registrautente_layout);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		mainLayout = (LinearLayout) findViewById(R.id.registrautente_mainLayout);
		formLayout = (LinearLayout) findViewById(R.id.registrautente_Layout);
		titleText = (TextView) findViewById(R.id.registrautente_txtTitle);
		descriptionText1 = (TextView) findViewById(R.id.registrautente_txtDescr1);
		facebookButton = (Button) findViewById(R.id.registrautente_btnRegistratiFb);
		serviceManager = new ServerRequestTask(this, "");
		try {
			parameters = new ArrayList<RequestParam>();
			currentParam = new RequestParam("v01", getIntent()
					.getStringExtra("V01"));
			parameters.add(currentParam);
			currentParam = new RequestParam("v02", getIntent()
					.getStringExtra("V02"));
			parameters.add(currentParam);

			task = new ServerRequestTask(this, "SIGNUPLIST",
					parameters).execute();
		} catch (Exception e) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setMessage(getString(R.string.lbl_erroreope));
			alertDialog.setButton(getString(R.string.btn_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							finish();
							Intent i = new Intent(RegistraUtenteActivity.this,
									LoginActivity.class);
							startActivity(i);
						}
					});
			alertDialog.show();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes hide the keyboard. Returning true marks the event as
		// handled.
		hideKeyboard();
		return true;
	}

}
