/*
 * Pins CheckJsonStatus. checkStatus accepts any JSON object or array that carries no error_code,
 * and rejects error codes, single-quoted bodies, empty text and non-JSON. checkSessionStatus
 * reports false only for code 20002.
 */
package com.bridevex.dingweiqinren.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckJsonStatusTest {

	@Test
	public void successBodiesHaveNoErrorCode() {
		assertTrue(CheckJsonStatus.checkStatus("{}"));
		assertTrue(CheckJsonStatus.checkStatus("{\"timing_locations\":[{\"time\":\"0730\",\"week\":\"13\"}]}"));
		assertTrue(CheckJsonStatus.checkStatus("[{\"total_size\":\"0\",\"history_info\":\"[]\"}]"));
	}

	@Test
	public void errorsAndNonJsonFail() {
		assertFalse(CheckJsonStatus.checkStatus("{\"error_code\":\"20010\",\"error_desc\":\"x\"}"));
		// IpiClient 自己拼的错误是单引号
		assertFalse(CheckJsonStatus.checkStatus("{'error_code':'998','error_desc':'网络异常'}"));
		// An error_code inside an array element counts as well, not only one at the top level.
		assertFalse(CheckJsonStatus.checkStatus("[{\"error_code\":\"20002\"}]"));
		assertFalse(CheckJsonStatus.checkStatus(""));
		assertFalse(CheckJsonStatus.checkStatus("<html/>"));
	}

	@Test
	public void onlyErrorCode20002IsALostSession() {
		assertFalse(CheckJsonStatus.checkSessionStatus("{\"error_code\":\"20002\",\"error_desc\":\"x\"}"));
		// Other error codes still count as a live session; only 20002 marks the session as gone.
		assertTrue(CheckJsonStatus.checkSessionStatus("{'error_code':'998','error_desc':'x'}"));
		assertTrue(CheckJsonStatus.checkSessionStatus("{}"));
	}
}
