/*
 * Provides static helpers that build request text. These are "&name=value" query fragments with
 * URL-encoded values, byte values turned into line-wrapped Base64, and a key/value listing with
 * fixed delimiters. getEncoding picks a charset from a comma-separated list, and the
 * three-argument checkURLValue uses it to turn a string into bytes before Base64 and URL encoding.
 * base64_encode and base64_decode share the alphabet table and the reverse table that the static
 * block builds once when the class loads. SHA digests come from MessageDigest, and a missing
 * algorithm becomes an unchecked exception.
 */
package com.fenmedor.ss.stub;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CGStubUtils {
    public static final String OUT_STRMSGDELM = "<\t>";
    public static final String INNER_STRMSGDELM = "???";
    
	/**
	 * Joins each key and value as key???value, with "<\t>" between pairs, in Hashtable enumeration
	 * order. For example {a=x} gives "a???x", and an empty table gives "".
	 */
	public static String getFormatReference(Hashtable entry) 
	{
		StringBuffer res = new StringBuffer();
		
		int i = 0;
		Enumeration enumkeys = entry.keys();
		while (enumkeys.hasMoreElements())
		{
			if (i != 0)
				res.append(OUT_STRMSGDELM);
				
			String strURI = (String)enumkeys.nextElement();
			String strDigest = (String)entry.get(strURI);
			res.append(strURI + INNER_STRMSGDELM + strDigest);
			i++;
		}
		return res.toString();
    }
    

    public static byte[] sha(byte[] data) {
        return getShaDigest().digest(data);
    }
    
    private static MessageDigest getShaDigest() {
        return getDigest("SHA");
    }
    
    static MessageDigest getDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // Only the message text is kept in the RuntimeException, so callers do not have to
            // declare NoSuchAlgorithmException.
            throw new RuntimeException(e.getMessage());
        }
    }
    
    /**
       Parse the value inside Accept-Encoding string and remove compression field
       Example:
         input: "en,zip,big5" 
         output: "en"
    */ 
    public static String getEncoding(String strenc){
    	String tok,result=null;

    	if (strenc==null)
    		return "big5";

        StringTokenizer st = new StringTokenizer(strenc,",");
        while ( st.hasMoreTokens() ){        	
        	tok=st.nextToken();
        	// Tokens are not trimmed, so " zip" is returned as the charset; "zip,utf-8" gives
        	// "utf-8", while "" or "zip" alone gives "big5".
        	if (!tok.equals("zip")) {
        		return tok;
        	}else{
        		result = "big5";
        	}
        }
        
        return (result==null) ? "big5" : result;    
    }
	
    public static String timeToString(Date vTime)
    {
    	String sTime = "0";
    	if( vTime != null )
    	{
    		// Whole seconds since the epoch, so Date(1500) gives "1".
    		sTime = Long.toString(vTime.getTime() / 1000);
    	}
    	
    	return sTime;    	
    }
    
	public static String checkURLValue(String sURL, int iVar) {
		String sVar = Integer.toString(iVar);
		return checkURLValue(sURL, sVar);
	}
	
    public static String checkURLValue(String sURL, boolean bVar) {
		String sVar = (bVar)?"true":"false";
		return checkURLValue(sURL, sVar);
	}
	
	public static String checkURLValue(String sURL, byte[] bVar) {	
		String sVar = "";
		if( bVar != null )
			sVar = base64_encode(bVar);
		return checkURLValue(sURL, sVar);
	}
	
    public static String checkURLValue(String sURL, long iVar) {
		String sVar = Long.toString(iVar);
		return checkURLValue(sURL, sVar);	
    }
	
	/**
	 * call with null when you have no idea about char encoding.
	 */
	public static String checkURLValue(String sURL, String sVar, String sToEnc){
		// When a charset is given, the value is sent as URL-encoded Base64 of its bytes in that
		// charset. If sVar is null or the charset is unsupported, the exception is caught and the
		// code falls through to plain URL encoding below.
		if(sToEnc != null){
			String enc = getEncoding(sToEnc);
			try {
				return checkURLValue(sURL, sVar.getBytes(enc));
			}catch(Exception e){
			}
		}
    	
		if (sVar == null)
			sVar = "";
		else
			sVar = URLEncoder.encode(sVar);
			
		sVar = "&" + sURL + "=" + sVar;
		return sVar;
	}
	
	public static String checkURLValue(String sURL, String sVar) {
		return checkURLValue(sURL, sVar, null);
	}
    
