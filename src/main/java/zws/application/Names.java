package zws.application;

/**
 * Names shared by the whole application.
 */
public interface Names {

    /**
     * The platform's line separator, for example \n on Unix and \r\n on Windows.
     */
    String NEW_LINE = System.lineSeparator();
}
