/*
 * Holds one form field read from an XML element, keeping all fifteen values as the strings
 * XmlHelper returns. The required flag, the length limits and the value limits are not parsed or
 * checked here. Code that builds or validates the form must convert them itself.
 */
package it.nbf.menu;

/**
 * One field of the registration form of the SIGNUPLIST reply.  elementType is INPUT or SELECT;
 * inputType TEXT, PASSWORD, EMAIL, TEL, NUMBER, DATE, HIDDEN or CHECKBOX; options are "|"-separated.
 */
public class FormField
{
	private String sectionCode;
	private String sectionLabel;
	private String fieldCode;
	private String fieldName;
	private String label;
	private String elementType;
	private String inputType;
	private String required;
	private String minLength;
	private String maxLength;
	private String minValue;
	private String maxValue;
	private String defaultValue;
	private String hint;
	private String options;

	/**
	 * Each value is read by child tag name from the given element; neither the element nor the
	 * helper is kept after construction.
	 */
	public FormField(XmlHelper xmlHelper, org.w3c.dom.Element element)
	{
		sectionCode = xmlHelper.getValue(element, "AD_sezcodice");
		sectionLabel = xmlHelper.getValue(element, "AD_seztitolo");
		fieldCode = xmlHelper.getValue(element, "AD_codcampo");
		fieldName = xmlHelper.getValue(element, "AD_nomecampo");
		label = xmlHelper.getValue(element, "AD_etichetta");
		elementType = xmlHelper.getValue(element, "AD_tipoelemento");
		inputType = xmlHelper.getValue(element, "AD_tipoinput");
		required = xmlHelper.getValue(element, "AD_obbligatorio");
		minLength = xmlHelper.getValue(element, "AD_lunghmin");
		maxLength = xmlHelper.getValue(element, "AD_lunghmax");
		minValue = xmlHelper.getValue(element, "AD_valmin");
		maxValue = xmlHelper.getValue(element, "AD_valmax");
		// defaultValue and hint are stored as read, and nothing here applies the default to an
		// input.
		defaultValue = xmlHelper.getValue(element, "AD_valdefault");
		hint = xmlHelper.getValue(element, "AD_suggerimento");
		// options is kept as one string and is not split here.
		options = xmlHelper.getValue(element, "AD_opzioni");
	}

	public String getSectionCode() { return sectionCode; }
	public String getSectionLabel() { return sectionLabel; }
	public String getFieldCode() { return fieldCode; }
	public String getFieldName() { return fieldName; }
	public String getLabel() { return label; }
	public String getElementType() { return elementType; }
	public String getInputType() { return inputType; }
	public String getRequired() { return required; }
	public String getMinLength() { return minLength; }
	public String getMaxLength() { return maxLength; }
	public String getMinValue() { return minValue; }
	public String getMaxValue() { return maxValue; }
	public String getDefaultValue() { return defaultValue; }
	public String getHint() { return hint; }
	public String getOptions() { return options; }
}
