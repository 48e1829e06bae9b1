/*
 * Returns the lowercase 32-character hex MD5 of a string's default-charset bytes, or null if MD5
 * is unavailable; it names the cached image files.
 */
package com.prisavan.model;

import java.security.MessageDigest;

public class Md5Utils {
	public static String md5(String string) {
		byte[] hash=string.getBytes();
		char hexDigits[]={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};

		try {
			MessageDigest mdig=MessageDigest.getInstance("MD5");
			mdig.update(hash);
			hash=mdig.digest();
			char hexChars[]=new char[16*2];
			int k=0;
			for(int i=0;i<16;i++) {
				byte byte0=hash[i];
				// Writes the high nibble first, so 0xAB gives "ab".
				hexChars[k++]=hexDigits[byte0>>>4&0xf];
				hexChars[k++]=hexDigits[byte0&0xf];
			}
			return new String(hexChars);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
