/*
 * Checks that a live camera face performs two randomly chosen actions and then matches a reference
 * photo. The constructor loads two asset-based engines and crops the reference face. It then
 * starts a session: it resets the flags, draws the actions and, if liveness is still on, starts a
 * 10-second timer. Each camera frame passes through processImage into processFrame, which finds
 * and crops the face twice with the asset detector. While fewer than two actions are done, the
 * crop goes to ML Kit, whose asynchronous result reaches evaluateFace; that method scores the
 * current action and advances actionStep. Once both actions pass, or when liveness is off,
 * compareFaces scores the crop against the reference and keeps the outcome in a history queue. The
 * flags finished and succeeded, shared by all these methods, stop frame handling once either is
 * set.
 */
package com.AI.FaceVerify.verify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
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
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.google.mlkit.vision.face.FaceLandmark;

import verifyprocess.ActionResult;
import compare.BoundedQueue;
import model.AssetFaceComparer;
import model.FaceComparer;
import geometry.BitmapUtils;
import geometry.DetectedFace;
import facedetect.FaceDetector;
import imageconvert.ImageConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.Vector;

/**
 * @description 活体动作检测与人脸比对。
 */
@Deprecated
public class FaceLivenessChecker {

    public Context context;
    public GraphicOverlay overlay; // ROI view
    public boolean livenessEnabled = false;    // 是否开启活体动作检测
    /**
     * Reference image; alignReferenceFace replaces it with the cropped reference face, and
     * compareFaces always reads it as this.frame, since processFrame's parameter of the same name
     * shadows it.
     */
    public Bitmap frame;   // 底片
    public CountDownTimer timer;
    public ProcessCallBack callback;
    public FaceDetector faceEngine;
    public FaceComparer compareEngine;
    /**
     * Kept so compareFaces can read the match threshold on every comparison.
     */
    public FaceProcessBuilder builder;

    // 动作检测
    public final int[] actionOrder = new int[2];// 动作列表
    public int actionStep = 0;  // 动作索引
    /**
     * Samples for the current action only; they are cleared when that action passes, so the next
     * action starts from nothing.
     */
    public List<ActionResult> stepRecords = new ArrayList<>();
    /**
     * Match outcomes of successive comparisons, in a queue built with a bound of 8.
     */
    public Queue<Boolean> resultHistory = new BoundedQueue<>(8);
    /**
     * finished is set only by the timeout and succeeded only by the first positive result; either
     * one makes processImage drop every later frame.
     */
    public boolean finished = false, succeeded = false;


