/*
 * Transfer tasks: lists a serial's tasks or fetches one by id, inserts a task and returns an int,
 * and updates a task's stage, its user and password, or all past pending upload-config tasks.
 */
package com.ys.acs.dao;

import com.ys.acs.dao.domain.TransFileTask;
import com.ys.acs.exception.FinderException;

import java.util.List;

public interface ITransFileTaskDao {
    public List<TransFileTask> getTransFileTasks(final String sn) throws FinderException;
    public TransFileTask getTransFileTaskById(final int id) throws FinderException;
    public int insertTransFileTask(final TransFileTask t);
    public boolean updateTransFileTaskStage(final TransFileTask t);
    public boolean updateTransFileTaskPass(final int id, final String user, final String pass);
    public boolean updateAllPastPendingUploadConfig(final TransFileTask t);
}
