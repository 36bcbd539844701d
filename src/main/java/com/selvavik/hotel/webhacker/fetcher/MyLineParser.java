/*
 * Line parser that never rejects a header line: a line the standard parser cannot read becomes a
 * header named "invalid" holding the raw line. The parse error is logged only when Constants.DEBUG
 * is set. Status-line checks go straight to the superclass.
 */
package com.selvavik.hotel.webhacker.fetcher;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.webhacker.ErrorPost;

import org.apache.http.Header;
import org.apache.http.ParseException;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.util.CharArrayBuffer;

public class MyLineParser extends BasicLineParser
{

    @Override
    public Header parseHeader(CharArrayBuffer buffer) throws ParseException
    {
        // malformed header lines are kept as an "invalid" header instead of failing the response
        Header header = null;
        try {
            header = super.parseHeader(buffer);
        } catch (ParseException ex) {
            if (Constants.DEBUG) {
                Debug.error("MyLineParser", "parseHeader wrong:"+ErrorPost.getExceptionStack(ex));
            }
            // The whole raw line becomes the value. For example, a line with no colon, such as
            // "abc", gives the header invalid: abc, which a lookup by any other name never
            // matches.
            header = new BasicHeader("invalid", buffer.toString());
        }  
        return header;
    }

    @Override
    public boolean hasProtocolVersion(CharArrayBuffer buffer, ParserCursor cursor)
    {
        boolean result = super.hasProtocolVersion(buffer, cursor);
        return result;
    }

}
