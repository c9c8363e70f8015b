-- Tables of the ACS (MariaDB). Epoch times are BIGINT: seconds for devices, tunnels and GPS,
-- milliseconds for file tasks and config uploads.

CREATE TABLE IF NOT EXISTS `tbl_acs_config` (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `server_ip` VARCHAR(64),
  `server_type` VARCHAR(32) NOT NULL,
  `stun_port` VARCHAR(16),
  `ssh_user` VARCHAR(64),
  `ssh_pwd` VARCHAR(128),
  `ssh_host` VARCHAR(128),
  `ssh_port` INT,
  `tunnel_sub_domain` VARCHAR(128),
  `tunnel_http_srv` VARCHAR(255),
  `cpe_req_user` VARCHAR(64),
  `cpe_req_pwd` VARCHAR(128)
);

CREATE TABLE IF NOT EXISTS `tbl_acs_device` (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `sn` VARCHAR(64) NOT NULL UNIQUE,
  `mac` VARCHAR(32),
  `model` VARCHAR(64),
  `firmware` VARCHAR(64),
  `hardware` VARCHAR(64),
  `sys_ver` VARCHAR(64),
  `sys_web` VARCHAR(64),
  `app_ver` VARCHAR(64),
  `app_web` VARCHAR(64),
  `auth_code` VARCHAR(128),
  `auth_type` VARCHAR(16),
  `state` VARCHAR(16) NOT NULL DEFAULT 'unreg',
  `trigger_event` INT NOT NULL DEFAULT 0,
  `event` VARCHAR(255),
  `uptime` VARCHAR(64),
  `url_req` VARCHAR(255),
  `gmt_create` BIGINT NOT NULL DEFAULT 0,
  `gmt_last` BIGINT NOT NULL DEFAULT 0,
  `abandon` INT NOT NULL DEFAULT 0,
  `gps` VARCHAR(8) NOT NULL DEFAULT '0'
);

CREATE TABLE IF NOT EXISTS `tbl_acs_ssh_tunnel` (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `ip` VARCHAR(64),
  `port` INT NOT NULL DEFAULT 0,
  `sn` VARCHAR(64),
  `state` VARCHAR(16),
  `domain` VARCHAR(255),
  `ssh` VARCHAR(16),
  `ssh_port` INT NOT NULL DEFAULT 0,
  `python_running` VARCHAR(8),
  `python_port` INT NOT NULL DEFAULT 0,
  `gmt_create` BIGINT NOT NULL DEFAULT 0,
  `gmt_expire` BIGINT NOT NULL DEFAULT 0,
  `description` VARCHAR(255)
);

-- state 0: free, 5: close_wait (the device may still run its tunnel)
CREATE TABLE IF NOT EXISTS `tbl_acs_ssh_tunnel_port` (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `ip` VARCHAR(64),
  `port` INT NOT NULL,
  `sn` VARCHAR(64),
  `state` INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS `tbl_acs_n2n_tunnel` (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `super_ip` VARCHAR(64),
  `super_port` INT NOT NULL DEFAULT 0,
  `local_ip` VARCHAR(64),
  `device_n2n_ip` VARCHAR(64),
  `mapping_port` INT NOT NULL DEFAULT 0,
  `sn` VARCHAR(64),
  `state` VARCHAR(16),
  `domain` VARCHAR(255),
  `ssh` VARCHAR(16),
  `ssh_port` INT,
  `gmt_create` BIGINT,
  `gmt_expire` BIGINT,
  `description` VARCHAR(255),
  `device_web_protocol` VARCHAR(8),
  `device_web_port` INT NOT NULL DEFAULT 0,
  `device_sshd_port` INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS `tbl_acs_n2n_tunnel_port` (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `port` INT NOT NULL,
  `sn` VARCHAR(64),
  `state` INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS `tbl_acs_n2n_tunnel_config` (
  `super_ip` VARCHAR(64),
  `super_port` INT NOT NULL DEFAULT 0,
  `local_ip` VARCHAR(64),
  `edge_community` VARCHAR(64),
  `edge_key` VARCHAR(128),
  `external_server` VARCHAR(128) NOT NULL DEFAULT 'unknown'
);

-- GPS rows (InnoDB). A deployment with /clouddata/myacs/myisamsupport loads gps-myisam.sql after
-- this file: month tables made from tbl_acs_device_gps_model joined in a MERGE table.
CREATE TABLE IF NOT EXISTS `tbl_acs_device_gps` (
  `device_id` INT NOT NULL,
  `lat` FLOAT NOT NULL,
  `lng` FLOAT NOT NULL,
  `time` BIGINT NOT NULL,
  `speed` FLOAT NOT NULL,
  KEY `idx_device_time` (`device_id`, `time`)
);

CREATE TABLE IF NOT EXISTS `tbl_acs_file_task` (
  `task_id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `file_id` INT NOT NULL DEFAULT 0,
  `sn` VARCHAR(64) NOT NULL,
  `action` VARCHAR(16),
  `task` VARCHAR(64),
  `stage` VARCHAR(16),
  `terminable` VARCHAR(8),
  `task_commander` BIGINT NOT NULL DEFAULT 0,
  `user` VARCHAR(64),
  `pass` VARCHAR(64),
  `create_time` BIGINT NOT NULL DEFAULT 0,
  `finish_time` BIGINT NOT NULL DEFAULT 0,
  `reason` VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS `tbl_acs_device_config_file` (
  `sn` VARCHAR(64) NOT NULL PRIMARY KEY,
  `force_updating` VARCHAR(8),
  `update_time` BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS `tbl_acs_delivery_file` (
  `file_id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `file_name` VARCHAR(255),
  `file_type` VARCHAR(32),
  `md5` VARCHAR(64),
  `expect` VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS `hostproperty` (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `sn` VARCHAR(64) NOT NULL,
  `name` VARCHAR(128) NOT NULL,
  `value` VARCHAR(1024),
  `state` INT NOT NULL DEFAULT 0,
  `time` TIMESTAMP NULL,
  UNIQUE KEY `uk_sn_name` (`sn`, `name`)
);

CREATE TABLE IF NOT EXISTS `operlog` (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `dboper` VARCHAR(64),
  `dboperdata` TEXT,
  `corename` VARCHAR(255),
  `sn` VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS `weblog_sync` (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `sn` VARCHAR(64) NOT NULL,
  `pid` INT NOT NULL DEFAULT 0,
  `begin` INT NOT NULL DEFAULT 0,
  `end` INT NOT NULL DEFAULT 0,
  `state` VARCHAR(16),
  `time` TIMESTAMP NULL
);

-- The settings of this server. Configuration.initDb writes the server IP at start.
INSERT INTO `tbl_acs_config` (`server_ip`, `server_type`, `stun_port`, `ssh_user`, `ssh_pwd`, `ssh_host`, `ssh_port`,
  `tunnel_sub_domain`, `tunnel_http_srv`, `cpe_req_user`, `cpe_req_pwd`)
SELECT '', 'cwmp', '3478', 'tunnel', 'tunnel', 'localhost', 22, 'tunnel.localhost', 'http://localhost:8090',
  'cpe', 'cpe'
FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM `tbl_acs_config` WHERE `server_type` = 'cwmp');

INSERT INTO `tbl_acs_n2n_tunnel_config` (`super_ip`, `super_port`, `local_ip`, `edge_community`, `edge_key`, `external_server`)
SELECT '', 7654, '', 'acs', 'acs', 'unknown'
FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM `tbl_acs_n2n_tunnel_config`);
