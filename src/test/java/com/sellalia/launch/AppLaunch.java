package com.sellalia.launch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;



import com.lczq.qqb.fz.R;
import com.sellalia.testing.BehindCheckApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.server.StandinServers;

/**
 * The start commands of the README (not part of the test suite: its name matches no test pattern).
 * fromManifest: the app as Android starts it, with the Application the manifest names.
 * behindTheCheck: a plain Application making QqbApplication's calls before the signature check,
 * then the launcher activity, the privacy prompt accepted, on to the main screen; it prints each
 * screen's texts and writes a PNG of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppLaunch {

    /**
     * Shared by both tests: started once in startServers and stopped once in stopServers.
     */
    private static StandinServers servers;

    /**
     * Runs before Robolectric creates the Application of each test, so the stand-ins are up when the
     * app starts, and the app's exit (the signature check ends the process) is reported with the
     * message it showed first.
     */
    @BeforeClass
    @SuppressWarnings("removal")
    public static void startServers() throws Exception {
        servers = StandinServers.start();
        // The overridden checkExit only prints the latest toast and the exit status. It does not
        // throw, so System.exit still goes through once the message is logged.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                System.out.println("[app] " + ShadowToast.getTextOfLatestToast() + " -> System.exit(" + status + ")");
                System.out.flush();
            }

            // An empty body grants every permission check that reaches it. Installing the manager
            // therefore restricts nothing and only adds the exit report.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
    }

    @AfterClass
    @SuppressWarnings("removal")
    public static void stopServers() {
        // Cleared before the servers stop, so later work in the same JVM runs without the exit
        // hook.
        System.setSecurityManager(null);
        servers.stop();
    }

    @Test
    public void fromManifest() throws Exception {
        run();
    }

    @Test
    @Config(application = BehindCheckApplication.class)
    public void behindTheCheck() throws Exception {
        run();
    }

    private void run() throws Exception {
        // RuntimeEnvironment returns whichever Application the test's @Config chose, so the same
        // steps serve both launch modes.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The launch intent comes from the manifest's launcher entry. Its component's class is
        // loaded by name, so no activity class is hard-coded here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() drives the activity through create, start and resume. The looper is paused, so
        // it must be idled before work posted during startup, such as the privacy dialog, has run.
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        idle();
        show("splash", splash.getWindow().getDecorView());

        // Only a dialog that is still showing counts. A null or dismissed one means there is no
        // prompt, and the flow goes straight to waiting for the next activity.
        Dialog prompt = ShadowDialog.getLatestDialog();
        if (prompt != null && prompt.isShowing()) {
            show("privacy", prompt.getWindow().getDecorView());
            ListView list = prompt.findViewById(R.id.list_tip);
            // A ListView only creates its row views during layout, so it is measured unspecified
            // and laid out at 480x800 before its children are walked. Without this, getChildCount
            // would be 0 and no box would be ticked.
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            for (int i = 0; i < list.getChildCount(); i++) {
                ((CheckBox) list.getChildAt(i).findViewById(R.id.item_check)).setChecked(true);
            }
            ((Button) prompt.findViewById(R.id.btn_confirm)).performClick();
        }
        Intent next = null;
        // Polls up to 200 times with a 50 ms sleep, about 10 seconds in all, because the splash
        // may move on only after server replies reach the main looper. The loop stops at the first
        // started intent.
        for (int i = 0; i < 200 && next == null; i++) {
            idle();
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(50);
        }
        // Printed whether or not the splash moved on, so a toast shown during the wait appears in
        // the output even when no next screen follows.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        if (next == null) {
            System.out.println("[app] still on the splash screen");
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> target = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // The next screen is built from the started intent itself, so its extras reach the
        // activity.
        Activity main = Robolectric.buildActivity(target, next).setup().get();
        idle();
        show("main", main.getWindow().getDecorView());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Texts are gathered first. The tree is then measured exactly at 480x800, laid out, and drawn
     * into a bitmap of the same size; the class's NATIVE graphics mode is what makes the drawing
     * produce real pixels. FileOutputStream needs the target directory to exist.
     */
    private static void show(String name, View root) throws Exception {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("[" + name + "]" + texts);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[" + name + "] screenshot " + png.getPath());
    }

    /**
     * Depth-first walk in child order. A view that is not VISIBLE is skipped along with its whole
     * subtree. Each non-empty TextView text, including buttons and check boxes since they extend
     * TextView, is appended after " | ". For example, texts A and B on the splash print as
     * "[splash] | A | B".
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
