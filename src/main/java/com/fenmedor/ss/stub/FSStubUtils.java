/*
 * Provides static helpers that build request text: "&name=value" fragments whose values are
 * URL-encoded, Base64 text wrapped at 64 characters, and a key/value listing with fixed
 * delimiters. Every checkURLValue overload turns its value into a string and then goes through the
 * two-argument form, and byte arrays are Base64-encoded first. The encoder and decoder share the
 * alphabet and the reverse lookup table built by the static block when the class loads.
 * getEncoding picks the first charset from a comma-separated list that is not "zip", and sha
 * returns a SHA digest.
 */
package com.fenmedor.ss.stub;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class FSStubUtils {
    public static final String OUT_STRMSGDELM = "<\t>";
    public static final String INNER_STRMSGDELM = "???";
    
	/**
	 * Produces key???value pairs separated by "<\t>", following the order in which the Hashtable
	 * enumerates its keys. An empty table gives "".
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
            // The checked NoSuchAlgorithmException is rethrown as a RuntimeException that carries
            // only the message.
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
        	// Only an exact "zip" token is skipped, with no trimming. "zip,utf-8" gives "utf-8",
        	// and a list made only of "zip" tokens, or an empty list, falls back to "big5".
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
    		// Milliseconds are divided down to whole seconds, so Date(2999) gives "2".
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
	
	
	/**
	 * The encoding argument is ignored.
	 */
	public static String checkURLValue(String sURL, String sVar, String sToEnc){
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
    * Each byte value from 0 to 255 maps to its index in light_base64_table, or to -1 when it is
    * absent, and that -1 is what makes base64_decode throw.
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
   		// Upper bound on the encoded length, after which one byte is added for each 64-character
   		// line and two spare bytes are added for the closing newline.
   		int nsize = (len + 3 - (len % 3)) * 4 / 3; // upper base64 size
   		nsize = nsize + nsize / BASE64LINE + 2; // adding "\n" for each 64 char line
   		byte[] result = new byte[nsize];
   		int nlen=0;
   		// append "\n" after every 64 characters
   		while(len > 2) 
			{
				// Splits three bytes into four 6-bit table indexes, with the masks removing the
				// sign bits that come from Java's signed bytes. After 16 groups, which is 64
				// characters, a newline is written.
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

     	// A tail of two bytes gives three characters and "=", so 0x4D 0x61 gives "TWE=", while a
     	// tail of one byte gives two characters and "==".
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
			// Added without exception, so even an empty input returns "\n".
			result[i++]= (byte)'\n';
		return new String(result,0,i);
	}

	public static byte[] base64_decode(String encdata)
	{
		byte ch1;
		int i = 0, ch = 0,j=0,l=0;
		byte[] data=encdata.getBytes();
		byte[] result = new byte[data.length];
		// l moves only on Base64 characters, because CR and LF take back its increment, and this
		// keeps l%4 aligned with the quartet.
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
			// A space stands for '+' here, since URL decoding turns '+' into a space.
			if (ch == ' ')
				ch = '+';
			ch1 = light_reverse_table[ch];
			if (ch1 < 0) 
			{
				throw new IllegalArgumentException("Invalid encoded data");
			}  else
			{
				// Each character adds six bits. Position 0 starts a byte, positions 1 and 2 finish
				// one byte and begin the next, and position 3 finishes the third byte of the
				// group.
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
		// The loop breaks before l++, so l is the position of the '='. Padding at position 0 or 1
		// returns null. Otherwise only the j completed bytes are copied, so for "TWE=" the result
		// is 0x4D 0x61.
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
