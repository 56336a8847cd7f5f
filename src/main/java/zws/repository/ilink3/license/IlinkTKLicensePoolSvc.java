/*
 * Holds a static registry of license token pools keyed by lower-cased name, so creation and lookup
 * ignore case. A pool is created once per name with a maximum token count, so creating "Main"
 * after "main" throws DuplicateName.
 */
package zws.repository.ilink3.license;

import java.util.HashMap;
import java.util.Map;

import zws.exception.DuplicateName;
import zws.util.KeyValue;

public class IlinkTKLicensePoolSvc {

    public static void initializeTokenPool(String tokenPoolName, int maxTokens) throws DuplicateName {

        if (licensePoolMap.containsKey(key(tokenPoolName))) {

            throw new DuplicateName("LicensePool: " + tokenPoolName);
        }  

        IlinkTKLicensePool iPool = new IlinkTKLicensePool(tokenPoolName, maxTokens);

        licensePoolMap.put(key(tokenPoolName), iPool);

    }

    public static void add(KeyValue keyValue) throws DuplicateName {

        String name = keyValue.getKey();

        // The value must be a decimal string. A non-numeric one throws NumberFormatException
        // before any pool is made.
        int maxTokens = Integer.valueOf((String) keyValue.getValue());

        initializeTokenPool(name, maxTokens);
    }

    public static IlinkTKLicensePool getLicensePool(String name) {

        // Case is ignored here too, so "MAIN" finds the pool created as "main".
        return licensePoolMap.get(key(name));

    }

    // FIXME concurrency

    private static String key(String name) {

        return name.toLowerCase();
    }

    private static Map<String, IlinkTKLicensePool> licensePoolMap = new HashMap<>();
}
