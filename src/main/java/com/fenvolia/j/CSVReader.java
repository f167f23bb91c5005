package com.fenvolia.j;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * <p>
 * 	CSVReader, a simple comma or tab separated file reader.
 * </p>
 * <p>Terminologies: Each line in a CSV file is termed a record. The individual
 * elements within the record is called a field (well cell would have been more appropriate in a spread sheet sense).
 *
 * Most CSV files come from exports of database or spread sheet reports, and as
 * such, the first record usually consists of the column (field) labels.
 * </p><p>
 * This class will do the parsing into strings, but will leave
 * conversion of data to be handled by the developer.
 * </p><p>
 * Note that white space will not be trimmed in any way, so you will end up with exactly the whitespace included in the data
 * </p><p>
 * This reader can either read entire records as they occur with nextRecord(), use hasMoreRecords()
 * followed by nextRecord() to conditionally read the next record in a file, or use
 * the Iterator interface.
 * </p><p>
 * nextRecord() returns a raw record, so the end user will have to do some processing to
 * parse out any quote characters and field separators present in the data. This is done
 * by the Iterator interface methods.
 * </p><p>
 * The Iterator interface is implemented by the next() method by returning a :
 *  <li>a List if labels are not available</li>
 *  <li>a Map if labels are available</li>
 * </p><p>
 *    In order to use the iterator interface, you would first have to open a file for reading.
 *    <code>
 * 	  CSVReader cr = new CSVReader();
 * 	  cr.open("test1.csv");
 * 	  while(cr.hasNext())
 * 	  {
 *     Object o = cr.next();
 *     System.out.println(o);
 *   }
 * </code>
 * </p>
 */
public class CSVReader implements Iterator
{
	/**
	 * The marker used when no null value is given: it is returned for empty unquoted fields and
	 * padded in for missing columns.
	 */
	public final static String NullValue = "<NULL>";
	private BufferedReader reader;
	private int recordCount;

	private String recordSeparator;
	private String fieldSeparator;
	private String quoteCharacter;
	private String encoding;
	private boolean firstRecordContainsLabels;
	private List labels;
	private Object nullValue;
	/**
	 * On by default: short records are padded with the null value up to the label count.
	 */
	private boolean patchMissingColumns = true;

	public CSVReader()
	{
		setRecordSeparator(null);
		setFieldSeparator(null);
		// The default constructor quotes with '"'. The other constructors accept null, which turns
		// quote handling off.
		setQuoteCharacter("\"");
		setFirstRecordContainsLabels(true);
		setNullValue(null);
	}

	public CSVReader(String recSep, String fieldSep, String quoteChar, boolean labels, Object nullValue)
	{
		setRecordSeparator(recSep);
		setFieldSeparator(fieldSep);
		setQuoteCharacter(quoteChar);
		setFirstRecordContainsLabels(labels);
		setNullValue(nullValue);
	}

