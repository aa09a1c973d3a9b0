/*
 * Plain holder for one command's exit code and its captured output and error text; the fields stay
 * writable after construction.
 */
package unnamed;

/**
 * Result of a shell command: exit code (-1 when it could not run), standard output and error.
 */
public class CommandResult {

    public int code;
    public String output;
    public String error;

    public CommandResult(int code, String output, String error) {
        this.code = code;
        this.output = output;
        this.error = error;
    }
}
