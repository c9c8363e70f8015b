/*
 * Builds an outgoing X_Yeastar_N2NTunnel message whose body holds one TunnelStruct element with
 * six children filled from a TunnelStruct: User, Password, RemoteHost, RemotePort, LocalIp and
 * Duration. setTunnel must be called before the body is built, because configureBody reads the
 * tunnel without a check. Parsing reads nothing.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageArgument;
import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;
import com.ys.acs.tr069.struct.TunnelStruct;

public class X_Yeastar_N2NTunnel extends CwmpMessage {

    private static final long serialVersionUID = 1123123123L;

    private TunnelStruct tunnel;

    /**
     * Creates a new instance of <code>X_Yeastar_N2NTunnel</code>
     */
    public X_Yeastar_N2NTunnel() {
        super("X_Yeastar_N2NTunnel");
    }

    @Override
    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {
        MessageArgument arg = bodyPart.addMessageArgument(argumentFactory
                .createMessageArgument("TunnelStruct"));
        arg.addMessageArgument(argumentFactory.createMessageArgument("User")).setValue(
                tunnel.getUser());
        arg.addMessageArgument(argumentFactory.createMessageArgument("Password")).setValue(
                tunnel.getPassword());
        arg.addMessageArgument(argumentFactory.createMessageArgument("RemoteHost")).setValue(
                tunnel.getRemoteIP());
        // RemotePort and Duration are numbers turned into decimal text, for example port 1194
        // gives "1194"; the other values are passed on as strings unchanged.
        arg.addMessageArgument(argumentFactory.createMessageArgument("RemotePort")).setValue(
                Integer.toString(tunnel.getRemotePort()));
        // LocalIp takes its value from the tunnel's device_n2n_ip, and RemoteHost comes from its
        // remote IP, so these element names differ from the getter names.
        arg.addMessageArgument(argumentFactory.createMessageArgument("LocalIp")).setValue(
                tunnel.getDevice_n2n_ip());
        arg.addMessageArgument(argumentFactory.createMessageArgument("Duration")).setValue(
                Long.toString(tunnel.getDuration()));

    }
    
    @Override
    protected void configureParse(MessageBody messageBody) {

    }
    
    public void setTunnel(TunnelStruct tunnel) {
        this.tunnel = tunnel;
    }
    
}
