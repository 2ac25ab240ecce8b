/*
 * Serves the current session's Solr search result as an XML list. runMethod has SolrUtility check
 * that a search has been done for these credentials and return its result, then
 * convertFromSolrToListFormat walks the result's documents in order and writes one <item> per
 * document under a <select> root. Each item copies a fixed set of document properties under new
 * element names and adds five image paths derived from the product's identifying fields. The text
 * is then wrapped as XData and checked before it is returned.
 */
package norbelio.wbd;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.data.XDataException;
import com.dinaa.data.XDataNotFoundException;
import com.dinaa.xpc.XpcMethod;
import com.dinaa.xpc.XpcSecurity;

import mall.ecommerce.utility.ImagesUtility_fromMall_ZZZ;

import org.w3c.dom.Element;

import norbelio.wbd.solr.SolrSearchResult;
import norbelio.wbd.solr.SolrSearchResultDocument;
import norbelio.wbd.solr.SolrUtility;

/*
 * XPC method returning the current Solr search result as an XML list of items.
 */
public class GetSolrSearchResultXPC  implements XpcMethod {
	
	public XData runMethod(XpcSecurity credentials,Element elem) throws DinaaException {
	
		SolrSearchResult result = SolrUtility.checkSearchHasBeenDone(credentials, true);
		
		XData output = convertFromSolrToListFormat(result); 
		return output;
	}
	
	/**
	 * Convert a Solr search result into an XML list with one item per document.
	 * @param result the search result
	 * @return the list as a select element
	 * @throws XDataNotFoundException
	 * @throws XDataException
	 */
	public static XData convertFromSolrToListFormat(SolrSearchResult result) throws XDataNotFoundException, XDataException {
		StringBuffer buf = new StringBuffer();
		buf.append("<select>\n");
		// Documents keep the order the search result gives them, and an empty result still yields
		// a valid document: just <select> followed by </select>.
		for(SolrSearchResultDocument doc : result.getDocuments()) {
			
			/*
			 * Reference
			 */
			String edp = doc.getProperty("EDP");
			
			// Manufacturer
			String manufacturer = doc.getProperty("Manufacturer");

			// Name
			String name = doc.getProperty("Name");

			// Description
			String description = doc.getProperty("Description");

			// DPNo
			String dpno = doc.getProperty("DPNo");
			
			// Manufacturer part no and remove space at start and end if any
			String manufacturerPartNo = doc.getProperty("MfrPN").trim();

			// Category code
			String categoryCode = doc.getProperty("CatCode");

			// Category name
			String category = doc.getProperty("Category");

			// Sub category name
			String subCategory = doc.getProperty("SubCategory");

			// Weight
			String weight = doc.getProperty("Weight");

			// Display price
			String displayPrice = doc.getProperty("MacMall_DisplayPrice");
			
			// Price when added to the cart
			String cartPrice = doc.getProperty("MacMall_CartPrice");
			
			// Average Review
			String averageReview = "";
			
			// image path
			String imagePath = doc.getProperty("ImagePath");
			// ImagePath is one of only two properties (with Platform) turned from null into empty
			// text; the others go to xmlFmt exactly as getProperty returned them.
			if (imagePath==null) {
				imagePath = "";
			}
			
			// platform
			String platform = doc.getProperty("Platform");
			if (platform==null) {
				platform = "";
			}
			
			// rating
			String rating = doc.getProperty("Rating");


			// All five image sizes are derived from the same four values: the DPNo, the trimmed
			// manufacturer part number, the name and the subcategory.
			String imagePath45 = ImagesUtility_fromMall_ZZZ.getProductImage45(dpno, manufacturerPartNo, name, subCategory);
			String imagePathLarge = ImagesUtility_fromMall_ZZZ.getProductImageLarge(dpno, manufacturerPartNo, name, subCategory);
			String imagePathSmall = ImagesUtility_fromMall_ZZZ.getProductImageSmall(dpno, manufacturerPartNo, name, subCategory);
			String imagePathTiny = ImagesUtility_fromMall_ZZZ.getProductImageTiny(dpno, manufacturerPartNo, name, subCategory);
			String imagePathXLarge = ImagesUtility_fromMall_ZZZ.getProductImageXLarge(dpno, manufacturerPartNo, name, subCategory);
			
			buf.append(" <item>\n");
			// Every value passes through XData.xmlFmt, so characters such as < or & in product
			// text cannot break the markup being built.
			buf.append("  <edp>"+XData.xmlFmt(edp)+"</edp>\n");
			buf.append("  <manufacturer>"+XData.xmlFmt(manufacturer)+"</manufacturer>\n");
			buf.append("  <name>"+XData.xmlFmt(name)+"</name>\n");
			buf.append("  <description>"+XData.xmlFmt(description)+"</description>\n");
			buf.append("  <dpno>"+XData.xmlFmt(dpno)+"</dpno>\n");
			buf.append("  <manufacturerPartNo>"+XData.xmlFmt(manufacturerPartNo)+"</manufacturerPartNo>\n");
			buf.append("  <categoryCode>"+XData.xmlFmt(categoryCode)+"</categoryCode>\n");
			buf.append("  <category>"+XData.xmlFmt(category)+"</category>\n");
			buf.append("  <subCategory>"+XData.xmlFmt(subCategory)+"</subCategory>\n");
			buf.append("  <weight>"+XData.xmlFmt(weight)+"</weight>\n");
			buf.append("  <displayPrice>"+XData.xmlFmt(displayPrice)+"</displayPrice>\n");
			buf.append("  <cartPrice>"+XData.xmlFmt(cartPrice)+"</cartPrice>\n");
			// This element is always empty, because averageReview is set to "" above rather than
			// read from the document.
			buf.append("  <averageReview>"+XData.xmlFmt(averageReview)+"</averageReview>\n");
			buf.append("  <rating>"+XData.xmlFmt(rating)+"</rating>\n");
			buf.append("  <imagePath>"+XData.xmlFmt(imagePath)+"</imagePath>\n");
			buf.append("  <imagePath45>"+XData.xmlFmt(imagePath45)+"</imagePath45>\n");
			buf.append("  <imagePathLarge>"+XData.xmlFmt(imagePathLarge)+"</imagePathLarge>\n");
			buf.append("  <imagePathSmall>"+XData.xmlFmt(imagePathSmall)+"</imagePathSmall>\n");
			buf.append("  <imagePathTiny>"+XData.xmlFmt(imagePathTiny)+"</imagePathTiny>\n");
			buf.append("  <imagePathXLarge>"+XData.xmlFmt(imagePathXLarge)+"</imagePathXLarge>\n");
				buf.append(" </item>\n");
		}		
		buf.append("</select>\n");
		XData newData = new XData(buf,true);
		// Checking the parse here means a problem in the generated text surfaces from this method,
		// whose signature declares XDataException, rather than in a later caller.
		newData.checkParsed();
		return newData;
	}
}
