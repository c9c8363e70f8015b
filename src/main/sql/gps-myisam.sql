-- GPS rows for a deployment with /clouddata/myacs/myisamsupport (load it after schema.sql).
-- DeviceGpsImpl creates one MyISAM table a month, tbl_acs_device_gps_YYYY_MM, LIKE the model,
-- and joins it to the MERGE table tbl_acs_device_gps that the reads go through.
CREATE TABLE IF NOT EXISTS `tbl_acs_device_gps_model` (
  `device_id` INT NOT NULL,
  `lat` FLOAT NOT NULL,
  `lng` FLOAT NOT NULL,
  `time` BIGINT NOT NULL,
  `speed` FLOAT NOT NULL,
  KEY `idx_device_time` (`device_id`, `time`)
) ENGINE=MyISAM;

DROP TABLE IF EXISTS `tbl_acs_device_gps`;
CREATE TABLE `tbl_acs_device_gps` (
  `device_id` INT NOT NULL,
  `lat` FLOAT NOT NULL,
  `lng` FLOAT NOT NULL,
  `time` BIGINT NOT NULL,
  `speed` FLOAT NOT NULL,
  KEY `idx_device_time` (`device_id`, `time`)
) ENGINE=MERGE UNION=(`tbl_acs_device_gps_model`) INSERT_METHOD=NO;
