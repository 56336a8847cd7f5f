package zws.repository.ilink3;

/**
 * Constants only; a class implementing this interface inherits them.
 */
public interface Ilink3Constants {

    /** The context key of the ilink3 environment root: the server that a request opens. */
    String ENV_ROOT = "env-root";
}
