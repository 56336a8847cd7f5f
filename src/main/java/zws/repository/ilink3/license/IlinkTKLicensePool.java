package zws.repository.ilink3.license;

import java.util.concurrent.Semaphore;

import zws.exception.InvalidState;

/**
 * A named pool of license tokens, each taken for one request and given back when it ends.
 */
public class IlinkTKLicensePool {

    public IlinkTKLicensePool(String name, int maxTokens) {

        this.name = name;
        // Non-fair. A maxTokens of zero or less leaves no token to take.
        tokens = new Semaphore(maxTokens);
    }

    public void takeToken() throws InvalidState {

        // Does not wait: an empty pool throws at once.
        if (!tokens.tryAcquire()) {
            throw new InvalidState("no license token left in pool " + name);
        }
    }

    public void giveBackToken() {

        // Not matched against takes, so an extra give-back raises the count past maxTokens.
        tokens.release();
    }

    private String name;

    private Semaphore tokens;
}