	public CSVReader(String recSep, String fieldSep, String quoteChar, String enc, boolean labels, Object nullValue)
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
		if (reader!=null)
		{
				reader.close();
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
			recordSeparator = System.getProperty("line.separator"); // ("\n")
		}
	}
	public String getRecordSeparator()
	{
			return recordSeparator;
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
	public String getFieldSeparator()
	{
			return fieldSeparator;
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
			// A null quote character turns off quote handling in CSVRecordReader.
			quoteCharacter = null;
		}
	}
	public String getQuoteCharacter()
	{
			return quoteCharacter;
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
	public boolean getFirstRecordContainsLabels()
	{
			return firstRecordContainsLabels;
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
			// A null argument selects the NullValue marker.
			nullValue = NullValue;
		}
	}
	public Object getNullValue()
	{
			return nullValue;
	}
	public Object nullValue()
	{
			return nullValue;
	}

	public Object ifNull(Object o)
	{
			if(o==null)
			{
				return getNullValue();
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
	public List getLabels()
	{
			return labels;
	}
	public List labels()
	{
			return labels;
	}

	public void open(Reader aReader ) throws IOException
	{
		// Reopening closes the previous reader, drops a line read ahead from it and resets
		// recordCount, so the next line is treated as the first line again, and so as labels.
		if (reader!=null)
		{
			reader.close();
		}
		if (aReader instanceof BufferedReader)
		{
			reader = (BufferedReader)aReader;
		}
		else
		{
			reader = new BufferedReader(aReader);
		}
		_prefetchedRecord = null;
		recordCount=0;
	}

	/** Opens an input stream with the encoding specified in the parameter
	 */
	public void open(InputStream is, String enc) throws IOException
	{
		open(new InputStreamReader(is,enc));
	}
	public void open(byte[] bytes, String enc) throws IOException
	{
		open(new InputStreamReader( new ByteArrayInputStream(bytes),enc));
	}

	public void open(String aFileName) throws FileNotFoundException, IOException
	{
		if (encoding==null)
		{
			// Without an encoding, FileReader uses the platform default charset.
			open(new FileReader(aFileName));
		}
		else
		{
			open(new InputStreamReader(new FileInputStream(aFileName),encoding));
		}
	}

	public void open(String aFileName, String enc) throws FileNotFoundException, IOException
	{
		if (enc == null)
		{
			open(new FileReader(aFileName));
		}
		else
		{
			open(new InputStreamReader(new FileInputStream(aFileName), enc));
		}
	}

	public void close() throws IOException
	{
		if (reader!=null)
		{
			reader.close();
		}
	}

  // From here onwards, we're implementing both the Iterator interface and normal
	// access loops

	private String _prefetchedRecord;
	/** 
	 * returns the next record available.
	 * @return record
	 * @throws NoSuchElementException if none available
	 */
	public String nextRecord() throws NoSuchElementException, IOException
	{
		String retval=null;
		if (_prefetchedRecord==null)
		{
			if (reader!=null)
			{
				// Every line read bumps recordCount, including read-ahead in hasMoreRecords.
				// nextRecordMap depends on the count being 1 after the first line.
				retval = reader.readLine();
				recordCount++;
			}
			if (retval==null)
			{
				if (reader!=null)
				{
					// At end of input the reader is closed and dropped, so later calls throw
					// again.
					reader.close();
					reader = null;
				}
				throw new NoSuchElementException("No more records");
			}
		}
		else
		{
			retval = _prefetchedRecord;
			_prefetchedRecord = null;
		}
		return retval;
	}

	/** Same hasNext in Iterator, but without the Runtime dependancy
	 */
	public boolean hasMoreRecords() throws IOException
	{
		if (_prefetchedRecord==null)
		{
			if (reader!=null)
			{
				// Reads ahead and keeps the line for nextRecord. Repeated calls read only once
				// until that line is taken.
				_prefetchedRecord = reader.readLine();
				recordCount++;
			}
			if (_prefetchedRecord==null && reader!=null)
			{
				reader.close();
				reader = null;
			}
		}
		return _prefetchedRecord!=null;
	}

	public Object next() throws NoSuchElementException
	{
		try
		{
			// Map mode when labels come from the file or were set by the caller; otherwise a List.
			if (firstRecordContainsLabels() || labels!=null)
			{
				return nextRecordMap();
			}
			else
			{
				return nextRecordList();
			}
		}
		catch (IOException e)
		{
			// IOException is wrapped because Iterator.next cannot throw checked exceptions.
			throw new NoSuchElementException("IOException: " + e.getMessage());
		}
	}

	public boolean hasNext()
	{
		try
		{
			return hasMoreRecords();
		}
		catch (IOException e)
		{
			// A read error looks the same as the end of data.
			return false;
		}
	}

	public void remove()
	{
	 // remove is not implemented yet
	}

	/** 
	 * returns the next record as an ArrayList
	 * available.
	 * @return ArrayList of fields
	 * @throws NoSuchElementException if none available
	 */
	public List nextRecordList() throws NoSuchElementException, IOException
	{
		String rec = nextRecord();

		CSVRecordReader rr = new CSVRecordReader(rec);
		Object tmp;
		ArrayList arr = new ArrayList();
		while ((tmp = rr.nextField()) != null)
		{
			arr.add(tmp);
		}
		return arr;
	}

	/** 
	 * returns the next record as a Map.
	 * @return record
	 * @throws NoSuchElementException if none available or if the labels does not agree
	 */
	public Map nextRecordMap() throws NoSuchElementException, IOException
	{
		List arr = nextRecordList();
		// A count of 1 means the line just read was the file's first, so it becomes the labels. A
		// file holding only labels then throws NoSuchElementException.
		if(firstRecordContainsLabels() && recordCount==1)
		{
			labels = arr;
			arr = nextRecordList();
		}

		// Patch in extra values for missing elements
		while (patchMissingColumns && labels.size()>arr.size())
		{
			// Only trailing columns are padded: with labels a,b,c the record "1,2" gives c = the
			// null value.
			arr.add(getNullValue());
		}

		// Records longer than the labels are never trimmed, so they end up here and throw.
		if (labels.size() == arr.size())
		{
			return MapUtils.getHashMap(labels,arr);
		}
		else
		{
			throw new NoSuchElementException("Mismatch in number of labels: " + labels.toString()+" and values: " + arr.toString()+ "");
		}
	}

	/**
	 * Splits one line into fields. Quote characters are dropped, a doubled quote inside quotes
	 * gives one quote, and separators inside quotes are kept.
	 */
	private class CSVRecordReader
	{
		private String source;
		private int currentPosition;
		private int maxPosition;

		CSVRecordReader(String line)
		{
			source = line;
			currentPosition = 0;
			maxPosition = line.length();
		}

  	private int nextFieldSeparator(int ind)
		{
			boolean inquote = false;
			while(ind<maxPosition)
			{
				char ch = source.charAt(ind);
				// Only the first character of fieldSeparator and quoteCharacter is used.
				if ((inquote==false) && ch==fieldSeparator.charAt(0))
				{
					break;
				}
				else if (quoteCharacter!=null && ch==quoteCharacter.charAt(0))
				{
					// A doubled quote toggles twice, so the scan stays inside the quoted part.
					inquote = !inquote;
				}
				ind++;
			}
			return ind;
		}

		int countTokens()
		{
			int i=0;
			// A line with no separator is still one field; "a,,b" counts 3.
			int ret = 1;
			while ((i=nextFieldSeparator(i)) < maxPosition)
			{
				i++;
				ret++;
			}
			return ret;
		}
	
  	Object nextField()
		{
      // currentPosition passes maxPosition only after the last field, so a trailing separator
      // yields one more, empty field.
      if(currentPosition>maxPosition)
			{
        return null;
      }
			boolean inquote = false;
			int st = currentPosition;
			currentPosition = nextFieldSeparator(currentPosition);
			StringBuffer buf = null;
			// If nullValue is not null, an unquoted empty field returns nullValue, while a quoted
			// "" returns an empty string. Example: a,,"" gives a, nullValue, "".
			if (nullValue==null)
			{
				buf = new StringBuffer(); // By default set it to an empty string buffer
			}
			while (st<currentPosition)
			{
        char ch = source.charAt(st++);
				// Quotes toggle anywhere in the field, not only at its edges: ab"c,d"e reads as
				// the single field abc,de.
				if (quoteCharacter!=null && ch==quoteCharacter.charAt(0))
				{
					if (inquote)
					{
						if (buf==null)
						{
							buf = new StringBuffer();
						}
						// Inside quotes a doubled quote emits one literal quote: "a""b" reads as
						// a"b.
						if (st<currentPosition && source.charAt(st)==quoteCharacter.charAt(0))
						{
			        // "" behaviour, where the quote character is being embedded
							buf.append(ch);
							st++;
						}
						else
						{
							// Remove last nest
							inquote = false;
						}
					}
					else
					{
	          inquote = true;
					}
				}
				else
				{
					if (buf==null)
					{
						buf = new StringBuffer();
					}
					buf.append(ch);
				}
			}
			// Steps over the separator. After the last field this passes maxPosition and ends the
			// field loop.
			currentPosition++;
			return (buf==null) ? nullValue : new String(buf);
		}

  	boolean hasMoreFields()
		{
			return (nextFieldSeparator(currentPosition) <= maxPosition);
		}
	}

}
