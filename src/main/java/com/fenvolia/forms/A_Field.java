/*
 * Builds a form field from a DOM element and writes it back out as XML. populateFromNode records
 * the tag name and passes each child to handleChildNode; subclasses extend that hook by calling
 * super first. Recognised children fill in ident, name, per-locale labels and postscripts,
 * readonly, render, layout, format and validators. validate runs the validators in list order and
 * records one error at the first failure. Locale lookups fall back to the "" key, and several
 * getters fall back to each other or to the owning form.
 */
package com.fenvolia.forms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base implementation for Field interface
 * This class provides several base default reusable functionality.
 * including :
 * <ul>
 * <li>Retrieval of localized Labels</li>
 * <li>Management of List&lt;ErrorMessage&gt; object.</li>
 * <li>Validation functionality</li>
 * </ul>
 */

public abstract class A_Field implements I_Field {
    /**
     * Subclasses pass this on to Option and other parsed parts, and the locale, layout and
     * readonly fallbacks read it.
     */
    protected Form form;
    /**
     * Maps a locale string to label text; the "" key holds the label that has no locale. Stays
     * null until the first setLabel.
     */
    private HashMap labels;
    private String name;
    private String ident;
    /**
     * Null means the readonly state is taken from the form (see isReadOnly).
     */
    private Boolean readOnly;
    /**
     * Maps locale to postscript text in the same way as labels, with "" as the fallback key.
     */
    private HashMap postscripts;
    private Layout layout;
    /**
     * Null until the first addValidator; validate walks it in insertion order.
     */
    private List validators;
    /**
     * Null until the first addErrorMessage, and set back to null by clearErrorMessages.
     */
    private List errorMessages;
    /**
     * Null means the renderer named "default" (see getRender).
     */
    private String render;
    private FieldFormat format;
    private String tagName;

    /**
     * Construct an empty Field for the given form.
     */
    public A_Field(Form form) {
        this.form = form;
    }

    /**
     * Construct a Field from a DOM node.
     */
    public A_Field(Form form, Node field) {
        // form is assigned before parsing because handleChildNode hands it to Layout, FieldFormat
        // and the validators.
        this.form = form;
        populateFromNode(field);
    }

    /**
     * Return the cardinality of the field
     */
    abstract public int cardinality();

    /**
     * Short cut method to get the values for the field
     */
    abstract public List getValues();

    /**
     * Set values for the field
     */
    abstract public void setValues(List values);

    /**
     * Set values for the field
     */
    abstract public void setValues(String[] values);

    /**
     * Short cut method to get options for the field
     */
    abstract public List getOptions();

    /**
     * Set options for the field
     */
    abstract public void setOptions(List options);

    /**
     * Render the field to an HTML string.
     */
    public String toHTML() throws UnknownFieldRenderException {
        // The form looks up the renderer by getRender's name, and that renderer is given this
        // field.
        return form().getFieldRender(getRender()).render(this);
    }

