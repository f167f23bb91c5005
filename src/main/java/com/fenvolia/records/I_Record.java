/*
 * Declares the record contract that MapRecord implements: binding to a RecordFactory, optional
 * fetch by id, tracking new versus saved state, and reading or writing values by field, by name,
 * as strings, or as boolean and int.
 */
package com.fenvolia.records;

import java.text.ParseException;

public interface I_Record
{
    // initializer
    void init(RecordFactory factory);
    void init(RecordFactory factory, Object id)
           throws RecordException;

    // accessors
    RecordFactory factory();
    boolean isNew();
    void saved();
    void fetched();

    boolean hasField(String fieldName);

    void takeValueForField(RecordField field, Object value);
    Object valueForField(RecordField field);

    void takeValueForKey(String key, Object value);
    Object valueForKey(String key);

    void takeStringValueForKey(String key, String value) throws ParseException;
    void takeStringValueForField(RecordField field, String value) throws ParseException;
    String stringValueForKey(String key);
    String stringValueForField(RecordField field);

    boolean booleanValueForKey(String key);
    int intValueForKey(String key);
}
