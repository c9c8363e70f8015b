/*
 * Extracts each <rsp>...</rsp> block from a CGI reply and unmarshals it separately through
 * JaxbUtils, either into CommandLineResponseMsg or into a caller-given class.
 */
package com.ys.cpe.cgi;

import com.ys.util.JaxbUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CgiResponseParser {
	/**
	 * Non-greedy, so "<rsp>a</rsp><rsp>b</rsp>" yields two matches instead of one spanning both.
	 */
	private static String RSP_MSG_PATTERN = "(<rsp>).*?(</rsp>)";
	private static Pattern pattern = Pattern.compile(RSP_MSG_PATTERN);

	/**
	 * Returns an empty list when no <rsp> block appears; null or empty input throws
	 * IllegalArgumentException.
	 */
	public static List<CommandLineResponseMsg> parse(String xml) {
		if (xml == null || xml.isEmpty()) {
			throw new IllegalArgumentException();
		}
		// 去掉XML文档中的换行符'\n'
		xml = xml.replace("\n", "");

		List<CommandLineResponseMsg> msgs = new ArrayList<>();
		Matcher matcher = pattern.matcher(xml);

		while (matcher.find()) {
			String matchedXml = matcher.group();
			CommandLineResponseMsg msg = JaxbUtils.convertToJavaBean(matchedXml, CommandLineResponseMsg.class);
			msgs.add(msg);
		}

		return msgs;
	}

	/**
	 * The generic form of parse, with the same newline removal and matching, unmarshalling into
	 * clz.
	 */
	public static <T> List<T> parse(String xml, Class<T> clz) {
		if (xml == null || xml.isEmpty()) {
			throw new IllegalArgumentException();
		}
		// 去掉XML文档中的换行符'\n'
		xml = xml.replace("\n", "");

		List<T> resultSet = new ArrayList<>();
		Matcher matcher = pattern.matcher(xml);

		while (matcher.find()) {
			String matchedXml = matcher.group();
			T e = JaxbUtils.convertToJavaBean(matchedXml, clz);
			resultSet.add(e);
		}

		return resultSet;
	}
}
