/*
 * Compares each camera frame with a reference face and decides, from the latest eight results,
 * whether to report a match. processFrame scores the frame with tracker and records whether the
 * score beats threshold. It then calls callback.onCompleted at most once: true when more than one
 * kept result matched, false when more than six results are kept without that. The inherited
 * running flag is set after reporting, so later frames report nothing.
 */
package compare;

import android.graphics.Bitmap;
import android.util.Log;

import com.AI.FaceVerify.verify.BaseFaceProcessor;
import com.AI.FaceVerify.verify.FaceProcessBuilder;
import com.AI.FaceVerify.verify.ProcessCallBack;

import java.util.Queue;

import model.FaceCompareModelB;

public class FaceVerifyProcessor extends BaseFaceProcessor {
    public Bitmap referenceBitmap;
    /**
     * LinkedList.offer delegates to add, so offer goes through the capped add and the window never
     * exceeds eight.
     */
    public Queue<Boolean> recentResults = new BoundedQueue<Boolean>(8);

    public FaceVerifyProcessor(FaceProcessBuilder builder) {
        super(builder);
        referenceBitmap = builder.getBaseBitmap();
        tracker = new FaceCompareModelB(context.getAssets());
    }

    @Override
    public void processFrame(Bitmap bitmap) {
        long current = System.currentTimeMillis();
        float value = tracker.compareFaces(referenceBitmap, bitmap);
        long executeTime = System.currentTimeMillis() - current;
        String text = "Face Compare value：" + value;
        if (value > threshold) {
            text += "，耗时: " + executeTime;
            Log.d("1NN1", text + "\n");
            recentResults.offer(true);
        } else {
            text += "，耗时" + executeTime;
            Log.e("1NN1", text + "\n");
            recentResults.offer(false);
        }
        int matches = 0;
        for (Boolean next : recentResults) {
            Log.e("AI", "------" + next);
            if (next) matches++;
        }
        ProcessCallBack callback = this.callback;
        if (callback != null) {
            // Two matches anywhere among the kept frames give success; seven frames with at most
            // one match give failure.
            if (matches > 1){
                if (!running) {
                    callback.onCompleted(true);
                    running = true;
                }
            } else {
              if (recentResults.size() > 6) {
                  if (!running) {
                      callback.onCompleted(false);
                      running = true;
                  }
              }
            }
        }
    }
}