    /**
     * The engines must exist before alignReferenceFace, which detects with faceEngine; the session
     * starts last, after the reference is ready.
     */
    public FaceLivenessChecker(FaceProcessBuilder config) {
        this.builder = config;
        this.overlay = config.getGraphicOverlay();
        this.context = config.getContext();
        this.livenessEnabled = config.isAliveDetect();
        this.frame = config.getBaseBitmap();
        this.callback = config.getProcessCallBack();
        try {
            faceEngine = new FaceDetector(context.getAssets());
            compareEngine = new AssetFaceComparer(context.getAssets());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 底片处理 - 获取底片中人脸数据
        alignReferenceFace();
        checkAuthorization();
    }

    /**
     * check authorization for package name
     */
    public void checkAuthorization() {
        // Resets the session state, so calling this again starts a fresh run with a new action
        // order.
        succeeded = false;
        finished = false;
        actionStep = 0;

        generateActionOrder();
        String[] packages = context.getResources().getStringArray(R.array.p_k_g_array_face);

        String s1 = context.getPackageName();
        // The package name is passed through AiUtil.encode twice, and the twice-encoded value
        // is what the resource array is checked against.
        String crypt1 = AiUtil.encode(s1);
        String crypt2 = AiUtil.encode(crypt1);
        List<String> list = Arrays.asList(packages);
        // When the encoded name is absent, liveness is turned off, so no timer starts and every
        // frame goes straight to comparison.
        if (!list.contains(crypt2)) {
            livenessEnabled = false;
            Toast.makeText(context, "Alive Detection? +Wechat:contact_example",Toast.LENGTH_SHORT).show();
            Log.e("ERROR", "\n\n" +
                    "\n Alive Detection? +Wechat:contact_example  \n" +
                    "\n\n");
        } else {
            // For one listed package nothing more happens; for another, a toast appears once a
            // fixed limit in epoch seconds has passed. The toast is the only effect, and
            // livenessEnabled is left unchanged.
            switch (context.getPackageName()) {
                case "com.adb.android":
                    break;
                case "com.jy.hz":
                    // Milliseconds are divided by 1000 so they can be compared with the limit,
                    // which is in seconds.
                    long timeMillis = System.currentTimeMillis() / 1000;
                    long limit = 1693584000;
                    if (timeMillis > limit) {
                        Toast.makeText(context, "试用期限已满，请重新申请", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }

        if (livenessEnabled) {
            startTimer();
        }
    }

    /**
     * Every use of callback checks for null, so after this call no tips or results are delivered.
     * The timeout also no longer sets finished.
     */
    public void clearCallback() {
        callback = null;
    }

    @ExperimentalGetImage
    public void processImage(ImageProxy imageProxy) {
        if (finished || succeeded) {
            return;
        }
        // A null result is handled by processFrame, which logs it and returns.
        Bitmap frame = ImageConverter.convert(imageProxy);
        processFrame(frame);
    }

    public final void startTimer() {
        // 5 * 2000 gives a 10000 ms limit with a tick every second; ticks show nothing.
        timer = new CountDownTimer(5 * 2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // finished is set only inside this null check, so with no callback the timeout
                // does not stop frame processing.
                if (callback != null) {
                    callback.onProcessTips(VerifyStatus.VERIFY_DETECT_TIPS_ENUM.ACTION_TIME_OUT);
                    finished = true;
                }
            }
        };
        timer.start();
    }

    // 生成动作列表
    public final void generateActionOrder() {
        Random random = new Random();
        // Each draw is an action code in 1..5. A repeated draw is bumped to the next code, 5
        // wrapping to 1, so the two steps always differ.
        actionOrder[0] = random.nextInt(5) + 1;
        actionOrder[1] = random.nextInt(5) + 1;
        // Example: draws of 3 and 3 give 3 % 5 + 1 = 4, and draws of 5 and 5 give 5 % 5 + 1 = 1.
        if (actionOrder[0] == actionOrder[1]) {
            actionOrder[1] = actionOrder[1] % 5 + 1;
        }
        for (int i = 0; i < actionOrder.length; i++) {
            Log.e("AI", "------------" + actionOrder[i]);
        }
    }

    // 人脸检测(list)
    public final void detectFaces(Bitmap frame) {
        // Rotation 0 treats the bitmap as already upright.
        InputImage image = InputImage.fromBitmap(frame, 0);

        // evaluateFace needs contours for the lips, classification for smile and eye
        // probabilities, and angles for head turns, so every mode is enabled.
        FaceDetectorOptions faceDetectorOptions =  new FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                .build();

        // A new ML Kit client is created on every call and closed once its task completes. The
        // result arrives asynchronously, so evaluateFace can run after later frames have already
        // been submitted.
        com.google.mlkit.vision.face.FaceDetector detector = FaceDetection.getClient(faceDetectorOptions);
        detector.process(image)
                .addOnSuccessListener(faces -> evaluateFace(faces))
                .addOnFailureListener(e -> e.printStackTrace())
                .addOnCompleteListener(task -> detector.close());
    }

    @Deprecated
    public final void evaluateFace(List<Face> faces) {
        // Results that arrive after both actions have passed are ignored. This also keeps
        // actionStep from indexing past the two-entry actionOrder.
        if (faces.size() == 0 || actionStep > 1) {
            return;
        }
        // With several faces only a toast is shown, and the first face is still evaluated.
        if (faces.size() > 1) {
            Toast.makeText(context, "有多人入镜！", Toast.LENGTH_SHORT).show();
        }
        Face face = faces.get(0);
        // 各角度检测
        if (overlay != null) {
            overlay.clear();
            FaceGraphic faceGraphic = new FaceGraphic(overlay);
            overlay.add(faceGraphic);
            faceGraphic.update(face);
        }
        Log.e("AI", "-----------------------AngleX: " +  String.format("%.2f", face.getHeadEulerAngleX()));
        Log.e("AI", "AngleY: " +  String.format("%.2f", face.getHeadEulerAngleY()));

        // The value stays -1 when either lip contour is missing or the gap falls between the two
        // bounds. Example: a midpoint gap of 58 - 40 = 18 exceeds 15.84, which gives 1.
        float openMouthRatio = -1;
        FaceContour upperLipContour = null;
        FaceContour lowerLipContour = null;
        List<FaceContour> contours = face.getAllContours();
        for (FaceContour contour : contours) {
            if (contour.getFaceContourType() == FaceContour.UPPER_LIP_BOTTOM) {
                upperLipContour = contour;
            }
            if (contour.getFaceContourType() == FaceContour.LOWER_LIP_TOP) {
                lowerLipContour = contour;
            }
        }
        // 检测嘴唇张合
        if (upperLipContour != null && lowerLipContour != null)  {
            // The gap is measured at the middle point of each lip contour, in pixels of the face
            // crop that ML Kit was given.
            float upperLipBottom = upperLipContour
                    .getPoints()  // 轮廓点集
                    .get(upperLipContour.getPoints().size() / 2)  // 获取中间的坐标点
                    .y; // 获取 y 方向数据结果
            float lowerLipTop = lowerLipContour
                    .getPoints()
                    .get(lowerLipContour.getPoints().size() / 2)
                    .y;
            float distance = lowerLipTop - upperLipBottom; // 张合距离

            if (distance < 10)  // 闭合，不惩罚
                openMouthRatio = 0;
            else if (distance > 15.84)
                openMouthRatio = 1;
            // else 距离在范围内，无惩罚也无加分
        }

        // 预测动作选择
        int actionChallenge = actionOrder[actionStep];

        boolean result = false;
        if (callback != null) {
            // The current action code is sent as a tip on every evaluated frame, so the UI can
            // prompt for it.
            callback.onProcessTips(actionChallenge);
        }
        switch (actionChallenge) {
            case VerifyStatus.ALIVE_DETECT_TYPE_ENUM.OPEN_MOUSE:   // 张嘴
                // A record is added on every frame, including -1 when the mouth state is unknown.
                stepRecords.add(new ActionResult(actionChallenge, openMouthRatio));
                result = AliveActionChecker.isMouthOpen(stepRecords);
                break;
            case VerifyStatus.ALIVE_DETECT_TYPE_ENUM.SMILE:   // 微笑
                // When ML Kit gives no probability, no record is added, but the check still runs
                // over the samples already collected.
                if (face.getSmilingProbability() != null) {
                    stepRecords.add(new ActionResult(actionChallenge, face.getSmilingProbability()));
                }
                result = AliveActionChecker.isSmiling(stepRecords);
                break;
            case VerifyStatus.ALIVE_DETECT_TYPE_ENUM.BLINK:   // 眨眼
                // Only the right eye is checked for null, and each frame adds two records, right
                // eye first and then left eye.
                if (face.getRightEyeOpenProbability() != null) {
                    stepRecords.add(new ActionResult(actionChallenge, face.getRightEyeOpenProbability()));
                    stepRecords.add(new ActionResult(actionChallenge, face.getLeftEyeOpenProbability()));
                }
                result = AliveActionChecker.isBlinking(stepRecords);
                break;
            case VerifyStatus.ALIVE_DETECT_TYPE_ENUM.SHAKE_HEAD: // 摇头
                // Only yaw angles beyond ±20 degrees are recorded, so a face held near straight
                // adds nothing.
                if (face.getHeadEulerAngleY() < -20 || face.getHeadEulerAngleY() > 20) {
                    stepRecords.add(new ActionResult(actionChallenge, face.getHeadEulerAngleY()));
                }
                result = AliveActionChecker.isHeadShaking(stepRecords);
                break;
            case VerifyStatus.ALIVE_DETECT_TYPE_ENUM.NOD_HEAD:   // 点头
                // Pitch is recorded only beyond ±8 degrees.
                if (face.getHeadEulerAngleX() < -8 || face.getHeadEulerAngleX() > 8) {
                    stepRecords.add(new ActionResult(actionChallenge, face.getHeadEulerAngleX()));
                }
                result = AliveActionChecker.isHeadNodding(stepRecords);
                break;
        }
        if (result) {
            // After the second pass actionStep reaches 2, and processFrame then switches to
            // comparison.
            actionStep++;
            stepRecords.clear();
        }
        Log.w("AI", "\n--------------------------\n");
    }

    /**
     * If either detection finds no face, frame keeps whatever it held at that point: the original
     * image, or the first crop when only the second detection fails.
     */
    public final void alignReferenceFace() {
        Vector<DetectedFace> faces;

        // A fifth of the image width is passed to the detector; for a 500-pixel-wide image that is
        // 100.
        faces = faceEngine.detect(frame, frame.getWidth() / 5);
        if (faces.size() == 0) {
            Log.i("AI", "底片数据不含人脸或质量不达标");
            return;
        }
        DetectedFace detectedFace = faces.get(0);
        // The image is detected twice: once on the full image to find a region, then again on that
        // crop for a tighter box. clipToImage keeps the final box inside the crop before it is cut out.
        frame = BitmapUtils.cropBitmap(frame, detectedFace.toRect());
        faces = faceEngine.detect(frame, frame.getWidth() / 5);
        if (faces.size() == 0) {
            Log.i("AI", "检测处理人脸失效");
            return;
        }
        detectedFace = faces.get(0);
        detectedFace.makeSquare();
        detectedFace.clipToImage(frame.getWidth(), frame.getHeight());
        Rect rect = detectedFace.toRect();
        frame = BitmapUtils.cropBitmap(frame, rect);
    }

    // 每帧图像数据处理(不断循环执行)
    public final void processFrame(Bitmap frame) {
        if (frame == null) {
            Log.i("AI", "未检测到摄像头数据");
            return;
        }
        // Same two-stage crop as alignReferenceFace but with a third of the width. The result
        // stays in a local, so the reference image is untouched.
        Vector<DetectedFace> faces = faceEngine.detect(frame, frame.getWidth() / 3);
        if (faces.size() == 0) {
            Log.i("AI", "实时图像数据没有检测到人脸");
            // Only a failure of the first detection sends a no-face tip; a failure on the crop is
            // just logged.
            if (callback != null) {
                callback.onProcessTips(VerifyStatus.VERIFY_DETECT_TIPS_ENUM.ACTION_NO_FACE);
            }
            return;
        }
        DetectedFace detectedFace = faces.get(0);    // 获取第一张脸
        frame = BitmapUtils.cropBitmap(frame, detectedFace.toRect());
        faces = faceEngine.detect(frame, frame.getWidth() / 3);
        if (faces.size() == 0) {
            Log.i("AI", "检测处理人脸失效");
            return;
        }
        detectedFace = faces.get(0);
        detectedFace.makeSquare();
        detectedFace.clipToImage(frame.getWidth(), frame.getHeight());
        Rect rect = detectedFace.toRect();
        Bitmap crop = BitmapUtils.cropBitmap(frame, rect);
        // 开启活体检测时，动作完成后才进行比对
        if (livenessEnabled) {
            if (actionStep > 1) {
                // When this branch is reached, liveness was on during checkAuthorization, so
                // startTimer created the timer.
                timer.cancel();
                if (callback != null) {
                    callback.onProcessTips(VerifyStatus.VERIFY_DETECT_TIPS_ENUM.ACTION_OK);
                }
                // Each frame after both actions pass is compared again, until succeeded makes
                // processImage stop.
                compareFaces(this.frame, crop);
            } else {
                // The crop is scored later, in evaluateFace, when ML Kit finishes.
                detectFaces(crop);
            }
        } else {
            // Without liveness, every frame that yields a face is compared directly.
            compareFaces(this.frame, crop);
        }
    }

    /**
     * core - compare two face detected
     */
    public final void compareFaces(Bitmap referImage, Bitmap currentImage) {
        long start = System.currentTimeMillis();
        float value = compareEngine.compareFaces(referImage, currentImage);
        long end = System.currentTimeMillis();

        String text = "Face Compare value：" + value;
        // The score must be strictly greater than the threshold to count as a match.
        if (value > this.builder.getThreshold()) {
            text += "，耗时" + (end - start);
            Log.w("AI", text + "\n");
            resultHistory.offer(true);
        } else {
            text += "，耗时" + (end - start);
            Log.e("AI", text + "\n");
            resultHistory.offer(false);
        }
        int count = 0;
        for (Boolean matched : resultHistory) {
            Log.e("AI", "------" + matched);
            if (matched) count++;
        }
        if (callback != null) {
            // Two matching entries anywhere in the history are enough for success, which is
            // reported once. Otherwise, more than 6 entries holding at most one match report
            // failure, and that failure is sent again on each later comparison.
            if (count > 1) {
                if (!succeeded) {
                    callback.onCompleted(true);
                    succeeded = true;
                }
            } else if (resultHistory.size() > 6) {
                callback.onCompleted(false);
            }
        }
    }

    @Deprecated
    public final void onPreviewBitmap(Bitmap frame) {
    }

    @Deprecated // 暂未使用
    public final void logFaceData(List<Face> faces) {
        for (Face face: faces) {
            Rect bounds = face.getBoundingBox();
            float rotY = face.getHeadEulerAngleY();  // Head is rotated to the right rotY degrees
            float rotZ = face.getHeadEulerAngleZ();  // Head is tilted sideways rotZ degrees
            // If landmark detection was enabled (mouth, ears, eyes, cheeks, and
            // nose available):
            FaceLandmark leftEar = face.getLandmark(FaceLandmark.LEFT_EAR);
            if (leftEar != null) {
                PointF leftEarPos = leftEar.getPosition();
            }

            // If contour detection was enabled:
            List<PointF> leftEyeContour =
                    face.getContour(FaceContour.LEFT_EYE).getPoints();
            List<PointF> upperLipBottomContour =
                    face.getContour(FaceContour.UPPER_LIP_BOTTOM).getPoints();

            // If classification was enabled:
            if (face.getSmilingProbability() != null) {
                float smileProb = face.getSmilingProbability();
            }
            if (face.getRightEyeOpenProbability() != null) {
                float rightEyeOpenProb = face.getRightEyeOpenProbability();
            }

            // If face tracking was enabled:
            if (face.getTrackingId() != null) {
                int id = face.getTrackingId();
            }
        }
    }


}
