/*
 * Runs the four kinds of request the library offers, a GET, a JSON POST, a file download and a
 * file upload, against a local server that serves a temporary directory, and prints what every
 * listener receives. All four are started before the test thread waits. A latch of four is counted
 * down by each request's ending callback, and the thread waits on it. The server directory and the
 * phone directory are shared with the listeners, which read the downloaded file back and check for
 * the uploaded one.
 */
package cn.evledex.common.http.example;

import android.content.Context;

import cn.evledex.common.http.asynchttp.AsyncHttpUtil;
import cn.evledex.common.http.asynchttp.interfaces.ISimpleHttpRequestListener;
import cn.evledex.common.http.asynchttp.interfaces.ISimpleJsonRequestListener;
import cn.evledex.common.http.asynchttp.model.BaseResponse;
import cn.evledex.common.http.filetransfer.FileTransferFactory;
import cn.evledex.common.http.filetransfer.interfaces.IDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IUploadListener;
import cn.evledex.stubs.StandInServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library as an app uses it, against the stand-in server of stubs/, run under Robolectric:
 * mvn -B -q test -Dtest=LibraryExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

	/** The stand-in echoes what it received; Gson fills these fields. */
	public static class Echo extends BaseResponse<Echo> {
		/**
		 * Gson matches these fields to the keys method and body of the JSON answer and ignores any
		 * other keys.
		 */
		String method;
		String body;
	}

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// serverDir is what the server serves and where uploads land; phoneDir holds the file to
		// upload and receives the download.
		File serverDir = Files.createTempDirectory("server").toFile();
		File phoneDir = Files.createTempDirectory("phone").toFile();
		Files.write(new File(serverDir, "hello.txt").toPath(), "Hello from the server".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(phoneDir, "report.txt").toPath(), "A report from the phone".getBytes(StandardCharsets.UTF_8));
		StandInServer server = StandInServer.start(serverDir);
		// One count per request: each listener counts down once, in whichever of its ending
		// callbacks runs (success, failure, or for a transfer a pause), so await returns true only
		// after all four have ended.
		final CountDownLatch done = new CountDownLatch(4);

		// The query from=example travels in the URL itself.
		AsyncHttpUtil.simpleHttpRequest(context, server.url() + "/hello?from=example", new ISimpleHttpRequestListener() {
			public void onStart() {
				System.out.println("GET started");
			}
			public void onSuccess(String response) {
				System.out.println("GET onSuccess: " + response);
				done.countDown();
			}
			public void onFailed(int errorCode, String errorMsg) {
				System.out.println("GET onFailed: " + errorCode + " " + errorMsg);
				done.countDown();
			}
		});

		// The map is the request model, and the answer is read as an Echo, as the listener's type
		// shows.
		HashMap<String, String> model = new HashMap<String, String>();
		model.put("greeting", "hello");
		AsyncHttpUtil.simpleJsonRequest(context, server.url() + "/echo", model, Echo.class, new ISimpleJsonRequestListener<Echo>() {
			public void onStart() {
				System.out.println("JSON POST started");
			}
			public void onSuccess(Echo response) {
				System.out.println("JSON POST onSuccess: method=" + response.method + " body=" + response.body);
				done.countDown();
			}
			public void onFailed(int errorCode, String errorMsg) {
				System.out.println("JSON POST onFailed: " + errorCode + " " + errorMsg);
				done.countDown();
			}
		});

		// The transfer records go into transfer.db inside phoneDir, and the path is set before
		// either transfer below starts.
		FileTransferFactory.getFileTransferManager().setDbPath(context, new File(phoneDir, "transfer.db").getPath());
		// Saves under phoneDir/downloads as hello.txt, the path the success callback reads back.
		AsyncHttpUtil.simpleDownloadRequest(context, server.url() + "/files/hello.txt", new File(phoneDir, "downloads").getPath(), "hello.txt", new IDownloadListener() {
			public void onStartDownload(int id) {
				System.out.println("download " + id + " started");
			}
			public void onDownloading(int id, long progress, long maxValue) {
				System.out.println("download " + id + ": " + progress + "/" + maxValue);
			}
			public void onDownloadSuccess(int id) {
				// A read failure is printed rather than thrown, so the latch is still counted
				// down.
				try {
					System.out.println("download " + id + " onDownloadSuccess: " + new String(Files.readAllBytes(new File(phoneDir, "downloads/hello.txt").toPath()), StandardCharsets.UTF_8));
				} catch (Exception e) {
					System.out.println("download " + id + " unreadable: " + e);
				}
				done.countDown();
			}
			public void onDownloadFail(int id, int errorCode, String errorMsg) {
				System.out.println("download " + id + " onDownloadFail: " + errorCode + " " + errorMsg);
				done.countDown();
			}
			// A pause ends this request as far as the test goes, so it counts down too, and the
			// wait does not sit out the timeout for it.
			public void onDownloadPause(int id) {
				System.out.println("download " + id + " paused");
				done.countDown();
			}
		});

		// Sends phoneDir/report.txt to the server's /files/ path; on success the listener checks
		// that serverDir now holds a file of that name.
		AsyncHttpUtil.simpleUploadRequest(context, server.url() + "/files/", phoneDir.getPath(), "report.txt", new IUploadListener() {
			public void onStartUpload(int id) {
				System.out.println("upload " + id + " started");
			}
			public void onUploading(int id, long progress, long maxValue) {
				System.out.println("upload " + id + ": " + progress + "/" + maxValue);
			}
			public void onUploadSuccess(int id) {
				System.out.println("upload " + id + " onUploadSuccess, stored by the server: " + new File(serverDir, "report.txt").exists());
				done.countDown();
			}
			public void onUploadFail(int id, int errorCode, String errorMsg) {
				System.out.println("upload " + id + " onUploadFail: " + errorCode + " " + errorMsg);
				done.countDown();
			}
			public void onUploadPause(int id) {
				System.out.println("upload " + id + " paused");
				done.countDown();
			}
		});

		// Waits at most 30 seconds; false from await means at least one request had not ended.
		System.out.println(done.await(30, TimeUnit.SECONDS) ? "all four answered" : "timed out");
		// Runs after a timeout too, since await then returns false.
		server.stop();
	}
}
