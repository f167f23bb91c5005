package com.fenvolia.forms;

/**
 * Field renderer that renders nothing - always returns an empty string.
 */
public class NoneFieldRender implements I_FieldRender
{
    /**
     * Ignores the field completely and so never throws, despite the declared exception.
     */
    public String render(I_Field field) throws UnknownFieldRenderException
    {
        return "";
    }
}
