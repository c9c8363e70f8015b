/*
 * Servlet filter that lets a request through only when HttpAuthentication accepts it against one
 * configured user name and password. init reads the scheme and credentials from filter init
 * parameters into static fields, and doFilter reads them on every request.
 */
package com.ys.acs.web.filter;

import com.ys.util.HttpAuthentication;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ACSAuthFilter implements Filter
{
  final static Logger LOG = LoggerFactory.getLogger(ACSAuthFilter.class);

  /**
   * Static, so the values set by the most recent init are shared by every instance of this filter.
   */
  static String authType;
  static String authName, authPasswd;

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException
  {
    HttpServletRequest req = (HttpServletRequest) request;
    HttpServletResponse resp = (HttpServletResponse) response;

    boolean isAuth = HttpAuthentication.authenticate(authName, authPasswd, authType, req, resp);
    // When authentication fails the chain is not called, so the request goes no further than this
    // filter; whatever is written to the response is left to authenticate.
    if (isAuth) {
      chain.doFilter(request, response);
    }
  }

  @Override
  public void init(FilterConfig filterConfig) throws ServletException
  {
    authType = filterConfig.getInitParameter("acs_auth_type");
    // Only the exact, case-sensitive string DIGEST selects digest; a missing value, or one such as
    // digest, falls back to BASIC.
    if (authType == null || !authType.equals("DIGEST")) {
      authType = "BASIC";
    }

    authName = filterConfig.getInitParameter("acs_auth_name");
    if (null == authName) {
      // Throwing from init keeps the container from putting the filter into service.
      throw new ServletException("acs_auth_name param is quired.");
    }

    authPasswd = filterConfig.getInitParameter("acs_auth_passwd");
    if (null == authPasswd) {
      throw new ServletException("acs_auth_password param is quired.");
    }
  }

  @Override
  public void destroy()
  {
  }
}
