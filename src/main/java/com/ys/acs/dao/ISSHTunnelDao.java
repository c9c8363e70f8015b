package com.ys.acs.dao;

import com.ys.acs.dao.domain.SSHTunnelInfo;

import java.util.List;

/**
 * SSH counterpart of the N2N port pool, with the same port state handling.
 */
public interface ISSHTunnelDao {
    public SSHTunnelInfo getSSHTunnelInfo(final String sn);

    public boolean updateState(final SSHTunnelInfo ti);

    public boolean update(final SSHTunnelInfo ti);

    public SSHTunnelInfo getUnusedPort();
    
    public List<SSHTunnelInfo> getExpireTunnels();
    
    public boolean delete(final SSHTunnelInfo ti);

    /**
     * The port rows are found by the serial number that holds them.
     */
    public boolean portIsWait(final String sn);

    public boolean setPortUnused(final String sn);
}
