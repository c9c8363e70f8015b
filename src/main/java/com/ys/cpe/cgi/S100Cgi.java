/*
 * Turns one web configuration log entry into the argument array for a command-line module. convert
 * maps the entry's action through getOperation to a command operation and its field through
 * getCommandPath to a module binary path, then adds the device key and the entry's parameters. The
 * static coreMapped table is filled once when the class loads and is only read afterwards.
 */
package com.ys.cpe.cgi;

import com.ys.acs.dao.domain.WebLogStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 协议转换
 * <p>
 * web配置日志转换成可执行的命令行
 * <p>
 * web操作分为增(add/bulkadd)，删(del/bulkdel)，改(modify/bulkmodify) <b>web配置日志:</b>
 * 
 * <pre>
 * device_id=1308292997280170982&action=bulkadd&detail=&class=t1&field=syscore&param=device_type=sip_server[0]%26to%3Dsip[0]%253b0%253b5%253b1%253b0.0.0.0%253b5064%253b5060%253baad%253b%253b1%253b0%253b1%253b%253b%252a6%253b%253bendsip%253b%253cLocal%253e%253b1&subid=
 * </pre>
 * 
 * 转换成命令行：
 * 
 * <pre>
 * /ysbin/syscore -s1308292997280170982 -o bulkreplace -D device_type=sip_server[0]&to=sip[0]%3b0%3b5%3b1%3b0.0.0.0%3b5064%3b5060%3baad%3b%3b1%3b0%3b1%3b%3b*6%3b%3bendsip%3b&lt;Local&gt;%3b1&webusername=admin
 * </pre>
 * <p>
 * field:模块(pbxcenter/syscore)
 * <p>
 * param:操作参数
 */
public class S100Cgi implements CgiCommandConverter {
	/** 模块路径 */
	private static final String MOD_PBXCORE_PATH = "/ysdisk/ysapps/pbxcenter/bin/pbxcore";
	private static final String MOD_SYSCORE_PATH = "/ysbin/syscore";

	/** 命令行参数格式（> syscore -s3924674689764647232 -o update -D device_type=root_voice/to=Cloud_Log_Setting%3b1%3b%2f） */
	private static final String CMD_SN = "-s";
	private static final String CMD_OPERATION = "-o";
	private static final String CMD_PARM_DATA = "-D";
	/**
	 * Appended directly to the -D value, so the parameter argument always ends with this user
	 * name.
	 */
	private static final String WEB_USERNAME = "&webusername=admin";

	/** 命令行操作 */
	private static final String OPT_REPLACE = "replace";
	private static final String OPT_UPDATE = "update";
	private static final String OPT_DELETE = "del";
	private static final String OPT_BULK_REPLACE = "bulkreplace";
	private static final String OPT_BULK_EDIT = "bulkedit";
	private static final String OPT_BULK_DELETE = "bulkdel";

	/** WEB内核与命令行内核对应集 */
	private static Map<String, String> coreMapped = new HashMap<>();

	static {
		// Only these two field values have an entry; any other field falls back to the pbxcore
		// path in getCommandPath.
		coreMapped.put("pbxcenter", MOD_PBXCORE_PATH);
		coreMapped.put("syscore", MOD_SYSCORE_PATH);
	}

	/**
	 * Example: action bulkadd, field syscore and key 42 give [/ysbin/syscore, -s42, -o,
	 * bulkreplace, -D, params&webusername=admin]; the array always has these six elements in this
	 * order.
	 */
	@Override
	public String[] convert(WebLogStruct webLogStruct, final String deviceKey) {
		if (webLogStruct == null) {
			throw new IllegalArgumentException();
		}
		/* 操作类型 */
		String opt = getOperation(webLogStruct.getAction());
		/* 模块 */
		String module = getCommandPath(webLogStruct.getFields());
		// getOperation returns null for any action it does not recognise, and such an entry is
		// rejected here.
		if (opt == null || module == null) {
			throw new IllegalArgumentException();
		}
		/* 参数 */
		String params = webLogStruct.getParameters();
		List<String> cmds = new ArrayList<>();
		cmds.add(module);
		// The key is joined to -s with no space, so the two form a single argument such as -s42.
		cmds.add(CMD_SN + deviceKey);
		cmds.add(CMD_OPERATION);
		cmds.add(opt);
		cmds.add(CMD_PARM_DATA);
		cmds.add(params + WEB_USERNAME);
		return cmds.toArray(new String[cmds.size()]);
	}

	/**
	 * 协议转换，由web日志中的action字段，转到命令行
	 * 
	 * @param action
	 * @return 命令行操作，未知操作返回null
	 */
	private String getOperation(String action) {
		String opt = null;
		// Switching on a null action throws NullPointerException before any case is tested. modify
		// and update share one operation, and so do bulkmodify and bulkedit.
		switch (action) {
		case "add":
			opt = OPT_REPLACE;
			break;
		case "del":
			opt = OPT_DELETE;
			break;
		case "modify":
		case "update":
			opt = OPT_UPDATE;
			break;
		case "bulkadd":
			opt = OPT_BULK_REPLACE;
			break;
		case "bulkdel":
			opt = OPT_BULK_DELETE;
			break;
		case "bulkmodify":
		case "bulkedit":
			opt = OPT_BULK_EDIT;
			break;
		default:
			opt = null;
		}

		return opt;
	}

	/**
	 * 协议转换，由web日志中的field，获取到具体路径
	 * 
	 * @param params
	 * @return 模块路径，未知模块默认为pbxcore
	 */
	private String getCommandPath(String params) {
		// A null or unknown field finds no entry and gets the pbxcore path.
		String cmdPath = coreMapped.get(params);
		return cmdPath != null ? cmdPath : MOD_PBXCORE_PATH;
	}

}
