/*
 * Order term whose direction is a string supplied by the caller and appended after a space, so
 * "asc" with column "name" gives "name asc".
 */
package com.fenvolia.records;

public class GenericOrderBy extends A_OrderBy {
    
    String direction;
    
    public GenericOrderBy() {
    }
    
    public GenericOrderBy(RecordFactory factory, String field, String direction) {
        super(factory, field);
        this.direction = direction;
    }
    
    public GenericOrderBy(RecordField field, String direction) {
    	super(field);
    	this.direction = direction;
    }
   
    public String direction() {
        return " " + direction;
    }
}
