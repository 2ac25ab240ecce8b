package mall.ecommerce.utility;

import norbelio.wbd.WbdCache;

/**
 * A collection of tools to assist in finding images for
 * products on the catalog.
 */
public class ImagesUtility_fromMall_ZZZ {


    private final static String DEF_PRODPATH = "/prod/";
    private final static String DEF_REBATEPATH = "/RAPcoupons/";
    
    
    /**
     * Products are grouped into folders of a thousand numbers. For example, "12345" becomes 12 and
     * then "12000", and "999" becomes "0000". A null or non-numeric dpno also gives "0000". A
     * negative value such as "-1500" gives "-1000".
     */
    private static String formatDPNo(String dpno) {
    	int intDpno = 0;
    	try {
    		intDpno = Integer.parseInt(dpno);
    	} catch (NumberFormatException e) {
    		intDpno = 0;
    	}
    	return (intDpno/1000) + "000";
    }
    
	/**
	 * Build the image server URL for a product image whose file name includes
	 * the manufacturer, name and subcategory.
	 *
	 * @param dpno
	 * @param manufacturer
	 * @param name
	 * @param subCategory
	 * @param typePrefix
	 * @return
	 */
	private static String getProductImage(String dpno, String manufacturer, String name, String subCategory, String typePrefix){
		// For example, dpno "12345" with type "45" gives prefix + "/prod/12000/12345_45/" +
		// manufacturer + "-" + name + subCategory + ".jpg". Only double quotes are removed, and
		// only from the name. No separator is placed between name and subCategory.
		return WbdCache.getImageServerPrefix() + DEF_PRODPATH + formatDPNo(dpno) + "/" + dpno + "_" +
				typePrefix + "/" + manufacturer + "-" + name.replace("\"","") + subCategory + ".jpg";
	}

	private static String getProductImage(String dpno, String typePrefix){
		// For example, dpno "12345" with type "sm" gives prefix + "/prod/12000/12345_sm.jpg".
		return WbdCache.getImageServerPrefix() + DEF_PRODPATH + formatDPNo(dpno) + "/" + dpno + "_" +
				typePrefix + ".jpg";
	}

    /**
     * Get a products 45 image. The image name is built from the
     * product's dpno, manufacturer, name and subCategory.
     *
     * @param dpno Products DPNo.
     * @param manufacturer Product manufacturer
     * @param name Products name
     * @param subCategory Products subCategory
     * @return The image server URL.
     */
    public static String getProductImage45(String dpno, String manufacturer, String name, String subCategory) {
		return getProductImage(dpno, manufacturer, name, subCategory, "45");
    }

	/**
	 * Get a products 45 image. The image name is built from the
	 * product's dpno.
	 *
	 * @param dpno Products DPNo.
	 * @return The image server URL.
	 */
    public static String getProductImage45(String dpno) {
		return getProductImage(dpno, "45");
    }

	/**
	 * Get a products tiny image. The image name is built from the
	 * product's dpno, manufacturer, name and subCategory.
	 *
	 * @param dpno Products DPNo.
	 * @param manufacturer Product manufacturer
	 * @param name Products name
	 * @param subCategory Products subCategory
	 * @return The image server URL.
	 */
	public static String getProductImageTiny(String dpno, String manufacturer, String name, String subCategory) {
		return getProductImage(dpno, manufacturer, name, subCategory, "ti");
	}

	/**
	 * Get a products tiny image. The image name is built from the
	 * product's dpno.
	 *
	 * @param dpno Products DPNo.
	 * @return The image server URL.
	 */
	public static String getProductImageTiny(String dpno) {
		return getProductImage(dpno, "ti");
	}

	public static String getProductImageSmall(String dpno, String manufacturer, String name, String subCategory) {
		return getProductImage(dpno, manufacturer, name, subCategory, "sm");
	}

	public static String getProductImageSmall(String dpno) {
		return getProductImage(dpno, "sm");
	}

	public static String getProductImageLarge(String dpno, String manufacturer, String name, String subCategory) {
		return getProductImage(dpno, manufacturer, name, subCategory, "lg");
	}

	public static String getProductImageLarge(String dpno) {
		return getProductImage(dpno, "lg");
	}

	public static String getProductImageXLarge(String dpno, String manufacturer, String name, String subCategory) {
		return getProductImage(dpno, manufacturer, name, subCategory, "xlg");
	}

	public static String getProductImageXLarge(String dpno) {
		return getProductImage(dpno, "xlg");
	}

	public static String getProductImageMedium(String dpno) {
		return getProductImage(dpno, "me");
	}

	public static String getProductImageXXLarge(String dpno) {
		return getProductImage(dpno, "xxlg");
	}

	/**
	 * The coupon is appended unchanged after the rebate path, so it must carry its own file
	 * extension.
	 */
	public static String getRebateCoupon(String coupon) {
		return WbdCache.getImageServerPrefix() + DEF_REBATEPATH + coupon;
	}

	/**
	 * custSize fills the same slot as the fixed codes such as "sm" or "lg". For example, "200"
	 * gives ".../12345_200.jpg".
	 */
	public static String getProductImageCustSize(String dpno, String custSize) {
		return getProductImage(dpno, custSize);
	}

}
