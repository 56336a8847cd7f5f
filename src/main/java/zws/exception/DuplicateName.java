/*
 * Checked exception that carries only its message, with no cause attached.
 */
package zws.exception;

public class DuplicateName extends Exception {

    public DuplicateName(String message) {

        super(message);
    }
}
