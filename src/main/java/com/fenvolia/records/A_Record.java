/*
 * Base record bound to a RecordFactory that supplies field definitions and fetching. Subclasses
 * store values through takeValueForField and valueForField. This class resolves field names,
 * converts string values through each field's parse and format methods, and tracks whether the
 * record has been saved or fetched yet.
 */
package com.fenvolia.records;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class A_Record implements I_Record {

    protected RecordFactory factory;
    /**
     * Starts true and becomes false once the record is fetched or saved; nothing in this class
     * sets it back to true.
     */
    protected boolean isNew = true;
    
    public A_Record() { }
    
    public A_Record(RecordFactory factory) {
        this();
        init(factory);
    }
    
    public A_Record(RecordFactory factory, String id) throws RecordException, ParseException {
        this();
        // The identifier field parses the string id first, so a malformed id raises ParseException
        // before any fetch.
        init(factory, factory.getIdentField().fromString(id));
    }

    public A_Record(RecordFactory factory, Object id) throws RecordException {
        this();
        init(factory, id);
    }

    public void init(RecordFactory factory) {
       this.factory = factory;
    }

    public void init(RecordFactory factory, Object id) throws RecordException {
       this.factory = factory;
       // fetchRecord fills this record, and fetched runs only if that call does not throw, so a
       // failed fetch leaves isNew true.
       factory.fetchRecord(id, this);
       fetched();
    }
    
    public RecordFactory factory() {
        return factory;
    }
    
    public boolean isNew() {
        return this.isNew;
    }
    
    public void saved() {
        this.isNew = false;
    }
    
    public void fetched() {
        this.isNew = false;
    }
    
    public boolean hasField(String fieldName) {
        return factory.getField(fieldName) != null;
    }
    
    abstract public void takeValueForField(RecordField field, Object value);
    abstract public Object valueForField(RecordField field);
    
    public void takeValueForKey(String fieldName, Object value) {
        RecordField field;
        // A null name, or one the factory does not know, throws IllegalArgumentException instead
        // of reaching the subclass.
        if (fieldName == null || (field = factory.getField(fieldName)) == null) {
            throw new IllegalArgumentException("GenericRecord takeValueForKey(): Unknown field=\""+fieldName+"\"");
        }
        takeValueForField(field, value);
    }
    
    public Object valueForKey(String fieldName) {
        RecordField field;
        if (fieldName == null || (field = factory.getField(fieldName)) == null) {
            throw new IllegalArgumentException("GenericRecord valueForKey(): Unknown field=\""+fieldName+"\"");
        }
        return valueForField(field);
    }

    public void takeStringValueForKey(String fieldName, String value) throws ParseException {
        RecordField field;
        if (fieldName == null || (field = factory.getField(fieldName)) == null) {
            throw new IllegalArgumentException("GenericRecord takeStringValueForKey(): Unknown field=\""+fieldName+"\"");
        }
        takeStringValueForField(field, value);
    }

    public void takeStringValueForField(RecordField field, String value) throws ParseException {
        // The text is converted before storage, so bad text throws ParseException and the previous
        // value stays in place.
        takeValueForField(field, field.fromString(value));
    }

    public String stringValueForKey(String fieldName) {
        RecordField field;
        if (fieldName == null || (field = factory.getField(fieldName)) == null) {
            throw new IllegalArgumentException("GenericRecord stringValueForKey(): Unknown field=\""+fieldName+"\"");
        }
        return stringValueForField(field);
    }

    public String stringValueForField(RecordField field) {
        return field.toString(valueForField(field));
    }
    
    public boolean booleanValueForKey(String fieldName) {
        // Casts directly, so a null value throws NullPointerException and a value of another type
        // throws ClassCastException.
        Boolean o = (Boolean)valueForKey(fieldName);
        return o.booleanValue();
    }

    public int intValueForKey(String fieldName) {
        Integer o = (Integer)valueForKey(fieldName);
        return o.intValue();
    }

    public String toString() {
        // Walks the factory's field map, writing NULL for null values; lines appear in that map's
        // iteration order.
        StringBuffer buf = new StringBuffer(factory.getInstanceClass()+" (isNew="+isNew()+") - fields:\n");
        Iterator keys = factory.getFields().keySet().iterator();
        while (keys.hasNext()) {
            RecordField field = (RecordField)factory.getFields().get(keys.next());
            Object o = valueForField(field);
            if (o == null) {
                buf.append(field.getName()+"=NULL\n");
            } else {
                buf.append(field.getName()+"=["+o+"]\n");
            }
        }
        return buf.toString();
    }
    
    public Map toMap() {
        // Builds a new HashMap keyed by field name on each call; null values are kept as entries.
        Map m = new HashMap();
        Iterator keys = factory.getFields().keySet().iterator();
        while (keys.hasNext()) {
            RecordField field = (RecordField)factory.getFields().get(keys.next());
            m.put(field.getName(), valueForField(field));
        }
        return m;
    }
}
