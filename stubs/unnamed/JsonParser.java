// Stand-in for the renamed AndroidAsync text parser (com.koushikdutta.async.parser.StringParser): its callers
// read the reply as a String (privacy text, network probe).
package unnamed;

import com.koushikdutta.async.parser.StringParser;

public class JsonParser extends StringParser {
}