// base64 encoding and decoding 
   private static byte[] light_base64_table = {'A', 'B', 'C', 'D', 'E', 'F', 'G',
                                               'H', 'I', 'J', 'K', 'L', 'M', 'N',
                                               'O', 'P', 'Q', 'R', 'S', 'T', 'U',
                                               'V', 'W', 'X', 'Y', 'Z', 'a', 'b',
                                               'c', 'd', 'e', 'f', 'g', 'h', 'i',
                                               'j', 'k', 'l', 'm', 'n', 'o', 'p',
                                               'q', 'r', 's', 't', 'u', 'v', 'w',
                                               'x', 'y', 'z', '0', '1', '2', '3',
                                               '4', '5', '6', '7', '8', '9', '+',
                                               '/', 0};
   private static byte light_base64_pad = '=';
   /**
    * Maps every byte value 0 to 255 to its index in light_base64_table, or to -1 when the value is
    * not in the table; base64_decode uses -1 to reject input.
    */
   private static byte[] light_reverse_table;

   // initialize the reverse light_base64_reverse_tables
		private static boolean init = false;
		private static int BASE64LINE = 64;
   static
   {
		if (!init )
		{
			init = true;
      	light_reverse_table = new byte[256];
         for(int ch = 0;ch < 256;ch++) 
				{
					int idx = -1;
            for(int i = 0;i < light_base64_table.length;i++) 
							{
								if (ch == (light_base64_table[i] & 0xFF ))
               	{
               		idx = i;
                  break;
                } // end if
             }// end for

             light_reverse_table[ch] = (byte)idx;
         } // end for
      } // end if
   } // end static

	public static String base64_encode(byte[] data)
	{
  			int i = 0,current=0;
   		// encoding  - appending the nl once in the 64 chars on idx == 63
   		int len = data.length;
   		// Upper bound on the output size, plus one byte per 64-character line and two spare bytes
   		// for the final newline.
   		int nsize = (len + 3 - (len % 3)) * 4 / 3; // upper base64 size
   		nsize = nsize + nsize / BASE64LINE + 2; // adding "\n" for each 64 char line
   		byte[] result = new byte[nsize];
   		int nlen=0;
   		// append "\n" after every 64 characters
   		while(len > 2) 
			{
				// Each full 3-byte group becomes four 6-bit indexes, and the masks keep the
				// indexes in range even though Java bytes are signed. A '\n' is inserted after
				// every 16 groups.
				result[i++] = light_base64_table[(data[current] >> 2) & 0x3F];
         	result[i++] = light_base64_table[((data[current] & 0x3)<< 4) +
                                            ((data[current + 1] >> 4) & 0xF)];
         	result[i++] = light_base64_table[((data[current + 1] & 0xF) << 2) +
                                            ((data[current + 2] >> 6) & 0x3)];
         	result[i++] = light_base64_table[data[current + 2] & 0x3F];
				nlen+=4;
				if (nlen==BASE64LINE)
            	{
					result[i++]= (byte)'\n';
            	nlen=0;
				}
         	current += 3;
         	len -= 3;
     	} // end while

     	// The remaining 1 or 2 bytes are padded: the bytes 0x4D 0x61 give "TWE=", and a single
     	// byte gives two characters followed by "==".
     	if (len != 0) {
			result[i++] = light_base64_table[(data[current] >> 2) & 0x3F];
         	if (len > 1) {
				result[i++] = light_base64_table[((data[current] & 0x3) << 4) +
                                            ((data[current + 1] >> 4) & 0xF)];
            	result[i++] = light_base64_table[(data[current + 1]
                                            & 0xF) << 2];
            	result[i++] = light_base64_pad;
			}
			else
			{  // len == 1
				result[i++] = light_base64_table[((data[current] & 0x3) << 4)];
            	result[i++] = light_base64_pad;
            	result[i++] = light_base64_pad;
         	}
     	}
			// Always added, so every result, even one for an empty array, ends with a newline.
			result[i++]= (byte)'\n';
		return new String(result,0,i);
	}

	public static byte[] base64_decode(String encdata)
	{
		byte ch1;
		int i = 0, ch = 0,j=0,l=0;
		byte[] data=encdata.getBytes();
		byte[] result = new byte[data.length];
		// l counts Base64 characters only, because CR and LF undo its increment, so l%4 gives the
		// position in the current quartet.
		for(i=0;i < data.length;i++,l++) 
		{
			ch = data[i] & 0xFF;
			if (ch==10 || ch==13)
			{
				l--;
				continue;
			}
			if (ch == light_base64_pad) 
				break;
			// A '+' arrives as a space after URL decoding, so it is mapped back before the lookup.
			if (ch == ' ')
				ch = '+';
			ch1 = light_reverse_table[ch];
			if (ch1 < 0) 
			{
				throw new IllegalArgumentException("Invalid encoded data");
			}  else
			{
				// Position 0 fills the top six bits of a byte, and positions 1 to 3 complete it
				// and start the next. For "TWE", T(19), W(22) and E(4) give 0x4D and then 0x61.
				switch (l%4)
				{
					case 0:
						result[j] = (byte)(ch1 << 2);
						break;
					case 1:
						result[j++] |= (byte)(ch1 >> 4);
						result[j] = (byte)((ch1 & 0xF) << 4);
						break;
					case 2:
						result[j++] |= (byte)(ch1 >> 2);
						result[j] = (byte)((ch1 & 0x3) << 6);
						break;
					case 3:
						result[j++] |= ch1;
						break;
				}
			}
		}//endfor
		// A break skips the l++, so l is the position of the '='. Padding at position 0 or 1 of a
		// quartet returns null, while "TWE=" stops at position 3 and returns two bytes. A trailing
		// partial byte is never copied, as only j bytes are.
		if (ch == light_base64_pad) {
			switch (l%4)
			{
				case 0:
				case 1:
					return null;
				default:
					break;
			}
		}
		byte[] rtn = new byte[j];
		System.arraycopy(result,0,rtn,0,j);
		return rtn;
	}

}
