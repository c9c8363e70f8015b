/*
 * Shared constants for the web layer: MIME type strings, queue type codes, request attribute names
 * and the numeric error codes returned to callers.
 */
package com.ys.acs.web;

public class WebConstants
{
  public static final String MIME_JSON = "application/json";
  public static final String MIME_HTML = "text/html";
  public static final String MIME_XML = "text/xml";

  public static final int QUEUE_TYPE_OBJ = 1;
  public static final int QUEUE_TYPE_JMS = 2;

  public static final String ATTR_LAST_INFORM = "inform";
  public static final String ATTR_MSG_SERVICE = "service";

  /**
   * Error codes sent back to callers.
   */
  public static final int ERROR_QUERY_ERROR = 84000;
  public static final int ERROR_ILLEGAL_PARAM = 84001;
  public static final int ERROR_DEVICE_NOT_FOUND = 84002;
  public static final int ERROR_AUTH_FAILED = 84004;
  /**
   * Codes are not declared in numeric order: trigger failure is 84003 and auth failure 84004.
   */
  public static final int ERROR_TRIGGER_FAILED = 84003;
  public static final int ERROR_BUILD_TUNNEL_FAILED = 84005;
}
