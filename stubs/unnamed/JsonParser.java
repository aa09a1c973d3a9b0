// Stand-in for the renamed AndroidAsync text parser (com.koushikdutta.async.parser.StringParser).
package unnamed;

import com.koushikdutta.async.parser.StringParser;

/** Its callers read the reply as a String (privacy text, network probe). */
public class JsonParser extends StringParser {
}
