/*
 * Record that stores field values through JavaBean accessors found by reflection, building setter
 * and getter names from each field's name.
 */
package com.fenvolia.records;

import java.lang.reflect.Method;
import java.text.ParseException;

public abstract class BeanRecord extends A_Record {

	static final long serialVersionUID = 1;

    public BeanRecord() { }
    
    public BeanRecord(RecordFactory factory) {
        super(factory);
    }
    
    public BeanRecord(RecordFactory factory, String id) throws ParseException, RecordException {
        super(factory, id);
    }

    public BeanRecord(RecordFactory factory, Object id) throws RecordException {
        super(factory, id);
    }

    public void takeValueForField(RecordField field, Object value) {
        // Example: the field "title" gives setTitle, looked up with the field's class as its only
        // parameter type, so the setter must declare exactly that type.
        String methodName = "set"+field.getName().substring(0,1).toUpperCase()+field.getName().substring(1);
        try {
		Method m = this.getClass().getMethod(methodName, new Class[] {field.fieldClass()});
		m.invoke(this, new Object[] {value});	
        } catch (Exception e) {
		// Any reflection failure, whether a missing method or an exception thrown by the setter,
		// is rethrown as IllegalArgumentException.
		throw new IllegalArgumentException(getClass().getName()+" takeValueForField(): field=\""+field.getName()+"\" threw: "+e);
	}
    }

    public Object valueForField(RecordField field) {
        // Uses the same naming rule with a "get" prefix, so a boolean field needs getX rather than
        // isX.
        String methodName = "get"+field.getName().substring(0,1).toUpperCase()+field.getName().substring(1);
        try {
		Method m = this.getClass().getMethod(methodName, null);
		return m.invoke(this, null);	
        } catch (Exception e) {
		throw new IllegalArgumentException(getClass().getName()+" valueForField(): field=\""+field.getName()+"\" threw: "+e);
	}
    }
}
