/*
 * Checks rules that sit beneath the app's screens: how layouts turn design sizes into pixels, how
 * EasyResponseObjectParser fills the app's entity classes, what NbApiUtils requests look like on
 * the wire, and how its cached answers and failed calls behave. Most tests talk to the inherited
 * test server. recorder swaps in a loopback server by rewriting the diary.server property. The
 * cache test then points that property at a root and at a closed port itself, so the order of its
 * steps matters.
 */
package com.fennerel.diary;

import android.app.Activity;
import android.view.ViewGroup;

import com.evlavan.easyinternet.EasyResponseObject;
import com.evlavan.easyinternet.EasyResponseObjectParser;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.ResponseObj;
import com.fennerel.diary.model.api.entity.ResponseSubscribeObj;
import com.fennerel.diary.model.api.entity.UserWallListObj;
import com.fennerel.diary.ui.adapter.PhotoAdapter;
import com.fennerel.diary.ui.adapter.item.MsgItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LibraryRulesTest extends TestSupport {

	/** A loopback server, made the app's server, that records each request and answers errno 200. */
	static HttpServer recorder(List<Map<String, String>> got) throws IOException {
		// Port 0 lets the system choose a free port, which is read back below, so no fixed port
		// can already be taken.
		HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The "/" context catches every path, so a request to any endpoint under /v13 lands in
		// this handler.
		recorder.createContext("/", x -> {
			Map<String, String> r = new HashMap<>();
			r.put("request", x.getRequestMethod() + " " + x.getRequestURI());
			// getFirst gives null for a header the request lacks, so a missing header shows up as
			// a null value in the map.
			for (String h : new String[]{"Content-Type", "Cookie", "box-os", "box-sign"}) r.put(h, x.getRequestHeaders().getFirst(h));
			r.put("body", new String(x.getRequestBody().readAllBytes(), UTF_8));
			got.add(r);
			// Every request gets the same success answer, so the app's callbacks carry on as if
			// the server had accepted it.
			byte[] ok = "{\"errno\":\"200\"}".getBytes(UTF_8);
			x.sendResponseHeaders(200, ok.length);
			x.getResponseBody().write(ok);
			x.close();
		});
		recorder.start();
		// This points the app at the recorder. The caller must stop the recorder and set
		// diary.server again when done.
		System.setProperty("diary.server", "http://127.0.0.1:" + recorder.getAddress().getPort() + "/v13");
		return recorder;
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void layoutsScaleDesignUnitsByTheScreenWidth() {
		// At w360dp and xxhdpi (3 pixels per dp) the screen is 1080 pixels wide. The pixel sizes
		// expected below hold only for that width, while WRAP_CONTENT and the 1-pixel height of
		// the row's second child are left unscaled.
		MsgItem row = new MsgItem(RuntimeEnvironment.getApplication());
		ViewGroup.MarginLayoutParams thumb = (ViewGroup.MarginLayoutParams) row.thumbImage.getLayoutParams();
		assertEquals(180, thumb.width);
		assertEquals(36, thumb.leftMargin);
		assertEquals(29, row.notifyImage.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, row.titleText.getLayoutParams().width);
		assertEquals(1, row.getChildAt(1).getLayoutParams().height);

		PhotoAdapter.PhotoView cell = new PhotoAdapter.PhotoView(RuntimeEnvironment.getApplication());
		assertEquals(270, cell.getChildAt(0).getLayoutParams().height);
		assertEquals(51, cell.videoPlayImage.getPaddingLeft());
	}

	@Test
	public void parserFillsTheAppsEntitiesFromAnswersAndStoredJson() throws Exception {
		// Login a makes a baby and a diary entry tagged with its bbid, so that login b can read
		// a's wall as another member would.
		Activity a = login(newEmail(), "pw1234", NbInitBabyActivity.class);
		String uid = NbModel.getLoginAuthObj(a).user.uid;
		String bbid = call(l -> new NbApiUtils(a).postBabyUpdate("0", null, "1", "小寶", "2024-01-02", "", l)).getString("bbid");
		call(l -> new NbApiUtils(a).postDiaryUpdate("0", "", "會坐了", "2024/06/01", 0, bbid, "", null, l));

		Activity b = login(newEmail(), "pw1234", NbInitBabyActivity.class);
		UserWallListObj wall = new UserWallListObj();
		// answer gives the raw response, and startParsing copies its keys into the entity's
		// fields.
		EasyResponseObjectParser.startParsing(answer(l -> new NbApiUtils(b).postUserwallLists(uid, 1, l)), wall);
		assertEquals("200", wall.errno);
		// b has not subscribed to a, so issubscribed is the string "0". local_checked stays false
		// after parsing.
		assertEquals("0", wall.issubscribed);
		assertEquals("會坐了", wall.diarylist.get(0).note);
		assertEquals("小寶", wall.diarylist.get(0).babylist.get(0).bbname);
		assertFalse(wall.diarylist.get(0).babylist.get(0).local_checked);

		ResponseSubscribeObj subscribed = new ResponseSubscribeObj();
		EasyResponseObjectParser.startParsing(answer(l -> new NbApiUtils(b).postSubscribeS(uid, l)), subscribed);
		// Here issubscribed is an int field, so the same key is read as a number in this entity
		// and as a string in UserWallListObj.
		assertEquals(1, subscribed.issubscribed);
		assertEquals("200", subscribed.errno);
		ResponseObj numeric = new ResponseObj();
		numeric.errmsg = "kept";
		// The numeric errno 441 lands as the string "441". errmsg is absent from the JSON and
		// keeps the value set before parsing, so the parser writes only the keys the answer has.
		EasyResponseObjectParser.startParsing("{\"errno\":441}", numeric);
		assertEquals("441", numeric.errno);
		assertEquals("kept", numeric.errmsg);
	}

	@Test
	public void requestsCarryQueryFormFilesCookieAndHeaders() throws Exception {
		Activity a = login(newEmail(), "pw1234", NbInitBabyActivity.class);
		String token = NbModel.getLoginAuthObj(a).user.token;
		File shot = new File(a.getCacheDir(), "shot.png");
		Files.write(shot.toPath(), "picture-bytes".getBytes(UTF_8));
		// The recorder's handler adds entries from the server's own thread, hence the synchronized
		// list.
		List<Map<String, String>> sent = Collections.synchronizedList(new ArrayList<>());
		HttpServer recorder = recorder(sent);
		try {
			call(l -> new NbApiUtils(a).getMsgLists(2, l));
			call(l -> new NbApiUtils(a).postCommentSave("7", "好可愛 & 100%", "", l));
			call(l -> new NbApiUtils(a).postQaSend("0", "截圖", shot.getPath(), l));
		} finally {
			// Stopping in the finally frees the port even when a call throws.
			recorder.stop(0);
		}
		// These index reads assume the three requests reached the recorder in the order they were
		// made.
		Map<String, String> get = sent.get(0), form = sent.get(1), multipart = sent.get(2);
		assertEquals("GET /v13/msg/lists?page=2", get.get("request"));
		// A GET carries its arguments only in the query, so its body is empty. The login's token
		// rides in the Cookie header, alongside box-os and box-sign.
		assertEquals("", get.get("body"));
		assertEquals("token=" + token, get.get("Cookie"));
		assertTrue(get.get("box-os").startsWith("android "));
		assertNotNull(get.get("box-sign"));

		assertEquals("POST /v13/comment/save", form.get("request"));
		assertTrue(form.get("Content-Type").startsWith("application/x-www-form-urlencoded"));
		// The note is URL-encoded so that its "&" and "%" neither split nor break the form. The
		// empty third argument does not appear in the body at all.
		assertEquals("diary_id=7&note=" + URLEncoder.encode("好可愛 & 100%", "UTF-8"), form.get("body"));

		assertTrue(multipart.get("Content-Type").startsWith("multipart/form-data; boundary="));
		String body = multipart.get("body");
		// Parts are framed by CRLF lines. The file part takes its filename from the path and
		// image/png from the .png name, since the bytes written are not a real image.
		assertTrue(body.contains("name=\"text\"\r\n\r\n截圖\r\n"));
		assertTrue(body.contains("name=\"Filedata\"; filename=\"shot.png\"\r\nContent-Type: image/png\r\n\r\npicture-bytes\r\n"));
	}

	@Test
	public void cachePoliciesAnswerFromTheStoreInsideTheWindowAndFailuresGiveTheirStatus() throws Exception {
		Activity a = login(newEmail(), "pw1234", NbInitBabyActivity.class);
		call(l -> new NbApiUtils(a).postDiaryUpdate("0", "", "一", "2024/06/01", 1, "", "", null, l));
		// apiDiaryTime is static and shared by every NbApiUtils. Zeroing it puts the next
		// postDiaryLists call outside the cache window, so that call fetches from the server.
		NbApiUtils.apiDiaryTime = 0;
		assertEquals(1, call(l -> new NbApiUtils(a).postDiaryLists(1, l)).getJSONArray("diarylist").length());
		call(l -> new NbApiUtils(a).postDiaryUpdate("0", "", "二", "2024/06/02", 1, "", "", null, l));
		// Inside the window the stored answer is returned, so the count is still 1 although a
		// second entry now exists.
		assertEquals(1, call(l -> new NbApiUtils(a).postDiaryLists(1, l)).getJSONArray("diarylist").length());
		NbApiUtils.apiDiaryTime = 0;
		assertEquals(2, call(l -> new NbApiUtils(a).postDiaryLists(1, l)).getJSONArray("diarylist").length());
		// inside the window another login has no stored answer of its own: fetched, never the first one's
		Activity b = login(newEmail(), "pw1234", NbInitBabyActivity.class);
		assertEquals(0, call(l -> new NbApiUtils(b).postDiaryLists(1, l)).getJSONArray("diarylist").length());

		System.setProperty("diary.server", server.root());
		// With the app pointed at server.root(), /info/status is not found. The failure's status
		// becomes the header and the server's text becomes the body.
		EasyResponseObject missing = answer(l -> new NbApiUtils(b).getInfoStatus(l));
		assertEquals(404, missing.getHeader());
		assertTrue(missing.getBody().contains("找不到 /info/status"));
		int closedPort;
		// Opening a socket on port 0 and closing it at once yields a port with nothing listening.
		// The connection is refused, and that failure is reported as ERROR_TIMEOUT with an empty
		// body.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		System.setProperty("diary.server", "http://127.0.0.1:" + closedPort + "/v13");
		EasyResponseObject failed = answer(l -> new NbApiUtils(b).getInfoStatus(l));
		assertEquals(NbApiUtils.ERROR_TIMEOUT, failed.getHeader());
		assertEquals("", failed.getBody());
	}
}
