/*
 * Builds MySQL statement text for the factory's table from its field definitions, with ?
 * placeholders for values. Each fixed statement is built on first request and cached in its field,
 * so later changes to the factory's fields are not reflected. Column order follows iteration over
 * the factory's field map, and callers binding parameters must use that same order; in update and
 * delete the ident column is the last parameter.
 */
package com.fenvolia.records;

import java.util.Iterator;
import java.util.List;

public class MySQLGenerator
{
    private RecordFactory factory;
    private String selectAllSQL;
    private String selectIdSQL;
    private String selectOrderSQL;
    private String selectCountSQL;
    private String updateEntrySQL;
    private String deleteEntrySQL;
    private String insertEntrySQL;

    public MySQLGenerator(RecordFactory factory)
    {
        this.factory = factory;
    }

    // SELECT statements
    public String selectAllSQL()
    {
        if (selectAllSQL == null)
        {
            StringBuffer buf = new StringBuffer();
            buf.append("select ");
            for (Iterator iterator = factory.getFields().keySet().iterator(); iterator.hasNext(); )
            {
                RecordField rf = factory.getField((String)iterator.next());
                // Example: fields mapped to columns name and age on table people give "select
                // name, age from people"; a comma is added only while more fields remain.
                buf.append(rf.getColumn() + (iterator.hasNext() ? ", " : ""));
            }
            buf.append(" from " + factory.getTableName());
            selectAllSQL = buf.toString();
        }
        return selectAllSQL;
    }

    /**
     * Not cached, since the clause and ordering vary per call; with both null it returns the
     * cached base string. orderBy is either a single A_OrderBy or a List of them joined with
     * commas.
     */
    public String selectAllSQL(A_Clause whereClause,
                               Object orderBy)
    {
        if ((whereClause == null) && (orderBy == null))
        {
            return selectAllSQL();
        }
        StringBuffer buf = new StringBuffer(selectAllSQL());
        if (whereClause != null)
        {
            buf.append(" where " + whereClause.toSQL());
        }
        if (orderBy != null)
        {
            buf.append(" order by ");
            if (orderBy instanceof A_OrderBy)
            {
                buf.append(((A_OrderBy)orderBy).toSQL());
            }
            else if (orderBy instanceof List)
            {
                for (Iterator iterator = ((List)orderBy).iterator(); iterator.hasNext(); )
                {
                    // Each list element is cast to A_OrderBy, so another element type throws
                    // ClassCastException.
                    buf.append(((A_OrderBy)iterator.next()).toSQL());
                    if (iterator.hasNext())
                    {
                        buf.append(", ");
                    }
                }
            }
        }
        return buf.toString();
    }

    public String selectIdSQL()
    {
        if (selectIdSQL == null)
        {
            // Reuses the cached select and restricts it to one row by the ident column, which is
            // bound as the single parameter.
            selectIdSQL = selectAllSQL() + " where "
                        + factory.getIdentField().getColumn() + " = ?";
        }
        return selectIdSQL;
    }

    public String selectOrderSQL()
    {
        if (selectOrderSQL == null)
        {
            selectOrderSQL = selectAllSQL() + " order by ? desc";
        }
        return selectOrderSQL;
    }

    public String selectCountSQL()
    {
        if (selectCountSQL == null)
        {
            // Counts every row in the table; no where clause is applied.
            selectCountSQL = "select count(*)"
                           + " from " + factory.getTableName();
        }
        return selectCountSQL;
    }

    // UPDATE statement
    public String updateEntrySQL()
    {
        if (updateEntrySQL == null)
        {
            StringBuffer buf = new StringBuffer();
            buf.append("update " + factory.getTableName() + " set ");
            boolean first = true;
            for (Iterator iterator = factory.getFields().keySet().iterator(); iterator.hasNext(); )
            {
                RecordField rf = factory.getField((String)iterator.next());
                // Compared by reference; the ident field is left out of the set list because it is
                // bound in the where clause instead. Example: fields id, title and body with id as
                // ident give "update t set title = ?, body = ? where id = ?".
                if (rf != factory.getIdentField())
                {
                    // separator goes before each column after the first, so a trailing ident field leaves no dangling comma
                    buf.append((first ? "" : ", ") + rf.getColumn() + " = ?");
                    first = false;
                }
            }
            buf.append(" where " + factory.getIdentField().getColumn() + " = ?");
            updateEntrySQL = buf.toString();
        }
        return updateEntrySQL;
    }

    // DELETE statement
    public String deleteEntrySQL()
    {
        if (deleteEntrySQL == null)
        {
            deleteEntrySQL = "delete"
                           + " from " + factory.getTableName()
                           + " where " + factory.getIdentField().getColumn() + " = ?";
        }

        return deleteEntrySQL;
    }

    // INSERT statement
    public String insertEntrySQL()
    {
        if (insertEntrySQL == null)
        {
            StringBuffer buf = new StringBuffer();
            buf.append("insert into " + factory.getTableName() + " (");
            for (Iterator iterator = factory.getFields().keySet().iterator(); iterator.hasNext(); )
            {
                RecordField rf = factory.getField((String)iterator.next());
                buf.append(rf.getColumn() + (iterator.hasNext() ? ", " : ""));
            }
            buf.append(") values (");
            buf.append("?");
            // One ? per field: the first is appended before the loop and the loop adds size minus
            // one more, so three fields give "values (?, ?, ?)"; unlike update, the ident column
            // is included.
            for (int j = 0, cnt = factory.getFields().size() - 1; j < cnt; j++)
            {
                buf.append(", ?");
            }
            buf.append(")");

            insertEntrySQL = buf.toString();
        }
        return insertEntrySQL;
    }
}
