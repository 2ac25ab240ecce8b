package norbelio.wbd;

import com.dinaa.data.XData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java.util.Base64;

/**
 * Utilities for widget.
 */
public class WidgetHelper {
	public static final String PARAM_DELMTR = ",";
	
	private static final String HTML_SUFFIX = ".html";
	private static final String CSS_SUFFIX = ".css";
	private static final String JSP_PROD_SUFFIX = ".production.jsp";
	private static final String JAVASCRIPT_SUFFIX = ".js";
	
	private WidgetHelper() {
	}

	/**
	 * Private routine to get the the name of a format file.
	 * 
	 * @param name
	 * @param type 1 = HTML, 2 = CSS, 3 = production JSP, 4 = JavaScript
	 * @return
	 */
	private static String getFormatFileName(String name, int type) {
		
		// Unknown type codes give "" rather than the bare name.
		switch(type) {
		
		case 1:
			return name + HTML_SUFFIX;
		case 2:
			return name + CSS_SUFFIX;
		case 3:
			return name + JSP_PROD_SUFFIX;
		case 4:
			return name + JAVASCRIPT_SUFFIX;
		}

		// Invalid type parameter
		return "";
	}
	
	public static String getHTMLFormatFileName(String name) {
		return getFormatFileName(name, 1);
	}
	
	public static String getCSSFormatFileName(String name) {
		return getFormatFileName(name, 2);
	}
	
	public static String getJSPProdFormatFileName(String name) {
		return getFormatFileName(name, 3);
	}

	public static String getJavaScriptFormatFileName(String name) {
		return getFormatFileName(name, 4);
	}

