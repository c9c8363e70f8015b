/*
 * Builds the Upload request sent to a device. The caller sets the file type, URL and delay through
 * the setters before the message is built. No answer fields are read back, since configureParse is
 * empty.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;

/**
 * 上传文件: asks the device to upload a file of FileType to URL; the Username and Password for it
 * are sent empty.
 */
public class Upload extends CwmpMessage {

    private static final long serialVersionUID = 3526811437726531570L;

    /**
     * Defaults to an empty string, so an Upload built without setCommandKey still sends a
     * CommandKey element, with no text.
     */
    private String commandKey = "";

    private String fileType;

    private String url;

    /**
     * Stays 0 unless set, and configureBody then writes "0".
     */
    private int delaySeconds;

    public Upload() {
        super("Upload");
    }

    @Override
    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {
        // fileType and url have no default, so both setters must run before the body is built.
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("CommandKey")).setValue(commandKey);
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("FileType")).setValue(fileType);
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("URL")).setValue(url);
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("Username")).setValue("");
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("Password")).setValue("");
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("DelaySeconds")).setValue(Integer.toString(delaySeconds));
    }

    @Override
    protected void configureParse(MessageBody messageBody) {
    }

    public void setCommandKey(String commandKey) {
        this.commandKey = commandKey;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDelaySeconds(int delaySeconds) {
        this.delaySeconds = delaySeconds;
    }
}
