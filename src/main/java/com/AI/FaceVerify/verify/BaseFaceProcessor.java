/*
 * Drives face verification over camera frames. Each frame becomes a bitmap, and its first face is
 * found, cropped, re-detected and aligned. The aligned face goes to the subclass's processFrame,
 * or, while liveness actions remain, to ML Kit so the current action can be checked. Two distinct
 * random actions are drawn per run, and actionIndex advances when the collected actionResults
 * satisfy the matching AliveActionChecker test; once both pass, frames go to processFrame. The
 * flags isTimeOut, isStopped and isBitmapProcessing gate processImage, and initialize resets this
 * state for a retry.
 */
package com.AI.FaceVerify.verify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import androidx.camera.core.ExperimentalGetImage;
import androidx.camera.core.ImageProxy;

import com.AI.FaceVerify.R;
import com.AI.FaceVerify.graphic.FaceGraphic;
import com.AI.FaceVerify.graphic.GraphicOverlay;
import com.AI.FaceVerify.utils.AiUtil;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceContour;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public abstract class BaseFaceProcessor {

    /**
     * Seconds allowed to finish both liveness actions before ACTION_TIME_OUT is reported.
     */
    private static final int TIMEOUT_SECONDS = 10;
    /**
     * The 0.8 default is overwritten by the builder's value in the constructor.
     */
    public float threshold = 0.8f;
    public FaceProcessBuilder builder;
    public GraphicOverlay overlay;
    public boolean enableTimeOut = false;
    public Context context;
    public model.FaceComparer tracker;
    /**
     * Detector used by handleBitmap for cropping and alignment; it stays null if its constructor
     * throws IOException.
     */
    public facedetect.FaceDetector detector;
    public ProcessCallBack callback;


    // 随机活体动作序列
    public final int[] actionSequence = new int[2];
    /**
     * Position in actionSequence of the action being checked: 0 and 1 mean an action is pending,
     * and 2 means both have passed.
     */
    public int actionIndex = 0;


    /**
     * Holds readings for the current action only; it is cleared whenever an action passes, so the
     * next action starts from an empty list.
     */
    public List<verifyprocess.ActionResult> actionResults = new ArrayList<>();
    public CountDownTimer countDownTimer;
    public boolean isTimeOut = false;

    // 为true时不再处理帧图像
    public boolean isStopped = false;
    /**
     * Set while processImage works on a frame, so a frame arriving meanwhile is dropped.
     */
    public boolean isBitmapProcessing = false;
    /**
     * Set once a result is reported, so each run reports once; initialize clears it.
     */
    public boolean running = false;


    /**
     * Settings are copied before initialize runs, because initialize reads context and
     * enableTimeOut; turning on liveness detection also turns on the timeout.
     */
    public BaseFaceProcessor(FaceProcessBuilder builder) {
        this.builder = builder;
        this.overlay = builder.getGraphicOverlay();
        this.context = builder.getContext();
        this.enableTimeOut = builder.isAliveDetect();
        this.callback = builder.getProcessCallBack();
        this.threshold = builder.getThreshold();
        try {
            this.detector = new facedetect.FaceDetector(context.getAssets());
        } catch (IOException e) {
            e.printStackTrace();
        }
        initialize();
    }

    /**
     * Resets per-run state and draws a new action pair, so it serves both the first setup and a
     * retry; with liveness on, it also starts a new countdown.
     */
    public void initialize() {
        isStopped = false;
        isTimeOut = false;
        running = false;
        // 重置下标
        actionIndex = 0;
        // 重新随机动作序列
        randomizeActions();

        // Shows a notice when the encoded package name is missing from the resource list and
        // liveness is on; listed package names may show a trial notice instead.
        List<String> valueList = Arrays.asList(context.getResources().getStringArray(R.array.p_k_g_array_face));
        if (!valueList.contains(AiUtil.encode(AiUtil.encode(context.getPackageName())))) {
            if (enableTimeOut) {
                Toast.makeText(context, "Alive Detection? Send Me Email", Toast.LENGTH_SHORT).show();
                Log.e("ERROR", "\n\n\n Alive Detection? Send Me Email  \n\n\n");
            }
        } else {
            switch (context.getPackageName()) {
                case "example.client.alpha":
                    long current = System.currentTimeMillis() / 1000;
                    if (current > 1693684000) {
                        Toast.makeText(context, "免费试用期限已满，Send Me Email", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "example.client.beta":
                    long current1 = System.currentTimeMillis() / 1000;
                    if (current1 > 1681084000) {
                        Toast.makeText(context, "免费试用期限已满，Send Me Email", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "example.client.gamma":
                    break;
            }
        }
        if (enableTimeOut) {
            startTimeout();
        }
    }

    public void clearCallback() {
        this.callback = null;
    }


    // 处理由CameraX捕获的帧图像数据
    @ExperimentalGetImage
    public void processImage(ImageProxy imageProxy) {
        // The busy flag is cleared as soon as handleBitmap returns, so an ML Kit result started by
        // this frame may still be pending when the next frame is accepted.
        if (isTimeOut || isStopped || isBitmapProcessing) {
            return;
        } else {
            Log.d("1NN1", isBitmapProcessing + "\n");
            isBitmapProcessing = true;
            Bitmap bitmap = imageconvert.ImageConverter.convert(imageProxy);
            handleBitmap(bitmap);
            isBitmapProcessing = false;
        }
    }

    /*********************
     * 超时处理方法
     **********************/
    public final void startTimeout() {
        // Counts down TIMEOUT_SECONDS * 1000 = 10000 ms with 1 s ticks; only onFinish acts.
        countDownTimer = new CountDownTimer(TIMEOUT_SECONDS * 1000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                // isTimeOut is set only when a callback exists, so after clearCallback the timer
                // no longer stops frame processing.
                if (callback != null) {
                    callback.onProcessTips(VerifyStatus.VERIFY_DETECT_TIPS_ENUM.ACTION_TIME_OUT);
                    isTimeOut = true;
                }
            }
        };
        countDownTimer.start();
    }

    /*********************
     * 检测验证动作序列
     **********************/
    public final void randomizeActions() {
        Random random = new Random();
        // 动作编号1-5，对应ALIVE_DETECT_TYPE_ENUM
        actionSequence[0] = random.nextInt(5) + 1;
        actionSequence[1] = random.nextInt(5) + 1;
        // A duplicate moves to the next code with wraparound, so 3,3 becomes 3,4 and 5,5 becomes
        // 5,1; the two actions therefore always differ.
        if (actionSequence[0] == actionSequence[1]) {
            actionSequence[1] = actionSequence[1] % 5 + 1;
        }
        for (int i = 0; i < actionSequence.length; i++) {
            Log.e("AI", "------------" + actionSequence[i]);
        }
    }

    // 处理对齐后的人脸图像
    public abstract void processFrame(Bitmap bitmap);


    /**
     * Landmarks, classification and contours are all enabled because the checks need smiling and
     * eye-open probabilities, head angles and lip contours.
     */
    public final void detectFaces(Bitmap bitmap) {
        InputImage image = InputImage.fromBitmap(bitmap, 0);
        FaceDetectorOptions options = new FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                .build();
        // A new ML Kit client is built per frame and closed once its task completes; results
        // arrive asynchronously via handleFaces.
        FaceDetector detector = FaceDetection.getClient(options);
        detector.process(image)
                .addOnSuccessListener(this::handleFaces)
                .addOnFailureListener(Throwable::printStackTrace)
                .addOnCompleteListener(task -> detector.close());
    }


    /**
     * Receives ML Kit results, checks the current action against the first face, and advances
     * actionIndex when the check passes; an empty face list is ignored.
     */
    public final void handleFaces(List<Face> faces) {
        if (faces.size() == 0) {
            return;
        }
        // Keeps actionSequence from being indexed past its two entries once both actions are done.
        if (actionIndex <= 1) {
            // 注意：这里只检测1个脸的情况
            if (faces.size() > 1) {
                Toast.makeText(context, "有多人入镜！", Toast.LENGTH_SHORT).show();
            }
            Face face = faces.get(0);
            // 如果这里为空，则检测中没有添加mGraphicOverlay
            if (overlay != null) {
                overlay.clear();
                FaceGraphic faceGraphic = new FaceGraphic(overlay);
                overlay.add(faceGraphic);
                faceGraphic.update(face);
            }
            // 计算嘴巴状态
            // -1 是未知，0闭嘴，1张嘴
            float mouthStatus = -1f;
            FaceContour upperLipBottom = null;
            FaceContour lowerLipTop = null;

            List<FaceContour> allContours = face.getAllContours();
            for (FaceContour faceContour : allContours) {
                if (faceContour.getFaceContourType() == FaceContour.UPPER_LIP_BOTTOM) {
                    upperLipBottom = faceContour;
                }
                if (faceContour.getFaceContourType() == FaceContour.LOWER_LIP_TOP) {
                    lowerLipTop = faceContour;
                }
            }
            if (upperLipBottom != null && lowerLipTop != null) {
                List<PointF> upperLipBottomPoints = upperLipBottom.getPoints();
                List<PointF> lowerLipTopPoints = lowerLipTop.getPoints();
                // Takes the middle point of each lip contour and measures the vertical gap in
                // pixels: below 10 means closed (0), above 15.84 means open (1), and anything
                // between stays -1. For example, top 100 and bottom 118 give a gap of 18, which is
                // open.
                float top = upperLipBottomPoints.get(upperLipBottomPoints.size() / 2).y;
                float bottom = lowerLipTopPoints.get(lowerLipTopPoints.size() / 2).y;
                float distance = bottom - top;
                if (distance < 10) {
                    mouthStatus = 0f;
                } else if (distance > 15.84) {
                    mouthStatus = 1f;
                }
            }

            // 按随机动作序列进行活体验证
            int taskId = actionSequence[actionIndex];
            boolean checkResult = false;

            if (callback != null) {
                callback.onProcessTips(taskId);
            }
            switch (taskId) {
                case VerifyStatus.ALIVE_DETECT_TYPE_ENUM.OPEN_MOUSE:
                    actionResults.add(new verifyprocess.ActionResult(taskId, mouthStatus));
                    checkResult = AliveActionChecker.isMouthOpen(actionResults);
                    break;

                case VerifyStatus.ALIVE_DETECT_TYPE_ENUM.SMILE:
                    if (face.getSmilingProbability() != null) {
                        actionResults.add(new verifyprocess.ActionResult(taskId, face.getSmilingProbability()));
                    }
                    checkResult = AliveActionChecker.isSmiling(actionResults);
                    break;

                case VerifyStatus.ALIVE_DETECT_TYPE_ENUM.BLINK:
                    if (face.getRightEyeOpenProbability() != null) {
                        actionResults.add(new verifyprocess.ActionResult(taskId, face.getRightEyeOpenProbability()));
                        // Both eye probabilities are recorded, so either eye dropping below 0.1
                        // passes the blink check.
                        actionResults.add(new verifyprocess.ActionResult(taskId, face.getLeftEyeOpenProbability()));
                    }
                    checkResult = AliveActionChecker.isBlinking(actionResults);
                    break;

                case VerifyStatus.ALIVE_DETECT_TYPE_ENUM.SHAKE_HEAD:
                    // Only yaw angles already beyond 20 degrees are stored, matching the threshold
                    // in isHeadShaking.
                    if (face.getHeadEulerAngleY() < -20 || face.getHeadEulerAngleY() > 20) {
                        actionResults.add(new verifyprocess.ActionResult(taskId, face.getHeadEulerAngleY()));
                    }
                    checkResult = AliveActionChecker.isHeadShaking(actionResults);
                    break;


                case VerifyStatus.ALIVE_DETECT_TYPE_ENUM.NOD_HEAD:
                    // Pitch angles beyond 8 degrees are stored, but isHeadNodding needs more than
                    // 10, so a reading of 9 is kept yet never passes.
                    if (face.getHeadEulerAngleX() < -8 || face.getHeadEulerAngleX() > 8) {
                        actionResults.add(new verifyprocess.ActionResult(taskId, face.getHeadEulerAngleX()));
                    }
                    checkResult = AliveActionChecker.isHeadNodding(actionResults);
                    break;
            }
            // Clearing on success keeps readings from one action from satisfying the next; for
            // example, after actions 1 and then 3 pass, actionIndex is 2.
            if (checkResult) {
                actionIndex++;
                actionResults.clear();
            }
            Log.w("AI", "\n--------------------------\n");
        } else {
            return;
        }
    }


    /**
     * Detects twice: first on the full frame, then on the crop of the first face, so landmarks are
     * relative to the crop. The face is then squared, clipped and aligned, and the minimum face
     * size passed each time is a third of that image's width.
     */
    public final void handleBitmap(Bitmap img) {
        if (img == null) {
            Log.i("AI", "未检测到摄像头数据");
            return;
        }
        Vector<geometry.DetectedFace> dfs = detector.detect(img, img.getWidth() / 3);
        if (dfs.size() == 0) {
            Log.i("AI", "实时图像数据没有检测到人脸");
            if (callback != null) {
                callback.onProcessTips(VerifyStatus.VERIFY_DETECT_TIPS_ENUM.ACTION_NO_FACE);
            }
            return;
        } else {
            if (dfs.size() > 1) {
                Log.i("AI", "实时图像数据检测到多人脸");
            }
        }
        //裁剪第一张人脸后再次检测并对齐人脸
        Bitmap croppedFaceAfter = geometry.BitmapUtils.cropBitmap(img, dfs.get(0).toRect());
        dfs = detector.detect(croppedFaceAfter, croppedFaceAfter.getWidth() / 3);
        if (dfs.size() == 0) {
            Log.i("AI", "检测处理人脸失效");
            return;
        }
        geometry.DetectedFace face = dfs.get(0);
        face.makeSquare();
        face.clipToImage(croppedFaceAfter.getWidth(), croppedFaceAfter.getHeight());
        // 得到最终处理后的图片
        Bitmap aligned = geometry.BitmapCropper.alignFace(geometry.BitmapUtils.cropBitmap(croppedFaceAfter, face.toRect()), face.landmarks);
        //判断是否开启了动作活体检测

        if (enableTimeOut) {
            // Once both actions have passed, every later frame cancels the timer again, reports
            // ACTION_OK and goes to processFrame.
            if (actionIndex > 1) {
                //活体动作全部通过，取消定时器
                countDownTimer.cancel();
                if (callback != null) {
                    callback.onProcessTips(VerifyStatus.VERIFY_DETECT_TIPS_ENUM.ACTION_OK);
                }
                processFrame(aligned);

            } else {
                // The aligned face goes to ML Kit, and its result reaches handleFaces
                // asynchronously.
                detectFaces(aligned);
            }
        } else {
            // Without liveness, every aligned frame goes straight to processFrame.
            processFrame(aligned);
        }
    }
}
