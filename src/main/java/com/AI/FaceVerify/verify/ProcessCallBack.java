package com.AI.FaceVerify.verify;

/**
 * What a processor reports to the library's caller.
 */
public interface ProcessCallBack {

    /**
     * 1:1 verification result.
     */
    void onCompleted(boolean isMatched);

    /**
     * An action code of ALIVE_DETECT_TYPE_ENUM or a tip of VERIFY_DETECT_TIPS_ENUM.
     */
    void onProcessTips(int actionCode);

    /**
     * 1:N search result: the path of the most similar photo, or an empty string.
     */
    void onMostSimilar(String path);
}
