package com.fenvolia.oc.records;

import com.fenvolia.j.StringUtils;
import com.fenvolia.oc.OCUtils;
import com.fenvolia.oc.PathUtils;
import com.fenvolia.records.I_Record;
import com.fenvolia.records.RecordException;
import com.fenvolia.records.RecordFactory;

import java.util.Date;
import java.util.HashMap;

import org.opencms.db.CmsDbUtil;
import org.opencms.file.CmsObject;
import org.opencms.file.CmsResource;
import org.opencms.util.CmsUUID;
import org.w3c.dom.Element;

public class OCRecordFactory extends RecordFactory {
    
    private static HashMap fcache = new HashMap();
    
    // method to register a new factory. Will use the name within the xml as its name
    public synchronized static RecordFactory registerFactory(CmsObject cmso, String xmlfile) throws RecordException {
        return registerFactory(null, cmso, xmlfile);
    }
    
    // method to register a new factory. When no name is given, it is derived from the xml file name
    public synchronized static RecordFactory registerFactory(String name, CmsObject cmso, String xmlfile) throws RecordException {
        if (name == null) {
            name = PathUtils.removeTrailing(PathUtils.filenameFromPath(xmlfile), FILE_EXT);
        }
        RecordFactory factory = null;
        
        try {
            // check if there's a new version of the underlying config file
            Date timestamp = (Date)fcache.get(xmlfile);
            // fcache maps each XML path to the time it was last parsed. The registered factory is
            // reused only if the file is unchanged since then and a factory under this name
            // exists.
            if (timestamp != null) {
                CmsResource f = cmso.readResource(xmlfile);
                if (f != null && f.getDateLastModified() <= timestamp.getTime()) {
                    factory = getFactory(name);
                }
            }
            
            // no factory - if so, create one
            if (factory == null) {
                Element root = OCUtils.loadXMLFileFromVFS(cmso, xmlfile).getDocumentElement();
                factory = new OCRecordFactory();
                parseEntityFactory(factory, root);
                setFactory(factory.getName(), factory);
                // also under the name it is looked up by above, which may differ from the xml's
                setFactory(name, factory);
                // The timestamp is stored only after parsing and registration succeed. A failed
                // load leaves no entry, so the next call parses again.
                fcache.put(xmlfile, new Date());
            }
        } catch (Exception e) {
            // Any failure, including VFS reads and XML parsing, reaches callers only as a
            // RecordException.
            throw new RecordException(e);
        }
        return factory;
    }

    public String c_pool_name = "jdbc:apache:commons:dbcp:opencms:default";

    public String getPoolName() {
        return c_pool_name;
    }

    /**
     * Any failure is printed and yields null rather than an exception, so callers must check for
     * null.
     */
    public Integer getNextId(String tableName) {
        try {
            return new Integer(CmsDbUtil.nextId(getPoolName(), getTableName()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The ident scheme decides the id type. "sequence" gives an Integer from the pool, "uuid" a
     * UUID string, "random" an 18-character string, and "none" the record's own ident field value.
     * An unknown scheme or any error returns null.
     */
    public Object getNextId(I_Record record) {
        try {
            if (getIdentScheme().equals(REC_ID_SCHEME_SEQ)) {
                return new Integer(CmsDbUtil.nextId(getPoolName(), getTableName()));
            } else if (getIdentScheme().equals(REC_ID_SCHEME_UUID)) {
                return new CmsUUID().toString();
            } else if (getIdentScheme().equals(REC_ID_SCHEME_RAND)) {
                return StringUtils.randomString(18);
            } else if (getIdentScheme().equals(REC_ID_SCHEME_NONE)) {
                return record.valueForField(getIdentField());
            } else {
                throw new Exception("Unknown ident scheme: \""+getIdentScheme()+"\"");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void debug(String s) {
        System.out.println(s);
    }
}
