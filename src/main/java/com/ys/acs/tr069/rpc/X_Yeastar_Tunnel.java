/*
 * Builds the body of an X_Yeastar_Tunnel request describing one tunnel for a device to open.
 * setTunnel stores the TunnelStruct, and configureBody later copies its user, password, remote
 * host, ports and duration into a single TunnelStruct element; configureParse reads nothing from a
 * reply.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageArgument;
import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;
import com.ys.acs.tr069.struct.TunnelStruct;

public class X_Yeastar_Tunnel extends CwmpMessage
{
  private static final long serialVersionUID = 1L;
  private TunnelStruct tunnel;

  public X_Yeastar_Tunnel()
  {
    super("X_Yeastar_Tunnel");
  }

  @Override
  protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory)
  {
    // tunnel is read directly here, so setTunnel must have been called before the body is built.
    MessageArgument arg = bodyPart.addMessageArgument(argumentFactory.createMessageArgument("TunnelStruct"));
    arg.addMessageArgument(argumentFactory.createMessageArgument("User")).setValue(tunnel.getUser());
    arg.addMessageArgument(argumentFactory.createMessageArgument("Password")).setValue(tunnel.getPassword());
    // The XML names differ from the struct getters: RemoteHost comes from getRemoteIP and
    // TunnelPort from getBindPort.
    arg.addMessageArgument(argumentFactory.createMessageArgument("RemoteHost")).setValue(tunnel.getRemoteIP());
    // Ports are sent as decimal text, and the duration goes through Long.toString in the same way.
    arg.addMessageArgument(argumentFactory.createMessageArgument("RemotePort")).setValue(Integer.toString(tunnel.getRemotePort()));
    arg.addMessageArgument(argumentFactory.createMessageArgument("TunnelPort")).setValue(Integer.toString(tunnel.getBindPort()));
    arg.addMessageArgument(argumentFactory.createMessageArgument("Duration")).setValue(Long.toString(tunnel.getDuration()));
  }

  @Override
  protected void configureParse(MessageBody messageBody)
  {

  }

  public void setTunnel(TunnelStruct tunnel) {
    this.tunnel = tunnel;
  }
}

/*
<cwmp:X_Yeastar_Tunnel>
    <TunnelStruct>
        <User>xxx</User>
        <Password>xxx</Password>
        <RemoteHost>xxx</RemoteHost>
        <RemotePort>xxx</RemotePort>
        <TunnelPort>xxx</TunnelPort>
        <Duration>xxx</Duration>
    </TunnelStruct>
</cwmp:X_Yeastar_Tunnel>
*/
