/*
 * Decides whether one liveness action has been performed by scanning the readings collected so
 * far. Each method looks only at readings of its own action type and checks whether any single
 * value crosses that action's threshold. It returns true once at least one reading qualifies, so
 * an empty list, or one with no reading of the matching type, yields false.
 */
package com.AI.FaceVerify.verify;

import java.util.List;

public class AliveActionChecker {

    /**
     * Counts only values exactly equal to 1, the mouth-open status; 0 (closed) and -1 (unknown)
     * never count.
     */
    public static boolean isMouthOpen(List<verifyprocess.ActionResult> results) {
        int checkIndex = 0;
        for (verifyprocess.ActionResult result : results) {
            if (result.getType() == VerifyStatus.ALIVE_DETECT_TYPE_ENUM.OPEN_MOUSE) {
                if (result.getValue() != 0) {
                    if (result.getValue() == 1) {
                        checkIndex++;
                    }
                }
            }
        }
        return checkIndex > 0;

    }

    /**
     * A smile counts when a probability exceeds 0.7, so 0.75 passes and 0.5 does not; readings
     * below 0.2 add nothing.
     */
    public static boolean isSmiling(List<verifyprocess.ActionResult> results) {
        int checkIndex = 0;
        for (verifyprocess.ActionResult result : results) {
            if (result.getType() == VerifyStatus.ALIVE_DETECT_TYPE_ENUM.SMILE) {
                if (result.getValue() > 0.7) {
                    checkIndex++;
                } else if (result.getValue() < 0.2) {

                }
            }
        }
        return checkIndex > 0;
    }

    /**
     * Passes when an eye-open probability drops below 0.1, so a single closed-eye reading such as
     * 0.05 is enough; readings above 0.7 are not counted.
     */
    public static boolean isBlinking(List<verifyprocess.ActionResult> results) {
        int checkIndex = 0;
        for (verifyprocess.ActionResult result : results) {
            if (result.getType() == VerifyStatus.ALIVE_DETECT_TYPE_ENUM.BLINK) {
                if (result.getValue() > 0.7) {

                } else if (result.getValue() < 0.1) {
                    checkIndex++;
                }
            }
        }
        return checkIndex > 0;
    }

    /**
     * Yaw beyond 20 degrees either way counts. Left and right are tallied separately, but only
     * their sum is tested, so one turn in either direction passes.
     */
    public static boolean isHeadShaking(List<verifyprocess.ActionResult> results) {
        int checkLeftIndex = 0;
        int checkRightIndex = 0;
        for (verifyprocess.ActionResult result : results) {
            if (result.getType() == VerifyStatus.ALIVE_DETECT_TYPE_ENUM.SHAKE_HEAD) {
                if (result.getValue() < -20.0) {
                    checkLeftIndex++;
                } else if (result.getValue() > 20.0) {
                    checkRightIndex++;
                }
            }
        }
        return (checkRightIndex + checkLeftIndex) > 0;
    }

    /**
     * Pitch beyond 10 degrees up or down counts, and as with shaking, one direction alone is
     * enough.
     */
    public static boolean isHeadNodding(List<verifyprocess.ActionResult> results) {
        int checkUpIndex = 0;
        int checkDownIndex = 0;
        for (verifyprocess.ActionResult result : results) {
            if (result.getType() == VerifyStatus.ALIVE_DETECT_TYPE_ENUM.NOD_HEAD) {
                if (result.getValue() > 10.0) {
                    checkUpIndex++;
                } else if (result.getValue() < -10.0) {
                    checkDownIndex++;
                }
            }
        }
        return (checkUpIndex + checkDownIndex) > 0;
    }
}
