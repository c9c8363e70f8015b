/*
 * Builds the body of an X_Yeastar_SetWeblog request that carries a list of web log records to a
 * device. Callers queue records with addWebLog, and configureBody later writes them in insertion
 * order as a SOAP-encoded WeblogList array whose declared length matches the queue size;
 * configureParse reads nothing from a reply.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.dao.domain.WebLogStruct;
import com.ys.acs.tr069.MessageArgument;
import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;

import java.util.ArrayList;
import java.util.List;

public class X_Yeastar_SetWeblog extends CwmpMessage
{
  private static final long serialVersionUID = 5775735611288141944L;

  private List<WebLogStruct> weblogs;

  public X_Yeastar_SetWeblog()
  {
    super("X_Yeastar_SetWeblog");
    weblogs = new ArrayList<>();
  }

  @Override
  protected void configureParse(MessageBody messageBody)
  {

  }

  @Override
  protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory)
  {
    MessageArgument argument = bodyPart.addMessageArgument(argumentFactory.createMessageArgument("WeblogList"));
    // The declared length is the queue size at build time, so it agrees with the number of
    // children written below: two queued records give cwmp:WebLogStruct[2] and two WeblogStruct
    // elements, while an empty queue gives [0] and no children.
    argument.setAttribute("SOAP-ENC:arrayType", "cwmp:WebLogStruct[" + weblogs.size() + "]");

    for (WebLogStruct weblog : weblogs) {
      MessageArgument arg = argument.addMessageArgument(argumentFactory.createMessageArgument("WeblogStruct"));
      // create all children argument objects
      arg.addMessageArgument(argumentFactory.createMessageArgument("ID")).setValue(weblog.getId().toString());
      // Type carries the record's action, Data its parameters and PriKey its fields.
      arg.addMessageArgument(argumentFactory.createMessageArgument("Type")).setValue(weblog.getAction());
      arg.addMessageArgument(argumentFactory.createMessageArgument("Data")).setValue(weblog.getParameters());
      arg.addMessageArgument(argumentFactory.createMessageArgument("PriKey")).setValue(weblog.getFields());
    }
  }

  public void addWebLog(WebLogStruct weblog)
  {
    weblogs.add(weblog);
  }
}

/**
 * <cwmp:X_Yeastar_SetWeblog>
 *   <WeblogList SOAP-ENC:arrayType="cwmp:WebLogStruct[#]">
 *    	WebLogStruct[#]
 *   </WeblogList>
 * </cwmp:X_Yeastar_SetWeblog>
 */
