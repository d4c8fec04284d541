package com.AI.FaceVerify.verify;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;


import java.io.IOException;
import java.util.Vector;

/**
 * desc : 基础图片处理：检测底片中的人脸，裁剪并对齐
 */
public class BaseImageDispose {

    /**
     * Returns an aligned crop of the single face in a reference photo, or null when the detector
     * cannot load or the photo holds zero or several faces.
     */
    public static Bitmap dispose(Context context , Bitmap bitmap){
        facedetect.FaceDetector faceDetector = null ;
        try {
            faceDetector = new facedetect.FaceDetector(context.getAssets());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (faceDetector == null) {
            return  null;
        }
        // Minimum face size passed to detect is a fifth of the width; on an 800 px wide photo
        // faces narrower than 160 px are ignored.
        int faceSize = bitmap.getWidth() / 5;
        Vector<geometry.DetectedFace> faces = faceDetector.detect(bitmap, faceSize);
        if (faces.size() == 0) {
            Log.e("AI", "底片数据不含人脸或质量不达标");
            Toast.makeText(context, "底片数据不含人脸或质量不达标", Toast.LENGTH_LONG).show();
            return  null;
        } else if (faces.size() > 1) {
            Log.e("AI", "检测到有多个人脸出现");
            Toast.makeText(context, "检测到有多个人脸出现", Toast.LENGTH_LONG).show();
            return  null;
        }
        //只有一张人脸的底片图片数据，裁剪后再次检测并对齐人脸
        Bitmap croppedFaceAfter = geometry.BitmapUtils.cropBitmap(bitmap, faces.get(0).toRect());


        // The crop is detected again so landmarks are relative to the cropped image.
        faces = faceDetector.detect(croppedFaceAfter, croppedFaceAfter.getWidth() / 5);
        if (faces.size() == 0) {
            Log.e("AI", "底片数据不含人脸或质量不达标");
            Toast.makeText(context, "底片数据不含人脸或质量不达标", Toast.LENGTH_LONG).show();
            return  null;
        }


        geometry.DetectedFace face = faces.get(0);
        // The face is squared and clipped to the crop before it is cut out, and the cut is then
        // levelled by the face's landmarks.
        face.makeSquare();

        face.clipToImage(croppedFaceAfter.getWidth(), croppedFaceAfter.getHeight());
        return geometry.BitmapCropper.alignFace(geometry.BitmapUtils.cropBitmap(croppedFaceAfter, face.toRect()), face.landmarks);
    }


}
