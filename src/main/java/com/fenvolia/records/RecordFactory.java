/*
 * Maps records to database rows using an entity description read from XML. parseEntityFactory
 * walks a DOM element and fills a factory's name, table, class, version, ident scheme, bag column
 * and fields, then resolves the ident field by name; collectText supplies the text of each element
 * or attribute. The fields map is sorted by field name, and that order fixes the parameter and
 * column positions used when binding statements and reading result sets. The fetch, delete and
 * save methods each open a connection named by getPoolName, build SQL through the MySQLGenerator
 * made in the constructor, bind values through RecordField and close everything in finally.
 * Factories can be registered by name in a shared static map.
 */
package com.fenvolia.records;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RecordFactory
{
	
  public static final String TAG_BAG_COL        = "bag";
  public static final String TAG_CLASS          = "class";
  public static final String TAG_COLUMN         = "column";
  public static final String TAG_ENTITY         = "entity";
  public static final String TAG_FIELD          = "field";
  public static final String TAG_FIELDS         = "fields";
  public static final String TAG_IDENT          = "ident";
  public static final String TAG_NAME           = "name";
  public static final String TAG_TABLE          = "table";
  public static final String TAG_TYPE           = "type";
  
  public static final String ATTR_SCHEME        = "scheme";
  public static final String ATTR_VERS          = "version";
  
  public static final String REC_ID_SCHEME_SEQ  = "sequence";
  public static final String REC_ID_SCHEME_UUID = "uuid";
  public static final String REC_ID_SCHEME_RAND = "random";
  public static final String REC_ID_SCHEME_NONE = "none";
  
  public static final String FILE_EXT           = ".rec.xml";
  
  /**
   * Registry shared by all threads; both accessors are synchronized on the class. getFactory
   * returns null for a name never set, and a second setFactory under the same name replaces the
   * first.
   */
  private static HashMap entityFactories        = new HashMap();

  public static synchronized RecordFactory getFactory(String name) {
	  return (RecordFactory)entityFactories.get(name);
  }
  
  public static synchronized void setFactory(String name, RecordFactory factory) {
	  entityFactories.put(name, factory);
  }
  
  /**
   * Fills the given factory from an entity element. Only the version attribute of the root is
   * read, and other attributes are ignored. setInstanceClass loads the class by name, so an
   * unknown class name ends the parse with ClassNotFoundException.
   */
  protected static void parseEntityFactory(RecordFactory factory, Node root) throws ClassNotFoundException {
    NamedNodeMap    attrs   = root.getAttributes();
    for (int i=0; i<attrs.getLength(); i++) {
      Node     attr  = attrs.item(i);
      String   an    = attr.getNodeName();
      
      if (an.equals(ATTR_VERS))   factory.setVersion(collectText(attr));
    }
    
    Node       child   = root.getFirstChild();
    String     ident   = null;
    while (child != null) {
      short    nodeType = child.getNodeType();
      // Only element children are handled; whitespace text, comments and other node types fall
      // through to the next sibling.
      switch(nodeType) {
        case Node.ELEMENT_NODE:
          String  nn = child.getNodeName();
          
          if (nn.equals(TAG_NAME))        factory.setName(collectText(child));
          else if (nn.equals(TAG_TABLE))  factory.setTableName(collectText(child));
          else if (nn.equals(TAG_CLASS))  factory.setInstanceClass(collectText(child));
          else if (nn.equals(TAG_IDENT)) {
            // The ident text is a field name, not a field, so it is held until every child has
            // been read.
            ident = collectText(child);
            attrs = child.getAttributes();
            for (int i=0; i < attrs.getLength(); i++) {
              Node  attr  = attrs.item(i);
              String an   = attr.getNodeName();

              // The scheme is stored as text; getIdentScheme falls back to the sequence scheme
              // when it was never set.
              if (an.equals(ATTR_SCHEME)) factory.setIdentScheme(collectText(attr));
            }
          }
          else if (nn.equals(TAG_BAG_COL))      factory.setBagColumn(collectText(child)); 
          else if (nn.equals(TAG_FIELDS))       parseEntityFields(factory, child);
          break;
      }
      child = child.getNextSibling();
    }
    // This runs after the loop so the ident element may come before or after the fields element. A
    // name that matches no field leaves the ident field null.
    factory.setIdentField(factory.getField(ident));
    }

  /**
   * Builds one RecordField for each field element under the given node. Name, column and type come
   * from child elements of the same names, and any other child element is skipped.
   */
  protected static void parseEntityFields(RecordFactory factory, Node nodes) {
    NodeList  nl = nodes.getChildNodes();
    
    int len = nl.getLength();
    
    for (int i = 0; i < len; i++) {
      Node      field = nl.item(i);
      short     fieldNodeType = field.getNodeType();
      
      switch(fieldNodeType) {
        case Node.ELEMENT_NODE:
          String fn = field.getNodeName();
          
          if (fn.equals(TAG_FIELD)) {
            NodeList children = field.getChildNodes();
            RecordField     ef = new RecordField();
            for (int j=0; j<children.getLength(); j++) {
              Node       fieldAttr = children.item(j);
              short   attrNodeType = fieldAttr.getNodeType();
              
              switch(attrNodeType) {
                case Node.ELEMENT_NODE:
                  String nn = fieldAttr.getNodeName();
                  
                  if (nn.equals(TAG_NAME))         ef.setName(collectText(fieldAttr));
                  else if (nn.equals(TAG_COLUMN))  ef.setColumn(collectText(fieldAttr));
                  else if (nn.equals(TAG_TYPE))    ef.setType(collectText(fieldAttr));
                  
                  break;
              }
            }
            // Fields are keyed by name, so a later field with a duplicate name replaces the
            // earlier one.
            factory.addField(ef);
          }
          break;
      }
    }
  }

  /**
   * Joins only the direct text and CDATA children of the node, so text inside nested elements is
   * not included. For example, a name element holding "ab" as text and "cd" as CDATA yields
   * "abcd". This also reads attribute nodes, since DOM stores an attribute's value as text
   * children.
   */
  public static String collectText(Node node) {
    Node        child = node.getFirstChild();
    StringBuffer  retval = new StringBuffer();
    
    while (child != null) {
      switch(child.getNodeType()) {
        case Node.TEXT_NODE:
        case Node.CDATA_SECTION_NODE:
        	retval.append(child.getNodeValue());
        	break;
      }
      child = child.getNextSibling();
    }
    
    // An element or attribute with no text yields null rather than an empty string, so setters
    // receive null for empty tags.
    if (retval.length() == 0) {
      return null;
    }
    return retval.toString();
  }
  
  private Class           instanceClass;
  private String          name;
  private String          tableName;
  private RecordField     identField;
  private String          bagColumn;

  /**
   * The TreeMap keeps fields in name order. For example, fields "zip", "id" and "age" iterate as
   * age, id, zip, and this order sets the statement parameter and result set column positions
   * below.
   */
  private Map             fields  = new TreeMap();

  private String          scheme;
  private String          version;
  private MySQLGenerator  sql;
  
  public RecordFactory() {
	  // One generator per factory, built with a reference to it, serves every SQL string this
	  // factory issues.
	  this.sql = new MySQLGenerator(this);
  }
  
  public Class   getInstanceClass()                   { return instanceClass; }
  public void    setInstanceClass(String className)
                  throws ClassNotFoundException       { setInstanceClass(Class.forName(className)); }
  public void    setInstanceClass(Class cl)           { this.instanceClass = cl; }
  
  public String  getName()                            { return name; }
  public void    setName(String entityName)           { this.name = entityName; }
  
  /**
   * A version that was never set is reported as "1".
   */
  public String  getVersion()                         { if (version == null) return "1"; return version; }
  public void    setVersion(String version)           { this.version = version; }
  
  public String  getIdentScheme()                     { if (scheme == null) return REC_ID_SCHEME_SEQ; return scheme; }
  public void    setIdentScheme(String scheme)        { this.scheme = scheme; }
  
  public String  getTableName()                       { return tableName; }
  public void    setTableName(String tableName)       { this.tableName = tableName; }
  
  public RecordField getIdentField()                  { return identField; }
  public void    setIdentField(RecordField identField){ this.identField = identField; }
  
  public String  getBagColumn()                       { return bagColumn; }
  public void    setBagColumn(String bagColumn)       { this.bagColumn = bagColumn; }
  
  public Map     getFields()                          { return fields;}
  public void    setFields(Map fields)                { this.fields = fields; }
  /**
   * addField and removeField do nothing when the map has been set to null, but getField would then
   * throw.
   */
  public void    addField(RecordField f)              { if (fields != null) fields.put(f.getName(), f); }
  public void    removeField(RecordField f)           { if (fields != null) fields.remove(f.getName()); }
  public RecordField getField(String fieldName)       { return (RecordField)fields.get(fieldName); }
 
  public I_Record getNewInstance()
                    throws  RecordException {
    try {
    	// Reflection needs a public no-argument constructor. Any failure, including a class that
    	// does not implement I_Record, is wrapped in a RecordException.
    	I_Record  e = (I_Record)instanceClass.newInstance();
    	e.init(this);
    	return e;
    }
    catch (Exception e) {
      throw new RecordException("Failed to get new instance", e);
    }
  }

  public I_Record getNewInstance(String id)
                    throws  RecordException {
    try {
      I_Record  e = (I_Record)instanceClass.newInstance();
      // The id text is converted to the ident field's value type before init; a parse failure is
      // wrapped like any other.
      e.init(this, getIdentField().fromString(id));
      return e;
    }
    catch (Exception e) {
      throw new RecordException("Failed to get new instance", e);
    }
  }

  public I_Record getNewInstance(Object id)
                    throws  RecordException {
    try {
      I_Record  e = (I_Record)instanceClass.newInstance();
      e.init(this, id);
      return e;
    }
    catch (Exception e) {
      throw new RecordException("Failed to get new instance", e);
    }
  }

  public I_Record getInstanceCopy(I_Record original)
                    throws  RecordException {
    return getInstanceCopy(original, getNewInstance());
  }

  /**
   * Copies every field value except the ident, so the copy keeps its own identity. The
   * one-argument form copies into a fresh instance whose ident is whatever init left it.
   */
  public I_Record getInstanceCopy(I_Record original, I_Record copy) {
    Iterator           i = fields.values().iterator();
    while (i.hasNext()) {
      RecordField f = (RecordField)i.next();
      if (!f.equals(getIdentField()))
        copy.takeValueForField(f, original.valueForField(f));
    }
    return copy;
  }
  
  /**
   * Reads each field at increasing column positions starting at 1. This assumes the result set
   * columns come in the same name-sorted order as the fields map.
   */
  public void      populateFromResultSet(I_Record record, ResultSet rs)
                    throws  RecordException {
    try {
      Iterator  keys = getFields().keySet().iterator();
      int       index = 1;
      while (keys.hasNext()) {
        RecordField  field = (RecordField)getFields().get(keys.next());
        record.takeValueForField(field, field.getFromResultSet(rs, index++));
      }
      // fetched is called only after every field has been set.
      record.fetched();
    }
    catch (Exception e) {
      throw new RecordException("Failed to populare record from result set", e);
    }
  }
  
  /**
   * Binds field values by position. For fields age, id and zip with ident id, an insert binds
   * age=1, id=2, zip=3, and an update binds age=1, zip=2, then id=3.
   */
  public void      pushToPreparedStatement(I_Record record, PreparedStatement ps, boolean update)
                    throws  RecordException {
    try {
      Iterator  keys = getFields().keySet().iterator();
      int       index = 1;
      while (keys.hasNext()) {
        RecordField  field = (RecordField)getFields().get(keys.next());
        // Skipping uses reference identity, so the ident must be the same RecordField object held
        // in the map, as parseEntityFactory arranges.
        if (update && (field == getIdentField()))
          continue;
        
        field.setOnPreparedStatement(ps, index++, record.valueForField(field));
      }
      // On update the ident goes last, as the parameter of the WHERE clause
      if (update)
        getIdentField().setOnPreparedStatement(ps, index, record.valueForField(getIdentField()));
    }
    catch (Exception e) {
      throw new RecordException("Failed to push record to prepared statement", e);
    }
  }
  
  /**
   * Returns null here. Whatever this returns is passed as the URL to DriverManager.getConnection
   * by every fetch, save and delete.
   */
  public String          getPoolName()                     { return null; }
  
  /**
   * Both return null here. saveRecord writes the record's result into the ident before an insert.
   */
  public Integer          getNextId(String tableName)      { return null; }
  public Object           getNextId(I_Record record)       { return null; }
  
  /**
   * No-op here. deleteRecord and saveRecord call it before touching the database.
   */
  public void            clearCache()                      {}
  
  public void             debug(String msg)                { System.out.println(msg); }
  
  public List            fetchRecords() throws RecordException { return fetchRecords(null, null); }
  public List            fetchRecords(A_Clause whereClause) throws RecordException { return fetchRecords(whereClause, null); }
  /**
   * Returns every row that matches the clause, each in a new instance. A null clause, or one with
   * cardinality 0, binds no parameters.
   */
  public List            fetchRecords(A_Clause whereClause, Object orderBy)
                          throws  RecordException {
    List          list = new ArrayList();
    
    Connection          con = null;
    PreparedStatement   statement = null;
    ResultSet           res = null;
    
    try {
      con = DriverManager.getConnection(getPoolName());
      statement = con.prepareStatement(this.sql.selectAllSQL(whereClause, orderBy));
	  // Expect immutable fields
      if ((whereClause != null) && (whereClause.cardinality() > 0)) {
        List           params = whereClause.getValues();
        List           paramFields = whereClause.getFields();
        // Values and fields in the clause are parallel lists. Entry n is bound at position n+1
        // using the field's own conversion.
        for (int ndx = 0; ndx < params.size(); ndx++) {
          RecordField  f = (RecordField)paramFields.get(ndx);
          f.setOnPreparedStatement(statement, ndx + 1, params.get(ndx));
        }
      }
      
      res = statement.executeQuery();
      
      while (res.next()) {
        // A fresh instance per row keeps rows from sharing state.
        I_Record   record = getNewInstance();
        populateFromResultSet(record, res);
        list.add(record);
      }
    }
    catch (Exception e) {
      throw new RecordException("Failed to fetch records where: \"" + whereClause + "\"", e);
    }
    finally {
      // Closes in reverse order of opening. Each close has its own try so that one failing close,
      // or a resource never opened, does not stop the others.
      try { res.close(); } catch (Exception e) {}
      try { statement.close(); } catch (Exception e) {}
      try { con.close(); } catch (Exception e) {}
    }
    return list;
  }
  
  public I_Record          fetchRecord(String id)
                          throws  RecordException, ParseException {
    return fetchRecord(getIdentField().fromString(id));
  }
  
  public I_Record          fetchRecord(Object id)
                          throws  RecordException {
    return fetchRecord(id, getNewInstance());
  }
  
  /**
   * Builds an equality clause on the ident field, so the record is looked up by its ident value.
   */
  public I_Record          fetchRecord(Object id, I_Record record)
                          throws  RecordException {
    
    return fetchRecord(new GenericClause(getIdentField(), "=", id), record);
  }
  
  public I_Record          fetchRecord(A_Clause whereClause)
                          throws  RecordException {
    return fetchRecord(whereClause, getNewInstance());
  }
  
  /**
   * Fills the given record from the first matching row and returns it. It returns null when
   * nothing matches.
   */
  public I_Record          fetchRecord(A_Clause whereClause, I_Record record)
                          throws  RecordException {
    Connection          con = null;
    PreparedStatement   statement = null;
    ResultSet           res = null;
    
    try {
      con = DriverManager.getConnection(getPoolName());
      statement = con.prepareStatement(this.sql.selectAllSQL(whereClause, null));
      
      // Expect immutable fields
      if ((whereClause != null) && (whereClause.cardinality() > 0)) {
        List          params = whereClause.getValues();
        List          paramFields = whereClause.getFields();
        
        for (int ndx = 0; ndx < params.size(); ndx++) {
          RecordField  f = (RecordField)paramFields.get(ndx);
          f.setOnPreparedStatement(statement, ndx + 1, params.get(ndx));
        }
      }
      
      res = statement.executeQuery();
      
      // Only the first row is read, and any further rows are ignored.
      if (res.next()) {
        populateFromResultSet(record, res);
      }
      else {
        // The passed record is left unpopulated but is no longer returned, so callers must check
        // for null.
        record = null;
      }
    }
    catch (Exception e) {
      throw new RecordException("Failed to fetch record where: \"" + whereClause + "\"", e);
    }
    finally {
      try { res.close(); } catch (Exception e) {}
      try { statement.close(); } catch (Exception e) {}
      try { con.close(); } catch (Exception e) {}
    }
    return record;
  }
  
  public void            deleteRecord(I_Record rec)
                          throws  RecordException, ParseException {
    deleteRecord(rec.valueForField(getIdentField()));
  }
  
  public void            deleteRecord(String id)
                          throws  RecordException, ParseException {
    deleteRecord(getIdentField().fromString(id));
  }
  
  public void            deleteRecord(Object id)
                          throws  RecordException {
    Connection          con = null;
    PreparedStatement   statement = null;
    
    // The cache is cleared before the delete runs, so it is cleared even if the delete then fails.
    clearCache();
    
    try {
      con = DriverManager.getConnection(getPoolName());
      statement = con.prepareStatement(this.sql.deleteEntrySQL());
      // The delete statement takes the ident as its only parameter, at position 1.
      getIdentField().setOnPreparedStatement(statement, 1, id);
      statement.execute();
    }
    catch (Exception e) {
      throw new RecordException("Failed to delete record with ident: \"" + id + "\"", e);
    }
    finally {
      try { statement.close(); } catch (Exception e) {}
      try { con.close(); } catch (Exception e) {}
    }
  }
  
  public void            saveRecord(I_Record record)
                          throws  RecordException {
    Connection          con = null;
    PreparedStatement   statement = null;
    
    clearCache();
    
    try {
      // New records are inserted and the rest are updated.
      if (record.isNew()) {
        // The ident is assigned before binding so that the insert carries it at the ident's sorted
        // position.
        record.takeValueForField(getIdentField(), getNextId(record));
        
        con = DriverManager.getConnection(getPoolName());
        statement = con.prepareStatement(this.sql.insertEntrySQL());
        pushToPreparedStatement(record, statement, false);
        statement.execute();
        // saved is called only after a successful insert; the update branch makes no such call.
        record.saved();
      }
      else {
        con = DriverManager.getConnection(getPoolName());
        statement = con.prepareStatement(this.sql.updateEntrySQL());
        pushToPreparedStatement(record, statement, true);
        statement.execute();
      }
    }
    catch (Exception e) {
      throw new RecordException("Failed to save" + (record.isNew() ? " new " : " ") + "record: \"" + record + "\"", e);
    }
    finally {
      try { statement.close(); } catch (Exception e) {}
      try { con.close(); } catch (Exception e) {}
    }
  }
  
  public String   toString() { return toXML(); }
  
  private static String   PP = "    ";
  
  /**
   * Writes the same tags that parseEntityFactory reads, with fields in name order. The ident is
   * written as its field name. It needs a non-null instance class and ident field, or the call
   * throws.
   */
  public String   toXML() {
    StringBuffer  b = new StringBuffer();
    
    b.append("\n<" + TAG_ENTITY + " " + ATTR_VERS + "=\"" + getVersion() + "\">");
    b.append("\n" + PP + "<" + TAG_NAME + ">" + getName() + "</" + TAG_NAME + ">");
    b.append("\n" + PP + "<" + TAG_CLASS + ">" + getInstanceClass().getName() + "</" + TAG_CLASS + ">");
    b.append("\n" + PP + "<" + TAG_TABLE + ">" + getTableName() + "</" + TAG_TABLE + ">");
    b.append("\n" + PP + "<" + TAG_IDENT + ">" + getIdentField().getName() + "</" + TAG_IDENT + ">");
    b.append("\n" + PP + "<" + TAG_BAG_COL + ">" + getBagColumn() + "</" + TAG_BAG_COL + ">");
    if (getFields() != null) {
      b.append("\n" + PP + "<" + TAG_FIELDS + ">");
      Iterator  it = getFields().keySet().iterator();
      while (it.hasNext()) {
        RecordField ef = getField((String)it.next());
        b.append("\n" + PP + PP + "<" + TAG_FIELD + ">");
        b.append("\n" + PP + PP + PP + "<" + TAG_NAME + ">" + ef.getName() + "</" + TAG_NAME + ">");
        b.append("\n" + PP + PP + PP + "<" + TAG_TYPE + ">" + ef.getType() + "</" + TAG_TYPE + ">");
        b.append("\n" + PP + PP + PP + "<" + TAG_COLUMN + ">" + ef.getColumn() + "</" + TAG_COLUMN + ">");
        b.append("\n" + PP + PP + "</" + TAG_FIELD + ">");
      }
      b.append("\n" + PP + "</" + TAG_FIELDS + ">");
    }
    b.append("\n</" + TAG_ENTITY + ">");
    
    return b.toString();
  }
  
}
