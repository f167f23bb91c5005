/*
 * Represents a SQL condition that tests one field's column for NULL or NOT NULL and reports no
 * values.
 */
package com.fenvolia.records;

import java.util.List;

public class NullClause extends A_Clause
{
    /** IS_NOT_NULL will generate [fieldName] is not NULL */
    public static boolean IS_NOT_NULL = false;
    /** IS_NULL will generate [fieldName] is NULL */
    public static boolean IS_NULL = true;

    // instance variables
    RecordField field;
    /**
     * True gives "is NULL" and false gives "is not NULL", matching IS_NULL and IS_NOT_NULL.
     */
    boolean isNull;

    // constructors
    public NullClause()
    {
        super();
    }

    public NullClause(RecordFactory factory, String field, boolean isNull)
    {
        // The name must be known to the factory, since toSQL reads the field's column.
        this(factory.getField(field), isNull);
    }

    public NullClause(RecordField field, boolean isNull)
    {
        this();
        init(field, isNull);
    }

    public void init(RecordField field, boolean isNull)
    {
        this.field = field;
        this.isNull = isNull;
    }

    // virtual methods
    public int cardinality()
    {
        // Zero because the generated SQL has no placeholder; the value and field accessors below
        // likewise return null.
        return 0;
    }

    public Object getValue()
    {
        return null;
    }

    public List getValues()
    {
        return null;
    }

    public RecordField getField()
    {
        return null;
    }

    public List getFields()
    {
        return null;
    }

    public String toSQL()
    {
        // Example: column deleted_at with isNull true gives "deleted_at is NULL".
        return field.getColumn() + (isNull ? " is NULL" : " is not NULL");
    }
}
