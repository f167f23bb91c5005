/*
 * Single-condition clause that renders "column operator ?" and carries exactly one value and one
 * field, so it counts as one parameter for positional binding.
 */
package com.fenvolia.records;

import java.util.Collections;
import java.util.List;

public class GenericClause extends A_Clause {
    
    RecordField field;
    String operator;
    Object value;
    
    public GenericClause() {
    }
    
    public GenericClause(RecordFactory factory, String field, String operator, Object value) {
        this(factory.getField(field), operator, value);
    }
    
    public GenericClause(RecordField field, String operator, Object value) {
        this();
        init(field, operator, value);
    }
    
    public void init(RecordField field, String operator, Object value) {
        this.field = field;
        this.operator = operator;
        this.value = value;
    }
    
    public int cardinality() {
        return 1;
    }
    
    public Object getValue() {
        return value;
    }
    
    public List getValues() {
        return Collections.singletonList(value);
    }
    
    public RecordField getField() {
        return field;
    }
    
    public List getFields() {
        return Collections.singletonList(field);
    }
    
    public String toSQL() {
        // Example: column "age" with operator ">=" renders "age >= ?"; the value is not put into
        // the SQL but is returned through getValue for binding.
        return field.getColumn() + " " + operator + " ?";
    }
}
