/*
 * Extends MapRecord so each value access first looks for a public JavaBean-style accessor on the
 * runtime class, and falls back to the plain map storage when none exists. A field name such as
 * "title" maps to getTitle() and setTitle(T), found by reflection, so subclasses add typed
 * properties just by declaring those methods. Reads and writes through the Map interface (get,
 * put, keySet, values) are routed the same way, with known factory fields taking priority over
 * other getters. The factory must be set by a constructor or init before any lookup, since every
 * path goes through it.
 */
package com.fenvolia.records;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GenericRecord extends MapRecord
{
    static final long serialVersionUID = 1L;

    // constructors
    public GenericRecord()
    {
        super();
    }

    /**
     * Binds the factory without fetching, so the record stays new until it is saved or fetched.
     */
    public GenericRecord(RecordFactory factory)
    {
        this();
        init(factory);
    }

    /**
     * Parses the text id with the ident field's fromString and then fetches the stored row into
     * this record, which marks it as not new; a parse failure throws before any fetch happens.
     */
    public GenericRecord(RecordFactory factory, String id) throws ParseException, RecordException
    {
        this();
        init(factory, factory.getIdentField().fromString(id));
    }

    public GenericRecord(RecordFactory factory, Object id) throws RecordException
    {
        this();
        init(factory, id);
    }

    /**
     * Builds the setter name by upper-casing the first letter, so the field name must be
     * non-empty; for "title" it looks up a public setTitle taking exactly the field's declared
     * class. Without such a setter the value goes through MapRecord's null-removal and type check
     * into the map. Any other reflection failure, including an exception thrown by the setter, is
     * rethrown as IllegalArgumentException carrying only that exception's text.
     */
    public void takeValueForField(RecordField field, Object value)
    {
        String methodName = "set" + field.getName().substring(0,1).toUpperCase()
                                  + field.getName().substring(1);
        try
        {
            Method method = getClass().getMethod(methodName, new Class[] { field.fieldClass() });
            method.invoke(this, new Object[] { value });
        }
        catch (NoSuchMethodException e)
        {
            super.takeValueForField(field, value);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException(getClass().getName()
                + " takeValueForField(): field=\"" + field.getName() + "\""
                + " threw: " + e);
        }
    }

    /**
     * Mirrors takeValueForField with a no-argument public getter such as getTitle(); when none
     * exists the value is read from the map under the field name.
     */
    public Object valueForField(RecordField field)
    {
        String methodName = "get" + field.getName().substring(0,1).toUpperCase()
                                  + field.getName().substring(1);
        try
        {
            Method method = getClass().getMethod(methodName, new Class[] {} );
            return method.invoke(this, new Object[] {});
        }
        catch (NoSuchMethodException e)
        {
            return super.valueForField(field);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException(getClass().getName()
                + " valueForField(): field=\"" + field.getName() + "\""
                + " threw: " + e);
        }
    }

    /**
     * Applies only non-null String values for keys the factory knows, each parsed by the field's
     * fromString and stored through takeValueForField so setters still run; other entries are
     * skipped, and a non-String key throws ClassCastException.
     */
    public void takeValuesFromMap(Map values)
        throws ParseException
    {
        if (values == null) { return; }
        for (Iterator iterator = values.entrySet().iterator(); iterator.hasNext(); )
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            String key = (String)entry.getKey();
            RecordField field = factory.getField(key);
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

    /**
     * Resolution order: a null key reads the raw map entry, a known field name goes through
     * valueForField, and any other name tries a public getter, so a key "total" can reach a
     * computed getTotal(); otherwise the raw map entry is returned.
     */
    public Object get(Object key)
    {
        if (key == null)
        {
            return super.get(null);
        }
        String name = key.toString();

        RecordField field = factory.getField(name);
        if (field != null)
        {
            return valueForField(field);
        }

        String methodName = "get" + name.substring(0,1).toUpperCase()
                                  + name.substring(1);
        try
        {
            Method method = getClass().getMethod(methodName, new Class[] {} );
            return method.invoke(this, new Object[] {});
        }
        catch (NoSuchMethodException e)
        {
            return super.get(name);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException(getClass().getName()
                + " get(): key=\"" + name + "\""
                + " threw: " + e);
        }
    }

    /**
     * Returns the previous value as get would report it. Known fields are written with
     * takeValueForField; other names try a setter matched by the value's exact runtime class,
     * because getMethod does not match supertypes, so a setter declared for Object or an interface
     * is not found and the value lands in the map.
     */
    public Object put(Object key, Object value)
    {
        if (key == null)
        {
            return super.put(null, value);
        }
        String name = key.toString();

        RecordField field = factory.getField(name);
        if (field != null)
        {
            Object old = valueForField(field);
            takeValueForField(field, value);
            return old;
        }

        if (value == null)
        {
            // A null has no class to look a setter up by, so it goes into the map.
            return super.put(name, value);
        }
        String methodName = "set" + name.substring(0,1).toUpperCase()
                                  + name.substring(1);
        try
        {
            Method method = getClass().getMethod(methodName, new Class[] { value.getClass() });
            // Read before invoking the setter so the old value can be returned.
            Object old = get(name);
            method.invoke(this, new Object[] { value });
            return old;
        }
        catch (NoSuchMethodException e)
        {
            return super.put(name, value);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException(getClass().getName()
                + " put(): key=\"" + name + "\""
                + " threw: " + e);
        }
    }

    /**
     * Keys come from the factory's field map, not from the stored entries, so names stored by put
     * outside the field set are not listed here or in values().
     */
    public Set keySet()
    {
        return factory.getFields().keySet();
    }

    public Collection values()
    {
        Set keys = keySet();
        // Each value goes through get, so getters supply values just as for single lookups, in
        // keySet iteration order.
        ArrayList vals = new ArrayList(keys.size());
        for (Iterator fields = keys.iterator(); fields.hasNext(); )
        {
            vals.add(get(fields.next()));
        }
        return vals;
    }
}
