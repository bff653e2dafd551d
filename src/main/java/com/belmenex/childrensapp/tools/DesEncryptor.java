/*
 * Encrypts a string with DESede using the public key field and returns the ciphertext as lowercase
 * hex, so key must be assigned before encryptToHex is called. Any failure is printed, and the
 * method then returns an empty string.
 */
package com.belmenex.childrensapp.tools;

import java.security.Key;

import javax.crypto.Cipher;

public final class DesEncryptor {
	
	
	/*
	 * DESede 按字节加密
	 */
	private byte[] encrypt(byte[] bytDate) 
	{
		byte[] bytEnc = null;
		try 
		{
			Cipher cipher = Cipher.getInstance("DESede");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			bytEnc = cipher.doFinal(bytDate);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return bytEnc;
	}
	
	//加密并返回HEX数据
	public final String encryptToHex(String strDate) 
	{
		String strResult = "";
		try 
		{
			//加密后的字节，将来转化为Hex(十六进制)数值
			byte[] bytDate = encrypt(strDate.getBytes());
			//转成16进制数值
			int nSize      = bytDate.length;
			int nTemp      = 0;
			StringBuffer sb = new StringBuffer(nSize*2);
			for(int i = 0; i < nSize; i++) 
			{
				// Bytes are signed, so -1 becomes 255 ("ff"). Values under 16 get a leading zero,
				// e.g. 10 becomes "0a", so every byte yields exactly two hex digits.
				nTemp = bytDate[i];
				while (nTemp < 0) 
				{
					nTemp += 256;
				}
				if (nTemp < 16)
				{
					sb.append("0");
				}
				sb.append(Integer.toString(nTemp, 16));
			}
			strResult = sb.toString();
		}
		catch(Exception ex) 
		{
			ex.printStackTrace();
		}
		return strResult;
	}
	
	public Key key = null;
}
