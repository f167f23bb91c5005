/*
 * Renders one ORDER BY term as the field's column followed by a direction from the subclass, for
 * example "name asc".
 */
package com.fenvolia.records;

public abstract class A_OrderBy {
    
    RecordField field;
    
    public A_OrderBy() {
    }
    
    public A_OrderBy(RecordFactory factory, String field) {
        this(factory.getField(field));
    }
    
    public A_OrderBy(RecordField field) {
        this();
        init(field);
    }
    
    public void init(RecordField field) {
        this.field = field;
    }
   
    public abstract String direction();
    
    public String toSQL() {
        // The field must already be set through a constructor or init.
        return field.getColumn() + direction();
    }
    
    public String toString() {
        return toSQL();
    }
}
