/*
 * Copies one asset file, or a whole asset directory tree, from the app's assets into a filesystem
 * path on a background thread, then reports the outcome on the main thread. copyAssetsAsync sets
 * the shared copied flag and runs the recursive copyAssets. It then posts MSG_SUCCESS, or
 * MSG_ERROR carrying errorMessage, to handler, which forwards it to the registered Callback.
 * copyAssets never throws: it stores the exception message in errorMessage and clears copied. The
 * handler ignores messages while callback is null, so set the callback before the copy can finish.
 */
package asset;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetCopier {

    public static AssetCopier instance;
    public Context context;
    public Callback callback;
    public volatile boolean copied;
    public String errorMessage;

    /**
     * The first call creates the shared instance with its context; later calls return that
     * instance and ignore the context they pass.
     */
    public static AssetCopier getInstance(Context context) {
        if (instance == null) {
            instance = new AssetCopier(context);
        }
        return instance;
    }

    public AssetCopier(Context context) {
        this.context = context;
    }

    /**
     * Each call starts its own thread, but all calls share the copied and errorMessage fields; it
     * returns this so setCallback can be chained.
     */
    public AssetCopier copyAssetsAsync(final String assetPath, final String targetPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only a failure anywhere in the tree clears copied, so one file that fails to copy
                // fails the whole copy.
                copied = true;
                copyAssets(context, assetPath, targetPath);
                if (copied) {
                    handler.obtainMessage(MSG_SUCCESS).sendToTarget();
                } else {
                    // errorMessage holds the message of the exception caught most recently
                    // anywhere in the tree.
                    handler.obtainMessage(MSG_ERROR, errorMessage).sendToTarget();
                }
            }
        }).start();
        return this;
    }

    /**
     * 回调
     */
    public interface Callback {
        void onSuccess();

        void onError(String info);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public static final int MSG_ERROR = 0;
    public static final int MSG_SUCCESS = 1;

    /**
     * Bound to the main looper, so callback methods run on the UI thread whichever thread posted
     * the message.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (callback != null) {
                if (msg.what == MSG_SUCCESS) {
                    callback.onSuccess();
                }
                if (msg.what == MSG_ERROR) {
                    callback.onError(msg.obj.toString());
                }
            }
        }
    };

    /**
     * 从assets目录中复制整个文件夹内容
     *
     * @param context  Context
     * @param filePath String assets目录下的路径
     * @param newPath  String 新文件路径
     */
    public final void copyAssets(Context context, String filePath, String newPath) {
        try {
            // For a plain file this list is empty, so the length alone decides between the file
            // branch and the directory branch.
            String[] fileNames = context.getAssets().list(filePath);//获取assets目录下的所有文件及目录名
            if (fileNames.length > 0) {//如果是目录
                File file = new File(newPath);
                if (!file.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    file.mkdirs();//如果文件夹不存在，则递归
                }
                for (String fileName : fileNames) {
                    // At the assets root the path is empty, so the bare name is used; joining
                    // would give "/a.txt" instead of "a.txt".
                    if (!filePath.equals("")) {
                        copyAssets(context, filePath + File.separator + fileName, newPath + File.separator + fileName);
                    } else {
                        copyAssets(context, fileName, newPath + File.separator + fileName);
                    }
                }
            } else {//如果是文件
                File file = new File(newPath);
                // try-with-resources closes both streams even if a read fails. An existing target
                // file is truncated and overwritten, in 1024-byte chunks.
                try (InputStream is = context.getAssets().open(filePath);
                     FileOutputStream fos = new FileOutputStream(file)) {
                    int len;
                    byte[] buffer = new byte[1024];
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                }
            }
        } catch (Exception e) {
            // The exception is caught inside the call for this entry, so the parent loop still
            // goes on to copy the entries after it.
            e.printStackTrace();
            errorMessage = e.getMessage();
            copied = false;
        }
    }
}
