// Stand-in for the renamed AndroidAsync JSON parser (com.koushikdutta.async.parser.JSONObjectParser).
package unnamed;

import com.koushikdutta.async.parser.JSONObjectParser;

public class JsonResponseParser extends JSONObjectParser {
}
