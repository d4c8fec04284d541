/*
 * Picks a processor from the builder and forwards camera frames to it. A base bitmap selects the
 * 1:1 processor; otherwise a non-empty face library selects PhotoFaceVerifier. The threshold range
 * checks only show toasts and never block setup.
 */
package com.AI.FaceVerify.verify;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.camera.core.ImageProxy;

/**
 * desc : 人脸识别验证，人脸1:N和人脸1:1搜索提供
 *
 */

public class FaceDetectorUtils {

    private BaseFaceProcessor processor;


    /**
     * 处理由CameraX捕获的帧图像数据
     *
     * @param imageProxy
     */

    public void goVerify(ImageProxy imageProxy) {
        // Frames that arrive before setDetectorParams, or after destroyProcess, are dropped with a
        // log.
        if (processor == null) {
            Log.e("AI", "没有初始化，init failed ");
            return;
        }
        processor.processImage(imageProxy);
    }


    /**
     * 设置检测及搜索以及验证的参数和检测的阀值等
     *
     * @param builder
     */

    public void setDetectorParams(FaceProcessBuilder builder) {
        // A base bitmap takes precedence when both are set; with neither set, processor keeps its
        // previous value and only a toast appears.
        if (builder.getBaseBitmap() != null) {
            processor = new compare.FaceVerifyProcessor(builder);
        } else if (!TextUtils.isEmpty(builder.getFaceLibrary())) {       //人脸1:N搜索提供
            processor = new PhotoFaceVerifier(builder);
        }

        if (TextUtils.isEmpty(builder.getFaceLibrary()) && builder.getBaseBitmap() == null) {
            Toast.makeText(builder.getContext(), "1:1 or 1:N ?", Toast.LENGTH_LONG).show();
        }
        if (builder.getThreshold() > 0.9F) {
            //人脸识别阀值大于0.9
            Toast.makeText(builder.getContext(), "阈值Threshold范围为[0.7,0.9]", Toast.LENGTH_LONG).show();

        }

        if (builder.getThreshold() < 0.7F) {
            //人脸识别阀值小于0.7
            Toast.makeText(builder.getContext(), "阈值过低结果不可信，范围[0.7,0.9]", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * 重新检测
     */
    public void retryVerify() {
        // Needs a processor created by setDetectorParams; it restarts the action sequence and the
        // timer.
        processor.initialize();
    }


    /**
     * 结束检测处理器
     */
    public void destroyProcess() {
        // The callback is cleared before release, so a running timer or detection no longer
        // reports to it.
        processor.clearCallback();
        processor = null;
    }


}
