/*
 * Robolectric test of FaceCoverView: it reads the tip text attributes, steps the animation by hand
 * with tick, and draws the view into a bitmap to check its pixels. Pausing before restartForward
 * lets the ticks close the circle onto the hole while progress stays at 0. After resuming, each
 * tick adds 6 degrees, and a reverse tick takes 6 off. The view runs a background thread inside
 * its run method, which animationRunning finds on thread stacks, so the view must be stopped
 * before the test ends.
 */
package com.AI.FaceVerify.view;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.AI.FaceVerify.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaceCoverViewTest {

    /**
     * True when any thread's stack has a frame in FaceCoverView.run; the exact class name match
     * leaves out run methods of nested or anonymous classes, whose names carry a dollar sign.
     */
    static boolean animationRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement element : stack) {
                if (element.getClassName().equals(FaceCoverView.class.getName()) && element.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void coversAroundTheHoleAndDrawsTheProgress() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Values are given as strings, as a layout would give them; "20px" is read as 20 pixels
        // with no density scaling.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tip_text, "Look here")
                .addAttribute(R.attr.tip_text_color, "#FF000000")
                .addAttribute(R.attr.tip_text_size, "20px")
                .build();
        FaceCoverView view = new FaceCoverView(context, attrs);
        // The finally block stops the view even when an assertion fails, so no animation thread
        // outlives the test.
        try {
            assertEquals("Look here", view.tipText);
            assertEquals(Color.BLACK, view.textPaint.getColor());
            assertEquals(20f, view.textPaint.getTextSize(), 0);
            // Exactly 400 by 400, which puts the hole's centre at (200, 200) for the pixel checks
            // below.
            view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            view.pauseAnimation();
            view.restartForward();
            // Four paused ticks are enough to bring circleRadius onto holeRadius while progress
            // stays at 0.
            for (int i = 0; i < 4; i++) {
                view.tick();
            }
            assertEquals(view.holeRadius, view.circleRadius, 0);
            assertEquals(0, view.progress, 0);
            view.resumeAnimation();
            // Fifteen running ticks give 90 degrees, 6 per tick.
            for (int i = 0; i < 15; i++) {
                view.tick();
            }
            assertEquals(90, view.progress, 0);

            Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            int cover = context.getColor(R.color.common_google_signin_btn_text_dark);
            // Near the bottom edge, outside the hole, the cover colour is drawn; the hole's centre
            // stays fully transparent.
            assertEquals(cover, bitmap.getPixel(200, 390));
            assertEquals(0, bitmap.getPixel(200, 200));
            assertEquals(Color.WHITE, bitmap.getPixel(45, 45));
            // The arc runs clockwise from the top over the progress, on the hole's edge: it reaches
            // 15 degrees above the right, and not 15 degrees below it.
            double ring = view.holeRadius + view.strokeWidth / 2;
            // Screen y grows downward, so 200 - y lies above the centre. Progress 90 runs
            // clockwise from the top to the right: 15 degrees above the right is 75 degrees along
            // the arc and is drawn, while 15 below would be 105 and is not.
            int x = 200 + (int) (ring * Math.cos(Math.toRadians(15)));
            int y = (int) (ring * Math.sin(Math.toRadians(15)));
            assertEquals(context.getColor(R.color.colorPrimary), bitmap.getPixel(x, 200 - y));
            assertEquals(cover, bitmap.getPixel(x, 200 + y));

            view.startReverse();
            view.tick();
            // One reverse tick takes 6 degrees off, from 90 to 84.
            assertEquals(84, view.progress, 0);
            view.jumpToEnd();
            view.tick();
            // After jumpToEnd and one tick, progress sits at endAngle.
            assertEquals(view.endAngle, view.progress, 0);
            // The thread must still be alive here for the check after stop to mean anything.
            assertTrue(animationRunning());
        } finally {
            view.stop();
        }
        // Polls up to 200 times at 10 ms, two seconds in all, for the thread to leave run.
        for (int i = 0; i < 200 && animationRunning(); i++) {
            Thread.sleep(10);
        }
        assertFalse(animationRunning());
    }
}
