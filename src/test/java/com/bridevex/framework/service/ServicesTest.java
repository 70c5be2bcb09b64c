/*
 * Starts the framework's services with intents built the way the screens build them, and checks
 * what their receivers report back from the stub server provided by ServerTestCase. Each test
 * registers a receiver for a test-only action and starts the service with that same action, so the
 * reply broadcast reaches that receiver. It then waits with Phone.until, because the replies
 * arrive off the test thread. Listeners flatten each reply into one string in the shared results
 * list, so a single assertion covers every field.
 */
package com.bridevex.framework.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bridevex.ServerTestCase;
import com.bridevex.dingweiqinren.Phone;
import com.bridevex.framework.Constants;
import com.bridevex.framework.entity.Message;
import com.bridevex.framework.entity.PhoneInfo;
import com.bridevex.framework.receiver.CheckVersionReceiver;
import com.bridevex.framework.receiver.DownloadFileReceiver;
import com.bridevex.framework.receiver.GetUrlReceiver;
import com.bridevex.framework.receiver.QueryMessageReceiver;
import com.bridevex.framework.receiver.QueryScoreReceiver;
import com.bridevex.framework.receiver.RecommendFriendReceiver;
import com.bridevex.framework.receiver.UserLoginReceiver;
import com.bridevex.framework.receiver.other.GetImageCodeReceiver;
import com.bridevex.framework.receiver.other.ImageCodeCheckReceiver;
import com.bridevex.framework.utils.MobileTools;
import com.bridevex.stubserver.Reply;
import com.bridevex.stubserver.Request;
import com.bridevex.stubserver.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The framework's services, started with their intents as the screens start them; replies seen by their receivers. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends ServerTestCase {

	/**
	 * Number that sessions are opened for in the server's store.
	 */
	private static final String USER = "13911112222";
	private Application app;
	private PhoneInfo phone;
	/**
	 * Each listener adds one line per broadcast; await counts these lines.
	 */
	private final List<String> results = new ArrayList<String>();

	@Before
	public void setUp() {
		// The app comes from Phone.sim with Phone.IMSI. Its phone info supplies the version, IMSI,
		// brand and model that every service intent carries.
		app = Phone.sim(Phone.IMSI);
		phone = new MobileTools(app).readPhoneInfo();
	}

	/** The service intent with the extras every caller sends (svn, IMSI, session). */
	private Intent service(Class<?> type, String action, String session) {
		// The action set here also names the reply broadcast, which is why each receiver filters
		// on the same string.
		return new Intent(app, type).setAction(action).putExtra("svn", phone.getVersion()).putExtra("x-dp-imsi", phone.getImsi())
				.putExtra("x-session-id", session).putExtra("deviceModel", phone.getBrand() + "-" + phone.getModel());
	}

	/**
	 * Blocks until at least count results exist, with 20 as Phone.until's limit. Results from
	 * earlier steps count too, so each step waits for the running total.
	 */
	private void await(final int count) throws Exception {
		Phone.until(count + " replies", 20, () -> results.size() >= count);
	}

	@Test
	public void versionCheckThenDownloadReportsEachStatusOnce() throws Exception {
		final String[] url = new String[1];
		app.registerReceiver(new CheckVersionReceiver(new CheckVersionReceiver.OnCheckVersionListener() {
			public void onResult(String code, String downURL, String title, String content, int level, String svn, String description) {
				results.add(code + " " + svn + " " + level + " " + content);
				// Only the first downURL is kept, because the later 408 reply calls onResult again
				// and must not replace it.
				url[0] = url[0] == null ? downURL : url[0];
			}
		}), new IntentFilter("test.checkversion"));
		app.startService(service(CheckVersionService.class, "test.checkversion", server.store.openSession(USER)));
		await(1);
		assertEquals("200 1.1.26.13.5.20130229 0 新版本1.1.26.13.5.20130229已发布", results.get(0));
		assertTrue(url[0], url[0].startsWith("http://" + server.address() + "/files/app-"));

		// An unknown session id makes the check fail with 408, and the receiver still gets a
		// broadcast.
		app.startService(service(CheckVersionService.class, "test.checkversion", "expired"));
		await(2);
		assertEquals("408", results.get(1).split(" ")[0]);

		final List<String> statuses = new ArrayList<String>();
		final String[] path = new String[1];
		app.registerReceiver(new DownloadFileReceiver(new DownloadFileReceiver.OnDownloadFileListener() {
			public void onResult(int status, long length, long readLength, String filePath) {
				// Status 1 is logged bare and every other status as status:read/total, so a
				// finished download reads "4:n/n".
				statuses.add(status + (status == 1 ? "" : ":" + readLength + "/" + length));
				path[0] = filePath;
			}
		}), new IntentFilter("test.download"));
		app.startService(new Intent(app, DownloadFileService.class).setAction("test.download").putExtra("downURL", url[0])
				.putExtra("path", Constants.DOWNLOAD_CACHE_PATH).putExtra("randomName", "42"));
		// Polls until the newest status starts with 4, which here is the final one.
		Phone.until("download", 20, () -> statuses.size() > 0 && statuses.get(statuses.size() - 1).startsWith("4"));
		File apk = new File(path[0]);
		assertEquals("app-1.1.26.13.5.20130229_42.apk", apk.getName());
		assertEquals("1", statuses.get(0));
		assertEquals("4:" + apk.length() + "/" + apk.length(), statuses.get(statuses.size() - 1));
		int done = 0;
		for (String status : statuses) {
			done += status.startsWith("4") ? 1 : 0;
		}
		// Exactly one status 4 is allowed, so a download reported as finished twice fails.
		assertEquals(statuses.toString(), 1, done);

		// nothing listens on the address: status 3
		statuses.clear();
		app.startService(new Intent(app, DownloadFileService.class).setAction("test.download")
				.putExtra("downURL", "http://127.0.0.1:1/none.apk").putExtra("path", Constants.DOWNLOAD_CACHE_PATH));
		Phone.until("failure", 20, () -> statuses.contains("3:0/0"));

		// the server has no such file (404): status 3, and its error page is not kept as the file
		statuses.clear();
		app.startService(new Intent(app, DownloadFileService.class).setAction("test.download")
				.putExtra("downURL", "http://" + server.address() + "/files/none.apk").putExtra("path", Constants.DOWNLOAD_CACHE_PATH));
		Phone.until("not found", 20, () -> statuses.contains("3:0/0"));
		// A 404 must neither report the start status 1 nor leave a none.apk in the download
		// folder.
		assertTrue(statuses.toString(), !statuses.contains("1") && !new File(Constants.DOWNLOAD_CACHE_PATH, "none.apk").exists());
	}

	/** A token sign-in whose reply carries no body still answers the caller. */
	@Test
	public void tokenSignInWithNoBodyIsReported() throws Exception {
		server.route("/amnaccess/login", new StubServer.Route() {
			public Reply handle(Request request) {
				// A 204 reply with only headers: result 200 and a session id, but no body to carry
				// endtime.
				return new Reply(204).header("result", "200").header("x-session-id", "s204");
			}
		});
		// Stores userIMSI and accessToken in the preferences named after the package, giving the
		// login service a token to sign in with.
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("userIMSI", Phone.IMSI).putString("accessToken", "T").commit();
		app.registerReceiver(new UserLoginReceiver(new UserLoginReceiver.OnUserLoginListener() {
			public void onLogin(String sessionid, String endtime) {
				results.add(sessionid + " " + endtime);
			}

			public void onError(String result) {
				results.add(result);
			}
		}), new IntentFilter("test.login"));
		app.startService(new Intent(app, UserLoginService.class).setAction("test.login"));
		await(1);
		// The session id is passed on, and endtime is null because no body carried one.
		assertEquals("s204 null", results.get(0));
	}

	@Test
	public void recommendAndServerAddress() throws Exception {
		app.registerReceiver(new RecommendFriendReceiver(new RecommendFriendReceiver.OnRecommendFriendListener() {
			public void onResult(String result, String wapurl, String description) {
				results.add(result + " " + wapurl + " " + description);
			}
		}), new IntentFilter("test.recommend"));
		app.startService(service(RecommendFriendService.class, "test.recommend", server.store.openSession(USER)));
		await(1);
		// The recommended link is the APK on the stub server for the phone's current version.
		assertEquals("200 http://" + server.address() + "/files/app-" + phone.getVersion() + ".apk 好友推荐的客户端下载地址", results.get(0));

		app.registerReceiver(new GetUrlReceiver(new GetUrlReceiver.OnGetUrlListener() {
			public void onResult(String result, String ip, String port) {
				results.add(result + " " + ip + ":" + port);
			}
		}), new IntentFilter("test.geturl"));
		// No session is sent, and the address lookup still answers 200.
		app.startService(service(GetUrlService.class, "test.geturl", null));
		await(2);
		// ip and port are joined with ':' so the pair can be compared with server.address().
		assertEquals("200 " + server.address(), results.get(1));
	}

	@Test
	public void imageCodeIsIssuedThenChecked() throws Exception {
		final String[] code = new String[1];
		app.registerReceiver(new GetImageCodeReceiver(new GetImageCodeReceiver.OnGetImageCodeListener() {
			public void onResult(String result, String imageCode) {
				results.add(result);
				code[0] = imageCode;
			}
		}), new IntentFilter("test.imagecode"));
		app.registerReceiver(new ImageCodeCheckReceiver(new ImageCodeCheckReceiver.OnImageCodeCheckListener() {
			public void onResult(String result) {
				results.add(result);
			}
		}), new IntentFilter("test.imagecodecheck"));
		app.startService(service(com.bridevex.framework.service.other.GetImageCodeService.class, "test.imagecode", null)
				.putExtra("msisdn", USER));
		await(1);
		assertEquals("200", results.get(0));
		// The issued code has four characters.
		assertEquals(4, code[0].length());
		Intent check = service(com.bridevex.framework.service.other.ImageCodeCheckService.class, "test.imagecodecheck", null)
				.putExtra("msisdn", USER);
		// Each start copies the check intent so the two vercode extras do not share one Intent;
		// "####" is not the issued code and gets 1203.
		app.startService(new Intent(check).putExtra("vercode", "####"));
		await(2);
		app.startService(new Intent(check).putExtra("vercode", code[0]));
		// Waiting for each reply before the next start keeps results in order: issue, wrong code,
		// right code.
		await(3);
		assertEquals("[200, 1203, 200]", results.toString());
	}

	/** A reply whose XML lacks an element the parser counts on ends the service's loop at the document's end. */
	@Test
	public void incompleteXmlRepliesStillEndInABroadcast() throws Exception {
		StubServer.Route truncated = new StubServer.Route() {
			public Reply handle(Request request) {
				// The message reply has no UpdateTime, and the score reply has no level elements.
				String xml = request.path.endsWith("msgDetection") ? "<Messages><Message><MsgID>1</MsgID><MsgContent>半条</MsgContent></Message></Messages>"
						: "<UserScoreRsp><MsgCont><DoScore>5</DoScore><GloryScore>7</GloryScore></MsgCont></UserScoreRsp>";
				return new Reply(200).header("result", "200").text(xml, "GB2312");
			}
		};
		server.route("/amnmsg/msgDetection", truncated);
		server.route("/amnmsg/integralQuery", truncated);
		app.registerReceiver(new QueryMessageReceiver(new QueryMessageReceiver.OnQueryMessageListener() {
			public void onResult(String result, ArrayList<Message> list) {
				results.add(result + " " + list.size());
			}
		}), new IntentFilter("test.message"));
		app.registerReceiver(new QueryScoreReceiver(new QueryScoreReceiver.OnQueryScoreListener() {
			public void onResult(String result, String doScore, String gloryScore, String gloryLevel, String levelNo) {
				results.add(result + " " + doScore + " " + gloryScore + " " + levelNo);
			}
		}), new IntentFilter("test.score"));
		app.startService(service(QueryMessageService.class, "test.message", "s"));
		app.startService(service(QueryScoreService.class, "test.score", "s"));
		await(2);
		// The message list comes back empty and levelNo comes back null, but both services still
		// broadcast 200.
		assertTrue(results.toString(), results.contains("200 0") && results.contains("200 5 7 null"));
	}
}
