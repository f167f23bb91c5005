/*
 * Holds a block of raw text gathered from a DOM node's text and CDATA children, and writes it back
 * out as a raw element or as HTML text. It reports no cardinality, is read-only and validates to
 * 0. Name, value, options, format and error list all return null, and their setters do nothing.
 */
package com.fenvolia.forms;

import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RawField implements I_Field
{
	private Form form;
	private String raw;

	public RawField( Form form )
	{
		this.form = form;
	}

	public RawField( Form form, Node field )
	{
		this.form = form;
		populateFromNode( field );
	}

	public int cardinality()
	{
		return CARDINALITY_NONE;
	}

	public boolean isReadOnly()
	{
		return true;
	}

	public int validate()
	{
		return 0;
	}

	public String tagName()
	{
		return "raw";
	}

	public Form form()
	{
		return form;
	}

	public List getErrorMessages()
	{
		return null;
	}

	public void clearErrorMessages()
	{
	}

	public void addErrorMessage( String msg )
	{
	}

	/**
	 * Joins every text and CDATA child in document order and skips all other node types. Raw stays
	 * null if there are none, and a second call appends to the existing raw text.
	 */
	public void populateFromNode( Node field )
	{
		NodeList children = field.getChildNodes();
		int len = children.getLength();

		for( int i=0;  i < len;  i++ )
		{
			Node child = children.item( i );
			short nodeType = child.getNodeType();

			if( nodeType == Node.CDATA_SECTION_NODE || nodeType == Node.TEXT_NODE )
			{
				if( raw == null )
				{
					raw = child.getNodeValue();
				}
				else
				{
					raw = raw + child.getNodeValue();
				}
			}
		}
	}

	public String getRaw()
	{
		return raw;
	}

	public void setRaw( String value )
	{
		this.raw = value;
	}

	public String getName()
	{
		return null;
	}

	public String getIdent()
	{
		return null;
	}

	public String getValue()
	{
		return null;
	}

	public void setValue( String value )
	{
	}

	public List getValues()
	{
		return null;
	}

	public void setValues( List values )
	{
	}

	public void setValues( String[] values )
	{
	}

	public List getOptions()
	{
		return null;
	}

	public void setOptions( List opts )
	{
	}

	public FieldFormat getFormat()
	{
		return null;
	}

	public String toString()
	{
		return toXML( "",  false );
	}

	public String toXML( String indent,  boolean inclVal )
	{
		if( getRaw() != null )
		{
			// Indent is added after text that ends in a newline, so the closing tag lines up with
			// the opening one.
			return "\n" + indent + "<" + tagName() + ">" + Form.cdata( getRaw() ) + ( getRaw().endsWith( "\n" ) ? indent : "") + "</" + tagName() + ">";
		}
		return "\n" + indent + "<" + tagName() + " />";
	}

	public String toHTML()
	{
		// Raw text goes out unescaped, and null gives just the newline.
		return "\n" + ( getRaw() != null ? getRaw() : "" );
	}

}
