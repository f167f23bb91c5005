/*
 * Abstract SQL condition node: each clause reports how many parameter values and fields it
 * contributes and renders itself as SQL, which toString also returns.
 */
package com.fenvolia.records;

import java.util.List;

public abstract class A_Clause {
    
	public abstract int cardinality();
	public abstract Object getValue();
	public abstract List getValues();
	public abstract RecordField getField();
	public abstract List getFields();
	public abstract String toSQL();
    
	public String toString() {
        return toSQL();
    }
}
