package com.fenvolia.j;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 	CSVWriter, a simple comma or tab separated file record writer.
 * </p>
 * <p>Terminologies: Each line in a CSV file is termed a record. The individual
 * elements within the record is called a field (well cell would have been more appropriate in a spread sheet sense).
 * </p><p>
 * Most CSV files come from exports of database or spread sheet reports, and as
 * such, the first record usually consists of the column (field) labels.
 * </p><p>
 *    In order to write records, you would first have to open a file for writing.
 *    <code>
 * 	  CSVWriter cw = new CSVWriter();
 * 	  cw.open("test1.csv");
 * 	  cw.addRecordList(Arrays.asList(new String[] { "One","1","First" })) ;
 * 	  cw.addRecordList(Arrays.asList(new String[] { "Two","2","Second" })) ;
 * 	  cw.addRecordList(Arrays.asList(new String[] { "Three","3","Third" })) ;
 * </code>
 * </p>
 */
public class CSVWriter extends Object
{
	private BufferedWriter writer;
	private int recordCount;

	private String recordSeparator;
	private String fieldSeparator;
	private String quoteCharacter;
	private String encoding;
	private boolean firstRecordContainsLabels;
	private List labels;
	private Object nullValue;

	public CSVWriter()
	{
		setRecordSeparator(null);
		setFieldSeparator(null);
		// Unlike the reader, a null quote character falls back to '"', so quoting is always on.
		setQuoteCharacter(null);
		setEncoding(null);
		setFirstRecordContainsLabels(true);
		setNullValue(null);
	}

	public CSVWriter(String recSep, String fieldSep, String quoteChar, String enc, boolean labels, Object nullValue)
	{
		setRecordSeparator(recSep);
		setFieldSeparator(fieldSep);
		setQuoteCharacter(quoteChar);
		setEncoding(enc);
		setFirstRecordContainsLabels(labels);
		setNullValue(nullValue);
	}

	protected void finalize() throws Throwable
	{
		if (writer!=null)
		{
				writer.close();
		}
		super.finalize();
	}

	public void setRecordSeparator(String recSep)
	{
		if (recSep!=null)
		{
			recordSeparator = recSep;
		}
		else
		{
			// This is the record separator checked when deciding to quote. Records themselves end
			// with newLine().
			recordSeparator = System.getProperty("line.separator");
		}
	}
	public String recordSeparator()
	{
			return recordSeparator;
	}

	public void setFieldSeparator(String fieldSep)
	{
		if (fieldSep!=null)
		{
			fieldSeparator = fieldSep;
		}
		else
		{
			fieldSeparator = ",";
		}
	}
	public String fieldSeparator()
	{
			return fieldSeparator;
	}

	public void setQuoteCharacter(String quoteChar)
	{
		if (quoteChar!=null)
		{
			quoteCharacter = quoteChar;
		}
		else
		{
			quoteCharacter = "\"";
		}
	}

	public String quoteCharacter()
	{
			return quoteCharacter;
	}

	public void setEncoding(String enc)
	{
		encoding = enc;
	}
	public String encoding()
	{
		return encoding;
	}

	public void setFirstRecordContainsLabels(boolean flag)
	{
			firstRecordContainsLabels = flag;
	}
	public boolean firstRecordContainsLabels()
	{
			return firstRecordContainsLabels;
	}

	public void setNullValue(Object nullVal)
	{
		if(nullVal!=null)
		{
			nullValue = nullVal;
		}
		else
		{
			nullValue = CSVReader.NullValue;
		}
	}
	public Object nullValue()
	{
			return nullValue;
	}

	public Object ifNull(Object o)
	{
			if(o==null)
			{
				return nullValue();
			}
			else
			{
				return o;
			}
	}

	public void setLabels(List arr)
	{
			labels = arr;
	}
	public List labels()
	{
			return labels;
	}

