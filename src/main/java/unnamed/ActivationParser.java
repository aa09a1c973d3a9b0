package unnamed;

/**
 * Parser of RegDeviceActivity's home/active reply: the reply is a JSON object, parsed as
 * JsonResponseParser does for RegActivity's same request.
 */
public class ActivationParser extends JsonResponseParser {
}
