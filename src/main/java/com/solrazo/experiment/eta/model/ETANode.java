/*
 * Groups the driver snapshots collected for one ETA calculation with that calculation's result;
 * instances are made only through create.
 */
package com.solrazo.experiment.eta.model;

import java.util.ArrayList;
import java.util.List;

public class ETANode {
    private final List<DriverInfo> driverInfo = new ArrayList<DriverInfo>();

    private final ETAResult etaResult;

    private ETANode(List<DriverInfo> driverInfoList, ETAResult etaResult) {
        // Copies the elements, so later additions to the caller's list are not seen here; a null
        // list throws NullPointerException.
        driverInfo.addAll(driverInfoList);
        this.etaResult = etaResult;
    }

    public static ETANode create(List<DriverInfo> driverInfoList, ETAResult etaResult) {
        return new ETANode(driverInfoList, etaResult);
    }
}
