/*
 * Reads a device's web log items by serial, starting from begin.
 */
package com.ys.acs.dao;

import com.ys.acs.dao.domain.WebLogStruct;

import java.util.List;

public interface IWebLogDao {
    public List<WebLogStruct> readWebLogItems(final String sn, final int begin);
}
