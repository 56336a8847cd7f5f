/*
 * Registers repositories by name in a map. Adding one under a name already held replaces the
 * earlier one, and finding an unknown name answers null.
 */
package zws.service.repository;

import java.util.HashMap;
import java.util.Map;

import zws.repository.Repository;

/**
 * The repositories that the program knows, by name.
 */
public class RepositoryService {

    public void add(Repository repository) {

        repositories.put(repository.getName(), repository);
    }

    public Repository findRepository(String name) {

        return (Repository) repositories.get(name);
    }

    private Map repositories = new HashMap<String, Repository>();
}
