/*
 * Stores a record's field values in the HashMap it extends, keyed by field name, with the
 * RecordFactory supplying the field definitions that every key-based access resolves against.
 * Typed writes are checked against the field's class, string forms are converted through each
 * field's fromString and toString, and isNew tracks whether the record has been fetched or saved.
 * The factory is transient, so a deserialized record has it null and needs init before any lookup.
 */
package com.fenvolia.records;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MapRecord extends HashMap implements I_Record
{
    static final long serialVersionUID = 1L;

    // instance variables
    protected transient RecordFactory factory;
    /**
     * True from construction until fetched() or saved() is called.
     */
    protected boolean isNew = true;

    // constructors
    public MapRecord()
    {
        super();
    }

    public MapRecord(RecordFactory factory)
    {
        this();
        init(factory);
    }

    public MapRecord(RecordFactory factory, String id) throws ParseException, RecordException
    {
        this();
        init(factory, factory.getIdentField().fromString(id));
    }

    public MapRecord(RecordFactory factory, Object id) throws RecordException
    {
        this();
        init(factory, id);
    }

    // initializers and accessors
    public void init(RecordFactory factory)
    {
        this.factory = factory;
    }

    /**
     * Fetches the row for id into this record through the factory, then clears isNew; if
     * fetchRecord throws, isNew keeps its earlier value.
     */
    public void init(RecordFactory factory, Object id)
           throws RecordException
    {
        this.factory = factory;
        factory.fetchRecord(id, this);
        fetched();
    }

    public RecordFactory factory()
    {
        return factory;
    }

    public boolean isNew()
    {
        return isNew;
    }

    public void saved()
    {
        isNew = false;
    }

    public void fetched()
    {
        isNew = false;
    }

    // accessing properties
    public boolean hasField(String fieldName)
    {
        // A name counts as a field only if the factory defines it, whether or not a value is
        // stored.
        return ((factory.getField(fieldName) != null));
    }

    /**
     * A null value deletes the entry instead of storing null, so a cleared field reads back as
     * null and drops out of containsKey. A non-null value must be an instance of the field's class
     * or a subclass, otherwise ClassCastException; an Integer for a String field is rejected. The
     * super calls go straight to HashMap, bypassing any put override in a subclass.
     */
    public void takeValueForField(RecordField field, Object value)
    {
        if (value == null)
        {
            super.remove(field.getName());
        }
        else if (! field.fieldClass().isInstance(value))
        {
            throw new ClassCastException("MapRecord takeValueForKey(): value class was "
                + "\"" + value.getClass().getName() + "\""
                + ", field \"" + field.getName() + "\""
                + " expects \"" + field.fieldClass().getName() + "\"");
        }
        else
        {
            super.put(field.getName(), value);
        }
    }

    public Object valueForField(RecordField field)
    {
        return super.get(field.getName());
    }

    /**
     * Rejects a null or unknown key with IllegalArgumentException, then delegates to the
     * field-based method, which a subclass may override.
     */
    public void takeValueForKey(String key, Object value)
    {
        RecordField field;
        if ((key == null) || ((field = factory.getField(key)) == null))
        {
            throw new IllegalArgumentException("MapRecord takeValueForKey(): "
                + "Unknown field=\"" + key + "\"");
        }
        takeValueForField(field, value);
    }

    public Object valueForKey(String key)
    {
        RecordField field;
        if ((key == null) || ((field = factory.getField(key)) == null))
        {
            throw new IllegalArgumentException("MapRecord valueForKey(): "
                + "Unknown field=\"" + key + "\"");
        }
        return valueForField(field);
    }


    // populating values from strings
    public void takeStringValueForKey(String key, String value)
        throws ParseException
    {
        RecordField field;
        if ((key == null) || ((field = factory.getField(key)) == null))
        {
            throw new IllegalArgumentException("MapRecord takeStringValueForKey(): "
                + "Unknown field=\"" + key + "\"");
        }
        takeStringValueForField(field, value);
    }

    public void takeStringValueForField(RecordField field, String value)
        throws ParseException
    {
        // A parse error from fromString propagates as ParseException before anything is stored.
        takeValueForField(field, field.fromString(value));
    }

    public String stringValueForKey(String key)
    {
        RecordField field;
        if ((key == null) || ((field = factory.getField(key)) == null))
        {
            throw new IllegalArgumentException("MapRecord stringValueForKey(): "
                + "Unknown field=\"" + key + "\"");
        }
        return stringValueForField(field);
    }

    public String stringValueForField(RecordField field)
    {
        return field.toString(valueForField(field));
    }


    // typed accessors
    public boolean booleanValueForKey(String key)
    {
        // An unset field reads as null and makes booleanValue() throw NullPointerException, and a
        // value of another class throws ClassCastException; intValueForKey behaves the same way.
        Boolean value = (Boolean)valueForKey(key);
        return value.booleanValue();
    }

    public int intValueForKey(String key)
    {
        Integer value = (Integer)valueForKey(key);
        return value.intValue();
    }

    /**
     * convenience: toString() returns values for each property
     */
    public String toString()
    {
        // Lists fields in the factory's map iteration order, reading through valueForField so
        // subclass getters are reflected, after the instance class and the isNew flag.
        StringBuffer buf = new StringBuffer(factory.getInstanceClass()
                                          + " (isNew=" + isNew() + ")"
                                          + " - fields:\n");
        for (Iterator keys = factory.getFields().keySet().iterator(); keys.hasNext(); )
        {
            RecordField field = (RecordField)factory.getFields().get(keys.next());
            buf.append(field.getName() + "=[" + valueForField(field) + "]\n");
        }

        return buf.toString();
    }

    /**
     * convenience: populate properties from given Map
     */
    public void takeValuesFromMap(Map values)
        throws ParseException
    {
        // Applies only non-null String values for known fields and silently skips every other
        // entry.
        if (values == null) { return; }
        for (Iterator iterator = values.entrySet().iterator(); iterator.hasNext(); )
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            RecordField field = factory.getField((String)entry.getKey());
            if (field != null)
            {
                Object val = entry.getValue();
                if ((val != null) && (val instanceof String))
                {
                    takeStringValueForField(field, (String)val);
                }
            }
        }
    }
}
