/*
 * Turns a payment or authorization result string of key={value} entries separated by "};" into a
 * status code, a message and either an Alipay user id with auth code or a signed content part with
 * its signature. The constructor does all the parsing. Null or empty input leaves every string
 * field null, statusCode 0 and the default message. StatusCode gives names to values that
 * statusCode may hold.
 */
package com.alipay.android.msp;

import java.util.HashMap;

public class AlixPayResult
{
  public String alipayUserId;
  public String authCode;
  public String contentString;
  public String resultString;
  public String signString;
  public String signType;
  /**
   * Default message, kept when the input has no non-empty memo entry.
   */
  public String statusMessage = "未知错误。";
  public int statusCode = 0;

  public AlixPayResult(String content)
  {
    if ((content != null) && (content.length() != 0))
    {
      HashMap maps = new HashMap();
      // For "resultStatus={9000};memo={};result={x}" this yields "resultStatus={9000", "memo={"
      // and "result={x}". The last piece keeps its closing brace because no ";" follows it.
      String[] components = content.split("\\};");
      if (components.length == 0)
        return;
      int count = components.length;
      int index = 0;
      while (count > index)
      {
        String entry = components[index];
        String[] pair = entry.split("=\\{");
        // Only pieces that split into exactly two parts are kept. "memo={" splits into one part,
        // since String.split drops trailing empty strings, so an empty memo is skipped and the
        // default message stays.
        if (pair.length == 2)
          maps.put(pair[0], pair[1]);
        index++;      
      }
      
      content = (String)maps.get("resultStatus");
      
      if ((content != null) && (content.length() > 0))
      {
        // A non-numeric resultStatus makes parseInt throw NumberFormatException out of the
        // constructor.
        this.statusCode = Integer.parseInt(content);
      }
      content = (String)maps.get("memo");
      
      if ((content != null) && (content.length() > 0))
      {
        this.statusMessage = content;
      }
      content = (String)maps.get("result");
      
      this.resultString = ((String)maps.get("result"));
      if ((content != null) && (content.length() > 0))
      {
        // Each "&"-separated key=value pair of the result goes into the same map, with quotes and
        // braces stripped from the value, and is then read back by key.
        if(content.contains("alipay_user_id")) {
    	    	String[] userResult = content.split("&");
    	    	for(String s: userResult) {
    	    		String[] kv = s.split("=");
    	    		if(kv.length == 2) {
    	    			maps.put(kv[0], kv[1].replaceAll("[\"}]", ""));
    	    		}
    	    	}
    	    	this.alipayUserId = ((String)maps.get("alipay_user_id"));
    	    	this.authCode = ((String)maps.get("auth_code"));
        	} else {
        		// Splits on the literal sign_type RSA marker. Without exactly one occurrence,
        		// contentString and signString stay null.
        		components = this.resultString.split("&sign_type=\"RSA\"&sign=\"");
        		
        		if (components.length != 2)
        		{
          return;
        	}
        	this.contentString = components[0];
        	this.signString = components[1].replaceAll("[\"}]", "");
        }
      }
    }
  }

  /**
   * Named values for the integer resultStatus codes.
   */
  public static class StatusCode
  {
    public static final int CANCELLED = 6001;
    public static final int FAIL = 4000;
    public static final int NETWORK_ERROR = 6002;
    public static final int PROCESSING = 8000;
    public static final int SUCCESS = 9000;
  }
}
