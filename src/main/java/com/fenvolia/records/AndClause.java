/*
 * Group clause joining its children with SQL AND, for example "( a = ? and b = ? )".
 */
package com.fenvolia.records;

import java.util.List;

public class AndClause extends A_GroupClause {

	public AndClause() { }
		
	public AndClause(List operands) {
		super(operands);
	}

	public String divider() {
		return " and ";
	}
}
