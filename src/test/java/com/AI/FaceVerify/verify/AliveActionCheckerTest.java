/*
 * Pins the boundary of each of the five liveness checks, using lists of per-frame readings, and
 * the eviction order of the bounded queue.
 */
package com.AI.FaceVerify.verify;

import static com.AI.FaceVerify.verify.VerifyStatus.ALIVE_DETECT_TYPE_ENUM.*;
import static org.junit.Assert.*;

import org.junit.Test;

import java.util.List;

import compare.BoundedQueue;
import verifyprocess.ActionResult;

public class AliveActionCheckerTest {

    static List<ActionResult> results(int type, float... values) {
        ActionResult[] results = new ActionResult[values.length];
        for (int i = 0; i < values.length; i++) {
            results[i] = new ActionResult(type, values[i]);
        }
        return List.of(results);
    }

    @Test
    public void eachCheckPassesOnlyBeyondItsEdge() {
        // Each pair of assertions sits on an edge. Mouth open needs a reading of 1 (0.99 fails).
        // Smile needs more than 0.7. Blink needs a reading under 0.1 (0.1 fails). Shake needs
        // beyond 20 and nod beyond 10, in either direction. A smile reading of 1 does not pass the
        // mouth check.
        assertTrue(AliveActionChecker.isMouthOpen(results(OPEN_MOUSE, 0, -1, 1)));
        assertFalse(AliveActionChecker.isMouthOpen(results(OPEN_MOUSE, 0, -1, 0.99f)));
        assertFalse(AliveActionChecker.isMouthOpen(results(SMILE, 1)));
        assertTrue(AliveActionChecker.isSmiling(results(SMILE, 0.71f)));
        assertFalse(AliveActionChecker.isSmiling(results(SMILE, 0.7f)));
        assertTrue(AliveActionChecker.isBlinking(results(BLINK, 0.9f, 0.09f)));
        assertFalse(AliveActionChecker.isBlinking(results(BLINK, 0.9f, 0.1f)));
        assertTrue(AliveActionChecker.isHeadShaking(results(SHAKE_HEAD, -20.5f)));
        assertTrue(AliveActionChecker.isHeadShaking(results(SHAKE_HEAD, 20.5f)));
        assertFalse(AliveActionChecker.isHeadShaking(results(SHAKE_HEAD, -20, 20)));
        assertTrue(AliveActionChecker.isHeadNodding(results(NOD_HEAD, -10.5f)));
        assertTrue(AliveActionChecker.isHeadNodding(results(NOD_HEAD, 10.5f)));
        assertFalse(AliveActionChecker.isHeadNodding(results(NOD_HEAD, -10, 10)));
    }

    @Test
    public void boundedQueueDropsItsOldest() {
        BoundedQueue<Integer> queue = new BoundedQueue<>(3);
        for (int i = 1; i <= 4; i++) {
            queue.offer(i);
        }
        // With a capacity of 3, offering 1 to 4 leaves 2, 3, 4. Calling add(5) also evicts the
        // oldest, leaving 3, 4, 5 in order.
        queue.add(5);
        assertEquals(List.of(3, 4, 5), queue);
    }
}
