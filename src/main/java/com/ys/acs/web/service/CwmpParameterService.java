/*
 * Runnable task that passes one device's reported parameter values to a parser chosen by the
 * device's product, hardware and software versions. The struct is supplied at construction and
 * read when run executes.
 */
package com.ys.acs.web.service;

import com.ys.acs.jni.cwmp.CwmpFactory;
import com.ys.acs.jni.cwmp.CwmpJNI;
import com.ys.acs.tr069.struct.ParameterValueStruct;
import com.ys.cpe.cgi.CwmpParameterStruct;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CwmpParameterService implements Runnable
{
  final static Logger LOG = LoggerFactory.getLogger(CwmpParameterService.class);
  private CwmpParameterStruct cwmpParameterStruct;

  public CwmpParameterService(CwmpParameterStruct cwmpParameter)
  {
    this.cwmpParameterStruct = cwmpParameter;
  }

  @Override
  public void run()
  {
    String deviceKey = cwmpParameterStruct.getDeviceKey();
    String product = cwmpParameterStruct.getProduct();
    String hardware = cwmpParameterStruct.getHardware();
    String software = cwmpParameterStruct.getSoftware();
    List<ParameterValueStruct> parameters = cwmpParameterStruct.getParameters();

    try {
      CwmpJNI cwmpJNI = CwmpFactory.getParseModelInstance(product, hardware, software);
      cwmpJNI.parse(parameters, deviceKey);
    } catch (Exception e) {
      LOG.error("product >{}< do not support (invoke by JNI)", product);
    }
  }
}
