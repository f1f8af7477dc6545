package com.ixrilia.zc;

import java.io.IOException;
import java.util.Vector;

/**
 * Searches for controller devices.
 */
public interface IDeviceSearch {

    /**
     * Search and wait until the search ends, reporting progress to the monitor.
     */
    void findDevices(IProgressMonitor monitor) throws IOException;

    /**
     * @return a connector for each controller the last search found.
     */
    Vector<IStreamConnector> getStreamConnectorList();

    void cancel() throws IOException;

    boolean isSearching();
}