	/**
	 * Any parse failure, including null, yields 0, so a bad value cannot be told apart from "0".
	 * The same holds for convertToDouble and convertToLong.
	 */
	public static int convertToInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (Exception ex) {
		}
		return 0;
	}
	
	public static double convertToDouble(String value) {
		try {
			return Double.parseDouble(value);
		} catch (Exception ex) {
		}
		return 0;
	}
	
	public static long convertToLong(String value) {
		try {
			return Long.parseLong(value);
		} catch (Exception ex) {
		}
		return 0;
	}
	
	public static double currencyToDouble(String value) {
		
		try {
			// Parses with the default locale's currency format; text not in that format, or null,
			// returns 0.
			if (value.equals("0") || value.equals("0.0"))
			    return 0;
			NumberFormat FormatCurrency = NumberFormat.getCurrencyInstance();
			return FormatCurrency.parse(value).doubleValue();
		} catch (Exception ex) {
		}
		return 0;
	}
	
	public static double round(double value, int decimalPlace) {

		// The fudge factor is half a unit of the digit after the last kept place, added before
		// rounding. With decimalPlace 2 the power is 100 and the fudge 0.0005, so 1.2345 becomes
		// round(123.5) / 100 = 1.24. A zero or negative decimalPlace rounds to a whole number
		// after adding 0.05.
		double power_of_ten = 1;
	    double fudge_factor = 0.05;
	    while ( decimalPlace-- > 0 ) {
	        power_of_ten *= 10.0;
	        fudge_factor /= 10.0;
	    }
	    return Math.round((value + fudge_factor) * power_of_ten) / power_of_ten;		
	}
	
	public static String formatDecimal(double value, int decimalPlace) {
		
		String decimalPart = "";
		// decimalPlace 2 builds the pattern "0.00", so 3.14159 formats as "3.14"; zero or negative
		// gives a whole number.
		if (decimalPlace > 0) {
			char[] chrDec = new char[decimalPlace];
			Arrays.fill(chrDec, '0');
			decimalPart = "." + new String(chrDec);
		}
	    DecimalFormat df = new DecimalFormat("0" + decimalPart);
	    return df.format(value);
	}
	
	/**
	 * Determine if file exist.
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean fileExist(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}
	
	/**
	 * Load a file content.
	 * 
	 * @param path
	 * @param file
	 * @return
	 * @throws WbdException
	 */
	public static String loadFileContent(String path, String file)
			throws WbdException {
		
		return loadFileContent(path + File.separator + file);
	}

	/**
	 * Load a file content.
	 * 
	 * @param filePath
	 * @return
	 * @throws WbdException
	 */
	public static String loadFileContent(String filePath)
			throws WbdException {
		
		// FileReader decodes with the platform default charset. The file is read in 4096-char
		// chunks, and the reader is closed even on failure, with close errors ignored.
		StringBuffer fileBuf = new StringBuffer();
		FileReader reader = null;
		try {
			reader = new FileReader(filePath);
			char[] arr = new char[4096];
			while (true) {
				int len = reader.read(arr);
				if (len < 0)
					break;
				fileBuf.append(arr, 0, len);
			}
		} catch (IOException e) {
			throw new WbdException("Error reading file " + filePath
					+ ":\n" + e);
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (Exception e) {
				}
		}

		return fileBuf.toString();
	}

	/**
	 * Copy the file srcFile into the directory dstDir. Returns false if srcFile is not a file.
	 * 
	 * @param srcFile
	 * @param dstDir
	 */
	public static boolean copyFile(File srcFile, File dstDir) throws WbdException {
		
		try {
			if (!srcFile.isFile()) {
				return false;
			}
			
			String path = dstDir.getAbsolutePath() + File.separator + srcFile.getName();
			File dstFile = new File(path);
			FileInputStream fis = new FileInputStream(srcFile);
			FileOutputStream fos = null;
			FileChannel inChannel = null;
			FileChannel outChannel = null;
			try {
				fos = new FileOutputStream(dstFile);
				inChannel = fis.getChannel();
				outChannel = fos.getChannel();
				inChannel.transferTo(0, inChannel.size(), outChannel);
			} finally {
				try {
					if (inChannel != null)
						inChannel.close();
				} catch (IOException e) {
				}

				try {
					if (outChannel != null)
						outChannel.close();
				} catch (IOException e) {
				}

				try {
					fis.close();
				} catch (IOException e) {
				}

				try {
					if (fos != null)
						fos.close();
				} catch (IOException e) {
				}
			}
			// The timestamp is copied after the streams are closed so the copy keeps the source's
			// modification time. A file of the same name in dstDir is overwritten.
			dstFile.setLastModified(srcFile.lastModified());
			return true;
			
		} catch (Exception e) {
			WbdException wbdException = new WbdException(e.toString());
			wbdException.setStackTrace(e.getStackTrace());
			throw wbdException;		
		}
	
	}

	/**
	 * Delete a directory and all its contents.
	 * 
	 * @param target
	 */
	public static void recurseDelete(File target) throws WbdException {
		
		try {
			// Children go first because File.delete removes only an empty directory. delete
			// returns false rather than throwing, so only exceptions reach the caller.
			if (target.isDirectory()) {
				String[] files = target.list();
				for (int i = 0; i < files.length; i++) {
					recurseDelete(new File(target, files[i]));
				}
			}
			target.delete();

		} catch (Exception e) {
			WbdException wbdException = new WbdException(e.toString());
			wbdException.setStackTrace(e.getStackTrace());
			throw wbdException;		
		}

	}
	
	/**
	 * Replace parameters in snippet with the parameters passed in from the SnippetById():SnippetTag.
	 * 
	 * @param content
	 * @param paramList
	 * @return
	 */
	public static String replaceParameters(String content, SnippetParamList paramList) {

		// Picks the marker that occurs earliest in content; on a tie the first parameter in the
		// list wins, and parameters absent from content are skipped. Recursion runs only on the
		// text after each replacement, so an inserted value is never scanned for markers. Example:
		// "a %%x%% b" with name "x" gives bestPos 2, and part2 starts at 2 + 1 + 4 = 7.
		int bestPos = Integer.MAX_VALUE;
		SnippetParam bestParam = null ;
		
		// Find the parameter that occurs first in the content.
		for (SnippetParam param: paramList.params()) {
			String name = param.getName();
			String pattern= "%%" + name + "%%";
			int pos = content.indexOf(pattern);
			if (bestPos >= 0 && (pos < 0 || pos >= bestPos)) {
				continue;
			}
			bestPos = pos;
			bestParam = param;
		}
		
		//	Replace the parameter with its value (and repeat)
		if (bestParam != null) {
			String part1 = content.substring(0, bestPos);
			// The 4 covers the two "%%" delimiters around the name.
			String part2 = content.substring(bestPos + bestParam.getName().length() + 4);
			String value = bestParam.getValue();
			// Values are HTML-escaped unless the parameter says it already holds tags.
			if (!bestParam.containsHtmlTags()) {
				value = XData.htmlString(value);
			}
			content = (part1 + value + replaceParameters(part2, paramList));
		}
		
		return content;
	}
	
	/**
	 * Return a string whereas the stringToFind being replaced with the stringToReplace.
	 *
	 * @param value
	 * @param stringToFind
	 * @param stringToReplace
	 * @return
	**/
	public static String replaceText(String value, String stringToFind,
			String stringToReplace) {

		StringBuffer stringResult = new StringBuffer();
		// The input is trimmed first, so leading and trailing whitespace is dropped even when
		// nothing matches. Example: (" a-b ", "-", "+") gives "a+b".
		String tmpValue = value.trim();

		while (true) {
			int pos = tmpValue.indexOf(stringToFind);
			if (pos < 0) {
				if (tmpValue.length() > 0)
					stringResult.append(tmpValue);
				return stringResult.toString();
			}

			String tmpResult = tmpValue.substring(0, pos);
			if (tmpResult.length() > 0)
				stringResult.append(tmpResult);
			stringResult.append(stringToReplace);
			tmpValue = tmpValue.substring(pos + stringToFind.length());
		}
	}

	/**
	 * Routine to get the the string list delimited by commas.
	 * 
	 * @param list
	 * @return
	 */
	private static String getDelimetedList(String list) {

		// Relies on the collection's toString form "[a, b]", which becomes "a, b"; brackets inside
		// elements are stripped too. An empty collection gives "". Elements are joined by ", ",
		// not by PARAM_DELMTR alone.
		String value = list.replace("[", "");
		return value.replace("]", "");
	}

	/**
	 * Routine to get the the Set list delimited by commas.
	 * 
	 * @param hsList
	 * @return
	 */
	public static String getDelimetedList(Set<String> hsList) {

		return getDelimetedList(hsList.toString());
	}

	/**
	 * Routine to get the the ArrayList delimited by commas.
	 * 
	 * @param arrList
	 * @return
	 */
	public static String getDelimetedList(ArrayList<String> arrList) {

		return getDelimetedList(arrList.toString());
	}

	/**
	 * Routine to get the the defValue if value is empty.
	 * 
	 * @param value
	 * @param defValue
	 * @return
	 */
	public static String getDefaultIfEmpty(String value, String defValue) {

		if (value != null && value.length() > 0) {
			return value;
		}
		return defValue;
	}

	public static void replaceText(StringBuffer textbuff, String find,
			String replace) {
		// Only the first occurrence is replaced.
		int pos = textbuff.indexOf(find);
		if (pos >= 0)
			textbuff.replace(pos, pos + find.length(), replace);
	}
	
	/**
	 * Get the number of navpoints.
	 * 
	 * @param root
	 * @param ignoreDisabledNavpoints
	 * @return
	 */
	public static int getNavpointCount(Navpoint root, boolean ignoreDisabledNavpoints)
	{
		int cnt = 0;
		for (Navpoint child : root.getChildren()) {
			if (ignoreDisabledNavpoints && child.isTemporarilyDisabled())
				continue;
			++cnt;
		}
		
		return cnt;
	}
	
	/**
	 * Return the proper case for a string. Each word start with capatial
	 * 
	 * @param value
	 * @return
	 */
	public static String makeProper(String value) {

		try {
			// The whole string is lowercased first, so "HELLO (world)" becomes "Hello (World)". A
			// letter is capitalised only after a space, quote, parenthesis, period, slash,
			// backslash or comma, so "o'neil" gives "O'neil". On null the exception is caught and
			// null is returned.
			StringReader in = new StringReader(value.toLowerCase());
			boolean precededBySpace = true;
			StringBuffer properCase = new StringBuffer();
			while (true) {
				int i = in.read();
				if (i == -1)
					break;
				char c = (char) i;
				if (c == ' ' || c == '"' || c == '(' || c == '.' || c == '/'
						|| c == '\\' || c == ',') {
					properCase.append(c);
					precededBySpace = true;
				} else {
					if (precededBySpace)
						properCase.append(Character.toUpperCase(c));
					else
						properCase.append(c);
					precededBySpace = false;
				}
			}
			return properCase.toString();
		} catch (Exception e) {
		}
		return value;
	}
	
	/**
	 * Find all the fields been setup by the %%parameter%% in the snippet.
	 * 
	 * @param snippetContent
	 * @return list of field in snpipet
	 */
	public static String findSnippetFields(String snippetContent) {
		
		HashSet<String> hsSnippetFields = new HashSet<String>();

		// "%%title%%" yields "title". Each name appears once, in HashSet order, so the order of
		// the list is not stable.
		Pattern pattern = Pattern.compile("%%*\\w*%%");
		Matcher matcher = pattern.matcher(snippetContent);
		while (matcher.find()) {
			String field = matcher.group();
			hsSnippetFields.add(field.substring(2, field.length() - 2));
		}

		return WidgetHelper.getDelimetedList(hsSnippetFields);
	}
	
	/**
	 * Load the html content from a specific snippet.
	 * 
	 * @param snippetPath
	 * @param snippetName
	 * @return snippet content
	 * @throws WbdException
	 */
	public static String loadSnippetContent(String snippetPath,
			String snippetName) throws WbdException {
		
		String newSnippetPath;

		// An empty name or a missing file gives "" rather than an exception.
		if (snippetName.length() > 0) {
			newSnippetPath = snippetPath + File.separator
					+ WidgetHelper.getHTMLFormatFileName(snippetName);
			if (WidgetHelper.fileExist(newSnippetPath)) {
				return Snippet.stripOutMarkedSections(WidgetHelper
						.loadFileContent(newSnippetPath), "");
			}
		}
		return "";
	}
	
	/**
	 * Parse required fields from a comma delimited values.
	 * @param values
	 * @return required fields
	 */
	public static HashSet<String> parseRequiredFields(String values) {
		
		// StringTokenizer skips empty tokens, so "a, b,,c" gives {a, b, c}.
		StringTokenizer stValues = new StringTokenizer(values, WidgetHelper.PARAM_DELMTR);
		HashSet<String> hsFields = new HashSet<String>();
		while (stValues.hasMoreTokens()) {
			String value = stValues.nextToken();
			hsFields.add(value.trim());
		}
		return hsFields;
	}
	
	
	/**
	 * Format a value into an XData item.
	 * 
	 * @param name
	 * @param value
	 * @return
	 */
	static public String formatXDataItem(String name, String value) {
		// Only the value is escaped; name is written as given.
		return "  \t<" + name + ">" + XData.xmlFmt(value) + "</" + name + ">\n";
	}
	
	/**
	 * Build URL to the CropImage external application.
	 * 
	 * @param generator
	 * @param cropImage
	 * @return url
	 * @throws WbdException
	 * @deprecated use CropImageWidget.getCropImageUrl()
	 */
	@Deprecated
	public static String getCropImageUrl(WbdGenerator generator, String cropImage) 
			throws WbdException {
		return CropImageWidget.getCropImageUrl(generator, cropImage);
	}


	public static String regExReplace(String patternStr, String input, String replacement) {
		// patternStr is a regular expression, and '$' and '\' in replacement are special to
		// replaceAll.
		Pattern p = Pattern.compile(patternStr);

		Matcher m = p.matcher(input);
		return m.replaceAll(replacement);	
	}
	

	/**
	 * Encode the URL. By encoding the URL, any parameters within the url means something to different layers (e.g.
	 * credits? or #), will not mess with the URL. (i.e. &credits=128 will be encoded).
	 * 
	 * @param url
	 * @return
	 * @throws WbdException
	 */
	public static String encodeUrl(String url) throws WbdException {
		try {
			// Form encoding: "a b&c=1" becomes "a+b%26c%3D1". UTF-8 is a charset every Java
			// platform must support, so the catch is not expected to run.
			return URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			WbdException exception = new WbdException("Error encoutered on encoding url: " + e.toString());
			exception.setStackTrace(e.getStackTrace());
			throw exception;
		}
	}
	
	/**
	 * Decode the url. 
	 * @param url
	 * @return
	 * @throws WbdException
	 */
	public static String decodeUrl(String url) throws WbdException {
		
		try {
			return URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			WbdException exception = new WbdException("Error encoutered on decoding url: " + e.toString());
			exception.setStackTrace(e.getStackTrace());
			throw exception;
		}
	}
	
	/**
	 * Convert a string into an HTMl friendly string by converting characters outside the
	 * printable ASCII range into decimal character references (e.g. &#12471;).
	 * 
	 * @param str
	 * @return converted string
	 */
	public static String toUnicodeEscapeString(String str) {
		
		StringBuffer buf = new StringBuffer();
		int len = str.length();
		for (int i = 0; i < len; i++) {
			char ch = str.charAt(i);
			int ci = 0xffff & ch;

			// Characters from 0x08 to 0x7E are kept, which includes tab, newline and carriage
			// return. Others become decimal references, e.g. 'é' (233) becomes "&#233;".
			if (ci > 0x07 && ci < 0x7F) {
				buf.append(ch); // use it as-is
			} else {

				buf.append("&#");
				buf.append(new Integer(ci).toString());
				buf.append(';');
			}
		}
		return buf.toString();
	}
	
	/**
	 * Routine to get url form by combining the url, op, and query.
	 * 
	 * @param url
	 * @param op
	 * @param query
	 * @return
	 * @throws WbdException
	 */
	public static String getHandlerUrlForm(String url, String op, String query) throws WbdException {
		
		// op and query are inserted as given, without encoding.
		return url + "?op=" + op + "&" + query;
	}
	
	/**
	 * Return a text to indicate the availability of the item based on the given availability code.
	 * 
	 * @param value
	 * @return availability text, or "Call us" for an unknown code
	 */
	public static String getAvailabilityText(String value) {
		
		switch(WidgetHelper.convertToInt(value)) {
		case 1:
			return "Usually ships the same day";  
		case 2:
			return "Usually ships the next business day";
		default:
			return "Call us"; 
		} 
	}
	
	/**
	 * Return the code representing the availability based on given field.
	 * 
	 * @param value
	 * @return availability code
	 */
	public static String getAvailabilityCode(String value) {
		
		// Only codes 1 and 2, the ones getAvailabilityText knows, pass through unchanged; anything
		// else, including text that does not parse, becomes "0".
		int availability = WidgetHelper.convertToInt(value);
		if (availability < 1 || availability > 2) {
			return "0";
		} else {
			return value;
		}
	}
	
	/**
	 * Return the name of the field supported by the XData.
	 * 
	 * @param dbName
	 * @return xdata field name
	 */
	public static String getCommonDBOutputName(String dbName) {
		
		// Matching is case-sensitive and unknown names give "". Note that "ReviewCount" maps to
		// "ratingCnt".
		if (dbName.equals("EDP")) {
			return "edp";
		} else if (dbName.equals("DPNO")) {
			return "dpno";
		} else if (dbName.equals("Manufacturer")) {
			return "manufacturer";
		} else if (dbName.equals("Name")) {
			return "name";
		} else if (dbName.equals("Description")) {
			return "description";
		} else if (dbName.equals("MfrPN")) {
			return "manufacturerPartNo";
		} else if (dbName.equals("CatCode")) {
			return "categoryCode";
		} else if (dbName.equals("Category")) {
			return "category";
		} else if (dbName.equals("SubCategory")) {
			return "subCategory";
		} else if (dbName.equals("Weight")) {
			return "weight";
		} else if (dbName.equals("displayPrice")) {
			return "displayPrice";
		} else if (dbName.equals("cartPrice")) {
			return "cartPrice";
		
		} else if (dbName.equals("AverageReview")) {
			return "averageReview";
		} else if (dbName.equals("ReviewCount")) {
			return "ratingCnt";
		} else if (dbName.equals("Availability")) {
			return "availability";
		} else if (dbName.equals("QtyAvailable")) {
			return "qtyAvailable";
		} else {
			return "";
		}
	}
	
	/**
	 * Return a short description based on given description.
	 * 
	 * @param description
	 * @return short description (with maxiam 75 charatcers) 
	 */
	public static String getShortDesc(String description) {
		
		return trimWord(description, 75, "...");
	}
	
	/**
	 * Trim a phrase into a given maximum number of characters and has a suffix at the end (eg '...')
	 * The trimming take caare the full text without a part of a word being broken in the middle.
	 * @param value
	 * @param len
	 * @param suffix
	 * @return
	 */
	public static String trimWord(String value, int len, String suffix) {
		
		// Cuts at the last space at or before index len, then drops trailing commas, periods,
		// question and exclamation marks. The suffix is not counted in len. Example: ("Hello
		// world, again", 13, "...") cuts at index 12 to "Hello world," and returns "Hello
		// world...".
		if ( value. length() > len) {
			int charPos = len;
			
			// scan for space so you always cut at a letter or number
			while (charPos > 0 && !(value. charAt(charPos) == ' ')) {
				charPos--;
			}
			if (charPos == 0) {
				charPos = len;
			}
			
			String shortValue = value.substring(0, charPos);
			
			// Trim punctuation characters at the end
			charPos = shortValue.length(); 
			while (	charPos > 0 && (shortValue.charAt(charPos - 1) == ','
					|| shortValue.charAt(charPos - 1) == '.'
					|| shortValue.charAt(charPos - 1) == '?'
					|| shortValue.charAt(charPos - 1) == '!')) {
				charPos--;
			}
			return shortValue.substring(0, charPos) + suffix;
		} else {
			return value;
		}
	}
	
	/**
	 * Unescape HTML tags
	 * 
	 * @param value
	 * @return string with html tags unescaped
	 */
	public static String unEscapeHtmlTags(String value) {

		if (value.length() > 0) {
				
			// Replace those HTML tags with the real tag.
			// Note:
			//	Order is very important here, because
			//	another replacement will be destroyed
			//	when &amp; is replaced by &
			value = regExReplace("&lt;", value, "<");
			value = regExReplace("&gt;", value, ">");
			// With this order "&amp;lt;" ends as the literal text "&lt;" rather than "<".
			value = regExReplace("&amp;", value, "&");
			return regExReplace("&quot;", value, "\"");
		}
		return value;
	}
	
	/**
	 * Format an XML item
	 * 
	 * @param name
	 * @param value
	 * @return
	 */
	static public void addXDataItem(StringBuffer buf, String name, String value) {
		
		buf.append("  \t<" + name + ">");
		buf.append(XData.xmlFmt(value));
		buf.append("</" + name + ">\n");
	}

	public static boolean isEmailValid(String email) {
		boolean isValid = false;
		
		String expression = 
			"[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?" ;            

		CharSequence inputStr = email;

		// The whole string must match, and the domain needs at least one dot.
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		isValid = matcher.matches();

		return isValid;
	}
	
	public static String getCurrentServerName() {
		
		String ip = "";
		try {
			// Returns the local host name, or "" if it cannot be resolved.
			ip = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			ip = "";
		}
		return ip;
	}
	
	/**
	 * Is the string consists only numbers
	 * @param stringData
	 * @return True if contains all numbers
	 */
	public static boolean isNumeric(String stringData) {
		boolean isValid = false;
		
		// Only ASCII digits qualify; an empty string, a sign or a decimal point fails.
		String expression = "^\\d+$"; //Numbers Only

		CharSequence inputStr = stringData;

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		isValid = matcher.matches();

		return isValid;
	}
	
	/**
	 * Encodes bytes into a string
	 * Example: String somestring = encodeBase64((new String("this is text")).getBytes());
	 * @param baseByte
	 * @return
	 */
	public static String encodeBase64(byte[] baseByte) {
        
        String encoded = Base64.getEncoder().encodeToString(baseByte);
    
        return encoded;	    
	}
	
	/**
	 * Convert encoded strings back to its decoded text.
	 * @param encoded
	 * @return
	 * @throws IOException
	 */
	public static String decodeBase64(String encoded) throws IOException {
		
		String decoded = "";
		
		byte[] baseByte = null;
		
		baseByte = Base64.getMimeDecoder().decode(encoded);
		
		// The bytes are turned into text with the platform default charset.
		decoded = new String(baseByte);
		
		return decoded;
		
	}
	
	public static String ReplaceUnEncodedSpecialCharacter(String stringData) {
		
		stringData = stringData.replace("&#241;", "\u00d2");
		stringData = stringData.replace("&#209;", "\u2014");
		stringData = stringData.replace("&#195;&#145;", "\u2014");
		stringData = stringData.replace("&#195;&#177;", "\u00d2");
		
		return stringData;
	
	}
}
