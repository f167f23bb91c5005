/*
 * Builds a form model from an XML description and moves field values between that model, HTTP
 * requests, plain maps and records. getInstance creates a Form, whose constructor sets the default
 * locale and registers the default renderers by class name, then parseForm and parseFields read
 * the child elements and turn each recognised field tag into a field object appended to the shared
 * fields list. Afterwards collectValues or the map setters fill the fields, validateValues and
 * collectErrorMessages check them, and toHTML or toXML write the form out. Most value methods skip
 * fields with no name or CARDINALITY_NONE, and several iterate fields directly, so they need
 * fields to be non-null.
 */
package com.fenvolia.forms;

import com.fenvolia.j.ListUtils;
import com.fenvolia.j.MapUtils;
import com.fenvolia.records.I_Record;
import com.fenvolia.records.RecordField;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Form {
  public static final String FILE_EXT = ".form.xml";

  /**
   * Element names of the form XML. parseForm and parseFields match child names against some of
   * these with case-sensitive String.equals, and toXML writes ident, fields and paramEnc back
   * under the same names.
   */
  public static final String FBTAG_FORM       = "form";
  public static final String FBTAG_IDENT       = "ident";
  public static final String FBTAG_FIELDS      = "fields";
  public static final String FBTAG_TEXT        = "text";
  public static final String FBTAG_EMAIL       = "email";
  public static final String FBTAG_PASSWORD    = "password";
  public static final String FBTAG_PRIVATE     = "private";
  public static final String FBTAG_HIDDEN      = "hidden";
  public static final String FBTAG_TEXTAREA    = "textarea";
  public static final String FBTAG_COLS        = "cols";
  public static final String FBTAG_ROWS        = "rows";
  public static final String FBTAG_RESET       = "reset";
  public static final String FBTAG_SUBMIT      = "submit";
  public static final String FBTAG_BUTTON      = "button";
  public static final String FBTAG_RAW         = "raw";
  public static final String FBTAG_BANNER      = "banner";
  public static final String FBTAG_GROUP       = "group";
  public static final String FBTAG_CHECK       = "checkbox";
  public static final String FBTAG_ON_VALUE    = "onValue";
  public static final String FBTAG_OFF_VALUE   = "offValue";
  public static final String FBTAG_RADIO       = "radiolist";
  public static final String FBTAG_POPUP       = "popuplist";
  public static final String FBTAG_SELECTLIST  = "selectlist";
  public static final String FBTAG_SUBMIT_LIST = "submitlist";
  public static final String FBTAG_CHECKLIST   = "checklist";
  public static final String FBTAG_TYPE        = "type";
  public static final String FBTAG_VALUE       = "value";
  public static final String FBTAG_OPTIONS     = "options";
  public static final String FBTAG_OPTION      = "option";
  public static final String FBTAG_NAME        = "name";
  public static final String FBTAG_STYLE       = "style";
  public static final String FBTAG_READONLY    = "readonly";
  public static final String FBTAG_FORMAT      = "format";
  public static final String FBTAG_MESSAGE     = "message";
  public static final String FBTAG_IGNORE      = "ignore";
  public static final String FBTAG_ERROR       = "error";
  public static final String FBTAG_LABEL       = "label";
  public static final String FBTAG_LAYOUT      = "layout";
  public static final String FBTAG_RENDER      = "render";

  public static final String FBTAG_FORM_BEGIN  = "formBegin";
  public static final String FBTAG_FORM_END    = "formEnd";
  public static final String FBTAG_FIELD_BEGIN = "fieldBegin";
  public static final String FBTAG_FIELD_END   = "fieldEnd";
  public static final String FBTAG_LABEL_BEGIN = "labelBegin";
  public static final String FBTAG_LABEL_END   = "labelEnd";
  public static final String FBTAG_OPTION_BEGIN = "optionBegin";
  public static final String FBTAG_OPTION_END  = "optionEnd";
  public static final String FBTAG_STYLE_PREFIX= "stylePrefix";
  public static final String FBTAG_STYLE_NAME  = "styleName";

  public static final String FBTAG_FORM_NAME   = "formName";
  public static final String FBTAG_FORM_ACTION = "formAction";
  public static final String FBTAG_FORM_METHOD = "formMethod";

  public static final String FBTAG_VALIDATORS  = "validators";
  public static final String FBTAG_REGEX       = "regex";
  public static final String FBTAG_PATTERN     = "pattern";
  public static final String FBTAG_REQUIRED    = "required";
  public static final String FBTAG_MIN         = "min";
  public static final String FBTAG_MAX         = "max";

  public static final String FBTAG_POSTSCRIPT       = "ps";
  public static final String FBTAG_POSTSCRIPT_BEGIN = "psBegin";
  public static final String FBTAG_POSTSCRIPT_END   = "psEnd";
  public static final String FBTAG_PARAM_ENC        = "paramEnc";
  public static final String FBTAG_LABEL_POS        = "labelPos";

  public static final String FBATTR_LOCALE     = "locale";

  /**
   * One indentation step for toXML; each field is written two steps deep.
   */
  public static final String PP_INDENT         = "    ";

  /**
   * The constructor runs first and registers the default renders; parseForm then reads only the
   * root's direct children. The method is synchronized on the class, so concurrent calls run one
   * at a time.
   */
  public static synchronized Form getInstance(Element root) throws
      ParserConfigurationException, SAXException, IOException
  {
    Form retval = new Form();
    retval.parseForm(root);
    return retval;
  }

  public static String collectText(Node node) {
    return collectText(node, null);
  }

  /**
   * Joins only direct text and CDATA children and skips nested elements, so
   * <ident>a<b>x</b>c</ident> gives "ac". Whitespace-only text still counts. def is returned only
   * when nothing was collected.
   */
  public static String collectText(Node node, String def) {
    Node child = node.getFirstChild();
    StringBuffer retval = new StringBuffer();
    for(; null != child; child = child.getNextSibling()) {
      switch(child.getNodeType()) {
        case Node.CDATA_SECTION_NODE:
        case Node.TEXT_NODE:
          retval.append(child.getNodeValue());
      }
    }
    if (retval.length() == 0) { return def; }
    return retval.toString();
  }

  /**
   * Escapes only ampersand and double quote, for text placed inside a double-quoted attribute;
   * a&"b becomes a&amp;&quot;b, while < > and ' pass through unchanged. A null source throws
   * NullPointerException at length(). The buffer starts 10% larger than the input to limit
   * regrowth.
   */
  public static String escapeAttribute(String source) {
    int l = source.length();
    StringBuffer buf = new StringBuffer((int)(l * 1.1));
    for(int i = 0; i < l; i++) {
      char ch = source.charAt(i);
      if ('&' == ch) {
        buf.append("&amp;");
      } else if ('"' == ch) {
        buf.append("&quot;");
      } else {
        buf.append(ch);
      }
    }
    return buf.toString();
  }

  public static String cdata(String value) {
    // Null and empty values come back unchanged, so callers can pass unset values directly.
    if ((null == value) || (value.length() == 0)) { return value; }
    return "<![CDATA[" + value + "]]>";
  }

  // instance variables
  private String ident;
  private boolean readOnly;
  /**
   * I_Field objects in document order; null until addField creates the list or setFields replaces
   * it.
   */
  private List fields;
  private Layout layout;
  /**
   * Kept equal to localeInstance.toString() by both setLocale overloads.
   */
  private String locale;
  /**
   * Charset name used by needsConversion and collectValues; while it is null, request parameters
   * are never re-decoded.
   */
  private String paramEnc;

  private I_FormRender formRender;
  /**
   * Maps a render name such as "default" or "none" to its I_FieldRender; the instance initializer
   * creates it before the constructor body registers into it.
   */
  private Map fieldRenders;
  private Locale localeInstance;

  { fieldRenders = new HashMap(); }

  // constructor
  public Form() {
    // A registration failure is only printed, so the form can be left with a null formRender, and
    // toHTML then fails.
    setLocale(Locale.getDefault());
    try {
      registerFormRender("com.fenvolia.forms.DefaultFormRender");
      registerFieldRender("default",
          "com.fenvolia.forms.DefaultFieldRender");
      registerFieldRender("none",
          "com.fenvolia.forms.NoneFieldRender");
    } catch(Exception e) {
      System.err.println("Failed to register default renders: ");
      e.printStackTrace();
    }
  }

  // bean methods
  public String getIdent() { return ident; }
  public void   setIdent(String ident) { this.ident = ident; }

  public boolean isReadOnly() { return readOnly; }
  public String  getReadOnly() { return readOnly ? "true" : "false"; }

  /**
   * An empty or missing value means true, so an empty <readonly/> element, for which collectText
   * returns null, marks the form read-only. Otherwise Boolean.valueOf gives true only for "true"
   * in any case, and "yes" gives false.
   */
  public void setReadOnly(String value) {
    if ((null == value) || (value.length() == 0)) {
      readOnly = true;
    } else {
      try {
        readOnly = Boolean.valueOf(value).booleanValue();
      } catch(Exception e) {
        readOnly = false;
      }
    }
  }

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  public Layout getLayout() { return layout; }
  public void   setLayout(Layout layout) { this.layout = layout; }

  public String getLocale() { return locale; }
  /**
   * Splits on underscore into language, country and variant. Four or more parts, or null, fall
   * back to the JVM default. Locale normalises case, so "DE_ch" is stored as "de_CH".
   */
  public void   setLocale(String localeName) {
    if (null != localeName) {
      String[] parts = localeName.split("_");
      if (parts.length == 1) {
        localeInstance = new Locale(parts[0]);
      } else if (parts.length == 2) {
        localeInstance = new Locale(parts[0], parts[1]);
      } else if (parts.length == 3) {
        localeInstance = new Locale(parts[0], parts[1], parts[2]);
      } else {
        localeInstance = Locale.getDefault();
      }
    } else {
      localeInstance = Locale.getDefault();
    }
    locale = localeInstance.toString();
  }

  /**
   * A null loc throws NullPointerException at toString().
   */
  public void setLocale(Locale loc) {
    localeInstance = loc;
    locale = localeInstance.toString();
  }

  /**
   * Returns the Locale object, whereas getLocale returns its string form.
   */
  public Locale locale() {
    return localeInstance;
  }

  public String getParamEnc() { return paramEnc; }
  public void setParamEnc(String paramEnc) { this.paramEnc = paramEnc; }

  public List getFields() { return fields; }
  public void setFields(List fields) { this.fields = fields; }

  /**
   * Creates the list on first use, so a form parsed with no fields element keeps fields null.
   */
  public void addField(I_Field f) {
    if (null == fields) {
      fields = new ArrayList();
    }
    fields.add(f);
  }

  public void removeField(I_Field f) {
    if (null != fields) {
      fields.remove(f);
    }
  }

  // convenience methods
  public I_FormRender getFormRender() { return formRender; }
  public void setFormRender(I_FormRender formRender) {
    this.formRender = formRender;
  }
  /**
   * Loads the class by name and calls its no-argument constructor. A class that is not an
   * I_FormRender fails with ClassCastException.
   */
  public void registerFormRender(String className) throws
      ClassNotFoundException, IllegalAccessException, InstantiationException
  {
    setFormRender((I_FormRender)(Class.forName(className).newInstance()));
  }

  /**
   * Returns null when no render is registered under name.
   */
  public I_FieldRender getFieldRender(String name) {
    return (I_FieldRender)fieldRenders.get(name);
  }

  /**
   * Passing null unregisters the name instead of storing null.
   */
  public void setFieldRender(String name, I_FieldRender r) {
    if (r == null) {
      fieldRenders.remove(name);
    } else {
      fieldRenders.put(name, r);
    }
  }

  public void registerFieldRender(String name, String className) throws
      ClassNotFoundException, IllegalAccessException, InstantiationException
  {
    setFieldRender(name,
        (I_FieldRender)(Class.forName(className).newInstance()));
  }

  // some utility methods
  public I_Field getFieldByIdent(String ident) {
    // Linear scan that returns the first match, or null when there is no list or no match. A null
    // ident throws NullPointerException on the first field.
    if (null != fields) {
      Iterator it = fields.iterator();
      while(it.hasNext()) {
        I_Field f = (I_Field)it.next();
        if (ident.equals(f.getIdent())) { return f; }
      }
    }
    return null;
  }

  public I_Field getFieldByName(String name) {
    // Several fields may share a name; only the first in document order is returned, and
    // getFieldsByName returns all of them.
    if (null != fields) {
      Iterator it = fields.iterator();
      while(it.hasNext()) {
        I_Field f = (I_Field)it.next();
        if (name.equals(f.getName())) { return f; }
      }
    }
    return null;
  }

  public List getFieldsByName(String name) {
    List l = new ArrayList();
    // Returns an empty list, never null, when nothing matches or there is no field list.
    if (null != fields) {
      Iterator it = fields.iterator();
      while(it.hasNext()) {
        I_Field f = (I_Field)it.next();
        if (name.equals(f.getName())) { l.add(f); }
      }
    }
    return l;
  }

  public Set getFieldNames() {
    // Duplicate names collapse into one entry. A field without a name adds null to the set.
    // Returns null rather than an empty set when there is no field list.
    if (null != fields) {
      Set set = new HashSet();
      Iterator it = fields.iterator();
      while(it.hasNext()) {
        I_Field f = (I_Field)it.next();
        set.add(f.getName());
      }
      return set;
    }
    return null;
  }

  /**
   * Name and value pair that lets list results keep field order, which a HashMap would lose.
   * setValue ignores its argument and returns the current value.
   */
  private static class KVEntry implements Map.Entry {
    private Object key, value;
    public KVEntry(Object key, Object value) {
      this.key = key; this.value = value;
    }
    public Object getKey() { return key; }
    public Object getValue() { return value; }
    public Object setValue(Object ignored) { return value; }
  }

  // cardinality: 0 = no value, 1 = single value, 2 = list of values
  public Map getValues() {
    // Single-valued fields map to a String and multi-valued ones to a List. Unnamed and
    // CARDINALITY_NONE fields are left out. When two fields share a name, the later one wins.
    if (null != fields) {
      Map map = new HashMap();
      Iterator it = fields.iterator();
      while(it.hasNext()) {
        I_Field f = (I_Field)it.next();
        String name = f.getName();
        if (null != name) {
          if (f.cardinality() == I_Field.CARDINALITY_ONE) {
            map.put(name, f.getValue());
          } else if (f.cardinality() == I_Field.CARDINALITY_MULTIPLE) {
            map.put(name, f.getValues());
          }
        }
      }
      return map;
    }
    return null;
  }

  public void setValues(Map values) {
    // Overwrites every named field; names missing from values are cleared.
    setFieldValuesFromMap(values, null, true, true);
  }

  /**
   * Every entry is the field's raw List, whatever its cardinality. Fields with a null list are
   * skipped, and a null filter admits all names. For example, exclPrefix "__" keeps out a
   * "__submit" field.
   */
  public Map getFieldValues(Set filter, String exclPrefix) {
    if (null != fields) {
      Map map = new HashMap();
      Iterator it = fields.iterator();
      while(it.hasNext()) {
        I_Field f = (I_Field)it.next();
        List values = f.getValues();
        if (null != values) {
          String name = f.getName();
          if ((null != name)                   &&
              ((null == exclPrefix) ||
               !(name.startsWith(exclPrefix))) &&
              ((null == filter) ||
               (filter.contains(name))    )) {
            map.put(name, values);
          }
        }
      }
      return map;
    }
    return null;
  }

  public Map getFieldValues(Set filter) {
    return getFieldValues(filter, null);
  }

  public Map getFieldValues(Set filter, String exclPrefix,
                                          String separator,
                                          String lastSeparator)
  {
    if (null != fields) {
      Map map = new HashMap();
      Iterator it = fields.iterator();
      while(it.hasNext()) {
        I_Field f = (I_Field)it.next();
        List values = f.getValues();
        if (null != values) {
          String name = f.getName();
          if ((null != name)                 &&
              ((null == exclPrefix) ||
               !(name.startsWith(exclPrefix))) &&
              ((null == filter) ||
               (filter.contains(name)))) {
            // Each list is joined into one value by ListUtils.concat with the two separators. The
            // HashMap result keeps no field order.
            map.put(name, ListUtils.concat(values, separator, lastSeparator));
          }
        }
      }
      return map;
    }
    return null;
  }

  public Map getFieldValues(Set filter,
                            String separator,
                            String lastSeparator)
  {
    return getFieldValues(filter, null, separator, lastSeparator);
  }

  public List getFieldValuesAsList(Set filter,
                                   String exclPrefix,
                                   String separator,
                                   String lastSeparator)
  {
    if (null != fields) {
      List list = new ArrayList();
      Iterator it = fields.iterator();
      while(it.hasNext()) {
        I_Field f = (I_Field)it.next();
        List values = f.getValues();
        if (null != values) {
          String name = f.getName();
          if ((null != name)                   &&
              ((null == exclPrefix) ||
               !(name.startsWith(exclPrefix))) &&
              ((null == filter)         ||
               (filter.contains(name))    )) {
            // Keeps document order and, unlike the map variants, repeats a name that occurs on
            // several fields.
            list.add(new KVEntry(name,
                                 ListUtils.concat(values,
                                                  separator, lastSeparator)));
          }
        }
      }
      return list;
    }
    return null;
  }

  public List getFieldValuesAsList(Set filter,
                                   String separator, String lastSeparator)
  {
    return getFieldValuesAsList(filter, null, separator, lastSeparator);
  }

  public String getFieldValuesAsLabeledText(Set filter, String exclPrefix) {
    // Needs fields to be non-null, since list.size() is called on the result. The label comes from
    // the first field with that name, which must be an A_Field or the cast fails; without a label
    // the field name is used.
    List list = getFieldValuesAsList(filter, exclPrefix, ", ", " & ");
    List result = new ArrayList(list.size());
    Iterator i = list.iterator();
    while(i.hasNext()) {
      Map.Entry e = (Map.Entry)i.next();
      String fieldName = (String)e.getKey();
      String label =  ((A_Field)getFieldByName(fieldName)).getLabel();
      if (label == null) { label = fieldName; }
      result.add(new KVEntry(label, e.getValue()));
    }
    return MapUtils.prettyPrint(result);
  }

  public String getFieldValuesAsText(Set filter, String exclPrefix) {
    // Joins lists with ", " and " & " and pretty-prints the pairs in field order, keyed by field
    // name.
    List list = getFieldValuesAsList(filter, exclPrefix, ", ", " & ");
    return MapUtils.prettyPrint(list);
  }

  public String getFieldValuesAsText(Set filter) {
    return getFieldValuesAsText(filter, null);
  }

  /**
   * Name of the request parameter that marks a submission; isSubmitted needs its value to be
   * exactly "true", and an absent parameter counts as not submitted.
   */
  public String submitCheckField() { return "__submit"; }
  public boolean isSubmitted(HttpServletRequest request) {
    return "true".equals(request.getParameter(submitCheckField()));
  }
  public boolean isNotSubmitted(HttpServletRequest request) {
    return ! isSubmitted(request);
  }

  public String paramEncField() { return "__encch"; }
  /**
   * Marker value sent in the paramEncField parameter; a submitted value that differs from it shows
   * the parameters were decoded with the wrong charset.
   */
  public String paramEncString() { return "\u00e6"; }
  public boolean needsConversion(HttpServletRequest request) {
    boolean retval = false;
    // Conversion is needed only when paramEnc is set and the marker is present but altered; a
    // missing marker never triggers conversion.
    if (null != getParamEnc()) {
      String v = request.getParameter(paramEncField());
      if ((null != v) && (!(paramEncString().equals(v)))) { retval = true; }
    }
    return retval;
  }

  /**
   * Re-encodes each string with enc and decodes the bytes as UTF-8, which undoes UTF-8 input read
   * as enc. For example, "æ" sent as UTF-8 bytes C3 A6 but read as ISO-8859-1 arrives as "Ã¦";
   * getBytes("ISO-8859-1") restores C3 A6 and decoding gives "æ". The array is changed in place,
   * and an unsupported enc leaves that element as it was.
   */
  public String[] paramConversion(String[] values, String enc) {
    if (null != values) {
      for(int i = 0; i < values.length; i++) {
        try {
          values[i] = new String(values[i].getBytes(enc), "UTF-8");
        } catch(UnsupportedEncodingException e) { /* ignore */ }
      }
    }
    return values;
  }

  /**
   * Needs fields to be non-null. Read-only fields keep their values. Every other named field with
   * a value cardinality gets setValues with its parameter, so an absent parameter, such as an
   * unchecked checkbox, clears the field.
   */
  public void collectValues(HttpServletRequest request) {
    String pEnc = getParamEnc();
    boolean convert = needsConversion(request);
    Map params = request.getParameterMap();
    Iterator it = fields.iterator();
    while(it.hasNext()) {
      I_Field f = (I_Field)it.next();
      if (f.isReadOnly()) { continue; }
      int card = f.cardinality();
      String name = null;
      if ((card != I_Field.CARDINALITY_NONE) &&
          (null != (name = f.getName())))    {
        String[] values = null;
        // A submit list's options arrive as separate parameters named name, name.1, name.2 and so
        // on. The first one present wins, and its sent value is replaced by that option's value.
        // For example, options A, B, C under "go" with "go.2" present give C's value. If none is
        // present, the field gets the last lookup's result, which is null when the parameter is
        // absent.
        if (f.tagName().equals(FBTAG_SUBMIT_LIST)) {
          Iterator opts = f.getOptions().iterator();
          int ndx = 0;
          while(opts.hasNext()) {
            Option opt = (Option)opts.next();
            String oname = name + ((0 == ndx) ? "" : ("." + ndx));
            values = (String[])params.get(oname);
            if ((null != values) && (values.length > 0)) {
              if (convert) { values = paramConversion(values, pEnc); }
              values[0] = opt.getValue();
              break;
            }
            ndx++;
          }
        } else {
          values = (String[])params.get(name);
          if (convert && (null != values) && (values.length > 0)) {
            values = paramConversion(values, pEnc);
          }
        }
        f.setValues(values);
      }
    }
  }

  public void setFieldValuesToNull(Set inclFields) {
    // An empty map with overwrite and inclNull clears every listed field, or all named fields when
    // inclFields is null.
    setFieldValuesFromMap(new HashMap(), inclFields, true, true);
  }

  /**
   * Skips unnamed fields, fields outside inclFields and CARDINALITY_NONE fields. Without
   * overwrite, only fields whose value list is null or empty are filled. Map values may be a List,
   * a String[] or a String; any other type fails the String cast.
   */
  public void setFieldValuesFromMap(Map params, Set inclFields,
      boolean overwrite, boolean inclNull)
  {
    if (null != fields) {
      Iterator it = fields.iterator();
      while(it.hasNext()) {
        I_Field f = (I_Field)it.next();
        String name = f.getName();
        if ((null == name) ||
            ((null != inclFields) &&
             (! inclFields.contains(name)))) { continue; }
        int card = f.cardinality();
        if (card == I_Field.CARDINALITY_NONE) { continue; }
        if (overwrite || (f.getValues() == null) ||
            (f.getValues().size() == 0))      {
          Object value = params.get(name);
          if ((null == value) && inclNull) {
            if (card == I_Field.CARDINALITY_ONE) {
              f.setValue(null);
            } else {
              f.setValues((List)null);
            }
          } else {
            if (value instanceof List) {
              f.setValues((List)value);
            } else if (value instanceof String[]) {
              f.setValues((String[])value);
            } else {
              f.setValue((String)value);
            }
          }
        }
      }
    }
  }

  /**
   * Same as setFieldValuesFromMap, but the two flags come in the opposite order, inclNull before
   * overwrite.
   */
  public void setFieldValueMap(Map params, Set inclFields,
      boolean inclNull, boolean overwrite)
  {
    setFieldValuesFromMap(params, inclFields, overwrite, inclNull);
  }

  /**
   * Single fields enter as a String, or as a one-element list when forceLists is set. Multi-valued
   * fields enter as String[] when non-empty, whatever forceLists says, and as null only with
   * inclNull. The continue in the switch moves on to the next field.
   */
  public Map getFieldValueMap(Set inclFields, boolean inclNull,
      boolean forceLists)
  {
    if (null != fields) {
      Map map = new HashMap();
      Iterator it = fields.iterator();
      while(it.hasNext()) {
        I_Field f = (I_Field)it.next();
        String name = f.getName();
        if ((null == name) ||
            ((null != inclFields) &&
             (! inclFields.contains(name)))) { continue; }
        int card = f.cardinality();
        switch(card) {
          case I_Field.CARDINALITY_NONE: continue;
          case I_Field.CARDINALITY_ONE:
            String value = f.getValue();
            if ((null == value) && inclNull) {
              map.put(name, null);
            } else {
              if (forceLists) {
                map.put(name, Collections.singletonList(value));
              } else {
                map.put(name, value);
              }
            }
            break;
          default:
            List values = f.getValues();
            if ((null != values) && (values.size() >= 1)) {
              map.put(name,
                  (String[])values.toArray(new String[values.size()]));
            } else {
              if (inclNull) { map.put(name, null); }
            }
        }
      }
      return map;
    }
    return null;
  }

  /**
   * Works like collectValues but reads String[] values from params, with no read-only skip and no
   * charset conversion. Any other value type fails the cast. Without overwrite, only fields whose
   * value list is null or empty are set.
   */
  public void setFieldValues(Map params, boolean overwrite) {
    Iterator it = fields.iterator();
    while(it.hasNext()) {
      I_Field f = (I_Field)it.next();
      int card = f.cardinality();
      String name = null;
      if ((card != I_Field.CARDINALITY_NONE) &&
          (null != (name = f.getName())))    {
        String[] values = null;
        if (f.tagName().equals(FBTAG_SUBMIT_LIST)) {
          Iterator opts = f.getOptions().iterator();
          int ndx = 0;
          while(opts.hasNext()) {
            Option opt = (Option)opts.next();
            String oname = name + ((0 == ndx) ? "" : ("." + ndx));
            ndx++;
            values = (String[])params.get(oname);
            if ((null != values) && (values.length > 0)) {
              values[0] = opt.getValue();
              break;
            } else if (null != values) {
              values[0] = null;
            }
          }
        } else {
          values = (String[])params.get(name);
        }
        if (overwrite || (f.getValues() == null) ||
            (f.getValues().size() == 0))       {
          f.setValues(values);
        }
      }
    }
  }

  public void setFieldValue(String field, String[] values, boolean overwrite) {
    // Addresses only the first field with that name; unknown names and CARDINALITY_NONE fields are
    // ignored.
    I_Field f = getFieldByName(field);
    if (null != f) {
      int card = f.cardinality();
      if (card == I_Field.CARDINALITY_NONE) { return; }
      if (overwrite || (f.getValues() == null) ||
          (f.getValues().size() == 0))       {
        f.setValues(values);
      }
    }
  }

  public void setFieldValue(String field, String value, boolean overwrite) {
    I_Field f = getFieldByName(field);
    if (null != f) {
      int card = f.cardinality();
      if (card == I_Field.CARDINALITY_NONE) { return; }
      // Without overwrite, only a field whose single value is null is filled.
      if (overwrite || (f.getValue() == null)) {
        f.setValue(value);
      }
    }
  }

  /**
   * Returns null both for an unknown name and for a field without values, so the two cases cannot
   * be told apart.
   */
  public String getFieldValue(String field) {
    I_Field f = getFieldByName(field);
    if (null != f) {
      int card = f.cardinality();
      if (card == I_Field.CARDINALITY_NONE) { return null; }
      return f.getValue();
    }
    return null;
  }

  public int validateValues() {
    int errorCnt = 0;
    Iterator it = fields.iterator();
    while(it.hasNext()) {
      I_Field f = (I_Field)it.next();
      int card = f.cardinality();
      if(card == I_Field.CARDINALITY_NONE) { continue; }
      // Clearing first keeps messages from an earlier validation from piling up; the result is the
      // sum of each field's validate() count.
      f.clearErrorMessages();
      errorCnt = errorCnt + f.validate();
    }
    return errorCnt;
  }

  /**
   * Messages keep field order; fields returning null contribute nothing.
   */
  public List collectErrorMessages() {
    List l = new ArrayList();
    Iterator it = fields.iterator();
    while(it.hasNext()) {
      I_Field f = (I_Field)it.next();
      int card = f.cardinality();
      if(card == I_Field.CARDINALITY_NONE) { continue; }
      List e = f.getErrorMessages();
      if (null != e) {
        l.addAll(e);
      }
    }
    return l;
  }
  
  public void populateFromRecord(I_Record record, boolean overwrite) {
    Iterator it = fields.iterator();
    while(it.hasNext()) {
      I_Field f = (I_Field)it.next();
      int card = f.cardinality();
      String name = null;
      if ((card != I_Field.CARDINALITY_NONE) &&
          (null != (name = f.getName())))    {
        // Record fields are looked up by the form field's name through the record's factory; names
        // with no record field are skipped.
        RecordField rf = record.factory().getField(name);
        if (null == rf) {
          continue;
        }
        String value = record.stringValueForField(rf);
        // Uses single-value access even for multi-valued fields. Without overwrite, only fields
        // whose value is null are filled.
        if (overwrite || (f.getValue() == null)) {
          f.setValue(value);
        }
      }
    }
  }

  public void pushToRecord(I_Record record) throws ParseException {
    Iterator it = fields.iterator();
    while(it.hasNext()) {
      I_Field f = (I_Field)it.next();
      int card = f.cardinality();
      String name = null;
      if ((card != I_Field.CARDINALITY_NONE) &&
          (null != (name = f.getName())))    {
        String value = f.getValue();
        RecordField rf = record.factory().getField(name);
        if (null == rf) {
          continue;
        }
        // A ParseException stops the loop at this field, and fields earlier in the list have
        // already been written to the record.
        record.takeStringValueForField(rf, value);
      }
    }
  }

  // convenience methods
  public String toString() { return toXML(true); }

  /**
   * Writes ident, each field's own XML (including current values when inclVal is set), the layout
   * and paramEnc, in that order.
   */
  public String toXML(boolean inclVal) {
    StringBuffer b = new StringBuffer();

    b.append("\n<form>");
    if (null != getIdent()) {
      b.append(
          "\n    <" + FBTAG_IDENT +
          ">" + getIdent() + "</" + FBTAG_IDENT + ">");
    }

    if (null != getFields()) {
      b.append("\n    <" + FBTAG_FIELDS + ">");
      Iterator it = getFields().iterator();
      while(it.hasNext()) {
        I_Field f = (I_Field)it.next();
        b.append(f.toXML(PP_INDENT + PP_INDENT, inclVal));
      }
      b.append("\n    </" + FBTAG_FIELDS + ">");
    }

    if (null != getLayout()) {
      b.append(getLayout().toXML("  "));
    }
    
    if (null != getParamEnc()) {
      b.append(
          "\n    <" + FBTAG_PARAM_ENC +
          ">" + getParamEnc() + "</" + FBTAG_PARAM_ENC + ">"
      );
    }

    b.append("\n</form>");

    return b.toString();
  }

  public String toHTML() throws UnknownFieldRenderException {
    // Delegates entirely to the registered form render, which fails with NullPointerException if
    // the constructor could not register one.
    return getFormRender().render(this);
  }

  // XML reading / parsing
  protected void parseForm(Node root) {
    // Only element children of the root are looked at, and unrecognised names are ignored. A
    // repeated ident or paramEnc replaces the earlier one, while a repeated fields element appends
    // more fields.
    Node child = root.getFirstChild();
    for(; null != child; child = child.getNextSibling()) {
      short nt = child.getNodeType();
      switch(nt) {
        case Node.ELEMENT_NODE:
          String nn = child.getNodeName();
          if        (nn.equals(FBTAG_IDENT      )) {
            setIdent(collectText(child));
          } else if (nn.equals(FBTAG_READONLY   )) {
            setReadOnly(collectText(child));
          } else if (nn.equals(FBTAG_FIELDS     )) {
            parseFields(child);
          } else if (nn.equals(FBTAG_LAYOUT     )) {
            setLayout(new Layout(null, child));
          } else if (nn.equals(FBTAG_PARAM_ENC  )) {
            setParamEnc(collectText(child));
          }
      }
    }
  }

  /**
   * Maps each child element to a field class, each built with this form as its owner and appended
   * in document order. text and password share InputField with a type string, and submit, reset
   * and button share ButtonField. Other elements, such as banner or group, are ignored.
   */
  protected void parseFields(Node fields) {
    NodeList nl = fields.getChildNodes();
    int len = nl.getLength();
    for(int i = 0; i < len; i++) {
      Node field = nl.item(i);
      short ft = field.getNodeType();
      switch(ft) {
        case Node.ELEMENT_NODE:
          String fn = field.getNodeName();
          if        (fn.equals(FBTAG_RAW        )) {
            addField(new RawField(this, field));
          } else if (fn.equals(FBTAG_MESSAGE    )) {
            addField(new MessageField(this, field));
          } else if (fn.equals(FBTAG_TEXT       )) {
            addField(new InputField(this, field, "text"));
          } else if (fn.equals(FBTAG_HIDDEN     )) {
            addField(new HiddenField(this, field));
          } else if (fn.equals(FBTAG_PASSWORD   )) {
            addField(new InputField(this, field, "password"));
          } else if (fn.equals(FBTAG_TEXTAREA   )) {
            addField(new TextAreaField(this, field));
          } else if (fn.equals(FBTAG_CHECK      )) {
            addField(new CheckBoxField(this, field));
          } else if (fn.equals(FBTAG_RADIO      )) {
            addField(new RadioList(this, field));
          } else if (fn.equals(FBTAG_POPUP      )) {
            addField(new PopUpList(this, field));
          } else if (fn.equals(FBTAG_PRIVATE    )) {
            addField(new PrivateField(this, field));
          } else if (fn.equals(FBTAG_SELECTLIST )) {
            addField(new SelectList(this, field));
          } else if (fn.equals(FBTAG_CHECKLIST  )) {
            addField(new CheckList(this, field));
          } else if (fn.equals(FBTAG_SUBMIT_LIST)) {
            addField(new SubmitList(this, field));
          } else if (fn.equals(FBTAG_SUBMIT)) {
            addField(new ButtonField(this, field, "submit"));
          } else if (fn.equals(FBTAG_RESET)) {
            addField(new ButtonField(this, field, "reset"));
          } else if (fn.equals(FBTAG_BUTTON)) {
            addField(new ButtonField(this, field, "button"));
          }
      }
    }
  }
}
