/*
 * Tests for MoMediaManager's static entry points: init storing the config and filling SDKConfig,
 * ContextHolder and CVCenter; the deprecated init taking version details from the package; event
 * and error lines written to rolling log files once analysis is on; logcat output for an empty log
 * path; and the user-agent string. These calls change static state that outlives a test, so an
 * @After method restores it.
 */
package com.mm.mediasdk;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.cosmos.mdlog.MDLog;
import com.mm.base.SDKConfig;
import com.mm.mediasdk.api.RecordBaseApi;
import com.mm.mediasdk.bean.RecorderInitConfig;
import com.mm.mediasdk.log.listener.error.ErrorDotLevelOneListener;
import com.mm.mediasdk.log.listener.error.ErrorDotLevelTwoListener;
import com.talvetra.baseutil.ContextHolder;
import com.talvetra.cvcenter.CVCenter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoMediaManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Static config, the analysis flag and MDLog settings persist across tests in one JVM, so each
     * is reset here to keep one test's logging out of the next.
     */
    @After
    public void reset() {
        MoMediaManager.sConfig = null;
        MoMediaManager.openLogAnalyze(false);
        MDLog.setLogImp(null);
        MDLog.setOpenStackInfo(false);
        MDLog.setConsoleLogOpen(true);
        MDLog.setLevel(Log.VERBOSE);
    }

    @Test
    public void initKeepsConfigSetsHoldersAndStartsCV() {
        RecorderInitConfig config = new RecorderInitConfig.Builder("app-1").build();
        MoMediaManager.init(app, config);
        assertSame(config, MoMediaManager.sConfig);
        assertEquals("app-1", SDKConfig.getAppid());
        assertSame(app, ContextHolder.getContext());
        // CV setup logs its success under the CVInitListener tag, and the detector ids are
        // registered in the order 12, 5, 2, 10, 3.
        assertTrue(ShadowLog.getLogsForTag("CVInitListener").get(0).msg.contains("succeeded for app app-1"));
        assertArrayEquals(new int[]{12, 5, 2, 10, 3}, CVCenter.getInstance().getDetectorIds());
    }

    @Test
    public void deprecatedInitTakesTheAppsVersion() {
        // The shadowed package info is edited before the deprecated init so that its version name
        // "3.1" and code 31 end up in sConfig.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = "3.1";
        info.setLongVersionCode(31);
        MoMediaManager.init(app, "app-2");
        assertEquals(31, MoMediaManager.sConfig.getUserVersionCode());
        assertEquals("3.1", MoMediaManager.sConfig.getUserVersionName());
    }

    @Test
    public void analyzedEventsAndErrorsGoToTheLogFileUnderItsSize() throws Exception {
        File dir = tmp.newFolder();
        MoMediaManager.openLog(dir.getPath());
        // Before openLogAnalyze(true), creating a recorder and reporting an error leave no
        // MediaLog text in the files.
        MoMediaManager.createRecorder();
        new ErrorDotLevelOneListener().onError(4, "off", "cam");
        assertFalse(read(dir).contains("MediaLog"));

        MoMediaManager.openLogAnalyze(true);
        MoMediaManager.createRecorder();
        MoMediaManager.createVideoProcessor();
        MoMediaManager.createImageProcessor();
        new ErrorDotLevelOneListener().onError(5, "bad", "cam");
        new ErrorDotLevelTwoListener().onError(6, "worse");
        String log = read(dir);
        // Recorder, video and image processors log event 1, 2 and 3. A level-two error has no
        // source, so its line ends with "source null".
        for (String line : new String[]{"event 1", "event 2", "event 3",
                "error level 1 code 5 msg bad source cam", "error level 2 code 6 msg worse source null"}) {
            assertTrue(line, log.contains(line));
        }

        // Four 100,000-character messages (400,000 chars) exceed the 30 × 10 × 1024 = 307,200-byte
        // limit for one file, so the log must roll into at least two mdlog_ files, none over the
        // limit.
        for (int i = 0; i < 4; i++) {
            new ErrorDotLevelOneListener().onError(i, "x".repeat(100_000));
        }
        File[] files = dir.listFiles();
        assertTrue(files.length > 1);
        for (File file : files) {
            assertTrue(file.getName().startsWith("mdlog_") && file.length() <= 30 * 10 * 1024);
        }
    }

    /**
     * Concatenates every file in the folder in listing order, so a search matches text in any
     * rolled file.
     */
    private static String read(File dir) throws Exception {
        StringBuilder text = new StringBuilder();
        for (File file : dir.listFiles()) {
            text.append(new String(Files.readAllBytes(file.toPath())));
        }
        return text.toString();
    }

    @Test
    public void emptyPathLogsToTheConsoleUntilCloseLogcat() {
        // An empty path sends lines to logcat under MediaLog. closeLogcat runs after the image
        // processor's event 3, so the video processor's event is never logged and exactly one
        // entry remains.
        MoMediaManager.openLog("");
        MoMediaManager.openLogAnalyze(true);
        MoMediaManager.createImageProcessor();
        MoMediaManager.closeLogcat();
        MoMediaManager.createVideoProcessor();
        assertEquals(1, ShadowLog.getLogsForTag("MediaLog").size());
        assertTrue(ShadowLog.getLogsForTag("MediaLog").get(0).msg.startsWith("event 3"));
    }

    @Test
    public void userAgent() {
        MoMediaManager.init(app, new RecorderInitConfig.Builder("a").setUserVersionCode(7).setUserVersionName("1.2").build());
        // An anonymous subclass exposes the protected getUserAgent. The expected string combines
        // version name 1.2 and code 7 with the device's release and model.
        String ua = new RecordBaseApi() {
            String ua() {
                return getUserAgent();
            }
        }.ua();
        assertEquals("mediasdk (app 1.2/7; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")", ua);
    }
}
