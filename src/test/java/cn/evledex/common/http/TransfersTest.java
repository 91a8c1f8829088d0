/*
 * Drives the file transfer manager and the simple download and upload helpers against the shared
 * server, local HTTP servers and RawServers. It checks callbacks, stored records and the files on
 * both ends. All tests in the class share one database path, and each test's TransferEvents
 * records callbacks as strings such as "success 3", which tests wait for with next(). To stop a
 * transfer mid-body at a known point, holdId makes the chosen transfer's first progress callback
 * block until stopWhileHeld has stopped it. After each test the listener is detached and
 * stopAllTransferTask is called.
 */
package cn.evledex.common.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.evledex.common.http.asynchttp.AsyncHttpUtil;
import cn.evledex.common.http.exception.ErrorCode;
import cn.evledex.common.http.filetransfer.FileTransferFactory;
import cn.evledex.common.http.filetransfer.db.model.FileTransfer;
import cn.evledex.common.http.filetransfer.interfaces.IDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IFileTransferManager;
import cn.evledex.common.http.filetransfer.interfaces.IReDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IReUploadListener;
import cn.evledex.common.http.filetransfer.interfaces.IRemoveDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IRemoveUploadListener;
import cn.evledex.common.http.filetransfer.interfaces.IResumeDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IResumeUploadListener;
import cn.evledex.common.http.filetransfer.interfaces.IUploadListener;
import cn.evledex.common.http.values.Priority;
import cn.evledex.common.http.values.TransferStatus;
import cn.evledex.common.http.values.TransferType;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TransfersTest extends ServerTestBase {
	/**
	 * The manager's API takes these enum values as plain ints.
	 */
	private static final int DOWNLOAD = TransferType.download.getValue();
	private static final int UPLOAD = TransferType.upload.getValue();
	private static final int NORMAL = Priority.normalPriority.getValue();
	/**
	 * Static and set only once, so records stored by one test stay in the same database for the
	 * next.
	 */
	private static String dbPath;

	private IFileTransferManager manager;
	/**
	 * JUnit builds a new instance for each test, so each test gets fresh events and unused
	 * latches.
	 */
	private final TransferEvents events = new TransferEvents();

	/** Every transfer callback as a line such as "progress 3 10240 300000". */
	public static class TransferEvents extends Events implements IDownloadListener, IUploadListener, IReDownloadListener,
			IResumeDownloadListener, IRemoveDownloadListener, IReUploadListener, IResumeUploadListener, IRemoveUploadListener {
		/** Set to an id to hold its first progress callback until release is counted down. */
		volatile int holdId = -2;
		/**
		 * held opens once the transfer with id holdId is blocked in its first progress callback,
		 * and release lets that callback go on. Both latches count from 1, so at most one callback
		 * per test is held; holdId starts at -2, so nothing is held until a test sets it.
		 */
		final CountDownLatch held = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);

		private void progress(int id, long progress, long maxValue) {
			// The event is queued before blocking, so a test waiting for it sees the progress
			// while the transfer is still held.
			add("progress " + id + " " + progress + " " + maxValue);
			// The hold blocks the thread that delivered the callback; if release is never counted
			// down, the thread goes on after TIMEOUT seconds, and an interrupt is rethrown
			// unchecked.
			if (id == holdId && held.getCount() > 0) {
				held.countDown();
				try {
					release.await(TIMEOUT, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}

		/**
		 * Download and upload callbacks produce the same strings, so tests tell them apart only by
		 * id; download redo and resume failures record the message instead of an id.
		 */
		public void onStartDownload(int id) { add("start " + id); }
		public void onDownloadSuccess(int id) { add("success " + id); }
		public void onDownloading(int id, long progress, long maxValue) { progress(id, progress, maxValue); }
		public void onDownloadFail(int id, int errorCode, String errorMsg) { add("fail " + id + " " + errorCode + " " + errorMsg); }
		public void onDownloadPause(int id) { add("pause " + id); }
		public void onStartUpload(int id) { add("start " + id); }
		public void onUploadSuccess(int id) { add("success " + id); }
		public void onUploading(int id, long progress, long maxValue) { progress(id, progress, maxValue); }
		public void onUploadFail(int id, int errorCode, String errorMsg) { add("fail " + id + " " + errorCode + " " + errorMsg); }
		public void onUploadPause(int id) { add("pause " + id); }
		public void onReDownloadSuccess(int id) { add("redone " + id); }
		public void onReDownloadFail(int errorCode, String errorMsg) { add("redo-failed " + errorMsg); }
		public void onResumeDownloadSuccess(int id) { add("resumed " + id); }
		public void onResumeDownloadFail(String errorMsg) { add("resume-failed " + errorMsg); }
		public void onRemoveSuccess(int id) { add("removed " + id); }
		public void onRemoveFail(int id, String errorMsg) { add("remove-failed " + id); }
		public void onReUploadSuccess(int id) { add("redone " + id); }
		public void onReUploadFail(int id, String errorMsg) { add("redo-failed " + id); }
		public void onResumeUploadSuccess(int id) { add("resumed " + id); }
		public void onResumeUploadFail(int id, String errorMsg) { add("resume-failed " + id); }
		public void onRemoveUploadSuccess(int id) { add("removed " + id); }
		public void onRemoveUploadFail(int id, String errorMsg) { add("remove-failed " + id); }

		/**
		 * Waits for the next progress of this id and returns its progress field; the trailing
		 * space keeps id 1 from matching id 12. For example, "progress 3 10240 300000" split on
		 * spaces gives 10240.
		 */
		long progressAfter(int id) throws InterruptedException {
			return Long.parseLong(next("progress " + id + " ").split(" ")[2]);
		}
	}

	@Before
	public void setUpManager() throws Exception {
		synchronized (TransfersTest.class) {
			if (dbPath == null) {
				// Created once per class, under a lock, in a temp folder.
				dbPath = new File(Files.createTempDirectory("db").toFile(), "transfer.db").getPath();
			}
		}
		manager = FileTransferFactory.getFileTransferManager();
		// Every test points the manager at the same database file.
		manager.setDbPath(context, dbPath);
	}

	@After
	public void stopTransfers() {
		// Detaching this instance keeps later tests' transfers from reporting into its events;
		// then every task still running is stopped.
		manager.removeDownloadListener(events);
		manager.removeUploadListener(events);
		manager.stopAllTransferTask();
	}

	private byte[] serve(String name, int size) throws Exception {
		// Writes random bytes into the server's folder under the given name and returns them for
		// comparison with the downloaded copy.
		return Files.readAllBytes(write(serverFile(name), randomBytes(size)).toPath());
	}

	private byte[] local(String name) throws Exception {
		return Files.readAllBytes(new File(dir, name).toPath());
	}

	private int status(int id) {
		// Reads the status from the stored record rather than from callbacks.
		return manager.findTransferInfoById(id).getTransferStatus();
	}

	/** Stops the transfer while its first progress callback is held; returns its paused size. */
	private long stopWhileHeld(final int id, int type) throws Exception {
		// Waits until the transfer is blocked in its first progress callback, so it has moved some
		// bytes but cannot finish yet.
		assertTrue(events.held.await(TIMEOUT, TimeUnit.SECONDS));
		if (type == DOWNLOAD) {
			manager.stopDownload(id, null);
		} else {
			manager.stopUpload(id, null);
		}
		// Release comes only after the record reads pause, so the stop takes effect while the
		// transfer is still mid-body.
		waitFor("paused record", () -> status(id) == TransferStatus.pause.getValue());
		events.release.countDown();
		// Two pause events for this id are expected before the transfer counts as stopped.
		events.next("pause " + id);
		events.next("pause " + id);
		// Waiting until the scheduler no longer reports the task means the size read next is taken
		// after the task has left.
		waitFor("task to leave the scheduler", () -> !manager.isFileTransfering(id, type));
		return manager.findTransferInfoById(id).getTransferedSize();
	}

	@Test
	public void simpleDownloadReportsProgressAndWritesTheFile() throws Exception {
		// The file is 300000 random bytes; the download must report a final progress of 300000 of
		// 300000 before success.
		byte[] data = serve("simple.bin", 300000);
		int id = AsyncHttpUtil.simpleDownloadRequest(context, url("/files/simple.bin"), dir.getPath(), "simple.bin", events);
		assertEquals("start " + id, events.next("start", "success", "fail"));
		events.next("progress " + id + " 300000 300000");
		assertEquals("success " + id, events.next("success", "fail"));
		assertArrayEquals(data, local("simple.bin"));
	}

	@Test
	public void simpleUploadPostsTheFileAndFailsForAMissingFile() throws Exception {
		byte[] data = Files.readAllBytes(write(new File(dir, "simple-up.bin"), randomBytes(50000)).toPath());
		// Uploads to /files/ land in the server's folder under the same name, which the comparison
		// below reads back.
		int id = AsyncHttpUtil.simpleUploadRequest(context, url("/files/"), dir.getPath(), "simple-up.bin", events);
		assertEquals("start " + id, events.next("start", "success", "fail"));
		events.next("progress " + id + " 50000 50000");
		assertEquals("success " + id, events.next("success", "fail"));
		assertArrayEquals(data, Files.readAllBytes(serverFile("simple-up.bin").toPath()));

		TransferEvents missing = new TransferEvents();
		// A missing source file makes the call return -1, and the failure is reported under that
		// id as "fail -1 ...".
		assertEquals(-1, AsyncHttpUtil.simpleUploadRequest(context, url("/files/"), dir.getPath(), "absent.bin", missing));
		assertTrue(missing.next("start", "success", "fail").startsWith("fail -1 "));
	}

	@Test
	public void managedDownloadKeepsOneRecordPerFileAndEndsA404OrAnUnknownLength() throws Exception {
		byte[] data = serve("managed.bin", 40000);
		manager.addDownloadListener(events);
		// The first download creates the record; repeating it with the same URL, folder and name
		// must return the same id, so one file keeps one record.
		int id = manager.download(context, url("/files/managed.bin"), dir.getPath(), "managed.bin");
		assertEquals("success " + id, events.next("success", "fail"));
		assertEquals(id, manager.download(context, url("/files/managed.bin"), dir.getPath(), "managed.bin", "Managed"));
		assertEquals("success " + id, events.next("success", "fail"));
		assertArrayEquals(data, local("managed.bin"));

		int missing = manager.download(context, url("/files/gone.bin"), dir.getPath(), "gone.bin", NORMAL);
		// A missing server file is expected to report success and then lose its record, hence the
		// wait for null.
		assertEquals("success " + missing, events.next("success", "fail"));
		waitFor("the record of the missing file to go", () -> manager.findTransferInfoById(missing) == null);

		// /gzip-echo gives a body without a declared length, which must fail with
		// invalidDownloadLength.
		int unknownLength = manager.download(context, url("/gzip-echo"), dir.getPath(), "echo.json", NORMAL);
		assertTrue(events.next("success " + unknownLength, "fail " + unknownLength)
				.startsWith("fail " + unknownLength + " " + ErrorCode.invalidDownloadLength.getCode()));

		// After the listeners are swapped, the new one gets the later success and the old one must
		// stay silent for 200 ms.
		manager.removeDownloadListener(events);
		TransferEvents other = new TransferEvents();
		manager.addDownloadListener(other);
		int later = manager.download(context, url("/files/managed.bin"), dir.getPath(), "later.bin");
		assertEquals("success " + later, other.next("success", "fail"));
		manager.removeDownloadListener(other);
		assertNull(events.poll(200));
	}

	@Test
	public void twoNormalDownloadsRunAtOnceMaxPriorityStartsAtOnceAndTheNextStartsWhenOneIsRemoved() throws Exception {
		try (RawServer silent = new RawServer(false)) {
			// The silent server never answers, so started downloads stay working and each
			// connection shows up in accepted.
			int first = manager.download(context, silent.url("/1"), dir.getPath(), "1.bin", NORMAL);
			int second = manager.download(context, silent.url("/2"), dir.getPath(), "2.bin", NORMAL);
			int third = manager.download(context, silent.url("/3"), dir.getPath(), "3.bin", NORMAL);
			// Two connections and no third within 300 ms: at normal priority only two downloads
			// run, and the third waits as ready.
			silent.awaitConnections(2);
			assertFalse(silent.accepted.tryAcquire(300, TimeUnit.MILLISECONDS));
			assertEquals(TransferStatus.ready.getValue(), status(third));

			// A max-priority download must connect at once, even though two normal ones hold the
			// slots.
			int urgent = manager.download(context, silent.url("/4"), dir.getPath(), "4.bin", Priority.maxPriority.getValue());
			silent.awaitConnections(1);
			assertEquals(TransferStatus.working.getValue(), status(urgent));

			// Removing a running normal download frees its slot, so the third connects and turns
			// working.
			manager.removeDownload(first, null);
			silent.awaitConnections(1);
			waitFor("the third download to start", () -> status(third) == TransferStatus.working.getValue());
			// The remaining downloads are removed by id; removing a running one also stops it, as
			// removeDownloadStopsItAndDeletesRecordAndFile checks.
			for (int id : new int[] { second, third, urgent }) {
				manager.removeDownload(id, null);
			}
		}
	}

	@Test
	public void aDownloadAfterAFinishedMaxPriorityOneFromTheSameServerSucceeds() throws Exception {
		serve("urgent.bin", 50000);
		serve("after.bin", 5000);
		manager.addDownloadListener(events);
		// Each round starts the normal download only after the max-priority one from the same
		// server has succeeded, and new file names make each a new record; the order is repeated
		// over 60 rounds.
		for (int round = 0; round < 60; round++) {
			int urgent = manager.download(context, url("/files/urgent.bin"), dir.getPath(), "urgent" + round, Priority.maxPriority.getValue());
			assertEquals("success " + urgent, events.next("success " + urgent, "fail " + urgent + " "));
			int after = manager.download(context, url("/files/after.bin"), dir.getPath(), "after" + round, NORMAL);
			assertEquals("success " + after, events.next("success " + after, "fail " + after + " "));
		}
	}

	@Test
	public void stoppedDownloadResumesByRangeFromItsOffset() throws Exception {
		// The file is 2000000 bytes, so the transfer is still mid-file when it is held.
		byte[] data = serve("resume.bin", 2000000);
		manager.addDownloadListener(events);
		int id = manager.download(context, url("/files/resume.bin"), dir.getPath(), "resume.bin");
		events.holdId = id;
		long paused = stopWhileHeld(id, DOWNLOAD);
		// The stopped size must lie strictly between zero and the full size, and the partial file
		// must stay on disk.
		assertTrue(paused > 0 && paused < data.length);
		assertTrue(new File(dir, "resume.bin").exists());

		// Resuming must go on from the stored size, not from zero.
		manager.resumeDownload(context, id, events);
		assertEquals("resumed " + id, events.next("resumed", "resume-failed"));
		long firstAfterResume = events.progressAfter(id);
		// The first progress after the resume must exceed the stopped size by at most 10240 bytes;
		// stopped at 20480, for example, it must fall in 20481..30720.
		assertTrue(firstAfterResume > paused && firstAfterResume <= paused + 10240);
		assertEquals("success " + id, events.next("success", "fail"));
		assertArrayEquals(data, local("resume.bin"));
	}

	@Test
	public void resumeRestartsFromZeroWhenTheServerAnswers200() throws Exception {
		final byte[] data = randomBytes(1500000);
		// This server ignores Range and always answers 200 with the whole body.
		HttpServer noRanges = localServer(exchange -> {
			exchange.sendResponseHeaders(200, data.length);
			exchange.getResponseBody().write(data);
			exchange.close();
		});
		try {
			manager.addDownloadListener(events);
			String whole = url(noRanges, "/whole.bin");
			int id = manager.download(context, whole, dir.getPath(), "whole.bin");
			events.holdId = id;
			// Some bytes must already be stored when the stop takes effect.
			assertTrue(stopWhileHeld(id, DOWNLOAD) > 0);

			manager.resumeDownload(context, id, null);
			// On a 200 the download must start over, so the first progress is at most 10240, and
			// the finished file must equal data with no leftover prefix.
			assertTrue(events.progressAfter(id) <= 10240);
			assertEquals("success " + id, events.next("success", "fail"));
			assertArrayEquals(data, local("whole.bin"));
		} finally {
			noRanges.stop(0);
		}
	}

	@Test
	public void aBodyThatEndsBeforeTheFileSizeFailsAndKeepsItsBytesForAResume() throws Exception {
		// Without Range the reply declares 10000 bytes, sends 4000 and closes; with Range it
		// answers 206 with length 0, which HttpServer sends chunked, as a complete 2000-byte body
		// that still leaves the file short.
		HttpServer cutting = localServer(exchange -> {
			boolean ranged = exchange.getRequestHeaders().containsKey("Range");
			exchange.sendResponseHeaders(ranged ? 206 : 200, ranged ? 0 : 10000);
			exchange.getResponseBody().write(new byte[ranged ? 2000 : 4000]);
			exchange.close();
		});
		try {
			manager.addDownloadListener(events);
			int id = manager.download(context, url(cutting, "/cut.bin"), dir.getPath(), "cut.bin");
			// The first attempt stores 4000 bytes and fails, because 10000 were declared.
			assertTrue(events.next("success", "fail").startsWith("fail " + id));
			manager.resumeDownload(context, id, null);
			assertTrue(events.next("success", "fail").startsWith("fail " + id));
			// The resume adds the 2000 ranged bytes to the 4000 kept, 6000 in all, while the file
			// size stays the first reply's 10000.
			assertEquals(6000L, (long) manager.findTransferInfoById(id).getTransferedSize());
			assertEquals(10000L, (long) manager.findTransferInfoById(id).getFileSize());
		} finally {
			cutting.stop(0);
		}
	}

	@Test
	public void reDownloadDeletesTheLocalFileAndFetchesFromZero() throws Exception {
		byte[] data = serve("again.bin", 60000);
		manager.addDownloadListener(events);
		int id = manager.download(context, url("/files/again.bin"), dir.getPath(), "again.bin");
		assertEquals("success " + id, events.next("success", "fail"));
		// Overwriting the finished file with other bytes shows that reDownload does not reuse the
		// local content.
		write(new File(dir, "again.bin"), "spoiled".getBytes());

		manager.reDownload(context, id, events);
		assertEquals("redone " + id, events.next("redone", "redo-failed"));
		// A first progress of at most 10240 bytes shows that the download restarted from zero.
		assertTrue(events.progressAfter(id) <= 10240);
		assertEquals("success " + id, events.next("success", "fail"));
		assertArrayEquals(data, local("again.bin"));
	}

	@Test
	public void removeDownloadStopsItAndDeletesRecordAndFile() throws Exception {
		serve("remove.bin", 2000000);
		manager.addDownloadListener(events);
		// Held and stopped first, so removal is tested on a paused transfer that has a partial
		// file.
		int paused = manager.download(context, url("/files/remove.bin"), dir.getPath(), "remove.bin");
		events.holdId = paused;
		stopWhileHeld(paused, DOWNLOAD);
		manager.removeDownload(paused, events);
		// Removal must report success, delete the record and delete the partial file.
		assertEquals("removed " + paused, events.next("removed", "remove-failed"));
		assertNull(manager.findTransferInfoById(paused));
		assertFalse(new File(dir, "remove.bin").exists());

		try (RawServer silent = new RawServer(false)) {
			// This download stays working on a silent connection, so the removal hits a running
			// transfer.
			int running = manager.download(context, silent.url("/r"), dir.getPath(), "running.bin", NORMAL);
			silent.awaitConnections(1);
			manager.removeDownload(running, events);
			assertEquals("removed " + running, events.next("removed", "remove-failed"));
			assertNull(manager.findTransferInfoById(running));
			// The record is gone right after the callback, but the task may still be leaving the
			// scheduler, hence the wait.
			waitFor("the download to stop", () -> !manager.isFileTransfering(running, DOWNLOAD));
		}
	}

	@Test
	public void managedUploadsFollowTheInterfaceAndRemoveUploadKeepsTheSource() throws Exception {
		byte[] first = Files.readAllBytes(write(new File(dir, "u1.bin"), randomBytes(30000)).toPath());
		byte[] second = Files.readAllBytes(write(new File(dir, "u2.bin"), randomBytes(20000)).toPath());
		manager.addUploadListener(events);
		// The source u1.bin is copied into the server's folder under the same name.
		int id = manager.upload(context, url("/files/"), dir.getPath(), "u1.bin");
		assertEquals("success " + id, events.next("success", "fail"));
		assertArrayEquals(first, Files.readAllBytes(serverFile("u1.bin").toPath()));

		// The fileId passed here must be stored in the record.
		int withId = manager.upload(context, url("/files/"), dir.getPath(), "u2.bin", "FILE-2", NORMAL);
		assertEquals("success " + withId, events.next("success", "fail"));
		assertEquals("FILE-2", manager.findTransferInfoById(withId).getFileId());
		assertArrayEquals(second, Files.readAllBytes(serverFile("u2.bin").toPath()));

		// removeUpload drops the record but, unlike removeDownload, leaves the local source file.
		manager.removeUpload(id, events);
		assertEquals("removed " + id, events.next("removed", "remove-failed"));
		assertNull(manager.findTransferInfoById(id));
		assertTrue(new File(dir, "u1.bin").exists());

		// The same listener swap as for downloads: only the newly added listener may see the later
		// upload.
		manager.removeUploadListener(events);
		write(new File(dir, "u3.bin"), randomBytes(100));
		TransferEvents other = new TransferEvents();
		manager.addUploadListener(other);
		int later = manager.upload(context, url("/files/"), dir.getPath(), "u3.bin");
		assertEquals("success " + later, other.next("success", "fail"));
		manager.removeUploadListener(other);
		assertNull(events.poll(200));
	}

	@Test
	public void stoppedUploadResumesFromItsTransferredSizeAndReUploadStartsFromZero() throws Exception {
		// The file is 1000000 bytes, so the held first progress comes mid-file.
		byte[] data = Files.readAllBytes(write(new File(dir, "big-up.bin"), randomBytes(1000000)).toPath());
		manager.addUploadListener(events);
		int id = manager.upload(context, url("/files/"), dir.getPath(), "big-up.bin");
		events.holdId = id;
		long paused = stopWhileHeld(id, UPLOAD);
		assertTrue(paused > 0 && paused < data.length);

		manager.resumeUpload(context, id, events);
		assertEquals("resumed " + id, events.next("resumed", "resume-failed"));
		assertEquals("success " + id, events.next("success", "fail"));
		// After the resume the server's copy must equal only the bytes from the stopped size to
		// the end, so the resumed upload sent just that part.
		assertArrayEquals(Arrays.copyOfRange(data, (int) paused, data.length), Files.readAllBytes(serverFile("big-up.bin").toPath()));

		// reUpload sends the whole file again from zero, so the server's copy ends up equal to all
		// of data.
		manager.reUpload(context, id, events);
		assertEquals("redone " + id, events.next("redone", "redo-failed"));
		assertEquals("success " + id, events.next("success", "fail"));
		assertArrayEquals(data, Files.readAllBytes(serverFile("big-up.bin").toPath()));
	}

	@Test
	public void reUploadAndReDownloadFromTheFailCallbackSendTheTransferAgain() throws Exception {
		final Semaphore uploads = new Semaphore(0);
		// Reads each upload body in full, counts it and answers 500 with no body, so every upload
		// fails after it has been received.
		HttpServer failing = localServer(exchange -> {
			exchange.getRequestBody().readAllBytes();
			uploads.release();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		// each transfer is tried again once, from inside its first onUploadFail or onDownloadFail
		TransferEvents retrying = new TransferEvents() {
			// The set limits the retry to one per id, since the second failure of the same id
			// finds it already added; it is concurrent because callbacks arrive from other
			// threads.
			final Set<Integer> retried = ConcurrentHashMap.newKeySet();
			public void onUploadFail(int id, int errorCode, String errorMsg) {
				super.onUploadFail(id, errorCode, errorMsg);
				if (retried.add(id)) {
					manager.reUpload(context, id, null);
				}
			}
			public void onDownloadFail(int id, int errorCode, String errorMsg) {
				super.onDownloadFail(id, errorCode, errorMsg);
				if (retried.add(id)) {
					manager.reDownload(context, id, null);
				}
			}
		};
		manager.addUploadListener(retrying);
		manager.addDownloadListener(retrying);
		try (RawServer closing = new RawServer(true)) {
			write(new File(dir, "again.bin"), randomBytes(1000));
			int upload = manager.upload(context, url(failing, "/"), dir.getPath(), "again.bin");
			// Two received bodies mean that the reUpload from the first failure reached the server
			// again.
			assertTrue("a second upload", uploads.tryAcquire(2, TIMEOUT, TimeUnit.SECONDS));
			// Both the first and the retried upload must report a failure.
			retrying.next("fail " + upload + " ");
			retrying.next("fail " + upload + " ");

			// The closing RawServer makes every download attempt fail, so the retry from the first
			// failure fails too.
			int download = manager.download(context, closing.url("/gone"), dir.getPath(), "gone.bin");
			retrying.next("fail " + download + " ");
			retrying.next("fail " + download + " ");
		} finally {
			// Detaching in finally keeps the retrying listener from acting on the transfers of
			// later tests.
			manager.removeUploadListener(retrying);
			manager.removeDownloadListener(retrying);
			failing.stop(0);
		}
	}

	@Test
	public void recordsAreFoundAndUpdatedByTheirFields() throws Exception {
		serve("record.bin", 1000);
		manager.addDownloadListener(events);
		final int id = manager.download(context, url("/files/record.bin"), dir.getPath(), "record.bin");
		assertEquals("success " + id, events.next("success", "fail"));
		FileTransfer record = manager.findTransferInfoById(id);
		// The record keeps the server's size of 1000 bytes.
		assertEquals(1000L, (long) record.getFileSize());
		// Lookups by fileId, folder, name and type find the record only under its own type.
		assertEquals(id, (int) manager.findTransferInfo(record.getFileId(), dir.getPath(), "record.bin", DOWNLOAD).getId());
		assertNull(manager.findTransferInfo(record.getFileId(), dir.getPath(), "record.bin", UPLOAD));

		// Status fail puts the record in the unfinished list; success takes it out again.
		manager.updateTransferStatus(id, TransferStatus.fail.getValue());
		assertTrue(manager.findUnFinishTransfer(DOWNLOAD).stream().anyMatch(t -> t.getId() == id));
		manager.updateTransferStatus(id, TransferStatus.success.getValue());
		assertFalse(manager.findUnFinishTransfer(DOWNLOAD).stream().anyMatch(t -> t.getId() == id));

		// values carries only fileSize and where only the id, so one row changes: fileSize becomes
		// 99, while the size of 7 set here and the file name stay as they were.
		manager.updateTransferedFileSize(id, 7);
		FileTransfer values = new FileTransfer();
		values.setFileSize(99L);
		FileTransfer where = new FileTransfer();
		where.setId(id);
		assertEquals(1, manager.updateFileTransfer(values, where));
		record = manager.findTransferInfoById(id);
		assertEquals(99L, (long) record.getFileSize());
		assertEquals(7L, (long) record.getTransferedSize());
		assertEquals("record.bin", record.getFileName());

		try (RawServer silent = new RawServer(false)) {
			write(new File(dir, "waiting.bin"), randomBytes(100));
			// The silent server holds the upload open, so it is running when checked.
			int upload = manager.upload(context, silent.url("/files/"), dir.getPath(), "waiting.bin");
			silent.awaitConnections(1);
			// isFileTransfering matches id and type together: the same id does not count as
			// transferring as a download.
			assertTrue(manager.isFileTransfering(upload, UPLOAD));
			assertFalse(manager.isFileTransfering(upload, DOWNLOAD));
			manager.removeUpload(upload, null);
		}
	}

	@Test
	public void allTransfersArePausedStoppedCancelledAndRetriedAtOnce() throws Exception {
		manager.addDownloadListener(events);
		manager.addUploadListener(events);
		// Sends 800000 bytes as 80 blocks of 10000 with 50 ms between them, about four seconds per
		// reply, so its downloads are still receiving when the test stops everything.
		HttpServer slow = localServer(exchange -> {
			exchange.sendResponseHeaders(200, 800000);
			for (int sent = 0; sent < 800000; sent += 10000) {
				exchange.getResponseBody().write(new byte[10000]);
				exchange.getResponseBody().flush();
				LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(50));
			}
			exchange.close();
		});
		try (RawServer silent = new RawServer(false)) {
			int first = manager.download(context, silent.url("/a"), dir.getPath(), "a.bin", NORMAL);
			int second = manager.download(context, silent.url("/b"), dir.getPath(), "b.bin", NORMAL);
			write(new File(dir, "c.bin"), randomBytes(100));
			int upload = manager.upload(context, silent.url("/files/"), dir.getPath(), "c.bin");
			// Three held connections: both downloads and the upload are running.
			silent.awaitConnections(3);

			// Pausing the downloads must leave the upload running.
			manager.pauseAllTransferTask(context, DOWNLOAD);
			waitFor("downloads to pause", () -> !manager.isFileTransfering(first, DOWNLOAD) && !manager.isFileTransfering(second, DOWNLOAD));
			assertTrue(manager.isFileTransfering(upload, UPLOAD));
			String slowUrl = url(slow, "/");
			// two normal and three max-priority downloads, each receiving its body when all stop
			int[] receiving = new int[5];
			for (int i = 0; i < receiving.length; i++) {
				int priority = i < 2 ? NORMAL : Priority.maxPriority.getValue();
				// slowUrl + i gives the paths "/0" to "/4", all answered by the slow handler; each
				// start waits for that download's first progress.
				receiving[i] = manager.download(context, slowUrl + i, dir.getPath(), "slow" + i + ".bin", priority);
				events.progressAfter(receiving[i]);
			}
			// Pausing uploads pauses only the upload; the first slow download must still be
			// working.
			manager.pauseAllTransferTask(context, UPLOAD);
			waitFor("the upload to pause", () -> status(upload) == TransferStatus.pause.getValue());
			assertEquals(TransferStatus.working.getValue(), status(receiving[0]));
			// Uploading the same file again must return the paused record's id and connect again,
			// so a running upload exists when everything stops.
			assertEquals(upload, manager.upload(context, silent.url("/files/"), dir.getPath(), "c.bin"));
			silent.awaitConnections(1);
			// stopAllTransferTask stops all types at once; the loop after it drains the events and
			// requires that stopping caused no failure.
			manager.stopAllTransferTask();
			waitFor("the upload to stop", () -> !manager.isFileTransfering(upload, UPLOAD));
			for (String event = events.poll(500); event != null; event = events.poll(500)) {
				assertFalse(event, event.startsWith("fail"));
			}
			// Stopped transfers end as pause, both those already paused and the five still
			// receiving.
			assertEquals(TransferStatus.pause.getValue(), status(first));
			assertEquals(TransferStatus.pause.getValue(), status(upload));
			for (int id : receiving) {
				assertEquals(TransferStatus.pause.getValue(), status(id));
			}
		} finally {
			slow.stop(0);
		}
		// Cancelling both types must leave no unfinished record of either type, while the upload's
		// source file stays on disk.
		manager.cancelAllTransferTask(context, DOWNLOAD);
		manager.cancelAllTransferTask(context, UPLOAD);
		assertTrue(manager.findUnFinishTransfer(DOWNLOAD).isEmpty());
		assertTrue(manager.findUnFinishTransfer(UPLOAD).isEmpty());
		assertTrue(new File(dir, "c.bin").exists());

		byte[] data = serve("retry.bin", 5000);
		int id = manager.download(context, url("/files/retry.bin"), dir.getPath(), "retry.bin");
		assertEquals("success " + id, events.next("success " + id));
		// Marking the finished record as failed and deleting its file makes it a retry candidate;
		// retryAllTransferTask must fetch it again with the same content.
		manager.updateTransferStatus(id, TransferStatus.fail.getValue());
		new File(dir, "retry.bin").delete();
		manager.retryAllTransferTask(context, DOWNLOAD);
		assertEquals("success " + id, events.next("success " + id));
		assertArrayEquals(data, local("retry.bin"));
	}
}
