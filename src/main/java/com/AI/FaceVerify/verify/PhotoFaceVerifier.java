/*
 * Compares a single camera frame against every photo in a library folder and reports the path of
 * the best match, or an empty string. The constructor makes sure the folder exists, creates the
 * comparer in the inherited tracker field, and lists candidate paths. processFrame runs only once:
 * it decodes and scores each photo, keeps the highest score, and reports a single result, guarded
 * by the inherited running flag. It also relies on context, callback and threshold from
 * BaseFaceProcessor.
 */
package com.AI.FaceVerify.verify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import model.AssetFaceComparer;
import model.FaceComparer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 单底片人脸后验比对器。
 *          1、获取制定文件夹中的全部图片
 *          2、将每张图片提取特征与制定人脸比对
 *          3、返回最高相似度对象，程序中可根据需要校验相似度。
 */
public class PhotoFaceVerifier extends BaseFaceProcessor {

    /**
     * Starting value, so only photos scoring above 0.5 can become the best match. Example: scores
     * 0.4, 0.7 and 0.6 leave 0.7 and that photo's path.
     */
    public float bestScore = 0.5f;
    public List<String> photoPaths;
    public FaceComparer spareEngineA;
    public FaceComparer spareEngineB;
    public FaceComparer spareEngineC;
    public String bestMatchPath;
    /**
     * Cleared on the first frame, so the library is scanned only once.
     */
    public boolean pending = true;

    public PhotoFaceVerifier(FaceProcessBuilder builder) {
        super(builder);
        tracker = new AssetFaceComparer(context.getAssets());
        String folder = builder.getFaceLibrary();
        File folderFile = new File(folder);
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }
        // Empty when the folder cannot be listed.
        photoPaths = listPhotos(folder);
    }

    // Parse each image
    @Override
    public void processFrame(Bitmap frame) {
        if (!pending) return;
        pending = false;

        if (callback != null) {
            callback.onProcessTips(VerifyStatus.VERIFY_DETECT_TIPS_ENUM.ACTION_PROCESS);
        }
        float score;
        for (int i = 0; i < photoPaths.size(); i++) {
            long start = System.currentTimeMillis();
            Bitmap photo = BitmapFactory.decodeFile(photoPaths.get(i));
            // A subfolder or a file that is no image decodes to null and is no candidate.
            if (photo == null) continue;
            score = tracker.compareFaces(photo, frame);
            long end = System.currentTimeMillis();
            Log.d("1NN1", "      单纯预测时间：  " + i + " -->" + (end - start) + "    " + score + "    " + photoPaths.get(i));

            if (score > bestScore) {
                bestScore = score;
                bestMatchPath = photoPaths.get(i);
            }
        }
        if (callback != null) {
            if (!TextUtils.isEmpty(bestMatchPath)) {
                // bestMatchPath is set only for scores above 0.5, and it must also beat threshold
                // to be reported; otherwise an empty string is sent.
                if (bestScore > threshold) {
                    // running lets only the first of these reports reach the callback.
                    if (!running) {
                        callback.onMostSimilar(bestMatchPath);
                        running = true;
                    }
                } else {
                    if (!running) {
                        callback.onMostSimilar("");
                        running = true;
                    }
                }
            } else {
                if (!running) {
                    callback.onMostSimilar("");
                    running = true;
                }
            }
        }
    }

    // 列出文件夹下所有文件
    public final List<String> listPhotos(String folder) {
        File file = new File(folder);
        File[] files = file.listFiles();
        // listFiles returns null when the path is not a readable directory; that folder holds no
        // photos.
        if (files == null) {
            Log.e("error", "空目录");
            return new ArrayList<>();
        }
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            // The test is on the whole absolute path, so if the folder path itself contains the
            // marker, every file is excluded.
            if (!files[i].getAbsolutePath().contains("tempTake")) {
                paths.add(files[i].getAbsolutePath());
            }
        }
        return paths;
    }

}
