/*
 * Static helpers that drive configuration-file and firmware transfers for devices identified by
 * serial number. String constants name the task types, stages, actions and file types, and each
 * data method creates a fresh DAO implementation and hands one query or update to it. The upload
 * helpers fit together in this way: isNeedUploadConfig decides whether an upload is due,
 * deployUploadConfigTask stores a waiting upload task, and getUploadFilePath gives the local file
 * the upload lands in. uploadDeviceFileConfig then writes the update time that isNeedUploadConfig
 * later compares against. initTransferDir creates the directory tree that the path constants point
 * to.
 */
package com.ys.acs.web.service;

import com.ys.acs.dao.IDeviceConfigFileDao;
import com.ys.acs.dao.ITransFileTaskDao;
import com.ys.acs.dao.domain.DeviceConfigFile;
import com.ys.acs.dao.domain.TransFileTask;
import com.ys.acs.dao.impl.DeviceConfigFileImpl;
import com.ys.acs.dao.impl.TransFileTaskImpl;
import com.ys.acs.exception.FinderException;
import com.ys.config.Configuration;
import com.ys.util.MyStringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransferService {
    public static final Logger LOG = LoggerFactory.getLogger(TransferService.class);
    public static final String TASK_COMMANDER_INNER = "ACS";
    /**
     * Fixed file id given to every task created by deployUploadConfigTask.
     */
    public static final int FILEID_UPLOAD = 0;

    /**
     * Values for a task's terminable field; deployUploadConfigTask stores the enabled value.
     */
    public static final String TERMINABLE_EN = "yes";
    public static final String TERMINABLE_DIS = "no";
    
    public static final String TASK_DELIVERY_CONFIG = "delivery_configuration";
    public static final String TASK_DELIVERY_FIRMWARE = "delivery_upgrade_file";
    public static final String TASK_UPLOAD_CONFIG = "upload_configuration";

    public static final String FILE_TYPE_FIRMWARE = "firmware";
    public static final String FILE_TYPE_CONFIG_FILE = "config_file";

    public static final String FORCE_UPDATE_YES = "yes";
    public static final String FORCE_UPDATE_NO = "no";

    public static final String RPC_UPLOAD_CONFIG_FILE = "1 Vendor Configuration File";
    /**
     * Maps an internal file type to the file-type string used for upload RPCs; only the config
     * file type has an entry, so a lookup for firmware or any other key returns null.
     */
    public static final Map<String, String> uploadTypeMap = new HashMap<String, String>();
    static {
        uploadTypeMap.put(FILE_TYPE_CONFIG_FILE, RPC_UPLOAD_CONFIG_FILE);
    }

    public static final String RPC_DOWNLOAD_CONFIG_FILE = "3 Vendor Configuration File";
    public static final String RPC_DOWNLOAD_FIRMWARE = "1 Firmware UpgradeImage";
    /**
     * Maps internal file types to the file-type strings used for download RPCs; config and
     * firmware have entries, and any other key returns null.
     */
    public static final Map<String, String> downloadTypeMap = new HashMap<String, String>();
    static {
        downloadTypeMap.put(FILE_TYPE_CONFIG_FILE, RPC_DOWNLOAD_CONFIG_FILE);
        downloadTypeMap.put(FILE_TYPE_FIRMWARE, RPC_DOWNLOAD_FIRMWARE);
    }

    /**
     * Stage values of a transfer task; deployUploadConfigTask creates tasks in the wait stage.
     */
    public static final String STAGE_WAIT = "wait_start";
    public static final String STAGE_START = "start_trans";
    public static final String STAGE_EXECUTING = "executing";
    public static final String STAGE_SUCCESSED = "successed";
    public static final String STAGE_FAILED = "failed";


    public static final String ACTION_UPLOAD = "upload";
    public static final String ACTION_DOWNLOAD = "download";


    public static final String TRANSFER_DELIVER_FILE_DIR = "/clouddata/myacs/delivery_file/";  // 目录下还有子目录
    public static final String TRANSFER_DELIVER_CONFIG_DIR = "/clouddata/myacs/delivery_file/configure/";
    public static final String TRANSFER_DELIVER_FIRMWARE_DIR = "/clouddata/myacs/delivery_file/firmware/";
    public static final String TRANSFER_UPLOAD_FILE_DIR = "/clouddata/myacs/device_file/";  // 目录下还有子目录
    public static final String TRANSFER_UPLOAD_CONFIG_DIR = "/clouddata/myacs/device_file/configure/";

    /**
     * Creates the config and firmware delivery directories and the config upload directory, with
     * any missing parents. mkdirs returns false for a directory that already exists and that
     * result is ignored, so repeated calls leave existing directories as they are.
     */
    public static void initTransferDir(){
        File dir = new File(TRANSFER_DELIVER_CONFIG_DIR);
        dir.mkdirs();
        dir = new File(TRANSFER_DELIVER_FIRMWARE_DIR);
        dir.mkdirs();

        dir = new File(TRANSFER_UPLOAD_CONFIG_DIR);
        dir.mkdirs();
    }

    /*
     * 验证task类型是否有效
     */
    public static boolean isTaskTypeValid(String task){
        boolean typeIsValid = false;
        // A switch on a String throws NullPointerException for a null task, so callers must pass a
        // non-null value; any string other than the three task constants yields false.
        switch (task) {
            case TASK_DELIVERY_CONFIG:
                typeIsValid = true;
                break;
            case TASK_DELIVERY_FIRMWARE:
                typeIsValid = true;
                break;
            case TASK_UPLOAD_CONFIG:
                typeIsValid = true;
                break;
            default:
                break;
        }

        return typeIsValid;
    }

    /*
     * 获得上传的URL
     */
    public static String getUploadUrl(String sn){
        // Builds the URL from the server IP held by Configuration, followed by port 8443 and the
        // upload path.
        return new StringBuilder("https://")
                             .append(Configuration.getServerIP())
                             .append(":8443/upload")
                             .toString();
    }
    /*
     * 获取sn对应的配置文件信息
     */
    public static DeviceConfigFile getDeviceConfigFile(String sn) throws FinderException {
        // A new DAO implementation is created on every call, and no DAO instance is shared between
        // methods.
        IDeviceConfigFileDao idcd = new DeviceConfigFileImpl();
        return idcd.getDeviceConfigFile(sn);
    }

    /*
     * 检查是否需要上传，以30分钟为间隔
     */
    public static boolean isNeedUploadConfig(String sn){

        long currentTime = new Date().getTime();
        DeviceConfigFile df = null;
        // A failed lookup and a missing record both count as never uploaded, so the method answers
        // true instead of passing the exception on.
        try{
            df = getDeviceConfigFile(sn);
        } catch(FinderException e){
            //表中没有，需要立刻上传
            LOG.error("cannot find {} config file", sn);
            return true;
        }

        //表中没有，需要立刻上传
        if(df == null){
            LOG.error("cannot find {} config file", sn);
            return true;
        }

        // A zero or negative update time counts as unset and forces an upload.
        if(df.getUpdate_time()<=0){
            LOG.error("{} config file no update time: {}", sn, df.getUpdate_time());
            return true;
        }

        // Example: an update 10 minutes ago gives diffTime 600000 ms, which is inside the 1800000
        // ms window, so the result is false. An update 40 minutes ago gives 2400000, and an update
        // time in the future gives a negative diff; both return true.
        long diffTime = currentTime - df.getUpdate_time();
        LOG.debug("difftime is {}", diffTime);

        //时间是从1970年计算的，单位是毫秒
        //30分钟
        if(diffTime <= 1800 * 1000L && diffTime >= 0){
            return false;
        }
        return true;
    }

    /*
     * 获取task对应的file记录
     */
    public static TransFileTask getFileTaskById(int task_id) throws FinderException {
        ITransFileTaskDao tftDao = new TransFileTaskImpl();
        return tftDao.getTransFileTaskById(task_id);
    }


    /*
     * 添加新的上传配置文件的TASK
     */
    public static TransFileTask deployUploadConfigTask(String sn){
        long currentTime = new Date().getTime();
        
        ITransFileTaskDao tftDao = new TransFileTaskImpl();
        
        int task_id = -1;
        // The new task has create and finish time both set to now, and a user and password taken
        // from MyStringUtil.generateRandomString(16).
        TransFileTask tft = new TransFileTask();
        tft.setFile_id(FILEID_UPLOAD);
        tft.setAction(ACTION_UPLOAD);
        tft.setTask(TASK_UPLOAD_CONFIG);
        tft.setTask_commander(0);
        tft.setTerminable(TERMINABLE_EN);
        tft.setCreate_time(currentTime);
        tft.setFinish_time(currentTime);
        tft.setStage(STAGE_WAIT);
        tft.setUser(MyStringUtil.generateRandomString(16));
        tft.setPass(MyStringUtil.generateRandomString(16));
        tft.setSn(sn);
        // The id returned by the insert is copied onto the task, so callers can later fetch it
        // with getFileTaskById.
        task_id = tftDao.insertTransFileTask(tft);
        tft.setTask_id(task_id);
        return tft;
    }

    /*
     * 修改传输TASK的状态
     */
    public static boolean updateTransFileTaskStage(TransFileTask tft){
        ITransFileTaskDao tftDao = new TransFileTaskImpl();
        return tftDao.updateTransFileTaskStage(tft);
    }

    /*
     * 返回上传文件的绝对路径
     */
    public static String getUploadFilePath(String sn, String type){
        String path = null;
        // Only TASK_UPLOAD_CONFIG has a path: the config upload directory, plus sn, plus .conf.
        // Any other type yields null, and a null type throws NullPointerException in the switch.
        switch(type){
            case TransferService.TASK_UPLOAD_CONFIG:
                path = TransferService.TRANSFER_UPLOAD_CONFIG_DIR + sn + ".conf";
                // Rejects an sn whose resolved path leaves the upload directory. Example: sn
                // "../x" resolves to x.conf in the parent device_file directory, so the method
                // returns null.
                if(!isInsideDir(TransferService.TRANSFER_UPLOAD_CONFIG_DIR, path)){
                    LOG.error("invalid upload file path for {}", sn);
                    path = null;
                }
                break;
            default:
                break;
        }

        return path;
    }

    private static boolean isInsideDir(String dir, String path){
        try{
            // The separator appended to the canonical base stops a sibling directory whose name
            // begins with the same text, such as configure2, from passing the prefix check.
            // Canonical paths resolve ".." segments and symbolic links before the comparison.
            String base = new File(dir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch(IOException e){
            // A path that cannot be canonicalized is treated as outside the directory.
            return false;
        }
    }

    /*
     * 更新上传配置文件的时钟及状态
     */
    public static boolean uploadDeviceFileConfig(String sn, long currentTime){
        
        // Writes a whole record for sn through a replace call, with force_updating set to no and
        // update_time set to the caller's time. isNeedUploadConfig subtracts that update_time from
        // the clock.
        DeviceConfigFile dcf = new DeviceConfigFile();
        IDeviceConfigFileDao dcfDao = new DeviceConfigFileImpl();

        dcf.setSn(sn);
        dcf.setUpdate_time(currentTime);
        dcf.setForce_updating(FORCE_UPDATE_NO);

        return dcfDao.replaceDeviceConfigFile(dcf);
    }


    /*
     * 更新所有之前上传配置文件的Task
     */
    public static boolean updateAllPastUploadTask(TransFileTask tft){
        // The DAO's updateAllPastPendingUploadConfig decides which earlier tasks the given task's
        // values are applied to.
        ITransFileTaskDao tftDao = new TransFileTaskImpl();
        return tftDao.updateAllPastPendingUploadConfig(tft);
    }


    /*
     * 更新TransFileTask的用户名密码
     */
    public static boolean updateTransFileTaskPass(int task_id, String user, String pass){
        // Stores the new credentials for task_id through the DAO and returns its success flag.
        ITransFileTaskDao tftDao = new TransFileTaskImpl();
        return tftDao.updateTransFileTaskPass(task_id, user, pass);
    }
    
}
