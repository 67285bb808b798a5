/*
 * Checks a product URL against the pattern in isValidProductUrl, then cuts fixed-length slices
 * after "site/" and "vid=" into a map; the map is returned only for the CLOCK product code, and
 * null is returned otherwise, including on any exception.
 */
package com.lanveno.vservice.utils;

import android.text.TextUtils;

import com.lanveno.vservice.ProductType;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 产品url解析器.
 */
public class ProductUrlParser {

	public static Map<String, String> parseProductUrl(String productUrl){
		Map<String, String> productUrlMap = new HashMap<String, String>();
		
		try {
			if(isValidProductUrl(productUrl)){
				String code = "site/";
				int codeStartIndex = productUrl.indexOf(code);
    			// 5 + 11 spans "site/android_" plus three digits, e.g. "site/android_123", whose
    			// split on "/" puts "android_123" at index 1.
    			int codeEndIndex = codeStartIndex + code.length() + 11;

    			String[] siteParams = productUrl.substring(codeStartIndex, codeEndIndex).split("/");
    			productUrlMap.put("key_product_code", siteParams[1]);//产品code
    			
    			
    			code = "vid=";
    			codeStartIndex = productUrl.indexOf(code);
    			// 32 is the vid length in the pattern, so the split on "=" leaves the whole vid at
    			// index 1.
    			codeEndIndex = codeStartIndex + code.length() + 32;
    			
    			String[] vidArgs = productUrl.substring(codeStartIndex, codeEndIndex).split("=");
    			productUrlMap.put("key_product_vid", vidArgs[1]);//产品vid
    			
    			// The vid's second character sets the ctype: 'b' stores 2, 'c' stores 1, and
    			// anything else leaves the key out.
    			char ctypeChar = vidArgs[1].charAt(1);//产品ctype
    			if(siteParams[1].equals(ProductType.CLOCK.getProductCode())){
    				if(ctypeChar == 'b'){//ctype=2
    					productUrlMap.put("key_product_ctype", String.valueOf(2));
    					return productUrlMap;
    				}
    				
    				if(ctypeChar == 'c'){//ctype=1
    					productUrlMap.put("key_product_ctype", String.valueOf(1));
    				}
    				
    				return productUrlMap;
    			}
    		}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	private static boolean isValidProductUrl(String productUrl){
		boolean valid = false;
		
		if(TextUtils.isEmpty(productUrl)){
			valid = false;
		}
		else{
			String pattern = "^http://code.product.example/\\?r=site/android_[0-9]{3}&vid=[0-9a-zA-Z]{32}";
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(productUrl);
			valid = m.find();
		}
		
		return valid;
	}
}
