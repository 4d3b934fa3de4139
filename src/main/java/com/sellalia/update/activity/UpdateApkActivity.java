/*
 * Shows a screen that downloads an app update package and installs it, taking the package's URL
 * from the launching intent. onCreate reads the extras, asks for storage write permission where
 * needed, and then starts the download. A progress listener registered on the same URL moves the
 * progress bar, and at 100 percent it swaps the cancel button for the update button. Tapping
 * update checks the unknown-sources install permission and then hands the file to the system
 * installer. The cancelled flag links the cancel path to the download callbacks: after a cancel,
 * late progress is ignored and a failure is shown as a cancellation.
 */
package com.sellalia.update.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.modules.update.IdRes;
import app.modules.update.LayoutRes;
import app.modules.update.download.ApkFileUtils;
import app.core.net.http.NetworkManager;
import app.core.net.http.ResponseCallback;
import app.modules.update.log.LogUtil;

import com.sellalia.common.view.ConfirmDialog;

import java.io.File;

import me.jessyan.progressmanager.ProgressListener;
import me.jessyan.progressmanager.ProgressManager;
import me.jessyan.progressmanager.body.ProgressInfo;

/*
 * APK下载
 */
public class UpdateApkActivity extends Activity {

    private static final String TAG = UpdateApkActivity.class.getSimpleName();

    private String downloadUrl;
    /**
     * When true, the close button is hidden and cancelling ends the whole process instead of just
     * finishing this activity.
     */
    private boolean forceUpdate = false;//是否强制更新
    /**
     * Set only by cancelUpdate; read inside the posted progress runnables and in onFailure to
     * choose the message text.
     */
    private boolean cancelled = false;
    /**
     * Latest percentage from the progress listener; it is written in onProgress and read later
     * inside the runnable posted to the UI thread.
     */
    private int progress;
    TextView progressText, progressPercentText, cancelButton, updateButton, msgText;
    ProgressBar progressBar;

    ImageView closeButton;

    /**
     * Left empty so the back key does nothing; the screen can only be left through the cancel or
     * close buttons.
     */
    @Override
    public void onBackPressed() {
    }

