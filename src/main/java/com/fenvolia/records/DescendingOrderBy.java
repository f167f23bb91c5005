/*
 * Order term that appends " desc" to the field's column, so a column "created" renders as "created
 * desc".
 */
package com.fenvolia.records;

public class DescendingOrderBy extends A_OrderBy {
    
    public DescendingOrderBy() {
    }
    
    public DescendingOrderBy(RecordFactory factory, String field) {
        super(factory, field);
    }
    
    public DescendingOrderBy(RecordField field) {
    	super(field);
    }
   
    public String direction() {
        return " desc";
    }
}
