/*
 * Provides one shared marker object, nullValue, whose text form is "-Null-".
 */
package com.fenvolia.records;

public final class NullValue
{
    public static NullValue nullValue = new NullValue();

    public String toString()
    {
        return "-Null-";
    }
}