    /**
     * Validate the field
     *
     * @return number of errors
     */
    public int validate() {
        // Returns only 0 or 1. The first validator that returns false or throws adds a single
        // message and ends the loop, so later validators are not run. Example: label "Email" and
        // validator text "invalid" give "Email: invalid".
        if (getValidators() != null) {
            Iterator i = getValidators().iterator();
            while (i.hasNext()) {
                I_Validator v = (I_Validator) i.next();
                try {
                    if (!v.validate(this)) {
                        // Uses the label for the current locale, else the "" label; if neither
                        // exists, getName, which itself falls back to ident.
                        String msg = getLabel();
                        if (msg == null) {
                            msg = getName();
                        }
                        msg += ": " + v.getErrorMessage();
                        addErrorMessage(msg);
                        return 1;
                    }
                } catch (Exception e) {
                    // A thrown exception counts as a failure, and its message replaces the
                    // validator's error text.
                    String msg = getLabel();
                    if (msg == null) {
                        msg = getName();
                    }
                    msg += ": " + e.getMessage();
                    addErrorMessage(msg);
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Get the tagname of this field.
     */
    public String tagName() {
        return tagName;
    }

    /**
     * Get the form for this Field.
     */
    public Form form() {
        return form;
    }

    /**
     * Return whether this field is readonly More dynamic then <code>readonly</code>
     * property.
     */
    public boolean isReadOnly() {
        // An explicit setting wins over the form's readonly state.
        if (readOnly != null) {
            return readOnly.booleanValue();
        }
        return form.isReadOnly();
    }

    /**
     * Get a list of errors having occurred.
     */
    public List getErrorMessages() {
        return errorMessages;
    }

    /**
     * Clear the list of errors occurred.
     */
    public void clearErrorMessages() {
        // After this call getErrorMessages returns null, not an empty list, until the next error
        // is added.
        errorMessages = null;
    }

    /**
     * Add a new error message.
     */
    public void addErrorMessage(String msg) {
        if (errorMessages == null) {
            errorMessages = new ArrayList();
        }
        errorMessages.add(msg);
    }

    /**
     * Populate a Field instance from a parsed element.
     */
    public void populateFromNode(Node field) {
        tagName = field.getNodeName();
        NodeList children = field.getChildNodes();
        int len = children.getLength();
        // Children are handled in document order. A repeated ident, name or render overwrites the
        // earlier one, while validators and locale entries accumulate.
        for (int i = 0; i < len; ++i) {
            Node child = children.item(i);
            short childType = child.getNodeType();
            String childName = child.getNodeName();
            // The boolean result is ignored, so unrecognised children are dropped without notice.
            handleChildNode(child, childType, childName);
        }
    }

    /**
     * Method to handle a child <code>node</code> hook method for subclasses.
     */
    public boolean handleChildNode(Node child, short childType, String childName) {
        // Only element nodes are handled; text and comment nodes return false. Subclasses handle
        // their own tags only when this returns false.
        if (childType == Node.ELEMENT_NODE) {
            if (childName.equals("ident")) {
                setIdent(Form.collectText(child));
                return true;
            } else if (childName.equals("name")) {
                setName(Form.collectText(child));
                return true;
            } else if (childName.equals("label")) {
                String text = Form.collectText(child);
                // A label with no locale attribute is stored under "", the key getLabel falls back
                // to.
                String locale = "";
                NamedNodeMap attrs = child.getAttributes();
                for (int i = 0; i < attrs.getLength(); i++) {
                    Node attr = attrs.item(i);
                    String attrName = attr.getNodeName();
                    if (attrName.equals("locale")) {
                        locale = Form.collectText(attr);
                    }
                }
                setLabel(text, locale);
                return true;
            } else if (childName.equals("readonly")) {
                // Goes through the string setter, so an empty element gives an explicit false.
                setReadOnly(Form.collectText(child));
                return true;
            } else if (childName.equals("render")) {
                setRender(Form.collectText(child));
                return true;
            } else if (childName.equals("validators")) {
                parseValidators(child);
                return true;
            } else if (childName.equals("layout")) {
                setLayout(new Layout(form, child));
                return true;
            } else if (childName.equals("ps")) {
                String text = Form.collectText(child);
                String locale = "";
                NamedNodeMap attrs = child.getAttributes();
                for (int i = 0; i < attrs.getLength(); i++) {
                    Node attr = attrs.item(i);
                    String attrName = attr.getNodeName();
                    if (attrName.equals("locale")) {
                        locale = Form.collectText(attr);
                    }
                }
                setPostscript(text, locale);
                return true;
            } else if (childName.equals("format")) {
                setFormat(new FieldFormat(form, child));
                return true;
            }
        }
        return false;
    }

    /**
     * Only the element names required, email, regex and options create validators; any other
     * element is skipped. Each validator gets the form and its own element.
     */
    private void parseValidators(Node validators) {
        NodeList nl = validators.getChildNodes();
        int len = nl.getLength();
        for (int j = 0; j < len; ++j) {
            Node validator = nl.item(j);
            short nodeType = validator.getNodeType();
            switch (nodeType) {
            case Node.ELEMENT_NODE:
                String validatorName = validator.getNodeName();
                if (validatorName.equals("required")) {
                    addValidator(new RequiredValidator(form, validator));
                } else if (validatorName.equals("email")) {
                    addValidator(new EmailValidator(form, validator));
                } else if (validatorName.equals("regex")) {
                    addValidator(new RegExValidator(form, validator));
                } else if (validatorName.equals("options")) {
                    addValidator(new OptionsValidator(form, validator));
                }
                break;
            }
        }
    }

    /**
     * Falls back to name when no ident is set. getName falls back to getIdent in turn, so with
     * only name "email" set, both getters return "email", and with neither set both return null.
     */
    public String getIdent() {
        if (ident == null) {
            return name;
        } else {
            return ident;
        }
    }

    public void setIdent(String ident) {
        this.ident = ident;
    }

    public String getName() {
        if (name == null) {
            return getIdent();
        } else {
            return name;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        // Tries an exact match on the form's locale, then "". Example: labels {"": "Name", "de":
        // "Vorname"} with locale "fr" give "Name".
        String retval = getLabel(form.getLocale());
        if (retval == null && labels != null) {
            retval = (String) labels.get("");
        }
        return retval;
    }

    public void setLabel(String label) {
        setLabel(label, "");
    }

    public String getLabel(String locale) {
        if (labels != null) {
            return (String) labels.get(locale);
        } else {
            return null;
        }
    }

    public void setLabel(String label, String locale) {
        if (labels == null) {
            labels = new HashMap();
        }
        labels.put(locale, label);
    }

    public String getReadOnly() {
        // Reports only the explicit setting. When it is null the result is "false", even if the
        // form is readonly, unlike isReadOnly.
        return (readOnly != null && readOnly.booleanValue()) ? "true" : "false";
    }

    public void setReadOnly(String value) {
        // Null or empty input stores an explicit FALSE rather than null, so the form's readonly
        // state stops applying.
        if (value == null || value.length() == 0) {
            readOnly = Boolean.FALSE;
        } else {
            try {
                // Boolean.valueOf is true only for "true" ignoring case; "TRUE" gives true and
                // "yes" gives false.
                readOnly = Boolean.valueOf(value);
            } catch (Exception e) {
                readOnly = Boolean.FALSE;
            }
        }
    }

    public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = Boolean.valueOf(readOnly);
    }

    public String getRender() {
        if (render == null) {
            return "default";
        } else {
            return render;
        }
    }

    public void setRender(String render) {
        this.render = render;
    }

    public Layout getLayout() {
        // Falls back to the form's layout. childrenToXML reads the field directly, so an inherited
        // layout is not written out.
        if (layout == null && form != null) {
            return form.getLayout();
        } else {
            return layout;
        }
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
    }

    public String getPostscript() {
        // Uses the same locale-then-"" fallback as getLabel.
        String retval = getPostscript(form.getLocale());
        if (retval == null && postscripts != null) {
            retval = (String) postscripts.get("");
        }
        return retval;
    }

    public void setPostscript(String postscript) {
        setPostscript(postscript, "");
    }

    public String getPostscript(String locale) {
        if (postscripts != null) {
            return (String) postscripts.get(locale);
        } else {
            return null;
        }
    }

    public void setPostscript(String postscript, String locale) {
        if (postscripts == null) {
            postscripts = new HashMap();
        }
        postscripts.put(locale, postscript);
    }

    public FieldFormat getFormat() {
        return format;
    }

    public void setFormat(FieldFormat format) {
        this.format = format;
    }

    public List getValidators() {
        return validators;
    }

    public void setSetValidators(List validators) {
        // Replaces the whole list; null removes all validators.
        this.validators = validators;
    }

    public void addValidator(I_Validator validator) {
        if (validators == null) {
            validators = new ArrayList();
        }
        validators.add(validator);
    }

    public void removeValidator(I_Validator validator) {
        if (validators != null) {
            validators.remove(validator);
        }
    }

    /**
     * Get a String representation of the field.
     * 
     * @return A string representing this field
     */
    public String toString() {
        // Passes true, so the validators are included in the text.
        return toXML("", true);
    }

    /**
     * Gets the xml for the Field.
     */
    public String toXML(String indent, boolean inclVal) {
        // Children are indented four spaces deeper. A null from childrenToXML gives a self-closing
        // tag, e.g. "<name />" for an empty field.
        String tmp = childrenToXML(indent + "    ", inclVal);
        if (tmp != null) {
            return "\n" + indent + "<" + tagName() + ">" + tmp + "\n" + indent + "</" + tagName() + ">";
        } else {
            return "\n" + indent + "<" + tagName() + " />";
        }
    }

    /**
     * Get the xml for the children of the field like value where applicable.
     */
    public String childrenToXML(String indent, boolean inclVal) {
        StringBuffer b = new StringBuffer();
        // The getters apply the ident/name fallback, so with only name set, both an ident and a
        // name element are written with the same value.
        if (getIdent() != null) {
            b.append("\n" + indent + "<" + Form.FBTAG_IDENT + ">" + Form.cdata(getIdent()) + "</" + Form.FBTAG_IDENT + ">");
        }
        if (getName() != null) {
            b.append("\n" + indent + "<" + Form.FBTAG_NAME + ">" + Form.cdata(getName()) + "</" + Form.FBTAG_NAME + ">");
        }
        // HashMap order is unspecified, so label elements may come out in any order. The "" key is
        // written without a locale attribute, so it parses back under "".
        if (labels != null) {
            Iterator it = labels.keySet().iterator();
            while (it.hasNext()) {
                String loc = (String) it.next();
                if ("".equals(loc)) {
                    b.append("\n" + indent + "<" + Form.FBTAG_LABEL + ">" + Form.cdata((String) labels.get(loc)) + "</" + Form.FBTAG_LABEL + ">");
                } else {
                    b.append("\n" + indent + "<" + Form.FBTAG_LABEL + " " + Form.FBATTR_LOCALE + "=\"" + loc + "\">" + Form.cdata((String) labels.get(loc))
                            + "</" + Form.FBTAG_LABEL + ">");
                }
            }
        }
        // Uses isReadOnly, so a field that takes readonly from its form writes true. A false value
        // is never written.
        if (isReadOnly()) {
            b.append("\n" + indent + "<" + Form.FBTAG_READONLY + ">" + "true" + "</" + Form.FBTAG_READONLY + ">");
        }
        if (postscripts != null) {
            Iterator it = postscripts.keySet().iterator();
            while (it.hasNext()) {
                String loc = (String) it.next();
                if ("".equals(loc)) {
                    b.append("\n" + indent + "<" + Form.FBTAG_POSTSCRIPT + ">" + Form.cdata((String) postscripts.get(loc)) + "</" + Form.FBTAG_POSTSCRIPT + ">");
                } else {
                    b.append("\n" + indent + "<" + Form.FBTAG_POSTSCRIPT + " " + Form.FBATTR_LOCALE + "=\"" + loc + "\">" + Form.cdata((String) postscripts.get(loc)) + "</"
                            + Form.FBTAG_POSTSCRIPT + ">");
                }
            }
        }
        // Validators are written only when inclVal is set; each one indents its own children.
        if (inclVal && getValidators() != null) {
            b.append("\n" + indent + "<" + Form.FBTAG_VALIDATORS + ">");
            Iterator it = getValidators().iterator();
            while (it.hasNext()) {
                I_Validator v = (I_Validator) it.next();
                b.append(v.toXML(indent + "    "));
            }
            b.append("\n" + indent + "</" + Form.FBTAG_VALIDATORS + ">");
        }
        if (layout != null) {
            b.append(layout.toXML(indent));
        }
        if (getFormat() != null) {
            b.append(getFormat().toXML(indent));
        }
        // Uses the raw field, so the "default" fallback from getRender is not written.
        if (render != null) {
            b.append("\n" + indent + "<" + Form.FBTAG_RENDER + ">" + render + "</" + Form.FBTAG_RENDER + ">");
        }
        // Null rather than "" tells toXML to self-close, and subclasses test for null before
        // appending their own parts.
        if (b.length() == 0) {
            return null;
        }
        return b.toString();
    }

}
