/*
 * Integer codes shared by the processors and the caller's callback. onProcessTips receives both
 * the action codes 1 to 5 and the tip codes, which cannot clash because tip codes are 0 or
 * negative.
 */
package com.AI.FaceVerify.verify;

public class VerifyStatus {


    /**
     * 活体检测对应活体动作检测按键
     */
    public static class ALIVE_DETECT_TYPE_ENUM {
        public static final int OPEN_MOUSE = 1;
        public static final int SMILE = 2;
        public static final int BLINK = 3;
        public static final int SHAKE_HEAD = 4;
        public static final int NOD_HEAD = 5;
        /**
         * These negative codes fall outside the 1 to 5 range that randomizeActions draws from.
         */
        public static final int NO_NOSE = -10;
        public static final int NO_EYE = -11;
        public static final int NO_MOUSE = -12;
        public static final int NO_CHEEK = -13;
    }

    public static class VERIFY_DETECT_TIPS_ENUM {
        // 验证成功
        public static final int ACTION_OK = 0;
        public static final int ACTION_FAILED = -1;
        public static final int ACTION_TIME_OUT = -2;
        // 没有检测到人脸
        public static final int ACTION_NO_FACE = -3;
        // 处理中
        public static final int ACTION_PROCESS = -4;
    }

}