	public void open(Writer aWriter ) throws IOException
	{
		if (writer!=null)
		{
			writer.close();
		}
		if (aWriter instanceof BufferedWriter)
		{
			writer = (BufferedWriter)aWriter;
		}
		else
		{
			writer = new BufferedWriter(aWriter);
		}
		// Resets the count, so labels are written again at the top of each newly opened file.
		recordCount=0;
	}

	public void open(String aFileName) throws IOException
	{
		if (encoding==null)
		{
			// FileWriter uses the platform default charset.
			open(new FileWriter(aFileName));
		}
		else
		{
			FileOutputStream out = new FileOutputStream(aFileName);
			try
			{
				open(new OutputStreamWriter(out,encoding));
			}
			catch (IOException e)
			{
				// an unknown encoding must not leave the file open
				out.close();
				throw e;
			}
		}
	}

	public void close() throws IOException
	{
		if (writer!=null)
		{
			writer.close();
		}
	}

	public String properRecordString(List fields)
	{
		StringBuffer buf = new StringBuffer();
		int cnt = fields.size();
		for(int i=0; i<cnt; i++)
		{
			if(i>0) {  buf.append(this.fieldSeparator); }
			Object obj = fields.get(i);
			// A null, or the exact nullValue object (compared by identity), is written as an empty
			// field. An equal String that is a different instance is written as text.
			if(obj!=null && obj!=nullValue)
			{
  		  // Object must not be null, we handle nulls differently from blank fields
				String val;
	  		if(obj instanceof String)
				{
					val = (String)obj;
				}
				else
				{
					val = obj.toString();
				}
				boolean quote = false;
				// Quotes wrap a field that is blank or holds the field separator, the record separator
				// or the quote. Example: He said "hi" becomes "He said ""hi""".
				if(val.length()==0) { quote = true; }
				else if(val.indexOf(fieldSeparator)>=0) {  quote= true; }
				else if(val.indexOf(recordSeparator)>=0) { quote = true; }
				else if(val.indexOf(quoteCharacter)>=0) { quote = true; }
				if(quote) { buf.append(quoteCharacter); }
				for(int j=0; j<val.length(); j++)
				{
					buf.append(val.charAt(j));
					// Embedded quotes are doubled whether or not the field is wrapped, and only
					// the first character of quoteCharacter is checked.
					if(val.charAt(j)==quoteCharacter.charAt(0))
					{
						buf.append(val.charAt(j));
					}
				}
				if(quote) { buf.append(quoteCharacter); }
			}
		}
		return new String(buf);
	}

	/** Adds a record to the file of the format:
	 * field1,field2,field3,etc
	 */
	public void addRecordString(String rec) throws IOException
	{
		// The label line is written once, before the first record, and only if labels were set by
		// then. recordCount includes the label line.
		if (recordCount==0 && firstRecordContainsLabels && labels!=null)
		{
      // Write labels as first record if this is the first time in.
			writer.write(properRecordString(labels));
			writer.newLine();
			writer.flush();
			recordCount++;
		}
		// A null record still writes a pending label line.
		if (rec!=null)
		{
			writer.write(rec);
			writer.newLine();
			// Flushes after every record, so each line reaches the underlying writer at once.
			writer.flush();
			recordCount++;
		}
	}

	public void addRecordList(List rec) throws IOException
	{
		if (rec!=null)
		{
			addRecordString(properRecordString(rec));
		}
	}

	public void addRecordMap(Map rec) throws IOException
	{
		if(rec!=null)
		{
			ArrayList arr = new ArrayList();
			if(labels==null)
			{
				// With no labels set, the first map's keys, in its iteration order, fix the
				// columns for every later map. Later missing keys become nullValue and extra keys
				// are dropped.
				labels = new ArrayList(rec.keySet());
			}
			for(int i=0; i<labels.size(); i++)
			{
				// Extract the same number of fields as the labels
				Object val = rec.get(labels.get(i));
				if (val!=null)
				{
					arr.add(val);
				}
				else
				{
					arr.add(nullValue());
				}
			}
			addRecordList(arr);
		}
	}

}
