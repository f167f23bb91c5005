/*
 * Combines child clauses into one parenthesised SQL group joined by a divider that a subclass
 * supplies. The children's values and fields are flattened in the same order as their placeholders
 * appear in the SQL, so callers can bind parameters by position.
 */
package com.fenvolia.records;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class A_GroupClause extends A_Clause {
    
    List operands;
    
    public abstract String divider();
    
    public A_GroupClause() {
        init(null);
    }
    
    public A_GroupClause(List operands) {
        init(operands);
    }
    
    public void init(List operands) {
        if (operands != null) {
            // The given list is copied, so later changes to the caller's list do not affect this
            // group.
            this.operands = new ArrayList(operands);
        } else {
            this.operands = new ArrayList();
        }
    }
    
    public void addClause(A_Clause c) {
        operands.add(c);
    }
    public void addClauses(List c) {
        operands.addAll(c);
    }
    
    /**
     * Cardinality is the sum over the children; for example, two simple clauses and one empty
     * group give 2.
     */
    public int cardinality() {
        Iterator i = operands.iterator();
        int c = 0;
        while (i.hasNext()) {
            c += ((A_Clause)i.next()).cardinality();
        }
        return c;
    }
    
    public Object getValue() {
        // Throws IndexOutOfBoundsException when no child contributes a value.
        return getValues().get(0);
    }
    
    public List getValues() {
        Iterator i = operands.iterator();
        List all = new ArrayList();
        while (i.hasNext()) {
            A_Clause c = (A_Clause)i.next();
            // Children with cardinality zero, such as empty groups, add nothing, and nested groups
            // are flattened recursively.
            if (c.cardinality() == 1) {
                all.add(c.getValue());
            } else if (c.cardinality() > 1) {
                all.addAll(c.getValues());
            }
        }
        return all;
    }
    
    public RecordField getField() {
        return (RecordField)getFields().get(0);
    }
    
    public List getFields() {
        Iterator i = operands.iterator();
        List all = new ArrayList();
        while (i.hasNext()) {
            A_Clause c = (A_Clause)i.next();
            if (c.cardinality() == 1) {
                all.add(c.getField());
            } else if (c.cardinality() > 1) {
                all.addAll(c.getFields());
            }
        }
        return all;
    }
    
    public String toSQL() {
        StringBuffer buf = new StringBuffer();
        // An empty group renders as an empty string; otherwise the result looks like "( a = ? and
        // b = ? )".
        if (operands.size() > 0) {
            buf.append("( ");
            Iterator i = operands.iterator();
            while (i.hasNext()) {
                A_Clause c = (A_Clause)i.next();
                buf.append(c.toSQL());
                if (i.hasNext()) {
                    buf.append(divider());
                }
            }
            buf.append(" )");
        }
        return buf.toString();
    }
}
