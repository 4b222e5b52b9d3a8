package com.pririvan;

import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.shadows.ShadowLog;

/** What the host shows the tests: the lines logged under a tag (the stand-ins log under their own). */
public final class TestHost {
	public static List<String> messages(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
	}
}