    /*
     * 安装APK
     */
    private void installApk() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // The path is rebuilt from the external storage root plus the name ApkFileUtils
            // derives from the URL, so it has to match where the download saved the file.
            File file = new File(Environment.getExternalStorageDirectory(), ApkFileUtils.getFileName(downloadUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android 7.0 a file URI cannot be handed to another app, so a content URI is
            // taken from the FileProvider with authority package name plus ".provider", and the
            // installer is granted read access.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LogUtil.i(TAG, "getPackageName():" + getPackageName());
                Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            startActivity(intent);
        } catch (Exception e) {
            // Any failure here, such as the provider not covering the file's path, is only logged
            // and the screen stays as it is.
            LogUtil.e(TAG, "update-->" + e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10012 is the request code used when the unknown-sources settings screen is opened; on
        // return the permission is checked again, which either installs or shows the prompt again.
        if (requestCode == 10012) {
            checkInstallPermission();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.opt_trade_activity_update_apk);
        initUi();
        try {
            // A missing extra leaves downloadUrl null and forceUpdate false.
            downloadUrl = getIntent().getStringExtra("download_apk_url");//app下载路径
            forceUpdate = getIntent().getBooleanExtra("isForceUpdata", false);//是否强制更新
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after initUi because closeButton is only assigned there.
        if (forceUpdate) {//是否强制更新
            closeButton.setVisibility(View.GONE);
        }

        // Storage write permission is requested at runtime only from Android 6.0; when it must be
        // asked for, the download starts from onRequestPermissionsResult instead of here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//大于6.0或6.0以上的版本
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //申请WRITE_EXTERNAL_STORAGE权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10000);
            } else {
                startDownload();
            }
        } else {
            startDownload();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 10000:
                // If the storage permission is refused, the download never starts and the screen
                // stays without progress.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//同意权限申请
                    startDownload();
                }
                break;
            // 10010 comes from the confirm dialog in checkInstallPermission; when it is refused,
            // the user is sent to this package's unknown-sources settings, and the return is
            // handled in onActivityResult under 10012.
            case 10010:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//同意权限申请
                    installApk();
                } else {
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    startActivityForResult(intent, 10012);
                }
                break;
        }
    }

    private void initUi() {
        progressText = findViewById(IdRes.tv_progress);
        progressPercentText = findViewById(IdRes.tv_progress_precent);

        cancelButton = findViewById(IdRes.tv_cancel);
        updateButton = findViewById(IdRes.tv_update);
        LinearLayout llContent = findViewById(IdRes.ll_content);

        progressBar = findViewById(IdRes.progressBar);
        msgText = findViewById(IdRes.tv_msg);
        closeButton = findViewById(IdRes.iv_close);

        // Cancel and close both go through cancelUpdate, so they behave the same way.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelUpdate();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelUpdate();
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInstallPermission();
            }
        });
    }

    private void cancelUpdate() {
        // Set before anything else so that progress runnables still queued see it and leave the
        // views alone.
        cancelled = true;
        NetworkManager.getInstance().cancel();
        // A forced update exits the whole app, so the old version cannot go on running; otherwise
        // the activity finishes with result code 100 for its caller.
        if (forceUpdate) {
            System.exit(0);
            Process.killProcess(Process.myPid());
        } else {
            setResult(100);
            finish();
        }
    }

    private void checkInstallPermission() {
        // From Android 8.0, installing needs the per-app unknown-sources permission, and
        // canRequestPackageInstalls reports whether it is already granted; older versions install
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//大于8.0或8.0以上的版本
            if (getPackageManager().canRequestPackageInstalls()) {
                installApk();
            } else {
                //弹窗提示
                ConfirmDialog confirmDialog = new ConfirmDialog(UpdateApkActivity.this, "",
                        "安装应用需要打开未知来源权限，请去设置中开启权限？", "确定", "取消");
                confirmDialog.setCallback(new ConfirmDialog.Callback() {
                    @Override
                    public void onOk(View v, DialogInterface dialog, int which) {
                        // The answer comes back in onRequestPermissionsResult under request code
                        // 10010.
                        ActivityCompat.requestPermissions(UpdateApkActivity.this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 10010);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(View v, DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                confirmDialog.show();
            }
        } else {
            installApk();
        }
    }

    private void startDownload() {
        // 如果需要监听下载进度,可以调用下面的代码（先于下载注册，下载很快完成时也收得到进度）
        ProgressManager.getInstance().addResponseListener(downloadUrl, new ProgressListener() {
            @Override
            public void onProgress(ProgressInfo progressInfo) {
                progress = progressInfo.getPercent();//获取百分比进度
                // Views are only touched through runOnUiThread, because onProgress is called by
                // the progress library, not by the activity's UI code.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled) {
                            return;
                        }
                        progressBar.setProgress(progress);
                        progressText.setText(progress + "%");
                        progressPercentText.setText(progress + "/100");//获取进度信息
                        // On reaching 100 the update button only becomes visible; installing still
                        // waits for the user to tap it.
                        if (progress == 100) {
                            cancelButton.setVisibility(View.GONE);
                            updateButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onError(long id, Exception e) {
                LogUtil.e(TAG, "ProgressManager--> onError:" + e.toString());
            }
        });

        NetworkManager.getInstance().download(downloadUrl, new ResponseCallback() {
            @Override
            public void onSuccess(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        msgText.setText(message);
                    }
                });
                LogUtil.i(TAG, message);

            }

            @Override
            public void onFailure(Throwable t) {
                // The flag set by cancelUpdate picks the text: a failure after a cancel shows the
                // cancelled message, and any other failure shows the update-failed message.
                final String msg = cancelled ? "取消更新" : "更新失败";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        msgText.setText(msg);
                    }
                });
                LogUtil.i(TAG, "onFailure" + t.getMessage());
            }
        });
    }
}
