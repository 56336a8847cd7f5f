package zws.repository;

/**
 * A repository by its name and the name of the server that holds it.
 */
public class Repository {

    /**
     * Either name may be null; nothing here checks them.
     */
    public Repository(String name, String serverName) {

        this.name = name;
        this.serverName = serverName;
    }

    public String getName() {

        return name;
    }

    public String getServerName() {

        return serverName;
    }

    private String name;

    private String serverName;
}
