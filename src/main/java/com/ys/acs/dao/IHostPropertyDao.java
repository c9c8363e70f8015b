/*
 * Host properties per device: added one at a time or in bulk, updated, deleted together by serial
 * number, and read back as a list for a serial.
 */
package com.ys.acs.dao;

import com.ys.acs.dao.domain.HostPropertyBean;
import com.ys.acs.exception.FinderException;

import java.util.List;

public interface IHostPropertyDao {
	public void add(final HostPropertyBean bean);

	public void update(final HostPropertyBean bean);

	public void addAll(final List<HostPropertyBean> beans);

	public void delHostPropertyBySN(final String sn);

	public List<HostPropertyBean> findHostPropertyBySN(final String sn) throws FinderException;
}
