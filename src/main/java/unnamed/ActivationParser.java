package unnamed;

import com.koushikdutta.async.parser.JSONObjectParser;

/**
 * Parser of RegDeviceActivity's home/active reply: the reply is a JSON object, parsed as
 * JSONObjectParser does for RegActivity's same request.
 */
public class ActivationParser extends JSONObjectParser {
}
