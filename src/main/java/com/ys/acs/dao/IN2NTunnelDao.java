/*
 * N2N tunnel rows keyed by device serial: fetch by serial, claim an unused port, list expired
 * tunnels, update the state or the whole row, delete, and release a serial's port. It also reads
 * the global tunnel configuration and whether any tunnel is in use.
 */
package com.ys.acs.dao;

import com.ys.acs.dao.domain.N2NTunnelConfig;
import com.ys.acs.dao.domain.N2NTunnelInfo;

import java.util.List;

public interface IN2NTunnelDao {
    public N2NTunnelInfo getN2NInfo(final String sn);
    
    public boolean updateState(final N2NTunnelInfo ti);
    
    public boolean update(final N2NTunnelInfo ti);
    
    public N2NTunnelInfo getUnusedPort();
    
    public List<N2NTunnelInfo> getExpireTunnels();
    
    public boolean delete(final N2NTunnelInfo ti);

    /**
     * The port rows are found by the serial number that holds them.
     */
    public boolean portIsWait(final String sn);

    public boolean setPortUnused(final String sn);

    public N2NTunnelConfig getN2NTunnelConfig();

    public boolean isTunnelUsing();
}
