/*
 * Reads, adds and updates the web log sync record kept for each device serial.
 */
package com.ys.acs.dao;

import com.ys.acs.dao.domain.WebLogSyncItem;

public interface IWebLogSyncDao {
    public WebLogSyncItem readWebLogSync(final String sn);
    public boolean addWebLogSync(final WebLogSyncItem wi);
    public boolean updateWebLogSync(final WebLogSyncItem wi);
}
