/*
 * Shifts each character of a string by the code point of the key character at the same position,
 * cycling through the key, and decode subtracts the same shift. Both methods return the input
 * unchanged when the key is empty, and the key must be non-null because its length is read first.
 */
package com.belmenex.childrensapp.tools;

/**
 * 功能描述:数据加密算法
 */
public final class StringCipher {
	/*
	 * 功能描述: 加密一个字符串
	 * 1. 使用最大值为65535的双字节整形值取代目标字符。
	 * 2. 目标字符的值和密钥字符串进行运算。
	 * 3. 如果最终的结果大于最大值（65535），则用该值对最大整形值进行取模。
	 * @参数 输入的字符串 加密的key
	 * @返回值 加密后的字符串
	 */
	public static String encode (String originStr, String key) {
		// 密钥为空则直接返回原始字符串。
		if (key.length() == 0) {
	       return originStr;
	   }
		if (originStr.equals(null)) {
			return "";
		}
		
		String encodeResult = ""; // 加密过的字符串
        for (int i = 0, j = 0; i < originStr.length(); ++i, ++j) {
            if (j > key.length() - 1) {
                j = j % (key.length());    // 密钥数据循环使用
            }

           int temp = (originStr.codePointAt(i) + key.codePointAt(j));
           
            if (temp > 65535) {
                temp = temp%65535;
            }
            char cTemp = (char)temp;
            encodeResult += cTemp;
        }
        return encodeResult;
	}
	
	/*
	 * 功能描述: 解密一个字符串
	 * 1. 把目标字符的值加上65535。
	 * 2. 使目标字符的值和密钥字符串所在位置的字符进行减运算。
	 * 3. 如果最终的结果大于65535，则用该值对65535取模。
	 * @参数 输入的字符串 加密的key
	 * @返回值 解密后的字符串
	 */
	public static String decode (String originStr, String key)  {
		// 密钥为空则直接返回原始字符串。
		if (key.length () == 0) {
			return originStr;
		}
		
		if (originStr.equals(key)) {
			return "";
		}
		String encodeResult = ""; // 解密后的字符串
		for(int i = 0, j = 0; i < originStr.length(); ++i, ++j) {
			     if (j > key.length()-1) {
			         j = j % key.length();    // 密钥数据循环使用
			     }
         
			     // Adding 65535 keeps the difference positive before the modulo. For example, 'A'
			     // (65) encoded with key 'B' (66) gives 131, and decoding gives 131+65535-66 =
			     // 65600, which the modulo turns back into 65.
			     int temp = (originStr.codePointAt(i) + 65535 - key.codePointAt(j));
             
			     if (temp > 65535) {
			         temp = temp%65535;
			     }
			     char cTemp = (char)temp;
			     encodeResult += cTemp;
       }
       return encodeResult;
	}
	
	public static String appKey = "APP_KEY_PLACEHOLDER";
}
