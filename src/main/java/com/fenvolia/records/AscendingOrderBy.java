/*
 * Order term that appends " asc" to the field's column; the leading space separates it from the
 * column name.
 */
package com.fenvolia.records;

public class AscendingOrderBy extends A_OrderBy {
    
    public AscendingOrderBy() {
    }
    
    public AscendingOrderBy(RecordFactory factory, String field) {
        super(factory, field);
    }
    
    public AscendingOrderBy(RecordField field) {
    	super(field);
    }
   
    public String direction() {
        return " asc";
    }
}
