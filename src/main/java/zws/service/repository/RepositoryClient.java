package zws.service.repository;

/**
 * Hands out the program's one repository service.
 */
public class RepositoryClient {

    public static RepositoryService getClient() {

        return client;
    }

    /**
     * Made when the class loads; every caller shares this one instance.
     */
    private static RepositoryService client = new RepositoryService();
}
