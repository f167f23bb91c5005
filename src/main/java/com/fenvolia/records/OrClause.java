package com.fenvolia.records;

import java.util.List;

/**
 * A group clause that supplies " or " as the divider between its operands.
 */
public class OrClause extends A_GroupClause
{
    // constructors
    public OrClause()
    {
        super();
    }

    public OrClause(List operands)
    {
        super(operands);
    }

    // generate divider for this clause type
    public String divider()
    {
        return " or ";
    }
}
