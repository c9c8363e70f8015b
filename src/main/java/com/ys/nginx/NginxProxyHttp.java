/*
 * Builds an nginx config with two server blocks for one host. Port 80 proxies to the backend over
 * plain http, and port 443 terminates SSL and proxies to the same ip:port over https. generate
 * fills the placeholders in one static template, and the config-object overload unpacks its fields
 * into the string overload.
 */
package com.ys.nginx;

public class NginxProxyHttp implements NginxProxy {
    /**
     * Built once in the static block and afterwards only read through toString, so each call
     * starts from the same unfilled text with the DOMAIN_NAME and SERVER_PASS placeholders.
     */
    private final static StringBuilder NGINX_CONFIG_TEMPLATE_BOTH_HTTPS=new StringBuilder();
    static{
        NGINX_CONFIG_TEMPLATE_BOTH_HTTPS.append("server {\r\n");
        NGINX_CONFIG_TEMPLATE_BOTH_HTTPS.append("  listen 80;\r\n");
        NGINX_CONFIG_TEMPLATE_BOTH_HTTPS.append("  server_name DOMAIN_NAME;\r\n");
        NGINX_CONFIG_TEMPLATE_BOTH_HTTPS.append("  location ~ {\r\n");
        NGINX_CONFIG_TEMPLATE_BOTH_HTTPS.append("    proxy_pass http://SERVER_PASS;\r\n");
        NGINX_CONFIG_TEMPLATE_BOTH_HTTPS.append("  }\r\n");
        NGINX_CONFIG_TEMPLATE_BOTH_HTTPS.append("}\r\n\r\n"); //http

        NGINX_CONFIG_TEMPLATE_BOTH_HTTPS.append("server {\r\n");
        NGINX_CONFIG_TEMPLATE_BOTH_HTTPS.append("  listen 443;\r\n");
        NGINX_CONFIG_TEMPLATE_BOTH_HTTPS.append("  server_name DOMAIN_NAME;\r\n");
        NGINX_CONFIG_TEMPLATE_BOTH_HTTPS.append("  ssl on;\r\n");
        NGINX_CONFIG_TEMPLATE_BOTH_HTTPS.append("  ssl_certificate /clouddata/server/nginx/ssl/normal.crt;\r\n");
        NGINX_CONFIG_TEMPLATE_BOTH_HTTPS.append("  ssl_certificate_key /clouddata/server/nginx/ssl/normal.key;\r\n");
        NGINX_CONFIG_TEMPLATE_BOTH_HTTPS.append("  location ~ {\r\n");
        NGINX_CONFIG_TEMPLATE_BOTH_HTTPS.append("    proxy_pass https://SERVER_PASS;\r\n");
        // A backend 502 is answered with status 200 from the maintenance location, which tries the
        // request path, then /502.html under the static root, and only then returns a real 502.
        NGINX_CONFIG_TEMPLATE_BOTH_HTTPS.append("    error_page 502 =200 @maintenance;\r\n");
        NGINX_CONFIG_TEMPLATE_BOTH_HTTPS.append("  }\r\n");
        NGINX_CONFIG_TEMPLATE_BOTH_HTTPS.append("  location @maintenance {\r\n");
        NGINX_CONFIG_TEMPLATE_BOTH_HTTPS.append("    root /clouddata/www/static/;\r\n");
        NGINX_CONFIG_TEMPLATE_BOTH_HTTPS.append("    try_files $uri /502.html =502;\r\n");
        NGINX_CONFIG_TEMPLATE_BOTH_HTTPS.append("  }\r\n");
        NGINX_CONFIG_TEMPLATE_BOTH_HTTPS.append("}\r\n\r\n"); //https
    }

    @Override
    public String generate(String ip, int port, String trdDomain) {
        String template = NGINX_CONFIG_TEMPLATE_BOTH_HTTPS.toString();
        String domain=trdDomain+NginxProxy.SERVER_SUB_DOMAIN;
        String proxyPass=ip+":"+port;
        // replaceAll treats its second argument as a regex replacement, so a '$' or '\' in domain
        // or proxyPass is interpreted rather than copied.
        template=template.replaceAll("DOMAIN_NAME", domain).replaceAll("SERVER_PASS", proxyPass);
        return template;
    }

    @Override
    public String generate(NginxProxyConfig config) {
        return generate(config.getProxyIP(), config.getProxyPort(), config.getDomain());
    }
}
