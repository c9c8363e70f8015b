/*
 * Looks up one delivery file by numeric id, failing with FinderException.
 */
package com.ys.acs.dao;

import com.ys.acs.dao.domain.DeliveryFile;
import com.ys.acs.exception.FinderException;

public interface IDeliveryFileDao {
	public DeliveryFile getDeliveryFile(final int id) throws FinderException;
}
