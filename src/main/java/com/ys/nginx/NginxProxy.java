/*
 * Contract for producing nginx virtual-host config text that proxies a domain to a backend, with
 * shared constants for the URL scheme, the device subdomain and file locations.
 */
package com.ys.nginx;

public interface NginxProxy {
    public static final String SERVER_PROTOCOL = "https://";
    public static final String SERVER_SUB_DOMAIN = ".device.example";

    public static final String SSL_CERTIFICATE="/clouddata/server/nginx/ssl/normal.crt";
    public static final String SSL_CERTIFICATE_KEY="/clouddata/server/nginx/ssl/normal.key";
    public static final String SERVER_CONFIG_FILE_PATH="/clouddata/server/nginx/conf/vhosts/";


    public String generate(String ip,int port,String domain);
    
    public String generate(NginxProxyConfig config);

}
