/*
 * Runs on its own thread to replay a device's web-log entries as shell commands. The product,
 * hardware and software versions select a CGI converter, and each log entry is converted together
 * with the device key into a command array. ExecuteShellCommand runs the array, and the output is
 * logged at debug level.
 */
package com.ys.acs.web.service;

import com.ys.acs.dao.domain.WebLogStruct;
import com.ys.acs.jni.cwmp.WebLogParameterStruct;
import com.ys.cpe.cgi.CgiCommandConverter;
import com.ys.cpe.cgi.CgiConverterFactory;
import com.ys.util.ExecuteShellCommand;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 执行WebLog命令的线程逻辑
 */
public class WebLogParameterService implements Runnable {
	static final Logger LOG = LoggerFactory.getLogger(WebLogParameterService.class);
	
	
	private  WebLogParameterStruct webLogParameter;
	
	public WebLogParameterService(WebLogParameterStruct webLogParameter)
	{
		this.webLogParameter = webLogParameter;
	}

	@Override
	public void run() {
		String deviceKey = this.webLogParameter.getDeviceKey();
		String product = this.webLogParameter.getProduct();
		String hardware = this.webLogParameter.getHardware();
		String software = this.webLogParameter.getSoftware();
		List<WebLogStruct> weblogs = this.webLogParameter.getWeblogs();
		
		// Both catch blocks sit outside the loop, so an IOException from one command ends the run
		// and the remaining entries are skipped. A NoSuchAlgorithmException is logged as a missing
		// converter module for the device's product, hardware and software versions.
		try {
			CgiCommandConverter converter = CgiConverterFactory.getCgiCoverterInstance(product, hardware, software);
			// 逐条转换并执行命令
			for (WebLogStruct webLog : weblogs) {
				String[] cmd = converter.convert(webLog, deviceKey);
				String result = ExecuteShellCommand.execute(cmd);
				LOG.debug("{}: weblog cmd: {} \nresult: {}", deviceKey, Arrays.toString(cmd), result);
			}
		} catch (NoSuchAlgorithmException e1) {
			LOG.error("cgi convert no such modual for {}-{}-{}", product, hardware, software);
		} catch (IOException e) {
			LOG.error(e.getMessage());
		}
	}

}
