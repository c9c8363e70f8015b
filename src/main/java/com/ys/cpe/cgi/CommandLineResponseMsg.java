/*
 * JAXB binding for one <rsp> element from a command-line reply, carrying the integer result and
 * reboot values.
 */
package com.ys.cpe.cgi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * CommandLine RPC Response Message
 * <p>
 * &nbsp; <b>Example: </b> </br><code>
 * &lt;rsp>&lt;result>1&lt;/result>&lt;reboot>0&lt;/reboot>&lt;/rsp></code></br>
 * </p>
 */
@XmlRootElement(name = "rsp")
@XmlAccessorType(XmlAccessType.FIELD)
public class CommandLineResponseMsg {
	/**
	 * With FIELD access, JAXB fills the private fields directly; a missing element leaves the int
	 * at 0.
	 */
	@XmlElement(name = "result")
	private int result;
	@XmlElement(name = "reboot")
	private int reboot;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getReboot() {
		return reboot;
	}

	public void setReboot(int reboot) {
		this.reboot = reboot;
	}

	@Override
	public String toString() {
		return "RSPMessage [result=" + result + ", reboot=" + reboot + "]";
	}

}
