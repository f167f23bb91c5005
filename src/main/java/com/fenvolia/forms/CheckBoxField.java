package com.fenvolia.forms;

import org.w3c.dom.Node;

/**
 * This is a check box field.
 */
public class CheckBoxField extends A_SingleValueField
{
	private String labelPos;
	private String onValue;
	private String offValue;


	/**
	 * Both constructors only pass arguments up; the label position, on value and off value start
	 * unset and use their defaults.
	 */
	public CheckBoxField(Form form) { super(form); }
	public CheckBoxField(Form form, Node field) { super(form, field); }


	public String tagName() { return "checkbox"; }

	/**
	 * Handles the 'labelPos', 'onValue' and 'offValue' children in addition
	 * to those handled by the super class.
	 */
	public boolean handleChildNode(Node child, short childType, String childName)
	{
		// The super class gets the first chance, so a child it handles never reaches the checks
		// below.
		if (super.handleChildNode(child, childType, childName)) return true;

		if (childType == Node.ELEMENT_NODE)
		{
			if (childName.equals("labelPos")) { setLabelPos(Form.collectText(child)); return true; }
			else if (childName.equals("onValue")) { setOnValue(Form.collectText(child)); return true; }
			else if (childName.equals("offValue")) { setOffValue(Form.collectText(child)); return true; }
		}

		return false;
	}

	/**
	 * Return the value of the checkbox, or the off value if no value is set.
	 */
	public String getValue() 
	{
		// getOffValue() never returns null, so this getter never returns null either.
		if (super.getValue() == null)
			return getOffValue();
		else
			return super.getValue();
	}

	/**
	 * Null turns the box off. The on and off values are kept as they are;
	 * any other value turns the box on.
	 */
	public void setValue(String value) 
	{
		// Any value other than the on or off value becomes the on value. For example, "yes" is
		// stored as "true" while the defaults are in place.
		if (value == null)
			super.setValue(getOffValue());
		else if (value.equals(getOnValue()) || value.equals(getOffValue()))
			super.setValue(value);
		else
			super.setValue(getOnValue());
	}

	/**
	 * Return the value of a checked checkbox, "true" by default.
	 */
	public String getOnValue() 
	{
		return (onValue == null) ? "true" : onValue;
	}

	/**
	 * Passing null stores "true". setOffValue stores null as given, but getOffValue() still
	 * reports "false".
	 */
	public void setOnValue(String value) { onValue = (value == null) ? "true" : value; }

	/**
	 * Return the value of an unchecked checkbox, "false" by default.
	 */
	public String getOffValue() 
	{
		return (offValue == null) ? "false" : offValue;
	}

	public void setOffValue(String value) { offValue = value; }

	/**
	 * Label position.
	 */
	public String getLabelPos() { return labelPos; }

	public void setLabelPos(String labelPos) { this.labelPos = labelPos; }

	/**
	 * Create XML from the object tree.
	 * Hook
	 */
	public String childrenToXML(String indent, boolean inclVal)
	{
		// The super class output comes first, then labelPos, onValue and offValue, each on a new
		// line at the given indent, and the super class's value last, so that it is read back
		// against the on and off values.
		String tmp = super.childrenToXML(indent, inclVal);
		if ((tmp == null)  && (getValue() == null)) return null;

		StringBuffer b = new StringBuffer();
		if (tmp != null) b.append(tmp);
		String value = "";
		int valueAt = b.lastIndexOf("\n" + indent + "<value>");
		if (valueAt >= 0) { value = b.substring(valueAt); b.setLength(valueAt); }

		if (getLabelPos() != null)
		{
				b.append("\n").append(indent).append("<").append(Form.FBTAG_LABEL_POS).append(">")
					.append(getLabelPos())
					.append("</").append(Form.FBTAG_LABEL_POS).append(">");
		}

		// The on and off getters fall back to defaults, so both elements are always written.
		if (getOnValue() != null)
		{
				b.append("\n").append(indent).append("<").append(Form.FBTAG_ON_VALUE).append(">")
					.append(getOnValue())
					.append("</").append(Form.FBTAG_ON_VALUE).append(">");
		}

		if (getOffValue() != null)
		{
				b.append("\n").append(indent).append("<").append(Form.FBTAG_OFF_VALUE).append(">")
					.append(getOffValue())
					.append("</").append(Form.FBTAG_OFF_VALUE).append(">");
		}

		b.append(value);
		return b.toString();
	}
}
