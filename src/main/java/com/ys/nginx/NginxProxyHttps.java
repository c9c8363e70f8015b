/*
 * Builds an nginx config that redirects port 80 to https and terminates SSL on 443, proxying to a
 * service on the local machine. Two static templates differ only in the upstream scheme. The
 * instance's proxyType, set by a constructor or by setProxyType, picks which template generate
 * fills, so a later setProxyType changes the output of later generate calls. The config-object
 * overload unpacks its fields into the string overload.
 */
package com.ys.nginx;

public class NginxProxyHttps implements NginxProxy {
    /**
     * Reaches the upstream over plain http. Both templates are built once in the static block and
     * afterwards only read through toString.
     */
    private final static StringBuilder NGINX_CONFIG_TEMPLATE_ONLY_HTTP=new StringBuilder();
    private final static StringBuilder NGINX_CONFIG_TEMPLATE_ONLY_HTTPS=new StringBuilder();
    static{
        NGINX_CONFIG_TEMPLATE_ONLY_HTTP.append("server {\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTP.append("  listen 80;\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTP.append("  server_name DOMAIN_NAME;\r\n");
        // Every plain-http request gets a 301 to the same host and URI over https, so nothing is
        // proxied on port 80.
        NGINX_CONFIG_TEMPLATE_ONLY_HTTP.append("  return 301 https://$host$request_uri;\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTP.append("}\r\n\r\n"); //http

        NGINX_CONFIG_TEMPLATE_ONLY_HTTP.append("server {\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTP.append("  listen 443 ssl;\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTP.append("  server_name DOMAIN_NAME;\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTP.append("  ssl_certificate /clouddata/server/nginx/ssl/normal.crt;\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTP.append("  ssl_certificate_key /clouddata/server/nginx/ssl/normal.key;\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTP.append("  location ~ {\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTP.append("    proxy_pass http://SERVER_PASS;\r\n");
        // Passes the client address, the original Host and the extended X-Forwarded-For chain to
        // the upstream.
        NGINX_CONFIG_TEMPLATE_ONLY_HTTP.append("    proxy_set_header X-Real-IP $remote_addr;\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTP.append("    proxy_set_header Host $host;\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTP.append("    proxy_set_header X-Forwarded-For $proxy_add_x_forwarded_for;\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTP.append("    error_page 502 =200 @maintenance;\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTP.append("  }\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTP.append("  location @maintenance {\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTP.append("    root /clouddata/www/static/;\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTP.append("    try_files $uri /502.html =502;\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTP.append("  }\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTP.append("}\r\n\r\n"); //https



        NGINX_CONFIG_TEMPLATE_ONLY_HTTPS.append("server {\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTPS.append("  listen 80;\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTPS.append("  server_name DOMAIN_NAME;\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTPS.append("  return 301 https://$host$request_uri;\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTPS.append("}\r\n\r\n"); //http

        NGINX_CONFIG_TEMPLATE_ONLY_HTTPS.append("server {\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTPS.append("  listen 443 ssl;\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTPS.append("  server_name DOMAIN_NAME;\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTPS.append("  ssl_certificate /clouddata/server/nginx/ssl/normal.crt;\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTPS.append("  ssl_certificate_key /clouddata/server/nginx/ssl/normal.key;\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTPS.append("  location ~ {\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTPS.append("    proxy_pass https://SERVER_PASS;\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTPS.append("    proxy_set_header X-Real-IP $remote_addr;\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTPS.append("    proxy_set_header Host $host;\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTPS.append("    proxy_set_header X-Forwarded-For $proxy_add_x_forwarded_for;\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTPS.append("    error_page 502 =200 @maintenance;\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTPS.append("  }\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTPS.append("  location @maintenance {\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTPS.append("    root /clouddata/www/static/;\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTPS.append("    try_files $uri /502.html =502;\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTPS.append("  }\r\n");
        NGINX_CONFIG_TEMPLATE_ONLY_HTTPS.append("}\r\n\r\n"); //https
    }
    
    

    
    /**
     * Values for proxyType; an instance starts as PROXY_HTTP until a constructor or setProxyType
     * overrides it.
     */
    public final static int PROXY_HTTP=1;
    public final static int PROXY_HTTPS=2;
    private int proxyType=PROXY_HTTP;
    
    /**
     * A case-insensitive match on "http" selects PROXY_HTTP; any other string, including null or
     * "https", selects PROXY_HTTPS.
     */
    public NginxProxyHttps(String protocol) {
        if("http".equalsIgnoreCase(protocol)){
            this.proxyType=PROXY_HTTP;
        }else{
            this.proxyType=PROXY_HTTPS;
        }
    }

    /**
     * Takes the value as given; a number other than PROXY_HTTP or PROXY_HTTPS is accepted and
     * falls to generate's default branch.
     */
    public NginxProxyHttps(int proxyType) {
        this.proxyType=proxyType;
    }
    
    public void setProxyType(int type){
        this.proxyType=type;
    }

    @Override
    public String generate(String ip, int port, String domain) {
        String template = NGINX_CONFIG_TEMPLATE_ONLY_HTTPS.toString();
        String proxyPass="127.0.0.1"+":"+port;
        switch(this.proxyType){
            case PROXY_HTTP:
                template=NGINX_CONFIG_TEMPLATE_ONLY_HTTP.toString();
                break;
            case PROXY_HTTPS:
                template=NGINX_CONFIG_TEMPLATE_ONLY_HTTPS.toString();
                break;
            default:
                break;
        }
        // String.replace substitutes literally and fills every occurrence of each placeholder in
        // both server blocks; a null domain throws NullPointerException.
        template=template.replace("DOMAIN_NAME", domain).replace("SERVER_PASS", proxyPass);
        return template;
    }

    @Override
    public String generate(NginxProxyConfig config) {
        return generate(config.getProxyIP(), config.getProxyPort(), config.getDomain());
    }

}
