/*
 * Checked exception raised by a refused listener state change or an empty license pool.
 */
package zws.exception;

public class InvalidState extends Exception {

    public InvalidState(String message) {

        super(message);
    }
}
