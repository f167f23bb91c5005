package com.fenvolia.forms;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

/**
 * This concrete class of A_RangeValidator validates that the number of selected values of a field lies between
 * min (default 1) and max, and that every selected value is one of the field's options.
 *
 */
public class OptionsValidator extends A_RangeValidator
{
    
    
    public OptionsValidator(Form form)
    {
        super(form);
    }
    
    public OptionsValidator(Form form, Node node)
    {
        super(form, node);
    }
    
    public boolean validate(I_Field field)
    {
        int count = 0;
        List allVals = field.getValues();
        if (allVals != null)
            count = allVals.size();
        
        // The minimum is 1 when min is unset or empty, so a field with no selected values fails
        // unless min is set to 0.
        int minimum = 1;
        if (getMin() != null && getMin().length() > 0)
            minimum = Integer.parseInt(getMin());
        
        if (count < minimum)
            return false;
        
        if (getMax() != null && getMax().length() > 0)
        {
            int maximum = Integer.parseInt(getMax());
            if (count > maximum)
                return false;
        }
        
        // Reached with a count of 0 only when the minimum is 0 or less.
        if (count == 0)
            return true; //nothing selected and none required
        
        Iterator vals = allVals.iterator();
        while (vals.hasNext())
        {
            String val = (String) vals.next();
            // Each selected value must equal some option's value. Options are rescanned for every
            // value.
            Iterator opts = field.getOptions().iterator();
            boolean match = false;
            while (opts.hasNext())
            {
                String optval = ((Option) opts.next()).getValue();
                if (val.equals(optval))
                    match = true;
            }
            if (!match)
                return false;
        }
        
        return true;
    }
    
    
}
